/*
 * Holds one pending group-member record with state, role, join details, unread count and display
 * fields, as a greenDAO active entity. Callers build it by constructor or setters. Once a
 * DaoSession is attached through attach, update writes the current fields to its row, delete
 * removes the row and refresh reloads the fields from it. Without an attached session all three
 * throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupPendingMemberDao;

import org.greenrobot.greendao.DaoException;

public class RowGroupPendingMember {

    /**
     * Boxed Long, so it can be null, while the primitive fields default to 0 or false.
     */
    private Long pendingId;
    private int state;
    private int role;
    private String memberName; // 申请人名称
    private long createTime;
    private int unreadCount; // 未读消息数
    private String avatar; // 头像地址
    private int joinType;
    private int muteFlag;
    private int level;
    private boolean pinned;
    private String remark;

    /**
     * Arguments follow field declaration order. Six of them are ints, so swapping two of them, say
     * muteFlag and level, still compiles and stores the values in the wrong fields.
     */
    public RowGroupPendingMember(Long pendingId, int state, int role,
            String memberName, long createTime, int unreadCount, String avatar,
            int joinType, int muteFlag, int level, boolean pinned, String remark) {
        this.pendingId = pendingId;
        this.state = state;
        this.role = role;
        this.memberName = memberName;
        this.createTime = createTime;
        this.unreadCount = unreadCount;
        this.avatar = avatar;
        this.joinType = joinType;
        this.muteFlag = muteFlag;
        this.level = level;
        this.pinned = pinned;
        this.remark = remark;
    }

    /**
     * Leaves every field at its default: null for pendingId and the strings, 0 for the numbers,
     * false for pinned.
     */
    public RowGroupPendingMember() {
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getPinned() {
        return this.pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Long getPendingId() {
        return this.pendingId;
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }

    public int getMuteFlag() {
        return this.muteFlag;
    }

    public void setMuteFlag(int muteFlag) {
        this.muteFlag = muteFlag;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getJoinType() {
        return this.joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void update() {
        // update, delete and refresh share this guard, and only attach sets dao.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // dao is derived from the session each time attach runs, so reattaching to another session
        // switches which DAO the row operations use.
        dao = daoSession != null ? daoSession.getRowGroupPendingMemberDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowGroupPendingMemberDao dao;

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
        // refresh overwrites in-memory field values with the stored ones, so any unsaved setter
        // changes are lost.
        dao.refresh(this);
    }

}
