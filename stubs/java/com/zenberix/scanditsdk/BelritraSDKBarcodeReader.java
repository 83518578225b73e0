/*
 * Stand-in for the scanner's native recognition engine (libscanditsdk-android-4.3.0.so and its Java
 * binding), which cannot be had. It has exactly the members EngineThread and
 * BelritraSDKBarcodeReaderFactory call. It keeps the settings it is given and decodes the NV21
 * luminance of each frame with ZXing. The licence check stays in force: setupLicenseInformation
 * refuses every key, so each code found is reported with its place only (hint 5, located with
 * high confidence) and never with its data or symbology.
 */
package com.zenberix.scanditsdk;

import android.location.Location;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BelritraSDKBarcodeReader {
    private static final Set<BarcodeFormat> FORMATS_2D = EnumSet.of(BarcodeFormat.QR_CODE,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);

    private final Set<BarcodeFormat> mFormats = EnumSet.noneOf(BarcodeFormat.class);
    private boolean m2dEnabled = true;
    private List<byte[]> mResults = new ArrayList<byte[]>();

    private File mWorkingDirectory;
    private String mDeviceId, mLegacyDeviceId, mDeviceModel, mPlatform, mPlatformVersion, mUsedFramework;
    private Location mScanLocation;
    private volatile float mHotSpotX = 0.5f, mHotSpotY = 0.5f;
    // x, y, width, height as fractions of the frame; the whole frame until set
    private volatile float[] mRestrictedArea = { 0f, 0f, 1f, 1f };
    private volatile int mDetectionStrategy = 0;
    private int mWorkingRange, mOrientation, mDetectorAngle, mCameraUsed, mCameraCapabilities;
    private int mMaxCodesPerFrame = 1, mMsiPlesseyChecksumType = 1;
    private boolean mForce2d, mInverse, mMicroDataMatrix, mSharp, mBlurry, mCheckDefaultLocation,
            mRecordAllScans, mHighDensity, mFedex;

    public void initialize(File workingDirectory) { mWorkingDirectory = workingDirectory; }

    /**
     * Refuses every key: the engine stays unlicensed, whatever key and package it is given.
     */
    public void setupLicenseInformation(String appKey, String packageName) { }

    /**
     * Decodes the frame's luminance (the first width*height bytes of NV21), only inside the
     * restricted area when a restricted strategy (1 or 2) is set.
     */
    public void processImage(byte[] data, int length, int width, int height) {
        mResults = new ArrayList<byte[]>();
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(mFormats);
        if (!m2dEnabled) formats.removeAll(FORMATS_2D);
        if (formats.isEmpty() || length < width * height) return;

        int left = 0, top = 0, w = width, h = height;
        if (mDetectionStrategy != 0) {
            float[] area = mRestrictedArea;
            left = (int) (area[0] * width);
            top = (int) (area[1] * height);
            w = Math.max(1, Math.min(width - left, (int) (area[2] * width)));
            h = Math.max(1, Math.min(height - top, (int) (area[3] * height)));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false))), hints);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (ResultPoint p : result.getResultPoints()) {
                minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY());
            }
            // Place in frame pixels; unlicensed, so no "data" or "symbology" keys.
            String json = "{\"center_x\":" + (left + Math.round((minX + maxX) / 2))
                    + ",\"center_y\":" + (top + Math.round((minY + maxY) / 2))
                    + ",\"size_x\":" + Math.round(maxX - minX) + ",\"size_y\":" + Math.round(maxY - minY)
                    + ",\"angle\":0.0,\"hint\":5}";
            mResults.add(json.getBytes());
        } catch (ReaderException e) {
            // no readable code in this frame
        }
    }

    /**
     * One JSON object per code of the last processed frame.
     */
    public List<byte[]> fetchResults() { return mResults; }

    public void resetEngine() { mResults = new ArrayList<byte[]>(); }

    // Release: there is no native memory, so the engine can always be released.
    public void tryingToDealloc(int attempts) { }
    public boolean canDealloc() { return true; }
    public void deallocRecognitionEngine() { mResults = new ArrayList<byte[]>(); }

    private void enable(boolean enable, BarcodeFormat... formats) {
        for (BarcodeFormat format : formats) {
            if (enable) mFormats.add(format); else mFormats.remove(format);
        }
    }

    public void enableEan13Upc12(boolean e) { enable(e, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A); }
    public void enableUpce(boolean e) { enable(e, BarcodeFormat.UPC_E); }
    public void enableEan8(boolean e) { enable(e, BarcodeFormat.EAN_8); }
    public void enableCode39(boolean e) { enable(e, BarcodeFormat.CODE_39); }
    public void enableCode93(boolean e) { enable(e, BarcodeFormat.CODE_93); }
    public void enableEan128(boolean e) { enable(e, BarcodeFormat.CODE_128); }
    public void enableItf(boolean e) { enable(e, BarcodeFormat.ITF); }
    public void enableCodabar(boolean e) { enable(e, BarcodeFormat.CODABAR); }
    public void enableGS1DataBar(boolean e) { enable(e, BarcodeFormat.RSS_14); }
    public void enableGS1DataBarExpanded(boolean e) { enable(e, BarcodeFormat.RSS_EXPANDED); }
    // ZXing has no MSI Plessey reader, so this symbology is never found.
    public void enableMsiPlessey(boolean e) { }
    public void enableQR(boolean e) { enable(e, BarcodeFormat.QR_CODE); }
    public void enableDataMatrix(boolean e) { enable(e, BarcodeFormat.DATA_MATRIX); }
    public void enablePdf417(boolean e) { enable(e, BarcodeFormat.PDF_417); }
    public void enableAztec(boolean e) { enable(e, BarcodeFormat.AZTEC); }
    public void setEnable2dRecognition(boolean e) { m2dEnabled = e; }

    public void setHotSpot(float x, float y) { mHotSpotX = x; mHotSpotY = y; }
    public float getHotSpotY() { return mHotSpotY; }
    public void setRelativeRestrictedArea(float x, float y, float width, float height) {
        mRestrictedArea = new float[] { x, y, width, height };
    }
    public float getRelativeRestrictedAreaHeight() { return mRestrictedArea[3]; }
    public void setDetectionStrategy(int strategy) { mDetectionStrategy = strategy; }
    public int getDetectionStrategy() { return mDetectionStrategy; }

    // Focus: the stand-in never asks the camera to focus (trigger 0, no range restriction).
    public void focusAtPoint(float x, float y) { }
    public int[] getFocusRect() { return new int[] { -300, -300, 600, 600 }; }
    public int getFocusRangeRestriction() { return 2; }
    public int getFocusTrigger() { return 0; }

    public void setWorkingRange(int range) { mWorkingRange = range; }
    public void setOrientation(int orientation) { mOrientation = orientation; }
    public void setDefaultDetectorAngle(int angle) { mDetectorAngle = angle; }
    public void setCameraUsed(int camera) { mCameraUsed = camera; }
    public void setCameraCapabilities(int focusBitMask) { mCameraCapabilities = focusBitMask; }
    public void setMaxNumberOfCodesPerFrame(int max) { mMaxCodesPerFrame = max; }
    public void setMsiPlesseyChecksumType(int type) { mMsiPlesseyChecksumType = type; }
    public void force2dRecognition(boolean e) { mForce2d = e; }
    public void setInverseDetectionActive(boolean e) { mInverse = e; }
    public void setImprovedMicroDataMatrixRecognitionActive(boolean e) { mMicroDataMatrix = e; }
    public void setEnableSharpRecognition(boolean e) { mSharp = e; }
    public void setEnableBlurryRecognition(boolean e) { mBlurry = e; }
    public void setEnableCheckDefaultLocation(boolean e) { mCheckDefaultLocation = e; }
    public void setRecordAllScans(boolean e) { mRecordAllScans = e; }
    public void setHighDensityModeEnabled(boolean e) { mHighDensity = e; }
    public void setFedexModeEnabled(boolean e) { mFedex = e; }
    public void setScanLocation(Location location) { mScanLocation = location; }
    public void setDeviceId(String id) { mDeviceId = id; }
    public void setLegacyDeviceId(String id) { mLegacyDeviceId = id; }
    public void setDeviceModel(String model) { mDeviceModel = model; }
    public void setPlatform(String platform) { mPlatform = platform; }
    public void setPlatformVersion(String version) { mPlatformVersion = version; }
    public void setUsedFramework(String framework) { mUsedFramework = framework; }
}
