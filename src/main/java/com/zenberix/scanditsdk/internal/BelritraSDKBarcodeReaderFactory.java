package com.zenberix.scanditsdk.internal;

import com.zenberix.scanditsdk.BelritraSDKBarcodeReader;

/**
 * BelritraSDKBarcodeReaderFactory. Loads and unloads a new or the single Native Recognition Engine
 * respectively.
 */
public class BelritraSDKBarcodeReaderFactory {

    /**
     * A lazily created single instance shared by all subscribers; it keeps serving after the
     * reader is released, and the next subscription loads a new reader.
     */
    private static BelritraSDKBarcodeReaderFactory sInstance = null;
    private BelritraSDKBarcodeReader mBarcodeReader = null;
    /**
     * Counts active subscribers; the reader is released only after this falls below 1.
     */
    private int mReaderSubscriptions = 0;

    protected static synchronized BelritraSDKBarcodeReaderFactory getInstance() {
        if(sInstance == null) {
            sInstance = new BelritraSDKBarcodeReaderFactory();
        }
        return sInstance;
    }

    /**
     * The first subscriber, or the first after a release, creates the reader; later ones share the
     * same instance.
     */
    protected synchronized BelritraSDKBarcodeReader subscribeForReader() {
        mReaderSubscriptions += 1;
        if(mBarcodeReader == null) {
            loadBarcodeReader();
        }
        return mBarcodeReader;
    }

    protected synchronized void unsubscribe() {
        mReaderSubscriptions -= 1;
        if(mReaderSubscriptions < 1) {
            // Release is deferred to a background thread that polls canDealloc instead of blocking
            // the caller.
            mBarcodeReader.tryingToDealloc(2);
            DeallocThread t = new DeallocThread();
            t.start();
        }
    }

    private void loadBarcodeReader() {
        mBarcodeReader = new BelritraSDKBarcodeReader();
    }

    // Polls once per second until the reader can be released, as long as nobody re-subscribed
    private class DeallocThread extends Thread {

        public void run() {
            // The loop ends if a new subscription arrives, so a reader that is used again is not
            // released; the check is repeated under the lock that subscriptions take.
            while(mBarcodeReader != null && mReaderSubscriptions <= 0) {
                synchronized (BelritraSDKBarcodeReaderFactory.this) {
                    if(mBarcodeReader == null || mReaderSubscriptions > 0) break;
                    if(mBarcodeReader.canDealloc()) {
                        mBarcodeReader.deallocRecognitionEngine();
                        // Clearing the reader makes the next subscription load a new one.
                        mBarcodeReader = null;
                        break;
                    }
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {}
            }
        }
    }

}
