package com.belritra.base.camera;

/**
 * Told by SbCamera, on the thread that opens or closes it, when the camera is ready or closed.
 */
public interface SbCameraListener {

    /**
     * Called once the camera is open, with its facing and preview size.
     */
    void didInitializeCamera(SbCamera.CameraFacing facing, int previewWidth, int previewHeight);

    void didCloseCamera();
}
