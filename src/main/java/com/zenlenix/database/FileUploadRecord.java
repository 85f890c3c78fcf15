/*
 * Tracks one upload attempt as an entity that acts on its own row through a DAO keyed by a Long
 * id. It holds the file, upload id, URL and token, a time, progress, status, a reason and extra
 * text. attach supplies the DAO; update, delete and refresh delegate to it and throw DaoException
 * while it is absent. Setters only change memory until update runs on an attached instance.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileUploadRecordDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class FileUploadRecord {

    /**
     * Nullable so a record can exist before it has a database id.
     */
    private Long id;

    private String fileName;
    private String filePath;

    private String uploadId;
    private String uploadUrl;
    private String uploadToken;

    private long timestamp;

    /**
     * progress and status are plain ints with no range checks in this class.
     */
    private int progress;
    private int status;

    private String reason;

    private String extra;

    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowFileUploadRecordDao dao;

    /**
     * Assigns all eleven persisted fields in declaration order; the no-argument constructor leaves
     * them null or zero instead.
     */
    public FileUploadRecord(Long id, String fileName, String filePath, String uploadId, String uploadUrl, String uploadToken, long timestamp, int progress, int status, String reason, String extra) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.uploadId = uploadId;
        this.uploadUrl = uploadUrl;
        this.uploadToken = uploadToken;
        this.timestamp = timestamp;
        this.progress = progress;
        this.status = status;
        this.reason = reason;
        this.extra = extra;
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        // A null session also clears the DAO, so the entity becomes detached.
        this.dao = this.daoSession != null ? this.daoSession.getRowFileUploadRecordDao()
                : null;
    }

    /**
     * Deletes the stored row through the attached DAO; throws DaoException when detached.
     */
    public void delete() {
        AbstractDao<FileUploadRecord, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public int getStatus() {
        return this.status;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getUploadId() {
        return this.uploadId;
    }

    public String getUploadUrl() {
        return this.uploadUrl;
    }

    public String getUploadToken() {
        return this.uploadToken;
    }

    public Long getId() {
        return this.id;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getReason() {
        return this.reason;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void refresh() {
        AbstractDao<FileUploadRecord, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads every field from the stored row, replacing values that were set but not yet
        // written with update.
        myDao.refresh(this);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void update() {
        AbstractDao<FileUploadRecord, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public FileUploadRecord() {
    }


}
