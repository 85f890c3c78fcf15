/*
 * Chat-history entry for an image or video that adds fields to BaseShow. These are dimensions, a
 * duration as both a display string and a number, base, thumbnail and original paths, a gif flag,
 * an image flag, a placeholder thumbnail byte array and a spoiler flag. It only holds values, and
 * nothing here keeps durationStr and videoDuration in step.
 */
package com.im.chat.chathistorycontent.bean;

public class ImageVideoShow extends BaseShow {

    private int width;
    private int height;
    private String durationStr;
    private long videoDuration;
    // base
    private String basePath;
    private String thumbPath;
    private String originalPath;
    private boolean isGif;
    private boolean isImage;
    /**
     * The array is stored and returned as the same reference, not a copy, so later changes by a
     * caller show through.
     */
    private byte[] placeHolderThumbnail;
    private boolean spoiler;

    private boolean isDownloadSucFlush = false;//下载成功自动刷新

    public String getBasePath() {
        return basePath;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public int getHeight() {
        return height;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public byte[] getPlaceHolderThumbnail() {
        return placeHolderThumbnail;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public long getVideoDuration() {
        return this.videoDuration;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Starts as false from the field initializer, and setDownloadSucFlush is its only writer.
     */
    public boolean isDownloadSucFlush() {
        return isDownloadSucFlush;
    }

    public boolean isGif() {
        return this.isGif;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isSpoiler() {
        return spoiler;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setDownloadSucFlush(boolean isDownloadSucFlush) {
        this.isDownloadSucFlush = isDownloadSucFlush;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPlaceHolderThumbnail(byte[] placeHolderThumbnail) {
        this.placeHolderThumbnail = placeHolderThumbnail;
    }

    public void setSpoiler(boolean spoiler) {
        this.spoiler = spoiler;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
