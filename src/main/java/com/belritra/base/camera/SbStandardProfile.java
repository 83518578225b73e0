/*
 * Default profile: keeps the torch, continuous and macro flags from SbDeviceProfile.create and
 * leaves camera parameters unchanged.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

public class SbStandardProfile extends SbDeviceProfile {

    public SbStandardProfile(final Context context, final boolean disableTorch, final boolean disableContinuous, final boolean disableMacro) {
        super(context, disableTorch, disableContinuous, disableMacro);
    }

    @Override
    public void setupCameraParameters(final boolean macro, final Camera.Parameters parameters) {
    }
}
