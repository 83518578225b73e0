package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Profile of the Galaxy S5 models (see SbDeviceProfile.isGalaxyS5): torch, continuous and macro
 * focus all stay enabled.
 */
public class SbGalaxySxProfile extends SbDeviceProfile {

    public SbGalaxySxProfile(final Context context) {
        super(context);
    }

    /**
     * Leaves the parameters untouched, so the macro flag has no effect for this profile.
     */
    @Override
    public void setupCameraParameters(final boolean macro, final Camera.Parameters parameters) {
    }
}
