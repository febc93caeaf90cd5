/*
 * An immutable pair, but only the level has a getter, so readers of a list of points get each
 * level by its position.
 */
package com.fenvaro.tools.soundmeter.models;

/**
 * A point of the live chart: its time in tenths of a second and its level.
 */
public class SpectrumModel {
    private final int time;
    private final float db;

    public SpectrumModel(int time, float db) {
        this.time = time;
        this.db = db;
    }

    public float getDb() {
        return db;
    }
}
