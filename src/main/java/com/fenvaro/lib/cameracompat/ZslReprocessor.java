/*
 * Keeps a private-format ImageReader for zero-shutter-lag reprocessing when the camera reports ZSL
 * sizes. It also hands out a capture callback that forwards the shutter and the completion to its
 * Callback. init must run before configure, since configure builds the reader only after init
 * found ZSL sizes. close releases the reader.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;

import androidx.annotation.NonNull;

/**
 * Zero-shutter-lag reprocessing for cameras that offer it. Camera2Impl does not reprocess
 * (isReprocessing() is false), so only the reader a reprocessable session needs is kept here,
 * and a capture through it reports back to Camera2Impl like any still.
 */
class ZslReprocessor {
    private final Callback callback;
    private boolean available;
    private ImageReader reprocessReader;

    ZslReprocessor(Callback callback) {
        this.callback = callback;
    }

    void init(Camera2Capabilities capabilities) {
        // An empty list of ZSL sizes leaves the feature off, and configure then builds no reader.
        available = !capabilities.getZslSizes().isEmpty();
    }

    void configure(ImageReader stillReader, CameraSize size) {
        // Closing first releases the reader of an earlier configuration, so reconfiguring never
        // leaves two open readers.
        close();
        if (available) {
            // The reader matches size and holds at most two images at once.
            reprocessReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.PRIVATE, 2);
        }
    }

    ImageReader getReprocessReader() {
        return reprocessReader;
    }

    void prepareCapture() {
    }

    CameraCaptureSession.CaptureCallback getCaptureCallback() {
        // Returns a new callback on each call. The capture start is reported as the shutter
        // moment, and the completion ends the capture for the Callback.
        return new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                         long timestamp, long frameNumber) {
                callback.onShutter();
            }

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                callback.onCaptureFinished();
            }
        };
    }

    boolean hasPendingCapture() {
        return false;
    }

    void start(CameraDevice device, CameraCaptureSession session) {
    }

    void onCaptureResult(TotalCaptureResult result) {
    }

    void close() {
        if (reprocessReader != null) {
            reprocessReader.close();
            // Nulled after closing, so getReprocessReader then returns null and a second close
            // does nothing.
            reprocessReader = null;
        }
    }

    interface Callback {
        boolean isPrecaptureNeeded();

        int getAeState();

        void onCaptureFinished();

        RequestBuilder getPreviewBuilder();

        void onShutter();
    }
}
