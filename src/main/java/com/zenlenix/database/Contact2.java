/*
 * Keeps one contact row with its many profile, time and flag fields, and can update, refresh or
 * delete itself once it is bound to a DaoSession. attach stores the session and takes the
 * RowContactDao from it, and those three operations use only that DAO, throwing DaoException while
 * it is null. The sticker field holds an AnimatedSticker object, and avatarData holds raw bytes by
 * reference. Getters and setters just read and write fields. Any rule tying fields together, such
 * as unreadCount against lastReadTime, is not enforced in this class.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowContactDao;

import org.greenrobot.greendao.DaoException;

/**
 * 联系人实体。
 */
public class Contact2 {
    /**
     * Nullable boxed key; every other field is a primitive or a reference that the setters assign
     * without checks.
     */
    private Long recordId;
    private long firstSeen;
    private long seq;
    private int unreadCount;
    private String name;
    private String pinyin;
    private String initial;
    private String avatar;
    private String phone;
    private String email;
    private String wechat;
    private String remark;
    /**
     * The timestamps here are plain longs; no unit or ordering between createTime, updateTime and
     * the other times is checked.
     */
    private long createTime;
    private long updateTime;
    private boolean starred;
    private boolean blocked;
    private int status;
    private String source;
    private boolean verified;
    private String nickname;
    private int type;
    private String signature;
    private String address;
    private String company;
    private long lastActive;
    private boolean muted;
    private String tagGroup;
    private String label;
    private String category;
    private String extra;
    private int level;
    /**
     * Held as an AnimatedSticker object rather than a column type, so how it is stored depends on
     * how the DAO maps this property.
     */
    private AnimatedSticker sticker;
    /**
     * Kept by reference, so later edits to the passed array show up in this entity.
     */
    private byte[] avatarData;
    private String bio;
    private long lastMessageTime;
    private long lastReadTime;

	/**
	 * Takes all 36 values in field order and assigns each directly. The super call only runs
	 * Object's constructor. Arguments of the same type sit next to each other, such as the many
	 * String and long values, so swapping two of them still compiles.
	 */
	public Contact2(Long recordId, long firstSeen, long seq, int unreadCount, String name, String pinyin,
			String initial, String avatar, String phone, String email, String wechat, String remark, long createTime,
			long updateTime, boolean starred, boolean blocked, int status, String source, boolean verified,
			String nickname, int type, String signature, String address, String company, long lastActive,
			boolean muted, String tagGroup, String label, String category, String extra, int level,
			AnimatedSticker sticker, byte[] avatarData, String bio, long lastMessageTime, long lastReadTime) {
		super();
		this.recordId = recordId;
		this.firstSeen = firstSeen;
		this.seq = seq;
		this.unreadCount = unreadCount;
		this.name = name;
		this.pinyin = pinyin;
		this.initial = initial;
		this.avatar = avatar;
		this.phone = phone;
		this.email = email;
		this.wechat = wechat;
		this.remark = remark;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.starred = starred;
		this.blocked = blocked;
		this.status = status;
		this.source = source;
		this.verified = verified;
		this.nickname = nickname;
		this.type = type;
		this.signature = signature;
		this.address = address;
		this.company = company;
		this.lastActive = lastActive;
		this.muted = muted;
		this.tagGroup = tagGroup;
		this.label = label;
		this.category = category;
		this.extra = extra;
		this.level = level;
		this.sticker = sticker;
		this.avatarData = avatarData;
		this.bio = bio;
		this.lastMessageTime = lastMessageTime;
		this.lastReadTime = lastReadTime;
	}
    /**
     * Produces a detached contact with zero counts, false flags and null strings, sticker and
     * avatar bytes.
     */
    public Contact2() {
    }
    public String getCompany() {
        return this.company;
    }
    public String getAddress() {
        return this.address;
    }
    public long getLastActive() {
        return this.lastActive;
    }
    public String getTagGroup() {
        return this.tagGroup;
    }
    public String getCategory() {
        return this.category;
    }
    public String getLabel() {
        return this.label;
    }
    public String getExtra() {
        return this.extra;
    }
    public int getLevel() {
        return this.level;
    }
    public long getLastMessageTime() {
        return this.lastMessageTime;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public String getName() {
        return this.name;
    }
    public int getType() {
        return this.type;
    }
    /**
     * Replaces every field with the stored row's values, discarding unsaved setter changes. It
     * throws when detached.
     */
    public void refresh() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        contactDao.refresh(this);
    }
    /**
     * Setting null clears the sticker; no copy is made of the object passed in.
     */
    public void setSticker(AnimatedSticker sticker) {
        this.sticker = sticker;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }
    public void setBio(String bio) {
        this.bio = bio;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public void setSeq(long seq) {
        this.seq = seq;
    }
    /**
     * Accepts any int, including negatives; the count is not tied to any read time here.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
    public void setAvatarData(byte[] avatarData) {
        this.avatarData = avatarData;
    }
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setStarred(boolean starred) {
        this.starred = starred;
    }
    public void setVerified(boolean verified) {
        this.verified = verified;
    }
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
    /**
     * Binds the entity to the session's contact DAO, or unbinds it when given null so that later
     * DAO calls throw.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            contactDao = daoSession.getRowContactDao();
        } else {
            contactDao = null;
        }
    }
    public void setInitial(String initial) {
        this.initial = initial;
    }
    /**
     * Deletes the row through the bound DAO. The field values stay in this object afterwards.
     */
    public void delete() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        contactDao.delete(this);
    }
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
    public AnimatedSticker getSticker() {
        return this.sticker;
    }
    public void setFirstSeen(long firstSeen) {
        this.firstSeen = firstSeen;
    }
    public String getSignature() {
        return this.signature;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getBio() {
        return this.bio;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
    public long getSeq() {
        return this.seq;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public int getUnreadCount() {
        return this.unreadCount;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public byte[] getAvatarData() {
        return this.avatarData;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public long getLastReadTime() {
        return this.lastReadTime;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getNickname() {
        return this.nickname;
    }
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    /**
     * Boolean getters follow the get prefix for starred, verified, blocked and muted.
     */
    public boolean getStarred() {
        return this.starred;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public boolean getVerified() {
        return this.verified;
    }
    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }
    public boolean getBlocked() {
        return this.blocked;
    }
    public void setTagGroup(String tagGroup) {
        this.tagGroup = tagGroup;
    }
    public String getInitial() {
        return this.initial;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getPinyin() {
        return this.pinyin;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public long getFirstSeen() {
        return this.firstSeen;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getRemark() {
        return this.remark;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getAvatar() {
        return this.avatar;
    }
    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }
    public String getWechat() {
        return this.wechat;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public String getPhone() {
        return this.phone;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getEmail() {
        return this.email;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getStatus() {
        return this.status;
    }
    /**
     * Writes all current field values back through the contact DAO. It throws DaoException when
     * attach has not supplied a session.
     */
    public void update() {
        if (contactDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        contactDao.update(this);
    }
    public String getSource() {
        return this.source;
    }
    public boolean getMuted() {
        return this.muted;
    }
    /** Used for active entity operations. */
    private transient RowContactDao contactDao;
    /**
     * Transient, like the DAO above, so it is not part of Java serialization. attach always sets
     * both together.
     */
    private transient DaoSession daoSession;
}
