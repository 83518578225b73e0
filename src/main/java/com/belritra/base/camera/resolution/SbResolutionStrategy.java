package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

/**
 * Chooses the preview size of an opened camera.
 */
public interface SbResolutionStrategy {

    /**
     * @return a new array {width, height}
     */
    int[] getResolution(Context context, Camera camera);

    /**
     * The largest supported preview size (by area) within maxWidth x maxHeight; the smallest one
     * when none fits.
     */
    static int[] largestWithin(Camera camera, int maxWidth, int maxHeight) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        // Both comparisons are strict, so among sizes of equal area the first listed wins.
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
            if (size.width <= maxWidth && size.height <= maxHeight
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // Only when no size fits both bounds. With 1280x720 and 800x600 under a 640x480 bound, the
        // result is 800x600.
        if (best == null) {
            best = smallest;
        }
        return new int[] { best.width, best.height };
    }
}
