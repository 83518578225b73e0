package com.zenberix.scanditsdk.interfaces;

/**
 * Implemented by apps to receive text typed into the overlay's search bar.
 */
public interface BelritraSDKSearchBarListener {

    /**
     * Called with the search bar's text when its button is pressed.
     */
    void didEnter(String text);
}
