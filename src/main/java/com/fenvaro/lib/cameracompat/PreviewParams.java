/*
 * The Camera2 form of CameraParams, which also knows the sensor's active array. getRequestSettings
 * reads the current fields on every call and returns a fresh RequestBuilder. The backend can
 * therefore build a preview or capture request from the latest settings, touching a device only
 * when it builds.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

/**
 * CameraParams of a Camera2 device, turned into capture request keys by getRequestSettings.
 * exposureTime (ns, 0 for auto) and isoValue stay at auto: nothing here sets them.
 */
class PreviewParams extends CameraParams {
    long exposureTime;
    CameraCapabilities.IsoValue isoValue = CameraCapabilities.IsoValue.AUTO;
    /**
     * Sensor coordinates for crop and metering. When it is null or empty, no crop and no focus
     * regions are set.
     */
    private final Rect activeArray;

    /**
     * Fails like the device does when it is closed; template is the one the settings are for.
     */
    PreviewParams(CameraDevice device, int template, Rect activeArray, CameraSize preview, CameraSize picture)
            throws CameraAccessException {
        device.createCaptureRequest(template);
        this.activeArray = activeArray;
        previewSize = preview;
        pictureSize = picture;
    }

    RequestBuilder getRequestSettings() {
        RequestBuilder settings = new RequestBuilder();
        settings.put(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        settings.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        settings.put(CaptureRequest.CONTROL_AF_MODE, focusMode.afMode);
        // Only TORCH lights the flash; any other mode turns it off.
        settings.put(CaptureRequest.FLASH_MODE, flashMode == CameraCapabilities.FlashMode.TORCH
                ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        if (whiteBalance != null) {
            settings.put(CaptureRequest.CONTROL_AWB_MODE, whiteBalance);
        }
        settings.put(CaptureRequest.JPEG_QUALITY, jpegQuality);
        // Written as set, with no rounding to a multiple of 90 here.
        settings.put(CaptureRequest.JPEG_ORIENTATION, rotation);
        if (thumbnailSize != null) {
            settings.put(CaptureRequest.JPEG_THUMBNAIL_SIZE, new Size(thumbnailSize.getWidth(), thumbnailSize.getHeight()));
        }
        if (location != null) {
            settings.put(CaptureRequest.JPEG_GPS_LOCATION, location.location);
        }
        if (activeArray != null && !activeArray.isEmpty()) {
            // Zoom level n shows 1/(n+1) of the sensor's width and height, around its centre.
            int dx = activeArray.width() * zoomLevel / (2 * (zoomLevel + 1));
            int dy = activeArray.height() * zoomLevel / (2 * (zoomLevel + 1));
            settings.put(CaptureRequest.SCALER_CROP_REGION, new Rect(activeArray.left + dx, activeArray.top + dy,
                    activeArray.right - dx, activeArray.bottom - dy));
            if (focusPoint != null) {
                // A tenth of the sensor around the touched point.
                int w = activeArray.width() / 10;
                int h = activeArray.height() / 10;
                int cw = activeArray.width() - 2 * dx;
                int ch = activeArray.height() - 2 * dy;
                // Clamped so the whole rectangle stays inside the cropped view. A point at the
                // edge, or outside 0 to 1, pins the rectangle to that edge.
                int x = dx + Math.max(0, Math.min((int) (focusPoint.x * cw) - w / 2, cw - w));
                int y = dy + Math.max(0, Math.min((int) (focusPoint.y * ch) - h / 2, ch - h));
                MeteringRectangle[] area = {new MeteringRectangle(x, y, w, h, MeteringRectangle.METERING_WEIGHT_MAX - 1)};
                settings.put(CaptureRequest.CONTROL_AF_REGIONS, area);
                settings.put(CaptureRequest.CONTROL_AE_REGIONS, area);
            }
        }
        return settings;
    }
}
