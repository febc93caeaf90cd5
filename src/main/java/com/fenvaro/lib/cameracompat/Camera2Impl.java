/*
 * Runs a camera on the Android camera2 API for CameraController: it enumerates cameras, opens one,
 * keeps a preview session and handles still capture, YUV frames and video recording. prepare must
 * run first. After that, openCamera, setParams, startPreview and restartPreview move cameraState
 * through 2, 4, 8 and 16, and closeCamera returns it to 1. A still capture raises it further
 * through AF trigger, precapture and AE lock, driven by AfAeStateMonitor's results, until the
 * picture sequence completes and sets 16 again. cameraLock holds one permit across each
 * asynchronous open or close, released by DeviceStateCallback, and sessionLock guards replacing
 * captureSession.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.InputConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.fenvaro.lib.cameracompat.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import camerahelper.CameraManagerHelper;
import exif.ExifData;
import exif.ExifHelper;

@SuppressLint("MissingPermission")
class Camera2Impl extends CameraController {

    /**
     * State 1 is the closed state: prepare starts here, and closeCamera and onClosed return to it.
     */
    static class PreviewState extends CameraState {
        public PreviewState() {
            this(1);
        }

        public PreviewState(int state) {
            super(state);
        }
    }

    /**
     * Static, so shared by all instances; prepare replaces 4 with the number of camera ids.
     */
    private static int cameraCount = 4;
    int cameraId;
    /**
     * Sequence id of restartPreview's repeating request, compared by AfAeStateMonitor to report
     * the preview start once.
     */
    int startPreviewSequenceId = -1;
    boolean previewStarted = false;

    boolean prepared = false;
    /**
     * Set true only by takePicture and cleared when a picture sequence completes; AfAeStateMonitor
     * reads it to choose a burst over an AE lock.
     */
    boolean isCapturing;
    /**
     * True while attachRecorder replaces the preview session, so the old session's onClosed can
     * release recordingLock.
     */
    private boolean recordSessionPending;
    /**
     * Set by restartPreview when the session is not yet configured; onConfigured clears it and
     * runs the restart.
     */
    private boolean pendingPreviewRestart = false;
    private Handler captureHandler;
    /**
     * Last AE state from AfAeStateMonitor. setState resets it to 0 below state 16, so a fresh
     * preview meters before its first capture.
     */
    int aeState = 0;

    /**
     * Set by triggerPrecapture and cleared by captureZslPicture, so an AE lock leads to at most
     * one capture.
     */
    private boolean zslCaptureRequested = false;
    /**
     * Marks a precapture trigger that resetTriggers must cancel once the picture is done.
     */
    private boolean precaptureRequested = false;
    /**
     * Marks an AF trigger, which resetTriggers answers by returning AF to idle in the repeating
     * request.
     */
    private boolean afTriggerRequested = false;
    /**
     * Sequence id of the latest AF trigger, precapture or AE-lock request. AfAeStateMonitor
     * matches results against it, and 0 lets any sequence through in the precapture step.
     */
    int focusRequestId;

    /**
     * Receives still pictures at the picture size and format, holding one image at a time;
     * startPreview recreates it for each session.
     */
    private ImageReader previewReader;
    private SurfaceTexture previewTexture;
    private Surface previewSurface;
    /**
     * Delivers preview-sized YUV frames to yuvCallback; it exists only when a callback was set
     * before startPreview.
     */
    private ImageReader yuvReader;
    private Surface recordSurface;
    private CameraSize captureSize;
    private CameraSize previewSize;

    private CameraCharacteristics[] cameraCharacteristics;
    Camera2Capabilities cameraCapabilities;
    private CameraParams cameraParams;
    private CameraManager cameraManager;
    private String[] cameraIds;
    private MediaActionSound shutterSound;
    private Rect activeArraySize;

    private CaptureReadyCallback captureReadyCallback;
    private ImageCaptureCallback photoCallback;
    private YuvImageListener yuvListener;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private HandlerThread imageThread;
    private HandlerThread captureThread;
    private Handler imageHandler;

    /**
     * Set in openCamera from the ZSL_POST_PROCESS feature; canUseZsl also needs ZSL sizes.
     */
    private boolean zslEnabled;

    private final CameraDevice.StateCallback deviceStateCallback = new DeviceStateCallback(this);
    CameraCaptureSession captureSession;
    /**
     * Callback for sessions from startPreview; attachRecorder uses its own.
     */
    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // A session configured after closeCamera is not kept.
            if (cameraState.getValue() == 1) {
                return;
            }

            captureSession = session;
            setState(8);
            // Runs a restartPreview that arrived before the session was ready.
            if (pendingPreviewRestart) {
                pendingPreviewRestart = false;
                restartPreview(stateCallback, -1);
            }
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            super.onClosed(session);

            // Frees attachRecorder, which waits on recordingLock until the old session has
            // closed.
            if (recordSessionPending && isProblematicDevice()) {
                recordingLock.release();
            }
        }
    };


    /**
     * Paces attachRecorder against the closing of the old session; onClosed releases it.
     */
    private final Semaphore recordingLock = new Semaphore(1);
    /**
     * Held while closing or replacing captureSession and while sending a repeating request, so
     * neither runs on a half-closed session.
     */
    final Object sessionLock = new Object();
    final Object faceLock = new Object();

    /**
     * Set in onOpened and cleared when the device closes, disconnects or fails; release uses it to
     * decide when the background threads may stop.
     */
    boolean isCameraOpened;
    /**
     * True for LEGACY hardware; such devices skip metering and capture at once.
     */
    boolean isLegacyDevice;
    CameraDevice cameraDevice;

    /**
     * One monitor serves the preview, trigger and lock requests, so its frame tracking spans all
     * of them.
     */
    private final ResultCallback resultCallback = new AfAeStateMonitor(this);

    /**
     * Holds the settings from setParams. Trigger methods start a new RequestBuilder from it and
     * put their keys there instead of on previewBuilder.
     */
    RequestBuilder previewBuilder;
    /**
     * Filled by applyParams from previewBuilder, so stills use the preview's settings; it is the
     * base of captureZslPicture and captureStill.
     */
    RequestBuilder captureBuilder;
    /**
     * Links ZslReprocessor to this controller. onCaptureFinished mirrors the picture listener's
     * completion by returning to 16 and cancelling a precapture.
     */
    private final ZslReprocessor.Callback zslCallback = new ZslReprocessor.Callback() {

        @Override
        public boolean isPrecaptureNeeded() {
            return false;
        }

        @Override
        public int getAeState() {
            return aeState;
        }

        @Override
        public void onCaptureFinished() {
            setState(16);
            if (precaptureRequested) {
                resetTriggers();
            }
        }

        @Override
        public RequestBuilder getPreviewBuilder() {
            return previewBuilder;
        }

        @Override
        public void onShutter() {
            notifyShutter();
        }
    };
    final ZslReprocessor zslReprocessor = new ZslReprocessor(zslCallback);

    /**
     * One permit: openCamera and closeCamera take it, and DeviceStateCallback releases it on open
     * or close. restartPreview holds it only for its own work.
     */
    final Semaphore cameraLock = new Semaphore(1);
    /**
     * Hooks VideoRecorder into the session: the old preview session is closed before recording and
     * rebuilt if recording fails.
     */
    private final VideoRecorder.RecordListener recorderListener = new VideoRecorder.RecordListener() {
        @Override
        public void onRecordingStarted() {
            recording = true;
        }

        @Override
        public void onRecordingStopping() {
            // The repeating request stops before the session closes, so the recorder surface stops
            // receiving frames first.
            stopRepeating();
            if (null != captureSession) {
                closeSession();
            }
        }

        @Override
        public void onRecordingStopped(boolean result) {
            recording = false;
            if (!result) {
                // A failed recording rebuilds the preview on the last texture. restartPreview here
                // either runs or, if the new session is not configured yet, is deferred to
                // onConfigured through pendingPreviewRestart.
                closeSession();
                startPreview(previewTexture);
                restartPreview(stateCallback, -1);
            }

        }

        @Override
        public boolean attachRecorder(MediaRecorder mediaRecorder) {
            // Swaps the preview session for one with preview, recorder and still-reader surfaces.
            // A true result means the session was requested, not that it is configured.
            recordSessionPending = true;
            closeSession();
            // On these devices wait until the previous session reports onClosed
            if (isProblematicDevice()) {
                try {
                    if (recordingLock.availablePermits() == 1) {
                        recordingLock.tryAcquire();
                    }
                    if (!recordingLock.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                        recordingLock.release();
                    }
                } catch (InterruptedException e) {
                    recordingLock.release();
                }
            }
            List<Surface> surfaces = new ArrayList<>();
            recordSurface = mediaRecorder.getSurface();
            // closeCamera releases previewSurface, so it is rebuilt from the texture; with no
            // texture there is nothing to preview into, and attaching fails.
            if (previewSurface == null) {
                if (previewTexture != null) {
                    previewSurface = new Surface(previewTexture);
                } else {
                    return false;
                }
            }
            surfaces.add(previewSurface);
            surfaces.add(recordSurface);
            // The still reader stays in the session so capturePhoto can take video snapshots while
            // recording.
            surfaces.add(previewReader.getSurface());
            try {
                cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                captureSession = session;
                                final RequestBuilder builder = new RequestBuilder(previewBuilder);
                                try {
                                    // The repeating request targets only preview and recorder,
                                    // using TEMPLATE_RECORD with previewBuilder's settings.
                                    captureSession.setRepeatingRequest(builder.build(cameraDevice, CameraDevice.TEMPLATE_RECORD, previewSurface, recordSurface), null, cameraHandler);
                                } catch (CameraAccessException | IllegalStateException e) {
                                    setState(16);
                                }

                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            }
                        },
                        cameraHandler);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException
                    | NullPointerException e) {
                recordSessionPending = false;
                return false;
            }
            recordSessionPending = false;
            return true;
        }
    };

    @Override
    protected boolean isStarted() {
        return isLegacyDevice;
    }

    private final CameraListener cameraListener = new CameraListener() {
    };

    /**
     * Reads the open device and the current sizes; any of the caught failures gives null, which
     * getCameraParams passes on.
     */
    private CameraParams createCameraParams(Camera2Capabilities cameraCapabilities) {
        try {
            return new PreviewParams(cameraDevice, 1, activeArraySize, previewSize, captureSize);
        } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Builds the repeating preview request for the preview surface, adding the YUV reader
     * when a YUV callback is set and the reprocess reader when reprocessing is used.
     */
    private CaptureRequest buildPreviewRequest() throws CameraAccessException {
        CaptureRequest request;
        // Adds the YUV reader only when a consumer is set and the session was built with the
        // reader. Adding it otherwise would stream frames into a reader that nobody drains.
        if (yuvCallback != null && yuvListener != null) {
            // The reprocess reader is added only for a reprocessable session, which startPreview
            // creates with that reader's surface.
            if (isReprocessing()) {
                final ImageReader imageReader = zslReprocessor.getReprocessReader();
                request = previewBuilder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                        previewSurface, yuvReader.getSurface(), imageReader.getSurface());
            } else {
                request = previewBuilder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                        previewSurface, yuvReader.getSurface());
            }
        } else {
            if (isReprocessing()) {
                final ImageReader imageReader = zslReprocessor.getReprocessReader();
                request = previewBuilder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                        previewSurface, imageReader.getSurface());
            } else {
                request = previewBuilder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW, previewSurface);
            }
        }
        return request;
    }


    /**
     * Needs cameraCapabilities from openCamera. It is true only with the ZSL feature and at least
     * one ZSL size.
     */
    final boolean canUseZsl() {
        ArrayList<?> zslSizes = cameraCapabilities.getZslSizes();
        return zslEnabled && zslSizes.size() > 0;
    }

    final boolean isReprocessing() {
        canUseZsl();
        // Reprocessable sessions are currently not used
        return false;
    }

    /**
     * Sends 20 still requests as one burst to the still reader, with CONTROL_ENABLE_ZSL on API 26
     * and later. onCaptureStarted plays the shutter for each, and the sequence end returns the
     * state to 16 and clears isCapturing. The state is not raised to 512 here.
     */
    final void captureZslBurst() {
        if (cameraState.getValue() >= 16) {
            List<CaptureRequest> requests = new ArrayList<>();
            final RequestBuilder builder = new RequestBuilder(previewBuilder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.put(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.TRUE);
            }
            try {
                for (int i = 0; i < 20; i++) {
                    CaptureRequest request = builder.build(cameraDevice, CameraDevice.TEMPLATE_STILL_CAPTURE,
                            previewReader.getSurface());
                    requests.add(request);
                }
                captureSession.captureBurst(requests, photoCallback, captureHandler);
            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            }

        }

    }

    /**
     * Runs once per precapture: triggerPrecapture sets zslCaptureRequested, and finally clears it
     * even when sending fails, so further locked results of the repeating AE-lock request do not
     * capture again.
     */
    final void captureZslPicture() {
        if (zslCaptureRequested && cameraState.getValue() >= 16) {
            try {
                // State 512 makes takePicture reject new requests and sends later results to the
                // monitor's default case.
                setState(512);
                final RequestBuilder builder = new RequestBuilder(captureBuilder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.put(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.TRUE);
                }
                if (isReprocessing()) {
                    final ImageReader zslImageReader = zslReprocessor.getReprocessReader();
                    zslReprocessor.prepareCapture();
                    captureSession.capture(builder.build(cameraDevice,
                            CameraDevice.TEMPLATE_STILL_CAPTURE, zslImageReader.getSurface()),
                            zslReprocessor.getCaptureCallback(), captureHandler);
                } else {
                    captureSession.capture(builder.build(cameraDevice,
                            CameraDevice.TEMPLATE_STILL_CAPTURE, previewReader.getSurface()),
                            photoCallback, captureHandler);
                }
            } catch (CameraAccessException e) {
            } finally {
                zslCaptureRequested = false;
            }
        }
    }

    /**
     * Same capture as captureZslPicture, used by capturePhoto when no metering is needed. It
     * neither needs nor clears zslCaptureRequested and keeps the current state.
     */
    private void captureStill() {
        if (cameraState.getValue() >= 16) {
            try {
                final RequestBuilder builder = new RequestBuilder(captureBuilder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.put(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.TRUE);
                }
                if (isReprocessing()) {
                    final ImageReader zslImageReader = zslReprocessor.getReprocessReader();
                    zslReprocessor.prepareCapture();
                    captureSession.capture(builder.build(cameraDevice,
                            CameraDevice.TEMPLATE_STILL_CAPTURE, zslImageReader.getSurface()),
                            zslReprocessor.getCaptureCallback(), captureHandler);
                } else {
                    captureSession.capture(builder.build(cameraDevice,
                            CameraDevice.TEMPLATE_STILL_CAPTURE, previewReader.getSurface()),
                            photoCallback, captureHandler);
                }
            } catch (CameraAccessException e) {
            }

        }
    }

    /**
     * Acts only on a real change and only while cameraState exists. Dropping below 16, for example
     * when closeCamera sets 1, zeroes aeState and resets the monitor, so the next capture meters
     * again and new frame numbers are accepted.
     */
    final void setState(int state) {
        if (cameraState != null && cameraState.getValue() != state) {
            cameraState.setValue(state);
            if (state < 16) {
                aeState = 0;
                resultCallback.reset();
            }
        }
    }

    /**
     * Plays the click only when it is enabled and the sound still exists after release; the
     * shutter callback runs regardless.
     */
    private void notifyShutter() {
        if (shutterEnabled) {
            if (shutterSound != null) {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }
        }
        if (null != shutterCallback) {
            shutterCallback.onShutter(cameraId, false);
        }
    }

    /**
     * Under sessionLock, so updateRepeatingRequest cannot send to a session while it is being
     * closed.
     */
    private boolean closeSession() {
        synchronized (sessionLock) {
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
        }

        return true;
    }

    /**
     * A JPEG image has one plane; its bytes are copied from the buffer's position to its limit. An
     * image without planes gives null.
     */
    private byte[] readJpegBytes(Image image) {
        if (null == image.getPlanes() || image.getPlanes().length <= 0) {
            return null;
        }
        final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Matches Build.MODEL against two model substrings; those devices make attachRecorder wait for
     * the old session's onClosed.
     */
    private boolean isProblematicDevice() {
        String model;
        model = Build.MODEL;
        return model.contains("vivo X9Plus") || model.contains("MX6");

    }

    /**
     * Receives still images and applies the requested mirroring.
     */
    private class PictureImageListener extends ImageCaptureCallback {

        /**
         * Listens both for still images on the picture reader and for still capture events; the
         * camera id is fixed when startPreview creates it.
         */
        private final int cameraId;

        public PictureImageListener(int cameraId) {
            super();
            this.cameraId = cameraId;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireNextImage returns null when no new image is queued; nothing is then reported.
            Image image = reader.acquireNextImage();
            if (image != null) {
                byte[] jpeg;
                final int imageFormat = image.getFormat();
                if (imageFormat == ImageFormat.JPEG) {
                    jpeg = readJpegBytes(image);
                    if (jpeg != null) {
                        CooCamera.Mirror mirror = Camera2Impl.this.mirror;
                        // Only a mirror other than NONE rewrites the JPEG. The EXIF block is read
                        // first so it can be written back into the mirrored data.
                        if (mirror != null && mirror != CooCamera.Mirror.NONE) {
                            ExifData exif = ExifHelper.read(jpeg);
                            final int cw90 = ExifHelper.getRotation(exif);
                            // Mode 1 is used for horizontal mirroring of an unrotated image.
                            // A rotation of 90 or 270 swaps the axes, so horizontal then takes
                            // mode 2, and vertical takes mode 1.
                            jpeg = ImageUtils.mirrorJpeg(jpeg, (Camera2Impl.this.mirror == CooCamera.Mirror.HORIZONTAL) == (cw90 != 90 && 270 != cw90) ? 1 : 2);
                            // A null from mirrorJpeg skips the EXIF step and reaches
                            // pictureCallback as null.
                            if (jpeg != null) {
                                // If writing the EXIF fails, jpeg keeps the bytes mirrorJpeg
                                // returned.
                                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                                    exif.writeExif(jpeg, baos);
                                    jpeg = baos.toByteArray();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                } else if (image.getFormat() == ImageFormat.YUV_420_888) {
                    // YUV pictures are mirrored without regard to rotation: HORIZONTAL is type 1,
                    // VERTICAL type 2, anything else type 0.
                    final int width = image.getWidth();
                    final int height = image.getHeight();
                    final ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
                    final ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
                    final ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
                    final int rowStrideY = image.getPlanes()[0].getRowStride();
                    final int rowStrideU = image.getPlanes()[1].getRowStride();
                    final int pixelStrideU = image.getPlanes()[1].getPixelStride();

                    // Each plane is copied in full, sized by its buffer capacity.
                    byte[] y = new byte[yBuffer.capacity()];
                    byte[] u = new byte[uBuffer.capacity()];
                    byte[] v = new byte[vBuffer.capacity()];

                    yBuffer.get(y);
                    uBuffer.get(u);
                    vBuffer.get(v);
                    CooCamera.Mirror mirror = Camera2Impl.this.mirror;
                    if (mirror != null && CooCamera.Mirror.NONE != mirror) {
                        final int mirrorType = mirror == CooCamera.Mirror.HORIZONTAL ? 1 : (mirror == CooCamera.Mirror.VERTICAL ? 2 : 0);
                        // U and V planes share the same row stride
                        jpeg = ImageUtils.mirrorYUV420_888ToJpeg(y, rowStrideY, u, rowStrideU, v, rowStrideU, pixelStrideU, width, height, mirrorType);
                    } else {
                        // An unmirrored YUV capture is encoded with mirror type 0.
                        jpeg = ImageUtils.mirrorYUV420_888ToJpeg(y, rowStrideY, u, rowStrideU, v, rowStrideU, pixelStrideU, width, height, 0);
                    }
                } else {
                    // Other formats report null.
                    jpeg = null;
                }

                if (null != pictureCallback) {
                    pictureCallback.onPictureTaken(jpeg, cameraId);
                }
                // The reader was created for one image, so it must be closed before the next
                // picture can be acquired.
                image.close();
            }

        }

        /**
         * Runs once for each started request, so a 20-request burst plays the shutter 20 times.
         */
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                     @NonNull CaptureRequest request,
                                     long timestamp, long frameNumber) {
            notifyShutter();
        }

        /**
         * After the last request of a picture the state returns to 16, which resetTriggers
         * requires, so a precapture can then be cancelled.
         */
        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session,
                                               int sequenceId, long frameNumber) {
            setState(16);
            if (precaptureRequested) {
                resetTriggers();
            }
            isCapturing = false;
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
        }
    }

    /**
     * Replaces the repeating preview with one that locks AE. State 256 is set before sending so
     * the first results land in the monitor's lock case, and the repeating sequence id becomes
     * focusRequestId.
     */
    final void startAeLock() {
        if (cameraState.getValue() >= 16) {
            try {
                final RequestBuilder builder = new RequestBuilder(previewBuilder);
                builder.put(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE);
                setState(256);
                CaptureRequest request = builder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                        previewSurface);
                focusRequestId = captureSession.setRepeatingRequest(request,
                        resultCallback, captureHandler);
            } catch (CameraAccessException e) {
            }


        }

    }


    /**
     * Triggers autofocus as the first step of a still capture.
     */
    private void triggerAutoFocus() {
        // The state becomes 64 before sending so the trigger's result is handled by the monitor's
        // AF case. afTriggerRequested makes resetTriggers return AF to idle later.
        final RequestBuilder builder = new RequestBuilder(previewBuilder);
        builder.put(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);

        try {
            afTriggerRequested = true;
            setState(64);
            CaptureRequest request = builder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                    previewSurface);
            focusRequestId = captureSession.capture(request,
                    resultCallback, captureHandler);
        } catch (CameraAccessException e) {
        }

    }

    /**
     * Starts AE precapture metering as a single request. State 128 is set first so its results
     * reach the monitor's precapture case, and zslCaptureRequested arms captureZslPicture for
     * after the AE lock.
     */
    final void triggerPrecapture() {
        final RequestBuilder builder = new RequestBuilder(previewBuilder);
        builder.put(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        try {
            zslCaptureRequested = true;
            precaptureRequested = true;
            setState(128);

            CaptureRequest request = builder.build(cameraDevice, CameraDevice.TEMPLATE_PREVIEW,
                    previewSurface);
            focusRequestId = captureSession.capture(request,
                    resultCallback, captureHandler);
        } catch (CameraAccessException e) {
        }
    }

    /**
     * cameraHandler runs device and session callbacks and preview results, captureHandler runs
     * still and trigger results, and imageHandler runs the image readers' listeners.
     */
    private void startBackgroundThreads() {
        cameraThread = new HandlerThread("CameraBackground");
        cameraThread.start();
        imageThread = new HandlerThread("CameraImageAvailable");
        imageThread.start();
        captureThread = new HandlerThread("CameraCaptureCallback");
        captureThread.start();
        cameraHandler = new MainHandler(cameraThread.getLooper());
        imageHandler = new Handler(imageThread.getLooper());
        captureHandler = new Handler(captureThread.getLooper());
    }

    final void stopBackgroundThreads() {
        // All three quit first, so each join below ends once its pending messages are handled.
        cameraThread.quitSafely();
        imageThread.quitSafely();
        captureThread.quitSafely();
        try {
            // onClosed stops the threads from the camera thread itself, which cannot wait for itself.
            if (cameraThread != Thread.currentThread()) {
                cameraThread.join();
            }
            cameraThread = null;
            cameraHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            imageThread.join();
            imageThread = null;
            imageHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            captureThread.join();
            captureThread = null;
            captureHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the precapture trigger and returns the AF trigger to idle.
     */
    private void resetTriggers() {
        // Needs state 16 or above, which is why the completion callbacks set 16 before calling it.
        if (cameraState.getValue() >= 16) {
            if (precaptureRequested) {
                precaptureRequested = false;
                try {
                    // The cancel request is built from the bare preview template with only the
                    // preview surface, not from previewBuilder's settings.
                    CaptureRequest.Builder builder = cameraDevice
                            .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                            CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
                    builder.addTarget(previewSurface);
                    captureSession.capture(builder.build(), resultCallback, captureHandler);
                } catch (CameraAccessException e) {
                } catch (NullPointerException e) {
                    // A NullPointerException, for example from a device already cleared by
                    // closeCamera, ends the method before the AF reset.
                    return;
                } catch (IllegalStateException e) {
                }
            }
            // The AF idle trigger is sent as a new repeating request, which replaces the current
            // one.
            if (afTriggerRequested) {
                RequestBuilder builder = new RequestBuilder(previewBuilder);
                builder.put(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                try {
                    captureSession.setRepeatingRequest(builder.build(cameraDevice,
                            CameraDevice.TEMPLATE_PREVIEW, previewSurface), resultCallback, captureHandler);
                } catch (CameraAccessException | NullPointerException | IllegalStateException e) {
                }
            }
        }

    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.arg1;
            switch (what) {
                default:
                    break;
            }
        }
    }

    /**
     * Applies previewBuilder to the running session. At state 16 or above the repeating request is
     * resent, and while recording it uses TEMPLATE_RECORD to the preview and recorder surfaces.
     * Below 8 the state becomes 4, which startPreview requires. At 8 nothing happens until
     * restartPreview.
     */
    private void updateRepeatingRequest() {
        if (cameraState.getValue() >= 16) {
            synchronized (sessionLock) {
                if (null == cameraDevice || null == captureSession) {
                    return;
                }
                try {
                    if (recording) {
                        captureSession.setRepeatingRequest(previewBuilder.build(cameraDevice,
                                CameraDevice.TEMPLATE_RECORD,
                                previewSurface, recordSurface),
                                resultCallback, cameraHandler);
                    } else {
                        captureSession.setRepeatingRequest(buildPreviewRequest(),
                                resultCallback, cameraHandler);
                    }

                } catch (CameraAccessException | IllegalStateException e) {
                }
                return;
            }
        } else if (cameraState.getValue() < 8) {
            setState(4);
        }
    }

    private void applyParams(@NonNull PreviewParams params, boolean applyNow) {
        previewBuilder.copyFrom(params.getRequestSettings());

        long exposureTime = params.exposureTime;
        // SENSOR_EXPOSURE_TIME is in nanoseconds, so the cap is 31,250,000 ns, which is 1/32 s; in
        // int arithmetic 1,000,000,000 still fits.
        if (exposureTime > 1000 * 1000 * 1000 / 32) {
            previewBuilder.put(CaptureRequest.SENSOR_EXPOSURE_TIME,
                    1000 * 1000 * 1000 / 32L);
        } else {
            // With a manual ISO and exposure 0, an exposure of 100 s divided by the ISO is derived
            // and capped. Example: ISO 800 gives 125,000,000 ns, capped to 31,250,000, and ISO
            // 4000 gives 25,000,000, which is kept. The 1000L makes the product a long, since it
            // exceeds an int.
            if (params.isoValue != CameraCapabilities.IsoValue.AUTO && exposureTime == 0) {
                final Integer value = (Integer) previewBuilder.read(CaptureRequest.SENSOR_SENSITIVITY);
                if (value != null) {
                    long exposureAuto = 1000L * 1000 * 1000 * 100 / value;
                    exposureTime = Math.min(exposureAuto, 1000 * 1000 * 1000 / 32L);
                    previewBuilder.put(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
                }
            }
        }
        // captureBuilder follows previewBuilder after the exposure changes, so stills use the same
        // exposure.
        captureBuilder.copyFrom(previewBuilder);
        previewSize = params.getPreviewSize();
        captureSize = params.getPictureSize();

        // Without applyNow, the settings take effect with the next repeating request, such as
        // restartPreview's.
        if (applyNow) {
            updateRepeatingRequest();
        }

    }

    /**
     * Decides which uncaught thread exceptions count as handled: ThreadDeath never, names
     * containing RequestThread- always, and the exact name LegacyCameraCallback after routing it
     * to onError with code -1, which closes an open device and sets state 1.
     */
    @Override
    public boolean handleThreadException(Thread t, Throwable e) {
        String threadName = t.getName();
        if (e instanceof ThreadDeath) {
            return false;
        } else if (threadName.contains("RequestThread-")) {
            return true;
        } else if ("LegacyCameraCallback".contentEquals(threadName)) {
            deviceStateCallback.onError(cameraDevice, -1);
            return true;
        }
        return false;
    }

    /**
     * Refused while closed, for null, or for params that are not PreviewParams; accepted params
     * are stored for startPreview and takePicture.
     */
    @Override
    public boolean setParams(CameraParams cameraParams, boolean updateImmediately) {
        if (cameraState.getValue() == 1) {
            return false;
        }

        if (cameraParams == null) {
            return false;
        }

        if (!(cameraParams instanceof PreviewParams)) {
            return false;
        }

        this.cameraParams = cameraParams;
        applyParams((PreviewParams) cameraParams, updateImmediately);
        return true;
    }

    /**
     * The callback is stored in any state, but the trigger runs only with a live preview. State 32
     * sends results to the monitor's default case, where the repeating preview's results report
     * the lock. afCallback forwards only the first of its own results that carries an AF state.
     */
    @Override
    public void setFocusListener(FocusCallback callback) {
        focusCallback = callback;
        if (cameraState.getValue() < 16) {
            return;
        }

        CameraCaptureSession.CaptureCallback afCallback = new CameraCaptureSession.CaptureCallback() {

            private boolean hasCompleted = false;

            private void process(CaptureResult result) {
                if (result.get(CaptureResult.CONTROL_AF_STATE) != null) {
                    if (!hasCompleted) {
                        hasCompleted = true;
                        resultCallback.updateStates(result);
                    }
                }
            }

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                process(result);
            }

            @Override
            public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                            @NonNull CaptureRequest request,
                                            @NonNull CaptureResult partialResult) {
                process(partialResult);
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request,
                                        @NonNull CaptureFailure failure) {
                // A failed trigger request reports focus as failed.
                if (focusCallback != null) {
                    focusCallback.onAutoFocus(false, cameraId);
                }
            }
        };

        setState(32);
        final RequestBuilder builder = new RequestBuilder(previewBuilder);
        builder.put(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);
        try {
            if (captureSession != null) {
                captureSession.capture(builder.build(cameraDevice,
                        recording ? CameraDevice.TEMPLATE_RECORD
                                : CameraDevice.TEMPLATE_PREVIEW, previewSurface), afCallback, cameraHandler);
            } else {
                // Without a session no trigger can run, so the state goes back to 16.
                setState(16);
            }
        } catch (CameraAccessException | IllegalStateException e) {
        }

    }

    /**
     * The callback is cleared first, so results still in flight report no focus; the cancel
     * trigger is sent without a result callback.
     */
    @Override
    public void cancelFocus() {
        this.focusCallback = null;
        if (cameraState.getValue() < 16) {
            return;
        }
        setState(16);
        final RequestBuilder builder = new RequestBuilder(previewBuilder);
        builder.put(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        try {
            captureSession.capture(builder.build(cameraDevice, recording ?
                    CameraDevice.TEMPLATE_RECORD
                    : CameraDevice.TEMPLATE_PREVIEW, previewSurface), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {

        }
    }

    /**
     * Does nothing without a cameraState or when already closed.
     */
    @Override
    public void closeCamera() {
        if (cameraState == null || cameraState.getValue() == 1) {
            return;
        }

        // State 1 is set first, so a session configuring now is dropped by onConfigured and the
        // preview start is not reported.
        setState(1);

        if (captureSession != null) {
            closeSession();
            captureSession = null;
        }
        // ZSL resources exist only when canUseZsl held at open.
        if (canUseZsl()) {
            zslReprocessor.close();
        }

        cameraParams = null;
        previewBuilder = null;
        activeArraySize = null;
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        previewTexture = null;
        // The picture reader is closed; startPreview creates a new one.
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        previewSize = null;
        captureSize = null;

        try {
            // The lock is taken here and stays held until the device reports onClosed, which
            // releases it. A timeout returns without it.
            if (!cameraLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                return;
            }
            // The field is cleared before close, so code reading cameraDevice stops using the
            // closing device.
            if (null != cameraDevice) {
                CameraDevice device = cameraDevice;
                cameraDevice = null;
                device.close();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /**
     * Built on first use for the current cameraId; openCamera replaces it for the camera it opens.
     */
    @Override
    public CameraCapabilities getCameraCapabilities() {
        if (cameraCapabilities == null) {
            cameraCapabilities = new Camera2Capabilities(cameraCharacteristics[cameraId]);
        }

        return cameraCapabilities;
    }

    /**
     * Built lazily and only while a device is open, so it may stay null.
     */
    @Override
    public CameraParams getCameraParams() {
        if (cameraParams == null) {
            if (cameraDevice != null) {
                cameraParams = createCameraParams(cameraCapabilities);
            }
        }
        return cameraParams;
    }

    /**
     * The same listener receives open and close events. Opening is asynchronous: this call holds
     * cameraLock until DeviceStateCallback reports the result.
     */
    @Override
    public void openCamera(int cameraId, OpenListener callback, ErrorListener errorCallback) {
        this.cameraId = cameraId;
        openedCallback = callback;
        closedCallback = callback;
        this.errorCallback = errorCallback;

        // Before prepare the caller gets onOpenFailed. Once prepared, an id past the list, for
        // example 2 with two cameras, gets ERROR_CAMERA_DEVICE through errorCallback.
        if (null == cameraManager || !prepared || cameraCharacteristics.length <= cameraId) {
            if (prepared) {
                if (errorCallback != null) {
                    errorCallback.onError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE, cameraId);
                }
            } else if (callback != null) {
                openedCallback.onOpenFailed(cameraId, "Please check if Camera is prepared!");
            }
            return;
        }
        // Built before opening, since onOpened reads its hardware level.
        cameraCapabilities = new Camera2Capabilities(cameraCharacteristics[cameraId]);
        try {
            activeArraySize = cameraCharacteristics[this.cameraId]
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        } catch (IllegalArgumentException e) {
            // A characteristics lookup that throws leaves an empty active array rather than
            // aborting the open.
            activeArraySize = new Rect();
        }
        zslEnabled = cameraCapabilities.hasFeature(CameraCapabilities.Feature.ZSL_POST_PROCESS);


        try {
            // A timeout throws a RuntimeException, which none of the catches below handle, so it
            // reaches the caller.
            if (!cameraLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException(
                        "Time out waiting to lock camera opening");
            }
            cameraManager.openCamera(cameraIds[cameraId], deviceStateCallback,
                    cameraHandler);
        } catch (CameraAccessException e) {
            // A synchronous failure means no device callback will run, so the permit is released
            // here.
            e.printStackTrace();
            cameraLock.release();
            if (null != this.errorCallback) {
                this.errorCallback.onError(3,
                        this.cameraId);
            }
        } catch (InterruptedException e) {
            // Interruption happens while waiting, so no permit is held to release.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            cameraLock.release();
            if (null != this.errorCallback) {
                this.errorCallback.onError(3,
                        this.cameraId);
            }
        } catch (IllegalArgumentException e) {
            cameraLock.release();
            if (null != this.errorCallback) {
                this.errorCallback.onError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE,
                        this.cameraId);
            }
        }
    }

    /**
     * Only registers the listener; the recorder drives the session swap through attachRecorder.
     */
    @Override
    public void attachRecorder(VideoRecorder recorder) {
        recorder.setRecordListener(recorderListener);
    }

    @Override
    public void takePicture(CaptureReadyCallback captureReadyCallback) {
        this.captureReadyCallback = captureReadyCallback;

        final int currentState = cameraState.getValue();
        // Rejected before the preview runs, during a capture (512) and while recording.
        if (currentState < 16
                || currentState == 512 || recording) {
            if (null != this.captureReadyCallback) {
                this.captureReadyCallback.onCaptureRejected();
            }
            return;
        }
        // Example: AE CONVERGED with flash off goes straight to the burst. With AE still
        // searching, CONTINUOUS_PICTURE focus sends the AF trigger first, and other focus modes
        // start with precapture.
        isCapturing = true;
        // Metering runs first unless AE has converged without a forced flash, or AE is off
        if (!isLegacyDevice
                && (aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED
                || previewBuilder.isSet(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
                || previewBuilder.isSet(CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_SINGLE))
                && !previewBuilder.isSet(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_OFF)) {
            if (isReprocessing() && zslReprocessor.hasPendingCapture() && !isCapturing) {
                if (this.captureReadyCallback != null) {
                    this.captureReadyCallback.onCaptureRejected();
                }
                return;
            }
            // cameraParams must have been set through setParams.
            if (cameraParams.getFocusMode() == CameraCapabilities.FocusMode.CONTINUOUS_PICTURE) {
                triggerAutoFocus();
            } else {
                triggerPrecapture();
            }
        } else {
            // The burst goes out without changing the state; the sequence end resets it.
            captureZslBurst();
        }
    }


    /**
     * Reads every camera's characteristics and starts the threads. prepared becomes true only when
     * all of that succeeded, and a camera2 failure returns false.
     */
    @Override
    public boolean prepare(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraManagerHelper.INSTANCE.init(cameraManager);
        try {
            cameraIds = cameraManager.getCameraIdList();
            cameraCount = cameraIds.length;
            cameraCharacteristics = new CameraCharacteristics[cameraCount];
            for (int i = 0; i < cameraIds.length; i++) {
                cameraCharacteristics[i] = cameraManager.getCameraCharacteristics(cameraIds[i]);
            }
            shutterSound = new MediaActionSound();
            cameraState = new PreviewState();
            startBackgroundThreads();
            prepared = true;
            return true;
        } catch (CameraAccessException e) {
            return false;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getLensFacing(int cameraId) {
        CameraCharacteristics cameraCharacteristics = this.cameraCharacteristics[cameraId];
        if (null == cameraCharacteristics) {
            throw new IllegalStateException("Please prepare first.");
        }
        Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        // 0 for back or unknown, 1 for front, 2 for any other facing.
        int result = 0;
        if (null != facing) {
            if (facing == CameraCharacteristics.LENS_FACING_FRONT)
                result = 1;
            else if (facing != CameraCharacteristics.LENS_FACING_BACK)
                result = 2;
        }
        return result;
    }

    @Override
    public int getSensorOrientation(int cameraId) {
        // 0 when the characteristics lack an orientation.
        int orientation = 0;
        CameraCharacteristics cameraCharacteristics = this.cameraCharacteristics[cameraId];
        if (null != cameraCharacteristics) {
            Integer value = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (null != value) {
                orientation = value;
            }
        } else if (!prepared) {
            throw new IllegalStateException("Please prepare first.");
        }
        return orientation;
    }

    /**
     * Clearing prepared before closeCamera lets DeviceStateCallback.onClosed stop the threads;
     * with no camera open they stop here at once.
     */
    @Override
    public void release() {
        if (prepared) {
            prepared = false;
            closeCamera();
        }
        if (!isCameraOpened) {
            stopBackgroundThreads();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!cameraLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                            cameraLock.release();
                        }
                    } catch (InterruptedException ignored) {
                    } finally {
                        cameraLock.release();
                    }
                }
            }).start();
        }

        // Released after closing, so notifyShutter then finds no sound.
        if (null != shutterSound) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    @Override
    public void setContinuousFocusListener(ContinuousFocusCallback callback) {
        continuousFocusCallback = callback;
    }

    @Override
    public void setFaceListener(FaceDetectionListener listener) {
        // Face detection results are not delivered; the listener is ignored
        synchronized (faceLock) {
        }
    }

    /**
     * Takes effect at the next startPreview, which creates the YUV reader only when a callback is
     * set. Clearing it drops the reader from the next preview request built by
     * buildPreviewRequest.
     */
    @Override
    public void setYuvCallback(YuvCallback callback) {
        yuvCallback = callback;
    }

    /**
     * Needs cameraParams and state 4, which is reached after opening through setParams with
     * updateImmediately. It then rebuilds the preview surface and readers and asks for a new
     * session, whose onConfigured sets 8 for restartPreview.
     */
    @Override
    public boolean startPreview(SurfaceTexture texture) {
        if (cameraState.getValue() < 4 || texture == null) {
            return false;
        }
        setState(4);

        if (captureSession != null && !closeSession()) {
            setState(1);
            return false;
        }

        CameraParams params;
        try {
            previewTexture = texture;
            params = cameraParams;
            CameraSize previewSize = params.getPreviewSize();
            int w = previewSize.getWidth();
            int h = previewSize.getHeight();
            // Non-positive sizes fall back to 1280 x 720, for the preview here and for pictures
            // below.
            if (w <= 0 || h <= 0) {
                h = 720;
                w = 1280;
            }
            // camera2 takes the output size of a SurfaceTexture stream from its default buffer
            // size.
            previewTexture.setDefaultBufferSize(w, h);
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            previewSurface = new Surface(previewTexture);

            CameraSize size = params.getPictureSize();

            int width = size.getWidth();
            int height = size.getHeight();
            if (width <= 0 || height <= 0) {
                width = 1280;
                height = 720;
            }
            int format = params.getPictureFormat();

            // A new picture listener per session, bound to the current cameraId.
            photoCallback = new PictureImageListener(cameraId);

            if (previewReader != null) {
                previewReader.close();
            }
            previewReader = ImageReader.newInstance(width, height, format, 1);
            previewReader.setOnImageAvailableListener(photoCallback, imageHandler);

            if (yuvReader != null) {
                yuvReader.close();
            }


            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);
            surfaces.add(previewReader.getSurface());
            if (null != yuvCallback) {
                yuvListener = new YuvImageListener(cameraId);
                yuvReader = ImageReader.newInstance(w, h, ImageFormat.YUV_420_888, 2);
                yuvReader.setOnImageAvailableListener(yuvListener, imageHandler);
                surfaces.add(yuvReader.getSurface());
            } else {
                yuvListener = null;
            }
            try {

                if (isReprocessing()) {
                    zslReprocessor.configure(previewReader, size);
                    ImageReader imageReader = zslReprocessor.getReprocessReader();
                    final InputConfiguration zslInputConfig = new InputConfiguration(imageReader.getWidth(),
                            imageReader.getHeight(), imageReader.getImageFormat());
                    surfaces.add(imageReader.getSurface());
                    cameraDevice.createReprocessableCaptureSession(zslInputConfig, surfaces,
                            sessionStateCallback, cameraHandler);
                } else {
                    // Session creation is asynchronous; sessionStateCallback stores the result.
                    cameraDevice.createCaptureSession(surfaces, sessionStateCallback, cameraHandler);
                }

            } catch (CameraAccessException | NullPointerException | IllegalArgumentException e) {
                // Errors during session creation are reported through errorCallback.
                if (errorCallback != null) {
                    errorCallback.onError(3, cameraId);
                }
            }
        } catch (NullPointerException e) {
            // Missing cameraParams or sizes end the call with false, leaving the state at 4.
            return false;
        }
        return true;
    }

    /**
     * Non-static, so each subclass needs a Camera2Impl as its enclosing instance. updateStates
     * receives results, and setState calls reset.
     */
    abstract class ResultCallback extends CameraCaptureSession.CaptureCallback {

        public abstract void updateStates(CaptureResult result);

        public abstract void reset();
    }

    @Override
    public void stopRepeating() {
        if (cameraState.getValue() < 16) {
            return;
        }
        // For one device model the session is closed instead of stopped.
        if (Build.MODEL.contains("Redmi 6 Pro")) {
            closeSession();
        } else {
            try {
                if (captureSession != null) {
                    captureSession.stopRepeating();
                    captureSession.abortCaptures();
                }
            } catch (CameraAccessException | IllegalStateException e) {
            }
        }

    }

    /**
     * Stores the callbacks and mirror even when the preview is not running, then takes one
     * picture. Unlike takePicture it does not set isCapturing, so unless a takePicture is still
     * running, the precapture step locks AE and then calls captureZslPicture.
     */
    @Override
    public void capturePhoto(PictureListener callback, ShutterCallback shutterCallback,
                             boolean enableShutter, CooCamera.Mirror mirror) {
        this.pictureCallback = callback;
        this.shutterCallback = shutterCallback;
        this.shutterEnabled = enableShutter;
        this.mirror = mirror;
        if (cameraState.getValue() < 16) {
            return;
        }

        if (recording) {
            if (captureSession != null) {
                try {
                    // While recording, a single video snapshot goes to the still reader kept in
                    // the record session.
                    captureSession.capture(previewBuilder
                            .build(cameraDevice,
                                    CameraDevice.TEMPLATE_VIDEO_SNAPSHOT,
                                    previewReader.getSurface()), photoCallback, captureHandler);
                } catch (CameraAccessException | IllegalStateException e) {
                }
            }
        } else if (!isLegacyDevice
                && (aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED
                || previewBuilder.isSet(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
                || previewBuilder.isSet(CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_SINGLE))
                && !previewBuilder.isSet(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_OFF)) {
            if (isReprocessing() && zslReprocessor.hasPendingCapture()) {
                return;
            }
            if (cameraParams.getFocusMode() == CameraCapabilities.FocusMode.CONTINUOUS_PICTURE) {
                triggerAutoFocus();
            } else {
                triggerPrecapture();
            }
        } else {
            // With a reprocess capture pending, only the shutter is signalled.
            if (!isLegacyDevice && isReprocessing() && zslReprocessor.hasPendingCapture()) {
                notifyShutter();
                return;
            }
            captureStill();
        }
    }

    /**
     * One object serves as both capture callback and image listener.
     */
    private abstract static class ImageCaptureCallback extends CameraCaptureSession.CaptureCallback implements
            ImageReader.OnImageAvailableListener {

    }

    private class YuvImageListener implements ImageReader.OnImageAvailableListener {
        private final int cameraId;

        public YuvImageListener(int cameraId) {
            this.cameraId = cameraId;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Each frame is converted and then closed even without a callback, so the two-image
            // reader does not fill up.
            Image image = reader.acquireNextImage();
            if (image != null) {
                byte[] imageData = ImageUtils.imageToBytes(image, ImageFormat.YUV_420_888);
                if (null != yuvCallback) {
                    yuvCallback.onYuvFrame(imageData, ImageFormat.YUV_420_888, cameraId);
                }
                image.close();
            }
        }
    }

    /**
     * Starts the repeating preview on a configured session and reports the preview start through
     * the given listener.
     */
    @Override
    public boolean restartPreview(PreviewStartListener callback, int cameraId) {
        // Cleared so the first result of the new sequence reports the start again.
        previewStarted = false;
        if (this.stateCallback != callback) {
            this.stateCallback = callback;
        }
        boolean locked = false;
        try {
            // The timeout path throws without holding a permit.
            if (!cameraLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException(
                        "Time out waiting to lock camera closing");
            }
            locked = true;
            if (cameraState.getValue() == 1) {
                return false;
            }
            // Only state 8 proceeds. In any other open state the restart is parked in
            // pendingPreviewRestart and false is returned, to be run by onConfigured.
            if (cameraState.getValue() != 8) {
                // Restart once the session is configured
                this.pendingPreviewRestart = true;
                if (cameraState.getValue() == 8) {
                    this.pendingPreviewRestart = false;
                } else {
                    return false;
                }
            }

            if (captureSession != null) {
                // The sequence id lets AfAeStateMonitor recognise this request's first result.
                startPreviewSequenceId = captureSession.setRepeatingRequest(buildPreviewRequest(),
                        resultCallback, cameraHandler);
                // State 16 enables capture, focus and repeating-request updates.
                setState(16);
                if (isReprocessing()) {
                    zslReprocessor.start(this.cameraDevice, captureSession);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException | IllegalStateException e) {
            return false;
        } finally {

            // Releases only a permit this call took.
            if (locked) {
                cameraLock.release();
            }
        }
        return true;
    }
}
