/*
 * Describes one file or link attached to a note, with its type, source, file name, MIME type,
 * local, thumbnail and remote locations, duration, size and a deleted flag, as a greenDAO active
 * entity. Most setters return this so several can be chained. attach binds the DAO that delete,
 * refresh and update forward to.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNoteAttachmentDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * 附件内容
 */
public class RowNoteAttachment {

    /**
     * A Long, so an attachment built with the empty or file-name constructor has a null id until
     * one is set.
     */
    private Long attachmentId;
    // 附件类型
    private int attachType;
    // 来源类型
    private int sourceType;
    // 文件名
    private String fileName;
    // 文件类型
    private String mimeType;
    // 本地保存路径
    private String localPath;
    // 缩略图路径
    private String thumbnailPath;
    // 服务器路径
    private String remoteUrl;
    // 时长
    private int duration;
    // 文件大小
    private int fileSize;
    // 文件是否删除
    private boolean deleted;

    /**
     * Nothing in this class checks a stored value against these codes; setAttachType and
     * setSourceType accept any int.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_LINK = 2;


    /**
     * Two further integer codes, 0 and 1; no method in this class reads them.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    private transient DaoSession daoSession;
    private transient RowNoteAttachmentDao rowNoteAttachmentDao;

    public RowNoteAttachment() {
    }

    /**
     * Sets only the file name; every other field keeps its default of null, 0 or false, and the
     * entity is detached.
     */
    public RowNoteAttachment(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Assigns all eleven columns as given; the entity stays detached until attach.
     */
    public RowNoteAttachment(Long attachmentId, int attachType, int sourceType, String fileName, String mimeType,
                             String localPath, String thumbnailPath, String remoteUrl, int duration, int fileSize,
                             boolean deleted) {
        this.attachmentId = attachmentId;
        this.attachType = attachType;
        this.sourceType = sourceType;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.localPath = localPath;
        this.thumbnailPath = thumbnailPath;
        this.remoteUrl = remoteUrl;
        this.duration = duration;
        this.fileSize = fileSize;
        this.deleted = deleted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO, so the shortcuts below throw DaoException.
        rowNoteAttachmentDao = daoSession != null ? daoSession.getRowNoteAttachmentDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (rowNoteAttachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteAttachmentDao.delete(this);
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public Long getAttachmentId() {
        return this.attachmentId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public int getAttachType() {
        return this.attachType;
    }

    public int getDuration() {
        return this.duration;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowNoteAttachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteAttachmentDao.refresh(this);
    }

    /**
     * Returns this so calls chain, for example new
     * RowNoteAttachment(name).setMimeType(type).setFileSize(size).setDeleted(false).
     */
    public RowNoteAttachment setDeleted(boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public RowNoteAttachment setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public RowNoteAttachment setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public RowNoteAttachment setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so this method and setFileName end a chain of setter
     * calls.
     */
    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public RowNoteAttachment setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public RowNoteAttachment setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
        return this;
    }

    public RowNoteAttachment setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public RowNoteAttachment setAttachType(int attachType) {
        this.attachType = attachType;
        return this;
    }

    /**
     * No unit conversion or range check; the value given is stored as is.
     */
    public RowNoteAttachment setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        // Throws DaoException while detached; otherwise hands this instance to the DAO's update.
        if (rowNoteAttachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteAttachmentDao.update(this);
    }

}
