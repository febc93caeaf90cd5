/*
 * Applies CameraDevice lifecycle events to the shared fields of Camera2Impl. onOpened stores the
 * device, creates empty request builders and moves the state to 2 before telling openedCallback.
 * onClosed moves it to 1, drops the session and device and tells closedCallback. onDisconnected
 * and onError close the device, and onError also reports the error code.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

/**
 * Device callbacks for Camera2Impl. onOpened and onClosed release cameraLock to finish the open or close call
 * that took it.
 */
class DeviceStateCallback extends CameraDevice.StateCallback {

    final Camera2Impl camera;

    DeviceStateCallback(Camera2Impl camera) {
        this.camera = camera;
    }

    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        String logicalId = cameraDevice.getId();
        int deviceId = Integer.parseInt(logicalId);
        camera.cameraLock.release();
        camera.cameraDevice = cameraDevice;
        camera.isCameraOpened = true;
        // Relies on cameraCapabilities, which openCamera builds before requesting the device.
        camera.isLegacyDevice = camera.cameraCapabilities.getHardwareLevel() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;

        if (camera.canUseZsl()) {
            camera.zslReprocessor.init(camera.cameraCapabilities);
        }

        // Fresh builders hold no settings until setParams fills them.
        camera.previewBuilder = new RequestBuilder();
        camera.captureBuilder = new RequestBuilder();
        camera.setState(2);

        if (camera.openedCallback != null) {
            camera.openedCallback.onOpened(camera.cameraId);
        }
    }

    @Override
    public void onClosed(@NonNull CameraDevice cameraDevice) {
        String logicalId = cameraDevice.getId();
        int deviceId = Integer.parseInt(logicalId);
        // State 1 comes first, so setState clears aeState and the monitor's frames.
        camera.setState(1);
        synchronized (camera.sessionLock) {
            if (null != camera.captureSession) {
                camera.captureSession = null;
            }
        }
        camera.cameraDevice = null;
        // Releases the permit that closeCamera kept, or that a failed openCamera took.
        camera.cameraLock.release();
        camera.isCameraOpened = false;
        if (null != camera.closedCallback) {
            camera.closedCallback.onClosed(camera.cameraId);
        }

        // prepared is cleared by release, so the threads stop here on the camera thread, where
        // stopBackgroundThreads skips joining itself.
        if (!camera.prepared) {
            camera.stopBackgroundThreads();
        }

    }

    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        String logicalId = cameraDevice.getId();
        int deviceId = Integer.parseInt(logicalId);
        cameraDevice.close();
        // The fields are cleared only when the device's numeric id equals cameraId.
        if (camera.cameraId == deviceId) {
            camera.cameraDevice = null;
            camera.isCameraOpened = false;
        }
    }

    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        // When opened, the stored device is closed; otherwise the passed one is, which
        // handleThreadException may pass as null.
        if (camera.isCameraOpened) {
            camera.setState(1);
            camera.cameraDevice.close();
            camera.cameraDevice = null;
        } else if (cameraDevice != null) {
            cameraDevice.close();
        }
        // The closed callback releases cameraLock even if the device never opened, so a failed open
        // does not block the next one.
        camera.isCameraOpened = false;
        if (camera.errorCallback != null) {
            camera.errorCallback.onError(error, camera.cameraId);
        }
    }
}
