package com.zenberix.scanditsdk.interfaces;

/**
 * A code found by the engine.
 */
public interface BelritraSDKCode {

    /**
     * The decoded data, or null when the code was only located.
     */
    String getData();

    /**
     * The symbology's name, or null when the code was only located.
     */
    String getSymbologyString();
}
