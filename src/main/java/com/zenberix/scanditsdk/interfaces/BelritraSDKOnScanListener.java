package com.zenberix.scanditsdk.interfaces;

/**
 * Runs on the engine thread, so any work on views must be posted to the main thread.
 */
public interface BelritraSDKOnScanListener {

    /**
     * Called on the engine thread for each frame with newly decoded codes; the session may be
     * asked to stop or pause scanning.
     */
    void didScan(BelritraSDKScanSession session);
}
