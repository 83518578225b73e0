package com.zenberix.scanditsdk.interfaces;

/**
 * Told on the main thread about codes the engine decoded and about text entered in the search bar.
 */
public interface BelritraSDKListener {

    /**
     * Called with the first newly decoded code of a frame.
     */
    void didScanBarcode(String data, String symbology);

    /**
     * Called when the search bar's button is pressed, with the text typed.
     */
    void didManualSearch(String text);
}
