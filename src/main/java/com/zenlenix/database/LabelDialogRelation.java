/*
 * Records that a dialog carries a label, with a creation time. Once a DAO session is attached, the
 * entity can update, delete or refresh its own row. attach binds the DAO, and until it runs with a
 * non-null session those three row operations throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.LabelDialogRelationDao;

import org.greenrobot.greendao.DaoException;

public class LabelDialogRelation implements Cloneable {   //  标签实体关系

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    String dialogId;
    String labelId;
    long createTime;  // 创建时间

    public LabelDialogRelation(String dialogId, String labelId, long createTime) {
        this.dialogId = dialogId;
        this.labelId = labelId;
        this.createTime = createTime;
    }

    public LabelDialogRelation() {
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getLabelId() {
        return this.labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void update() {
        // A null dao means the entity was never attached, or was attached with a null session. The
        // call fails fast instead of touching the database.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: dao becomes null and later row operations throw.
        dao = daoSession != null ? daoSession.getLabelDialogRelationDao() : null;
    }

    /** Used for active entity operations. */
    private transient LabelDialogRelationDao dao;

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
