/*
 * Draws the scanning GUI over the camera preview and forwards taps as focus points. The GUI is a
 * viewfinder rectangle, a rotated indicator around a located barcode, a logo, torch and
 * camera-switch buttons, and an optional search bar. didInitializeCamera runs on the camera's
 * callback thread, so the camera and frame callbacks only post messages to
 * BarcodeOverlayMessageHandler, which applies them on the thread that constructed the view. Two
 * matrices convert between preview coordinates and view pixels, and they are rebuilt when the view
 * size, the preview size or the mirroring changes. Most setters store a value in a helper object
 * and call invalidate, and dispatchDraw recomputes button visibility and placement on every draw
 * pass.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKSearchBarListener;
import com.zenberix.scanditsdk.internal.Code;
import com.zenberix.scanditsdk.internal.EngineThread;
import com.zenberix.scanditsdk.internal.ScanSession;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKCameraButton;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKLogo;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKSearchBar;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKTorchButton;
import com.belritra.base.camera.SbCamera;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout that draws all GUI elements above the camera preview.
 */
public final class BelritraSDKOverlayView extends RelativeLayout implements BelritraSDKOverlay, SbCameraListener {
    /**
     * Created in the constructor through a handler whose super() takes no looper, so it binds to
     * the looper of the thread building the view; every cross-thread update funnels through it.
     */
    Handler mHandler = null;

    /**
     * Reports torch, facing and camera state, accepts asynchronous torch, facing and focus
     * requests, and provides the camera this view registers with as a listener.
     */
    EngineThread mEngineThread = null;

    // views
    private BelritraSDKSearchBar mSearchBar = null;
    /**
     * Notified after mListeners on each search click; no null or duplicate check is made here, so
     * a listener added twice is called twice.
     */
    private ArrayList<BelritraSDKSearchBarListener> mSearchBarListeners = new ArrayList<BelritraSDKSearchBarListener>();

    private BarcodeIndicator mIndicator = null;
    /**
     * True while the front camera is active, as decided when the camera reports initialization; it
     * adds a horizontal flip about x = 0.5 to the landscape-to-view matrix.
     */
    private boolean mMirrorCoordinates = false;
    /**
     * Maps preview-frame pixels, in which barcode locations arrive, to view pixels; onDraw
     * concatenates it so the indicator can be drawn in preview coordinates.
     */
    private Matrix mLandscapeToViewTransform = new Matrix();
    /**
     * Maps a view pixel to a 0..1 point for tap-to-focus; both matrices stay identity while either
     * preview dimension is 0.
     */
    private Matrix mViewToLandscapeTransform = new Matrix();
    /**
     * Both sizes stay 0 until a completed frame reports one; FRAME_COMPLETED compares each
     * incoming size against them to decide whether to rebuild the matrices.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Only when true does updateIndicator highlight codes that are located but not yet decoded.
     */
    private boolean mShowPresumedBarcodeLocation = false;
    /**
     * Suppresses the search bar, and is passed to the logo, both buttons and the viewfinder-size
     * lookup.
     */
    private boolean mIsLegacy = false;

    /**
     * Master switch from drawViewfinder; updateIndicator highlights nothing while it is false, and
     * hiding the indicator restores the viewfinder only if it is true.
     */
    private boolean mViewfinderVisible = true;

    private final ViewFinderUserSettings mViewFinderUserSettings;
    private final ViewFinder mViewFinder;
    private final BelritraSDKTorchButton mTorchButton;
    private final BelritraSDKCameraButton mCameraButton;
    private final BelritraSDKLogo mLogo;

    private SbDeviceProfile mDeviceProfile = null;

    // feedback
    private ScanFeedback mScanFeedback = null;

    // listeners
    private ArrayList<BelritraSDKListener> mListeners = new ArrayList<BelritraSDKListener>();

    /**
     * Toggles from the state the engine reports and switches the button icon at once instead of
     * waiting for the engine; any state other than OFF or ON leaves both unchanged.
     */
    private final class TorchSwitchButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (BelritraSDKOverlayView.this.mEngineThread.getTorchState() == SbCamera.TorchState.OFF) {
                BelritraSDKOverlayView.this.mTorchButton.switchOn();
                BelritraSDKOverlayView.this.mEngineThread.switchTorchOnAsync(true);
            } else if (BelritraSDKOverlayView.this.mEngineThread.getTorchState() == SbCamera.TorchState.ON) {
                BelritraSDKOverlayView.this.mTorchButton.switchOff();
                BelritraSDKOverlayView.this.mEngineThread.switchTorchOnAsync(false);
            }
        }
    }

    /**
     * Requests the opposite facing; the button is disabled first, so further clicks are not
     * delivered until INITIALIZED_CAMERA re-enables it for the new camera.
     */
    private final class CameraSwitchButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (BelritraSDKOverlayView.this.mEngineThread.getCameraFacingDirection() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                BelritraSDKOverlayView.this.mCameraButton.setEnabled(false);
                BelritraSDKOverlayView.this.mEngineThread.setCameraFacingDirectionAsync(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                BelritraSDKOverlayView.this.mCameraButton.setEnabled(false);
                BelritraSDKOverlayView.this.mEngineThread.setCameraFacingDirectionAsync(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }
    }


    /**
     * The handler is created before the camera listener is registered because didInitializeCamera
     * posts to it; deviceProfile must be non-null since isTablet is called on it here.
     */
    public BelritraSDKOverlayView(Context context, EngineThread engineThread, SbDeviceProfile deviceProfile, boolean isLegacy) {
        super(context);
        this.mHandler = new BarcodeOverlayMessageHandler(this);
        this.mEngineThread = engineThread;
        this.mIsLegacy = isLegacy;
        this.mDeviceProfile = deviceProfile;

        // initialize the views
        this.mLogo = new BelritraSDKLogo(context, this.mIsLegacy, this.mDeviceProfile.isTablet());
        this.mIndicator = new BarcodeIndicator(context);
        this.mViewFinder = new ViewFinder(context);
        this.mViewFinderUserSettings = new ViewFinderUserSettings();
        // Hidden until a located code arrives, so at first only the viewfinder outline shows.
        mIndicator.setVisible(false);
        this.mEngineThread.getCamera().addListener(this);
        this.mTorchButton = new BelritraSDKTorchButton(context, this.mIsLegacy);
        mTorchButton.setOnClickListener(new TorchSwitchButtonListener());
        addView(this.mTorchButton);
        this.mCameraButton = new BelritraSDKCameraButton(context, this.mIsLegacy);
        mCameraButton.setOnClickListener(new CameraSwitchButtonListener());
        addView(this.mCameraButton);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the logo,
        // viewfinder and indicator.
        setWillNotDraw(false);

        // sound and vibration
        this.mScanFeedback = new ScanFeedback(context);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        int displayRotation = SbSystemUtils.getDisplayRotation(getContext());

        PointF viewFinderSize = mViewFinderUserSettings.getViewFinderSize(displayRotation, mIsLegacy);
        PointF viewFinderCenter = mViewFinderUserSettings.getViewFinderCenter();
        // place the viewfinder relative to the new layout size
        mViewFinder.setSize((int) (width * viewFinderSize.x), (int) (height * viewFinderSize.y));
        mViewFinder.setLocation((int) (width * viewFinderCenter.x), (int) (height * viewFinderCenter.y));
        // The matrices depend on the view size, so they are rebuilt with the last known preview
        // size; while none is known they stay identity.
        updateTransform(displayRotation, width, height, mPreviewWidth, mPreviewHeight);
        invalidate();
    }

    /**
     * Post-multiplies the steps in order: normalize preview pixels to 0..1, optionally flip about
     * x = 0.5, rotate by rotation degrees about the centre, then scale to output pixels. With
     * rotation 0, no mirroring, a 640x480 preview and a 1080x1920 view, (320, 240) becomes (0.5,
     * 0.5) and then (540, 960); with mirroring, (160, 240) becomes (0.25, 0.5), then (0.75, 0.5).
     */
    private void updateTransform(int rotation, int outputWidth, int outputHeight, int previewWidth, int previewHeight) {
        // Reset first because post* calls accumulate; without it each rebuild would stack on the
        // previous matrix.
        mLandscapeToViewTransform.reset();
        mViewToLandscapeTransform.reset();

        // Skipped when a dimension is 0, which would divide by zero.
        if (previewWidth != 0 && previewHeight != 0) {

            mLandscapeToViewTransform.postScale(1.0f / previewWidth, 1.0f / previewHeight);

            if (mMirrorCoordinates) {
                mLandscapeToViewTransform.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
            }

            // apply rotation
            mLandscapeToViewTransform.postRotate(rotation, 0.5f, 0.5f);

            // adjust for screen size
            mLandscapeToViewTransform.postScale(outputWidth, outputHeight);

            // For touches, the output scale is removed and the point is turned back by 360 minus
            // rotation degrees: with rotation 0 on a 1080x1920 view, (540, 960) maps to (0.5,
            // 0.5).
            mViewToLandscapeTransform.postScale(1.0f / outputWidth, 1.0f / outputHeight);
            mViewToLandscapeTransform.postRotate(360 - rotation, 0.5f, 0.5f);
        }
    }

    @Override
    public void didInitializeCamera(SbCamera.CameraFacing cameraFacing, int previewWidth, int previewHeight) {
        // This runs on the camera's callback thread. The preview size travels in arg1 and arg2.
        this.mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.INITIALIZED_CAMERA, previewWidth, previewHeight));
    }

    @Override
    public void didCloseCamera() {
        // Changes no state; the handler only schedules a redraw.
        this.mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLOSED_CAMERA);
    }

    /**
     * Both conditions must hold: the engine reports a torch, and setTorchEnabled has not turned
     * the button off.
     */
    private boolean shouldDisplayTorchOnOffButton() {
        boolean shouldDisplayTorchOnOffButton = true;

        if (!mEngineThread.hasTorch()) {
            shouldDisplayTorchOnOffButton = false;
        }

        if (!mTorchButton.isVisibleIfTorchAvailable()) {
            shouldDisplayTorchOnOffButton = false;
        }
        return shouldDisplayTorchOnOffButton;
    }

    /**
     * The configured value 1 means tablets only, 2 means everywhere, and any other value hides the
     * button; in every case a back and a front camera are both required. For example, value 1 on a
     * phone gives false.
     */
    private boolean shouldDisplayCameraSwitchButton() {
        boolean shouldDisplayButton;
        int configuredButtonVisibility = mCameraButton.getVisibilityIfAvailable();

        if (configuredButtonVisibility == 1) {
            // visible on tablets only
            shouldDisplayButton = mDeviceProfile.isTablet();
        } else {
            // visible everywhere
            shouldDisplayButton = configuredButtonVisibility == 2;
        }

        // only show camera switch button if there are two cameras available
        boolean hasTwoCamerasAvailable = mDeviceProfile.hasBackCamera() && mDeviceProfile.hasFrontCamera();
        shouldDisplayButton = shouldDisplayButton && hasTwoCamerasAvailable;
        return shouldDisplayButton;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Button state is recomputed on every draw pass, so changes in torch availability,
        // settings or camera count take effect at the next redraw.
        super.dispatchDraw(canvas);

        // Change visibility of torch on/off button.
        this.mTorchButton.setVisibility(shouldDisplayTorchOnOffButton() ? View.VISIBLE : View.GONE);

        // Change visibility of camera toggle button.
        this.mCameraButton.setVisibility(shouldDisplayCameraSwitchButton() ? View.VISIBLE : View.GONE);

        // layout
        int searchBarHeight = 0;
        // Stays 0 without a bar; the height is passed to adjustPlacement so both buttons can
        // account for it.
        if (this.mSearchBar != null) {
            searchBarHeight = this.mSearchBar.getHeight();
        }

        // Keeps the torch button's enabled look in step with the engine on each draw.
        this.mTorchButton.updateEnabled(mEngineThread.getTorchState());
        this.mTorchButton.adjustPlacement(getWidth(), getHeight(), searchBarHeight);
        this.mCameraButton.adjustPlacement(getWidth(), getHeight(), searchBarHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // calculate correct coordinates, combine rotation and mirroring
        float[] transformedCoordinates = {event.getX(), event.getY()};
        // With rotation 0 on a 1080x1920 view, a tap at (270, 480) becomes (0.25, 0.25) before it
        // is sent as the focus point.
        mViewToLandscapeTransform.mapPoints(transformedCoordinates);

        // Focus is requested for every touch event this view receives, including moves and
        // releases, not only the first press.
        this.mEngineThread.autoFocusAtPointAsync(new PointF(transformedCoordinates[0], transformedCoordinates[1]));

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the logo first, below the outlines
        this.mLogo.draw(getContext(), canvas, mViewFinder, getHeight());
        // Logo and viewfinder use view pixels; only the indicator is drawn under the matrix,
        // because its geometry is in preview coordinates.
        this.mViewFinder.draw(canvas);

        // save and restore keep the matrix limited to the indicator.
        canvas.save();
        canvas.concat(mLandscapeToViewTransform);
        this.mIndicator.draw(canvas);
        canvas.restore();
    }

    /**
     * Touches no views directly; the scan list is posted before the frame message, and the queue
     * keeps that order, so listeners hear of a scan before the indicator updates for the same
     * frame. The frame message is posted even with no code so that preview-size changes still
     * apply.
     */
    public void frameCompleted(ScanSession scanSession) {
        List<BelritraSDKCode> newlyDecodedCodes = scanSession.getNewlyDecodedCodes();
        if (!newlyDecodedCodes.isEmpty()) {
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.DID_SCAN_BARCODE,
                                 newlyDecodedCodes));
        }

        // May be null; updateIndicator then returns without changes.
        Code codeToDraw = scanSession.getBestNewCode();

        Message message = mHandler.obtainMessage(BarcodeOverlayMessageHandler.FRAME_COMPLETED,
                scanSession.getPreviewWidth(),
                scanSession.getPreviewHeight(),
                codeToDraw);
        mHandler.sendMessage(message);
    }

    @Override
    public void showSearchBar(boolean enable) {
        // The bar is created once and never in legacy mode; enabling when a bar exists, or
        // disabling when none exists, does nothing.
        if (enable && mSearchBar == null && !this.mIsLegacy) {
            mSearchBar = new BelritraSDKSearchBar(getContext(),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClicked();
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Spans the full width at the top edge, with its height taken from its content.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(mSearchBar, layoutParams);
            requestChildFocus(null, null);
        } else if (!enable && mSearchBar != null) {
            // Dropping the reference turns the placeholder and keyboard setters and
            // CLEAR_SEARCH_BAR into no-ops until a new bar is created, and that new bar does not
            // keep earlier settings.
            removeView(mSearchBar);
            mSearchBar = null;
        }
    }

    @Override
    public void addSearchBarListener(BelritraSDKSearchBarListener listener) {
        this.mSearchBarListeners.add(listener);
    }

    @Override
    public void showTitleBar(boolean enable) {
        Log.w("BelritraSDK", "The method 'showTitleBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    @Override
    public void showToolBar(boolean enable) {
        Log.w("BelritraSDK", "The method 'showToolBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    @Override
    public void showMostLikelyBarcodeUIElement(boolean enable) {
        Log.w("BelritraSDK", "The method 'showMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    @Override
    public void resetGUI() {
        // Both are handled on the handler's thread.
        this.mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
        // Queued behind any pending frame messages, so an indicator shown by an earlier queued
        // frame is still hidden; the delayed hide that frame scheduled later hides it again.
        this.mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLEAR_SEARCH_BAR);
    }

    @Override
    public void setInfoBannerY(float y) {
        Log.w("BelritraSDK", "The method 'setInfoBannerY' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    @Override
    public void setLogoOffsets(int regularPhoneX, int regularPhoneY, int tabletX, int tabletY) {
        // Phone offsets are stored as the portrait offset and tablet offsets as the landscape
        // offset.
        this.mLogo.setOffsetPortrait(new Point(regularPhoneX, regularPhoneY));
        this.mLogo.setOffsetLandscape(new Point(tabletX, tabletY));
    }

    /**
     * Sets the viewfinder center point relative to the view size.
     *
     * @param center
     *            Point in the middle of the viewfinder.
     */
    public void setViewfinderCenter(final PointF center) {
        // Only the stored fraction changes; onSizeChanged turns it into pixels, so this redraw
        // uses the viewfinder's current pixel placement.
        this.mViewFinderUserSettings.setViewFinderCenter(center);
        this.invalidate();
    }

    /**
     * Set viewfinder dimension, relative to the view width and height
     * (values from 0 to 1).
     *
     * @param width
     *            Width of the barcode viewfinder window.
     * @param height
     *            Height of the barcode viewfinder window.
     */
    @Override
    public void setViewfinderDimension(final float width, final float height) {
        // The same fractions are passed for both orientations.
        this.mViewFinderUserSettings.setViewFinderSize(new PointF(width, height), new PointF(width, height));
        this.invalidate();
    }

    /**
     * Set viewfinder dimension for portrait and landscape, relative to the
     * view width and height (values from 0 to 1).
     *
     * @param portraitWidth
     *            Width of the barcode viewfinder window in portrait orientation.
     * @param portraitHeight
     *            Height of the barcode viewfinder window in portrait orientation.
     * @param landscapeWidth
     *            Width of the barcode viewfinder window in landscape orientation.
     * @param landscapeHeight
     *            Height of the barcode viewfinder window in landscape orientation.
     */
    @Override
    public void setViewfinderDimension(final float portraitWidth, final float portraitHeight,
            final float landscapeWidth, final float landscapeHeight) {
        this.mViewFinderUserSettings.setViewFinderSize(new PointF(portraitWidth, portraitHeight),
                new PointF(landscapeWidth, landscapeHeight));
        this.invalidate();
    }

    @Override
    public void drawViewfinder(boolean enable) {
        this.mViewfinderVisible = enable;
        this.mViewFinder.setVisible(this.mViewfinderVisible);
        // The indicator is switched with the viewfinder: disabling hides any current highlight,
        // and enabling shows the indicator with its last geometry.
        this.mIndicator.setVisible(this.mViewfinderVisible);
        this.invalidate();
    }

    public void setViewfinderLineWidth(int width) {
        // Width and corner radius are applied to both outlines so the indicator matches the
        // viewfinder.
        this.mViewFinder.setStrokeWidth(width);
        this.mIndicator.setStrokeWidth(width);
        this.invalidate();
    }

    public void setViewfinderCornerRadius(int radius) {
        this.mViewFinder.setCornerRadius(radius);
        this.mIndicator.setCornerRadius(radius);
        this.invalidate();
    }

    @Override
    public void drawViewfinderTextHook(boolean enable) {
        Log.w("BelritraSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setBeepEnabled(boolean enable) {
        // Feedback is triggered from updateIndicator whenever a decoded code arrives.
        this.mScanFeedback.setBeepEnabled(enable);
    }

    @Override
    public void setVibrateEnabled(boolean enable) {
        this.mScanFeedback.setVibrateEnabled(enable);
    }

    @Override
    public void setTorchEnabled(boolean enable) {
        // Only stores a preference; the next draw pass applies it, and the button is shown only if
        // the engine also reports a torch.
        this.mTorchButton.setVisibleIfTorchAvailable(enable);
    }

    @Override
    public void setTorchOnImage(Bitmap bitmap) {
        Log.w("BelritraSDK", "The function 'setTorchOnImage(Bitmap)' is deprecated. Use setTorchOnImage(Bitmap,Bitmap) instead.");
        // The single bitmap is reused for the pressed state; the two-bitmap overload sets the "on"
        // and "on_pressed" states.
        setTorchOnImage(bitmap, bitmap);
    }

    @Override
    public void setTorchOnImage(Bitmap bitmapNormal, Bitmap bitmapPressed) {
        this.mTorchButton.setBitmapForState("on", bitmapNormal);
        this.mTorchButton.setBitmapForState("on_pressed", bitmapPressed);
    }

    @Override
    public void setTorchOffImage(Bitmap bitmap) {
        Log.w("BelritraSDK", "The function 'setTorchOffImage(Bitmap)' is deprecated. Use setTorchOffImage(Bitmap,Bitmap) instead.");
        // As with the torch-on image, the one bitmap serves both the normal and the pressed "off"
        // states.
        setTorchOffImage(bitmap, bitmap);
    }

    @Override
    public void setTorchOffImage(Bitmap bitmapNormal, Bitmap bitmapPressed) {
        this.mTorchButton.setBitmapForState("off", bitmapNormal);
        this.mTorchButton.setBitmapForState("off_pressed", bitmapPressed);
    }

    @Override
    public void setTorchButtonPosition(float x, float y,
                                       int regularPhoneRotationDegrees,
                                       int tabletRotationDegrees) {
        this.mTorchButton.setRect(new SbRectangle(x, y,
                regularPhoneRotationDegrees, tabletRotationDegrees));
    }

    @Override
    public void setCameraSwitchVisibility(int visibility) {
        // Read by shouldDisplayCameraSwitchButton during the draw pass that invalidate triggers.
        this.mCameraButton.setVisibilityIfAvailable(visibility);
        this.invalidate();
    }

    @Override
    public void setCameraSwitchImage(Bitmap bitmapNormal,
            Bitmap bitmapPressed) {
        this.mCameraButton.setBitmapForState("normal", bitmapNormal);
        this.mCameraButton.setBitmapForState("pressed", bitmapPressed);
    }

    @Override
    public void setCameraSwitchButtonPosition(float x, float y,
                                              int regularPhoneRotationDegrees,
                                              int tabletRotationDegrees) {
        this.mCameraButton.setRect(new SbRectangle(x, y,
                regularPhoneRotationDegrees, tabletRotationDegrees));
    }

    @Override
    public void setTextForInitialScanScreenState(String text) {
        Log.w("BelritraSDK", "The function 'setTextForInitialScanScreenState' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setTextForBarcodePresenceDetected(String text) {
        Log.w("BelritraSDK", "The function 'setTextForBarcodePresenceDetected' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setTextForBarcodeDecodingInProgress(String text) {
        Log.w("BelritraSDK", "The function 'setTextForBarcodeDecodingInProgress' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setSearchBarPlaceholderText(String text) {
        // Applies only to a bar that exists now; a bar created later starts without this hint.
        if (this.mSearchBar != null) {
            this.mSearchBar.setHint(text);
        }
    }

    @Override
    public void setSearchBarKeyboardType(int keyboardType) {
        // Same rule as the placeholder: this has no effect before showSearchBar(true).
        if (this.mSearchBar != null) {
            this.mSearchBar.setInputType(keyboardType);
        }
    }

    @Override
    public void setTextForMostLikelyBarcodeUIElement(String text) {
        Log.w("BelritraSDK", "The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setTextIfNoBarcodeWasRecognized(String text) {
        Log.w("BelritraSDK", "The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setTextToSuggestManualEntry(String text) {
        Log.w("BelritraSDK", "The function 'setTextToSuggestManualEntry' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setTitleMessage(String text) {
        Log.w("BelritraSDK", "The function 'setTitleMessage' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setLeftButtonCaption(String text) {
        Log.w("BelritraSDK", "The function 'setLeftButtonCaption' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setLeftButtonCaptionWhenKeypadVisible(String text) {
        Log.w("BelritraSDK", "The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setRightButtonCaption(String text) {
        Log.w("BelritraSDK", "The function 'setRightButtonCaption' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setRightButtonCaptionWhenKeypadVisible(String text) {
        Log.w("BelritraSDK", "The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
    }

    @Override
    public void setViewfinderColor(float r, float g, float b) {
        // The normal colour; hideBarcodeIndicator reads it back with getViewFinderColor(false).
        this.mViewFinderUserSettings.setViewFinderColor(r, g, b);
        this.invalidate();
    }

    @Override
    public void setViewfinderDecodedColor(float r, float g, float b) {
        // The highlight colour; updateIndicator reads it back with getViewFinderColor(true) for
        // whichever outline marks a code.
        this.mViewFinderUserSettings.setViewFinderDecodedColor(r, g, b);
        this.invalidate();
    }

    @Override
    public void addListener(BelritraSDKListener listener) {
        // Null and already-registered listeners are ignored, so each is notified at most once per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(BelritraSDKListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        mListeners.remove(listener);
    }

    @Override
    public void removeAllListenes() {
        mListeners.clear();
    }

    /**
     * Update the indicator with decoded/in progress barcode information.
     *
     * @param code
     *            to draw as indicator
     */
    private void updateIndicator(Code code) {
        // A frame with no best code leaves the highlight and its pending hide timer unchanged, so
        // the highlight lasts until the timer fires.
        if (code == null) {
            return;
        }

        if (code.isDecoded()) {
            // Runs for every frame whose best code is decoded, even while the viewfinder is
            // switched off, since it comes before the visibility check.
            this.mScanFeedback.handleSuccessfulScan();
        }

        boolean showBarcode = code.isDecoded() || this.mShowPresumedBarcodeLocation;
        if (showBarcode && mViewfinderVisible) {
            // With an accurate location, the viewfinder is swapped for an indicator drawn around
            // the code in preview coordinates; without one, the viewfinder stays and only its
            // border takes the decoded colour.
            if (code.hasAccurateLocation()) {
                mViewFinder.setVisible(false);
                mIndicator.setVisible(true);
                // negate the code angle for the indicator rotation
                mIndicator.setRotation((float) (-code.getAngle()));
                mIndicator.setSize(code.getSize().x, code.getSize().y);
                mIndicator.setLocation(code.getCenter().x, code.getCenter().y);
                mIndicator.setBorderColor(mViewFinderUserSettings.getViewFinderColor(true));
            } else {
                mViewFinder.setVisible(true);
                mIndicator.setVisible(false);
                mViewFinder.setBorderColor(mViewFinderUserSettings.getViewFinderColor(true));
            }
            invalidate();

            // we set a timer to reset the indicator after 1 second
            this.mHandler.removeMessages(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
            // Remove-then-send restarts the 1000 ms timer, so the highlight lasts while updates
            // keep coming: updates at 0, 400 and 800 ms hide it at 1800 ms.
            this.mHandler.sendEmptyMessageDelayed(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR, 1000);
        }
    }

    /**
     * Holds the view weakly, so queued or delayed messages such as the one-second hide do not keep
     * the view alive; messages are dropped once it has been collected.
     */
    private static final class BarcodeOverlayMessageHandler extends Handler {
        /**
         * Message codes carried in what; arg1, arg2 and obj carry each code's payload.
         */
        static final int FRAME_COMPLETED = 0;
        static final int HIDE_BARCODE_INDICATOR = 1;
        static final int DID_SCAN_BARCODE = 2;
        static final int INITIALIZED_CAMERA = 3;
        static final int CLOSED_CAMERA = 4;
        static final int CLEAR_SEARCH_BAR = 5;

        WeakReference<BelritraSDKOverlayView> mView;

        BarcodeOverlayMessageHandler(BelritraSDKOverlayView view) {
            super();
            this.mView = new WeakReference<BelritraSDKOverlayView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BelritraSDKOverlayView view = this.mView.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case FRAME_COMPLETED:
                    // Rebuilds only on a size change, such as 640x480 to 1280x720, not on every
                    // frame.
                    if ((msg.arg1 != view.mPreviewWidth) || (msg.arg2 != view.mPreviewHeight)) {
                        view.mPreviewWidth = msg.arg1;
                        view.mPreviewHeight = msg.arg2;
                        view.updateTransform(SbSystemUtils.getDisplayRotation(view.getContext()),
                                view.getWidth(), view.getHeight(),
                                view.mPreviewWidth, view.mPreviewHeight);
                    }
                    // The code may be null, which updateIndicator ignores.
                    view.updateIndicator((Code)msg.obj);
                    break;
                case HIDE_BARCODE_INDICATOR:
                    hideBarcodeIndicator();
                    break;
                case DID_SCAN_BARCODE:
                    List<BelritraSDKCode> codes = (List<BelritraSDKCode>) msg.obj;
                    // Only the first newly decoded code is reported, with its data and symbology
                    // string; frameCompleted posts this message only for a non-empty list, so
                    // get(0) has an element.
                    BelritraSDKCode code = codes.get(0);
                    for (BelritraSDKListener listener : view.mListeners) {
                        listener.didScanBarcode(code.getData(), code.getSymbologyString());
                    }
                    break;
                case INITIALIZED_CAMERA:
                    // Re-enables the button that CameraSwitchButtonListener disabled before
                    // switching.
                    view.mCameraButton.setEnabled(true);
                    // Mirroring applies only when the engine reports the front camera.
                    boolean mirrorCoordinates = true;
                    if (view.mEngineThread.getCameraFacingDirection() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mirrorCoordinates = false;
                    }
                    // The matrices are rebuilt here only when the mirroring changes, using the
                    // callback's preview size; mPreviewWidth and mPreviewHeight are left as they
                    // are, so the next frame with a different size rebuilds them again.
                    if (mirrorCoordinates != view.mMirrorCoordinates) {
                        view.mMirrorCoordinates = mirrorCoordinates;
                        view.updateTransform(SbSystemUtils.getDisplayRotation(view.getContext()),
                                view.getWidth(), view.getHeight(),
                                msg.arg1, msg.arg2);
                    }
                    view.invalidate();
                    break;
                case CLOSED_CAMERA:
                    view.invalidate();
                    break;
                case CLEAR_SEARCH_BAR:
                    if (view.mSearchBar != null) {
                        // The bar may have been removed after this message was posted, hence the
                        // check.
                        view.mSearchBar.clear();
                    }
                    break;
            }
        }

        /**
         * Undoes what updateIndicator set: hides the indicator, returns the viewfinder to the
         * drawViewfinder setting, and restores its normal border colour.
         */
        private void hideBarcodeIndicator() {
            BelritraSDKOverlayView view = this.mView.get();
            view.mIndicator.setVisible(false);
            view.mViewFinder.setVisible(view.mViewfinderVisible);
            view.mViewFinder.setBorderColor(view.mViewFinderUserSettings.getViewFinderColor(false));
            view.invalidate();
        }
    }

    /**
     * This is invoked by the search bar's button. BelritraSDK listeners are notified first, then
     * search bar listeners, each with the current text.
     */
    private void onSearchClicked() {
        // The text is read again for each listener call, from the bar that exists when the click
        // runs.
        for (BelritraSDKListener listener : this.mListeners) {
            listener.didManualSearch(this.mSearchBar.getText());
        }
        for (BelritraSDKSearchBarListener listener : this.mSearchBarListeners) {
            listener.didEnter(this.mSearchBar.getText());
        }
    }
}
