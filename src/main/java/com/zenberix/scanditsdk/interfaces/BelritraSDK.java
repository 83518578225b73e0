package com.zenberix.scanditsdk.interfaces;

/**
 * The scanner as an app sees it: the symbologies and working ranges it knows, and the calls that
 * start and stop scanning and reach the overlay drawn above the camera preview.
 */
public interface BelritraSDK {

    enum Symbology {
        EAN13, UPC12, UPCE, CODE39, PDF417, DATAMATRIX, QR, ITF, CODE128, CODE93, MSI_PLESSEY,
        GS1_DATABAR, GS1_DATABAR_EXPANDED, CODABAR, EAN8, AZTEC
    }

    /**
     * Taken from the scan settings and passed to the engine at setup.
     */
    enum WorkingRange {
        STANDARD_RANGE, LONG_RANGE, HIGH_DENSITY
    }

    /**
     * Opens the camera and processes its frames.
     */
    void startScanning();

    /**
     * Stops processing frames and closes the camera.
     */
    void stopScanning();

    /**
     * The overlay with viewfinder, buttons and search bar, where listeners are added.
     */
    BelritraSDKOverlay getOverlayView();
}
