/*
 * Runs a barcode scanning engine on its own background thread, owning the camera wrapper and the
 * native barcode reader. Public methods ending in Async post messages to the thread's queue, and
 * EngineHandler dispatches them one at a time to private methods, so reader and camera calls run
 * in order on the engine thread. Camera preview buffers arrive in CameraPreviewCallback and are
 * posted as PROCESS_FRAME. processFrame decodes each one, parses the results into Code objects,
 * updates the ScanSession, notifies callbacks and listeners, then hands the buffer back to the
 * camera. setup must run before any Async call because it creates the handlers, and INITIALIZE
 * must be handled before anything that uses mBarcodeReader.
 */
package com.zenberix.scanditsdk.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zenberix.scanditsdk.BelritraSDKBarcodeReader;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.Symbology;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.WorkingRange;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.zenberix.scanditsdk.internal.location.LocationHub;
import com.belritra.base.camera.SbCamera;
import com.belritra.base.camera.SbCamera.CameraFacing;
import com.belritra.base.camera.SbCamera.TorchState;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbFocusEvent.RangeRestriction;
import com.belritra.base.camera.SbFocusEvent.Trigger;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EngineThread extends HandlerThread {

	/**
	 * Passed to System.loadLibrary in initializeReader, only while no reader exists yet; the
	 * loader maps this name to the platform's shared-library file name.
	 */
	private static final String BELRITRA_SDK_SHARED_LIBRARY_NAME = "scanditsdk-android-4.3.0";
    /**
     * Transitions handled by changeScanState. START opens the camera, STOP also closes it, and
     * PAUSE and RESUME only toggle frame processing while the camera keeps running.
     */
    public enum ScanStateChange {
        PAUSE, START, STOP, RESUME
    }

    /**
     * Held weakly so the thread can be collected once no caller keeps it; getInstance then builds
     * a fresh one.
     */
    private static WeakReference<EngineThread> sInstanceReference;
    /**
     * Reuses the instance while the weak reference still resolves, otherwise constructs a new
     * thread, which starts itself, and records it. Callers must still call setup on the result
     * before posting anything, since mHandler is created there.
     */
    public static EngineThread getInstance() {
		EngineThread result = null;

		// Try to reuse earlier engine thread instance
		if (EngineThread.sInstanceReference != null) {
			result = EngineThread.sInstanceReference.get();
		}

		if (result == null) {
			// Create a new instance
			result = new EngineThread();
			EngineThread.sInstanceReference = new WeakReference<EngineThread>(result);
		}

		return result;
	}


    /**
     * Bound to this thread's looper, so every handler method below runs serially on the engine
     * thread and never concurrently with processFrame.
     */
    private final class EngineHandler extends Handler {
    	static final int INITIALIZE = 0;
    	static final int SET_PREVIEW_SURFACE = 1;
    	static final int SET_PREVIEW_ROTATION = 2;
    	static final int PROCESS_FRAME = 3;
    	static final int CHANGE_SCAN_STATE = 4;
    	static final int ENABLE_1D_SCANNING = 5;
    	static final int ENABLE_2D_SCANNING = 6;
    	static final int ENABLE_SHARP_1D_SCANNING = 7;
    	static final int ENABLE_BLURRY_1D_SCANNING = 8;
    	static final int ENABLE_COLOR_INVERTED_2D_RECOGNITION = 9;
    	static final int ENABLE_FORCE_2D_RECOGNITION = 10;
    	static final int ENABLE_CHECK_DEFAULT_LOCATION = 11;
    	static final int ENABLE_HIGH_DENSITY_MODE = 12;
    	static final int ENABLE_AUTO_FOCUS = 13;
    	static final int ENABLE_RECORD_ALL_SCANS = 14;
    	static final int ENABLE_SYMBOLOGY = 15;
    	static final int SET_CAMERA_FACING_DIRECTION = 16;
    	static final int SET_WORKING_RANGE = 17;
    	static final int SET_SCANNING_HOT_SPOT = 18;
    	static final int SET_RESTRICT_ACTIVE_SCANNING_AREA = 19;
    	static final int SET_SCANNING_HOT_SPOT_HEIGHT = 20;
    	static final int SET_MAX_NUMBER_OF_CODES_PER_FRAME = 21;
    	static final int AUTO_FOCUS_AT_POINT = 22;
    	static final int SWITCH_TORCH = 23;
    	static final int SET_ZOOM_RELATIVE = 24;
    	static final int SET_ZOOM_ABSOLUTE = 25;
    	static final int SET_CAPTURE_LISTENER = 26;
    	static final int READD_PENDING_CALLBACK_BUFFERS = 27;
    	static final int RESET_ENGINE = 28;
    	static final int SET_MSI_PLESSEY_CHECKSUM_TYPE = 29;
    	static final int ADD_ON_SCAN_LISTENER = 30;
    	static final int ENABLE_MICRO_DATA_MATRIX = 31;
    	static final int CHECK_ORIENTATION = 32;
    	static final int ENABLE_FEDEX_MODE = 37;

        public EngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Most messages carry their argument boxed in obj and cast back here, so a sender must
        	// box the matching type (Boolean, Integer, Float, PointF and so on).
        	// SET_PREVIEW_ROTATION and SET_MSI_PLESSEY_CHECKSUM_TYPE carry an int in arg1 instead.
        	switch (msg.what) {
        	case INITIALIZE:
        		initializeReader((EngineSetupParams)msg.obj);
        		break;
        	case SET_PREVIEW_SURFACE:
        		setPreviewSurface((SurfaceHolder)msg.obj);
        		break;
        	case SET_PREVIEW_ROTATION:
        		setPreviewRotation(msg.arg1);
        		break;
        	case PROCESS_FRAME:
        		processFrame((byte[])msg.obj);
        		break;
        	case CHANGE_SCAN_STATE:
        		changeScanState((ScanStateChange)msg.obj);
        		break;
        	case ENABLE_1D_SCANNING:
        		enable1dRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_2D_SCANNING:
        		enable2dRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_SHARP_1D_SCANNING:
        		enableSharpRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_BLURRY_1D_SCANNING:
        		enableBlurryRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_COLOR_INVERTED_2D_RECOGNITION:
        		enableColorInverted2dRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_FORCE_2D_RECOGNITION:
        		setForce2dRecognition((Boolean)msg.obj);
        		break;
        	case ENABLE_CHECK_DEFAULT_LOCATION:
        		setCheckDefaultLocation((Boolean)msg.obj);
        		break;
        	case ENABLE_HIGH_DENSITY_MODE:
        		setHighResolutionMode((Boolean)msg.obj);
        		break;
        	case ENABLE_AUTO_FOCUS:
        		break;
        	case ENABLE_RECORD_ALL_SCANS:
        		setRecordAllScans((Boolean)msg.obj);
        		break;
        	case ENABLE_SYMBOLOGY:
        		enableSymbology((SymbologyEnableCommand)msg.obj);
        		break;
        	case SET_CAMERA_FACING_DIRECTION:
        		setCameraFacing((Integer)msg.obj);
        		break;
        	case SET_ZOOM_ABSOLUTE:
        		setAbsoluteZoom((Integer)msg.obj);
        		break;
        	case SET_ZOOM_RELATIVE:
        		setRelativeZoom((Float)msg.obj);
        		break;
        	case SET_WORKING_RANGE:
        		setWorkingRange((WorkingRange)msg.obj);
        		break;
        	case SET_SCANNING_HOT_SPOT:
        		setHotSpot((PointF)msg.obj);
        		break;
        	case SET_SCANNING_HOT_SPOT_HEIGHT:
        		setScanningHotSpotHeight((Float)msg.obj);
        		break;
        	case SET_RESTRICT_ACTIVE_SCANNING_AREA:
        		setRestrictActiveScanningArea((Boolean)msg.obj);
        		break;
        	case SET_MAX_NUMBER_OF_CODES_PER_FRAME:
        		setMaxNumberOfCodesPerFrame((Integer)msg.obj);
        		break;
        	case AUTO_FOCUS_AT_POINT:
        		focusAtPoint((PointF)msg.obj);
        		break;
        	case SWITCH_TORCH:
        		doSwitchTorchOn();
        		break;
        	case SET_CAPTURE_LISTENER:
        		setCaptureListener((BelritraSDKCaptureListener)msg.obj);
        		break;
        	// A frame buffer goes back to the camera only through processFrame or onPreviewFrame,
        	// so buffers in PROCESS_FRAME messages dropped by removePendingFramesAsync would
        	// otherwise never be returned to the camera.
        	case READD_PENDING_CALLBACK_BUFFERS:
        		mCamera.resetCallbackBuffers();
        		break;
        	case RESET_ENGINE:
        		resetEngine();
        		break;
        	case SET_MSI_PLESSEY_CHECKSUM_TYPE:
        		setMsiPlesseyChecksumType(msg.arg1);
        		break;
        	case ADD_ON_SCAN_LISTENER:
        		addOnScanListener((BelritraSDKOnScanListener)msg.obj);
        		break;
        	case ENABLE_MICRO_DATA_MATRIX:
        		mBarcodeReader.setImprovedMicroDataMatrixRecognitionActive((Boolean)msg.obj);
        		break;
        	// checkOrientation posts this code again after 20 ms, so once started this case forms
        	// a repeating poll on the engine thread.
        	case CHECK_ORIENTATION:
        		checkOrientation();
        		break;
        	case ENABLE_FEDEX_MODE:
        		setFedexMode((Boolean)msg.obj);
        	}
        }
    }

    /**
     * Bundles a symbology with its on/off flag so both fit into a single message's obj.
     */
    private final class SymbologyEnableCommand
    {
    	BelritraSDK.Symbology symbology;
    	boolean enable;

    	SymbologyEnableCommand(BelritraSDK.Symbology symbology, boolean enable) {
    		this.symbology = symbology;
    		this.enable = enable;
    	}
    }

    /**
     * Receives camera lifecycle events from SbCamera after setup registers it.
     */
    private final class CameraEventListener implements SbCameraListener {

		@Override
		public void didInitializeCamera(CameraFacing facing, int width,
				int height) {
			// The session needs the preview size before frames arrive; setScanningHotSpotHeight
			// later compares its width and height to choose the band's axis.
			mScanSession.setPreviewSize(width, height);
			setPreviewRotation(SbSystemUtils.getDisplayRotation(mContext));

			if (facing == CameraFacing.FRONT) {
				// The reader is given a numeric code for the camera in use: 1 for the front camera
				// and 2 for any other facing.
				mBarcodeReader.setCameraUsed(1);
			}
			else {
				mBarcodeReader.setCameraUsed(2);
			}
			int focusMask = mCamera.getSupportedFocusBitMask();
			mBarcodeReader.setCameraCapabilities(focusMask);

            // Asks the reader for its current focus request right after opening, so the camera
            // starts focusing as the engine wants before the first frame is decoded.
            SbFocusEvent event = generateFocusEventFromEngine();
            mCamera.handleAutoFocusEvent(event);
		}

		@Override
		public void didCloseCamera() {
		}
    }

    /**
     * Runs on the thread the camera delivers preview frames to. While scanning, each buffer is
     * moved to the engine thread; otherwise it goes straight back to the camera, so buffers are
     * not held while idle.
     */
    private final class CameraPreviewCallback implements Camera.PreviewCallback {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!mProcessFrames) {
				mCamera.reuseCallbackBuffer(data);
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_FRAME, data));
			}
		}
    }

    /**
     * Bound to the main looper because the AlertDialog has to be built and shown on the UI thread;
     * the engine thread only posts CAMERA_OPEN_FAILED here.
     */
    private final class UIHandler extends Handler {
    	static final int CAMERA_OPEN_FAILED = 0;

        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case CAMERA_OPEN_FAILED:
        		// mContext is assigned in setup; without it no dialog can be built, so the failure
        		// is dropped silently.
        		if (mContext == null) return;
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    			builder.setTitle("Camera Error");
    			builder.setMessage("The device failed to give access to the camera.");
    			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();

    				}
    			});

    			AlertDialog dialog = builder.create();
    			dialog.show();
    			break;
        	}
        }
    }

    /**
     * Returns the flag as last written on the engine thread; because start and pause are queued,
     * it can lag behind a call that was just posted.
     */
    public boolean isScanning() {
    	return mProcessFrames;
    }

	public void setMaxNumberOfCodesPerFrameAsync(int maxNumOfCodes) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MAX_NUMBER_OF_CODES_PER_FRAME, maxNumOfCodes));
	}

	public void resetAsync() {
		mHandler.sendEmptyMessage(EngineHandler.RESET_ENGINE);
	}

	public void setMsiPlesseyChecksumTypeAsync(int checksumType) {
		// The checksum type travels in arg1; setMsiPlesseyChecksumType later replaces any value
		// outside 0 to 4 with 1.
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MSI_PLESSEY_CHECKSUM_TYPE, checksumType, 0));
	}

	public void addOnScanListenerAsync(BelritraSDKOnScanListener onScanListener) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_ON_SCAN_LISTENER, onScanListener));
	}

	public void setMicroDataMatrixEnabledAsync(boolean enabled) {
		 mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_MICRO_DATA_MATRIX, enabled));
	}

	/**
	 * Calls the reader directly on the caller's thread rather than queuing; applyScanSettings uses
	 * it from the engine thread.
	 */
	public void setMicroDataMatrixEnabled(boolean enabled) {
		mBarcodeReader.setImprovedMicroDataMatrixRecognitionActive(enabled);
	}

    /**
     * Created lazily in initializeReader; every handler path that touches it assumes INITIALIZE
     * has already been handled.
     */
    private BelritraSDKBarcodeReader mBarcodeReader = null;

    private SbCamera mCamera = null;
    private SurfaceHolder mPreviewSurface = null;
    private CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback();
    private CameraEventListener mCameraEventListener = new CameraEventListener();

    /**
     * True only between a START or RESUME and the next PAUSE or STOP; it gates both onPreviewFrame
     * and processFrame.
     */
    private boolean mProcessFrames = false;
    private ProcessFrameCallback mProcessFrameCallback = null;
    private BelritraSDKCaptureListener mCaptureListener = null;
    private List<BelritraSDKOnScanListener> mOnScanListeners = null;
    private BelritraSDKScanSettings mScanSettings = null;
    private SbDeviceProfile mDeviceProfile = null;
    private boolean mIsLegacy = false;
    private int mLastRotation = -1;

    private ScanSession mScanSession = null;
    private Handler mHandler = null;
    private UIHandler mUIHandler = null;
    private Context mContext = null;

    /**
     * start runs before setup can be called, so getLooper in setup, which waits for the looper to
     * exist, gets a ready one.
     */
    public EngineThread() {
        super("engine thread");

        mOnScanListeners = new ArrayList<BelritraSDKOnScanListener>();
        mCamera = new SbCamera();
        start();
    }

    public boolean isLegacy() {
        return mIsLegacy;
    }

    public void setProcessFrameCallback(ProcessFrameCallback callback) {
    	mProcessFrameCallback = callback;
    }

    /**
     * Removes frames queued but not yet processed, so a state change posted right after is not
     * delayed behind stale frames; READD_PENDING_CALLBACK_BUFFERS posted afterwards recovers their
     * buffers.
     */
    private void removePendingFramesAsync() {
    	mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
    }

    private void readdPendingCallbackBuffersAsync() {
    	mHandler.sendEmptyMessage(EngineHandler.READD_PENDING_CALLBACK_BUFFERS);
    }

    public void setCaptureListenerAsync(BelritraSDKCaptureListener listener) {
    	Message msg = mHandler.obtainMessage(EngineHandler.SET_CAPTURE_LISTENER, listener);
    	mHandler.sendMessage(msg);
    }

    public void setWorkingRangeAsync(WorkingRange workingRange) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_WORKING_RANGE, workingRange));
    }

    public void setScanningHotSpotAsync(float x, float y) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT, new PointF(x, y)));
    }

    public SbCamera getCamera() {
    	return mCamera;
    }

    /**
     * mDeviceProfile is assigned in initializeReader, so this and setCameraFacingDirectionAsync
     * require INITIALIZE to have been handled.
     */
    public boolean supportsCameraFacing(int cameraFacing) {
    	return mDeviceProfile.hasCamera(cameraFacing);
    }

    /**
     * Checks the device profile on the caller's thread and returns false without queuing anything
     * when the camera is missing; otherwise the switch is bracketed by dropping queued frames and
     * re-adding buffers, like the scan state changes.
     */
    public boolean setCameraFacingDirectionAsync(int cameraFacing) {
    	if (!mDeviceProfile.hasCamera(cameraFacing)) {
    		return false;
    	}
    	else {
    		removePendingFramesAsync();
    		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAMERA_FACING_DIRECTION, cameraFacing));
    		readdPendingCallbackBuffersAsync();
    		return true;
    	}
    }

    /**
     * Maps the wrapper's facing back to android.hardware.Camera constants; any facing other than
     * FRONT is reported as BACK.
     */
    public int getCameraFacingDirection() {
    	SbCamera.CameraFacing cameraFacing = mCamera.getCameraFacing();

    	if (cameraFacing == SbCamera.CameraFacing.FRONT) return Camera.CameraInfo.CAMERA_FACING_FRONT;

    	return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setScanningHotSpotHeightAsync(float height) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT_HEIGHT , height));
    }

    public boolean hasTorch() {
    	return mCamera.hasTorch();
    }

    public SbCamera.TorchState getTorchState() {
    	return mCamera.getTorchState();
    }

    /**
     * With the camera stopped, the requested state is only recorded for the next start. With it
     * running, a request proceeds only from the exact opposite settled state: on=true while ON or
     * SWITCHING_ON returns early. The transitional state is set before SWITCH_TORCH is queued,
     * which restarts the camera. The lock keeps two callers from both passing the check.
     */
    public void switchTorchOnAsync(boolean on) {
    	synchronized (this) {
	    	if (!mCamera.isRunning()) {
	    		mCamera.setTorchState(on ? TorchState.ON : TorchState.OFF);
	    		return;
	    	}
	    	else {
	    		if ((on && (mCamera.getTorchState() != TorchState.OFF)) || (!on && (mCamera.getTorchState() != TorchState.ON))) {
	    			return;
	    		}

	    		if (on) {
	    			mCamera.setTorchState(TorchState.SWITCHING_ON);
	    		}
	    		else {
	    			mCamera.setTorchState(TorchState.SWITCHING_OFF);
	    		}
	    		removePendingFramesAsync();
	    		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SWITCH_TORCH));
	    		readdPendingCallbackBuffersAsync();
	    	}
    	}
    }

    public void set1DScanningEnabledAsync(boolean enabled) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_1D_SCANNING, enabled));
    }

    public void set2DScanningEnabledAsync(boolean enabled) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_2D_SCANNING, enabled));
    }

    public void setSymbologyEnabledAsync(Symbology symbology, boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SYMBOLOGY, new SymbologyEnableCommand(symbology, enable)));
    }

    public void setInverseRecognitionEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_COLOR_INVERTED_2D_RECOGNITION, enable));
    }

    public void setRestrictActiveScanningAreaAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_RESTRICT_ACTIVE_SCANNING_AREA, enable));
    }

    public void setForce2DRecognitionEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_FORCE_2D_RECOGNITION, enable));
    }

    /**
     * Two overloads chosen by argument type: a float such as 2.0f queues a relative zoom, an int
     * such as 2 queues an absolute zoom level.
     */
    public void setZoomAsync(float zoomFactor) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_RELATIVE, zoomFactor));
    }

    public void setZoomAsync(int zoomFactor) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_ABSOLUTE, zoomFactor));
    }

    public void setBlurryRecognitionEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_BLURRY_1D_SCANNING, enable));
    }

    public void setSharpRecognitionEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SHARP_1D_SCANNING, enable));
    }

    public void setCheckDefaultLocationAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_CHECK_DEFAULT_LOCATION, enable));
    }

    public void setAutoFocusEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_AUTO_FOCUS, enable));
    }

    public void setRecordAllScansAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_RECORD_ALL_SCANS, enable));
    }

    public void setHighDensityModeEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_HIGH_DENSITY_MODE, enable));
    }

    public void setFedexModeEnabledAsync(boolean enable) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_FEDEX_MODE, enable));
    }

    public SbDeviceProfile getDeviceProfile() {
    	return mDeviceProfile;
    }

    public void setPreviewSurfaceAsync(SurfaceHolder previewSurface) {
    	Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_SURFACE, previewSurface);
    	mHandler.sendMessage(msg);
    }

    public void setPreviewRotationAsync(int rotation) {
    	Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_ROTATION);
    	msg.arg1 = rotation;
    	mHandler.sendMessage(msg);
    }

    /**
     * Placed at the front of the queue so a focus request is handled before any backlog of frames.
     */
    public void autoFocusAtPointAsync(PointF point) {
    	mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(EngineHandler.AUTO_FOCUS_AT_POINT, point));
    }

    public void stopScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.STOP));
    	readdPendingCallbackBuffersAsync();
    }

    public void startScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.START));
    	readdPendingCallbackBuffersAsync();
    }

    public void pauseScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.PAUSE));
    	readdPendingCallbackBuffersAsync();
    }

    public void resumeScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.RESUME));
    	readdPendingCallbackBuffersAsync();
    }

    /**
     * START opens and starts the camera before enabling processing, then resets the reader. RESUME
     * resets the reader and clears the session only when no scan listeners are registered. STOP
     * stops the preview and then closes the camera.
     */
    private void changeScanState(ScanStateChange scanStateChange) {
    	switch (scanStateChange) {
    	case START:
    		doStartScanning();
    		mBarcodeReader.resetEngine();
    		break;
    	case PAUSE:
    		mProcessFrames = false;
    		break;
    	case STOP:
    		doStopScanning();
    		doCloseCamera();
    		break;
    	case RESUME:
    		mProcessFrames = true;
    		mBarcodeReader.resetEngine();
    		if (mOnScanListeners.isEmpty()) {
    			mScanSession.reset();
    		}
    		break;
    	}
    }

    private void doCloseCamera() {
    	mCamera.close();
    }

    private void doStopScanning() {
    	mProcessFrames = false;
    	mCamera.stop();
    }

    private void doStartScanning() {
    	startCamera();
    	mProcessFrames = true;
    }

    /**
     * The order of steps matters: the reader must decode the image before its focus request and
     * results are queried, and the buffer goes back to the camera last so no one reads it after
     * the camera refills it. The capture listener sees the same array just before reuse, so it has
     * to copy any data it keeps.
     */
    private void processFrame(byte[] imageBuffer) {
    	if (mCamera == null) return;

    	// A frame queued before a pause or stop can still reach this point; it is returned to the
    	// camera without being decoded.
    	if (!mProcessFrames) {
    		mCamera.reuseCallbackBuffer(imageBuffer);
    		return;
    	}

    	updateLocation();

        mBarcodeReader.processImage(imageBuffer, imageBuffer.length, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());

        SbFocusEvent event = generateFocusEventFromEngine();
        mCamera.handleAutoFocusEvent(event);

        ArrayList<Code> barcodes = getFrameBarcodes();

        mScanSession.update(barcodes);

        if (mProcessFrameCallback != null) {
        	mProcessFrameCallback.onFrameCompleted(mScanSession);
        }

        informOnScanListeners();

        if (mCaptureListener != null) {
        	mCaptureListener.didCaptureImage(imageBuffer, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());
        }

        mCamera.reuseCallbackBuffer(imageBuffer);
    }

    /**
     * Listeners run only when the session holds newly decoded codes. Any listener may request a
     * stop or a pause through the session; the first such request ends the loop, so later
     * listeners miss this frame. A stop also resets the session and closes the camera, all from
     * inside processFrame.
     */
    private void informOnScanListeners() {
    	if (mOnScanListeners.isEmpty()) return;

    	if (!mScanSession.hasNewlyDecodedCodes()) return;

    	for (BelritraSDKOnScanListener onScanListener : mOnScanListeners) {
    		onScanListener.didScan(mScanSession);
    		if (mScanSession.hasUserRequestedStop()) {
    			mScanSession.reset();
    			changeScanState(ScanStateChange.STOP);
    			break;
    		}

    		if (mScanSession.hasUserRequestedPause()) {
    			changeScanState(ScanStateChange.PAUSE);
    			break;
    		}
    	}
    }

    /**
     * Each native result is a JSON document as bytes, decoded with the platform default charset. A
     * result that fails to parse is logged and skipped, so the list can be shorter than the
     * fetched results.
     */
    private ArrayList<Code> getFrameBarcodes() {
    	ArrayList<Code> result = new ArrayList<Code>();

    	List<byte[]> jsonResults = mBarcodeReader.fetchResults();

    	for (byte[] jsonResult : jsonResults) {
    		try {
				result.add(Code.createFromJSON(new String(jsonResult)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}

    	return result;
    }

    /**
     * The reader reports the focus area as x, y, width, height, while Rect takes left, top, right,
     * bottom. For example, {10, 20, 100, 50} becomes Rect(10, 20, 110, 70).
     */
    private SbFocusEvent generateFocusEventFromEngine() {
        int[] focusRect = mBarcodeReader.getFocusRect();
        Rect focusEventRect = new Rect(focusRect[0], focusRect[1], focusRect[0] + focusRect[2], focusRect[1] + focusRect[3]);
        int rangeRestriction = mBarcodeReader.getFocusRangeRestriction();
        int trigger = mBarcodeReader.getFocusTrigger();

        return generateFocusEvent(focusEventRect, rangeRestriction, trigger);
    }

    /**
     * Maps the reader's integer codes onto SbFocusEvent fields. Unknown range codes leave
     * rangeRestriction unset, and unknown trigger codes leave trigger and mode unset. The range
     * switch must come first because trigger 1 chooses macro only when the camera has macro mode
     * and the range is NEAR. The mode strings are Android camera focus mode values.
     */
    private SbFocusEvent generateFocusEvent(Rect focusEventRect, int rangeRestriction, int trigger) {
        SbFocusEvent result = new SbFocusEvent();

        result.area = focusEventRect;

        switch (rangeRestriction) {
            case 0: result.rangeRestriction = RangeRestriction.NEAR; break;
            case 1: result.rangeRestriction = RangeRestriction.FAR; break;
            case 2: result.rangeRestriction = RangeRestriction.NONE; break;
        }

        switch (trigger) {
            case 0: result.trigger = Trigger.NONE; break;
            case 1:
                result.trigger = Trigger.ON_AREA;
                if (mCamera.hasMacroMode() && result.rangeRestriction == RangeRestriction.NEAR) {
                    result.mode = "macro";
                }
                else {
                    result.mode = "auto";
                }
                break;
            case 2:
                result.trigger = Trigger.CONTINUOUS;
                result.mode = "continuous-picture";
                break;
            default: break;
        }

        return result;
    }

    /**
     * Must run before any Async call because both handlers are created here. It also clears
     * listeners, the capture listener and the frame callback, so a reused instance starts each
     * session without earlier subscribers.
     */
    public void setup(Context context) {
        mContext = context;
        mHandler = new EngineHandler(this.getLooper());
        mUIHandler = new UIHandler(Looper.getMainLooper());
        mScanSession = new ScanSession(1000);
        mOnScanListeners.clear();
        mCaptureListener = null;
        mLastRotation = -1;
        mProcessFrameCallback = null;
        mCamera.addListener(mCameraEventListener);
        mLocationGathering = LocationGathering.IF_AVAILABLE;
    }

    private LocationGathering mLocationGathering = LocationGathering.NO;
    private long mLastLocationPoll = 0;

    public enum LocationGathering {
    	IF_AVAILABLE, NO
    }

    /**
     * Polls at most once every 10 seconds; mLastLocationPoll starts at 0, so the first frame
     * always polls. A null location keeps the reader's previous one but still resets the timer.
     */
    private void updateLocation() {
    	if (mLocationGathering == LocationGathering.NO) return;

    	long curTime = System.currentTimeMillis();

    	if ((curTime - mLastLocationPoll) > 10000) {
    		setScanLocation(LocationHub.getInstance().getLastKnownLocation(mContext));
    		mLastLocationPoll = curTime;
    	}
    }

    /**
     * Bracketed like the scan-state changes, so stale frames do not run ahead of reader creation
     * and their buffers are recovered afterwards.
     */
    public void initialize(EngineSetupParams engineSetupParams) {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.INITIALIZE, engineSetupParams));
    	readdPendingCallbackBuffersAsync();
    }

    /**
     * Camera setup and facing run on every call. Loading the native library, creating the reader,
     * and setting up analytics and the license happen only while mBarcodeReader is null. If the
     * factory returns no reader, the method returns before mScanSettings is stored and before any
     * settings are applied.
     */
    private void initializeReader(EngineSetupParams engineSetupParams) {
    	mCamera.initialize(engineSetupParams.deviceProfile, mPreviewCallback);
    	mCamera.setTorchState(TorchState.OFF);
    	CameraFacing cameraFacing = CameraFacing.BACK;
    	if (engineSetupParams.scanSettings.getCameraFacingPreference() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    		cameraFacing = CameraFacing.FRONT;
    	}
    	mCamera.setCameraFacing(cameraFacing);
    	mDeviceProfile = engineSetupParams.deviceProfile;
    	mIsLegacy = engineSetupParams.isLegacy;

        if (mBarcodeReader == null) {
        	System.loadLibrary(BELRITRA_SDK_SHARED_LIBRARY_NAME);
            mBarcodeReader = BelritraSDKBarcodeReaderFactory.getInstance().subscribeForReader();
            if (mBarcodeReader == null)
                return;
            mBarcodeReader.initialize(engineSetupParams.workingDirectory);

            setupAnalytics(engineSetupParams);
        }

        // Stored before applyScanSettings because setHotSpot writes into this object and
        // updateEngineScanningHotSpot reads it back.
        mScanSettings = engineSetupParams.scanSettings;

        if (!engineSetupParams.isLegacy) {
            checkOrientation();
        }

        applyScanSettings(engineSetupParams.scanSettings);
    }

    /**
     * Disables every symbology first, so the reader ends up with exactly the set listed in the
     * settings. Force-2D is also switched on whenever micro data matrix is enabled. The hot spot
     * is set before the hot spot height, which reads getHotSpotY, and restricted-area mode is set
     * before it too, because the height step reads the detection strategy.
     */
    private void applyScanSettings(BelritraSDKScanSettings scanSettings) {
    	disableAllSymbologies();

    	for (Symbology symbology : scanSettings.getEnabledSymbologies()) {
    		enableSymbology(symbology, true);
    	}

    	setWorkingRange(scanSettings.getWorkingRange());
        setHotSpot(scanSettings.getScanningHotSpot());
        setRelativeZoom(scanSettings.getRelativeZoom());
        setColorInverted2dRecognitionEnabled(scanSettings.isColorInverted2dRecognitionEnabled());
        setMsiPlesseyChecksumType(scanSettings.getMsiPlesseyChecksumType());
        setMicroDataMatrixEnabled(scanSettings.isMicroDataMatrixEnabled());
        setForce2dRecognition(scanSettings.is2dRecognitionForced() || scanSettings.isMicroDataMatrixEnabled());
        mScanSession.setCodeCachingDuration(scanSettings.getCodeCachingDuration());
        mScanSession.setCodeDuplicateFilter(scanSettings.getCodeDuplicateFilter());
        setHighResolutionMode(scanSettings.isHighDensityModeEnabled());
        setRestrictActiveScanningArea(scanSettings.isRestrictedAreaScanningEnabled());
        setScanningHotSpotHeight(scanSettings.getScanningHotSpotHeight());
    }

    private void setForce2dRecognition(boolean force_2d_recognition) {
    	mBarcodeReader.force2dRecognition(force_2d_recognition);
    }

    private void setColorInverted2dRecognitionEnabled(boolean enable_color_inverted) {
    	mBarcodeReader.setInverseDetectionActive(enable_color_inverted);
    }

    /**
     * A device id that is null or shorter than 16 characters is replaced by a fixed 16-character
     * placeholder. The replacement is written back into the params object, so later readers of
     * deviceId see it.
     */
    private void setupAnalytics(EngineSetupParams engineSetupParams) {
    	String package_name = engineSetupParams.packageName;

        if (engineSetupParams.deviceId == null || engineSetupParams.deviceId.length() < 16) {
            engineSetupParams.deviceId = "0000000000000000";
        }

        mBarcodeReader.setLegacyDeviceId(engineSetupParams.deviceId);

        mBarcodeReader.setDeviceId(engineSetupParams.deviceId);
        mBarcodeReader.setDeviceModel(android.os.Build.MODEL);
        mBarcodeReader.setPlatform("android");
        mBarcodeReader.setPlatformVersion(android.os.Build.VERSION.RELEASE);
        mBarcodeReader.setUsedFramework(BelritraSDKGlobals.usedFramework);

        mBarcodeReader.setupLicenseInformation(engineSetupParams.appKey, package_name);
    }

    /**
     * Converts the enum to the reader's integer code; null and any unlisted value yield -1.
     */
    private int translateWorkingRangeToInt(WorkingRange workingRange) {
    	if (workingRange == null) return -1;

    	switch (workingRange) {
    	case STANDARD_RANGE:
    		return 0;

    	case LONG_RANGE:
    		return 1;

    	case HIGH_DENSITY:
    		return 2;
    	}

    	return -1;
    }

    /**
     * Retries once after 500 ms. If the second attempt also throws, the main thread shows an error
     * dialog. The sleep blocks the engine thread, so queued messages wait, and an interrupt during
     * it is ignored.
     */
    private void startCamera() {
    	try {
    		mCamera.start(mContext);
    	} catch (Exception e) {
    		// wait a bit and retry
    		try {
				Thread.sleep(500);
			} catch (InterruptedException interrupted) {
			}

    		try {
				mCamera.start(mContext);
			} catch (Exception retryException) {
				retryException.printStackTrace();
				Message msg = Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED);
	    		mUIHandler.sendMessage(msg);
			}
    	}
    }

    /**
     * Runs on the engine thread and reschedules itself every 20 ms for as long as the looper runs.
     * The rotation is reapplied whenever it differs from mLastRotation.
     */
    private void checkOrientation() {
        int rotation = SbSystemUtils.getDisplayRotation(mContext);
        if (rotation != mLastRotation) {
            setPreviewRotation(rotation);
        }
        mHandler.sendEmptyMessageDelayed(EngineHandler.CHECK_ORIENTATION, 20);
    }

    /**
     * Ignores null, and skips a listener already present by identity rather than equals, so the
     * same object is never called twice per frame.
     */
    private void addOnScanListener(BelritraSDKOnScanListener onScanListener) {
        if (onScanListener == null) return;

        for (BelritraSDKOnScanListener listener : mOnScanListeners) {
            if (listener == onScanListener) return;
        }

        mOnScanListeners.add(onScanListener);
    }

    private void resetEngine() {
    	mBarcodeReader.resetEngine();
    }

    private void setMaxNumberOfCodesPerFrame(int maxNumOfCodes) {
    	mBarcodeReader.setMaxNumberOfCodesPerFrame(maxNumOfCodes);
    }

    private void focusAtPoint(PointF point) {
        mBarcodeReader.focusAtPoint(point.x, point.y);
    }

    private void enable1dRecognition(boolean enable) {
    	mBarcodeReader.enableEan13Upc12(enable);
    	mBarcodeReader.enableEan13Upc12(enable);
    	mBarcodeReader.enableUpce(enable);
    	mBarcodeReader.enableCode39(enable);
    	mBarcodeReader.enableItf(enable);
    	mBarcodeReader.enableEan128(enable);
    	mBarcodeReader.enableCode93(enable);
    	mBarcodeReader.enableMsiPlessey(enable);
    	mBarcodeReader.enableGS1DataBar(enable);
    	mBarcodeReader.enableGS1DataBarExpanded(enable);
    	mBarcodeReader.enableCodabar(enable);
    	mBarcodeReader.enableEan8(enable);
    }

    private void enable2dRecognition(boolean enable) {
    	mBarcodeReader.setEnable2dRecognition(enable);
    }

    public void enableSharpRecognition(boolean enable) {
        mBarcodeReader.setEnableSharpRecognition(enable);
    }

    public void enableBlurryRecognition(boolean enable) {
    	mBarcodeReader.setEnableBlurryRecognition(enable);
    }

    public void enableColorInverted2dRecognition(boolean enable) {
        mBarcodeReader.setInverseDetectionActive(enable);
    }

    /**
     * Unrestricted scanning sends strategy 0. Restricted scanning sends 2 when the reader's
     * current relative band height is at most 0.1 and 1 otherwise: a height of 0.08 gives 2, a
     * height of 0.25 gives 1.
     */
    private void setRestrictActiveScanningArea(boolean restricted) {
    	float scanningHotSpotHeightFraction = mBarcodeReader.getRelativeRestrictedAreaHeight();
    	if (restricted && scanningHotSpotHeightFraction <= 0.1) {
    		mBarcodeReader.setDetectionStrategy(2);
    	} else {
    		if (restricted) {
    			mBarcodeReader.setDetectionStrategy(1);
    		} else {
    			mBarcodeReader.setDetectionStrategy(0);
    		}
    	}
    }

    /**
     * Requires mScanSettings, which is assigned in initializeReader. The point is kept in
     * screen-relative terms and converted for the reader on each call.
     */
    public void setHotSpot(PointF hotSpot) {
		mScanSettings.setScanningHotSpot(hotSpot.x, hotSpot.y);
		updateEngineScanningHotSpot();
    }

    /**
     * Turns a hot spot in relative display coordinates (0 to 1) into camera-frame coordinates. It
     * rotates by minus the display rotation about the centre and mirrors x for the front camera.
     * With rotation 90, (0.5, 0.2) maps to (0.2, 0.5), and the front camera turns that into (0.8,
     * 0.5). Legacy mode always uses 90.
     */
    private void updateEngineScanningHotSpot() {
		PointF hotSpot = mScanSettings.getScanningHotSpot();
        int orientation = SbSystemUtils.getDisplayRotation(mContext);

    	if (mIsLegacy) {
      		orientation = 90;
      	}

		Matrix matrix = new Matrix();
		matrix.postRotate(-orientation, 0.5f, 0.5f);
		if (mCamera.getCameraFacing() == CameraFacing.FRONT) {
			matrix.postScale(-1, 1, 0.5f, 0.5f);
		}

		float[] point = new float[] { hotSpot.x, hotSpot.y };
		matrix.mapPoints(point);

		mBarcodeReader.setHotSpot(point[0], point[1]);
    }

    public void setWorkingRange(WorkingRange workingRange) {
        mBarcodeReader.setWorkingRange(translateWorkingRangeToInt(workingRange));
    }

    private void setCheckDefaultLocation(boolean enable) {
    	mBarcodeReader.setEnableCheckDefaultLocation(enable);
    }

    private void setRecordAllScans(boolean enable) {
    	mBarcodeReader.setRecordAllScans(enable);
    }

    /**
     * Values outside 0 to 4 fall back to 1, so -1 or 7 both reach the reader as 1.
     */
    public void setMsiPlesseyChecksumType(int msiPlesseyChecksumType) {
    	if (msiPlesseyChecksumType < 0 || msiPlesseyChecksumType > 4) {
    		msiPlesseyChecksumType = 1;
    	}

    	mBarcodeReader.setMsiPlesseyChecksumType(msiPlesseyChecksumType);
    }

    /**
     * Changes the camera's preview resolution. Frames already queued are removed and buffers reset
     * directly, without posting, because this already runs on the engine thread.
     */
    private void setHighResolutionMode(boolean enable) {
        mBarcodeReader.setHighDensityModeEnabled(enable);
        mCamera.setHighResolutionMode(enable, mContext);
        mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
        mCamera.resetCallbackBuffers();
    }

    private void setFedexMode(boolean enable) {
    	mBarcodeReader.setFedexModeEnabled(enable);
    }

    public void setCaptureListener(BelritraSDKCaptureListener listener) {
    	mCaptureListener = listener;
    }

    /**
     * Heights outside 0 to 1 are ignored, as are calls made before a reader exists. The band top
     * is clamped but not shifted: hotspot 0.5 with height 0.2 gives top 0.4, while hotspot 0.05
     * with height 0.2 gives top 0. A portrait preview (width smaller than height) passes a
     * full-width horizontal band; otherwise x and y are swapped.
     */
    private void setScanningHotSpotHeight(float height) {
    	if ((height < 0) || (height > 1)) return;

    	if (mBarcodeReader == null) return;

		double hotSpotY = mBarcodeReader.getHotSpotY();
		int detectionStrategy = mBarcodeReader.getDetectionStrategy();

		// band of the given height centered on the hot spot, clamped at the top edge
		float top = (float)Math.max(hotSpotY - height/2, 0.0);
		float left = 0.0f;
		float width = 1.0f;

		if (mScanSession.getPreviewWidth() < mScanSession.getPreviewHeight()) {
			mBarcodeReader.setRelativeRestrictedArea(left, top, width, height);
		}
		else {
			mBarcodeReader.setRelativeRestrictedArea(top, left, height, width);
		}

		// A strategy change is made only when restricted scanning is already active (strategy 1
		// or 2). Bands of 10% height or less switch to strategy 2, matching the threshold in
		// setRestrictActiveScanningArea.
		if (detectionStrategy == 1 || detectionStrategy == 2) {
			if (height <= 0.1) {
				mBarcodeReader.setDetectionStrategy(2);
			}
			else {
				mBarcodeReader.setDetectionStrategy(1);
			}
		}
    }

    /**
     * A null surface stops the preview and frame processing but leaves the camera open.
     */
    private void setPreviewSurface(SurfaceHolder surface) {
        mPreviewSurface = surface;
        if (mPreviewSurface != null) {
            mCamera.setPreviewSurface(mPreviewSurface);
        }
        else {
            doStopScanning();
        }
    }

    /**
     * Legacy mode ignores the argument, applies the 90-degree reader settings and leaves the
     * camera's display orientation alone. Otherwise each of 0, 90, 180 and 270 sets a detector
     * angle of 0 or 90 plus an orientation code. Other values still set the display orientation
     * and hot spot but skip the reader update. The hot spot is recomputed because its mapping
     * depends on rotation.
     */
    private void setPreviewRotation(int degrees) {
    	if (mIsLegacy) {
    		mBarcodeReader.setDefaultDetectorAngle(90);
        	mBarcodeReader.setOrientation(1);
        	updateEngineScanningHotSpot();
        	return;
    	}

        mCamera.setDisplayOrientation(degrees);
        switch (degrees) {
        case 0:
        	mBarcodeReader.setDefaultDetectorAngle(0);
        	mBarcodeReader.setOrientation(4);
        	break;
        case 90:
        	mBarcodeReader.setDefaultDetectorAngle(90);
        	mBarcodeReader.setOrientation(1);
        	break;
        case 180:
        	mBarcodeReader.setDefaultDetectorAngle(0);
        	mBarcodeReader.setOrientation(3);
        	break;
        case 270:
        	mBarcodeReader.setDefaultDetectorAngle(90);
        	mBarcodeReader.setOrientation(2);
        	break;
        }

        updateEngineScanningHotSpot();
    }


    /**
     * Any value other than CAMERA_FACING_FRONT means the back camera. Requesting the facing
     * already in use does nothing; otherwise the camera restarts with the new one.
     */
    private void setCameraFacing(int cameraFacing) {
    	CameraFacing camFacing = CameraFacing.BACK;
    	if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) camFacing = CameraFacing.FRONT;

    	if (camFacing == mCamera.getCameraFacing()) return;

    	mCamera.setCameraFacing(camFacing);
    	mCamera.restart(mContext);
    }

    private void setRelativeZoom(float zoomFactor) {
    	mCamera.setRelativeZoom(zoomFactor);
    }

    private void setAbsoluteZoom(int zoomLevel) {
    	mCamera.setAbsoluteZoom(zoomLevel);
    }

    private void enableSymbology(SymbologyEnableCommand command) {
    	enableSymbology(command.symbology, command.enable);
    }

    /**
     * Unlike enable1dRecognition, this also switches off the 2D types, giving applyScanSettings an
     * empty starting set.
     */
    public void disableAllSymbologies() {
    	mBarcodeReader.enableEan13Upc12(false);
    	mBarcodeReader.enableEan13Upc12(false);
    	mBarcodeReader.enableUpce(false);
    	mBarcodeReader.enableCode39(false);
    	mBarcodeReader.enablePdf417(false);
    	mBarcodeReader.enableDataMatrix(false);
    	mBarcodeReader.enableQR(false);
    	mBarcodeReader.enableItf(false);
    	mBarcodeReader.enableEan128(false);
    	mBarcodeReader.enableCode93(false);
    	mBarcodeReader.enableMsiPlessey(false);
    	mBarcodeReader.enableGS1DataBar(false);
    	mBarcodeReader.enableGS1DataBarExpanded(false);
    	mBarcodeReader.enableCodabar(false);
    	mBarcodeReader.enableEan8(false);
    	mBarcodeReader.enableAztec(false);
    }

    /**
     * EAN13 and UPC12 share a single reader switch, so disabling either one disables both.
     * Symbologies absent from this switch are silently ignored.
     */
    public void enableSymbology(Symbology symbology, boolean enable) {
    	switch (symbology) {
    	case EAN13:
    		mBarcodeReader.enableEan13Upc12(enable);
    		break;

    	case UPC12:
    		mBarcodeReader.enableEan13Upc12(enable);
    		break;

    	case UPCE:
    		mBarcodeReader.enableUpce(enable);
    		break;

    	case CODE39:
    		mBarcodeReader.enableCode39(enable);
    		break;

    	case PDF417:
    		mBarcodeReader.enablePdf417(enable);
    		break;

    	case DATAMATRIX:
    		mBarcodeReader.enableDataMatrix(enable);
    		break;

    	case QR:
    		mBarcodeReader.enableQR(enable);
    		break;

    	case ITF:
    		mBarcodeReader.enableItf(enable);
    		break;

    	case CODE128:
    		mBarcodeReader.enableEan128(enable);
    		break;

    	case CODE93:
    		mBarcodeReader.enableCode93(enable);
    		break;

    	case MSI_PLESSEY:
    		mBarcodeReader.enableMsiPlessey(enable);
    		break;

    	case GS1_DATABAR:
    		mBarcodeReader.enableGS1DataBar(enable);
    		break;

    	case GS1_DATABAR_EXPANDED:
    		mBarcodeReader.enableGS1DataBarExpanded(enable);
    		break;

    	case CODABAR:
    		mBarcodeReader.enableCodabar(enable);
    		break;

    	case EAN8:
    		mBarcodeReader.enableEan8(enable);
    		break;

    	case AZTEC:
    		mBarcodeReader.enableAztec(enable);
    		break;

    	}
    }

    /**
     * Applies the torch state already set in switchTorchOnAsync by restarting the camera.
     */
    private void doSwitchTorchOn() {
    	mCamera.restart(mContext);
    }

    /**
     * Ignores null, so a missing fix never clears the location the reader already holds.
     */
    private void setScanLocation(Location location) {
    	if (mLocationGathering != LocationGathering.IF_AVAILABLE) return;

    	if (location == null) return;

    	mBarcodeReader.setScanLocation(location);
    }
}
