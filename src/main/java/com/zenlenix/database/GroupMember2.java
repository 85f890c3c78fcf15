/*
 * Holds one group-membership record as a greenDAO entity: member identity and profile fields,
 * group fields, read state and display flags, each with a plain getter and setter that do no
 * validation. The entity reads and writes nothing by itself. After attach binds it to a
 * DaoSession, refresh, update and delete forward to that session's RowGroupMemberDao, and they
 * throw DaoException while it is unbound. Setters change only the in-memory object, so callers set
 * fields first and then call update to persist them.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupMemberDao;

import org.greenrobot.greendao.DaoException;

public class GroupMember2 {


    /**
     * The key is a boxed Long so it can be null; every other field is a primitive or a String that
     * keeps its Java default when left unset.
     */
    private Long id;
    private long groupId;
    private long memberId;

    private String inviter;
    private String extra;

    private boolean pinned;
    private boolean hidden;
    private long joinTime;
    private long expireTime;
    private long sortOrder;
    private int status;
    private long score;
    private int sortLevel;
    private String remark;
    private String alias;
    private boolean muted;
    private String title;
    private String sourceName;
    private long lastReadTime;
    private String note;
    private String badge;
    private String tagList;
    private String bgImage;
    private String background;
    private String memberEmail;
    private String memberNickname;
    private String groupName;
    private String memberAvatar;
    private String memberName;
    private String memberRole;
    private int unreadCount;
    private String lastMessage;


    /**
     * The parameters come in a different order from the field declarations, so positional callers
     * must follow this list (id, sortOrder, joinTime, groupId, memberName and so on), not the
     * field order (id, groupId, memberId). Several neighbours share a type, such as long
     * expireTime and long lastReadTime, so a swap still compiles.
     */
    public GroupMember2(Long id, long sortOrder, long joinTime, long groupId, String memberName,
            String memberAvatar, String memberNickname, String memberRole, String memberEmail,
            long memberId, int status, String remark, boolean muted, String inviter,
            long expireTime, long lastReadTime, String lastMessage, String note, String badge,
            String tagList, String bgImage, String background, String alias, long score,
            String title, boolean pinned, int sortLevel, String groupName, boolean hidden,
            int unreadCount, String sourceName, String extra) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.joinTime = joinTime;
        this.groupId = groupId;
        this.memberName = memberName;
        this.memberAvatar = memberAvatar;
        this.memberNickname = memberNickname;
        this.memberRole = memberRole;
        this.memberEmail = memberEmail;
        this.memberId = memberId;
        this.status = status;
        this.remark = remark;
        this.muted = muted;
        this.inviter = inviter;
        this.expireTime = expireTime;
        this.lastReadTime = lastReadTime;
        this.lastMessage = lastMessage;
        this.note = note;
        this.badge = badge;
        this.tagList = tagList;
        this.bgImage = bgImage;
        this.background = background;
        this.alias = alias;
        this.score = score;
        this.title = title;
        this.pinned = pinned;
        this.sortLevel = sortLevel;
        this.groupName = groupName;
        this.hidden = hidden;
        this.unreadCount = unreadCount;
        this.sourceName = sourceName;
        this.extra = extra;
    }

    /**
     * Leaves id and every String null, numbers at zero and flags false, with no DAO bound.
     */
    public GroupMember2() {
    }

    public String getInviter() {
        return inviter;
    }

    public String getBadge() {
        return badge;
    }

    public int getStatus() {
        return status;
    }

    public long getScore() {
        return score;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getExtra() {
        return extra;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Fails both when attach was never called and when it was last called with null.
        if (groupMemberDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the stored row into this object, so setter changes not yet passed to update are
        // overwritten.
        groupMemberDao.refresh(this);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The read position is a plain long set by callers; it is not compared with unreadCount or
     * recalculated.
     */
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * sortOrder (long) and sortLevel (int) are separate fields with separate setters; setting one
     * leaves the other as it was.
     */
    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Binds the entity to a DAO session; a null session detaches it.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // refresh, update and delete check only this derived DAO reference; passing null unbinds
        // the entity, so those calls throw again.
        groupMemberDao = daoSession != null ? daoSession.getRowGroupMemberDao() : null;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (groupMemberDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes the stored row through the DAO; this method itself clears none of the in-memory
        // fields.
        groupMemberDao.delete(this);
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public String getNote() {
        return note;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getTitle() {
        return title;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    /**
     * Boolean fields use get-prefixed accessors (getPinned, getMuted, getHidden) rather than
     * is-prefixed ones.
     */
    public boolean getPinned() {
        return pinned;
    }

    /**
     * Stored as given with no range check, so a negative value is kept.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getJoinTime() {
        return joinTime;
    }

    /**
     * Expiry and join times are independent longs; nothing here requires expireTime to come after
     * joinTime.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getTagList() {
        return tagList;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public String getAlias() {
        return alias;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBackground() {
        return background;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public Long getId() {
        return id;
    }

    /**
     * Changing groupId or memberId only edits this object; the stored row changes when update
     * runs.
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean getMuted() {
        return muted;
    }

    public void setSortLevel(int sortLevel) {
        this.sortLevel = sortLevel;
    }

    public boolean getHidden() {
        return hidden;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (groupMemberDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values, including any set since the last refresh, back through
        // the DAO.
        groupMemberDao.update(this);
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public String getRemark() {
        return remark;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public String getMemberRole() {
        return memberRole;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getExpireTime() {
        return expireTime;
    }


    /**
     * Both DAO references are transient, so a Java-serialized copy arrives unbound and needs
     * attach before refresh, update or delete.
     */
    private transient DaoSession daoSession;
    private transient RowGroupMemberDao groupMemberDao;

}
