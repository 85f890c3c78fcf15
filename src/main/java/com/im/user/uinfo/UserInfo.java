/*
 * Holds one user's profile, contact, avatar, status and account-setting values as a mutable,
 * cloneable, serializable bean. Values arrive three ways: from another UserInfo (convertContent
 * overwrites a fixed set of fields, updateByUserInfo merges mostly non-empty values), from
 * protobuf messages (updateByUser, updateUserStatus, updateByUserNotify, updateAlterPhoto), or
 * through plain setters. Protobuf key bytes are kept as Base64 strings encoded with NO_WRAP, and
 * convertAlterPhotos decodes them the same way when it rebuilds an AlternativePhotos message from
 * the stored group. userId and userIdStr fill each other lazily in their getters. Two setters post
 * app events, and only when the value actually changes.
 */
package com.im.user.uinfo;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.database.UserRecord;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.ByteString;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.media.HeadImageManager;
import com.im.common.string.StringUtils2;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.user.setting.StatusEntity;

import im.AlternativePhotos;
import im.CustomEmoji;
import im.Device;
import im.DialogTag;
import im.PhotoSet;
import im.User;
import im.UserStatus;
import im.notif.UserUpdatedNotif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Public fields are read and written directly by the merge methods below, so a new field must be
 * added to convertContent, updateByUserInfo and toString by hand if it should take part in them.
 */
public class UserInfo implements Cloneable, Serializable {
    /**
     * Starting value of fileSizeLimit; neither convertContent nor updateByUserInfo copies that
     * field, so it keeps this value until setFileSizeLimit is called.
     */
    public static final int DEFAULT_FILESIZELIMIT = 1536;
    public static final String KStatusTypeOnline = "online";//上线
    public static final String KStatusTypeOffline = "offline";//下线

    private String countryCode;//国家代码
    private String phone;//手机号
    private String userAccount;
    private String loginEmail;//登录邮箱
    /**
     * A value of 0 or less counts as unknown: getUserId then parses userIdStr and caches the
     * result here.
     */
    private long userId;//用户唯一标识
    /**
     * Written only by setUserId(String) or filled from userId by getUserIdStr; once non-empty it
     * is returned as is.
     */
    private String userIdStr;
    private String appId;//用户ID
    /**
     * Not written by updateByUser; only convertContent, updateByUserInfo or direct assignment
     * change it.
     */
    public String photoPath;
    /**
     * Set by updateByUser to the HeadImageManager cache path for the current low-resolution file
     * id; it keeps its old value when the user has no photo.
     */
    public String newPhotoPath;
    /**
     * photoFile* hold the low-resolution picture and photoHigh* the high-resolution one; both
     * decrypt keys are the protobuf key bytes in Base64 with NO_WRAP.
     */
    public String photoFileId;
    public String photoFileType;
    public String photoFileDecryptKey;
    public String photoHighFileId;
    public String photoHighFileType;
    public String photoHighFileDecryptKey;
    private String userName;//用户名
    /**
     * setNick passes the value through EmojiTextHelper.identity, but convertContent,
     * updateByUserInfo and updateByUser assign this field directly without that call.
     */
    private String nick;
    public boolean gender;
    public String description;
    public long birthday;
    public String mail;//用户邮箱
    public String sign;
    public long lastOnlineTime;
    public String checkCode;
    public boolean openPassword;
    public String email;
    public String emailCode;
    public String password;
    public boolean requestPwdSuccess;
    public String statusType;
    public boolean isMessageNotify;
    /**
     * iv, device and sv are copied by both merge methods without any check, so a zero in the
     * source overwrites a stored value.
     */
    private int iv;
    private int device;
    private int sv;
    private String bio;
    private String status;
    private String statusEmoji;
    private String statusDesc;
    private long statusExpire;
    private String statusMessage;
    /**
     * Read through isStatusBusy, which forces it to false whenever statusDesc is empty.
     */
    private boolean statusBusy;
    private String statusStickerFileId;
    private long statusStickerPid;
    /**
     * Base64 (NO_WRAP) of the status sticker's AES key bytes, or null when the status has no
     * sticker.
     */
    private String statusAesKey;
    public boolean deleted;
    private long loginTimestamp;
    private boolean currentAccount;
    private String linkBaseHost;
    private int fileSizeLimit = DEFAULT_FILESIZELIMIT;
    private boolean statusNeedUpdateToServer;
    private boolean register;
    private int unReadCount;
    /**
     * Built from the protobuf message by updateAlterPhoto and turned back into one by
     * convertAlterPhotos.
     */
    private UserRecord.UserDetailGroup alterPhotos;
    /**
     * May be null; getSealedDevicesSize reports 0 in that case.
     */
    private List<Device> sealedDevices;
    private int paperKeyDeviceId;
    private String paperKeyFileId;
    private String paperKeyLang;
    /**
     * Both report-focus flags start as true, unlike the other booleans here, which start false.
     */
    private boolean isReportFocusStatus = true;
    private boolean isReportFocusStatusLocal = true;
    private boolean focusStatus;
    private String statusStickerFileType;
    private int statusStickerWidth;
    private int statusStickerHeight;
    private boolean allowNsfwContents;
    /**
     * setShowReaction and setAllowNsfwContents post an event only when the new value differs from
     * this one.
     */
    private boolean showReaction;
    private long verificationResetTime;
    private boolean isFastStatus;
    private boolean suspended;
    /**
     * updateByUserInfo replaces this only with a non-null list from the source, and it then stores
     * the same list object, not a copy.
     */
    private List<StatusEntity> statusEntities;
    /**
     * animatedSticker and customEmoji are rebuilt from protobuf by setPBAnimatedSticker and
     * setPBCustomEmoji, and cleared by updateUserStatus when the status has no description.
     */
    private AnimatedSticker animatedSticker;
    private StatusEntity.CustomEmoji customEmoji;


    public boolean isReportFocusStatus() {
        return isReportFocusStatus;
    }

    public void setReportFocusStatus(boolean reportFocusStatus) {
        isReportFocusStatus = reportFocusStatus;
    }

    public boolean isFastStatus() {
        return isFastStatus;
    }

    public long getVerificationResetTime() {
        return verificationResetTime;
    }

    public void setVerificationResetTime(long verificationResetTime) {
        this.verificationResetTime = verificationResetTime;
    }

    public void setFastStatus(boolean isFastStatus) {
        this.isFastStatus = isFastStatus;
    }

    public boolean isShowReaction() {
        return showReaction;
    }

    /**
     * The difference is taken before the assignment so the named event fires only on a real
     * change: false to true posts "show_reaction" with true, while true to true posts nothing. The
     * event carries the raw userId field, not getUserId().
     */
    public void setShowReaction(boolean isShowReaction) {
        boolean diff = this.showReaction != isShowReaction;
        this.showReaction = isShowReaction;

        if (diff) {
            AppEventPoster.postNamedEvent(userId, "show_reaction", isShowReaction);
        }
    }

    public boolean isAllowNsfwContents() {
        return allowNsfwContents;
    }

    /**
     * Same change check as setShowReaction; the event carries the raw userId field and the new
     * flag as its data, and it is sent only when the flag flips.
     */
    public void setAllowNsfwContents(boolean isAllowNsfwContents) {
        boolean diff = this.allowNsfwContents != isAllowNsfwContents;
        this.allowNsfwContents = isAllowNsfwContents;

        if (diff) {
            EventActionManager.Event event = new EventActionManager.Event(userId, "EVENT_USER_NSFW_UPDATE");
            event.setData(isAllowNsfwContents);
            EventActionManager.sendEvent(event);
        }
    }

    public boolean isStatusNeedUpdateToServer() {
        return statusNeedUpdateToServer;
    }

    public int getIv() {
        return iv;
    }

    public void setIv(int iv) {
        this.iv = iv;
    }

    public int getSv() {
        return sv;
    }

    public void setSv(int sv) {
        this.sv = sv;
    }

    public void setStatusNeedUpdateToServer(boolean statusNeedUpdateToServer) {
        this.statusNeedUpdateToServer = statusNeedUpdateToServer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    /**
     * Lazily derives the id: with userId 0 and userIdStr "42" it parses 42, stores it and returns
     * it. If the parse still yields 0 or less, nothing sticks, so the parse runs again on each
     * call.
     */
    public long getUserId() {
        if (userId > 0) {
            return userId;
        } else {
            userId = StringUtils2.toLong(userIdStr);
            return userId;
        }

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Writes only userIdStr and leaves userId alone; getUserId reads this string only while userId
     * is 0 or less, so a new string does not change an id that is already set.
     */
    public void setUserId(String userId) {
        this.userIdStr = userId;
    }

    /**
     * When userIdStr is empty it is built from the raw userId field and cached. With userId still
     * 0 this caches "0", and later calls keep returning "0" even after setUserId(long) changes the
     * number.
     */
    public String getUserIdStr() {
        if (!TextUtils.isEmpty(userIdStr)) {
            return userIdStr;
        } else {
            userIdStr = String.valueOf(userId);
            return userIdStr;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(boolean currentAccount) {
        this.currentAccount = currentAccount;
    }

    public String getLinkBaseHost() {
        return linkBaseHost;
    }

    public void setLinkBaseHost(String linkBaseHost) {
        this.linkBaseHost = linkBaseHost;
    }

    public int getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(int fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    /**
     * Shallow copy through Object.clone: the lists, alterPhotos, animatedSticker and customEmoji
     * objects are shared between the original and the copy. Since the class implements Cloneable
     * the catch is not reached in normal use; if it were, the exception is logged and null is
     * returned.
     */
    @Override
    protected UserInfo clone() {
        UserInfo userInfo = null;
        try {
            userInfo = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.logException(e);
        }
        return userInfo;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public long getStatusExpire() {
        return statusExpire;
    }

    public void setStatusExpire(long statusExpire) {
        this.statusExpire = statusExpire;
    }

    /**
     * A getter with a side effect: when statusDesc is null or empty it clears a true busy flag, so
     * busy only counts alongside a description. With desc "" and busy true it stores false and
     * returns false; with desc "Away" and busy true it returns true.
     */
    public boolean isStatusBusy() {
        if (TextUtils.isEmpty(statusDesc) && statusBusy) {
            setStatusBusy(false);
        }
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

    public long getStatusStickerPid() {
        return statusStickerPid;
    }

    public void setStatusStickerPid(long statusStickerPid) {
        this.statusStickerPid = statusStickerPid;
    }

    public String getStatusAesKey() {
        return statusAesKey;
    }

    public void setStatusAesKey(String statusAesKey) {
        this.statusAesKey = statusAesKey;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public long getLoginTimestamp() {
        return loginTimestamp;
    }

    public void setLoginTimestamp(long loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public UserRecord.UserDetailGroup getAlterPhotos() {
        return alterPhotos;
    }

    public void setAlterPhotos(UserRecord.UserDetailGroup alterPhotos) {
        this.alterPhotos = alterPhotos;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public List<Device> getSealedDevices() {
        return sealedDevices;
    }

    /**
     * Null-safe count: a null list gives 0 instead of throwing.
     */
    public int getSealedDevicesSize() {
        return sealedDevices == null ? 0 : sealedDevices.size();
    }

    public void setSealedDevices(List<Device> sealedDevices) {
        this.sealedDevices = sealedDevices;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Only this setter routes the nick through EmojiTextHelper.identity; the bulk update methods
     * bypass it.
     */
    public void setNick(String nick) {
        this.nick = EmojiTextHelper.identity(nick);
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int getPaperKeyDeviceId() {
        return paperKeyDeviceId;
    }

    public void setPaperKeyDeviceId(int paperKeyDeviceId) {
        this.paperKeyDeviceId = paperKeyDeviceId;
    }

    public String getPaperKeyFileId() {
        return paperKeyFileId;
    }

    public void setPaperKeyFileId(String paperKeyFileId) {
        this.paperKeyFileId = paperKeyFileId;
    }

    public String getPaperKeyLang() {
        return paperKeyLang;
    }

    public void setPaperKeyLang(String paperKeyLang) {
        this.paperKeyLang = paperKeyLang;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String account) {
        this.userAccount = account;
    }

    public String getEmailCode() {
        return emailCode;
    }

    public void setEmailCode(String emailCode) {
        this.emailCode = emailCode;
    }

    public boolean isReportFocusStatusLocal() {
        return isReportFocusStatusLocal;
    }

    public void setReportFocusStatusLocal(boolean reportFocusStatusLocal) {
        isReportFocusStatusLocal = reportFocusStatusLocal;
    }

    public boolean isFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(boolean focusStatus) {
        this.focusStatus = focusStatus;
    }

    public String getStatusStickerFileType() {
        return statusStickerFileType;
    }

    public void setStatusStickerFileType(String statusStickerFileType) {
        this.statusStickerFileType = statusStickerFileType;
    }

    public int getStatusStickerWidth() {
        return statusStickerWidth;
    }

    public void setStatusStickerWidth(int statusStickerWidth) {
        this.statusStickerWidth = statusStickerWidth;
    }

    public int getStatusStickerHeight() {
        return statusStickerHeight;
    }

    public void setStatusStickerHeight(int statusStickerHeight) {
        this.statusStickerHeight = statusStickerHeight;
    }

    /**
     * Unconditional overwrite from another instance: nulls, zeros and false in the source replace
     * this object's values. A null source is ignored. It does not touch fileSizeLimit,
     * linkBaseHost, statusMessage, the sticker, paper-key and focus fields, alterPhotos,
     * sealedDevices or statusEntities. Reading the source's id through its getters can also fill
     * the source's own lazy id fields.
     */
    public void convertContent(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        userId = userInfo.getUserId();
        userIdStr = userInfo.getUserIdStr();
        userAccount = userInfo.getUserAccount();
        countryCode = userInfo.getCountryCode();
        phone = userInfo.getPhone();
        loginEmail = userInfo.getLoginEmail();
        appId = userInfo.getAppId();

        photoPath = userInfo.photoPath;
        newPhotoPath = userInfo.newPhotoPath;
        photoFileId = userInfo.photoFileId;
        photoFileType = userInfo.photoFileType;
        photoFileDecryptKey = userInfo.photoFileDecryptKey;
        photoHighFileId = userInfo.photoHighFileId;
        photoHighFileType = userInfo.photoHighFileType;
        photoHighFileDecryptKey = userInfo.photoHighFileDecryptKey;

        userName = userInfo.getUserName();
        nick = userInfo.getNick();
        gender = userInfo.gender;
        description = userInfo.description;
        birthday = userInfo.birthday;
        mail = userInfo.mail;
        sign = userInfo.sign;

        lastOnlineTime = userInfo.lastOnlineTime;
        checkCode = userInfo.checkCode;
        openPassword = userInfo.openPassword;
        email = userInfo.email;
        password = userInfo.password;
        iv = userInfo.getIv();
        device = userInfo.getDevice();
        sv = userInfo.getSv();
        bio = userInfo.getBio();

        status = userInfo.getStatus();
        statusEmoji = userInfo.getStatusEmoji();
        // statusDesc is set before the busy flag, and the source's isStatusBusy can clear the
        // source's own busy flag when its description is empty, so an empty description always
        // arrives here with busy false.
        setStatusDesc(userInfo.getStatusDesc());
        statusExpire = userInfo.getStatusExpire();
        setStatusBusy(userInfo.isStatusBusy());

        deleted = userInfo.deleted;
        loginTimestamp = userInfo.loginTimestamp;
        currentAccount = userInfo.currentAccount;
    }

    /**
     * Merges data for the same user only: the raw userId field here must equal the source's
     * getUserId(), so an instance whose id lives only in userIdStr (userId 0) matches only a
     * source that also reports 0. Most strings overwrite only when non-empty, so a source nick of
     * "" keeps the stored nick. The primitives and some strings, such as checkCode and bio,
     * overwrite unconditionally.
     */
    public void updateByUserInfo(UserInfo userInfo) {
        if (userInfo == null || userId != userInfo.getUserId()) {
            return;
        }

        if (!TextUtils.isEmpty(userInfo.getUserAccount())) {
            userAccount = userInfo.getUserAccount();
        }

        if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
            countryCode = userInfo.getCountryCode();
        }

        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            phone = userInfo.getPhone();
        }

        if (!TextUtils.isEmpty(userInfo.getLoginEmail())) {
            loginEmail = userInfo.getLoginEmail();
        }

        if (!TextUtils.isEmpty(userInfo.getAppId())) {
            appId = userInfo.getAppId();
        }

        if (!TextUtils.isEmpty(userInfo.photoPath)) {
            photoPath = userInfo.photoPath;
        }

        if (!TextUtils.isEmpty(userInfo.newPhotoPath)) {
            newPhotoPath = userInfo.newPhotoPath;
        }

        if (!TextUtils.isEmpty(userInfo.photoFileId)) {
            photoFileId = userInfo.photoFileId;
        }

        if (!TextUtils.isEmpty(userInfo.photoFileType)) {
            photoFileType = userInfo.photoFileType;
        }

        if (!TextUtils.isEmpty(userInfo.photoFileDecryptKey)) {
            photoFileDecryptKey = userInfo.photoFileDecryptKey;
        }

        if (!TextUtils.isEmpty(userInfo.photoHighFileId)) {
            photoHighFileId = userInfo.photoHighFileId;
        }

        if (!TextUtils.isEmpty(userInfo.photoHighFileType)) {
            photoHighFileType = userInfo.photoHighFileType;
        }

        if (!TextUtils.isEmpty(userInfo.photoHighFileDecryptKey)) {
            photoHighFileDecryptKey = userInfo.photoHighFileDecryptKey;
        }

        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            userName = userInfo.getUserName();
        }

        if (!TextUtils.isEmpty(userInfo.getNick())) {
            nick = userInfo.getNick();
        }

        // gender and birthday are copied with no check, so a source left at false or 0 resets
        // them.
        gender = userInfo.gender;

        if (!TextUtils.isEmpty(userInfo.description)) {
            description = userInfo.description;
        }

        birthday = userInfo.birthday;

        if (!TextUtils.isEmpty(userInfo.mail)) {
            mail = userInfo.mail;
        }

        if (!TextUtils.isEmpty(userInfo.sign)) {
            sign = userInfo.sign;
        }

        // lastOnlineTime, checkCode and openPassword are copied even when null, 0 or false.
        lastOnlineTime = userInfo.lastOnlineTime;
        checkCode = userInfo.checkCode;
        openPassword = userInfo.openPassword;

        if (!TextUtils.isEmpty(userInfo.email)) {
            email = userInfo.email;
        }

        if (!TextUtils.isEmpty(userInfo.password)) {
            password = userInfo.password;
        }

        iv = userInfo.getIv();
        device = userInfo.getDevice();
        sv = userInfo.getSv();
        // bio is taken even when null here, unlike updateByUser, which keeps the old bio when the
        // new one is empty.
        bio = userInfo.getBio();

        if (!TextUtils.isEmpty(userInfo.getStatus())) {
            status = userInfo.getStatus();
        }

        if (!TextUtils.isEmpty(userInfo.getStatusEmoji())) {
            statusEmoji = userInfo.getStatusEmoji();
        }

        // Description, expiry and busy flag move together and only when the source has a
        // description, so an empty source description leaves the whole group unchanged; clearing a
        // status goes through updateUserStatus instead.
        if (!TextUtils.isEmpty(userInfo.getStatusDesc())) {
            setStatusDesc(userInfo.getStatusDesc());
            statusExpire = userInfo.getStatusExpire();
            setStatusBusy(userInfo.isStatusBusy());
        }

        deleted = userInfo.deleted;
        loginTimestamp = userInfo.loginTimestamp;
        currentAccount = userInfo.currentAccount;

        if (!TextUtils.isEmpty(userInfo.getLinkBaseHost())) {
            linkBaseHost = userInfo.getLinkBaseHost();
        }
        // The list object is shared with the source, not copied, so later changes to it show in
        // both instances.
        if (userInfo.getStatusEntities() != null) {
            this.setStatusEntities(userInfo.getStatusEntities());
        }
    }

    /**
     * Applies a protobuf User. A non-empty name goes to both userName and nick. userId changes
     * only for positive ids, deleted is always taken, and bio only when non-empty. A missing
     * status clears description, expiry, busy and emoji, but not the message or sticker fields.
     * For the avatar, a photo set wins over a single photo, and with neither, both file groups are
     * cleared.
     */
    public void updateByUser(User user) {
        if (user == null) {
            return;
        }

        if (!TextUtils.isEmpty(user.getImId())) {
            appId = user.getImId();
        }

        if (!TextUtils.isEmpty(user.getName())) {
            userName = user.getName();
            nick = user.getName();
        }

        // This runs before the avatar block so that the cache path below is built from the updated
        // id.
        if (user.getUserId() > 0) {
            userId = user.getUserId();
        }

        deleted = user.getDeleted();

        // The protobuf getter returns an empty ByteString rather than null when bio is unset, so
        // the emptiness check covers that case.
        if (!TextUtils.isEmpty(user.getBio().toStringUtf8())) {
            bio = user.getBio().toStringUtf8();
        }

        if (user.hasStatus()) {
            setStatusDesc(user.getStatus().getDesc());
            statusExpire = user.getStatus().getExpire();
            setStatusBusy(user.getStatus().getBusy());
            statusEmoji = user.getStatus().getEmoji();
        } else {
            setStatusDesc(null);
            statusExpire = 0L;
            setStatusBusy(false);
            statusEmoji = null;
        }

        // The low-resolution entry feeds photoFile* and newPhotoPath, and the high-resolution
        // entry feeds photoHigh*.
        if (user.hasPhotoSet()) {
            photoFileId = user.getPhotoSet().getLoRes().getFileId();
            photoFileType = user.getPhotoSet().getLoRes().getType();
            photoFileDecryptKey = Base64.encodeToString(user.getPhotoSet().getLoRes().getKey().toByteArray(),
                    Base64.NO_WRAP);
            newPhotoPath = HeadImageManager.getInstance().obtainStorageHeaderCachePath(userId, userId, photoFileId);
            photoHighFileId = user.getPhotoSet().getHiRes().getFileId();
            photoHighFileType = user.getPhotoSet().getHiRes().getType();
            photoHighFileDecryptKey = Base64.encodeToString(user.getPhotoSet().getHiRes().getKey().toByteArray(),
                    Base64.NO_WRAP);
        } else if (user.hasPhoto()) {
            photoFileId = user.getPhoto().getFileId();
            photoFileType = user.getPhoto().getType();
            photoFileDecryptKey = Base64.encodeToString(user.getPhoto().getKey().toByteArray(), Base64.NO_WRAP);
            newPhotoPath = HeadImageManager.getInstance().obtainStorageHeaderCachePath(userId, userId, photoFileId);
            photoHighFileId = null;
            photoHighFileType = null;
            photoHighFileDecryptKey = null;
        } else {
            photoFileId = null;
            photoFileType = null;
            photoFileDecryptKey = null;

            photoHighFileId = null;
            photoHighFileType = null;
            photoHighFileDecryptKey = null;
        }
    }

    public String getStatusEmoji() {
        return statusEmoji;
    }

    public void setStatusEmoji(String statusEmoji) {
        this.statusEmoji = statusEmoji;
    }

    /**
     * Replaces the whole status from a protobuf UserStatus. A null status or an empty description
     * clears every status field, including the sticker, animated sticker and custom emoji.
     * Otherwise description, emoji, expiry, busy and message are taken, and the custom emoji and
     * sticker are each rebuilt or cleared depending on whether the message has them. The separate
     * status field is never touched here.
     */
    public void updateUserStatus(UserStatus userStatus) {
        if (userStatus == null || TextUtils.isEmpty(userStatus.getDesc())) {
            setStatusDesc(null);
            statusEmoji = null;
            statusExpire = 0L;
            setStatusBusy(false);
            statusMessage = null;
            setStatusStickerFileId(null);
            statusStickerPid = 0L;
            statusAesKey = null;
            statusStickerFileType = null;
            statusStickerWidth = 0;
            statusStickerHeight = 0;
            setAnimatedSticker(null);
            setCustomEmoji(null);
        } else {
            setStatusDesc(userStatus.getDesc());
            statusEmoji = userStatus.getEmoji();
            statusExpire = userStatus.getExpire();
            setStatusBusy(userStatus.getBusy());
            statusMessage = userStatus.getMessage();
            if (userStatus.hasCustomEmoji()) {
                setPBCustomEmoji(userStatus.getCustomEmoji());
            } else {
                setCustomEmoji(null);
            }

            // Sticker fields are written as one group, with the AES key Base64-encoded using
            // NO_WRAP; without a sticker the same group is zeroed so no values from an earlier
            // sticker remain.
            if (userStatus.hasSticker()) {
                setStatusStickerFileId(userStatus.getSticker().getStickerFileId());
                statusStickerPid = userStatus.getSticker().getStickerPackId();
                statusAesKey = Base64.encodeToString(userStatus.getSticker().getAesKey().toByteArray(), Base64.NO_WRAP);
                statusStickerFileType = userStatus.getSticker().getFileType();
                statusStickerWidth = userStatus.getSticker().getWidth();
                statusStickerHeight = userStatus.getSticker().getHeight();
                if (userStatus.getSticker().hasAnimatedFile()) {
                    setPBAnimatedSticker(userStatus.getSticker().getAnimatedFile());
                } else {
                    setAnimatedSticker(null);
                }
            } else {
                setStatusStickerFileId(null);
                statusStickerPid = 0L;
                statusAesKey = null;
                statusStickerWidth = 0;
                statusStickerHeight = 0;
                statusStickerFileType = null;
                setAnimatedSticker(null);
            }
        }
    }

    /**
     * The notification must be non-null because it is dereferenced at once. User data and
     * alternative photos are applied only when present. The NSFW and reaction flags are applied
     * every time, so an unset proto3 bool arrives as false, which means NSFW off and reactions
     * shown; their setters still post events only when the value changes.
     */
    public void updateByUserNotify(UserUpdatedNotif notif) {
        if (notif.hasUser()) {
            this.updateByUser(notif.getUser());
        }
        if (notif.hasAlternativePhotos()) {
            this.updateAlterPhoto(notif.getAlternativePhotos());
        }
        setAllowNsfwContents(notif.getAllowNsfwContents());
        //isShowReaction字段含义与异化字段即"是否隐藏"取反
        setShowReaction(!notif.getHideReaction());
    }

    /**
     * Converts protobuf alternative photos into a UserDetailGroup and replaces alterPhotos with
     * it. enabled takes showFirstToNonContacts, and each photo becomes one entry in the same
     * order. Photo data is stored in BasicInfo fields: the high-resolution file id, type and
     * Base64 key go to account, nickname and remark, and the low-resolution ones go to uid, phone
     * and email. A photo without a photo set gets an entry with no profile. A null argument leaves
     * alterPhotos unchanged.
     */
    public void updateAlterPhoto(AlternativePhotos alternativePhotos) {
        if (alternativePhotos == null) {
            return;
        }
        AlternativePhotos.AlternativePhoto tmpAlternativePhoto;
        im.Photo tmpPhoto;
        UserRecord.BasicInfo basicInfo;
        UserRecord.UserDetailGroup userDetailGroup = new UserRecord.UserDetailGroup();
        userDetailGroup.setEnabled(alternativePhotos.getShowFirstToNonContacts());
        // With no photos the stored alterPhotos is replaced by a group with no entries that
        // carries only the enabled flag.
        if (alternativePhotos.getPhotosCount() <= 0) {
            this.alterPhotos = userDetailGroup;
            return;
        }
        UserRecord.UserDetail tmpUserDetail;
        List<UserRecord.UserDetail> list = new ArrayList<>(alternativePhotos.getPhotosCount());
        userDetailGroup.setEntries(list);
        for (int i = 0; i < alternativePhotos.getPhotosCount(); i++) {
            tmpUserDetail = new UserRecord.UserDetail();
            list.add(tmpUserDetail);
            tmpAlternativePhoto = alternativePhotos.getPhotos(i);
            // Group ids are stored in friendIds and user ids in groupIds; convertAlterPhotos reads
            // them back in the same crossed order, so a round trip keeps each list in its own
            // protobuf field.
            tmpUserDetail.setFriendIds(tmpAlternativePhoto.getGroupIdsList());
            tmpUserDetail.setGroupIds(tmpAlternativePhoto.getUserIdsList());
            if (tmpAlternativePhoto.hasPhotoSet()) {
                PhotoSet photoSet = tmpAlternativePhoto.getPhotoSet();
                // All six BasicInfo values start null, and each resolution branch below then sets
                // or nulls its three fields.
                basicInfo = new UserRecord.BasicInfo(null, null, null, null, null, null);
                if (photoSet.hasHiRes()) {
                    tmpPhoto = photoSet.getHiRes();
                    basicInfo.setAccount(tmpPhoto.getFileId());
                    basicInfo.setNickname(tmpPhoto.getType());
                    basicInfo.setRemark(Base64.encodeToString(tmpPhoto.getKey().toByteArray(), Base64.NO_WRAP));
                } else {
                    basicInfo.setAccount(null);
                    basicInfo.setNickname(null);
                    basicInfo.setRemark(null);
                }

                // Low-resolution values go to uid, phone and email, mirroring the high-resolution
                // mapping above; convertAlterPhotos reads these same fields.
                if (photoSet.hasLoRes()) {
                    tmpPhoto = photoSet.getLoRes();
                    basicInfo.setUid(tmpPhoto.getFileId());
                    basicInfo.setPhone(tmpPhoto.getType());
                    basicInfo.setEmail(Base64.encodeToString(tmpPhoto.getKey().toByteArray(), Base64.NO_WRAP));
                } else {
                    basicInfo.setUid(null);
                    basicInfo.setPhone(null);
                    basicInfo.setEmail(null);
                }
                tmpUserDetail.setProfile(basicInfo);
            }
        }
        this.alterPhotos = userDetailGroup;
    }

    /**
     * Rebuilds an AlternativePhotos message from the stored group, reversing updateAlterPhoto. A
     * null group gives null, and a null or empty entry list gives a message carrying only the
     * show-first flag. Each entry becomes one AlternativePhoto in order. A photo set is attached
     * only when the entry has a profile: low resolution only if uid is non-empty and high
     * resolution only if account is non-empty, so a profile with both ids empty still yields an
     * empty PhotoSet.
     */
    public AlternativePhotos convertAlterPhotos(UserRecord.UserDetailGroup userDetailGroup) {
        if (userDetailGroup == null) {
            return null;
        }
        AlternativePhotos.Builder alternativePhotos = AlternativePhotos.newBuilder();
        alternativePhotos.setShowFirstToNonContacts(userDetailGroup.getEnabled());
        List<UserRecord.UserDetail> list = userDetailGroup.getEntries();
        if (list != null && !list.isEmpty()) {
            AlternativePhotos.AlternativePhoto.Builder tmpAlternativePhoto;
            PhotoSet.Builder tmpPhotoBuilder;
            im.Photo.Builder tmpBasicInfoPhoto;
            for (UserRecord.UserDetail tmpUserDetail : list) {
                tmpAlternativePhoto = AlternativePhotos.AlternativePhoto.newBuilder();
                if (tmpUserDetail.getFriendIds() != null) {
                    tmpAlternativePhoto.addAllGroupIds(tmpUserDetail.getFriendIds());
                }
                if (tmpUserDetail.getGroupIds() != null) {
                    tmpAlternativePhoto.addAllUserIds(tmpUserDetail.getGroupIds());
                }
                // Labels are converted to dialog tags by PrivacyRangeHelper, and a null result
                // adds no tags; updateAlterPhoto has no matching step.
                List<DialogTag> sl = PrivacyRangeHelper.toDialogTags(tmpUserDetail.getLabels());
                if(sl != null){
                    tmpAlternativePhoto.addAllTags(sl);
                }
                if (tmpUserDetail.getProfile() != null) {
                    tmpPhotoBuilder = PhotoSet.newBuilder();
                    if (!TextUtils.isEmpty(tmpUserDetail.getProfile().getUid())) {
                        tmpBasicInfoPhoto = im.Photo.newBuilder();
                        tmpBasicInfoPhoto.setFileId(tmpUserDetail.getProfile().getUid());
                        tmpBasicInfoPhoto.setType(tmpUserDetail.getProfile().getPhone());
                        // The key is the Base64 text stored by updateAlterPhoto, decoded with the
                        // same NO_WRAP flag and copied into a ByteString.
                        tmpBasicInfoPhoto.setKey(ByteString.copyFrom(Base64.decode(tmpUserDetail.getProfile().getEmail(), Base64.NO_WRAP)));
                        tmpPhotoBuilder.setLoRes(tmpBasicInfoPhoto);
                    }

                    if (!TextUtils.isEmpty(tmpUserDetail.getProfile().getAccount())) {
                        tmpBasicInfoPhoto = im.Photo.newBuilder();
                        tmpBasicInfoPhoto.setFileId(tmpUserDetail.getProfile().getAccount());
                        tmpBasicInfoPhoto.setType(tmpUserDetail.getProfile().getNickname());
                        tmpBasicInfoPhoto.setKey(ByteString.copyFrom(Base64.decode(tmpUserDetail.getProfile().getRemark(), Base64.NO_WRAP)));
                        tmpPhotoBuilder.setHiRes(tmpBasicInfoPhoto);
                    }
                    tmpAlternativePhoto.setPhotoSet(tmpPhotoBuilder);

                }
                alternativePhotos.addPhotos(tmpAlternativePhoto);
            }
        }
        return alternativePhotos.build();
    }

    public List<StatusEntity> getStatusEntities() {
        return statusEntities;
    }

    public void setStatusEntities(List<StatusEntity> statusEntities) {
        this.statusEntities = statusEntities;
    }

    /**
     * Fields start at Java defaults except fileSizeLimit, which starts at DEFAULT_FILESIZELIMIT,
     * and the two report-focus flags, which start true.
     */
    public UserInfo() {
    }

    /**
     * Lists most fields but leaves out the sticker type and size, isFastStatus, suspended,
     * statusEntities, animatedSticker and customEmoji; alterPhotos and sealedDevices are printed
     * through their own toString.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "countryCode='" + countryCode + '\'' +
                ", phone='" + phone + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", loginEmail='" + loginEmail + '\'' +
                ", userId=" + userId +
                ", userIdStr='" + userIdStr + '\'' +
                ", appId='" + appId + '\'' +
                ", photoPath='" + photoPath + '\'' +
                ", newPhotoPath='" + newPhotoPath + '\'' +
                ", photoFileId='" + photoFileId + '\'' +
                ", photoFileType='" + photoFileType + '\'' +
                ", photoFileDecryptKey='" + photoFileDecryptKey + '\'' +
                ", photoHighFileId='" + photoHighFileId + '\'' +
                ", photoHighFileType='" + photoHighFileType + '\'' +
                ", photoHighFileDecryptKey='" + photoHighFileDecryptKey + '\'' +
                ", userName='" + userName + '\'' +
                ", nick='" + nick + '\'' +
                ", gender=" + gender +
                ", description='" + description + '\'' +
                ", birthday=" + birthday +
                ", mail='" + mail + '\'' +
                ", sign='" + sign + '\'' +
                ", lastOnlineTime=" + lastOnlineTime +
                ", checkCode='" + checkCode + '\'' +
                ", openPassword=" + openPassword +
                ", email='" + email + '\'' +
                ", emailCode='" + emailCode + '\'' +
                ", password='" + password + '\'' +
                ", requestPwdSuccess=" + requestPwdSuccess +
                ", statusType='" + statusType + '\'' +
                ", isMessageNotify=" + isMessageNotify +
                ", iv=" + iv +
                ", device=" + device +
                ", sv=" + sv +
                ", bio='" + bio + '\'' +
                ", status='" + status + '\'' +
                ", statusEmoji='" + statusEmoji + '\'' +
                ", statusDesc='" + statusDesc + '\'' +
                ", statusExpire=" + statusExpire +
                ", statusBusy=" + statusBusy +
                ", statusMessage='" + statusMessage + '\'' +
                ", statusStickerFileId='" + statusStickerFileId + '\'' +
                ", statusStickerPid=" + statusStickerPid +
                ", statusAesKey='" + statusAesKey + '\'' +
                ", deleted=" + deleted +
                ", loginTimestamp=" + loginTimestamp +
                ", currentAccount=" + currentAccount +
                ", linkBaseHost='" + linkBaseHost + '\'' +
                ", fileSizeLimit=" + fileSizeLimit +
                ", statusNeedUpdateToServer=" + statusNeedUpdateToServer +
                ", register=" + register +
                ", unReadCount=" + unReadCount +
                ", alterPhotos=" + alterPhotos +
                ", sealedDevices=" + sealedDevices +
                ", paperKeyDeviceId=" + paperKeyDeviceId +
                ", paperKeyFileId='" + paperKeyFileId + '\'' +
                ", paperKeyLang='" + paperKeyLang + '\'' +
                ", isReportFocusStatus=" + isReportFocusStatus +
                ", isReportFocusStatusLocal=" + isReportFocusStatusLocal +
                ", focusStatus=" + focusStatus +
                ", allowNsfwContents=" + allowNsfwContents +
                ", showReaction=" + showReaction +
                ", verificationResetTime=" + verificationResetTime +
                '}';
    }

    public AnimatedSticker getAnimatedSticker() {
        return animatedSticker;
    }

    /**
     * Set directly here, or built from protobuf by setPBAnimatedSticker; updateUserStatus passes
     * null when the status has no animated file.
     */
    public void setAnimatedSticker(AnimatedSticker animatedSticker) {
        this.animatedSticker = animatedSticker;
    }

    public StatusEntity.CustomEmoji getCustomEmoji() {
        return customEmoji;
    }

    public void setCustomEmoji(StatusEntity.CustomEmoji customEmoji) {
        this.customEmoji = customEmoji;
    }

    /**
     * Builds the local sticker record from the protobuf one: file id, file type, Base64 key,
     * width, height, file size and Base64 checksum, both encoded with NO_WRAP. The size is
     * narrowed from long to int by the cast.
     */
    public void setPBAnimatedSticker(im.AnimatedSticker sticker) {
        animatedSticker = new AnimatedSticker(sticker.getFile().getFileId(), sticker.getFileType(), Base64.encodeToString(sticker.getFile().getKey().toByteArray(), Base64.NO_WRAP), sticker.getWidth(), sticker.getHeight(), (int) sticker.getFile().getSize(), Base64.encodeToString(sticker.getFile().getCheckSum().toByteArray(), Base64.NO_WRAP));
    }

    /**
     * A new CustomEmoji object is created on every call and filled by initWithPBCustomEmoji, so
     * any earlier instance is dropped instead of updated.
     */
    public void setPBCustomEmoji(CustomEmoji emoji) {
        customEmoji = new StatusEntity.CustomEmoji();
        customEmoji.initWithPBCustomEmoji(emoji);
    }

}
