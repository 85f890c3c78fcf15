/*
 * Holds the display text and three type flags for one row of the storage list, as read by
 * StorageListAdapter.
 */
package com.im.common.media.file.browser;

public class StorageItem {
    private String title;
    private String subtitle;
    private String usedSpace;
    private String totalSpace;
    /**
     * When true, the adapter shows used and total space instead of the title; album and music only
     * change the icon.
     */
    private boolean storage;
    private boolean album;
    private boolean music;

    public String getTotalSpace() {
        return totalSpace;
    }

    public String getUsedSpace() {
        return usedSpace;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAlbum() {
        return album;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.usedSpace = usedSpace;
    }

    public void setAlbum(boolean album) {
        this.album = album;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }
}
