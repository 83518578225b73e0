package com.zenberix.scanditsdk.interfaces;

import java.util.List;

/**
 * The results of scanning so far and the calls a scan listener may make.
 */
public interface BelritraSDKScanSession {

    /**
     * The codes decoded in the last frame that passed the duplicate filter.
     */
    List<BelritraSDKCode> getNewlyDecodedCodes();

    /**
     * All decoded codes still cached by the session.
     */
    List<BelritraSDKCode> getAllCodes();

    /**
     * Asks the engine to stop scanning and close the camera after this frame.
     */
    void stopScanning();

    /**
     * Asks the engine to stop processing frames while the camera stays open.
     */
    void pauseScanning();

    /**
     * Forgets all codes of the session.
     */
    void clear();
}
