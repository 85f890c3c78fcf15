/*
 * Describes one stored file as a greenDAO entity: path, checksum, MIME type, size, version and
 * related fields. Setters and constructors change only memory. After attachDaoSession links a
 * DaoSession, update, delete and refresh pass the object to the cached RowFileInfoDao. Without an
 * attached session each of the three throws DaoException, so a row built with new must be attached
 * before using them.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileInfoDao;

import org.greenrobot.greendao.DaoException;

public class RowFileInfo {

    private Long rowId;
    private String path;
    private String md5;
    private String mimeType;
    private String thumbnailPath;
    private String tag;
    private String extra;
    /**
     * Size is a long here, so values past the int range fit.
     */
    private long totalSize;
    private int version;
    private long createdTime;
    private int retryCount;
    private int flags;

    /**
     * Copies the twelve column values straight into fields in parameter order, with no validation
     * or defaults.
     */
    public RowFileInfo(Long rowId, String path, String md5, String mimeType,
            String thumbnailPath, String tag, String extra, long totalSize,
            int version, long createdTime, int retryCount, int flags) {
        this.rowId = rowId;
        this.path = path;
        this.md5 = md5;
        this.mimeType = mimeType;
        this.thumbnailPath = thumbnailPath;
        this.tag = tag;
        this.extra = extra;
        this.totalSize = totalSize;
        this.version = version;
        this.createdTime = createdTime;
        this.retryCount = retryCount;
        this.flags = flags;
    }

    /**
     * flags is stored whole; this class defines no bit meanings for it.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Leaves every field at its Java default: null strings and rowId, zero numbers.
     */
    public RowFileInfo() {
    }

    /**
     * Transient, so the session link is not part of the serialized state and must be set again
     * with attachDaoSession.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowFileInfoDao myDao;

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Fails fast with DaoException rather than a NullPointerException when no DAO is cached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Caches the RowFileInfoDao from the session; a null session leaves myDao null, which makes
     * the active-entity methods throw.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowFileInfoDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public Long getRowId() {
        return rowId;
    }

    public String getExtra() {
        return extra;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getMd5() {
        return md5;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getVersion() {
        return version;
    }

    public String getTag() {
        return tag;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO reloads the stored row into this object, replacing in-memory values that were
        // never written.
        myDao.refresh(this);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
