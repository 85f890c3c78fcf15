/*
 * Represents a reply entry linked to a keyword id, with a type, text, image bytes, a time and a
 * thumbnail. It is persisted through its own DAO keyed by a Long id. The session is supplied
 * through __setDaoSession rather than attach. update, delete and refresh then delegate to the DAO
 * and throw DaoException while none is set.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowQRReplyMsgDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class QrReplyMessage extends DeletableRow {
    private transient DaoSession daoSession;
    private transient RowQRReplyMsgDao dao;
    private Long id;
    /**
     * keywordId, type, replyContent, replyImage, replyTime and thumbnail are public and can be
     * changed directly, bypassing the setters.
     */
    public String keywordId;
    /**
     * Boxed, so getType can return null, and unboxing that value to int would throw.
     */
    public Integer type;
    public String replyContent;
    public byte[] replyImage;
    public long replyTime;
    public byte[] thumbnail;

    /**
     * Sets only id, keywordId and type; the reply text, image, time and thumbnail start as null or
     * 0.
     */
    public QrReplyMessage(Long id, String keywordId, Integer type) {
        this.id = id;
        this.keywordId = keywordId;
        this.type = type;
    }

    public void __setDaoSession(DaoSession session) {
        this.daoSession = session;
        // A null session clears the DAO, detaching the entity so the three DAO operations throw.
        this.dao = this.daoSession != null ? this.daoSession.getRowQRReplyMsgDao() : null;
    }

    public String getReplyContent() {
        return this.replyContent;
    }

    public Long getId() {
        return this.id;
    }

    public Integer getType() {
        return this.type;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void delete() {
        AbstractDao<QrReplyMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        } else {
            myDao.delete(this);
        }
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getKeywordId() {
        return this.keywordId;
    }

    public void refresh() {
        AbstractDao<QrReplyMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        } else {
            myDao.refresh(this);
        }
    }

    public void setKeywordId(String keywordId) {
        this.keywordId = keywordId;
    }

    public void update() {
        AbstractDao<QrReplyMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        } else {
            myDao.update(this);
        }
    }

    public QrReplyMessage() {
    }
}
