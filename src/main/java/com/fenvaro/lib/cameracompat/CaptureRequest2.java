/*
 * Holds the touch-focus state of the camera screen and relays user actions to a CaptureListener.
 * The host supplies the geometry: preview rectangle, mirroring and display orientation. focusAt
 * turns a tap into a sensor point from 0 to 1 and signals a settings change. reset and clear drop
 * the point, and getCaptureParams hands it to the params.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * The user's capture requests on an open camera: take a picture, focus at a touched point, reset.
 * It tells CooCamera through CaptureListener, which applies them to the backend.
 */
public class CaptureRequest2 {
    private final CaptureListener listener;
    private boolean flipped;
    /**
     * Starts empty, so focusAt ignores taps until setPreviewRect gives real bounds.
     */
    private Rect previewRect = new Rect();
    /**
     * Expected in steps of 90, because focusAt rotates the point once for each started 90 degrees.
     */
    private int displayOrientation;
    private PointF focusPoint;

    /**
     * info is the host's capture state; none of it is needed here.
     */
    public CaptureRequest2(Info info, CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * A front camera: its preview is shown mirrored.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Nothing here depends on the camera's capabilities.
     */
    public void setCapabilities(CameraCapabilities capabilities) {
    }

    public void setPreviewRect(Rect previewRect) {
        this.previewRect = previewRect;
    }

    /**
     * The clockwise rotation, in degrees, from the sensor to the screen.
     */
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /**
     * The preview runs: the request is ready for the user.
     */
    public void prepare() {
        listener.onIdle();
    }

    /**
     * The camera closed or failed: the request lets go of it.
     */
    public void clear() {
        focusPoint = null;
        listener.onRelease();
    }

    /**
     * Drops a touched focus point, back to focus over the whole frame.
     */
    public void reset() {
        focusPoint = null;
        listener.onReset();
    }

    public void capture() {
        // The shutter is signalled only when onTakePicture accepted the capture.
        if (listener.onTakePicture()) {
            listener.onShutter();
        }
    }

    /**
     * Turns a tap on the preview into a point on the sensor: undoes the mirror and the display
     * rotation.
     */
    public void focusAt(int x, int y) {
        // Null or empty bounds would mean dividing by a zero width or height.
        if (previewRect == null || previewRect.isEmpty()) {
            return;
        }
        // Scales the tap to 0 to 1 within the preview. A tap outside the rectangle gives values
        // outside that range, and they are kept.
        float u = (float) (x - previewRect.left) / previewRect.width();
        float v = (float) (y - previewRect.top) / previewRect.height();
        if (flipped) {
            u = 1 - u;
        }
        // Each 90-degree step turns the point a quarter turn, so (u, v) becomes (v, 1 - u). With
        // display 90, a tap at (0.2, 0.3) becomes (0.3, 0.8).
        for (int degrees = displayOrientation; degrees > 0; degrees -= 90) {
            float t = u;
            u = v;
            v = 1 - t;
        }
        focusPoint = new PointF(u, v);
        // Tells the listener to reapply the params; the point reaches them through
        // getCaptureParams.
        listener.onSettingsChanged();
    }

    public boolean hasFocus() {
        return focusPoint != null;
    }

    /**
     * A touched point is focused once, not continuously.
     */
    public CameraCapabilities.FocusMode getFocus() {
        // Always AUTO, whether or not a point is set.
        return CameraCapabilities.FocusMode.AUTO;
    }

    /**
     * Nothing chooses a white balance here.
     */
    public boolean hasWhiteBalance() {
        return false;
    }

    public Integer getWhiteBalance() {
        return null;
    }

    /**
     * The touched point for focus and metering, or null; the same for photo and video.
     */
    public PointF getCaptureParams(boolean video) {
        return focusPoint;
    }

    /**
     * The host's capture state.
     */
    public interface Info {
    }

    public interface CaptureListener {
        boolean onTakePicture();

        void onReset();

        void onIdle();

        void onShutter();

        void onSettingsChanged();

        void onRelease();

        void onCaptureFinished();
    }
}
