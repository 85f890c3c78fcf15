/*
 * Holds one sync record for a drive file (file id, version, sync time, deleted flag, local and
 * remote paths) as a greenDAO entity. The values move only through the constructor and the plain
 * getters and setters. __setDaoSession binds the entity to a DaoSession and fetches its
 * RowDriveSyncBeanDao. delete, refresh and update forward to that DAO, so they can be used only
 * after a session is attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDriveSyncBeanDao;

import org.greenrobot.greendao.DaoException;

public class DriveSyncBean {
    private String localPath;
    private String remotePath;
    private boolean deleted;
    private String fileId;
    private long syncTime;
    private int version;

    /**
     * Sets all six stored fields. The parameter order differs from the field order, so callers
     * pass fileId first and the two paths last.
     */
    public DriveSyncBean(String fileId, int version, long syncTime, boolean deleted, String localPath, String remotePath) {
        this.fileId = fileId;
        this.version = version;
        this.syncTime = syncTime;
        this.deleted = deleted;
        this.localPath = localPath;
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Marked transient, like the DAO field below, so Java serialization skips both.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowDriveSyncBeanDao driveSyncBeanDao;

    /**
     * Leaves every field at its Java default (null strings, false, zero) for code that fills the
     * entity through the setters.
     */
    public DriveSyncBean() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference, which puts the entity back into the state where
        // delete, refresh and update throw.
        driveSyncBeanDao = daoSession != null ? daoSession.getRowDriveSyncBeanDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with a DaoException instead of a NullPointerException when no session has been
        // attached.
        if (driveSyncBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveSyncBeanDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (driveSyncBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveSyncBeanDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (driveSyncBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveSyncBeanDao.update(this);
    }

}
