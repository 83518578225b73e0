package com.zenberix.scanditsdk.internal;

/**
 * Values shared by the whole SDK.
 */
public class BelritraSDKGlobals {

    /**
     * The framework the SDK is used through, reported to the engine; a plain Android app uses it
     * natively.
     */
    public static String usedFramework = "native";
}
