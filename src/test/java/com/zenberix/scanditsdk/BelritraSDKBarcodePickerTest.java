/*
 * Robolectric tests that drive the barcode picker end to end through a shadow camera. They cover
 * frames, the overlay's search bar and torch button, tap-to-focus, the preview size in high
 * density mode, and the engine's hot spot and detection strategy. The static helpers provide a
 * back camera, build NV21 frames, feed them through the camera's preview callback and wait on the
 * engine thread, and most of them reach private engine fields by reflection. Every test gets the
 * engine from EngineThread.getInstance. Tests that start scanning stop it and sync, and the
 * handler, preview sizes and camera facing they swap are put back in finally.
 */
package com.zenberix.scanditsdk;

import static drarelor.com.calgarycab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belritra.base.camera.SbCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.Symbology;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.internal.Code;
import com.zenberix.scanditsdk.internal.EngineThread;
import com.zenberix.scanditsdk.internal.ProcessFrameCallback;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKSearchBar;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKTorchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import drarelor.com.calgarycab.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BelritraSDKBarcodePickerTest {
    static final int W = 640, H = 480; // the legacy strategy's pick among the shadow camera's sizes

    /** A back camera (id 0) and the permission to use it. */
    public static void giveCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Granting the permission lets the picker open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A W x H NV21 frame, white, with a QR code holding the text in its middle. */
    public static byte[] qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size:
        // 640 x 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma at 128 is neutral, so the frame is grey-scale, with a white background and black
        // modules.
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (m.get(x, y)) frame[(y + (H - 200) / 2) * W + x + (W - 200) / 2] = 0;
        return frame;
    }

    /** The camera the engine opened, once it is scanning. */
    public static Camera scanningCamera() {
        EngineThread engine = EngineThread.getInstance();
        // Polls until the engine is scanning and its camera is running; the Camera returned is the
        // private mCamera field, whose shadow the tests use to push frames and read parameters.
        waitFor(() -> engine.isScanning() && engine.getCamera().isRunning());
        return ReflectionHelpers.getField(engine.getCamera(), "mCamera");
    }

    /** Gives the frame through the camera's preview callback; returns the best code the overlay got. */
    public static Code sendFrame(byte[] frame) {
        EngineThread engine = EngineThread.getInstance();
        // The overlay's own callback is kept so the wrapper can forward each session to it and be
        // swapped back afterwards.
        ProcessFrameCallback toOverlay = ReflectionHelpers.getField(engine, "mProcessFrameCallback");
        // A one-slot array so the lambda can write the result.
        Code[] best = new Code[1];
        CountDownLatch done = new CountDownLatch(1);
        engine.setProcessFrameCallback(session -> {
            best[0] = session.getBestNewCode();
            toOverlay.onFrameCompleted(session);
            // Counted down after forwarding, so by the time waitFor returns the overlay has also
            // seen the frame.
            done.countDown();
        });
        shadowOf(scanningCamera()).invokePreviewCallback(frame);
        waitFor(() -> done.getCount() == 0);
        // Put back so that later frames reach the overlay directly.
        engine.setProcessFrameCallback(toOverlay);
        return best[0];
    }

    /** Waits until the engine thread has handled everything queued so far. */
    public static void sync() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // A looper runs messages in the order they are posted, so this runnable runs only after
        // all work queued before it on the engine thread.
        new Handler(EngineThread.getInstance().getLooper()).post(latch::countDown);
        // Fails the test if the engine thread stays busy for 10 s.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    public static <T extends View> T child(ViewGroup parent, Class<T> type) {
        // Searches direct children only and returns the first of the given type, or null.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        return null;
    }

    Activity activity;
    BelritraSDKBarcodePicker picker;
    /**
     * Listener events as "scan <data>" or "search <text>", in the order they arrive.
     */
    List<String> heard = new ArrayList<>();

    void openPicker(BelritraSDKScanSettings settings) {
        // setup takes the activity through create, start and resume before the picker is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new BelritraSDKBarcodePicker(activity, "", settings);
        activity.setContentView(picker);
        // The listener goes on the overlay, which is where scans and manual searches are reported.
        picker.getOverlayView().addListener(new BelritraSDKListener() {
            public void didScanBarcode(String data, String symbology) { heard.add("scan " + data); }
            public void didManualSearch(String text) { heard.add("search " + text); }
        });
    }

    @Before
    public void setUp() {
        giveCamera();
    }

    @Test
    public void cameraFrameReachesEngineAndOverlayLocatedButNotDecoded() throws Exception {
        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getDefaultSettings();
        settings.enableSymbology(Symbology.QR);
        openPicker(settings);
        picker.startScanning();
        scanningCamera();
        // The back camera set up in setUp has id 0, and it is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        Code code = sendFrame(qrFrame("SL-4711"));
        // QR is enabled, yet the frame is only located and not decoded, so no data comes back.
        assertEquals(Code.Hint.LOCATED_WITH_HIGH_CONFIDENCE, code.getHint());
        assertFalse(code.isDecoded());
        assertNull(code.getData());
        // The centre must be within 8 px of (320, 240), where qrFrame drew the code.
        assertEquals(W / 2, code.getCenter().x, 8);
        assertEquals(H / 2, code.getCenter().y, 8);
        waitFor(() -> true);
        // Nothing was decoded, so no scan event reached the listener.
        assertTrue(heard.isEmpty());
        TestSupport.screenshot(activity, "sdk-picker");

        picker.stopScanning();
        // stopScanning is handled on the engine thread; sync lets the camera check see its result.
        sync();
        assertFalse(EngineThread.getInstance().getCamera().isRunning());
    }

    @Test
    public void searchBarReachesListenerAndTorchButtonSwitchesTorch() throws Exception {
        openPicker(BelritraSDKScanSettings.getDefaultSettings());
        picker.getOverlayView().showSearchBar(true);
        // Showing the bar adds it as a direct child of the overlay; its first child is the text
        // field and its second the search button.
        BelritraSDKSearchBar bar = child((ViewGroup) picker.getOverlayView(), BelritraSDKSearchBar.class);
        ((EditText) bar.getChildAt(0)).setText("SL-2002");
        bar.getChildAt(1).performClick();
        // The search reaches the listener synchronously, within the click.
        assertEquals(Arrays.asList("search SL-2002"), heard);

        picker.startScanning();
        scanningCamera();
        EngineThread engine = EngineThread.getInstance();
        assertTrue(engine.hasTorch()); // the shadow camera offers flash modes auto, on, off
        BelritraSDKTorchButton torch = child((ViewGroup) picker.getOverlayView(), BelritraSDKTorchButton.class);
        torch.performClick();
        // Also waits for the camera to be running, which scanningCamera below needs.
        waitFor(() -> engine.getTorchState() == SbCamera.TorchState.ON && engine.getCamera().isRunning());
        assertEquals("on", scanningCamera().getParameters().getFlashMode());
        torch.performClick();
        waitFor(() -> engine.getTorchState() == SbCamera.TorchState.OFF && engine.getCamera().isRunning());
        assertEquals("off", scanningCamera().getParameters().getFlashMode());
        picker.stopScanning();
        sync();
    }

    @Test
    public void tapFocusesWhereTouchedAndCameraFocusesOnTheArea() throws Exception {
        // The picker sits 50 px right of and 100 px below the window's corner.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new BelritraSDKBarcodePicker(activity, "", BelritraSDKScanSettings.getDefaultSettings());
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(50, 100, 0, 0);
        frame.addView(picker);
        activity.setContentView(frame);
        picker.startScanning();
        sendFrame(new byte[W * H * 3 / 2]); // gives the overlay the preview size
        waitFor(() -> true);

        EngineThread engine = EngineThread.getInstance();
        // The engine's private handler is swapped for a wrapper that records the point of the
        // focus message and passes every message on unchanged.
        Handler handler = ReflectionHelpers.getField(engine, "mHandler");
        PointF[] focus = new PointF[1];
        ReflectionHelpers.setField(engine, "mHandler", new Handler(engine.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 22) focus[0] = (PointF) msg.obj; // AUTO_FOCUS_AT_POINT
                handler.dispatchMessage(msg);
            }
        });
        View overlay = (View) picker.getOverlayView();
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        try {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    at[0] + overlay.getWidth() / 2f, at[1] + overlay.getHeight() / 2f, 0));
            sync();
        } finally {
            // Restored even when the test fails, since the engine instance is shared with the
            // other tests.
            ReflectionHelpers.setField(engine, "mHandler", handler);
        }
        assertEquals(0.5f, focus[0].x, 1e-3); // the middle of the overlay is the middle of the frame
        assertEquals(0.5f, focus[0].y, 1e-3);

        Camera camera = scanningCamera();
        // In the camera API's -1000 to 1000 area space, this is a 200 by 200 box just above the
        // centre.
        Rect area = new Rect(-100, -200, 100, 0);
        engine.getCamera().autoFocusOnArea(Camera.Parameters.FOCUS_MODE_AUTO, area);
        // The same rect must come back as both the first focus area and the first metering area,
        // and autofocus must have been requested.
        assertEquals(area, camera.getParameters().getFocusAreas().get(0).rect);
        assertEquals(area, camera.getParameters().getMeteringAreas().get(0).rect);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        picker.stopScanning();
        sync();
    }

    @Test
    public void highDensityWhileScanningGivesBuffersOfTheNewPreviewSize() throws Exception {
        openPicker(BelritraSDKScanSettings.getDefaultSettings());
        picker.startScanning();
        Camera.Parameters params = scanningCamera().getParameters(); // kept for camera 0 across opens
        // The raw size list is saved so the added size can be removed in finally; otherwise it
        // would stay on camera 0 for later tests.
        String sizes = params.get("preview-size-values");
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        try {
            // The async call is handled on the engine thread; sync waits for it before the camera
            // is checked.
            EngineThread.getInstance().setHighDensityModeEnabledAsync(true);
            sync();
            Camera camera = scanningCamera();
            assertEquals(1280, camera.getParameters().getPreviewSize().width);
            List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
            // The newest callback buffer holds one NV21 frame of the new size: 1280 * 720 * 3 / 2
            // = 1382400 bytes.
            assertEquals(1280 * 720 * 3 / 2, buffers.get(buffers.size() - 1).length);
        } finally {
            params.set("preview-size-values", sizes);
            picker.stopScanning();
            sync();
        }
    }

    @Test
    public void engineMapsHotSpotAndChoosesRestrictedAreaStrategy() throws Exception {
        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getDefaultSettings();
        settings.enableRestrictedAreaScanning(true);
        // A band 5% of the frame high, within the 10% limit for strategy 2.
        settings.setScanningHotSpotHeight(0.05f);
        openPicker(settings);
        // Waits for the engine thread to handle the work queued when the picker opened, before the
        // strategy is read.
        sync();
        EngineThread engine = EngineThread.getInstance();
        // The reader is taken from a private engine field so its strategy and hot spot can be
        // checked.
        BelritraSDKBarcodeReader reader = ReflectionHelpers.getField(engine, "mBarcodeReader");

        // Restricted with a band of 10% or less: strategy 2; a taller band goes back to 1.
        assertEquals(2, reader.getDetectionStrategy());
        engine.setScanningHotSpotHeightAsync(0.3f);
        sync();
        assertEquals(1, reader.getDetectionStrategy());
        // Restricting again reads the band the engine set (full frame height here): strategy 1.
        engine.setRestrictActiveScanningAreaAsync(true);
        sync();
        assertEquals(1, reader.getDetectionStrategy());
        engine.setScanningHotSpotHeightAsync(0.05f);
        sync();
        assertEquals(2, reader.getDetectionStrategy());
        engine.setRestrictActiveScanningAreaAsync(false);
        engine.setScanningHotSpotHeightAsync(0.05f);
        sync();
        // Without restriction the strategy is 0, whatever the band height.
        assertEquals(0, reader.getDetectionStrategy());

        // Hot spot: turned by minus the display rotation, mirrored for the front camera.
        engine.setHotSpot(new PointF(0.3f, 0.2f));
        // Turning (x, y) by -90 degrees gives (y, 1 - x), so (0.3, 0.2) becomes (0.2, 0.7).
        assertHotSpot(reader, 0.2f, 0.7f); // portrait: 90 degrees
        try {
            engine.getCamera().setCameraFacing(SbCamera.CameraFacing.FRONT);
            engine.setHotSpot(new PointF(0.3f, 0.2f));
            // Mirroring then flips x: 1 - 0.2 = 0.8, while y stays 0.7.
            assertHotSpot(reader, 0.8f, 0.7f);
        } finally {
            // Back facing is restored even if the assertion fails.
            engine.getCamera().setCameraFacing(SbCamera.CameraFacing.BACK);
        }
        // Rotation 90 is landscape here, so the hot spot is passed through without turning.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        engine.setHotSpot(new PointF(0.3f, 0.2f));
        assertHotSpot(reader, 0.3f, 0.2f); // landscape: 0 degrees
    }

    static void assertHotSpot(BelritraSDKBarcodeReader reader, float x, float y) {
        // x is read from a private field and y through the getter.
        assertEquals(x, (float) ReflectionHelpers.getField(reader, "mHotSpotX"), 1e-4);
        assertEquals(y, reader.getHotSpotY(), 1e-4);
    }
}
