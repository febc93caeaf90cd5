/*
 * Fills the shared capability lists once, in the constructor, from a Camera2
 * CameraCharacteristics. JPEG, MediaRecorder and SurfaceTexture output sizes become the picture,
 * video and preview sizes. A non-legacy hardware level adds video snapshot, and private
 * reprocessing adds ZSL with its input sizes. Nothing changes after construction, so the getters
 * return the lists as they were built.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Capabilities read from a Camera2 device's characteristics.
 */
class Camera2Capabilities extends CameraCapabilities {
    private final ArrayList<Size> zslSizes = new ArrayList<>();
    private final int hardwareLevel;

    Camera2Capabilities(CameraCharacteristics characteristics) {
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // A missing level is treated as LEGACY, the most limited level, so an unknown device is
        // granted no video snapshot.
        hardwareLevel = level == null ? CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY : level;
        if (hardwareLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            features.add(Feature.VIDEO_SNAPSHOT);
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            addSizes(pictureSizes, map.getOutputSizes(ImageFormat.JPEG));
            // Passing a class asks for sizes that surface type can receive. MediaRecorder gives
            // recording sizes, and SurfaceTexture on the next line gives preview sizes.
            addSizes(videoSizes, map.getOutputSizes(MediaRecorder.class));
            addSizes(previewSizes, map.getOutputSizes(SurfaceTexture.class));
        }
        int[] abilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // ZSL needs both the capability and the stream map, because its input sizes come from the
        // map. Without either one, zslSizes stays empty.
        if (map != null && abilities != null && Arrays.stream(abilities).anyMatch(
                a -> a == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING)) {
            features.add(Feature.ZSL_POST_PROCESS);
            // PRIVATE is the opaque format that reprocessing takes as input. A null result leaves
            // the feature set but adds no sizes.
            Size[] inputs = map.getInputSizes(ImageFormat.PRIVATE);
            if (inputs != null) {
                zslSizes.addAll(Arrays.asList(inputs));
            }
        }
    }

    /**
     * A null array, which getOutputSizes can return for an unsupported format or class, adds
     * nothing.
     */
    private static void addSizes(List<CameraSize> list, Size[] sizes) {
        if (sizes != null) {
            for (Size size : sizes) {
                list.add(new CameraSize(size.getWidth(), size.getHeight()));
            }
        }
    }

    /**
     * The input sizes for reprocessing; empty without the ZSL feature.
     */
    ArrayList<Size> getZslSizes() {
        return zslSizes;
    }

    /**
     * One of the INFO_SUPPORTED_HARDWARE_LEVEL values, or LEGACY when the device reported none.
     */
    int getHardwareLevel() {
        return hardwareLevel;
    }
}
