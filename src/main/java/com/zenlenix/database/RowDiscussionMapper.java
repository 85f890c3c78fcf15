/*
 * Stores one mapping row that links a dialog key to a discussion id, together with a last read
 * message id, creation and update times, a sequence number and a remark. It is a greenDAO active
 * entity with the usual attach, delete, refresh and update shortcuts. Every setter overwrites its
 * field without any check, unlike the only-increase setters of the discussion entity, so a lower
 * lastReadMessageId or updateTime replaces a higher one.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDiscussionMapperDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowDiscussionMapper {

    /**
     * Six of the fields are public and can be written directly, skipping the setters; only
     * discussionId and the DAO handles are private.
     */
    public String dialogKey;
    public long lastReadMessageId;
    public long createTime;
    public long updateTime;
    public long sequenceNo;
    public String remark;
    /**
     * A Long, so it may be null, and the getter returns it as is.
     */
    private Long discussionId;
    private transient DaoSession daoSession;
    private transient RowDiscussionMapperDao rowDiscussionMapperDao;

    /**
     * Assigns every column value directly; the entity stays detached until attach is called.
     */
    public RowDiscussionMapper(String dialogKey, long lastReadMessageId, long createTime, long updateTime, long sequenceNo,
            String remark, Long discussionId) {
        this.dialogKey = dialogKey;
        this.lastReadMessageId = lastReadMessageId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.sequenceNo = sequenceNo;
        this.remark = remark;
        this.discussionId = discussionId;
    }

    public RowDiscussionMapper() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves the DAO null, and delete, refresh and update then throw
        // DaoException.
        rowDiscussionMapperDao = daoSession != null ? daoSession.getRowDiscussionMapperDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (rowDiscussionMapperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionMapperDao.delete(this);
    }

    public String getDialogKey() {
        return this.dialogKey;
    }

    public long getLastReadMessageId() {
        return this.lastReadMessageId;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public Long getDiscussionId() {
        return this.discussionId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getSequenceNo() {
        return this.sequenceNo;
    }

    public String getRemark() {
        return this.remark;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowDiscussionMapperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionMapperDao.refresh(this);
    }

    public void setDialogKey(String dialogKey) {
        this.dialogKey = dialogKey;
    }

    public void setLastReadMessageId(long lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
    }

    public void setDiscussionId(Long discussionId) {
        this.discussionId = discussionId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowDiscussionMapperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionMapperDao.update(this);
    }

}
