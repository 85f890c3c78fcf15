/*
 * Holds four values filled in through setters and read back through getters, with no checks,
 * defaults or derived values; the strings stay null and the longs zero until set.
 */
package com.im.common.media.file.browser;

/**
 * One audio file of the device's media store, as the file browser's music list shows it.
 */
public class MusicEntity {
    /**
     * Nothing here ties the name to the path; a caller setting one must set the other itself.
     */
    private String fileName;
    private String filePath;
    private long fileSize;
    private long modifyTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
