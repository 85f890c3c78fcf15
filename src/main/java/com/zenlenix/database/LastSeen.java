/*
 * Records one recent-access entry, made of a timestamp, a source code and a visit count, with
 * update, refresh and delete going through a RowLastSeenDao. attach supplies that DAO from a
 * DaoSession, and each DAO call throws DaoException until a non-null session has been attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowLastSeenDao;

import org.greenrobot.greendao.DaoException;

/**
 * 最近访问记录实体。
 */
public class LastSeen {
    private Long recordId;
    private long timestamp;
    private int source;
    private int visits;
    /**
     * Parameters come as visits, source, timestamp, which is not the field declaration order.
     * Positional callers must follow this signature.
     */
    public LastSeen(Long recordId, int visits, int source, long timestamp) {
        this.recordId = recordId;
        this.visits = visits;
        this.source = source;
        this.timestamp = timestamp;
    }
    public LastSeen() {
    }
    /**
     * A null session clears the DAO, detaching the entity.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            lastSeenDao = daoSession.getRowLastSeenDao();
        } else {
            lastSeenDao = null;
        }
    }
    public void delete() {
        if (lastSeenDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        lastSeenDao.delete(this);
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public long getTimestamp() {
        return this.timestamp;
    }
    public int getSource() {
        return this.source;
    }
    public int getVisits() {
        return this.visits;
    }
    /** Used for active entity operations. */
    private transient RowLastSeenDao lastSeenDao;
    private transient DaoSession daoSession;
    public void refresh() {
        if (lastSeenDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        lastSeenDao.refresh(this);
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setSource(int source) {
        this.source = source;
    }
    /**
     * Stores any int; this code never increments the count.
     */
    public void setVisits(int visits) {
        this.visits = visits;
    }
    /**
     * Saves timestamp, source and visits through the DAO, and throws when detached.
     */
    public void update() {
        if (lastSeenDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        lastSeenDao.update(this);
    }
}
