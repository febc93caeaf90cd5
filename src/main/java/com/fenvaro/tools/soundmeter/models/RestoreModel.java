/*
 * Pairs a backup File with values for display: its name, a time as a long, and a size already
 * formatted as text. Nothing ties these values to the file, so whoever fills the model sets them
 * from the same file.
 */
package com.fenvaro.tools.soundmeter.models;

import java.io.File;

/**
 * A local backup file offered for restoring.
 */
public class RestoreModel {
    private File file;
    private String fileName;
    private long time;
    private String fileSize;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
