/*
 * Stores a report row made of an id, an update time, a status code, a count and a text body, and
 * maps it as a greenDAO entity. Values change only through the constructor and the setters.
 * delete, refresh and update reach the database through the RowOldReportBeanDao taken from the
 * DaoSession passed to __setDaoSession. They throw DaoException until a session is attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowOldReportBeanDao;

import org.greenrobot.greendao.DaoException;

public class OldReportBean {

    /**
     * A primitive long, so an id that was never set reads as 0, not null.
     */
    private long reportId;
    private long updateTime;
    private int status;

    private int count;

    private String content;

    /**
     * Sets all five stored fields in declaration order.
     */
    public OldReportBean(long reportId, long updateTime, int status, int count,
                         String content) {
        this.reportId = reportId;
        this.updateTime = updateTime;
        this.status = status;
        this.count = count;
        this.content = content;
    }

    public long getReportId() {
        return this.reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Transient, like the DAO reference below, so Java serialization skips both.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowOldReportBeanDao oldReportBeanDao;

    /**
     * Leaves the numbers at zero and content null until the setters fill them.
     */
    public OldReportBean() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference, which makes the three DAO methods throw.
        oldReportBeanDao = daoSession != null ? daoSession.getRowOldReportBeanDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with a DaoException instead of a NullPointerException when no session is attached.
        if (oldReportBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        oldReportBeanDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (oldReportBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        oldReportBeanDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (oldReportBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        oldReportBeanDao.update(this);
    }
}
