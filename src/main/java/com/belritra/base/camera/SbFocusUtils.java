package com.belritra.base.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class SbFocusUtils {

    /**
     * The bit of each focus mode in the mask is its index here.
     */
    private static final String[] FOCUS_MODES = {
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_MACRO,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_EDOF,
            Camera.Parameters.FOCUS_MODE_FIXED,
            Camera.Parameters.FOCUS_MODE_INFINITY
    };

    /**
     * The camera's focus modes without those the profile disables: both continuous modes, and
     * macro. A camera that reports none (null) gives an empty list.
     */
    public static List<String> curateSupportedFocusModes(List<String> focusModes, SbDeviceProfile profile) {
        // Always a new list, so the caller's list is never changed.
        List<String> result = new ArrayList<String>();
        if (focusModes == null) {
            return result;
        }
        for (String mode : focusModes) {
            // Both continuous modes go together, so neither remains when the profile disables
            // continuous focus.
            if (profile.isContinuousDisabled() && (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    || mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                continue;
            }
            if (profile.isMacroDisabled() && mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                continue;
            }
            result.add(mode);
        }
        return result;
    }

    /**
     * One bit per known focus mode in the list: auto 1, macro 2, continuous video 4, continuous
     * picture 8, edof 16, fixed 32, infinity 64.
     */
    public static int getFocusingModeBitMask(List<String> focusModes) {
        int mask = 0;
        for (int i = 0; i < FOCUS_MODES.length; i++) {
            // The list must not be null here. Modes outside FOCUS_MODES add no bit, so [auto,
            // fixed] gives 1 | 32 = 33.
            if (focusModes.contains(FOCUS_MODES[i])) {
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
