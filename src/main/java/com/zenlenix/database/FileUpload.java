/*
 * Keeps the state of one file upload as an entity, including its name, paths, checksums, progress
 * counters and error details. Once attached to a DaoSession, it can update, delete and refresh its
 * own row. attach looks up the DAO, keyed by a Long id, and each DAO operation throws DaoException
 * while that DAO is missing. Setters change only memory; nothing reaches the database until update
 * is called on an attached instance.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileUploadDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class FileUpload {
    /**
     * Boxed so it can be null before the row has an id.
     */
    private Long id;
    private String name;
    /**
     * Stored as a single byte; callers pass byte values, so int constants need a cast.
     */
    private byte state;
    /**
     * progress and total are independent ints; no setter keeps progress within total or keeps
     * either non-negative.
     */
    private int progress;
    private int total;
    private String path;
    private String md5;
    public int mimeType;
    private String errorCode;
    private String fileType;
    private String checksum;
    private boolean finished;
    private String localPath;
    private String remoteUrl;
    private String errorMessage;

    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowFileUploadDao dao;

    /**
     * Takes every persisted field in declaration order; when columns are added, the parameter
     * order must match the field list.
     */
    public FileUpload(Long id, String name, byte state, int progress, int total, String path, String md5, int mimeType, String errorCode, String fileType, String checksum,
                      boolean finished, String localPath, String remoteUrl, String errorMessage) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.progress = progress;
        this.total = total;
        this.path = path;
        this.md5 = md5;
        this.mimeType = mimeType;
        this.errorCode = errorCode;
        this.fileType = fileType;
        this.checksum = checksum;
        this.finished = finished;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.errorMessage = errorMessage;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Persists the current in-memory values; throws DaoException if attach was never called or was
     * given null.
     */
    public void update() {
        AbstractDao<FileUpload, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        // A null session leaves dao null, which makes update, delete and refresh throw.
        this.dao = this.daoSession != null ? this.daoSession.getRowFileUploadDao() : null;
    }

    public void delete() {
        AbstractDao<FileUpload, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public byte getState() {
        return this.state;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getToken() {
        return this.errorCode;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getMimeType() {
        return this.fileType;
    }

    public int getErrorCode() {
        return this.mimeType;
    }

    public Long getId() {
        return this.id;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getTotal() {
        return this.total;
    }

    public void refresh() {
        AbstractDao<FileUpload, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites the in-memory values with the stored row, discarding unsaved setter changes.
        myDao.refresh(this);
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setToken(String token) {
        this.errorCode = token;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimeType(String mimeType) {
        this.fileType = mimeType;
    }

    public void setErrorCode(int errorCode) {
        this.mimeType = errorCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves every field at its default, with id null and state 0.
     */
    public FileUpload() {
    }
}
