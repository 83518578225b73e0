/*
 * Holds per-device camera quirks. The static create method matches the model string against known
 * devices and returns a Galaxy S5, Glass or standard profile; the standard one carries flags that
 * turn off the torch, continuous focus or macro. Each instance, when built, looks up the first
 * front and back camera ids, decides whether to use a TextureView and whether the screen counts as
 * a tablet, then answers read-only queries from that state. Subclasses supply
 * setupCameraParameters and may replace the resolution strategy or clear focus-on-area support.
 */
package com.belritra.base.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.util.List;

/**
 * This class allows you to profile certain devices.
 */
public abstract class SbDeviceProfile {
    private boolean mIsTablet = false;
    private boolean mDisableTorch = false;
    private boolean mDisableContinuous = false;
    private boolean mDisableMacro = false;
    /**
     * Protected so subclass constructors can clear it after super returns; SbGlassProfile sets it
     * to false.
     */
    protected boolean mSupportsFocusOnAreaDuringContinuous = true;

    /**
     * Field initializers like this run once per instance, before the constructor body. TextureView
     * needs API 16, and CyanogenMod builds get false.
     */
    private boolean mUseTextureView = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && !isCyanogenMod());

    /**
     * Each holds -1 when no camera faces that way or the API level is below 9; hasFrontCamera and
     * hasBackCamera test for a value of 0 or more.
     */
    private int mFrontCamera = getFirstFrontCamera();
    private int mBackCamera = getFirstBackCamera();

    /**
     * Package-private, so instances come from create or from subclasses in this package.
     */
    SbDeviceProfile(final Context context, final boolean disableTorch, final boolean disableContinuous, final boolean disableMacro) {
        mIsTablet = isTabletDevice(context);
        mDisableTorch = disableTorch;
        mDisableContinuous = disableContinuous;
        mDisableMacro = disableMacro;
    }

    SbDeviceProfile(final Context context) {
        this(context, false, false, false);
    }

    /**
     * Whether a TextureView should be used for the camera preview (API >= 16 and not CyanogenMod).
     *
     * @return true if a TextureView should be used, false otherwise
     */
    final boolean shouldUseTextureView() {
        return mUseTextureView;
    }

    /**
     * Subclasses override this to pick another strategy; SbGlassProfile returns the high-density
     * one.
     */
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbLegacyResolutionStrategy();
    }

    /**
     * Called from a field initializer during construction. It matches the lower-case text
     * "cyanogenmod", case-sensitively, in the kernel version property or in the build host name.
     */
    private boolean isCyanogenMod() {
        final String versionString = System.getProperty("os.version");
        return (versionString.contains("cyanogenmod") || Build.HOST.contains("cyanogenmod"));
    }

    public boolean supportsFocusOnAreaDuringContinuous() {
        return mSupportsFocusOnAreaDuringContinuous;
    }

    /**
     * Create a device profile based on the model name of the device.
     *
     * @return The device profile matching the current device model
     */
    public static SbDeviceProfile create(final Context context, final String model) {
        // Checks run in order, so an S5 model never reaches the Glass check or the flag checks.
        // Example: "HTC One X" gets a standard profile with torch, continuous and macro all
        // disabled, while "GT-P1000" only loses the torch.
        if (isGalaxyS5(model)) {
            return new SbGalaxySxProfile(context);
        } else if (isGlass(model)) {
            return new SbGlassProfile(context);
        }
        final boolean disableTorch = model.equals("GT-P1000") || model.equals("HTC One X");
        final boolean disableContinuous = model.equals("HTC One X");
        // The Kyocera brand test applies to any model and ignores case.
        final boolean disableMacro = model.equals("M100") || model.equals("HTC One X") || Build.BRAND.equalsIgnoreCase("kyocera");
        return new SbStandardProfile(context, disableTorch, disableContinuous, disableMacro);
    }

    public static boolean isGalaxyS4(final String model) {
        // Exact whole-string matches ignoring case, unlike isGalaxyS5, which uses case-sensitive
        // prefixes.
        return model.equalsIgnoreCase("GT-I9500") ||
               model.equalsIgnoreCase("GT-I9502") ||
               model.equalsIgnoreCase("GT-I9505") ||
               model.equalsIgnoreCase("SC-04E") ||
               model.equalsIgnoreCase("SCH-I545") ||
               model.equalsIgnoreCase("SCH-I959") ||
               model.equalsIgnoreCase("SCH-R970") ||
               model.equalsIgnoreCase("SGH-I337") ||
               model.equalsIgnoreCase("SGH-M919") ||
               model.equalsIgnoreCase("SHV-E300K") ||
               model.equalsIgnoreCase("SHV-E300S") ||
               model.equalsIgnoreCase("SPH-L720");
    }

    public static boolean isGalaxyS5(final String model) {
        // A prefix match, so a suffixed variant such as "SM-G900F" also counts.
        return model.startsWith("SM-G900") || model.startsWith("GT-I9600");
    }

    public static boolean isGlass(final String model) {
        return Build.MODEL.startsWith("Glass");
    }

    public boolean hasFrontCamera() {
        return mFrontCamera >= 0;
    }

    /**
     * Returns the front camera identifier.
     *
     * @return Front camera identifer, or -1 if not available.
     */
    public int getFrontCamera() {
        return mFrontCamera;
    }

    /**
     * Returns the back camera identifier.
     *
     * @return Back camera identifer, or -1 if not available.
     */
    public int getBackCamera() {
        return mBackCamera;
    }

    public boolean hasBackCamera() {
        return mBackCamera >= 0;
    }

    /**
     * Returns whether the given camera exists; 0 means the back camera, any other value the front camera.
     *
     * @param position camera position
     * @return true if the given camera exists
     */
    public boolean hasCamera(final int position) {
        if (position == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return hasBackCamera();
        } else {
            return hasFrontCamera();
        }
    }

    private static int getFirstFrontCamera() {
        // getNumberOfCameras and getCameraInfo exist only from API 9, so older devices report no
        // camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return -1;
        }
        final int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            // A failure on one id is printed and the loop goes on to the next, so the lowest
            // readable front-facing id is returned.
            try {
                // Find the ID of the front camera.
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The same scan as getFirstFrontCamera, but for back-facing cameras. With id 0 facing back and
     * id 1 facing front, it returns 0.
     */
    private static int getFirstBackCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return -1;
        }
        final int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                // Find the ID of the back camera.
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static boolean isTabletDevice(final Context context) {
        // Only the xlarge screen layout can count as a tablet; large and smaller sizes return
        // false without reading metrics.
        final boolean xlargeDevice = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (xlargeDevice) {
            // The context is cast to Activity here, so on xlarge screens the constructor must be
            // given an Activity.
            final DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only the listed density buckets count; an xlarge screen at another density, such as
            // xxhigh, is not treated as a tablet.
            if ((metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) ||
                (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) ||
                (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) ||
                (metrics.densityDpi == DisplayMetrics.DENSITY_TV) ||
                (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)) {
                return true;
            }
        }
        return false;
    }

    public String getFlashModeForTorch(final Camera.Parameters parameters) {
        // A disabled torch overrides whatever modes the hardware reports.
        if (mDisableTorch) {
            return android.hardware.Camera.Parameters.FLASH_MODE_OFF;
        }

        final List<String> flashModes = parameters.getSupportedFlashModes();
        // Torch is preferred over on when both are listed. A null list or one with neither mode
        // gives off. Example: [off, on, auto] yields on.
        if (flashModes != null) {
            if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH) || flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_ON)) {
                if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                    return android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
                } else {
                    return android.hardware.Camera.Parameters.FLASH_MODE_ON;
                }
            } else {
                return android.hardware.Camera.Parameters.FLASH_MODE_OFF;
            }
        }
        return android.hardware.Camera.Parameters.FLASH_MODE_OFF;
    }

    static public Point getDisplaySize(final Context applicationContext) {
        // Returns the default display's width and height in pixels as a Point, read at call time.
        final WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        return new Point(display.getWidth(), display.getHeight());
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    public boolean isContinuousDisabled() {
        return mDisableContinuous;
    }

    public boolean isMacroDisabled() {
        return mDisableMacro;
    }

    public static boolean isGalaxyNoteOne(final String model) {
        // Mixes prefix, suffix and exact matches, all case-sensitive. The suffix tests accept any
        // model string ending in the code, while the exact tests need the whole string.
        return model.startsWith("GT-N7000") || model.startsWith("GT-N7005") ||
               model.startsWith("SHV-E160") ||
               model.endsWith("SGH-I717") ||
               model.equals("SC-05D") ||
               model.endsWith("SGH-T879") ||
               model.equals("GT-I9220") ||
               model.equals("GT-I9228") ||
               model.equals("SCH-I889");
    }

    /**
     * Lets the profile apply device specific settings to the camera parameters.
     *
     * @param macro whether macro mode is requested
     * @param parameters the camera parameters to adjust
     */
    public abstract void setupCameraParameters(boolean macro, Camera.Parameters parameters);
}
