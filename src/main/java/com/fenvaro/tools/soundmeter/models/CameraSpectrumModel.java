/*
 * A point with a fixed height set at construction and a width that setWidth can change later; both
 * are plain floats with no range checks.
 */
package com.fenvaro.tools.soundmeter.models;

/**
 * A point of the camera overlay's trace.
 */
public class CameraSpectrumModel {
    private final float height;
    private float width;

    public CameraSpectrumModel(float height, float width) {
        this.height = height;
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
