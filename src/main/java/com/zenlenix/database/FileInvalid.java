/*
 * Records a file path with a timestamp as an entity whose DAO, keyed by a String, is reached
 * through a DaoSession given to attach. update, delete and refresh delegate to that DAO and throw
 * DaoException while no DAO is attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFileInvalidDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class FileInvalid {

    private String path;

    private long timestamp;

    public FileInvalid(String path, long timestamp) {
        this.path = path;
        this.timestamp = timestamp;
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        // Passing null clears both references, after which the three DAO operations throw.
        this.dao = this.daoSession != null ? this.daoSession.getRowFileInvalidDao() : null;
    }

    public void delete() {
        AbstractDao<FileInvalid, String> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void refresh() {
        AbstractDao<FileInvalid, String> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the field values from the database into this object, overwriting unsaved changes
        // made through the setters.
        myDao.refresh(this);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void update() {
        AbstractDao<FileInvalid, String> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public FileInvalid() {
    }

    private transient DaoSession daoSession;

    private transient RowFileInvalidDao dao;



}
