/*
 * Stores capture request settings as a key-to-value map that needs no device, so they can be
 * copied and edited freely. build applies them to a fresh builder made from the device's template
 * and adds the target surfaces. The LinkedHashMap keeps the order in which keys were first put,
 * and build sets them in that order.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Capture request keys kept apart from any device, so that they can be copied, changed and then
 * built into a request for a template and targets.
 */
class RequestBuilder {
    private final Map<CaptureRequest.Key<?>, Object> values = new LinkedHashMap<>();

    RequestBuilder() {
    }

    RequestBuilder(RequestBuilder copy) {
        // A shallow copy: the maps are separate, but value objects such as a Rect are shared
        // between them.
        values.putAll(copy.values);
    }

    <T> void put(CaptureRequest.Key<T> key, T value) {
        values.put(key, value);
    }

    Object read(CaptureRequest.Key<?> key) {
        return values.get(key);
    }

    <T> boolean isSet(CaptureRequest.Key<T> key, T value) {
        // Compares with value's equals, so a null value throws. An unset key gives false.
        return value.equals(values.get(key));
    }

    /**
     * Takes the other's keys in place of its own.
     */
    void copyFrom(RequestBuilder other) {
        // Cleared first, so keys the other builder lacks do not survive.
        values.clear();
        values.putAll(other.values);
    }

    @SuppressWarnings("unchecked")
    CaptureRequest build(CameraDevice device, int template, Surface... targets) throws CameraAccessException {
        // Keys not stored here keep the template's defaults.
        CaptureRequest.Builder builder = device.createCaptureRequest(template);
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : values.entrySet()) {
            // The unchecked cast holds because put ties each value's type to its key, and the
            // copies only move such pairs.
            builder.set((CaptureRequest.Key<Object>) entry.getKey(), entry.getValue());
        }
        for (Surface target : targets) {
            builder.addTarget(target);
        }
        return builder.build();
    }
}
