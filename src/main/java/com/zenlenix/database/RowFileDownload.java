/*
 * Keeps one file-download record as a greenDAO entity. Constructors and setters only fill
 * in-memory fields. attachDaoSession binds the object to a DaoSession and caches its
 * RowFileDownloadDao, which update, delete and refresh then call. Before a non-null session is
 * attached, or after attachDaoSession(null), each of those three methods throws DaoException
 * instead of reaching the database. A setter's change is stored only once update or some other DAO
 * write runs.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileDownloadDao;

import org.greenrobot.greendao.DaoException;

public class RowFileDownload {

    /**
     * Boxed Long, so unlike the numeric fields beside it this key can be null.
     */
    private Long rowId;
    private String url;
    private String localPath;
    private String fileName;
    private int progress;
    private String tag;
    private String thumbnailUrl;
    private String md5;
    private int totalSize;
    private int retryCount;
    private byte flag;
    private String extra;

    /**
     * Takes every persisted column in order and stores each value as given, with no checks.
     */
    public RowFileDownload(Long rowId, String url, String localPath, String fileName,
            int progress, String tag, String thumbnailUrl, String md5,
            int totalSize, int retryCount, byte flag, String extra) {
        this.rowId = rowId;
        this.url = url;
        this.localPath = localPath;
        this.fileName = fileName;
        this.progress = progress;
        this.tag = tag;
        this.thumbnailUrl = thumbnailUrl;
        this.md5 = md5;
        this.totalSize = totalSize;
        this.retryCount = retryCount;
        this.flag = flag;
        this.extra = extra;
    }

    public RowFileDownload() {
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Both session fields are transient, so they sit outside the object's serialized state and
     * stay null until attachDaoSession sets them.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowFileDownloadDao myDao;

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // myDao is null on a new object and after attachDaoSession(null), so this check fails
        // until a real session is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * A null session clears myDao too, detaching the object so update, delete and refresh throw
     * again.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowFileDownloadDao() : null;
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

    public String getExtra() {
        return extra;
    }

    public String getFileName() {
        return fileName;
    }

    public byte getFlag() {
        return flag;
    }

    public String getTag() {
        return tag;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Long getRowId() {
        return rowId;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh overwrites this object's fields with what the DAO loads, so setter changes not
        // yet written by update are lost.
        myDao.refresh(this);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Stores any int without range checks; nothing here ties progress to totalSize.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
