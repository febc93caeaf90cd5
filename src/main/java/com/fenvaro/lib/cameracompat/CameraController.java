/*
 * Abstract camera backend, plus the adapter methods CooCamera calls on it. The package-visible
 * fields hold the current state and the callbacks a backend reads and fires. hasPermission must
 * succeed before a camera is opened, because it is what prepares the backend. After that,
 * setPreviewTexture builds the session, startPreview starts the frames, and stopPreview stops
 * them. Most wrappers pass straight to one abstract method; takePhoto, takeSnapshot and
 * setPreviewDataListener also adapt one listener shape to another.
 */
package com.fenvaro.lib.cameracompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;

import androidx.core.content.ContextCompat;

/**
 * A camera backend as CooCamera drives it. A backend (Camera2Impl) implements the abstract
 * methods; the methods CooCamera calls are mapped onto them here.
 */
abstract class CameraController {
    /**
     * Null until a backend sets it, and isPreviewing treats null as not previewing.
     */
    CameraState cameraState;
    boolean recording;
    boolean shutterEnabled;
    CooCamera.Mirror mirror;
    YuvCallback yuvCallback;
    ShutterCallback shutterCallback;
    PictureListener pictureCallback;
    FocusCallback focusCallback;
    ContinuousFocusCallback continuousFocusCallback;
    PreviewStartListener stateCallback;
    OpenListener openedCallback;
    OpenListener closedCallback;
    ErrorListener errorCallback;
    /**
     * Set only by hasPermission. It stays false while prepare keeps failing, so each later check
     * tries prepare again.
     */
    private boolean prepared;

    abstract boolean prepare(Context context);

    abstract void openCamera(int cameraId, OpenListener callback, ErrorListener errorCallback);

    abstract void closeCamera();

    abstract void release();

    /**
     * True when the backend dealt with an exception of one of its threads.
     */
    abstract boolean handleThreadException(Thread t, Throwable e);

    abstract int getCameraId();

    abstract CameraCapabilities getCameraCapabilities();

    abstract CameraParams getCameraParams();

    /**
     * 0 back, 1 front, 2 other.
     */
    abstract int getLensFacing(int cameraId);

    abstract int getSensorOrientation(int cameraId);

    protected abstract boolean isStarted();

    abstract boolean setParams(CameraParams params, boolean updateImmediately);

    /**
     * Builds the preview session for texture; restartPreview then starts the frames.
     */
    abstract boolean startPreview(SurfaceTexture texture);

    abstract boolean restartPreview(PreviewStartListener callback, int cameraId);

    abstract void stopRepeating();

    abstract void setFocusListener(FocusCallback callback);

    abstract void cancelFocus();

    abstract void setContinuousFocusListener(ContinuousFocusCallback callback);

    abstract void setFaceListener(FaceDetectionListener listener);

    abstract void setYuvCallback(YuvCallback callback);

    abstract void attachRecorder(VideoRecorder recorder);

    abstract void takePicture(CaptureReadyCallback callback);

    abstract void capturePhoto(PictureListener callback, ShutterCallback shutterCallback, boolean enableShutter,
                               CooCamera.Mirror mirror);

    /**
     * Needs the CAMERA permission; prepares the backend the first time it is granted, so that
     * the camera can be opened.
     */
    boolean hasPermission(Context context) {
        // Checked on every call, so a permission revoked later makes this false even after the
        // backend was prepared.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!prepared) {
            // The backend gets the application context rather than the caller's, which may be an
            // activity.
            prepared = prepare(context.getApplicationContext());
        }
        return prepared;
    }

    int getSensorOrientationFor(int cameraId) {
        return getSensorOrientation(cameraId);
    }

    int getLensFacingFor(int cameraId) {
        return getLensFacing(cameraId);
    }

    CameraCapabilities getCapabilities() {
        return getCameraCapabilities();
    }

    CameraParams getParams() {
        return getCameraParams();
    }

    /**
     * Camera2 needs nothing from the capture request itself.
     */
    void setRequest(CaptureRequest2 request) {
    }

    void releaseRequest(CaptureRequest2 request) {
    }

    /**
     * Cancelling a capture only cancels focus.
     */
    void cancelCapture() {
        cancelFocus();
    }

    /**
     * Camera2 draws into the texture given to setPreviewTexture and reports no surface events.
     */
    void setSurfaceListener(SurfaceTexture.OnFrameAvailableListener listener) {
    }

    void setPreviewDataListener(AudioListener listener) {
        // Adapts the frame callback to the audio listener's shape. The whole frame array goes
        // through as data, its length as size, and format is dropped. A null listener clears the
        // callback.
        setYuvCallback(listener == null ? null : (data, format, cameraId) -> listener.onAudioData(data, data.length, cameraId));
    }

    boolean setPreviewTexture(SurfaceTexture texture) {
        return startPreview(texture);
    }

    /**
     * Camera2 takes the display rotation from the texture's transform, not from rotation.
     */
    boolean startPreview(PreviewStartListener listener, int rotation) {
        // The preview restarts on whichever camera getCameraId reports at this moment.
        return restartPreview(listener, getCameraId());
    }

    void stopPreview() {
        stopRepeating();
    }

    boolean isPreviewing() {
        // 16 is previewing, and the higher states, focusing through capturing, all run on a live
        // preview, so they count as previewing too.
        return cameraState != null && cameraState.getValue() >= 16;
    }

    void takePhoto(PictureListener pictureListener, FocusListener focusListener, boolean enableShutter, CooCamera.Mirror mirror) {
        // Replaces the focus callback for this photo and reorders its arguments to FocusListener's
        // (cameraId, success). Nothing here clears it afterwards.
        focusCallback = (success, cameraId) -> focusListener.onFocusResult(cameraId, success);
        // No shutter callback is passed, so photos taken this way report no shutter events.
        capturePhoto(pictureListener, null, enableShutter, mirror);
    }

    /**
     * A still from the running recording.
     */
    void takeSnapshot(VideoListener listener) {
        // The listener is told before the capture starts. The still then reaches it as a
        // PictureListener, without shutter and unmirrored.
        listener.onSnapshotStarted();
        capturePhoto(listener, null, false, CooCamera.Mirror.NONE);
    }

    void bindRecorder(VideoRecorder recorder) {
        attachRecorder(recorder);
    }

    interface OpenListener {
        void onOpened(int cameraId);

        void onOpenFailed(int cameraId, String msg);

        void onClosed(int cameraId);
    }

    interface PreviewStartListener {
        void onPreviewStarted(int cameraId);
    }

    interface ErrorListener {
        void onError(int error, int cameraId);
    }

    interface FocusListener {
        void onFocusResult(int cameraId, boolean success);
    }

    interface PictureListener {
        void onPictureTaken(byte[] data, int cameraId);
    }

    interface VideoListener extends FocusListener, PictureListener {
        void onSnapshotStarted();
    }

    interface AudioListener {
        void onAudioData(byte[] data, int size, int cameraId);
    }

    interface FocusCallback {
        void onAutoFocus(boolean success, int cameraId);
    }

    interface ContinuousFocusCallback {
        void onFocusMoving(boolean moving, int cameraId);
    }

    interface ShutterCallback {
        void onShutter(int cameraId, boolean last);
    }

    interface YuvCallback {
        void onYuvFrame(byte[] data, int format, int cameraId);
    }

    interface CaptureReadyCallback {
        void onCaptureRejected();
    }

    interface FaceDetectionListener {
    }

    interface CameraListener {
    }
}
