package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

/**
 * For dense codes: the largest preview size the camera offers within 1920x1080.
 */
public class SbHighDensityResolutionStrategy implements SbResolutionStrategy {

    @Override
    public int[] getResolution(Context context, Camera camera) {
        // A camera with no size within 1920x1080 gets its smallest size.
        return SbResolutionStrategy.largestWithin(camera, 1920, 1080);
    }
}
