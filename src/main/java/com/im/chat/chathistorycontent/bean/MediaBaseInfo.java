/*
 * Serializable summary of a picked media item, filled either through setters or from a
 * MediaEntity. It holds a path, thumbnail, size, kind, gif flag and duration. The MediaEntity
 * constructor branches on the entity's type. Videos get fileType 1 and a duration, and images get
 * fileType 2 and a gif check. Any other type leaves fileType 0 and the numbers at zero.
 */
package com.im.chat.chathistorycontent.bean;

import com.zenlenix.BaseApplication;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.MediaEntity;

import java.io.File;
import java.io.Serializable;

public class MediaBaseInfo implements Serializable {
    private String filePath;
    private String thumbPath;
    private int width;
    private int height;
    private int fileType;   //1:视频
    private boolean isGif;
    private long duration;

    public MediaBaseInfo() {
    }

    /**
     * Neither the entity nor its type may be null, since a non-video type is compared with equals.
     */
    public MediaBaseInfo(MediaEntity mediaEntity) {
        this.filePath = mediaEntity.getName();
        this.thumbPath = mediaEntity.getThumbnailPath();
        if (mediaEntity.getType() == MediaEntity.MediaType.VIDEO) {
            // For videos, when getWidth is 90 or 270, width takes getRotation and height takes
            // getHeight, and otherwise the two swap. For example, getWidth 90, getHeight 720 and
            // getRotation 1280 give width 1280 and height 720.
            this.width = (mediaEntity.getWidth() == 90 || mediaEntity.getWidth() == 270) ? mediaEntity.getRotation() : mediaEntity.getHeight();
            this.height = (mediaEntity.getWidth() == 90 || mediaEntity.getWidth() == 270) ? mediaEntity.getHeight() : mediaEntity.getRotation();
            this.fileType = 1;
            this.duration = mediaEntity.getDateModified();
            // A non-positive value from getDateModified triggers a read of the file's metadata,
            // taking element 2 of the returned array. If the file is missing, the duration stays
            // non-positive.
            if (this.duration <= 0) {
                File videoFile = new File(mediaEntity.getName());
                if (videoFile.exists()) {
                    this.duration = ChatImageUtils.getVideoMetadata(BaseApplication.getInstance(), videoFile)[2];
                }
            }
        } else if (mediaEntity.getType().equals(MediaEntity.MediaType.IMAGE)) {
            // Images take width from getHeight and height from getRotation, without the swap used
            // for videos.
            this.width = mediaEntity.getHeight();
            this.height = mediaEntity.getRotation();
            this.fileType = 2;
            // The gif check uses filePath, which was set from getName above.
            if (FileTypeUtils.isGif(filePath)) {
                isGif = true;
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public int getHeight() {
        return height;
    }

    public boolean getIsGif() {
        return isGif;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsGif(boolean gif) {
        isGif = gif;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
