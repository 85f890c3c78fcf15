/*
 * Holds a secret key record with an id, an algorithm code and an alias. It is an active entity
 * that updates, deletes or refreshes its row once attach binds a DAO session. The secret bytes are
 * kept and returned by reference, not copied.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowSecureKeyDao;

import org.greenrobot.greendao.DaoException;

public class RowSecureKey {
    /**
     * Fields are package-private, and keyId is boxed and may be null.
     */
    Long keyId;

    int algorithm; // 算法
    String alias; // 别名
    byte[] secret;  //  密钥

    public RowSecureKey(Long keyId, int algorithm, String alias, byte[] secret) {
        this.keyId = keyId;
        this.algorithm = algorithm;
        this.alias = alias;
        this.secret = secret;
    }

    public RowSecureKey() {
    }

    public Long getKeyId() {
        return this.keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    /**
     * Returns the held array, so a caller that overwrites its bytes changes this entity's secret
     * too.
     */
    public byte[] getSecret() {
        return this.secret;
    }

    public void setSecret(byte[] secret) {
        this.secret = secret;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getAlgorithm() {
        return this.algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void update() {
        // dao stays null until attach runs with a non-null session; until then this call fails
        // with DaoException.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, leaving dao null.
        dao = daoSession != null ? daoSession.getRowSecureKeyDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowSecureKeyDao dao;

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
