/*
 * Stores one configuration entry as key, value and type strings, and lets it update, refresh or
 * delete its own row through a RowConfigDao. That DAO comes from a DaoSession passed to attach,
 * and each of these calls throws DaoException until attach has been given a non-null session.
 * Values are stored as given; nothing here parses the value by its type.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowConfigDao;

import org.greenrobot.greendao.DaoException;

/**
 * 键值配置实体。
 */
public class Config {
    private Long recordId;
    private String key;
    private String value;
    private String type;
    /**
     * Copies the four arguments as they are; a null key or value is not rejected here.
     */
    public Config(Long recordId, String key, String value, String type) {
        this.recordId = recordId;
        this.key = key;
        this.value = value;
        this.type = type;
    }
    public Config() {
    }
    /**
     * Passing null detaches the entity by clearing the DAO too.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            configDao = daoSession.getRowConfigDao();
        } else {
            configDao = null;
        }
    }
    public void delete() {
        if (configDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        configDao.delete(this);
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public String getKey() {
        return this.key;
    }
    public String getType() {
        return this.type;
    }
    public String getValue() {
        return this.value;
    }
    /** Used for active entity operations. */
    private transient RowConfigDao configDao;
    private transient DaoSession daoSession;
    public void refresh() {
        if (configDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        configDao.refresh(this);
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * Persists the current key, value and type. It throws while the entity is detached.
     */
    public void update() {
        if (configDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        configDao.update(this);
    }
}
