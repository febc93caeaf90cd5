/*
 * Base holder of a camera's capabilities. A backend subclass fills the package-visible lists and
 * feature set, and callers read them through the getters and hasFeature. It also declares the mode
 * enums that CameraParams uses.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * What a camera offers: its output sizes and features.
 */
public class CameraCapabilities {
    /**
     * The getters return these lists themselves, not copies, so a caller that edits one edits the
     * capabilities.
     */
    final List<CameraSize> pictureSizes = new ArrayList<>();
    final List<CameraSize> videoSizes = new ArrayList<>();
    final List<CameraSize> previewSizes = new ArrayList<>();
    /**
     * Starts empty, so a feature counts only if a backend added it.
     */
    final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);

    public List<CameraSize> getSupportedPictureSizes() {
        return pictureSizes;
    }

    public List<CameraSize> getSupportedVideoSizes() {
        return videoSizes;
    }

    public List<CameraSize> getSupportedPreviewSizes() {
        return previewSizes;
    }

    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    public enum Feature {
        VIDEO_SNAPSHOT, ZSL_POST_PROCESS
    }

    public enum FlashMode {
        OFF, TORCH
    }

    /**
     * Each mode with its CONTROL_AF_MODE value.
     */
    public enum FocusMode {
        AUTO(CaptureRequest.CONTROL_AF_MODE_AUTO), CONTINUOUS_PICTURE(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        /**
         * PreviewParams writes this straight into the request, so each constant must carry a valid
         * AF mode.
         */
        final int afMode;

        FocusMode(int afMode) {
            this.afMode = afMode;
        }
    }

    public enum IsoValue {
        AUTO
    }
}
