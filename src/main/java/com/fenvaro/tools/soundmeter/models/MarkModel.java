/*
 * All four fields are zero or null after the no-arg constructor, so a new mark is a user's mark at
 * time zero until its setters run.
 */
package com.fenvaro.tools.soundmeter.models;

/**
 * One mark on a record's timeline; also one sample of a waveform.
 */
public class MarkModel {
    /** In tenths of a second. */
    private int markTime;
    /**
     * A whole number: any fraction of a level is lost before it is stored here.
     */
    private int markDb;
    private String markNotes;
    /** 0 a user's mark, 1 the minimum, 2 the maximum. */
    private int markDbMaxOrMin;

    public MarkModel() {
    }

    public int getMarkTime() {
        return markTime;
    }

    public void setMarkTime(int markTime) {
        this.markTime = markTime;
    }

    public int getMarkDb() {
        return markDb;
    }

    public void setMarkDb(int markDb) {
        this.markDb = markDb;
    }

    public String getMarkNotes() {
        return markNotes;
    }

    public void setMarkNotes(String markNotes) {
        this.markNotes = markNotes;
    }

    public int getMarkDbMaxOrMin() {
        return markDbMaxOrMin;
    }

    public void setMarkDbMaxOrMin(int markDbMaxOrMin) {
        this.markDbMaxOrMin = markDbMaxOrMin;
    }
}
