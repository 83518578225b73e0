package com.zenberix.scanditsdk.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScanSession object provides access to the scan results and the interaction API via the
 * {@link com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession} interface.
 */
public class ScanSession implements BelritraSDKScanSession {

    /**
     * Cached decoded codes. removeCodesOlderThan replaces this list, so references to it must not
     * be kept.
     */
    private ArrayList<Code> mAllCodes = null;
    private ArrayList<Code> mNewCodes = null;

    private int mPreviewWidth;
    private int mPreviewHeight;


    // is mirrored from settings
    private int mCodeCachingDuration = 0;
    /**
     * Stays at 0, so duplicates are accepted at once, until setCodeDuplicateFilter is called.
     */
    private int mDuplicateFilter = 0;

    // Communication with barcode picker
    private boolean mUserRequestsStop = false;
    private boolean mUserRequestsPause = false;


    /**
     * Constructor of a new ScanSession object.
     * @param codeCachingDuration  Caching duration in milliseconds:
     *         0 means no caching
     *         -1 means infinite
     */
    public ScanSession(int codeCachingDuration) {

        //initialize for existing code caching duration value -1 means infinite
        mCodeCachingDuration = codeCachingDuration;

        //initialize lists
        mAllCodes = new ArrayList<Code>();
        mNewCodes = new ArrayList<Code>();
        // The lists must exist before reset, because reset clears them.
        this.reset();
    }


    /**
     * Clears all codes and the pending stop and pause requests.
     */
    void reset() {
        clear();
        mUserRequestsStop = false;
        mUserRequestsPause = false;
    }

    /**
     * Provide size of the preview area to the ScanSession.
     * See {@link com.zenberix.scanditsdk.internal.Code#getCenter}
     *    {@link com.zenberix.scanditsdk.internal.Code#getSize()} and
     *    {@link com.zenberix.scanditsdk.internal.Code#getAngle()}.
     *
     * @param width  width of the preview frame size in pixels
     * @param height height of the preview frame size in pixels
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * Return the width of the preview frame size in pixels
     * @return preview width in pixels
     */
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    /**
     * Return the height of the preview frame size in pixels
     * @return preview height in pixels
     */
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * Resets new codes and maintains list of all codes
     * @param codes list of recognized codes
     */
    public void update(List<Code> codes) {

        long timeNow = System.currentTimeMillis();

        // -1 disables expiry. Pruning runs before filtering, so expired codes cannot block a
        // duplicate; e.g. with 1000 at time 5000, codes stamped before 4000 are dropped.
        if (mCodeCachingDuration != -1)
            removeCodesOlderThan(timeNow - mCodeCachingDuration);

        mNewCodes.clear();

        for (Code barcode : codes) {
            boolean isDecoded = barcode.isDecoded();
            // Undecoded codes always count as new, and decoded ones only when addUniqueCode
            // accepts and caches them.
            if( !isDecoded || (isDecoded && addUniqueCode( barcode, timeNow )) ) {
                // non-decoded codes are always new; decoded codes only if they pass
                // the duplicate filter
                mNewCodes.add(barcode);
            }
        }
    }

    private void removeCodesOlderThan(long timeLimit) {
        ArrayList<Code> recentCodes = new ArrayList<Code>();
        for (Code current : mAllCodes)
            if (current.getTimeStamp() >= timeLimit)
                recentCodes.add(current);
        mAllCodes = recentCodes;

    }

    /**
     * A match stamped within the last mDuplicateFilter ms blocks the code; e.g. with filter 500
     * and a match at 1000, a code at 1400 is rejected and one at 1600 is added.
     */
    private boolean addUniqueCode(Code barcode, long timeNow) {
        for (Code current : mAllCodes) {
            if (barcode.symbologyAndDataMatches(current)) {
                //don't add - mDuplicateFilter = -1 means duplicates are never accepted
                if (mDuplicateFilter == -1)
                    return false;
                //don't add - if last update is too recent
                if (timeNow - mDuplicateFilter < current.getTimeStamp())
                    return false;
            }
        }

        mAllCodes.add(barcode);
        return true;
    }

    /**
     * Get a list of all codes that have been added as new (e.g. either codes that have not been
     * seen before or codes that fulfill the settings of the mDuplicateFilter (see
     * {@link com.zenberix.scanditsdk.BelritraSDKScanSettings#setCodeDuplicateFilter(int)}
     * @return list of new codes
     */
    public ArrayList<Code> getNewCodes() {
        return mNewCodes;
    }

    /**
     * Finds the best code from all new codes
     * @return a single 'best code' from new codes
     */
    public Code getBestNewCode() {
        // Starting at 0 skips codes that score 0; on a tie the first code with the highest score
        // wins, and null is returned if no code scores above 0.
        int maxScore = 0;
        int index = 0;

        int indexWithMaxScore = -1;
        for (Code barcode : mNewCodes) {
            int score = barcode.getScore();
            if (score > maxScore) {
                maxScore = score;
                indexWithMaxScore = index;
            }


            index++;
        }

        if (indexWithMaxScore >= 0)
            return mNewCodes.get(indexWithMaxScore);
        else
            return null;
    }


    /**
     * {@inheritDoc}
     */
    public List<BelritraSDKCode> getNewlyDecodedCodes() {
        List<BelritraSDKCode> successfullyDecodedBarcodes = new ArrayList<BelritraSDKCode>();
        for (Code barcode : mNewCodes)
            if (barcode.isDecoded())
                successfullyDecodedBarcodes.add(barcode);
        return successfullyDecodedBarcodes;
    }




    /**
     * {@inheritDoc}
     */
    public List<BelritraSDKCode> getAllCodes() {
        // Returns a copy, so callers cannot change the cache.
        return new ArrayList<BelritraSDKCode>(mAllCodes);
    }

    /**
     * {@inheritDoc}
     */
    public void stopScanning() {
        mUserRequestsStop = true;
    }

    /**
     * {@inheritDoc}
     */
    public void pauseScanning() {
        mUserRequestsPause = true;
    }

    public boolean hasUserRequestedStop() {
        return mUserRequestsStop;
    }

    public boolean hasUserRequestedPause() {
        return mUserRequestsPause;
    }


    /**
     * Query whether new codes have been recognized.
     *
     * @return true if new codes have been recognized or false else.
     */
    public boolean hasNewlyDecodedCodes() {
        for (Code newCode : mNewCodes) {
            if (newCode.isDecoded()) {
                return true;
            }
        }

        return false;
    }



    /**
     * {@inheritDoc}
     */
    public void clear() {
        mAllCodes.clear();
        mNewCodes.clear();
    }

    /**
     * [INTERNAL] sets duration for caching of codes
     * @param duration in milliseconds
     */
    public void setCodeCachingDuration(int duration) {
        mCodeCachingDuration = duration;
    }

    /**
     * [INTERNAL] sets duration between the same code being seen
     * @param duration between the same code being seen
     */
    public void setCodeDuplicateFilter(int duration) {
        mDuplicateFilter = duration;
    }

}
