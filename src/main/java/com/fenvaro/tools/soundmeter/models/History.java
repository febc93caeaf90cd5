/*
 * A plain mutable record that HistoryRepository fills from a history row and writes back column by
 * column, and that Gson turns into JSON by its field names. Renaming a field changes both the JSON
 * key and the getter and setter the repository calls. The table's column names are spelled out
 * separately in HistoryRepository.
 */
package com.fenvaro.tools.soundmeter.models;

/**
 * One saved measurement. Gson writes these field names into a cloud backup's history.json.
 */
public class History {
    /**
     * Comes from the row's key when read. HistoryRepository.toValues never writes it, so setting
     * it before an insert or update has no effect on the stored row.
     */
    private int id;
    private String title;
    private String startTime;
    private int duration;
    private String status;
    private float minValue;
    private float avgValue;
    private float maxValue;
    private String path;
    private String storageVolume;
    private String mark;
    private String remark;

    /**
     * HistoryRepository.query builds each record through this constructor and then the setters, so
     * every field is zero or null until it is set.
     */
    public History() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(float avgValue) {
        this.avgValue = avgValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStorageVolume() {
        return storageVolume;
    }

    public void setStorageVolume(String storageVolume) {
        this.storageVolume = storageVolume;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Prints every field, with strings in single quotes; a null string shows as null.
        return "History{id=" + id + ", title='" + title + "', startTime='" + startTime + "', duration=" + duration
                + ", status='" + status + "', minValue=" + minValue + ", avgValue=" + avgValue + ", maxValue="
                + maxValue + ", path='" + path + "', storageVolume='" + storageVolume + "', mark='" + mark
                + "', remark='" + remark + "'}";
    }
}
