/*
 * A mutable bag of camera settings. The setters only store values, and a backend subclass such as
 * PreviewParams turns them into capture request keys. The constructor calls reset, so a new
 * instance starts at the defaults. previewSize and pictureSize are not part of reset and keep
 * whatever was set.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.location.Location;

/**
 * The settings a backend applies to the preview and to still captures. reset brings back the
 * defaults: continuous focus, flash off, JPEG at quality 80 and rotation 0.
 */
public class CameraParams {
    PointF focusPoint;
    /**
     * Level 0 shows the full sensor. Level 1 halves the width and height, and level 3 shows a
     * quarter of each.
     */
    int zoomLevel;
    CameraCapabilities.FocusMode focusMode;
    /**
     * Null leaves CONTROL_AWB_MODE out of the request, so the template's value applies.
     */
    Integer whiteBalance;
    /**
     * A byte, matching the type of the JPEG_QUALITY key.
     */
    byte jpegQuality;
    int rotation;
    CameraSize thumbnailSize;
    GpsData location;
    /**
     * An ImageFormat constant, JPEG by default.
     */
    int format;
    CameraSize previewSize;
    CameraSize pictureSize;
    CameraCapabilities.FlashMode flashMode;

    public CameraParams() {
        reset();
    }

    /**
     * previewSize and pictureSize are left alone, so a reset keeps the chosen sizes.
     */
    public void reset() {
        focusPoint = null;
        zoomLevel = 0;
        focusMode = CameraCapabilities.FocusMode.CONTINUOUS_PICTURE;
        whiteBalance = null;
        jpegQuality = 80;
        rotation = 0;
        thumbnailSize = null;
        location = null;
        format = ImageFormat.JPEG;
        flashMode = CameraCapabilities.FlashMode.OFF;
    }

    /**
     * The touched point, in 0..1 of the sensor's width and height, that focus and metering
     * aim at; null for the whole frame.
     */
    public void setCaptureParams(PointF focusPoint) {
        this.focusPoint = focusPoint;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setFocusMode(CameraCapabilities.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    /**
     * A CONTROL_AWB_MODE value.
     */
    public void setWhiteBalance(Integer whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void setJpegQuality(byte jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    /**
     * The clockwise rotation, in degrees, that the JPEG's orientation records.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setThumbnailSize(CameraSize thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public void setLocation(GpsData location) {
        this.location = location;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(CameraSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setFlashMode(CameraCapabilities.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    public CameraSize getPictureSize() {
        return pictureSize;
    }

    public int getPictureFormat() {
        return format;
    }

    public CameraCapabilities.FocusMode getFocusMode() {
        return focusMode;
    }

    /**
     * Where and when a photo was taken, written into its EXIF.
     */
    public static class GpsData {
        final Location location;

        /**
         * time is in milliseconds since the epoch, the unit Location.setTime takes. provider names
         * the source of the fix.
         */
        public GpsData(double latitude, double longitude, double altitude, long time, String provider) {
            location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setTime(time);
        }
    }
}
