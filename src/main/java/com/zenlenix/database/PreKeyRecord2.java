/*
 * Stores a named byte payload with an optional extra string as a greenDAO entity. It can be read
 * and written both through public fields and through getters and setters. attach binds it to a
 * DaoSession's RowPreKeyDao; update, delete and refresh need that binding or throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowPreKeyDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class PreKeyRecord2 {
    private Long id;

    /**
     * name, data and extra are public, so code can bypass the setters; both routes write the same
     * fields.
     */
    public String name;

    public byte[] data;

    public String extra;

    /**
     * Leaves id and extra null. Only name and the data array are set, and the array is kept by
     * reference rather than copied.
     */
    public PreKeyRecord2(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity by clearing myDao.
        myDao = daoSession != null ? daoSession.getRowPreKeyDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public PreKeyRecord2(Long id, String name, byte[] data, String extra) {
        this.id = id;
        this.name = name;
        this.data = data;
        this.extra = extra;
    }

    public PreKeyRecord2() {
    }

    /**
     * Transient, so a deserialized instance stays detached until attach is called again.
     */
    private transient RowPreKeyDao myDao;

    private transient DaoSession daoSession;
}
