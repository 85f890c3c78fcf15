/*
 * Plain mutable holder for one sync entry: display values (progress, time, size, title) and file
 * details (path, display name, extension, flag). Each has a getter and a setter with no
 * validation. Strings start as null and ints as zero until set.
 */
package com.im.setting.dataManager.syncfile;

public class SyncInfo {
    /**
     * Stored as an int, unlike the float progress delivered by SyncListener.onProgress.
     */
    private int progress;
    private String time;
    private String size;
    private String title;

    public int getProgress() {
        return progress;
    }

    public String getTime() {
        return time;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The downloaded file of the entry, and the server's flag for it (11: deleted on the server).
    private String filePath;
    private String displayName;
    private String extension;
    private int flag;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
