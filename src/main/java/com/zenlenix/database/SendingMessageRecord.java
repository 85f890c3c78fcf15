/*
 * Keeps one message record with its message id, receiver, creation and send times and content, as
 * a greenDAO entity. __setDaoSession binds a SendingMessageRecordDao, and delete, refresh and
 * update forward to it. Those three throw DaoException until a session is attached. Values
 * otherwise change only through the constructor and setters.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.SendingMessageRecordDao;

import org.greenrobot.greendao.DaoException;

/**
 * Cloneable without overriding clone, so Object.clone copies fields shallowly, including the DAO
 * reference, and stays protected.
 */
public class SendingMessageRecord implements Cloneable {
    /**
     * The stored fields are package-private, so classes in this package can read or write them
     * without the getters.
     */
    String messageId;
    String receiver;
    long createTime;
    long sendTime;
    String content;

    /**
     * Sets all five stored fields in declaration order.
     */
    public SendingMessageRecord(String messageId, String receiver, long createTime, long sendTime, String content) {
        this.messageId = messageId;
        this.receiver = receiver;
        this.createTime = createTime;
        this.sendTime = sendTime;
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Transient, like the DAO reference below, so Java serialization skips both.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SendingMessageRecordDao sendingMessageRecordDao;

    /**
     * Leaves the strings null and both times zero until the setters fill them.
     */
    public SendingMessageRecord() {
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference, so the DAO methods throw again.
        sendingMessageRecordDao = daoSession != null ? daoSession.getSendingMessageRecordDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with a DaoException instead of a NullPointerException when no session is attached.
        if (sendingMessageRecordDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        sendingMessageRecordDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (sendingMessageRecordDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        sendingMessageRecordDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (sendingMessageRecordDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        sendingMessageRecordDao.update(this);
    }
}
