/*
 * Holds one note folder as a greenDAO active entity: a string uuid, name, sort order, note count,
 * creation and update times, a parent id and integer flags. The DAO handles are declared at the
 * end of the class, which Java allows, and are filled only by attach. delete, refresh and update
 * forward to that DAO.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNoteFolderDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowNoteFolder {

    /**
     * Package-private fields, so code in the same package can change them without the setters.
     */
    String uuid;
    String name;
    int sortOrder;
    /**
     * Stored as given, not computed: nothing here counts notes, so the value changes only through
     * the constructor or setNoteCount.
     */
    int noteCount;//统计
    long createTime;
    long updateTime;
    String parentId;
    int flags;

    /**
     * Takes all eight columns in field order and leaves the entity detached.
     */
    public RowNoteFolder(String uuid, String name, int sortOrder, int noteCount,
            long createTime, long updateTime, String parentId, int flags) {
        this.uuid = uuid;
        this.name = name;
        this.sortOrder = sortOrder;
        this.noteCount = noteCount;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.parentId = parentId;
        this.flags = flags;
    }

    public RowNoteFolder() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the folder again.
        rowNoteFolderDao = daoSession != null ? daoSession.getRowNoteFolderDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        // A folder made by either constructor throws here until attach has been called with a
        // non-null session.
        if (rowNoteFolderDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteFolderDao.delete(this);
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getUuid() {
        return this.uuid;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public String getName() {
        return this.name;
    }

    public String getParentId() {
        return this.parentId;
    }

    public int getNoteCount() {
        return this.noteCount;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowNoteFolderDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteFolderDao.refresh(this);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Any int is stored as the flags; no bit is checked or masked here.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowNoteFolderDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteFolderDao.update(this);
    }

    private transient DaoSession daoSession;

    private transient RowNoteFolderDao rowNoteFolderDao;

}
