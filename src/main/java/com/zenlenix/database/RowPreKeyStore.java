/*
 * Holds one stored key record as a greenDAO entity: a nullable row id, a key id, a sequence
 * number, flags and the raw key bytes. After attachDaoSession binds a DaoSession, update, delete
 * and refresh go through the cached RowPreKeyStoreDao; without it they throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowPreKeyStoreDao;

import org.greenrobot.greendao.DaoException;

// PreKeyStore
public class RowPreKeyStore {
    private Long rowId;
    private int keyId;
    private int sequenceNumber;
    /**
     * flags is stored as a plain int; no bit meanings are defined in this class.
     */
    private int flags;
    /**
     * Held by reference: the constructor, setKeyData and getKeyData pass the same array object, so
     * changing its bytes outside changes this row's data in memory too.
     */
    private byte[] keyData;

    public RowPreKeyStore(Long rowId, int keyId, int sequenceNumber, int flags,
            byte[] keyData) {
        this.rowId = rowId;
        this.keyId = keyId;
        this.sequenceNumber = sequenceNumber;
        this.flags = flags;
        this.keyData = keyData;
    }

    /**
     * Leaves rowId and keyData null and the int fields zero.
     */
    public RowPreKeyStore() {
    }

    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowPreKeyStoreDao myDao;

    /**
     * A null session clears myDao and detaches the object again.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowPreKeyStoreDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public Long getRowId() {
        return rowId;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh reloads this row from storage through the DAO, overwriting unsaved field
        // changes.
        myDao.refresh(this);
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
