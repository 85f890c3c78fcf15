/*
 * Represents one stranger's profile row: names, avatar URL, bytes and sticker, location strings,
 * scoring values and flags. The fields are set only through the constructor or plain setters, none
 * of which validate. attach must be given a DaoSession before update, refresh or delete, because
 * these use the RowStrangerDao taken from it and throw DaoException when it is null. The session
 * and DAO fields are transient and stay out of the stored columns.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowStrangerDao;

import org.greenrobot.greendao.DaoException;

/**
 * 陌生人联系实体。
 */
public class Stranger {
    /**
     * Nullable boxed key; the other numeric fields are primitives and start at 0 on the empty
     * constructor.
     */
    private Long recordId;
    private int rank;
    private String nickname;
    private String avatarUrl;
    private String signature;
    private long lastActive;
    private boolean blocked;
    private String remark;
    /**
     * gender, relation and rank are plain ints whose codes are not checked, so any value can be
     * stored.
     */
    private int gender;
    private int age;
    private String city;
    private String province;
    private String country;
    private long addTime;
    private boolean starred;
    private String group;
    private String tagLine;
    private String source;
    private String note;
    private int relation;
    /**
     * The sticker object and the avatar bytes are held by reference, so changing them outside the
     * entity also changes it.
     */
    private AnimatedSticker avatarSticker;
    private byte[] avatarData;
    private String alias;
    private long updateTime;
    /**
     * score is a long while rank is an int; neither is derived from the other here.
     */
    private long score;
    /**
     * Assigns all 25 arguments in field order. The many adjacent String parameters, from city to
     * note, can be swapped without a compile error.
     */
    public Stranger(Long recordId, int rank, String nickname, String avatarUrl,
            String signature, long lastActive, boolean blocked, String remark,
            int gender, int age, String city, String province, String country,
            long addTime, boolean starred, String group, String tagLine,
            String source, String note, int relation,
            AnimatedSticker avatarSticker, byte[] avatarData, String alias,
            long updateTime, long score) {
        this.recordId = recordId;
        this.rank = rank;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.signature = signature;
        this.lastActive = lastActive;
        this.blocked = blocked;
        this.remark = remark;
        this.gender = gender;
        this.age = age;
        this.city = city;
        this.province = province;
        this.country = country;
        this.addTime = addTime;
        this.starred = starred;
        this.group = group;
        this.tagLine = tagLine;
        this.source = source;
        this.note = note;
        this.relation = relation;
        this.avatarSticker = avatarSticker;
        this.avatarData = avatarData;
        this.alias = alias;
        this.updateTime = updateTime;
        this.score = score;
    }
    /**
     * Creates a detached stranger with default field values. attach is needed before any DAO call.
     */
    public Stranger() {
    }
    public String getSignature() {
        return this.signature;
    }
    /**
     * Overwrites the fields with the row's stored values, so setter changes not yet saved are
     * discarded. It throws when detached.
     */
    public void refresh() {
        if (strangerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        strangerDao.refresh(this);
    }
    public void setAvatarSticker(AnimatedSticker avatarSticker) {
        this.avatarSticker = avatarSticker;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setAge(int age) {
        this.age = age;
    }
    public void setAvatarData(byte[] avatarData) {
        this.avatarData = avatarData;
    }
    public void setScore(long score) {
        this.score = score;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    public void setStarred(boolean starred) {
        this.starred = starred;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setRelation(int relation) {
        this.relation = relation;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    /**
     * A null session leaves strangerDao null, so every later DAO call throws until a real session
     * is attached.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            strangerDao = daoSession.getRowStrangerDao();
        } else {
            strangerDao = null;
        }
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }
    /**
     * Deletes the row by way of the bound DAO. The in-memory field values are not cleared.
     */
    public void delete() {
        if (strangerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        strangerDao.delete(this);
    }
    /**
     * Writes all current fields through the stranger DAO, and throws DaoException when the entity
     * is not attached.
     */
    public void update() {
        if (strangerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        strangerDao.update(this);
    }
    public AnimatedSticker getAvatarSticker() {
        return this.avatarSticker;
    }
    public String getCity() {
        return this.city;
    }
    public String getAlias() {
        return this.alias;
    }
    public int getAge() {
        return this.age;
    }
    public byte[] getAvatarData() {
        return this.avatarData;
    }
    public long getScore() {
        return this.score;
    }
    public String getRemark() {
        return this.remark;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    /**
     * The boolean getters use the get prefix for blocked and starred.
     */
    public boolean getBlocked() {
        return this.blocked;
    }
    public String getNickname() {
        return this.nickname;
    }
    public String getAvatarUrl() {
        return this.avatarUrl;
    }
    public boolean getStarred() {
        return this.starred;
    }
    public String getCountry() {
        return this.country;
    }
    public String getProvince() {
        return this.province;
    }
    public long getAddTime() {
        return this.addTime;
    }
    public String getGroup() {
        return this.group;
    }
    public String getSource() {
        return this.source;
    }
    public String getTagLine() {
        return this.tagLine;
    }
    public String getNote() {
        return this.note;
    }
    public int getRelation() {
        return this.relation;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public long getLastActive() {
        return this.lastActive;
    }
    public int getRank() {
        return this.rank;
    }
    public int getGender() {
        return this.gender;
    }
    /** Used for active entity operations. */
    private transient RowStrangerDao strangerDao;
    /**
     * Assigned only in attach, together with strangerDao; transient, so Java serialization skips
     * it.
     */
    private transient DaoSession daoSession;
}
