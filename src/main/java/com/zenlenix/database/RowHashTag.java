/*
 * Holds a hashtag with its group, name, creation time and count. Once attach has bound a DAO
 * session, it can update, delete or refresh its own row. Equality and hashing use the name alone,
 * so collections treat tags as equal by name.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowHashTagDao;

import org.greenrobot.greendao.DaoException;

public class RowHashTag {
    private Long tagId;
    private Long groupId;
    private String name;
    private long createTime;
    private int count;

    public RowHashTag(Long tagId, Long groupId, String name, long createTime,
            int count) {
        this.tagId = tagId;
        this.groupId = groupId;
        this.name = name;
        this.createTime = createTime;
        this.count = count;
    }

    public RowHashTag() {
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTagId() {
        return this.tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    /**
     * Only name is compared. Tags named news in group 1 and in group 2, or with different tagId
     * values, are equal, and a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RowHashTag && ((RowHashTag) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals, which looks only at name; a null name hashes to 0.
        return this.name == null ? 0 : this.name.hashCode();
    }

    public void update() {
        // dao is null until attach runs with a non-null session, so update on a freshly
        // constructed tag throws.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Stores the session and looks up this entity's DAO from it; a null session clears both.
        dao = daoSession != null ? daoSession.getRowHashTagDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowHashTagDao dao;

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
