package com.im.setting.dataManager.syncfile;

/**
 * Plain holder for one sync entry. Progress is an int here, while SyncListener reports a float. No
 * setter checks its input.
 */
public class SyncInfo {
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
}
