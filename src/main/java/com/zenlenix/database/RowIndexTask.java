/*
 * Holds an indexing task with a path and an update time. After attach binds a DAO session, it can
 * update, delete or refresh its own row. path is public as well as having accessors, so direct
 * writes and setPath change the same field.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowIndexTaskDao;

import org.greenrobot.greendao.DaoException;

public class RowIndexTask {
    private Long taskId;

    /**
     * Public, unlike the other fields, so writes made here skip setPath.
     */
    public String path;

    private long updateTime;

    /**
     * taskId is boxed and may be null; updateTime is a primitive that defaults to 0 in the no-arg
     * constructor.
     */
    public RowIndexTask(Long taskId, String path, long updateTime) {
        this.taskId = taskId;
        this.path = path;
        this.updateTime = updateTime;
    }

    public RowIndexTask() {
    }

    public String getPath() {
        return this.path;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public Long getTaskId() {
        return this.taskId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session, dao stays null and later row operations throw DaoException.
        dao = daoSession != null ? daoSession.getRowIndexTaskDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowIndexTaskDao dao;

    /** Used for active entity operations. */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /** Used for active entity operations. */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

}
