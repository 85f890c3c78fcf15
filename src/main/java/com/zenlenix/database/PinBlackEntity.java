/*
 * Keeps, per user name, a pinned flag with its pin time and a separate black flag, as a greenDAO
 * entity with a nullable Long id. The two flags are independent booleans, so one row can be both
 * pinned and black. Database operations go through the RowPinBlackEntityDao that __setDaoSession
 * looks up. delete, refresh and update throw DaoException until a session is attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowPinBlackEntityDao;

import org.greenrobot.greendao.DaoException;

public class PinBlackEntity {
    /**
     * Boxed so it can be null, which is what the no-argument constructor leaves it as.
     */
    private Long pinId;
    private String userName;
    private long pinTime;
    private boolean pinned;
    private boolean black;

    /**
     * Sets all five stored fields in declaration order.
     */
    public PinBlackEntity(Long pinId, String userName, long pinTime, boolean pinned, boolean black) {
        this.pinId = pinId;
        this.userName = userName;
        this.pinTime = pinTime;
        this.pinned = pinned;
        this.black = black;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * getPinned and isPinned return the same field under two names.
     */
    public boolean getPinned() {
        return this.pinned;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public Long getPinId() {
        return this.pinId;
    }

    public void setPinId(Long pinId) {
        this.pinId = pinId;
    }

    public long getPinTime() {
        return this.pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public boolean getBlack() {
        return this.black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    /**
     * Transient, like the DAO reference below, so Java serialization skips both.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowPinBlackEntityDao pinBlackEntityDao;

    /**
     * Leaves the id and user name null, the time zero and both flags false.
     */
    public PinBlackEntity() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference, so the DAO methods throw again.
        pinBlackEntityDao = daoSession != null ? daoSession.getRowPinBlackEntityDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with a DaoException instead of a NullPointerException when the entity is detached.
        if (pinBlackEntityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        pinBlackEntityDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (pinBlackEntityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        pinBlackEntityDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (pinBlackEntityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        pinBlackEntityDao.update(this);
    }
}
