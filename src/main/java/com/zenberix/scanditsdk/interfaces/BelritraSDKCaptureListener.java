package com.zenberix.scanditsdk.interfaces;

/**
 * The buffer is reused after the call, so implementations must copy any frame data they want to
 * keep.
 */
public interface BelritraSDKCaptureListener {

    /**
     * Called on the engine thread with each processed NV21 frame; the buffer goes back to the
     * camera afterwards, so it must not be kept.
     */
    void didCaptureImage(byte[] data, int width, int height);
}
