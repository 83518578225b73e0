/*
 * Builds a scanner view from a full-size camera preview surface with the overlay stacked above it,
 * both working with one engine thread. The constructor's order matters: the engine is set up with
 * the context, the preview and overlay are added, the frame callback is wired, and only then is
 * the engine initialized with the key, settings and profile. startScanning and stopScanning hand
 * off to the engine's asynchronous calls, and each processed frame's session reaches the overlay
 * through the callback.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.SbDeviceProfile;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.internal.EngineSetupParams;
import com.zenberix.scanditsdk.internal.EngineThread;
import com.zenberix.scanditsdk.internal.ProcessFrameCallback;
import com.zenberix.scanditsdk.internal.ScanSession;
import com.zenberix.scanditsdk.internal.gui.BelritraSDKOverlayView;

/**
 * The scanner view an app puts on screen: the camera preview with the overlay above it. It joins
 * the device profile, the engine thread and the overlay, and hands the engine its setup.
 */
public class BelritraSDKBarcodePicker extends RelativeLayout implements BelritraSDK {
    private final EngineThread mEngineThread;
    private final BelritraSDKOverlayView mOverlayView;

    public BelritraSDKBarcodePicker(Context context, String appKey, BelritraSDKScanSettings settings) {
        super(context);
        // The profile is chosen by device model and given to both the overlay and the engine
        // setup, so both work from the same device settings.
        SbDeviceProfile deviceProfile = SbDeviceProfile.create(context, Build.MODEL);
        mEngineThread = EngineThread.getInstance();
        // The engine thread is fetched rather than created here, and must get the context before
        // any surface or callback is handed to it.
        mEngineThread.setup(context);

        // The camera draws on the surface once it exists; without one the engine stops scanning.
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mEngineThread.setPreviewSurfaceAsync(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mEngineThread.setPreviewSurfaceAsync(null);
            }
        });
        // Added before the overlay, so the overlay, as the later child of this RelativeLayout,
        // draws above the preview.
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mOverlayView = new BelritraSDKOverlayView(context, mEngineThread, deviceProfile, false);
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each processed frame's session goes straight to the overlay, which updates its display
        // from it.
        mEngineThread.setProcessFrameCallback(new ProcessFrameCallback() {
            @Override
            public void onFrameCompleted(ScanSession scanSession) {
                mOverlayView.frameCompleted(scanSession);
            }
        });

        EngineSetupParams params = new EngineSetupParams();
        params.appKey = appKey;
        params.packageName = context.getPackageName();
        // The device id is the platform's ANDROID_ID string from Settings.Secure.
        params.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.workingDirectory = context.getFilesDir();
        params.workingRange = settings.getWorkingRange();
        params.scanSettings = settings;
        params.deviceProfile = deviceProfile;
        // Initialization comes last, so the engine gets a filled params object with the callback
        // already in place for the first frame.
        mEngineThread.initialize(params);
    }

    @Override
    public void startScanning() {
        mEngineThread.startScanningAsync();
    }

    @Override
    public void stopScanning() {
        mEngineThread.stopScanningAsync();
    }

    @Override
    public BelritraSDKOverlay getOverlayView() {
        return mOverlayView;
    }
}
