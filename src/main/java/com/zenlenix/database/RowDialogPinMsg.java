/*
 * Persists one pinned message as a pair of dialog id and message id, using greenDAO's
 * active-entity pattern. attach binds a session's DAO, and delete, refresh and update forward to
 * that DAO or throw DaoException while the entity is detached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDialogPinMsgDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * 会话置顶
 */
public class RowDialogPinMsg {
    private String dialogId;
    private String messageId;
    /**
     * Transient so the session and DAO handle are never stored as columns; they are set only
     * through attach.
     */
    private transient DaoSession daoSession;
    private transient RowDialogPinMsgDao rowDialogPinMsgDao;

    public RowDialogPinMsg(String dialogId, String messageId) {
        this.dialogId = dialogId;
        this.messageId = messageId;
    }

    public RowDialogPinMsg() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again, so the three DAO shortcuts below throw instead
        // of dereferencing null.
        rowDialogPinMsgDao = daoSession != null ? daoSession.getRowDialogPinMsgDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        // An entity built with either constructor stays detached until a session attaches it, so
        // calling this before attach always throws.
        if (rowDialogPinMsgDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDialogPinMsgDao.delete(this);
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public String getMessageId() {
        return this.messageId;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowDialogPinMsgDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDialogPinMsgDao.refresh(this);
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowDialogPinMsgDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDialogPinMsgDao.update(this);
    }

}
