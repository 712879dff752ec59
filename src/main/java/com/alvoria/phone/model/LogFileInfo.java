package com.alvoria.phone.model;

import java.io.File;
import java.util.Date;

/**
 * A log file offered for upload: the file with its name, size and last change, and whether the
 * user has selected it.
 */
public class LogFileInfo {
    private String fileName;
    private long fileSize;
    private Date lastModifyTime;
    private File file;
    private boolean selected;

    public LogFileInfo() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
