/*
 * Stores a remark string for one user id, keyed by a nullable remarkId, as a greenDAO active
 * entity whose delete, refresh and update forward to the DAO set by attach.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowUserRemarkDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowUserRemark {
    /**
     * A Long, so a remark without an id may carry null here, while userId is a primitive long and
     * defaults to 0.
     */
    private Long remarkId;
    private long userId;
    private String remark;
    private transient DaoSession daoSession;
    private transient RowUserRemarkDao rowUserRemarkDao;

    /**
     * Copies the three column values and leaves the entity detached until attach.
     */
    public RowUserRemark(Long remarkId, long userId, String remark) {
        this.remarkId = remarkId;
        this.userId = userId;
        this.remark = remark;
    }

    public RowUserRemark() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves the DAO null, so the three shortcuts below throw DaoException.
        rowUserRemarkDao = daoSession != null ? daoSession.getRowUserRemarkDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (rowUserRemarkDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowUserRemarkDao.delete(this);
    }

    public Long getRemarkId() {
        return this.remarkId;
    }

    public String getRemark() {
        return this.remark;
    }

    public long getUserId() {
        return this.userId;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowUserRemarkDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowUserRemarkDao.refresh(this);
    }

    public void setRemarkId(Long remarkId) {
        this.remarkId = remarkId;
    }

    /**
     * Accepts null or an empty string; nothing here checks the text.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowUserRemarkDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowUserRemarkDao.update(this);
    }

}
