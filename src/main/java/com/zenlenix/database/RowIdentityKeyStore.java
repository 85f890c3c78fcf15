/*
 * Holds a stored key blob for an owner, with creation and expiry times. It is an active entity
 * that updates, deletes or refreshes its row after attach binds a DAO session. Key bytes pass in
 * and out by reference, so the array a caller sets or gets is the one held here.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowIdentityKeyStoreDao;

import org.greenrobot.greendao.DaoException;

public class RowIdentityKeyStore {

    /**
     * Boxed Long, so it can be null, whereas ownerId and the times are primitives that default to
     * 0.
     */
    private Long keyId;
    private long ownerId;
    private long createTime;
    private long expireTime;
    private byte[] keyData;

    /**
     * Three of the arguments are primitive longs, so swapping createTime and expireTime still
     * compiles and stores the values in the wrong fields.
     */
    public RowIdentityKeyStore(Long keyId, long ownerId, long createTime, long expireTime, byte[] keyData) {
        this.keyId = keyId;
        this.ownerId = ownerId;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.keyData = keyData;
    }

    public RowIdentityKeyStore() {
    }

    /**
     * Returns the held array itself, so writing into it changes this entity's data without any
     * setter call.
     */
    public byte[] getKeyData() {
        return this.keyData;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getKeyId() {
        return this.keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public void update() {
        // dao is non-null only after attach has run with a non-null session.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getRowIdentityKeyStoreDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowIdentityKeyStoreDao dao;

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
