/*
 * Holds one user's profile row as a greenDAO-style entity, with one private field per stored value
 * and a plain getter and setter for each. The long constructor fills every non-transient field
 * positionally. delete, refresh and update go through RowUserDao only after attach has supplied a
 * session. The nested UserDetailGroup, UserDetail and BasicInfo types form a small tree that hangs
 * off alterPhotos: a group holds a list of details, and each detail holds one BasicInfo.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowUserDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

public class UserRecord {
    /**
     * Boxed, so it can be null while no key has been assigned; every other numeric field is
     * primitive and reads as 0 when unset.
     */
    private Long id;
    /**
     * userAccount is a String and userId a primitive long, so an unset userId reads as 0 rather
     * than null and cannot be told apart from a real 0.
     */
    private String userAccount;
    private long userId;
    private String userName;
    private String nick;
    private String description;
    private String photo;
    /**
     * Each picture is described by three strings: a file id, a file type and a decrypt key.
     * Nothing here keeps the three in step, so a caller that changes one sets the others itself.
     */
    private String photoFileId;
    private String photoFileType;
    private String photoFileDecryptKey;
    /**
     * The same id, type and key trio as above, kept separately for the high variant.
     */
    private String photoHighFileId;
    private String photoHighFileType;
    private String photoHighFileDecryptKey;
    /**
     * The alter picture repeats the layout of the main one: a normal trio here and a high trio
     * just below.
     */
    private String alterPhotoFileId;
    private String alterPhotoFileType;
    private String alterPhotoFileDecryptKey;
    private String alterPhotoHighFileId;
    private String alterPhotoHighFileType;
    private String alterPhotoHighFileDecryptKey;
    /**
     * A primitive boolean, so an unset value reads as false; its getter is getGender rather than
     * isGender.
     */
    private boolean gender;
    private long birthday;
    private String mail;
    private String sign;
    private long lastOnlineTime;
    /**
     * The only field besides db_pwd named in snake case; its accessors keep the underscore, as
     * getLast_login_time and setLast_login_time.
     */
    private long last_login_time;
    /**
     * Stored and returned exactly as given; this class applies no transformation to it.
     */
    private String db_pwd;
    private String statusType;
    /**
     * Because the field name already starts with is, its accessors are getIsMessageNotify and
     * setIsMessageNotify.
     */
    private boolean isMessageNotify;
    /**
     * These three ints are stored as given and default to 0; the class gives no meaning to them.
     */
    private int iv;
    private int device;
    private int sv;
    private String remark;
    /**
     * bio sits beside description and sign as separate free-text fields; none is derived from
     * another.
     */
    private String bio;
    /**
     * Status is spread over separate fields, from status through statusStickerPid, plus statusJson
     * at the end. This class never derives one from another, so an update that changes the status
     * has to set each field it means to change.
     */
    private String status;
    private String statusEmoji;
    private String statusDesc;
    private String statusMessage;
    /**
     * A primitive long, so an unset expiry reads as 0.
     */
    private long statusExpire;
    private boolean statusBusy;
    /**
     * The sticker is described by a file id, an AES key string and a pid, set independently of one
     * another.
     */
    private String statusStickerFileId;
    private String statusAesKey;
    private long statusStickerPid;
    /**
     * The only field that holds an object tree rather than a scalar; it stays null until it is
     * set.
     */
    private UserDetailGroup alterPhotos;
    /**
     * Primitive booleans, so allowNsfwContents and showReaction read as false until they are set.
     */
    private boolean allowNsfwContents;
    private String linkBaseHost;
    private boolean showReaction;
    /**
     * Stored as a raw string; nothing here parses it or checks it against the separate status
     * fields.
     */
    private String statusJson;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowUserDao myDao;

    /**
     * Leaves every field at its Java default: null for references, 0 for numbers and false for
     * booleans, with no session attached.
     */
    public UserRecord() {
    }

    /**
     * Assigns all 47 non-transient fields positionally, in declaration order. Many neighbouring
     * parameters share the String or long type, so swapping two of them still compiles and
     * silently stores each value in the wrong field.
     */
    public UserRecord(Long id, String userAccount, long userId, String userName, String nick, String description, String photo, String photoFileId, String photoFileType, String photoFileDecryptKey, String photoHighFileId, String photoHighFileType, String photoHighFileDecryptKey, String alterPhotoFileId, String alterPhotoFileType, String alterPhotoFileDecryptKey, String alterPhotoHighFileId, String alterPhotoHighFileType, String alterPhotoHighFileDecryptKey, boolean gender, long birthday, String mail, String sign, long lastOnlineTime, long last_login_time, String db_pwd, String statusType, boolean isMessageNotify, int iv, int device, int sv, String remark, String bio, String status, String statusEmoji, String statusDesc, String statusMessage, long statusExpire, boolean statusBusy, String statusStickerFileId, String statusAesKey, long statusStickerPid, UserDetailGroup alterPhotos, boolean allowNsfwContents, String linkBaseHost, boolean showReaction, String statusJson) {
        this.id = id;
        this.userAccount = userAccount;
        this.userId = userId;
        this.userName = userName;
        this.nick = nick;
        this.description = description;
        this.photo = photo;
        this.photoFileId = photoFileId;
        this.photoFileType = photoFileType;
        this.photoFileDecryptKey = photoFileDecryptKey;
        this.photoHighFileId = photoHighFileId;
        this.photoHighFileType = photoHighFileType;
        this.photoHighFileDecryptKey = photoHighFileDecryptKey;
        this.alterPhotoFileId = alterPhotoFileId;
        this.alterPhotoFileType = alterPhotoFileType;
        this.alterPhotoFileDecryptKey = alterPhotoFileDecryptKey;
        this.alterPhotoHighFileId = alterPhotoHighFileId;
        this.alterPhotoHighFileType = alterPhotoHighFileType;
        this.alterPhotoHighFileDecryptKey = alterPhotoHighFileDecryptKey;
        this.gender = gender;
        this.birthday = birthday;
        this.mail = mail;
        this.sign = sign;
        this.lastOnlineTime = lastOnlineTime;
        this.last_login_time = last_login_time;
        this.db_pwd = db_pwd;
        this.statusType = statusType;
        this.isMessageNotify = isMessageNotify;
        this.iv = iv;
        this.device = device;
        this.sv = sv;
        this.remark = remark;
        this.bio = bio;
        this.status = status;
        this.statusEmoji = statusEmoji;
        this.statusDesc = statusDesc;
        this.statusMessage = statusMessage;
        this.statusExpire = statusExpire;
        this.statusBusy = statusBusy;
        this.statusStickerFileId = statusStickerFileId;
        this.statusAesKey = statusAesKey;
        this.statusStickerPid = statusStickerPid;
        this.alterPhotos = alterPhotos;
        this.allowNsfwContents = allowNsfwContents;
        this.linkBaseHost = linkBaseHost;
        this.showReaction = showReaction;
        this.statusJson = statusJson;
    }

    /**
     * Returns null for a record whose key has not been assigned yet.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }

    public void setPhotoFileId(String photoFileId) {
        this.photoFileId = photoFileId;
    }

    public String getPhotoFileType() {
        return photoFileType;
    }

    public void setPhotoFileType(String photoFileType) {
        this.photoFileType = photoFileType;
    }

    public String getPhotoFileDecryptKey() {
        return photoFileDecryptKey;
    }

    public void setPhotoFileDecryptKey(String photoFileDecryptKey) {
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    public String getPhotoHighFileId() {
        return photoHighFileId;
    }

    public void setPhotoHighFileId(String photoHighFileId) {
        this.photoHighFileId = photoHighFileId;
    }

    public String getPhotoHighFileType() {
        return photoHighFileType;
    }

    public void setPhotoHighFileType(String photoHighFileType) {
        this.photoHighFileType = photoHighFileType;
    }

    public String getPhotoHighFileDecryptKey() {
        return photoHighFileDecryptKey;
    }

    public void setPhotoHighFileDecryptKey(String photoHighFileDecryptKey) {
        this.photoHighFileDecryptKey = photoHighFileDecryptKey;
    }

    public String getAlterPhotoFileId() {
        return alterPhotoFileId;
    }

    public void setAlterPhotoFileId(String alterPhotoFileId) {
        this.alterPhotoFileId = alterPhotoFileId;
    }

    public String getAlterPhotoFileType() {
        return alterPhotoFileType;
    }

    public void setAlterPhotoFileType(String alterPhotoFileType) {
        this.alterPhotoFileType = alterPhotoFileType;
    }

    public String getAlterPhotoFileDecryptKey() {
        return alterPhotoFileDecryptKey;
    }

    public void setAlterPhotoFileDecryptKey(String alterPhotoFileDecryptKey) {
        this.alterPhotoFileDecryptKey = alterPhotoFileDecryptKey;
    }

    public String getAlterPhotoHighFileId() {
        return alterPhotoHighFileId;
    }

    public void setAlterPhotoHighFileId(String alterPhotoHighFileId) {
        this.alterPhotoHighFileId = alterPhotoHighFileId;
    }

    public String getAlterPhotoHighFileType() {
        return alterPhotoHighFileType;
    }

    public void setAlterPhotoHighFileType(String alterPhotoHighFileType) {
        this.alterPhotoHighFileType = alterPhotoHighFileType;
    }

    public String getAlterPhotoHighFileDecryptKey() {
        return alterPhotoHighFileDecryptKey;
    }

    public void setAlterPhotoHighFileDecryptKey(String alterPhotoHighFileDecryptKey) {
        this.alterPhotoHighFileDecryptKey = alterPhotoHighFileDecryptKey;
    }

    /**
     * Returns false both for an explicit false and for a field that was never set.
     */
    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(long lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    /**
     * Reads last_login_time, not lastOnlineTime; the two are kept apart.
     */
    public long getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(long last_login_time) {
        this.last_login_time = last_login_time;
    }

    public String getDb_pwd() {
        return db_pwd;
    }

    public void setDb_pwd(String db_pwd) {
        this.db_pwd = db_pwd;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    /**
     * Getter and setter keep the is prefix of the field in their names.
     */
    public boolean getIsMessageNotify() {
        return isMessageNotify;
    }

    public void setIsMessageNotify(boolean isMessageNotify) {
        this.isMessageNotify = isMessageNotify;
    }

    public int getIv() {
        return iv;
    }

    public void setIv(int iv) {
        this.iv = iv;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getSv() {
        return sv;
    }

    public void setSv(int sv) {
        this.sv = sv;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusEmoji() {
        return statusEmoji;
    }

    public void setStatusEmoji(String statusEmoji) {
        this.statusEmoji = statusEmoji;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public long getStatusExpire() {
        return statusExpire;
    }

    public void setStatusExpire(long statusExpire) {
        this.statusExpire = statusExpire;
    }

    public boolean getStatusBusy() {
        return statusBusy;
    }

    public void setStatusBusy(boolean statusBusy) {
        this.statusBusy = statusBusy;
    }

    public String getStatusStickerFileId() {
        return statusStickerFileId;
    }

    public void setStatusStickerFileId(String statusStickerFileId) {
        this.statusStickerFileId = statusStickerFileId;
    }

    public String getStatusAesKey() {
        return statusAesKey;
    }

    public void setStatusAesKey(String statusAesKey) {
        this.statusAesKey = statusAesKey;
    }

    public long getStatusStickerPid() {
        return statusStickerPid;
    }

    public void setStatusStickerPid(long statusStickerPid) {
        this.statusStickerPid = statusStickerPid;
    }

    /**
     * Returns the stored reference itself, so changing the returned group changes this record's
     * state without a call to setAlterPhotos.
     */
    public UserDetailGroup getAlterPhotos() {
        return alterPhotos;
    }

    public void setAlterPhotos(UserDetailGroup alterPhotos) {
        this.alterPhotos = alterPhotos;
    }

    public boolean getAllowNsfwContents() {
        return allowNsfwContents;
    }

    public void setAllowNsfwContents(boolean allowNsfwContents) {
        this.allowNsfwContents = allowNsfwContents;
    }

    public String getLinkBaseHost() {
        return linkBaseHost;
    }

    public void setLinkBaseHost(String linkBaseHost) {
        this.linkBaseHost = linkBaseHost;
    }

    public boolean getShowReaction() {
        return showReaction;
    }

    public void setShowReaction(boolean showReaction) {
        this.showReaction = showReaction;
    }

    public String getStatusJson() {
        return statusJson;
    }

    public void setStatusJson(String statusJson) {
        this.statusJson = statusJson;
    }

    /**
     * Fails with DaoException on a detached record instead of silently doing nothing.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads the fields from the stored row through myDao, so local changes that were not written
     * with update are overwritten.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Writes the current field values of this record through myDao; it needs attach to have run
     * with a non-null session.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the record so that later delete,
        // refresh or update calls throw.
        myDao = daoSession != null ? daoSession.getRowUserDao() : null;
    }
    /**
     * Has no explicit constructor, so the default one leaves enabled false and entries null.
     */
    public static class UserDetailGroup {
        private boolean enabled;
        private List<UserDetail> entries;

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Returns the list itself rather than a copy; it can be null when nothing was set.
         */
        public List<UserDetail> getEntries() {
            return entries;
        }

        public void setEntries(List<UserDetail> entries) {
            this.entries = entries;
        }
    }

    /**
     * Bundles one BasicInfo with three id and label lists; any of the four can be null.
     */
    public static class UserDetail {
        private BasicInfo profile;
        private List<Integer> friendIds;
        private List<Integer> groupIds;
        private List<String> labels;

        public UserDetail() {
        }

        /**
         * Sets only the profile and leaves all three lists null.
         */
        public UserDetail(BasicInfo profile) {
            this.profile = profile;
        }

        /**
         * Keeps the given lists as they are passed in, so later changes made to them by the caller
         * show up here.
         */
        public UserDetail(BasicInfo profile, List<Integer> friendIds, List<Integer> groupIds, List<String> labels) {
            this.profile = profile;
            this.friendIds = friendIds;
            this.groupIds = groupIds;
            this.labels = labels;
        }

        public BasicInfo getProfile() {
            return profile;
        }

        public void setProfile(BasicInfo profile) {
            this.profile = profile;
        }

        public List<Integer> getFriendIds() {
            return friendIds;
        }

        public void setFriendIds(List<Integer> friendIds) {
            this.friendIds = friendIds;
        }

        public List<Integer> getGroupIds() {
            return groupIds;
        }

        public void setGroupIds(List<Integer> groupIds) {
            this.groupIds = groupIds;
        }

        public List<String> getLabels() {
            return labels;
        }

        public void setLabels(List<String> labels) {
            this.labels = labels;
        }
    }

    /**
     * Has no no-argument constructor, so every instance is created through the six-argument one
     * below.
     */
    public static class BasicInfo {
        private String uid;
        private String phone;
        private String email;
        private String account;
        private String nickname;
        private String remark;

        public BasicInfo(String uid, String phone, String email, String account, String nickname, String remark) {
            this.uid = uid;
            this.phone = phone;
            this.email = email;
            this.account = account;
            this.nickname = nickname;
            this.remark = remark;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    public static class UserDetailGroupConverter implements org.greenrobot.greendao.converter.PropertyConverter<UserDetailGroup, String> {
        public UserDetailGroup convertToEntityProperty(String v) { return null; }
        public String convertToDatabaseValue(UserDetailGroup v) { return null; }
    }
}
