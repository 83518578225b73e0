package com.zenberix.scanditsdk;

import android.graphics.PointF;
import android.hardware.Camera;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Class used for configuring the barcode scanning engine.
 */
public class BelritraSDKScanSettings {

    /**
     * Holds each symbology at most once, so enabling the same one twice leaves a single entry; the
     * constructor replaces this null with an empty set.
     */
    private Set<BelritraSDK.Symbology> mEnabledSymbologies = null;

    /**
     * Stays STANDARD_RANGE until setWorkingRange is called; getDefaultSettings relies on this when
     * it promises that range.
     */
    private BelritraSDK.WorkingRange mWorkingRange = BelritraSDK.WorkingRange.STANDARD_RANGE;

    private boolean mEnableMicroDataMatrix = false;

    //enable hints for inverted color 2d codes
    private boolean mEnableColorInverted2dCodes = false;

    /**
     * Relative coordinates, where (0.5, 0.5) is the image center and (0, 0) the upper left corner;
     * setScanningHotSpot changes this object in place.
     */
    private PointF mScanningHotSpot = new PointF(0.5f, 0.5f);

    //0:disabled, 1:mod10, 2:mod11
    private int mMsiPlesseyChecksumType = 1; //mod10

    /**
     * When true, 1d codes are judged more strictly and 2d codes more tolerantly.
     */
    private boolean mForce2dRecognition = false;

    //0.0 = closest zoom (default),  1.0 = maximum zoom
    private float mZoomPercentage = 0.0f;

    //caching duration of codes
    //
    // Set if codes previously recognized (but not necessarily in the current frame) should also
    // be returned.
    //
    private int mCodeCachingDuration = -1; //infinite

    //time interval in milliseconds. Codes that are the same as the one before in this sequence, are
    //not returned
    private int mCodeDuplicateFilter = 500;


    /**
     * Uses the camera facing values, where 0 is back and 1 is front; it is only a hint for which
     * camera to open.
     */
    private int mCameraFacingPreference = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Generic key/value options set through setProperty; a later put with the same key replaces
     * the earlier value.
     */
    private HashMap<String,Object> mOptions = null;


    /**
     * Trades a little recognition speed for better 1d accuracy.
     */
    private boolean mHighDensityModeEnabled = false;

    //request whether container code should scanned with search area/roi
    private boolean mEnableRestrictedAreaScanning = false;

    /**
     * Fraction of screen height, so 0.25 gives a band a quarter as tall as the screen.
     */
    private float mScanningHotSpotHeight = 0.25f;

    /**
     * Private so that instances come only from getDefaultSettings or getPre43DefaultSettings; both
     * collections start empty and non-null here.
     */
    private BelritraSDKScanSettings() {
        mEnabledSymbologies = new HashSet<BelritraSDK.Symbology>();
        mOptions = new HashMap<String,Object>();
    }

    /**
     * Enable the scanning of multiple symbologies at once.
     *
     * @param symbologies an array of symbologies to be enabled. See {@link BelritraSDK.Symbology} for
     *                    a list of all supported symbologies.
     */
    public void enableSymbologies(BelritraSDK.Symbology[] symbologies) {
        // Adds to the current set without clearing it, so calls accumulate, and symbologies
        // already enabled are kept once.
        for (BelritraSDK.Symbology symbology : symbologies) {
            mEnabledSymbologies.add(symbology);
        }
    }

    /**
     * Enable the scanning of a specific symbology.
     *
     * @param symbology the symbology to be enabled. See {@link BelritraSDK.Symbology} for a
     *                  list of all supported symbologies
     */
    public void enableSymbology(BelritraSDK.Symbology symbology) {
        // Enabling is additive; this class has no way to disable a symbology once added.
        mEnabledSymbologies.add(symbology);
    }

    /**
     * Get the set of enabled symbologies. See {@link BelritraSDK.Symbology} for a list of all
     * supported symbologies
     * @return an enabled symbologies set
     */
    public Set<BelritraSDK.Symbology> getEnabledSymbologies() {
        // Returns the live set, not a copy, so changes made by the caller alter these settings.
        return mEnabledSymbologies;
    }

    /**
     * Query whether scanning of a certain symbology is enabled.
     *
     * @param symbology the symbology to be queried for. See {@link BelritraSDK.Symbology} for a
     *                  list of all supported symbologies
     * @return true, if symbology is enabled.
     */
    public boolean isSymbologyEnabled(BelritraSDK.Symbology symbology) {
        return mEnabledSymbologies.contains(symbology);
    }

    /**
     * Change whether micro data matrix symbols should be scanned.
     *
     * @param enable Whether micro data matrix symbols should be scanned.
     */
    public void enableMicroDataMatrix(boolean enable) {
        mEnableMicroDataMatrix = enable;
    }


    /**
     * Query whether micro data matrix symbols should be scanned.
     *
     * @return Whether micro data matrix symbols should be scanned.
     */
    public boolean isMicroDataMatrixEnabled() {
        return mEnableMicroDataMatrix;
    }

    /**
     * Set scanning hotspot location inside the image. (0.5, 0.5) corresponds to the center of
     * the image, whereas (0.0, 0.0) corresponds to the upper left corner.
     * The hotspot is initially set to (0.5, 0.5).
     *
     * @param hotspot_x x coordinate of hotspot location
     * @param hotspot_y y coordinate of hotspot location
     */
    public void setScanningHotSpot(float hotspot_x, float hotspot_y) {
        // Writes into the existing PointF, so any reference obtained from getScanningHotSpot sees
        // the new values.
        mScanningHotSpot.set(hotspot_x,hotspot_y);
    }

    /**
     * Get the location of the barcode scanning hotspot.
     * @return A PointF object representing the hotspot location in relative coordinates
     */
    public PointF getScanningHotSpot() {
        // Returns the live PointF; changing it changes the hotspot stored in these settings.
        return mScanningHotSpot;
    }

    /**
     * Set the working range for the barcode engine.
     * <p/>
     * The default value (if this setting is not set) is STANDARD_RANGE.
     *
     * @param range working range of the barcode engine.
     */
    public void setWorkingRange(BelritraSDK.WorkingRange range) {
        mWorkingRange = range;
    }

    /**
     * Get the working range of the barcode scanner.
     *
     * @return the working range of the barcode scanner.
     */
    public BelritraSDK.WorkingRange getWorkingRange() {
        return mWorkingRange;
    }

    /**
     * Set generic options of the format "option->value".
     */
    public void setProperty(String key, Object value) {
        // Keys and values are stored as given with no checks; null and duplicate keys follow
        // HashMap rules.
        mOptions.put(key, value);
    }

    /**
     * Get the value of a generic option set through setProperty, or null if it is not set.
     */
    public Object getProperty(String key) {
        return mOptions.get(key);
    }

    /**
     * Enable color inverted 2d recognition. The SDK (or - more precise the underlying engine)
     * will look for codes with inverted colors (white codes on black background). The
     * default value is disabled.
     *
     * @param enable enable color inverted 2d recognition
     */
    public void enableColorInverted2dRecognition(boolean enable) {
        mEnableColorInverted2dCodes = enable;
    }

    /**
     * Return the value of the color inverted 2d recognition flag.
     * @return if color inverted 2d recognition is enabled
     */
    public boolean isColorInverted2dRecognitionEnabled() {
        return mEnableColorInverted2dCodes;
    }

    /**
     * Set the checksum type used for MSI Plessey barcodes.
     *
     * @param checksum_type (0: no checksum type used, 1: MOD 10 (default), 2: MOD 11)
     */
    public void setMsiPlesseyChecksumType(int checksum_type) {
        // Stored as given without range checks: 0 none, 1 mod 10, 2 mod 11.
        mMsiPlesseyChecksumType = checksum_type;
    }

    /**
     * Returns the checksum type of MSI Plessey barcodes.
     *
     * @return the checksum type used for MSI Plessey barcodes (0: no checksum type used, 1: MOD 10 (default), 2: MOD 11)
     */
    public int getMsiPlesseyChecksumType() {
        return mMsiPlesseyChecksumType;
    }


    /**
     * Sets the zoom level for scanning in relative coordinates.
     *
     * @param zoom_percentage value between 0 and 1. 0: zoom the default zoom level of the camera is
     * used, e.g., no zoom. 1: use maximum zoom supported by the camera
     */
    public void setRelativeZoom(float zoom_percentage) {
        // Stored without clamping; 0 means no zoom and 1 the camera's maximum.
        mZoomPercentage = zoom_percentage;
    }


    /**
     * Returns the relative zoom factor.
     *
     * @return relative zoom between 0 (native zoom level of the camera) and 1 (maximum zoom level supported by the camera)
     */
    public float getRelativeZoom() {
        return mZoomPercentage;
    }


    /**
     * Get a preset ScanEngine settings instance configured the exact same way
     * all versions of the SDK before 4.3 were configured.
     *
     * @return the default settings as a ScanEngine settings object
     */
    public static BelritraSDKScanSettings getPre43DefaultSettings() {
        // Starts from the same empty defaults as getDefaultSettings; only the symbology list
        // differs.
        BelritraSDKScanSettings settings = new BelritraSDKScanSettings();

        // Set all of the default barcodes.
        settings.enableSymbologies(new BelritraSDK.Symbology[]{
                BelritraSDK.Symbology.EAN13,
                BelritraSDK.Symbology.UPC12,
                BelritraSDK.Symbology.EAN8,
                BelritraSDK.Symbology.UPCE,
                BelritraSDK.Symbology.CODE39,
                BelritraSDK.Symbology.CODE93,
                BelritraSDK.Symbology.CODE128,
                BelritraSDK.Symbology.QR,
                BelritraSDK.Symbology.DATAMATRIX
        });

        return settings;
    }

    /**
     * Get an empty settings object for configuration. No symbology is enabled and the working range
     * is set to STANDARD_RANGE.
     *
     * @return a default settings object.
     */
    public static BelritraSDKScanSettings getDefaultSettings() {
        // Each call returns a new instance, so changes to one settings object never reach another.
        return new BelritraSDKScanSettings();
    }



    /////////////////////////////////////////////////
    // Options for  BelritraSDKBarcodePickerActivity
    ////////////////////////////////////////////////

    /**
     * Set the duration for which codes are returned by the view even if they were not seen
     * by the camera anymore. If -1 (default), codes are cached infinitely (until clear() is called),
     * if 0, no caching occurs (only codes in the current frame are returned).
     * @param value duration during which codes are cached
     */
    public void setCodeCachingDuration(int value) {
        // -1 caches codes with no time limit, 0 keeps only codes from the current frame, and a
        // positive value is a time in milliseconds.
        mCodeCachingDuration = value;
    }

    /**
     * Get the duration for which codes are returned by the view even if they were not seen
     * by the camera anymore.
     * @return duration during which codes are cached
     */
    public int getCodeCachingDuration() {
        return mCodeCachingDuration;
    }

    /**
     * Set the time duration between two identical codes that should be accepted as 'new'.
     * If -1, duplicates are never accepted. If 0, duplicates are accepted directly.
     * The default value is 500.
     * @param value time interval in milliseconds
     *
     */
    public void setCodeDuplicateFilter(int value) {
        // -1 never accepts a duplicate and 0 accepts it at once; e.g. with 500 a repeat at 400 ms
        // is rejected and one at 600 ms is accepted.
        mCodeDuplicateFilter = value;
    }

    /**
     * Get the time duration between two identical codes that should be accepted as 'new'.
     * @return time interval in milliseconds
     *
     */
    public int getCodeDuplicateFilter() {
        return mCodeDuplicateFilter;
    }

    /**
     * Return camera preference - either Camera.CameraInfo.CAMERA_FACING_BACK (0) or
     * Camera.CameraInfo.CAMERA_FACING_FRONT (1)
     * @return camera preference
     */
    public int getCameraFacingPreference() {
        return mCameraFacingPreference;
    }

    /**
     * Set camera preference - either Camera.CameraInfo.CAMERA_FACING_BACK (0) or
     * Camera.CameraInfo.CAMERA_FACING_FRONT (1). The value is a hint
     * which camera is wanted for scanning
     * @param value camera preference
     */
    public void setCameraFacingPreference(int value) {
        mCameraFacingPreference = value;
    }


    /**
     * Check whether 2d recognition is forced.
     * See function: {@link #force2dRecognition(boolean)}.
     */
    public boolean is2dRecognitionForced() {
        return mForce2dRecognition;
    }

    /**
     * Force 2d recognition, at the cost of 1d recognition precision. The SDK is then much stricter
     * in it's recognition criteria for 1d codes, but much more tolerant for 2d codes.
     * This setting is most suitable for recognition of 2d codes, or 2d codes in combination with
     * 1d codes, and can give worse results for 1d codes only recognition.
     * Default value is: false.
     */
    public void force2dRecognition(boolean set) {
        mForce2dRecognition = set;
    }

    /**
     * Check if high density mode is enabled, improves 1d recognition accuracy with a slight
     * impact on recognition speed.
     * Default value is: false.
     */
    public boolean isHighDensityModeEnabled() {
        return mHighDensityModeEnabled;
    }

    /**
     * Enable high density mode, improves 1d recognition accuracy with a slight impact on
     * recognition speed.
     * Default value is: false.
     */
    public void enableHighDensityMode(boolean set) {
        mHighDensityModeEnabled = set;
    }


    /**
     * Enable restricted area scanning, improves recognition speed for container code by
     * scanning only inside the container code ISO 6346 area.
     * Default value is: false.
     */
    public void enableRestrictedAreaScanning(boolean set) {
        mEnableRestrictedAreaScanning  = set;
    }


    /**
     * Query if restricted area scanning for container code is enabled.
     * @return Whether restricted area scanning is enabled.
     */
    public boolean isRestrictedAreaScanningEnabled() {
        return mEnableRestrictedAreaScanning;
    }

    /**
     * Set the height of the hotspot area, as a percentage of screen height.
     * Default value is: 0.25.
     */
    public void setScanningHotSpotHeight(float percentage) {
        // Stored without range checks; 0.25 means a quarter of the screen height.
        mScanningHotSpotHeight  = percentage;
    }

    /**
     * Get the height of the hotspot area, as a percentage of screen height.
     */
    public float getScanningHotSpotHeight() {
        return mScanningHotSpotHeight;
    }

}
