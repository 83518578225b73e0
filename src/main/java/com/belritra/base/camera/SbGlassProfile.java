/*
 * Profile chosen when the device model starts with "Glass": it disables focus on areas in
 * continuous mode, fixes the preview frame rate and uses the high-density resolution strategy.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

public class SbGlassProfile extends SbDeviceProfile {

    public SbGlassProfile(final Context context) {
        super(context);
        // Glass does not support focus on area during continuous mode
        mSupportsFocusOnAreaDuringContinuous = false;
    }

    @Override
    public void setupCameraParameters(final boolean macro, final Camera.Parameters parameters) {
        // Range values are frames per second times 1000, so both ends pin to 30 fps.
        parameters.setPreviewFpsRange(30000, 30000);
    }

    @Override
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbHighDensityResolutionStrategy();
    }
}
