package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowQRKeywordDao;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Serializable, but DeletableRow is not. Java serialization therefore does not write updatedTime
 * and deleted, and they read back as 0 and false. The DAO fields are transient, so a deserialized
 * copy is detached.
 */
public class RowQRKeyword extends DeletableRow implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID =  6692751603280581345L;
    public String keywordId;
    public String categoryId;
    public String name;
    public long order = 0;
    public long msgCount = 0;

    public List<QrReplyMessage> replyList;

    public RowQRKeyword(String keywordId, String categoryId, String name,
            long order) {
        this.keywordId = keywordId;
        this.categoryId = categoryId;
        this.name = name;
        this.order = order;
    }

    public RowQRKeyword() {
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowQRKeywordDao myDao;

    public String getCategoryId() {
        return categoryId;
    }

    public String getKeywordId() {
        return keywordId;
    }

    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<QrReplyMessage> getReplyList() {
        // Loads lazily. The query runs outside the lock, so two threads may both query, but only
        // the first result is kept. If the entity is detached and no list is cached, this throws
        // DaoException. A cached list is still returned after detaching.
        if (replyList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<QrReplyMessage> replyListNew = daoSession.getRowQRReplyMsgDao()._queryRowQRKeyword_ReplyList(keywordId);
            synchronized (this) {
                if (replyList == null) {
                    replyList = replyListNew;
                }
            }
        }
        return replyList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetReplyList() {
        replyList = null;
    }

    /**
     * Null detaches the entity. refresh, update and delete then throw, and getReplyList throws
     * unless a list is already cached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowQRKeywordDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setKeywordId(String keywordId) {
        this.keywordId = keywordId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(long order) {
        this.order = order;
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

}
