/*
 * Holds a stored registration entry as a greenDAO entity: a boxed key, an optional string id, a
 * byte payload and a timestamp. refresh, update and delete forward to the RowRegistrationIdDao
 * obtained in attach, and they throw DaoException until a session is bound.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowRegistrationIdDao;

import org.greenrobot.greendao.DaoException;

public class RegistrationId {

    /**
     * Payload-only constructor: id and registrationId stay null, so RegistrationId(t,
     * bytes).getId() returns null.
     */
    public RegistrationId(long timestamp, byte[] data) {
        // The array is kept by reference, so later changes to the caller's array show up in this
        // object.
        this.data = data;
        this.timestamp = timestamp;
    }

    private Long id;
    /**
     * These three fields are public, so code can read or assign them directly; the getters and
     * setters use the same storage.
     */
    public String registrationId;
    public byte[] data;
    public long timestamp;

    public RegistrationId(Long id, String registrationId, byte[] data,
            long timestamp) {
        this.id = id;
        this.registrationId = registrationId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public RegistrationId() {
    }

    public Long getId() {
        return id;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (registrationIdDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the stored row, replacing payload and timestamp values that were set locally but
        // not yet written by update.
        registrationIdDao.refresh(this);
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (registrationIdDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        registrationIdDao.delete(this);
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * Binds the entity to a DAO session; a null session detaches it.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        registrationIdDao = daoSession != null ? daoSession.getRowRegistrationIdDao() : null;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (registrationIdDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        registrationIdDao.update(this);
    }


    /**
     * Transient, so Java serialization drops both references and a deserialized copy must be
     * attached again.
     */
    private transient DaoSession daoSession;
    private transient RowRegistrationIdDao registrationIdDao;
}
