package com.belritra.base.system;

import android.content.Context;
import android.view.WindowManager;

public class SbSystemUtils {

    /**
     * Degrees that turn the back camera's image upright for the current display rotation. The
     * back camera's sensor lies 90 degrees to the natural portrait display, so natural portrait
     * gives 90, landscape (display turned 90) 0, upside-down portrait 270 and reverse landscape 180.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayDegrees = windowManager.getDefaultDisplay().getRotation() * 90;
        // Java's % keeps the sign, so 360 is added first. Rotation 2 gives (90 - 180 + 360) % 360
        // = 270.
        return (90 - displayDegrees + 360) % 360;
    }

    /**
     * Pixels for the given density-independent size, rounded to the nearest pixel.
     */
    public static int pxFromDp(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest: 9 dp at density 1.5 is 13.5, giving 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
