package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * The overlay drawn above the camera preview: viewfinder, torch and camera buttons, logo and an
 * optional search bar. Several setters are kept for older integrations and no longer do anything.
 */
public interface BelritraSDKOverlay {

    void showSearchBar(boolean enable);

    /**
     * Search bar listeners receive the typed text when the search button is pressed.
     */
    void addSearchBarListener(BelritraSDKSearchBarListener listener);

    void showTitleBar(boolean enable);

    void showToolBar(boolean enable);

    void showMostLikelyBarcodeUIElement(boolean enable);

    /**
     * Hides the code indicator and clears the search bar.
     */
    void resetGUI();

    void setInfoBannerY(float y);

    /**
     * Phones and tablets each get their own logo offset.
     */
    void setLogoOffsets(int regularPhoneX, int regularPhoneY, int tabletX, int tabletY);

    /**
     * Viewfinder size as fractions (0 to 1) of the view, for both orientations.
     */
    void setViewfinderDimension(float width, float height);

    /**
     * Same 0 to 1 fractions as the two-argument form, but with separate values for each
     * orientation.
     */
    void setViewfinderDimension(float portraitWidth, float portraitHeight,
                                float landscapeWidth, float landscapeHeight);

    void drawViewfinder(boolean enable);

    void drawViewfinderTextHook(boolean enable);

    void setBeepEnabled(boolean enable);

    void setVibrateEnabled(boolean enable);

    /**
     * Whether the torch button is shown on devices that have a torch.
     */
    void setTorchEnabled(boolean enable);

    void setTorchOnImage(Bitmap bitmap);

    /**
     * The pressed image shows while the button is held, and the normal one otherwise.
     */
    void setTorchOnImage(Bitmap bitmapNormal, Bitmap bitmapPressed);

    void setTorchOffImage(Bitmap bitmap);

    void setTorchOffImage(Bitmap bitmapNormal, Bitmap bitmapPressed);

    /**
     * x and y place the button. The phone and tablet rotations are given separately.
     */
    void setTorchButtonPosition(float x, float y, int regularPhoneRotationDegrees, int tabletRotationDegrees);

    /**
     * 1 shows the camera switch button on tablets only, 2 on every device, other values hide it.
     */
    void setCameraSwitchVisibility(int visibility);

    void setCameraSwitchImage(Bitmap bitmapNormal, Bitmap bitmapPressed);

    void setCameraSwitchButtonPosition(float x, float y, int regularPhoneRotationDegrees, int tabletRotationDegrees);

    void setTextForInitialScanScreenState(String text);

    void setTextForBarcodePresenceDetected(String text);

    void setTextForBarcodeDecodingInProgress(String text);

    void setSearchBarPlaceholderText(String text);

    /**
     * An {@link android.text.InputType} value for the search bar's field.
     */
    void setSearchBarKeyboardType(int keyboardType);

    void setTextForMostLikelyBarcodeUIElement(String text);

    void setTextIfNoBarcodeWasRecognized(String text);

    void setTextToSuggestManualEntry(String text);

    void setTitleMessage(String text);

    void setLeftButtonCaption(String text);

    void setLeftButtonCaptionWhenKeypadVisible(String text);

    void setRightButtonCaption(String text);

    void setRightButtonCaptionWhenKeypadVisible(String text);

    /**
     * Colour components from 0 to 1.
     */
    void setViewfinderColor(float r, float g, float b);

    /**
     * Components run from 0 to 1, as in setViewfinderColor.
     */
    void setViewfinderDecodedColor(float r, float g, float b);

    /**
     * Listeners are told on the main thread; remove one to stop its calls.
     */
    void addListener(BelritraSDKListener listener);

    void removeListener(BelritraSDKListener listener);

    void removeAllListenes();
}
