package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowRecentUseFileDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity holding a path and its last-use time. lastUsed is a primitive long, so an unset value
 * reads as 0. The session and DAO fields are declared at the end of the class and are transient,
 * so a serialized copy comes back detached.
 */
public class RecentUseFile {

    private Long id;

    private String path;

    private long lastUsed;


    public RecentUseFile(Long id, String path, long lastUsed) {
        this.id = id;
        this.path = path;
        this.lastUsed = lastUsed;
    }

    public RecentUseFile() {
    }

    public String getPath() {
        return path;
    }

    public Long getId() {
        return id;
    }

    public long getLastUsed() {
        return lastUsed;
    }




    /**
     * Binds the entity to a DAO session; a null session detaches it.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears both fields, after which delete, refresh and update throw
        // DaoException.
        recentUseFileDao = daoSession != null ? daoSession.getRowRecentUseFileDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (recentUseFileDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        recentUseFileDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (recentUseFileDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        recentUseFileDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (recentUseFileDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        recentUseFileDao.update(this);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    private transient DaoSession daoSession;

    private transient RowRecentUseFileDao recentUseFileDao;
}
