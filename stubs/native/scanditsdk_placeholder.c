/*
 * Stand-in for the scanner's native engine library (libscanditsdk-android-4.3.0.so). The build
 * compiles it so that EngineThread's System.loadLibrary call succeeds; the engine's work is done
 * by the Java stand-in com.zenberix.scanditsdk.BelritraSDKBarcodeReader in stubs/java.
 */
int scanditsdk_placeholder(void) { return 0; }
