/*
 * Holds one group row as a greenDAO entity, with a boxed key and a long list of names, times,
 * counters and flags. Each value is an independent field with a plain getter and setter.
 * Deprecated fields such as legacyPriority, legacyEnabled and legacyLevel sit alongside priority,
 * enabled and level, and nothing copies values between a field and its legacy counterpart. After
 * attach binds a DaoSession, refresh, update and delete go through its RowGroupDao; setters edit
 * only memory until update is called, and refresh replaces unsaved edits with stored values.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupDao;

import org.greenrobot.greendao.DaoException;

public class RowGroup {

    /**
     * Both are transient, so Java serialization skips them; a deserialized copy has no DAO and
     * must be attached before refresh, update or delete.
     */
    private transient DaoSession daoSession;
    private transient RowGroupDao rowGroupDao;

    /**
     * Only the key is boxed and may be null; with the no-arg constructor every other number is 0,
     * every flag is false and every String is null.
     */
    private Long id;
    private long sortKey;
    private long seqNo;
    private String name;
    private long updateTime;
    private String displayName;
    private String summary;
    private String color;
    private String owner;
    private String ownerId;
    private String groupCode;
    @Deprecated
    private String legacyTitle;
    @Deprecated
    private String legacyCode;
    private long createdAt;
    private int status;
    @Deprecated
    private int legacyLevel;
    @Deprecated
    private int legacyFlag;
    private int priority;
    @Deprecated
    private int legacyPriority;
    private boolean enabled;
    @Deprecated
    private boolean legacyEnabled;
    private long lastSyncTime;
    private String remark;
    private String extra;
    private String tag;
    private String subtitle;
    private long startTime;
    private long endTime;
    private boolean hidden;
    private long duration;
    private int count;
    private String keyword;
    private boolean selected;
    private int level;
    private boolean locked;
    private boolean pinned;
    private int rank;
    private boolean deleted;
    private long modifiedAt;
    private boolean visible;
    private String memo;
    private boolean favorite;
    private int orderNo;
    private int weight;
    private String nickname;
    private boolean archived;
    private boolean expanded;
    private boolean shared;
    private boolean signed;
    private int typeCode;
    private boolean checked;
    private boolean starred;
    private long versionTag;
    private boolean synced;

    /**
     * The parameters follow the field declaration order one to one, which keeps the assignments
     * below easy to check against the fields. Long runs of neighbours with the same type, such as
     * the four booleans archived, expanded, shared and signed, mean a swapped argument still
     * compiles and silently stores values in the wrong fields.
     */
    public RowGroup(Long id,
                    long sortKey,
                    long seqNo,
                    String name,
                    long updateTime,
                    String displayName,
                    String summary,
                    String color,
                    String owner,
                    String ownerId,
                    String groupCode,
                    String legacyTitle,
                    String legacyCode,
                    long createdAt,
                    int status,
                    int legacyLevel,
                    int legacyFlag,
                    int priority,
                    int legacyPriority,
                    boolean enabled,
                    boolean legacyEnabled,
                    long lastSyncTime,
                    String remark,
                    String extra,
                    String tag,
                    String subtitle,
                    long startTime,
                    long endTime,
                    boolean hidden,
                    long duration,
                    int count,
                    String keyword,
                    boolean selected,
                    int level,
                    boolean locked,
                    boolean pinned,
                    int rank,
                    boolean deleted,
                    long modifiedAt,
                    boolean visible,
                    String memo,
                    boolean favorite,
                    int orderNo,
                    int weight,
                    String nickname,
                    boolean archived,
                    boolean expanded,
                    boolean shared,
                    boolean signed,
                    int typeCode,
                    boolean checked,
                    boolean starred,
                    long versionTag,
                    boolean synced) {
        this.id = id;
        this.sortKey = sortKey;
        this.seqNo = seqNo;
        this.name = name;
        this.updateTime = updateTime;
        this.displayName = displayName;
        this.summary = summary;
        this.color = color;
        this.owner = owner;
        this.ownerId = ownerId;
        this.groupCode = groupCode;
        // Deprecated values are copied in along with the rest, so an entity built here keeps
        // whatever the caller passes for them.
        this.legacyTitle = legacyTitle;
        this.legacyCode = legacyCode;
        this.createdAt = createdAt;
        this.status = status;
        this.legacyLevel = legacyLevel;
        this.legacyFlag = legacyFlag;
        this.priority = priority;
        this.legacyPriority = legacyPriority;
        this.enabled = enabled;
        this.legacyEnabled = legacyEnabled;
        this.lastSyncTime = lastSyncTime;
        this.remark = remark;
        this.extra = extra;
        this.tag = tag;
        this.subtitle = subtitle;
        this.startTime = startTime;
        this.endTime = endTime;
        this.hidden = hidden;
        this.duration = duration;
        this.count = count;
        this.keyword = keyword;
        this.selected = selected;
        this.level = level;
        this.locked = locked;
        this.pinned = pinned;
        this.rank = rank;
        this.deleted = deleted;
        this.modifiedAt = modifiedAt;
        this.visible = visible;
        this.memo = memo;
        this.favorite = favorite;
        this.orderNo = orderNo;
        this.weight = weight;
        this.nickname = nickname;
        this.archived = archived;
        this.expanded = expanded;
        this.shared = shared;
        this.signed = signed;
        this.typeCode = typeCode;
        this.checked = checked;
        this.starred = starred;
        this.versionTag = versionTag;
        this.synced = synced;
    }

    /**
     * Produces an empty, unbound entity; fields are filled through setters, and attach must be
     * called before any DAO method.
     */
    public RowGroup() {
    }

    /**
     * enabled and legacyEnabled are separate, so reading one says nothing about the other.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean getLegacyEnabled() {
        return legacyEnabled;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setLegacyCode(String legacyCode) {
        this.legacyCode = legacyCode;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSummary() {
        return summary;
    }

    public void setLegacyEnabled(boolean legacyEnabled) {
        this.legacyEnabled = legacyEnabled;
    }

    public int getStatus() {
        return status;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLegacyLevel() {
        return legacyLevel;
    }

    /**
     * No timestamp setter here checks ordering or range; a zero or negative long is stored as
     * given.
     */
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Duration is its own stored field, not computed from startTime and endTime, so it can
     * disagree with them: for example startTime 100, endTime 160 and duration 0.
     */
    public long getDuration() {
        return duration;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLegacyFlag() {
        return legacyFlag;
    }

    public void setLegacyLevel(int legacyLevel) {
        this.legacyLevel = legacyLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Setting startTime does not touch endTime or duration; callers keep the three consistent
     * themselves.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Boolean fields use get-prefixed accessors such as getPinned rather than is-prefixed ones.
     */
    public boolean getPinned() {
        return pinned;
    }

    public void setLegacyFlag(int legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getColor() {
        return color;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getOwner() {
        return owner;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMemo() {
        return memo;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getCount() {
        return count;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * visible and hidden are independent flags, so both can be true, or both false, at the same
     * time.
     */
    public boolean getVisible() {
        return visible;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getRank() {
        return rank;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Binds the entity to a DAO session; a null session detaches it.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is looked up once here and cached; refresh, update and delete check only this
        // cached reference.
        rowGroupDao = daoSession != null ? daoSession.getRowGroupDao() : null;
    }

    /**
     * Returns the deprecated priority value, which setPriority does not change.
     */
    public int getLegacyPriority() {
        return legacyPriority;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Thrown both before the first attach and after attach(null).
        if (rowGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes the stored row, unlike setDeleted, which only changes the in-memory flag.
        rowGroupDao.delete(this);
    }

    public String getNickname() {
        return nickname;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean getSigned() {
        return signed;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getLegacyTitle() {
        return legacyTitle;
    }

    public int getWeight() {
        return weight;
    }

    public void setLegacyPriority(int legacyPriority) {
        this.legacyPriority = legacyPriority;
    }

    public boolean getLocked() {
        return locked;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (rowGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the entity from its stored row, replacing any setter changes that update has not
        // yet written.
        rowGroupDao.refresh(this);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * orderNo, rank, weight, priority and sortKey are separate numeric fields; setting one leaves
     * the others unchanged.
     */
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setLegacyTitle(String legacyTitle) {
        this.legacyTitle = legacyTitle;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (rowGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back through the cached DAO.
        rowGroupDao.update(this);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getShared() {
        return shared;
    }

    /**
     * This class never fills in createdAt, updateTime or modifiedAt by itself; callers set them.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getVersionTag() {
        return versionTag;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getDeleted() {
        return deleted;
    }

    /**
     * name and displayName are stored separately; setting name does not fill in displayName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean getArchived() {
        return archived;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getLevel() {
        return level;
    }

    /**
     * versionTag is a plain long; nothing here increments it on update.
     */
    public void setVersionTag(long versionTag) {
        this.versionTag = versionTag;
    }

    public long getSeqNo() {
        return seqNo;
    }

    /**
     * Only changes the in-memory flag; the row stays stored until update writes the flag or delete
     * removes the row.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * level and legacyLevel are separate ints; setLevel leaves legacyLevel as it was.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * setPriority leaves legacyPriority unchanged, so code that reads the deprecated getter still
     * sees the old value.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getExtra() {
        return extra;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getTag() {
        return tag;
    }

    /**
     * No trimming or null check is done: a null remark is stored as null.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getId() {
        return id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLegacyCode() {
        return legacyCode;
    }

    /**
     * extra is stored exactly as given; this class does not parse or check its contents.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

}
