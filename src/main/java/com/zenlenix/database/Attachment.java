/*
 * Holds one attachment row as plain fields and lets that row save, reload or remove itself once it
 * is bound to a DaoSession. Callers fill the fields through the all-field constructor or the
 * setters, then call attach to take the RowAttachmentDao from the session. update, refresh and
 * delete all go through that DAO, and each throws DaoException while it is null. No setter checks
 * its value, so whatever is set reaches the DAO unchanged. The session and DAO references are
 * transient, so greenDAO does not store them as columns.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowAttachmentDao;

import org.greenrobot.greendao.DaoException;

/**
 * 附件实体。
 */
public class Attachment {
    /**
     * Boxed Long so the key can be null, unlike the primitive fields, which start at 0 or false.
     */
    private Long recordId;
    private String fileName;
    private int kind;
    private int state;
    private long createTime;
    private String url;
    private String localPath;
    private String md5;
    private String mimeType;
    private String tag;
    /**
     * Both byte arrays are kept by reference. Changing an array after passing it in also changes
     * this entity before the next update.
     */
    private byte[] thumbnail;
    private byte[] preview;
    private long expireTime;
    private int retryCount;
    private String description;
    private String title;
    private String author;
    private int status;
    private boolean visible;
    private int refCount;
    /**
     * Assigns every parameter to its field with no validation, so nulls and out-of-range ints are
     * kept as given. The instance stays detached until attach is called.
     */
    public Attachment(Long recordId, String fileName, int kind, int state,
            long createTime, String url, String localPath, String md5,
            String mimeType, String tag, byte[] thumbnail, byte[] preview,
            long expireTime, int retryCount, String description, String title,
            String author, int status, boolean visible, int refCount) {
        this.recordId = recordId;
        this.fileName = fileName;
        this.kind = kind;
        this.state = state;
        this.createTime = createTime;
        this.url = url;
        this.localPath = localPath;
        this.md5 = md5;
        this.mimeType = mimeType;
        this.tag = tag;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.expireTime = expireTime;
        this.retryCount = retryCount;
        this.description = description;
        this.title = title;
        this.author = author;
        this.status = status;
        this.visible = visible;
        this.refCount = refCount;
    }
    /**
     * Leaves numbers at 0, visible false and every reference null. Every setter works before
     * attach, but update, refresh and delete do not.
     */
    public Attachment() {
    }
    public int getRefCount() {
        return this.refCount;
    }
    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    public void setPreview(byte[] preview) {
        this.preview = preview;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Writes the current field values through the bound DAO. It throws if attach was never called
     * or was last called with null.
     */
    public void update() {
        if (attachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        attachmentDao.update(this);
    }
    /**
     * A null session clears the DAO as well. After that, update, delete and refresh fail fast
     * instead of using a DAO from an earlier session.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            attachmentDao = daoSession.getRowAttachmentDao();
        } else {
            attachmentDao = null;
        }
    }
    /**
     * Removes this entity's row through the bound DAO. It throws DaoException when the entity is
     * detached.
     */
    public void delete() {
        if (attachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        attachmentDao.delete(this);
    }
    public byte[] getThumbnail() {
        return this.thumbnail;
    }
    public int getState() {
        return this.state;
    }
    public String getLocalPath() {
        return this.localPath;
    }
    public String getMimeType() {
        return this.mimeType;
    }
    public int getRetryCount() {
        return this.retryCount;
    }
    public byte[] getPreview() {
        return this.preview;
    }
    public String getFileName() {
        return this.fileName;
    }
    public String getTag() {
        return this.tag;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public int getKind() {
        return this.kind;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public long getExpireTime() {
        return this.expireTime;
    }
    public String getTitle() {
        return this.title;
    }
    public String getAuthor() {
        return this.author;
    }
    /**
     * Uses the get prefix rather than is for this boolean, in the same style as the other
     * entities.
     */
    public boolean getVisible() {
        return this.visible;
    }
    public int getStatus() {
        return this.status;
    }
    public String getMd5() {
        return this.md5;
    }
    public String getUrl() {
        return this.url;
    }
    public String getDescription() {
        return this.description;
    }
    /** Used for active entity operations. */
    private transient RowAttachmentDao attachmentDao;
    /**
     * Set only together with the DAO in attach. Being transient, it is skipped by Java
     * serialization, so a deserialized copy has no session.
     */
    private transient DaoSession daoSession;
    /**
     * Reloads the fields from the stored row, so any setter changes not yet written by update are
     * overwritten.
     */
    public void refresh() {
        if (attachmentDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        attachmentDao.refresh(this);
    }
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
