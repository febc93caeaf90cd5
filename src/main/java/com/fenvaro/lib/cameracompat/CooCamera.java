/*
 * Runs a camera controller behind a process-wide singleton that follows an Android lifecycle
 * owner. bind attaches a host and an observer; ON_CREATE or ON_RESUME initializes the backend and
 * opens the camera, ON_PAUSE stops preview and closes it, and ON_DESTROY releases everything.
 * Controller callbacks are turned into messages for a handler on the main looper, which calls the
 * host through a weak reference. Preview starts run on new background threads and are gated by two
 * one-permit semaphores: one waits for the host's surface texture, and the other holds back a
 * restart until the previous preview has started, the camera has closed or the start has failed. A
 * single capture request is rebuilt on each open and feeds its settings back into the controller's
 * params.
 */
package com.fenvaro.lib.cameracompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import utils.DensityUtils;

public class CooCamera implements PreviewGestures.TouchFocusListener {
    private CameraController controller;
    private VideoRecorder videoRecorder;
    private MainHandler mainHandler;
    private CameraApi api;
    private CameraHost host;
    private LifecycleOwner owner;
    /**
     * Set only by initialize when the controller reports permission, and cleared by destroy;
     * ON_PAUSE acts on the camera only while it is true, and ON_RESUME uses it to choose between
     * opening and initializing again.
     */
    private boolean ready = false;
    /**
     * Default crash handler that was active before ours; the flag below keeps a second initialize
     * from saving our own handler as the previous one.
     */
    private Thread.UncaughtExceptionHandler previousCrashHandler;
    private boolean crashHandlerInstalled = false;
    /**
     * The single instance made by bind; destroy clears it, so the next bind builds a fresh one,
     * and reopenLater and stopCamera do nothing once it is null.
     */
    private static CooCamera sInstance;
    /**
     * Its one permit is held while the surface is not ready: setSurfaceReady(false) takes it and
     * setSurfaceReady(true) gives it back, so waitForSurface blocks until then, or for at most
     * 3000 ms.
     */
    private final Semaphore surfaceSemaphore = new Semaphore(1);
    private final Object lock = new Object();
    /**
     * Starts true with the surface permit free; ON_RESUME sets it false when the host has no
     * texture yet. It is read from the background preview threads outside the lock.
     */
    private volatile boolean surfaceReady = true;
    /**
     * When true, the next onClosed reopens the camera if the owner is resumed; set by reopenLater,
     * stopCamera and device errors, and cleared by every onClosed.
     */
    private boolean restartPending = false;
    /**
     * Taken by restartPreview and given back when a preview starts, when the camera closes or when
     * the start fails; startPreview waits until it is free before starting.
     */
    private final Semaphore cameraSemaphore = new Semaphore(1);
    /**
     * Last event seen from the bound owner; null before the first one. The opened and preview
     * paths treat null as not resumed, while the open-failure path still retries on null.
     */
    private Lifecycle.Event lifecycleEvent;
    /**
     * Handed to takePhoto with mirror; it also travels in focus messages, where the handler
     * reports focus only when it is false.
     */
    private boolean mirrored;
    private Mirror mirror;
    /**
     * Chooses the path in takePicture: true takes a snapshot through videoListener, false a
     * regular photo through pictureListener.
     */
    private boolean videoSnapshot = false;
    /**
     * Counts consecutive open retries. Trace: failures at counts 0 to 4 each retry and add one; a
     * failure at 5 reports ERROR and resets to 0. onOpened also resets it.
     */
    private int errorCount = 0;
    private int frameBufferSize;
    /**
     * Set by startPreview and restartPreview; chooses the preview path and whether capture params
     * are built for video.
     */
    private CameraMode mode = CameraMode.PHOTO;
    private CaptureRequest2 captureRequest;
    private VideoParams videoParams;
    /**
     * Reused across video previews and refilled by the host each time, so fields the host leaves
     * alone keep their last values.
     */
    private FrameSize frameSize;

    /**
     * Only getInstance creates instances.
     */
    private CooCamera() {

    }

    /**
     * Handles open, open-failure and close results from the controller. A successful open is
     * announced through mainHandler and gets a fresh capture request.
     */
    private final CameraController.OpenListener openListener = new CameraController.OpenListener() {
        @Override
        public void onOpened(int cameraId) {
            errorCount = 0;
            synchronized (lock) {
                // A camera that opens before any event, or after the owner has paused, stopped or
                // been destroyed, is closed at once; Lifecycle.Event order puts those events after
                // ON_RESUME.
                if (lifecycleEvent == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleEvent) < 0) {
                    closeCamera();
                } else {
                    if (controller != null) {
                        // OPEN reaches host.onCameraOpened on the main thread, with the camera id
                        // in arg1.
                        Message message = mainHandler.obtainMessage();
                        message.what = MainHandler.OPEN;
                        message.arg1 = cameraId;
                        message.sendToTarget();
                        int lensFacing = controller.getLensFacingFor(cameraId);
                        host.getCaptureState();
                        // Each open gets a new request wired to captureListener, which calls back
                        // into takePicture and reapplies params.
                        captureRequest = new CaptureRequest2(null, captureListener);
                        // A lens facing of 1 (front) for this camera id marks the request as flipped.
                        captureRequest.setFlipped(lensFacing == 1);
                        captureRequest.setCapabilities(getCapabilities());
                        controller.setRequest(captureRequest);
                    }
                }
            }
        }

        @Override
        public void onOpenFailed(int cameraId, String msg) {
            // The failure after five retries is reported as ERROR with arg2 left at 0, so the host
            // sees error 0, and the count starts again.
            if (errorCount >= 5) {
                Message message = mainHandler.obtainMessage();
                message.what = MainHandler.ERROR;
                message.arg1 = cameraId;
                message.sendToTarget();
                errorCount = 0;
            } else if (lifecycleEvent == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleEvent) >= 0) {
                Context context = host.getContext();
                if (controller.hasPermission(context)) {
                    host.onCameraReady(sInstance);
                }
                // Retries with the host's current camera id, which may differ from the one that
                // failed.
                openCamera();
                errorCount++;
            }
        }

        @Override
        public void onClosed(int cameraId) {
            // The request is cleared on every close. The flag is dropped either way, so one
            // pending restart yields at most one reopen, and only while the owner is resumed.
            if (captureRequest != null) {
                captureRequest.clear();
            }
            if (restartPending && Lifecycle.Event.ON_RESUME == lifecycleEvent) {
                openCamera();
            }
            restartPending = false;
        }
    };
    /**
     * Runs once the controller has started a preview: it frees the restart gate, fits the capture
     * request to the new preview and tells the host.
     */
    private final CameraController.PreviewStartListener previewStartListener = new CameraController.PreviewStartListener() {
        @Override
        public void onPreviewStarted(int cameraId) {
            // The check keeps a start that restartPreview did not gate from adding a second
            // permit.
            if (cameraSemaphore.availablePermits() == 0) {
                cameraSemaphore.release();
            }
            synchronized (lock) {
                if (controller != null) {
                    // The preview rect and display orientation are set before prepare, and then
                    // the prepared capture params for the current mode are copied into the
                    // controller's settings.
                    captureRequest.setPreviewRect(host.getPreviewRect());
                    int displayOrientation = computeRotation(cameraId);
                    captureRequest.setDisplayOrientation(displayOrientation);
                    captureRequest.prepare();
                    CameraParams params = controller.getParams();
                    if (params != null) {
                        boolean video = mode == CameraMode.VIDEO;
                        params.setCaptureParams(captureRequest.getCaptureParams(video));
                        controller.setParams(params, true);
                    }
                    // PREVIEW_STARTED makes the host call setBusy(true), then onPhotoReady with
                    // this camera id.
                    Message message = mainHandler.obtainMessage();
                    message.what = MainHandler.PREVIEW_STARTED;
                    message.arg1 = cameraId;
                    message.sendToTarget();
                }
            }
        }
    };
    /**
     * Forwards controller errors to the host on the main thread, after clearing the current
     * capture request.
     */
    private final CameraController.ErrorListener errorListener = new CameraController.ErrorListener() {
        @Override
        public void onError(int error, int cameraId) {
            new StringBuilder().append("Camera:")
                    .append(cameraId)
                    .append(",onError:")
                    .append(error);
            // A device error makes the next close reopen the camera, via onClosed.
            if (CameraDevice.StateCallback.ERROR_CAMERA_DEVICE == error) {
                restartPending = true;
            }
            if (captureRequest != null) {
                captureRequest.clear();
            }
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.ERROR;
            message.arg1 = cameraId;
            // arg2 carries the controller's error code through to host.onError.
            message.arg2 = error;
            message.sendToTarget();
        }
    };
    /**
     * Called by the capture request: it asks for a picture, or for the controller's params to be
     * reapplied after a reset or a settings change.
     */
    private final CaptureRequest2.CaptureListener captureListener = new CaptureRequest2.CaptureListener() {
        @Override
        public boolean onTakePicture() {
            // Returns whether a picture was started; takePicture gives false with no host, no
            // controller or no params.
            if (takePicture()) {
                return true;
            }
            return false;
        }

        @Override
        public void onReset() {
            // Pushes the request's capture params with zoom back at level 0, then cancels any
            // capture in progress.
            if (controller != null) {
                CameraParams params = controller.getParams();
                if (params != null) {
                    boolean video = mode == CameraMode.VIDEO;
                    params.setCaptureParams(captureRequest.getCaptureParams(video));
                    params.setZoomLevel(0);
                    controller.setParams(params, true);
                }
                controller.cancelCapture();
            }
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onShutter() {
            // CAPTURE makes the host call onPictureTaken on the main thread.
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.CAPTURE;
            message.sendToTarget();
        }

        @Override
        public void onSettingsChanged() {
            CameraParams params = controller.getParams();
            if (params != null) {
                // Focus and white balance are copied only when the request has them, so unset ones
                // keep the controller's current values; zoom goes back to 0, as in onReset.
                if (captureRequest.hasFocus()) {
                    params.setFocusMode(captureRequest.getFocus());
                }
                if (captureRequest.hasWhiteBalance()) {
                    params.setWhiteBalance(captureRequest.getWhiteBalance());
                }
                boolean video = mode == CameraMode.VIDEO;
                params.setCaptureParams(captureRequest.getCaptureParams(video));
                params.setZoomLevel(0);
                controller.setParams(params, true);
            }
        }

        @Override
        public void onRelease() {
            // Hands the request back to the controller, if both still exist.
            if (controller != null && captureRequest != null) {
                controller.releaseRequest(captureRequest);
            }
        }

        @Override
        public void onCaptureFinished() {
        }
    };
    /**
     * arg1 carries the mirrored flag, not a camera id; the handler forwards the result only when
     * that flag is 0, and passes success as arg2 == 1.
     */
    private final CameraController.FocusListener focusListener = new CameraController.FocusListener() {
        @Override
        public void onFocusResult(int cameraId, boolean success) {
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.FOCUS_RESULT;
            message.arg1 = mirrored ? 1 : 0;
            message.arg2 = success ? 1 : 0;
            message.sendToTarget();
        }
    };
    private final CameraController.PictureListener pictureListener = new CameraController.PictureListener() {
        @Override
        public void onPictureTaken(byte[] result, int cameraId) {
            // Comes from the camera's image thread; the host is called on the main thread.
            mainHandler.post(() -> {
                if (host != null) {
                    // Photo mode is switched back on before the data arrives, after the
                    // setPhotoMode(false) that takePicture sends for a regular photo.
                    host.setPhotoMode(true);
                    host.onPhotoData(result, cameraId);
                }
            });
        }
    };
    /**
     * Used for pictures taken while video is set up; its picture results skip setPhotoMode, unlike
     * pictureListener.
     */
    private final CameraController.VideoListener videoListener = new CameraController.VideoListener() {
        @Override
        public void onFocusResult(int cameraId, boolean success) {
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.FOCUS_RESULT;
            message.arg1 = mirrored ? 1 : 0;
            message.arg2 = success ? 1 : 0;
            message.sendToTarget();
        }

        @Override
        public void onPictureTaken(byte[] result, int cameraId) {
            mainHandler.post(() -> {
                if (host != null) {
                    host.onPhotoData(result, cameraId);
                }
            });
        }

        @Override
        public void onSnapshotStarted() {
            Message message = mainHandler.obtainMessage();
            message.what = MainHandler.VIDEO_SNAPSHOT;
            // arg1 of 0 makes the handler call onVideoSnapshot(true); takePicture sends 1, which
            // gives false.
            message.arg1 = 0;
            message.sendToTarget();
        }

    };
    /**
     * Audio arrives through the preview-data hook that startPhotoPreview sets, and reaches the
     * host on the calling thread, not through mainHandler.
     */
    private final CameraController.AudioListener audioListener = new CameraController.AudioListener() {
        @Override
        public void onAudioData(byte[] bytes, int size, int cameraId) {
            if (host != null) {
                host.onAudioData(bytes, size);
            }
        }
    };
    private final MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            // A recorder error stops an active recording in the error state, keeping or dropping
            // the preview as the last VideoParams ask.
            if (videoRecorder != null && videoRecorder.isRecording()) {
                videoRecorder.stopRecording(videoParams.keepPreview,VideoRecorder.VideoStopState.VIDEO_STOP_ERROR_STATE);
            }
        }
    };
    private final MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            // Only the two limit events stop recording, each with its own stop state; other info
            // codes are ignored.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                VideoRecorder.VideoStopState state = what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ?
                        VideoRecorder.VideoStopState.VIDEO_STOP_MAX_DURATION_STATE :
                        VideoRecorder.VideoStopState.VIDEO_STOP_MAX_FILE_SIZE_STATE;
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    videoRecorder.stopRecording(videoParams.keepPreview, state);
                }
            }
        }
    };
    /**
     * One method gets every event through ON_ANY and reads the event from its second argument;
     * events from any owner but the bound one are ignored.
     */
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
            if (lifecycleOwner != owner) return;
            // Stored before dispatch, so the code each case runs already sees the new state.
            lifecycleEvent = event;
            switch (event) {
                case ON_CREATE:
                    initialize();
                    break;
                case ON_DESTROY:
                    destroy();
                    break;
                case ON_RESUME:
                    // With no texture yet, the surface permit is taken, so later preview starts
                    // wait in waitForSurface until the host calls setSurfaceReady(true).
                    if (host.getSurfaceTexture() == null) {
                        setSurfaceReady(false);
                    }
                    // Already initialized: open if CAMERA is still granted, else ask the host for
                    // it. Not initialized: try again, and report camera id 0 with error 5 if it
                    // still is not ready.
                    if (ready) {
                        Context context = host.getContext();
                        if (hasCameraPermission(context)) {
                            openCamera();
                        } else {
                            host.requestPermission();
                        }
                    } else {
                        initialize();
                        if (ready) {
                            openCamera();
                        } else {
                            host.onError(0, 5);
                        }
                    }
                    break;
                case ON_PAUSE:
                    // Wakes a preview thread queued on the surface permit; that thread then sees
                    // surfaceReady still false and gives up instead of starting.
                    if (surfaceSemaphore.hasQueuedThreads()) {
                        surfaceSemaphore.release();
                    }
                    if (ready) {
                        // Recording is stopped here even on the API 2 surface path; this path sets
                        // no restartPending, so the close reopens only if a restart was already
                        // pending.
                        pauseCapture(true);
                        closeCamera();
                    }
                    break;
            }
        }
    };

    /**
     * Fills a new PhotoSettings from the host, copies it into the controller params and starts a
     * snapshot or a photo. The JPEG rotation combines the host's rotation with the sensor
     * orientation and lens facing of the current camera. Returns false with no host, controller or
     * params.
     */
    private boolean takePicture() {
        if (host != null) {
            if (controller == null) {
                return false;
            }
            PhotoSettings settings = new PhotoSettings();
            host.applyPhotoSettings(settings);
            CameraParams params = controller.getParams();
            if (params != null) {
                params.setJpegQuality(settings.quality);
                int sensorOrientation = controller.getSensorOrientationFor(controller.getCameraId());
                int lensFacing = controller.getLensFacingFor(controller.getCameraId());
                params.setRotation(DensityUtils.getJpegRotation(
                        settings.rotation, sensorOrientation, lensFacing));
                if (settings.thumbnailSize != null) {
                    params.setThumbnailSize(settings.thumbnailSize);
                }
                if (settings.location != null) {
                    // Location becomes GPS data built from its latitude, longitude, altitude, time
                    // and provider.
                    params.setLocation(new CameraParams.GpsData(settings.location.getLatitude(),
                            settings.location.getLongitude(), settings.location.getAltitude(), settings.location.getTime(),
                            settings.location.getProvider()));
                }
                // The VIDEO_SNAPSHOT message goes out before the snapshot call, with arg1 1, so
                // the host gets onVideoSnapshot(false).
                if (videoSnapshot) {
                    Message message = mainHandler.obtainMessage();
                    message.what = MainHandler.VIDEO_SNAPSHOT;
                    message.arg1 = 1;
                    message.sendToTarget();
                } else {
                    if (host != null) {
                        host.setPhotoMode(false);
                    }
                }
                // Params are applied before the capture call, with false as the second argument,
                // where the preview paths pass true.
                controller.setParams(params, false);
                if (videoSnapshot) {
                    controller.takeSnapshot(videoListener);
                } else {
                    controller.takePhoto(pictureListener, focusListener, mirrored, mirror);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Frees the restart gate before closing, so a restartPreview waiting on it is not left
     * blocked.
     */
    private void closeCamera() {
        if (cameraSemaphore.availablePermits() == 0) {
            cameraSemaphore.release();
        }
        mainHandler.removeCallbacks(null);
        if (controller != null) {
            controller.closeCamera();
        }
    }

    /**
     * Gives a permit back only when none is free, so this path never raises the count above one.
     */
    private void releaseSurfaceLock() {
        if (surfaceSemaphore.availablePermits() == 0) {
            surfaceSemaphore.release();
        }
    }

    /**
     * Lazy and without locking; bind is its only caller.
     */
    private static CooCamera getInstance() {
        if (sInstance == null) {
            sInstance = new CooCamera();
        }
        return sInstance;
    }

    /**
     * Display orientation for camera id, worked out by DensityUtils from the host's rotation, the
     * sensor orientation and the lens facing.
     */
    private int computeRotation(int id) {
        return DensityUtils.getDisplayOrientation(host.getRotation(), controller.getSensorOrientationFor(id), controller.getLensFacingFor(id));
    }

    private boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the host's chosen camera id; does nothing before initialize has made a controller, or
     * after destroy has cleared the host.
     */
    private void openCamera() {
        if (controller != null && host != null) {
            int id = host.getCameraId();
            controller.openCamera(id, openListener, errorListener);
        }
    }

    /**
     * Needs CAMERA permission, and otherwise only asks the host for it. It resolves the backend,
     * keeps any existing controller, makes a new main handler, picks the recorder for the backend
     * and surface kind, and marks the instance ready once the controller reports permission.
     */
    private void initialize() {
        final Context context = host.getContext();
        if (hasCameraPermission(context)) {
            api = CameraFactory.resolveBackend(CameraApi.AUTO);
            if (controller == null) {
                controller = CameraFactory.create(api);
            }
            mainHandler = new MainHandler();
            mainHandler.setHost(host);
            // API 2 with a host surface uses the surface recorder, API 2 otherwise the Camera2
            // recorder, and any other backend the Camera1 recorder.
            if (api == CameraApi.API_2) {
                if (host.isSurfaceApi2()) {
                    videoRecorder = new Camera2SurfaceRecorder(recorderInfoListener, recorderErrorListener);
                } else {
                    videoRecorder = new Camera2VideoRecorder(recorderInfoListener, recorderErrorListener);
                }
            } else {
                videoRecorder = new Camera1VideoRecorder(recorderInfoListener, recorderErrorListener);
            }
            if (host.shouldCatchCrashes()) {
                // Replaces the process-wide default handler. destroy restores the previous one.
                if (!crashHandlerInstalled) {
                    previousCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
                    crashHandlerInstalled = true;
                }
                // A new handler bound to the current controller is installed on every initialize
                // whose host asks for it.
                Thread.setDefaultUncaughtExceptionHandler(new CameraCrashHandler(controller, context));
            }
            // ready needs both the CAMERA check above and the controller's own check; if the
            // second fails, ready stays false and ON_RESUME reports error 5.
            if (controller.hasPermission(context)) {
                ready = true;
                host.onCameraReady(sInstance);
            }
        } else {
            host.requestPermission();
        }
    }

    /**
     * Returns the surface permit first, so a waiting preview thread is not left blocked, then
     * tears down under the lock the preview paths also take. Afterwards host and controller are
     * null and the observer is gone.
     */
    private void destroy() {
        releaseSurfaceLock();
        synchronized (lock) {
            ready = false;
            CameraFactory.release(api);
            if (videoRecorder != null) {
                videoRecorder.release();
                videoRecorder = null;
            }
            // Clearing the singleton makes the next bind build a fresh instance.
            sInstance = null;
            if (host != null) {
                host.setController(null);
                host = null;
            }
            controller = null;
            if (crashHandlerInstalled) {
                Thread.setDefaultUncaughtExceptionHandler(previousCrashHandler);
                previousCrashHandler = null;
                crashHandlerInstalled = false;
            }
            if (owner != null) {
                owner.getLifecycle().removeObserver(lifecycleObserver);
                owner = null;
            }
        }
    }

    /**
     * Stops capture, recording included, and closes the camera with restartPending set, so
     * onClosed reopens it if the owner is still resumed.
     */
    private void reopenLater() {
        synchronized (lock) {
            if (sInstance == null) return;
            restartPending = true;
            pauseCapture(true);
            closeCamera();
        }
    }

    /**
     * Runs on a preview thread. It sets format and sizes from the host's SizeOptions, waits for
     * the surface if needed, then starts preview only if the surface is ready and the owner is no
     * further than resumed. Returns false at any failed step; success is confirmed later by
     * previewStartListener.
     */
    private boolean startPhotoPreview(boolean takeVideo) {
        if (host == null) return false;
        final SizeOptions params = new SizeOptions();
        host.fillSizeOptions(params);
        synchronized (lock) {
            if (controller == null) return false;
            CameraParams cameraParams = controller.getParams();
            if (cameraParams != null) {
                if (params.resetFirst) {
                    cameraParams.reset();
                }
                cameraParams.setFormat(params.format);
                // Non-positive sizes fall back to 1280x720, for preview and capture alike.
                if (params.previewWidth <= 0 || params.previewHeight <= 0) {
                    params.previewWidth = 1280;
                    params.previewHeight = 720;
                }
                if (params.captureWidth <= 0 || params.captureHeight <= 0) {
                    params.captureWidth = 1280;
                    params.captureHeight = 720;
                }
                cameraParams.setPreviewSize(new CameraSize(params.previewWidth, params.previewHeight));
                cameraParams.setPictureSize(new CameraSize(params.captureWidth, params.captureHeight));
                frameBufferSize = params.captureWidth * params.captureHeight * 3 / 6;
                controller.setSurfaceListener(null);
                controller.setParams(cameraParams, true);
                // A missing texture means a wait of up to 3000 ms; a timeout comes back as
                // RuntimeException and ends the start.
                SurfaceTexture surfaceTexture = host.getSurfaceTexture();
                if (surfaceTexture == null) {
                    try {
                        waitForSurface();
                    } catch (RuntimeException e) {
                        new StringBuilder()
                                .append("")
                                .append(e.getMessage());
                        return false;
                    }
                    surfaceTexture = host.getSurfaceTexture();
                }
                new StringBuilder()
                        .append("mSurfaceReady=")
                        .append(surfaceReady)
                        .append("  surfaceTexture=")
                        .append(surfaceTexture);
                // Checked again after the wait, since ON_PAUSE can free the permit while the
                // surface is still not ready.
                if (!surfaceReady || surfaceTexture == null) {
                    return false;
                }
                if (lifecycleEvent == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleEvent) < 0) {
                    return false;
                }
                // With audioData on, the preview-data hook feeds audioListener; with it off, any
                // earlier listener is cleared.
                if (takeVideo) {
                    controller.setPreviewDataListener(audioListener);
                } else {
                    controller.setPreviewDataListener(null);
                }
                if (!controller.setPreviewTexture(surfaceTexture)) return false;
                int rotation = computeRotation(controller.getCameraId());
                return controller.startPreview(previewStartListener, rotation);
            }
            return false;
        }
    }

    /**
     * Same steps as the photo path, but sizes come from FrameSize, the format is always JPEG, no
     * preview-data listener is set, and no size defaults apply beyond FrameSize's own.
     */
    private boolean startVideoPreview() {
        if (host == null) return false;
        if (frameSize == null) {
            frameSize = new FrameSize();
        }
        host.fillFrameSize(frameSize);
        if (videoParams == null) {
            videoParams = new VideoParams();
        }
        // videoParams takes its video size from the frame's preview size, its preview size from
        // the frame's capture size, and the host's current camera id.
        videoParams.videoWidth = frameSize.previewWidth;
        videoParams.videoHeight = frameSize.previewHeight;
        videoParams.cameraId = host.getCameraId();
        videoParams.previewWidth = frameSize.captureWidth;
        videoParams.previewHeight = frameSize.captureHeight;
        synchronized (lock) {
            if (controller == null) return false;
            CameraParams cameraParams = controller.getParams();
            if (cameraParams != null) {
                if (frameSize.resetFirst) {
                    cameraParams.reset();
                }
                cameraParams.setFormat(ImageFormat.JPEG);
                cameraParams.setPreviewSize(new CameraSize(frameSize.previewWidth, frameSize.previewHeight));
                cameraParams.setPictureSize(new CameraSize(frameSize.captureWidth, frameSize.captureHeight));
                controller.setSurfaceListener(null);
                controller.setParams(cameraParams, true);
                SurfaceTexture surfaceTexture = host.getSurfaceTexture();
                if (surfaceTexture == null) {
                    try {
                        waitForSurface();
                    } catch (RuntimeException e) {
                        new StringBuilder()
                                .append("")
                                .append(e.getMessage());
                        return false;
                    }
                    surfaceTexture = host.getSurfaceTexture();
                }
                if (!surfaceReady || surfaceTexture == null) {
                    return false;
                }
                if (lifecycleEvent == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleEvent) < 0) {
                    return false;
                }
                if (!controller.setPreviewTexture(surfaceTexture)) return false;
                int rotation = computeRotation(controller.getCameraId());
                return controller.startPreview(previewStartListener, rotation);
            }
            return false;
        }
    }

    /**
     * Marks the host not busy, stops an active recording with keepPreview true, resets the capture
     * request and stops preview. On the API 2 surface path recording stops only when
     * shouldStopRecord is true; on other paths it always stops.
     */
    private void pauseCapture(boolean shouldStopRecord) {
        if (host != null) {
            host.setBusy(false);
        }
        if (videoRecorder != null && videoRecorder.isRecording()) {
            if (isVideoApi2()) {
                if (shouldStopRecord) {
                    videoRecorder.stopRecording(true, VideoRecorder.VideoStopState.VIDEO_STOP_BY_ON_PAUSE_STATE);
                }
            } else {
                videoRecorder.stopRecording(true,VideoRecorder.VideoStopState.VIDEO_STOP_BY_ON_PAUSE_STATE);
            }
        }
        if (captureRequest != null) {
            captureRequest.reset();
        }
        if (controller != null) {
            controller.stopPreview();
        }
    }

    /**
     * Returns at once if the surface is ready. Otherwise it waits up to 3000 ms for the permit and
     * gives it straight back, as the permit only signals readiness. A timeout throws; an interrupt
     * is printed and returns as if done, leaving callers to recheck surfaceReady.
     */
    private void waitForSurface() {
        try {
            if (!surfaceReady) {
                if (surfaceSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                    surfaceSemaphore.release();
                    return;
                }
                throw new RuntimeException("Time out waiting for surface.");
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public enum Mirror {
        NONE, HORIZONTAL, VERTICAL,
    }

    public enum CameraMode {
        PHOTO, VIDEO,
    }

    /**
     * Adding the observer replays the owner's current state, so binding to an owner that is
     * already resumed runs ON_CREATE and ON_RESUME at once.
     */
    public static void bind(LifecycleOwner lifecycleOwner, CameraHost cameraHost) {
        CooCamera camera = getInstance();
        camera.host = cameraHost;
        camera.owner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(camera.lifecycleObserver);
    }

    /**
     * Applied with the second argument true, as the preview paths do; ignored before initialize.
     */
    public void applyParams(CameraParams params) {
        if (controller != null) {
            controller.setParams(params, true);
        }
    }

    public CameraParams getParams() {
        if (controller != null) {
            return controller.getParams();
        }
        return null;
    }

    public CameraCapabilities getCapabilities() {
        if (controller != null) {
            return controller.getCapabilities();
        }
        return null;
    }

    /**
     * True only for the API 2 backend with a host that uses a surface, the same case in which
     * initialize picks the surface recorder.
     */
    public boolean isVideoApi2() {
        return api == CameraApi.API_2 && host.isSurfaceApi2();
    }

    public boolean isRecordingVideo() {
        return videoRecorder.isRecording();
    }

    /**
     * Asks the recorder to pause and returns its result; false with no recorder.
     */
    public boolean isVideoPaused() {
        if (videoRecorder != null) {
            return videoRecorder.pause();
        } else {
            return false;
        }
    }

    /**
     * 0 when no controller exists yet.
     */
    public int getLensFacingFor(int id) {
        if (controller != null) {
            return controller.getLensFacingFor(id);
        } else {
            return 0;
        }
    }

    public int getSensorOrientationFor(int id) {
        if (controller != null) {
            return controller.getSensorOrientationFor(id);
        } else {
            return 0;
        }
    }

    /**
     * Touch focus goes to the current capture request; ignored before a camera has opened.
     */
    @Override
    public void onTouchFocus(int x, int y) {
        if (captureRequest != null) {
            captureRequest.focusAt(x, y);
        }
    }

    /**
     * On API 2 with a preview running, it does not start directly: reopenLater closes the camera
     * and onClosed opens it again. Otherwise a new thread waits up to 3000 ms for the restart gate
     * to be free, gives the permit back at once, stops current capture and starts the preview for
     * the mode; on timeout it starts nothing.
     */
    public void startPreview(boolean audioData, CameraMode cameraMode) {
        mode = cameraMode;
        if (api == CameraApi.API_2) {
            if (controller != null && controller.isPreviewing()) {
                reopenLater();
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!cameraSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS)) return;
                    cameraSemaphore.release();
                    pauseCapture(true);
                    if (mode == CameraMode.VIDEO) {
                        startVideoPreview();
                    } else {
                        startPhotoPreview(audioData);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the recorder to resume and returns its result; false with no recorder.
     */
    public boolean canResumeVideo() {
        if (videoRecorder != null) {
            return videoRecorder.resume();
        } else {
            return false;
        }
    }

    /**
     * Blocks the caller for up to 1000 ms on the restart gate. The permit stays taken until
     * previewStartListener, closeCamera or a failed start returns it, so a second restart waits
     * for the first. On timeout a surface permit is released and nothing starts; after an
     * interrupt the start goes ahead without the permit.
     */
    public void restartPreview(boolean audioData, CameraMode cameraMode) {
        try {
            if (!cameraSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                surfaceSemaphore.release();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mode = cameraMode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mode == CameraMode.VIDEO) {
                    if (!startVideoPreview()) {
                        cameraSemaphore.release();
                    }
                } else {
                    if (!startPhotoPreview(audioData)) {
                        cameraSemaphore.release();
                    }
                }
            }
        }).start();
    }

    /**
     * Works only in VIDEO mode with a host. Except on the API 2 surface path, the recorder is
     * bound to the controller first. videoParams is created only by startVideoPreview, so an
     * earlier call throws; the host gets the params before the recorder starts.
     */
    public boolean startVideoRecording() {
        if (mode == CameraMode.VIDEO) {
            if (!isVideoApi2()) {
                controller.bindRecorder(videoRecorder);
            }
            if (host != null) {
                if (videoParams == null) {
                    throw new IllegalStateException("Please startPreview(CameraMode.VIDEO)");
                }
                host.prepareVideo(videoParams);
                return videoRecorder.startRecording(videoParams);
            }
        }
        return false;
    }

    public boolean stopVideoRecording(VideoRecorder.VideoStopState state) {
        if (mode == CameraMode.VIDEO) {
            if (videoRecorder != null) {
                // keepPreview from the last video params decides whether the preview stays up.
                return videoRecorder.stopRecording(videoParams.keepPreview, state);
            }
        }
        return false;
    }

    /**
     * Stops preview without stopping an API 2 surface recording, closes the camera and sets
     * restartPending, so onClosed reopens it if the owner is resumed. Returns false once destroy
     * has cleared the singleton.
     */
    public boolean stopCamera(int id) {
        releaseSurfaceLock();
        synchronized (lock) {
            if (sInstance == null) return false;
            restartPending = true;
            pauseCapture(false);
            closeCamera();
            return true;
        }
    }

    public void setMirrored(boolean mirrored) {
        setMirrored(mirrored, Mirror.NONE);
    }

    /**
     * Besides storing the flags it starts a capture: in PHOTO mode through the capture request,
     * and in VIDEO mode through takePicture, only when the camera offers video snapshots.
     */
    public void setMirrored(boolean mirrored, Mirror mirror) {
        this.mirrored = mirrored;
        this.mirror = mirror;
        if (mode == CameraMode.PHOTO) {
            if (captureRequest != null) {
                captureRequest.capture();
            }
        } else if (mode == CameraMode.VIDEO) {
            if (getCapabilities().hasFeature(CameraCapabilities.Feature.VIDEO_SNAPSHOT)) {
                takePicture();
            }
        }
    }

    /**
     * Moves the single surface permit: false takes it, blocking until it is free, and true gives
     * it back. Repeating the current value does nothing, so the permit is never taken or given
     * twice in a row here.
     */
    public void setSurfaceReady(boolean ready) {
        if (ready == surfaceReady) return;
        if (ready) {
            surfaceReady = true;
            surfaceSemaphore.release();
        } else {
            try {
                surfaceReady = false;
                surfaceSemaphore.acquire();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main looper and holds the host weakly, so messages that arrive after the host is
     * collected are dropped. arg1 is a camera id for most codes but a flag for FOCUS_RESULT and
     * VIDEO_SNAPSHOT.
     */
    private static class MainHandler extends Handler {
        static final int OPEN = 0x1;
        static final int PREVIEW_STARTED = 0x2;
        static final int CAPTURE = 0x3;
        static final int FOCUS_RESULT = 0x4;
        static final int PREVIEW_DATA = 0x5;
        static final int VIDEO_SNAPSHOT = 0x6;
        static final int ERROR = 0x101;
        private WeakReference hostRef;

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        public void setHost(CameraHost host) {
            hostRef = new WeakReference(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraHost host = (CameraHost) hostRef.get();
            if (host != null) {
                int cameraId = msg.arg1;
                switch (msg.what) {
                    case ERROR:
                        host.onError(cameraId, msg.arg2);
                        break;
                    case OPEN:
                        host.onCameraOpened(cameraId);
                        break;
                    case PREVIEW_STARTED:
                        host.setBusy(true);
                        host.onPhotoReady(cameraId);
                        break;
                    case PREVIEW_DATA:
                        // arg1 of 0 means photo mode.
                        host.setPhotoMode(cameraId == 0);
                        break;
                    case CAPTURE:
                        host.onPictureTaken();
                        break;
                    case FOCUS_RESULT:
                        if (cameraId == 0) {
                            host.onFocusResult(msg.arg2 == 1);
                        }
                        break;
                    case VIDEO_SNAPSHOT:
                        host.onVideoSnapshot(cameraId == 0);
                        break;
                }
            }
        }
    }

    /**
     * Given through bind: it supplies the context, surface, sizes, rotation and settings, and
     * receives every result. Methods with defaults may be left alone.
     */
    public interface CameraHost {
        CaptureRequest2.Info getCaptureState();

        void onCameraReady(CooCamera controller);

        void onCameraOpened(int id);

        void onPhotoReady(int id);

        void onFocusResult(boolean success);

        void onPhotoData(byte[] data, int id);

        default void onAudioData(byte[] data, int size) {
        }

        void onPictureTaken();

        void onError(int cameraId, int error);

        void fillSizeOptions(SizeOptions params);

        void fillFrameSize(FrameSize params);

        int getRotation();

        int getCameraId();

        void prepareVideo(VideoParams params);

        Context getContext();

        void setBusy(boolean busy);

        void setController(CooCamera controller);

        void applyPhotoSettings(PhotoSettings params);

        void setPhotoMode(boolean is);

        boolean isSurfaceApi2();

        SurfaceTexture getSurfaceTexture();

        default void onVideoSnapshot(boolean takingPhoto) {
        }

        Rect getPreviewRect();

        default boolean shouldCatchCrashes() {
            return true;
        }

        default void requestPermission() {
        }
    }

    /**
     * Filled by the host before each photo preview; resetFirst clears the params before the new
     * values, and non-positive sizes become 1280x720.
     */
    public static class SizeOptions {
        public int format;
        public int previewWidth;
        public int previewHeight;
        public int captureWidth;
        public int captureHeight;
        public boolean resetFirst = true;
        /**
         * The host's choice of video size; the video takes the preview's size (FrameSize).
         */
        public int videoWidth;
        public int videoHeight;
    }

    public enum VideoMode {
        NORMAL,
        TIME_LAPSE,
        SHORT_VIDEO
    }

    /**
     * Inner class, so each instance holds its CooCamera. startVideoPreview fills the package sizes
     * and camera id; the whole object is handed to host.prepareVideo before recording starts.
     */
    public class VideoParams {
        public String outputPath;
        public FileDescriptor outputFileDescriptor;
        public int orientationHint;
        public int sourceId = 1;
        public int maxDuration;
        public int maxFileSize;
        public VideoMode videoMode;
        public Location location;
        public VideoRecorder.StateListener stateListener;
        public int frameRate;
        /**
         * Read by both recorder listeners and stopVideoRecording when a recording stops.
         */
        public boolean keepPreview = false;
        /**
         * Not read: the recorders always record the microphone.
         */
        public boolean muteAudio;
        int videoWidth;
        int videoHeight;
        int previewWidth;
        int previewHeight;
        int cameraId;
        int timeLapseInterval;
        String deviceModel;
        boolean errorOccurred;
    }

    /**
     * Defaults apply only on first use, since the same instance is refilled for later previews;
     * the capture default is square, 1280x1280.
     */
    public class FrameSize {
        public int previewWidth = 1280;
        public int previewHeight = 720;
        public int captureWidth = 1280;
        public int captureHeight = 1280;
        public boolean resetFirst = true;
    }

    /**
     * A new instance per picture, so the host starts from these defaults each time; quality
     * becomes the JPEG quality and rotation feeds the JPEG rotation.
     */
    public static class PhotoSettings {
        public Location location;
        public int rotation;
        public CameraSize thumbnailSize;
        public byte quality = 80;
        public byte thumbnailQuality = 80;
    }
}
