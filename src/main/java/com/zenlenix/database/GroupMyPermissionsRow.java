/*
 * Holds one row of group permission data as a greenDAO-style entity: plain fields with getters and
 * setters, plus an optional bound DAO. attachSession must be called with a non-null session before
 * delete, refresh or update. Each of those three delegates to the bound RowGroupMyPermissionsDao
 * and throws DaoException when none is bound.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupMyPermissionsDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class GroupMyPermissionsRow {

    private long id;

    private int role;

    private long expireAt;

    private boolean enabled;

    private int status;

    private long createdAt;

    private long updatedAt;

    /**
     * Arguments must follow field order; createdAt and updatedAt are adjacent longs, so swapping
     * them still compiles.
     */
    public GroupMyPermissionsRow(long id, int role, long expireAt, boolean enabled,
            int status, long createdAt, long updatedAt) {
        this.id = id;
        this.role = role;
        this.expireAt = expireAt;
        this.enabled = enabled;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves every field at its Java default, 0 or false, for filling through setters.
     */
    public GroupMyPermissionsRow() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getExpireAt() {
        return this.expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Transient, so the session and DAO are left out if the entity is serialized, and a restored
     * copy has no DAO until attachSession is called again.
     */
    private transient DaoSession daoSession;

    private transient RowGroupMyPermissionsDao groupMyPermissionsDao;

    /**
     * Passing null clears the DAO, which makes later delete, refresh and update calls throw.
     */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        groupMyPermissionsDao = daoSession != null ? daoSession.getRowGroupMyPermissionsDao() : null;
    }

    /**
     * Reads the field into a local once, then either deletes through the DAO or throws; the throw
     * is reached only when the entity is detached.
     */
    public void delete() {
        AbstractDao groupMyPermissionsDao = this.groupMyPermissionsDao;
        if (groupMyPermissionsDao != null) {
            groupMyPermissionsDao.delete(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }

    /**
     * Reloads this object's fields from the database through the DAO, discarding unsaved changes
     * made with setters.
     */
    public void refresh() {
        AbstractDao groupMyPermissionsDao = this.groupMyPermissionsDao;
        if (groupMyPermissionsDao != null) {
            groupMyPermissionsDao.refresh(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }

    /**
     * Writes the current field values back through the DAO.
     */
    public void update() {
        AbstractDao groupMyPermissionsDao = this.groupMyPermissionsDao;
        if (groupMyPermissionsDao != null) {
            groupMyPermissionsDao.update(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }
}
