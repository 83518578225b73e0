package com.zenberix.scanditsdk.internal;

import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.base.camera.SbDeviceProfile;

import java.io.File;

/**
 * Plain holder of the values passed when the recognition engine is set up; it has no validation,
 * so unset references stay null.
 */
public class EngineSetupParams {

    /**
     * Application key used for the Belritra SDK license
     */
    public String appKey;

    /**
     * Package name of the application
     */
    public String packageName;

    /**
     * Device Id used for device authentication
     */
    public String deviceId;

    /**
     * Location of a working directory on the filesystem. This might be used to perform
     * caching for example
     */
    public File workingDirectory;

    /**
     * Working range of the barcode engine (e.g. STANDARD_RANGE or LONG_RANGE)
     */
    public BelritraSDK.WorkingRange workingRange = BelritraSDK.WorkingRange.STANDARD_RANGE;

    /**
     * Is true in legacy mode.
     */
    public boolean isLegacy;

    /**
     * Scanning settings.
     */
    public BelritraSDKScanSettings scanSettings = null;

    /**
     * Profile with additional information on the device
     */
    public SbDeviceProfile deviceProfile;
}
