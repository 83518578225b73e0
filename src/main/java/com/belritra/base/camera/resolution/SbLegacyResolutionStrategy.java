package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

/**
 * The standard preview size: the largest the camera offers within 640x480.
 */
public class SbLegacyResolutionStrategy implements SbResolutionStrategy {

    @Override
    public int[] getResolution(Context context, Camera camera) {
        // Both sides must fit, so 800x480 is skipped as too wide.
        return SbResolutionStrategy.largestWithin(camera, 640, 480);
    }
}
