package com.belritra.base.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.system.SbSystemUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A unified wrapper of the device's camera.
 */
public class SbCamera {
    /**
     * A second buffer lets the camera fill one frame while the previous one is still being
     * processed; it is used only on devices that pass the checks in getNumberOfPreviewBuffers.
     */
    private static final int NUMBER_OF_PREVIEW_BUFFERS_HIGH_END = 2;
    private static final int NUMBER_OF_PREVIEW_BUFFERS_LOW_END  = 1;

    private static final int CAMERA_INITIALIZED = 0;
    private static final int CAMERA_CLOSED = 1;

    public enum CameraFacing {
        BACK, FRONT
    }

    public enum TorchState {
        ON, OFF, SWITCHING_ON, SWITCHING_OFF
    }

    private Camera mCamera = null;
    private SurfaceHolder mPreviewSurface = null;
    private Camera.PreviewCallback mPreviewCallback;
    // Keep a reference to all video buffers handed to the camera for the preview callbacks.
    // These buffers are getting passed from one frame to the next by reinserting them back
    // into the camera that filled them.
    private ArrayList<byte[]> mVideoBuffers = new ArrayList<byte[]>();
    private int mNumBuffers;

    private SbDeviceProfile mDeviceProfile;

    private CameraFacing mPreferredFacing = CameraFacing.BACK;
    private CameraFacing mActualFacing = CameraFacing.BACK;

    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private int mSupportedFocusBitMask = 0;
    private boolean mHasMacroMode = false;

    private SbResolutionStrategy mResolutionStrategy = null;

    private String mTorchMode = Camera.Parameters.FLASH_MODE_OFF;
    private TorchState mTorchState = TorchState.OFF;

    private int mMaxZoom = 0;
    private int mTargetAbsoluteZoom = 0;
    private float mTargetRelativeZoom = 0.0f;

    private SbFocusEvent mPendingFocusEvent = null;

    /**
     * Weak references stop a registered listener from being kept alive by the camera; cleared
     * entries are skipped on notify but never removed from the set.
     */
    private HashSet<WeakReference<SbCameraListener>> mListeners = new HashSet<WeakReference<SbCameraListener>>();

    /**
     * Initialize the camera wrapper (does not open the camera).
     * 
     * @param deviceProfile
     *            The device on which the wrapper needs to operate on.
     * @param cb
     *            The callback object to receive the images from the camera.
     */
    public void initialize(SbDeviceProfile deviceProfile, Camera.PreviewCallback cb) {
        mDeviceProfile = deviceProfile;
        mResolutionStrategy = deviceProfile.createDefaultResolutionStrategy();
        mPreviewCallback = cb;
    }

    /**
     * Check whether the camera is opened and active or not.
     * 
     * @return <code>true</code> if the camera is opened and running.
     */
    public boolean isRunning() {
        return mCamera != null;
    }

    /**
     * Open and initialize the camera.
     * 
     * @param context
     *            The calling context (e.g. the activity).
     * @throws Exception
     *             Throws an exception if the camera cannot be opened or its preview surface
     *             cannot be attached.
     */
    public void start(Context context) throws Exception {
        // A second start while open is a no-op, so settings changed since then are applied only
        // through the individual setters or a restart.
        if (mCamera != null) {
            // Camera already opened
            return;
        }
        mNumBuffers = getNumberOfPreviewBuffers(context);

        // Open the preferred camera, falling back to any available one.
        if (mPreferredFacing == CameraFacing.FRONT && mDeviceProfile.getFrontCamera() >= 0) {
            mCamera = Camera.open(mDeviceProfile.getFrontCamera());
            mActualFacing = CameraFacing.FRONT;
        } else if (mDeviceProfile.getBackCamera() >= 0) {
            mCamera = Camera.open(mDeviceProfile.getBackCamera());
            mActualFacing = CameraFacing.BACK;
        } else if (mDeviceProfile.getFrontCamera() >= 0) {
            mCamera = Camera.open(mDeviceProfile.getFrontCamera());
            mActualFacing = CameraFacing.FRONT;
        } else {
            mCamera = Camera.open();
            mActualFacing = CameraFacing.BACK;
        }
        if (mCamera == null) {
            throw new Exception("The camera could not be opened.");
        }
        initCameraAfterStart(context);
    }

    /**
     * Restart the camera (e.g. in case the app has been sent to the background and is opened again).
     * 
     * @param context
     *            The calling context (e.g. the activity).
     */
    public void restart(Context context) {
        // stop(false) keeps the preview surface so the reopened camera can draw onto it right
        // away.
        stop(false);
        close();
        try {
            start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop acquiring frames.
     */
    public void stop() {
        stop(true);
    }

    private void stop(boolean closeSurface) {
        if (mCamera == null) {
            // Camera already closed
            return;
        }
        // Detaches the buffered callback before stopping the preview, so no frame is delivered
        // after stop.
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.stopPreview();

        if (closeSurface) {
            mPreviewSurface = null;

            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the camera.
     */
    public void close() {
        if (mCamera == null) {
            // Camera already closed
            return;
        }
        mCamera.release();
        mCamera = null;

        notifyListeners(CAMERA_CLOSED);
    }

    private void initCameraAfterStart(Context context) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters cameraParams = mCamera.getParameters();

        // Device-specific parameters go in first; the following init steps each re-apply
        // parameters on top of them.
        mDeviceProfile.setupCameraParameters(false, cameraParams);
        mCamera.setParameters(cameraParams);

        initPreviewResolution(cameraParams, context);
        initFocusControl(cameraParams);
        initTorch(cameraParams);
        initZoom(cameraParams);

        // If the surface cannot be attached, the camera is closed and start fails.
        try {
            mCamera.setPreviewDisplay(mPreviewSurface);
        } catch (IOException e) {
            close();
            throw new RuntimeException("The preview surface could not be attached.", e);
        }

        // Orientation and buffers are set up before startPreview so the first frame already
        // arrives rotated and in a registered buffer.
        setDisplayOrientation(SbSystemUtils.getDisplayRotation(context));
        initPreviewCallback(cameraParams);
        mCamera.startPreview();

        notifyListeners(CAMERA_INITIALIZED);
    }

    private void initPreviewResolution(Camera.Parameters cameraParams, Context context) {
        int[] resolution = mResolutionStrategy.getResolution(context, mCamera);

        // Workaround for Galaxy Note One preview resizing: force a fixed 640x480 preview.
        if (SbDeviceProfile.isGalaxyNoteOne(Build.MODEL) || Build.MODEL.equals("VM670")) {
            resolution[0] = 640;
            resolution[1] = 480;
        }
        cameraParams.setPreviewSize(resolution[0], resolution[1]);
        mPreviewWidth = resolution[0];
        mPreviewHeight = resolution[1];
        mCamera.setParameters(cameraParams);
    }

    private void initFocusControl(Camera.Parameters params) {
        List<String> curatedFocusModes = SbFocusUtils.curateSupportedFocusModes(params.getSupportedFocusModes(), mDeviceProfile);
        mSupportedFocusBitMask = SbFocusUtils.getFocusingModeBitMask(curatedFocusModes);
        mHasMacroMode = curatedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);
    }

    /**
     * hasTorch() depends on mTorchMode, so the mode has to be set before the check; a pending
     * SWITCHING state is resolved to ON or OFF here.
     */
    private void initTorch(Camera.Parameters params) {
        mTorchMode = mDeviceProfile.getFlashModeForTorch(params);
        if (hasTorch()) {
            // Restore the requested torch state on the newly opened camera.
            if (mTorchState == TorchState.ON || mTorchState == TorchState.SWITCHING_ON) {
                mTorchState = TorchState.ON;
                params.setFlashMode(mTorchMode);
            } else {
                mTorchState = TorchState.OFF;
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(params);
        }
    }

    private void initZoom(Camera.Parameters params) {
        if (params.isZoomSupported()) {
            mMaxZoom = params.getMaxZoom();

            // A positive relative zoom takes precedence; e.g. 0.5 with a maximum of 30 gives level
            // 15. Level 0 is never written, so the device default stays in effect.
            int zoom = mTargetAbsoluteZoom;
            if (mTargetRelativeZoom > 0) {
                zoom = (int) (mTargetRelativeZoom * mMaxZoom);
            }
            zoom = Math.min(mMaxZoom, zoom);
            if (zoom > 0) {
                params.setZoom(zoom);
                try {
                    mCamera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initPreviewCallback(Camera.Parameters params) {
        Camera.Size previewSize = params.getPreviewSize();
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;

        // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes per buffer.
        int bpp = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        int bufferSize = previewSize.width * previewSize.height * bpp / 8;

        // Buffers are reallocated for the current size on every start; buffers of an old size
        // would not match new frames.
        mVideoBuffers.clear();
        for (int i = 0; i < mNumBuffers; i++) {
            byte[] buffer = new byte[bufferSize];
            mVideoBuffers.add(buffer);
        }

        resetCallbackBuffers();
    }

    private int getNumberOfPreviewBuffers(Context context) {
        int num = NUMBER_OF_PREVIEW_BUFFERS_LOW_END;
        // Change the number of preview buffers depending on the device age (SDK version), the CPU
        // ABI and the memory class of the application.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            num = 1;
        } else if (Build.CPU_ABI.equals("armeabi")) {
            num = 1;
        } else {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = mgr.getMemoryClass();
            if (memClass >= 64) {
                num = NUMBER_OF_PREVIEW_BUFFERS_HIGH_END;
            }
        }
        return num;
    }

    private void notifyListeners(int event) {
        synchronized (mListeners) {
            switch (event) {
            case CAMERA_INITIALIZED: {
                for (WeakReference<SbCameraListener> listener : mListeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().didInitializeCamera(mActualFacing, mPreviewWidth, mPreviewHeight);
                    }
                }
                break;
            }
            case CAMERA_CLOSED: {
                for (WeakReference<SbCameraListener> listener : mListeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().didCloseCamera();
                    }
                }
                break;
            }
            }
        }
    }

    /**
     * Add a listener to be notified about certain camera events.
     * 
     * @param listener
     *            An object that implements the {@link SbCameraListener} interface.
     */
    public void addListener(SbCameraListener listener) {
        // The check uses object identity, so the same listener is never stored twice.
        synchronized (mListeners) {
            boolean containsListener = false;
            for (WeakReference<SbCameraListener> l : mListeners) {
                if (l.get() != null && l.get() == listener) {
                    containsListener = true;
                    break;
                }
            }
            if (!containsListener) {
                mListeners.add(new WeakReference<SbCameraListener>(listener));
            }
        }
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public CameraFacing getCameraFacing() {
        return mPreferredFacing;
    }

    public void setCameraFacing(CameraFacing facing) {
        mPreferredFacing = facing;
    }

    /**
     * Set the correct orientation in which to display the preview (the orientation should match the
     * orientation of sensed barcodes).
     * 
     * @param rotation
     *            A value of either <code>0, 90, 180, or 270</code>
     */
    public void setDisplayOrientation(int rotation) {
        if (mCamera != null) {
            try {
                mCamera.setDisplayOrientation(rotation);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable or disable the high resolution mode by switching between the high density and the
     * legacy resolution strategy.
     * 
     * @param enabled
     *            <code>true</code> enables the high resolution mode.
     * @param context
     *            The current context.
     */
    public void setHighResolutionMode(boolean enabled, Context context) {
        if (enabled) {
            if (mResolutionStrategy != null &&
                mResolutionStrategy instanceof SbHighDensityResolutionStrategy) {
                // Already high resolution mode
                return;
            }
            mResolutionStrategy = new SbHighDensityResolutionStrategy();
        } else {
            if (mResolutionStrategy != null &&
                mResolutionStrategy instanceof SbLegacyResolutionStrategy) {
                // Already in low resolution mode
                return;
            }
            mResolutionStrategy = new SbLegacyResolutionStrategy();
        }
        // If the camera has already been opened, restart it so the preview and its callback
        // buffers take the new resolution.
        if (mCamera != null) {
            restart(context);
        }
    }

    public int getSupportedFocusBitMask() {
        return mSupportedFocusBitMask;
    }

    /**
     * Returns whether the device has a torch.
     * 
     * @return <code>true</code> if the device has a torch.
     */
    public boolean hasTorch() {
        return !this.mTorchMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public TorchState getTorchState() {
        return mTorchState;
    }

    /**
     * Only records the state; it takes effect on the camera when initTorch runs at the next start.
     */
    public void setTorchState(TorchState torchState) {
        this.mTorchState = torchState;
    }

    /**
     * Returns whether macro mode is supported by the device or not.
     * 
     * @return <code>true</code> if the device supports macro mode.
     */
    public boolean hasMacroMode() {
        return mHasMacroMode;
    }

    /**
     * Set the surface the camera shows the preview on. A focus event that arrived while no
     * surface was set is handled once the camera is open.
     * 
     * @param surface
     *            The new image producing surface (for the camera to show the preview).
     */
    public void setPreviewSurface(SurfaceHolder surface) {
        mPreviewSurface = surface;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mPreviewSurface);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A focus request that arrived without a surface is replayed once a surface is set and
            // the camera is open.
            if (mPendingFocusEvent != null) {
                handleAutoFocusEvent(mPendingFocusEvent);
                mPendingFocusEvent = null;
            }
        }
    }

    /**
     * Pass a buffer back to the camera after a preview frame has been delivered to reuse the same
     * buffer for the next preview frame.
     * 
     * @param buf
     *            The reusable buffer.
     */
    public void reuseCallbackBuffer(byte[] buf) {
        if (mCamera != null) {
            mCamera.addCallbackBuffer(buf);
        }
    }

    /**
     * Reset all callback buffers for the video stream.
     */
    public void resetCallbackBuffers() {
        if (mCamera == null) {
            return;
        }
        // Clearing first drops buffers queued for the previous callback before the current buffers
        // are handed over again.
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);

        for (byte[] buffer : mVideoBuffers) {
            mCamera.addCallbackBuffer(buffer);
        }
    }

    /**
     * Tap-to-focus on a small area.
     * 
     * @param focusMode
     *            The focus mode that gets set just before focusing.
     * @param touchRectangle
     *            The rectangle that corresponds to a touch (a small area).
     */
    public void autoFocusOnArea(String focusMode, Rect touchRectangle) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setFocusMode(focusMode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // Weight 1000 is the largest allowed; Camera.Area coordinates run from -1000 to 1000
            // over the sensor.
            Camera.Area area = new Camera.Area(touchRectangle, 1000);
            areas.add(area);
            // The touch rectangle is used for both focusing and metering.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
        }
        try {
            mCamera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a preview surface the event is kept, and a newer one replaces it; only the latest
     * pending event is run.
     */
    public void handleAutoFocusEvent(SbFocusEvent e) {
        if (mPreviewSurface == null) {
            mPendingFocusEvent = e;
            return;
        }
        mPendingFocusEvent = null;
        switch (e.trigger) {
        case CONTINUOUS: {
            continuousAutoFocus(e.mode);
            break;
        }
        case ON_AREA: {
            autoFocusOnArea(e.mode, e.area);
            break;
        }
        }
    }

    public void continuousAutoFocus(String focusMode) {
        if (mCamera == null) {
            return;
        }
        // Cancel any currently running auto focus first
        try {
            mCamera.cancelAutoFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Camera.Parameters params = mCamera.getParameters();
        params.setFocusMode(focusMode);
        setupMeteringAndFocusAreasForContinuous(params);
        try {
            mCamera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMeteringAndFocusAreasForContinuous(Camera.Parameters p) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // not supported
            return;
        }

        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // A centred square covering 30% of each axis of the -1000 to 1000 coordinate range.
        Rect touchRect = new Rect(-300, -300, 300, 300);

        Camera.Area area = new Camera.Area(touchRect, 1000);
        areas.add(area);
        p.setFocusAreas(null);

        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(areas);
        }
    }

    /**
     * Relatively change the zoom level of the camera to move in or out on the observed scene. Note
     * that this maps a relative value on the absolute zoom range that is available on the device.
     * 
     * @param zoomValue
     *            A float from <code>0.0</code> to <code>1.0</code> that will be mapped on the
     *            zoomlevels supported by the camera; a value of <code>0</code> signifies
     *            completely zoomed out, and <code>1</code> completely zoomed in.
     */
    public void setRelativeZoom(float zoomValue) {
        mTargetRelativeZoom = zoomValue;
        mTargetAbsoluteZoom = 0;
        // Before the camera starts mMaxZoom is 0, so this yields 0; the stored relative target is
        // applied later in initZoom.
        int zoom = (int) (zoomValue * mMaxZoom);
        changeToZoom(zoom);
    }

    /**
     * Change the absolute zoom level (index in the camera zoom list) of the camera.
     * 
     * @param zoomLevel
     *            The index in the camera zoom list; use
     *            {@link SbCamera#setRelativeZoom(float)} if a maximum range of zoom levels is
     *            needed.
     */
    public void setAbsoluteZoom(int zoomLevel) {
        mTargetAbsoluteZoom = zoomLevel;
        mTargetRelativeZoom = 0.0f;
        changeToZoom(zoomLevel);
    }

    private void changeToZoom(int zoomLevel) {
        if (mCamera == null) {
            return;
        }
        // Clamped into 0..mMaxZoom, since setZoom rejects values outside the supported range.
        zoomLevel = Math.max(0, Math.min(zoomLevel, mMaxZoom));
        Camera.Parameters params = mCamera.getParameters();
        if (params.isZoomSupported()) {
            params.setZoom(zoomLevel);
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
