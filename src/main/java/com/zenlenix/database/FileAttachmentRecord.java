/*
 * Holds one stored file attachment row as a greenDAO entity: name, MIME type, size, remote and
 * thumbnail URLs, local path, raw thumbnail and digest bytes, sender and dialog, plus status,
 * progress, retryCount and completed values. Fields change only through the setters or the full
 * constructor. attach binds the entity to a DaoSession's RowFileAttachmentDao, and update, delete
 * and refresh need that binding or they throw DaoException. No equals or hashCode is defined, so
 * two instances compare by identity even when every field matches.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileAttachmentDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class FileAttachmentRecord {

    /**
     * Primary key; null on instances made with the no-argument constructor until setId is called.
     */
    private Long id;
    private String fileName;
    private String mimeType;
    private long fileSize;
    private int fileType;
    private int status;
    private String url;
    private String thumbUrl;
    private String localPath;
    /**
     * thumbnail and digest keep the very arrays passed in, not copies, so later writes to those
     * arrays by the caller show up in this record.
     */
    private byte[] thumbnail;
    private byte[] digest;
    private String sender;
    private String dialogId;
    private String remark;
    private String ext;
    private int progress;
    private long updateTime;
    private int retryCount;
    private boolean completed;

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // myDao is non-null only after attach with a non-null session; otherwise the call fails
        // here with DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao and detaches the record.
        myDao = daoSession != null ? daoSession.getRowFileAttachmentDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this record.
     */
    public byte[] getThumbnail() {
        return this.thumbnail;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public byte[] getDigest() {
        return this.digest;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getFileType() {
        return this.fileType;
    }

    public Long getId() {
        return this.id;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public int getStatus() {
        return this.status;
    }

    public String getExt() {
        return this.ext;
    }

    public String getSender() {
        return this.sender;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Parameter order is not field order: fileType comes before fileSize, and mimeType comes after
     * localPath. Many adjacent String and int parameters share a type, so a swap compiles
     * silently.
     */
    public FileAttachmentRecord(Long id, String fileName, int fileType,
                                long fileSize, int status, String url, String thumbUrl,
                                String localPath, String mimeType, byte[] thumbnail, byte[] digest,
                                String sender, String dialogId, String remark, String ext, int progress,
                                long updateTime, int retryCount, boolean completed) {
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.status = status;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.localPath = localPath;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.digest = digest;
        this.sender = sender;
        this.dialogId = dialogId;
        this.remark = remark;
        this.ext = ext;
        this.progress = progress;
        this.updateTime = updateTime;
        this.retryCount = retryCount;
        this.completed = completed;
    }

    /**
     * Leaves id, strings and arrays null, numbers zero and completed false.
     */
    public FileAttachmentRecord() {
    }

    /**
     * Transient, so Java serialization skips it; a deserialized record must be attached again
     * before update, delete or refresh.
     */
    private transient RowFileAttachmentDao myDao;

    private transient DaoSession daoSession;
}
