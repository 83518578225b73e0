package com.zenberix.scanditsdk.internal;

import android.graphics.Point;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Code class represents a recognized barcode in the Belritra SDK.
 */
public class Code implements BelritraSDKCode {

    /**
     * Supported hints about barcode locations. The exact coordinates of the barcodes might
     * not always be accurate.
     *
     * RECOGNIZED_WITH_LOCATION: The barcode has been fully decoded and its symbology and data are
     * valid. The location var is a precise estimate of the barcode location
     *
     * RECOGNIZED_WITHOUT_LOCATION: The barcode has been fully decoded and its symbology and data
     * are valid.  The location cannot be trusted
     *
     * NEARLY_RECOGNIZED_WITH_LOCATION: The barcode could not be fully recognized (invalid checksum,
     * name or format). The symbology and/or data might be incorrect.  The location is a precise
     * estimate of the barcode location
     *
     * LOCATED_WITH_LOW_CONFIDENCE: A barcode is present but could not be located precisely.  The
     * symbology and data are invalid.  The location might not be a precise estimate of the barcode
     * location
     *
     * LOCATED_WITH_HIGH_CONFIDENCE: A barcode is present and has been located precisely.  The
     * symbology and data are invalid.
     *
     * NO_BARCODE: No barcode detected
     *
     * UNKNOWN: Unknown hint - fall back
     */
    public enum Hint {
        /**
         * intToHint maps engine integers to these constants by value, not by ordinal, so
         * reordering them does not change parsing.
         */
        RECOGNIZED_WITH_LOCATION,
        RECOGNIZED_WITHOUT_LOCATION,
        NEARLY_RECOGNIZED_WITH_LOCATION,
        LOCATED_WITH_LOW_CONFIDENCE,
        LOCATED_WITH_HIGH_CONFIDENCE,
        NO_BARCODE,
        UNKNOWN
    }

    private String mSymbology;
    private String mData;
    private Point mCenter = null;
    private Point mSize = null;
    private float mAngle = 0.0f;
    private Hint mHint = Hint.UNKNOWN;

    private long mTimeStamp;

    /**
     * Ranks hints for getBestNewCode; high-confidence location (2) outranks low-confidence (1),
     * and NO_BARCODE and UNKNOWN score 0, so such codes are never picked.
     */
    public int getScore() {
        switch(mHint) {
            case RECOGNIZED_WITH_LOCATION:
                return 5;
            case RECOGNIZED_WITHOUT_LOCATION:
                return 4;
            case NEARLY_RECOGNIZED_WITH_LOCATION:
                return  3;
            case LOCATED_WITH_LOW_CONFIDENCE:
                return  1;
            case LOCATED_WITH_HIGH_CONFIDENCE:
                return  2;
            default:
                return 0;
        }
    }

    /**
     * The timestamp is the creation time, which ScanSession uses for caching and duplicate checks.
     */
    public Code(String data, String symbology) {
        mSymbology = symbology;
        mData = data;
        mTimeStamp = System.currentTimeMillis();
    }

    public String getSymbologyString() {
        return mSymbology;
    }

    /**
     * Get the data stored in this barcode
     * @return stored barcode data
     */
    public String getData() {
        return mData;
    }

    /**
     * data and symbology are optional and become null when absent, which makes the code undecoded;
     * the geometry, angle and hint keys are required and throw JSONException if missing.
     */
    public static Code createFromJSON(String jsonString) throws JSONException {

        JSONObject jsonBarcode = new JSONObject(jsonString);

        //safe null checks required
        String data = (jsonBarcode.has("data") ) ?
                jsonBarcode.getString("data") : null;

        String symbology = (jsonBarcode.has("symbology") ) ?
                jsonBarcode.getString("symbology") : null;
        Code code = new Code(data, symbology);

        int x = jsonBarcode.getInt("center_x");
        int y = jsonBarcode.getInt("center_y");
        int dx = jsonBarcode.getInt("size_x");
        int dy = jsonBarcode.getInt("size_y");
        code.mCenter = new Point(x, y);
        code.mSize = new Point(dx, dy);
        code.mAngle = (float) jsonBarcode.getDouble("angle");
        code.mHint = intToHint(jsonBarcode.getInt("hint"));
        return code;
    }

    /**
     * The engine value 3 has no case, so it falls through to UNKNOWN along with any other
     * unmatched value.
     */
    private static Hint intToHint(int value) {
        switch(value) {
            case 0:
                return Hint.RECOGNIZED_WITH_LOCATION;
            case 1:
                return Hint.RECOGNIZED_WITHOUT_LOCATION;
            case 2:
                return Hint.NEARLY_RECOGNIZED_WITH_LOCATION;
            case 4:
                return Hint.LOCATED_WITH_LOW_CONFIDENCE;
            case 5:
                return Hint.LOCATED_WITH_HIGH_CONFIDENCE;
            case 6:
                return Hint.NO_BARCODE;
        }

        return Hint.UNKNOWN;
    }


    /**
     * Return the size of the barcode in pixels
     * @return size of the barcode as a point
     */
    public Point getSize() {
        return mSize;
    }

    /**
     * Return the center of the barcode in pixels
     * @return center of the barcode as a point
     */
    public Point getCenter() {
        return mCenter;
    }


    /**
     * Query whether the barcode is decoded
     * @return true if decoded or false if decoding failed
     */
    public boolean isDecoded() {
        // A code counts as decoded only when both data and symbology are present.
        return mData != null && mSymbology != null;
    }

    /**
     * Query whether the barcode has an accurate location
     * @return true if accurate or false if estimated
     */
    public boolean hasAccurateLocation() {
        return     (mHint == Hint.LOCATED_WITH_HIGH_CONFIDENCE)
                || (mHint == Hint.NEARLY_RECOGNIZED_WITH_LOCATION)
                || (mHint == Hint.RECOGNIZED_WITH_LOCATION);
    }



    /**
     * Query whether the barcode has been nearly-recognized, e.g. all data has been read but
     * checksum verification failed.
     *
     * @return true if nearly-recognized, false if not
     */
    public boolean isNearlyRecognized() {
        return (mHint == Hint.NEARLY_RECOGNIZED_WITH_LOCATION);
    }


    /**
     * Get the location hint of the code object
     * @return Hint object indicating confidence hint of the location property
     * @see com.zenberix.scanditsdk.internal.Code.Hint
     */
    public Hint getHint() {
        return mHint;
    }


    /**
     * Get the angle of the barcode in radians.
     * @return The Barcode's angle in radian.
     */
    public double getAngle() {
        return mAngle;
    }


    /**
     * Get the timestamp of the code
     * @return timeStamp in milliseconds of the code creation
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }


    /**
     * Checks whether symbology and data of this and a second code are identical
     * @param code Code object to compare to
     * @return true if symbology and data of the code is
     * identical
     */
    public boolean symbologyAndDataMatches(Code code) {
        // A null data or symbology on either side never matches, so undecoded codes are never
        // treated as duplicates.
        if (code.getData() == null || mData == null || code.getSymbologyString() == null || mSymbology == null)
            return false;
        return (code.mData.equals(mData) && code.mSymbology.equals(mSymbology));
    }
}
