package com.belritra.base.camera;

import android.graphics.Rect;

/**
 * A focus request: what triggers it, in which area and range, and the camera focus mode to use.
 */
public class SbFocusEvent {

    public enum Trigger {
        NONE, ON_AREA, CONTINUOUS
    }

    public enum RangeRestriction {
        NEAR, FAR, NONE
    }

    /**
     * In camera area coordinates (-1000 to 1000).
     */
    public Rect area;
    /**
     * Both start as NONE, while area and mode start null until set.
     */
    public RangeRestriction rangeRestriction = RangeRestriction.NONE;
    public Trigger trigger = Trigger.NONE;
    /**
     * A Camera.Parameters focus mode such as "auto", "macro" or "continuous-picture".
     */
    public String mode;
}
