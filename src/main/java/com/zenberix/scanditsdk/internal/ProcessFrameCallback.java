package com.zenberix.scanditsdk.internal;

/**
 * Told by the engine thread after each processed frame.
 */
public interface ProcessFrameCallback {

    /**
     * Runs on the engine thread; the picker passes the session on to its overlay.
     */
    void onFrameCompleted(ScanSession scanSession);
}
