/*
 * Mutable record for one file attachment message, filled entirely through setters. Every String
 * field except localPath starts empty and every number starts at 0. Until their setters run, only
 * getLocalPath and getAttachment among the object getters return null. fileType starts as IMAGE.
 */
package com.im.setting.dataManager.downloadchatfile;

import com.im.chat.message.attachment.FileAttachment;

public class MsgFakeBean {
    private String title = "";
    private long id = 0;
    private long size = 0;
    private String localPath;
    private String url = "";
    private String mimeType = "";
    private String thumbPath = "";
    private String hash = "";
    private long timestamp = 0;
    private FileType fileType = FileType.IMAGE;
    private boolean downloaded;
    /**
     * Read through getSelected and folded into getKey.
     */
    private boolean selected = false;
    /**
     * status is stored and returned unchanged; this class gives its values no meaning.
     */
    private int status;
    /**
     * The attachment object is held by reference and is null until setAttachment runs.
     */
    private FileAttachment attachment;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Joins the id and the selection flag, so id 42 when selected gives "42-true". The key
     * therefore changes whenever the selection toggles.
     */
    public String getKey() {
        return id + "-" + selected;
    }

    public FileAttachment getAttachment() {
        return attachment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttachment(FileAttachment attachment) {
        this.attachment = attachment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public String getUrl() {
        return url;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getHash() {
        return hash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** DownloadCFActivity.collectAttachments keeps the file size in timestamp and the message time in size. */
    public long getFileSize() {
        return timestamp;
    }

    public long getTime() {
        return size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public FileType getFileType() {
        return fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Four kinds; a new bean starts as IMAGE until setFileType runs.
     */
    public enum FileType {
        IMAGE, VIDEO, MUSIC, DOC,
    }
}
