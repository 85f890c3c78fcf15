/*
 * Acts as one shared entry point for account data. It reads the current user from a held session
 * and looks up other accounts by id in UserAccountManager on each call. The session is the
 * UserInfoManager that UserAccountManager reports as current when the singleton is built, and it
 * changes only through setSession. Profile and settings writes go to UserInfoManager2Holder.get()
 * together with the current UserInfo. A separate UserInfo in currentUser is filled by
 * saveLoginInfo and setCurrentUserInfo and handed to UserAccountManager in logout; getCurrentUser
 * never reads it. logoutAll and forceLogout wait for connections using one retry counter they
 * share.
 */
package com.im.user.uinfo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.UserRecord;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.string.StringUtils2;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.RandomPreviewManager;
import com.im.user.setting.StatusEntity;
import com.lorrotor.ApplicationLoader;

import im.SharedPreference;
import im.User;
import im.UserStatus;
import im.notif.UserUpdatedNotif;
import im.user.GetVerificationSettingResp;
import im.user.UpdateUserResp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.user.callback.CompletionCallback;
import app.user.callback.UserCallbacks;

public class UserAccountManager2 {

    /**
     * Used as the log tag and as the tag of the status event posted by updateUserStatus.
     */
    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserAccountManager2.class.getSimpleName();


    /**
     * volatile so that a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile UserAccountManager2 instance;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check keeps two racing threads from building two instances.
     */
    public static UserAccountManager2 getInstance() {
        if (instance == null) {
            synchronized (UserAccountManager2.class) {
                if (instance == null) {
                    instance = new UserAccountManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Can be null if no session was current at construction. Most readers below return null, 0,
     * false or -1 in that case.
     */
    private UserInfoManager session;

    private UserAccountManager2() {

        session = UserAccountManager.getInstance().getCurrentSession();
    }


    /**
     * Schedules the status alarm with focus true, keyed by the current user id as a string. That
     * id is "-1" when there is no current user.
     */
    private void scheduleStatusAlarm(Context context, long statusTime) {

        postNotice(context, statusTime, String.valueOf(getUserId()), true);
    }

    /**
     * Separate from the session's UserInfo. The login-save paths fill it and logout clears it.
     */
    private UserInfo currentUser;


    /**
     * Every current-user reader in this class goes through here. They return their default when
     * there is no session.
     */
    public UserInfo getCurrentUser() {
        if (session==null)return null;
        return session.getUserInfo();

    }

    /**
     * -1 means no expiry was ever stored, so there is nothing to check. When isStatusExpired
     * returns false, the status is reset without a database write.
     */
    private void checkStatusExpire() {
        long expire = getStatusExpire();
        if (expire < 0) return;
        final boolean expired = isStatusExpired(expire);
        if (!expired) {


            updateUserStatus(null, false);
        }
    }

    /**
     * The ById readers look the account up in UserAccountManager on each call. They return 0 or
     * null when it is unknown.
     */
    public int getDeviceById(long userId) {
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return 0;
        return info.getDevice();
    }


    public int getDevice2() {
        if (getCurrentUser() == null) {
            return 0;
        }
        return getCurrentUser().getDevice();
    }

    /**
     * Changes only the cached UserInfo. The account becomes the code followed by the phone, so
     * "+44" and "7000" give "+447000".
     */
    public void updatePhoneNumber(String countryCode,String phoneNum){
        if (getCurrentUser()==null)
            return ;


        getCurrentUser().setPhone(phoneNum);

        getCurrentUser().setCountryCode(countryCode);
        getCurrentUser().setUserAccount(countryCode + phoneNum);
    }

    public String getFormattedPhone() {
        return StringUtils2.normalizeCountryCode(getCountryCode());
    }

    public String getCountryCode() {
        if (getCurrentUser() == null) {
            return null;
        }
        return StringUtils2.getCountryNumber(getCurrentUser().getCountryCode());
    }

    /** The code with its plus sign ("+1"); getCountryCode gives the bare number ("1") that the country list and the delete screen compare. */
    public String getCountryCode2() { return getCurrentUser() == null ? null : StringUtils2.normalizeCountryCode(getCountryCode()); }

    /**
     * Returns the same bare number as getCountryCode.
     */
    public String getRegionCode() { return getCountryCode(); }

    public String getPhone() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getPhone();
    }

    public String getPhone2() { return getPhone(); }

    public String getUserName() {
        if (getCurrentUser() == null) return null;
        return getCurrentUser().getUserName();
    }

    public String getUserAccount2() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getUserAccount();
    }



    /**
     * True only after updateVerificationSetting has stored a response and that response enabled
     * the password.
     */
    public boolean isPasswordEnabled() {

        return getCurrentUser() != null && getCurrentUser().requestPwdSuccess && getCurrentUser().openPassword;
    }

    /**
     * A null response, or no current user, leaves everything unchanged. Otherwise the call also
     * marks the settings as fetched, which isPasswordEnabled requires.
     */
    public void updateVerificationSetting(GetVerificationSettingResp resp) {
        if (getCurrentUser() != null && resp != null) {
            getCurrentUser().openPassword = resp.getEnabled();
            getCurrentUser().email = resp.getEmail();
            getCurrentUser().setVerificationResetTime(resp.getVerificationResetAt());
            getCurrentUser().requestPwdSuccess = true;
        }
    }

    public String getEmail() {
        if (getCurrentUser() == null) return null;
        return getCurrentUser().email;
    }

    public String getLoginEmail2() {
        if (getCurrentUser() == null) return null;
        return getCurrentUser().getLoginEmail();
    }

    public void setLoginEmail2(String loginEmail) {
        if (getCurrentUser() == null) return;
        getCurrentUser().setLoginEmail(loginEmail);
    }

    public String getUserIdStr2() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getUserIdStr();
    }

    /**
     * -1 when there is no current user. Callers that forward the id, such as updateAccountSetting,
     * pass -1 on.
     */
    public long getUserId(){
        if (getCurrentUser() == null) return -1;
        return getCurrentUser().getUserId();
    }

    public long getUserId4() { return getUserId(); }

    public long getCurrentUserId() { return getUserId(); }

    public long getCurrentUid() { return getUserId(); }

    public String getNick2() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getNick();
    }

    public String  getNickById(long userId){

        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return null;
        return info.getNick();
    }

    public String getAppId2() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getAppId();
    }

    public String getCurrentAppId() {
        return getAppId2();
    }


    public String getAppIdForUser(long id) {
        return getAppIdById(id);
    }
    public long getSv2() {
        if (getCurrentUser() == null) {
            return 0;
        }
        return getCurrentUser().getSv();
    }

    public long getSvById(long userId) {
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return 0;
        return info.getSv();
    }

    public int getIvById(long userId){
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return 0;
        return info.getIv();
    }

    public int getIv2() {
        if (getCurrentUser() == null) {
            return 0;
        }
        return getCurrentUser().getIv();
    }

    public long getVerificationResetTime2() {
        if (getCurrentUser() == null) return 0;
        return getCurrentUser().getVerificationResetTime();
    }

    public void setVerificationResetTime2(long verificationResetTime) {
        if (getCurrentUser() == null) return;
        getCurrentUser().setVerificationResetTime(verificationResetTime);
    }



    public String getAppIdById(long userId){
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return null;
        return info.getAppId();
    }

    public String getLinkBaseHost() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getLinkBaseHost();
    }

    public void setFileSizeLimitById(long userId,
                                     int fileSizeLimit){
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info!=null){
            info.setFileSizeLimit(fileSizeLimit);
        }
    }
    /**
     * Falls back to 1536 when there is no current user.
     */
    public int getFileSizeLimit2(){
        if (getCurrentUser() == null) {
            return 1536;
        }
        return getCurrentUser().getFileSizeLimit();

    }


    public void setLinkBaseHostById(long userId,
                                    String linkBaseHost ){
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info!=null){
            info.setLinkBaseHost(linkBaseHost);
        }
    }




    /**
     * True only when a session exists and reports the user as suspended.
     */
    public boolean isSessionValid() {

        return session != null && session.isUserSuspended();
    }

    /**
     * True only when a session exists and says a phone or email still has to be bound.
     */
    public boolean isSessionActive() {
        return session != null && session.needsPhoneOrEmailBinding();
    }


    /**
     * An account counts here when it has a session with a valid user.
     */
    public boolean isSessionOnlineById(long userId){

        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving==null)return false;
        return userLiving.hasValidUser();
    }

    public boolean isLogin(long userId) { return isSessionOnlineById(userId); }

    public boolean isUserValid(long userId) { return isSessionOnlineById(userId); }

    /**
     * Returns false when the account list is null or no account passes isSessionOnlineById.
     */
    public boolean isAnyLogin() {
        List<UserInfo> accounts = UserAccountManager.getInstance().getAccounts();
        if (accounts == null) return false;
        for (UserInfo info : accounts) {
            if (isSessionOnlineById(info.getUserId())) return true;
        }
        return false;
    }

    public UserInfo getCachedUserInfo() {
        if (session == null) {
            return null;
        }
        return session.getUserInfo();
    }

    public UserInfo getUserInfo() { return getCachedUserInfo(); }

    /**
     * Passes the current user id and UserInfo to the holder. Both may be -1 and null.
     */
    public void updateAccountSetting(boolean from, UserCallbacks.UserFetchCallback callback) {
        UserInfoManager2Holder.get().updateReportFocusStatus(getUserId(), from, getCurrentUser(), callback);
    }

    public void updateSecuritySettings(boolean showQrcode, boolean force, UserCallbacks.UserFetchCallback callback) {

        // Without a current user, nothing is sent. The callback, if given, gets a "user data
        // error" exception.
        if (getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(new UserException("user data error"));
            }
            return;
        }
        UserInfoManager2Holder.get().updateShowReaction(showQrcode, force, getCurrentUser(), callback);
    }

    public void updateAccountInfo(boolean enable, boolean force, UserCallbacks.UserFetchCallback callback) {
        if (getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(new UserException("user data error"));
            }
            return;
        }
        UserInfoManager2Holder.get().setAllowNsfwContents(enable, force, getCurrentUser(), callback);
    }

    public void updateUserField(String name, boolean alterPhoto, UserCallbacks.UserFetchCallback callback) {
        UserInfoManager2Holder.get().updateNick(getUserId(), name, alterPhoto, getCurrentUser(), callback);
    }

    public void updateUserNote(String sign, boolean alterPhoto, UserCallbacks.UserFetchCallback callback) {
        UserInfoManager2Holder.get().updateUserPhoto(sign, getCurrentUser(), alterPhoto, callback);
    }

    public void updateProfileField(String status, boolean alterPhoto, UserCallbacks.UserFetchCallback callback) {
        UserInfoManager2Holder.get().updateBio(getUserId(), status, alterPhoto, getCurrentUser(), callback);
    }

    public void updateUserStatus(UserStatus status) {
        updateUserStatus(status, true);
    }

    /**
     * Falls back to the application instance when CurrentUser has no context.
     */
    private Context getAppContext() {
        Context appContext = CurrentUser.getAppContext();
        if (appContext == null) {
            appContext = BaseApplication.getInstance();
        }
        return appContext;
    }

    /**
     * Updates the cached status, stores its expiry, schedules the alarm, optionally saves to the
     * database, and posts EVENT_USER_STATUS_UPDATED. A null status stores an expiry of 0.
     */
    public void updateUserStatus(UserStatus status, boolean storeDb) {


        UserInfo current = getCurrentUser();
        if (current != null) {
            current.updateUserStatus(status);
        }

        long expire = status != null ? status.getExpire() : 0;


        // Once this has run, getStatusExpire returns the stored value instead of -1.
        UserSpManager.getInstance().setCurrentConfigLong("KEY_SHARE_USER_STATUS_EXPIRE", expire);
        // convert the server-side expire time to a local alarm time
        scheduleStatusAlarm(getAppContext(), DateUtils2.getCurrentMillis() + expire - DateUtils2.getServerNowMillis());


        // Callers that only refresh local state, such as checkStatusExpire, pass false and skip
        // the database write.
        if (storeDb) {
            UserInfoManager2Holder.get().insertOrUpdateDb(current);
        }


        // The event carries the current user id, and receivers match it by target.
        EventBus.Event event = new EventBus.Event(getInstance().getUserId());
        event.tag = TAG;
        event.target = "EVENT_USER_STATUS_UPDATED";
        EventBus.getInstance().post(event);
        LogUtils.debug("MainConversationFragment", TAG + " send event ");
    }

    public String getStatusById(long userId) {
        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) {
            return null;
        }
        return info.getStatus();
    }


    public String
    getStatus() {
        if (getCurrentUser() == null) {
            return null;
        }
        return getCurrentUser().getStatus();
    }

    /**
     * Does nothing without a current user. Otherwise the list is saved straight to the database.
     */
    public void setStatusEntities(List<StatusEntity> list) {
        UserInfo current = getCurrentUser();
        if (current == null) return;
        current.setStatusEntities(list);
        UserInfoManager2Holder.get().insertOrUpdateDb(current);
    }

    /**
     * -1 when nothing has been stored. updateUserStatus stores 0 for a cleared status.
     */
    public long getStatusExpire() {

        return UserSpManager.getInstance().getCurrentUserLong("KEY_SHARE_USER_STATUS_EXPIRE", -1);

    }


    /**
     * With a server time of 100, an expiry of 150 or 0 gives true and an expiry of 50 gives false.
     * checkStatusExpire resets the status only in the false case.
     */
    public boolean isStatusExpired(long statusExpire) {
        /** statusExpire  need server time */
        return statusExpire > TcpClient.getInstance(getUserId()).getServerTime() || statusExpire == 0;
    }

    /**
     * Compares against the session's user. Returns false when there is none.
     */
    public boolean isCurrentUser(long userId) {
        UserInfo info = getCachedUserInfo();
        if (info == null) return false;
        return info.getUserId() == userId;
    }

    public boolean isCurrentUserBusy() {
        return isUserInfoBusy(getCurrentUser());
    }



    /**
     * Ids of 0 or less, and accounts without a session or cached info, count as not muted.
     */
    public boolean isNoticeMuted(long userId) {
        if (userId <= 0) {
            return false;
        }

        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving==null||userLiving.getUserInfo()==null){
            return false;
        }
        return isUserInfoBusy(userLiving.getUserInfo());

    }

    /**
     * Busy means flagged busy, with a non-empty description, and either no end (0) or an end later
     * than that account's server time. With a server time of 100, an end of 90 is not busy.
     */
    private boolean isUserInfoBusy(UserInfo userInfo) {
        if (userInfo == null) return false;
        return userInfo.isStatusBusy() && !TextUtils.isEmpty(userInfo.getStatusDesc())
                && (userInfo.getStatusExpire() == 0 || userInfo.getStatusExpire() > TcpClient.getInstance(userInfo.getUserId()).getServerTime());
    }

    /**
     * Same alarm as scheduleStatusAlarm, but with focus false.
     */
    public void postNotification(Context context, long time, String userId) {
        postNotice(context, time, userId, false);
    }

    public void postNotice(Context context, long time, String userId, boolean focus) {
        UserInfoManager2Holder.get().startUserStatusAlarm(context,time,userId,focus);
    }


    /**
     * Fills currentUser from the server user through the holder, creating it first if needed, then
     * applies the login values over it. The userAccount argument becomes the country code, which
     * cacheInfo then normalizes.
     */
    public void saveLoginInfo(String userAccount,
                              String phone,
                              String loginEmail,
                              long verificationResetTime,
                              User user,
                              long device,
                              long sv,
                              long iv,
                              boolean fromRegister) {

        if (currentUser == null) {
            currentUser = new UserInfo();
        }
        UserInfoManager2Holder.get().fillUserInfo(user, currentUser);
        currentUser.setCountryCode(userAccount);
        currentUser.setPhone(phone);
        currentUser.setLoginEmail(loginEmail);
        currentUser.setDevice((int) device);
        currentUser.setSv((int) sv);
        currentUser.setIv((int) iv);
        currentUser.setVerificationResetTime(verificationResetTime);
        cacheInfo(currentUser, fromRegister);
    }


    /**
     * Set by cacheInfo. Nothing in this class clears it.
     */
    private boolean infoCached;

    /**
     * Maps a user id to true when its last cacheInfo came from a login rather than a registration.
     */
    private Map<Long, Boolean> loginFlags;

    /**
     * Taken from the last cacheInfo, passed to logout, and cleared by a forced logout.
     */
    private boolean registering;


    /**
     * Set by setCurrentUserInfo and by a logout with clearUi. Cleared by a forced logout.
     */
    private boolean needsSync;

    public void setCurrentUserInfo(UserInfo userInfo) {

        this.currentUser = userInfo;
        this.needsSync = true;

        // cacheInfo writes the account into the currentUser field, so that field is set first.
        cacheInfo(userInfo, false);
    }


    /**
     * Reads the per-user flag that cacheInfo writes. It is false until one has been written.
     */
    public boolean isRegistered(long id) {
        String idStr = String.valueOf(id);
        return UserSpManager.getInstance().getUserBoolean(idStr, "KEY_SHARE_REGISTER", false);
    }


    /**
     * Both callers pass the object held in currentUser, so the account written here lands on
     * userInfo. A phone "555" with code "+1" gives "+1555", and an empty phone gives "".
     */
    private void cacheInfo(UserInfo userInfo, boolean fromRegister) {
        LogUtils.debug(TAG, "appUserManager cacheInfo");
        this.infoCached = true;
        this.registering = fromRegister;
        saveRegisterFlag(userInfo.getUserId(), fromRegister);
        if (loginFlags == null) {
            loginFlags = new HashMap<>();
        }
        // The login flag is the inverse of the register flag.
        loginFlags.put(userInfo.getUserId(), !fromRegister);
        String phone = userInfo.getPhone();
        String code = StringUtils2.normalizeCountryCode(userInfo.getCountryCode());
        userInfo.setCountryCode(code);
        String userAccount = TextUtils.isEmpty(phone) ? "" : code + phone;
        currentUser.setUserAccount(userAccount);

    }

    private void saveRegisterFlag(long userId, boolean registered) {
        String idStr = String.valueOf(userId);
        UserSpManager.getInstance().setUserBoolean(idStr, "KEY_SHARE_REGISTER", registered);
    }

    public boolean isCacheInfoLoaded() {
        return infoCached;
    }


    public boolean getLoginFlag(long id) {
        if (loginFlags == null) return false;
        Boolean aBoolean = loginFlags.get(id);
        if (aBoolean == null) return false;
        return aBoolean;
    }


    /**
     * Reset by logoutAll and counted up by onDeleteAccountDone.
     */
    private int deletedAccountCount;

    /**
     * Counts under a lock because the per-account callbacks report separately. With three
     * accounts, the third call completes. A count of 0 completes at once. A null callback returns
     * before counting.
     */
    private synchronized void onDeleteAccountDone(int accountCount, CompletionCallback callback) {
        if (callback == null) return;
        deletedAccountCount++;
        LogUtils.debug(TAG, "forceLogoutClearDataComplete count = " + accountCount + " mDeleteAccountNum = " + deletedAccountCount);
        if (accountCount == 0 || accountCount == deletedAccountCount) {


            callback.complete();
        }
    }


    private Map<Long, Boolean> secondaryFlags;

    /**
     * A missing or null entry counts as false.
     */
    public boolean isSecondaryFlag(long id) {
        if (secondaryFlags == null) return false;
        Boolean aBoolean = secondaryFlags.get(id);
        return Boolean.TRUE.equals(aBoolean);
    }

    public void setSecondaryFlag(long id, boolean secondaryLogin) {

        if (secondaryFlags == null) {
            secondaryFlags = new HashMap<>();
        }
        secondaryFlags.put(id, secondaryLogin);
    }

    /**
     * These two go to the session without a null check.
     */
    public void fetchUserInfo(boolean delete, UserCallbacks.UserFetchCallback callback) {
        session.reportFocusStatus(delete,callback);
    }

    public void syncUserRemote(boolean from, boolean loggedIn, boolean force, UserCallbacks.UserFetchCallback callback) {
        session.reportFocusStatusWithRetry(from, loggedIn, force, callback);
    }

    public boolean isLoggedIn() {
        return isSessionLoggedIn();
    }

    public boolean isSessionLoggedIn() {
        if (session == null) {
            return false;
        }
        return session.hasValidUser();
    }


    void setSession(UserInfoManager userLiving) {

        this.session = userLiving;
    }

    /**
     * Does nothing when there is no session.
     */
    public void releaseSession() {


        if (session == null) {
            return;
        }
        session.authFailedLogout();
    }

    /**
     * Replaces the TCP client of the cached user, then hands the cached user and the flags to
     * UserAccountManager. The flags are read before a forced logout clears them, so this call
     * still sees their old values.
     */
    public void logout(boolean force, boolean clearUi, UserCallbacks.ActionCallback callback) {
        if (currentUser != null) {
            TcpClient.replaceInstance(currentUser.getUserId());
        }
        needsSync = clearUi || needsSync;


        UserAccountManager.getInstance().loginSuccessSaveInfo(currentUser, force, registering, needsSync, callback);

        currentUser = null;
        if (force) {
            this.registering = false;
            this.needsSync = false;
        }
    }

    /**
     * With no session, the listener gets the common data error string.
     */
    public void logoutCurrentAccount(UserCallbacks.SyncCallback listener) {
        if (session == null) {
            if (listener != null) {
                listener.onError(new UserException(ApplicationUtil.getResString(R.string.common_data_error)));
            }
            return;
        }
        session.logoutAccount(true, listener);
    }

    /**
     * Reads the user's boolean setting with a default of false. It is also false when the user has
     * no session. The two methods below it return the same value.
     */
    public boolean needsRandomMsg(long userId, String key) {
        return isPermittedWithFlag(userId, key, false);
    }

    public boolean shouldHideMedia(long userId, String key) { return needsRandomMsg(userId, key); }

    public boolean isDialogBlocked(long userId, String key) { return needsRandomMsg(userId, key); }

    public boolean isPermittedWithFlag(long userId, String key, boolean defaultValue) {
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving == null) return false;
        return userLiving.getUserSettingBoolean(key, defaultValue);
    }


    public RandomPreviewManager getSettings() {
        if (session == null) {
            return null;
        }
        return session.getUserSetting();
    }


    public void setOnline(boolean online) {
        session.enqueueOnlineStatus(online);
    }

    /**
     * These look the session up by the id as a string, not through getSessionById.
     */
    public void loadPreference(long userId, SharedPreference preference) {
        UserInfoManager userLiving = UserAccountManager.getInstance().getSession(String.valueOf(userId));
        if (userLiving == null) return;
        userLiving.onUserStatusListChanged(userId,preference);
    }

    public void savePreference(long userId, SharedPreference preference) {
        UserInfoManager userLiving = UserAccountManager.getInstance().getSession(String.valueOf(userId));
        if (userLiving == null) return;
        userLiving.onRandomMessagePreviewChanged(userId,preference);
    }


    /**
     * Returns without calling the callback when there is no current user.
     */
    public void deleteUserAvatar(UserCallbacks.UserFetchCallback callback) {
        UserInfo current = getCurrentUser();
        if (current == null) return;
        UserInfoManager2Holder.get().clearUserPhoto(current, callback);
    }

    public void clearAlterPhotoById(long usrId){
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(usrId);
        if (userLiving==null){

            LogUtils.error(TAG,"clearAlterPhoto error,userLiving is null");
            return ;
        }
        userLiving.clearAlterPhotos();
    }

    /**
     * Null photos end the call without a callback. The UserInfo is looked up by id and may be
     * null.
     */
    public void updateUserById(long userId, UserRecord.UserDetailGroup photos, boolean force, CallbackUtils.BiCallback<Boolean, UpdateUserResp> callback) {
        if (photos==null)return;
        UserInfo userInfo  =getUserInfoById(userId);
        UserInfoManager2Holder.get().updateAlterPhotos(userInfo,photos,force,callback);
    }

    public UserInfo getUserInfoById(long userId){
        return UserAccountManager.getInstance().getUserInfo(userId);
    }

    public UserInfo getUserInfo(long userId) { return getUserInfoById(userId); }

    /**
     * After the internal logout, a complete sync opens the login screen. Otherwise the main screen
     * opens.
     */
    public void logoutLocal(long userId) {

        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving==null){
            LogUtils.error(TAG,"logoutLocal error userId = "+userId +" userLiving is null");
           return ;
        }
        userLiving.logoutInternal(true, new UserCallbacks.SyncCallback() {
            @Override
            public void onError(UserException e) {
                LogUtils.error(TAG, "logoutLocal error," + e.getMessage());
            }

            @Override
            public void onSynced(long userId, boolean complete) {
                if (complete){
                    userLiving.startLoginActivity();
                }else {
                    userLiving.startMainActivity();
                }

            }
        });
    }

    public void updateNickname(String userName,boolean userNameUpdate,UserCallbacks.UserFetchCallback callback){

        UserInfoManager2Holder.get().updateUserName(getUserId(),userName,userNameUpdate,getCurrentUser(),callback);

    }

    /**
     * With no session, only an error is logged, and the callback is never called.
     */
    public void loadUserInfo(long userId, boolean forceUpdate, UserCallbacks.UserFetchCallback callback) {

        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving == null) {
            LogUtils.error(TAG, "getUserInfo error,userLiving is null");
            return;
        }
        userLiving.refreshUserInfo(forceUpdate,callback);
    }

    public void changePassword(boolean forceUpdate,
                               String password ,UserCallbacks.UserFetchCallback callback){

        UserInfoManager2Holder.get().checkImId(getUserId(),forceUpdate,password,callback);
    }

    /**
     * Passes clearDb as fromClick and clearAll as clearUi, with a database clear of false.
     */
    public void deleteAccount(boolean clearDb, boolean clearAll, UserCallbacks.SyncCallback callback) {
        logoutAccount(getUserId(), clearDb, clearAll, false, callback);

    }


    /**
     * With no session, the callback gets the common data error string instead.
     */
    public void logoutAccountById(long userId,
                                  boolean clearUi,
                                  UserCallbacks.SyncCallback callback) {

        LogUtils.debug(TAG, "logoutAccount useId = " + userId + " listener = " + callback);
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving == null) {
            LogUtils.error(TAG, "logoutAccount error userLiving is null");
            if (callback != null) {
                callback.onError(new UserException(ApplicationUtil.getResString(R.string.common_data_error)));
            }
            return;
        }

        userLiving.logoutAccount(clearUi, callback);
    }

    public void logoutAll(boolean clearDb, CompletionCallback callback) {
        // Starts a fresh count of finished accounts. Every retry comes back through here.
        deletedAccountCount = 0;

        List<UserInfo> accounts = UserAccountManager.getInstance().getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            onDeleteAccountDone(0, callback);
            return;
        }
        // The count includes null entries, and the second loop reports them as done, so the tally
        // can reach it.
        int count = accounts.size();
        for (UserInfo userInfo : accounts) {
            if (userInfo == null) continue;
            // If any account is not connected, the whole pass is retried after 1000 ms, before any
            // logout starts, up to the shared limit of 10. After that it proceeds anyway.
            if (TcpClient.getInstance(userInfo.getUserId()).getConnectState() != TcpClient.ConnectState.connected) {
                if (logoutRetryCount < 10) {
                    logoutRetryCount++;
                    ApplicationUtil.getMainHandler().postDelayed(() -> retryLogoutAll(clearDb, callback), 1000);
                    return;
                }
            }
        }
        // An account with no session is counted as done here. logoutAccount returns without any
        // callback in that case, so skipping this would leave the count short.
        for (UserInfo userInfo : accounts) {
            if (userInfo == null || UserAccountManager.getInstance().getSessionById(userInfo.getUserId()) == null) {
                onDeleteAccountDone(count, callback);
                continue;
            }
            // Each account is logged out with clearUi on and the given clearDb. An error counts as
            // done just like a success.
            logoutAccount(userInfo.getUserId(), false, true, clearDb, new UserCallbacks.SyncCallback() {
                @Override
                public void onError(UserException e) {
                    onDeleteAccountDone(count, callback);
                }

                @Override
                public void onSynced(long userId, boolean complete) {
                    onDeleteAccountDone(count, callback);
                }
            });
        }

    }

    private void retryLogoutAll(boolean clearDb, CompletionCallback callback) {
        logoutAll(clearDb, callback);
    }


    /**
     * Shared by logoutAll and forceLogout. At most 10 waits of 1000 ms, about ten seconds, are
     * spent before both go ahead with the logout anyway.
     */
    private int logoutRetryCount;

    /**
     * Two steps: updateUserPhoto with the flags, then on success logoutInternal, whose result goes
     * to the callback. On failure, clearUi logs the session out before a generic error is
     * reported. A missing session returns with no callback.
     */
    public void logoutAccount(long userId,
                              boolean fromClick,
                              boolean clearUi,
                              boolean clearDb,
                              UserCallbacks.SyncCallback callback) {
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving == null) return;


        userLiving.updateUserPhoto(fromClick, clearUi, clearDb, new VoidCallback() {
            @Override
            public void onSuccess() {
                userLiving.logoutInternal(true, new UserCallbacks.SyncCallback() {
                    @Override
                    public void onError(UserException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSynced(long userId, boolean complete) {
                        if (callback != null) {
                            callback.onSynced(userId, complete);
                        }
                    }

                });

            }

            @Override
            public void onError() {
                if (clearUi) {
                    if (userLiving != null) {
                        userLiving.logout(true);
                    }
                }
                if (callback != null) {
                    callback.onError(new UserException());
                }
            }
        });
    }


    public String getBio3() {
        if (getCurrentUser() == null) return null;
        return getCurrentUser().getBio();
    }

    public String getBioById(long userId){

        UserInfo info = UserAccountManager.getInstance().getUserInfo(userId);
        if (info == null) return null;
        return info.getBio();
    }

    /**
     * Both ids must be positive. The same id counts as a contact of itself. Otherwise the
     * account's Signal identity check decides.
     */
    public boolean isContactOf(long userId, long contactId) {

        if (userId > 0 && contactId > 0) {
            if (userId == contactId) return true;
            return SignalManager.getInstance(userId).isIdentityVerified(contactId);
        }

        return false;
    }

    /**
     * resetStatus clears the status at once. The status is cleared again after the server call
     * succeeds. Errors are passed on without that second reset.
     */
    public void logoutWithStatusReset(boolean clearDb, boolean resetStatus, UserCallbacks.ResultCallback<Object> callback) {
        if (resetStatus) {
            updateUserStatus(null);
        }
        UserInfoManager2Holder.get().clearStatus(clearDb, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onError(ResponseException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Object success) {
                updateUserStatus(null);
                if (callback != null) {
                    callback.onSuccess(success);
                }
            }
        });
    }

    public void clearStatus(boolean clearDb, boolean resetStatus, UserCallbacks.ResultCallback<Object> callback) {
        logoutWithStatusReset(clearDb, resetStatus, callback);
    }


    private void retryForceLogout(long userId) {
        forceLogout(userId);
    }

    @SuppressLint("WrongConstant")
    public void forceLogout(long userId) {
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        // Accounts without a session or cached info are left alone.
        if (userLiving == null || userLiving.getUserInfo() == null) return;
        UserInfo userInfo =  userLiving.getUserInfo();
        // The name is read before the logout, for the notice text.
        String nick = userInfo.getUserName();
        TcpClient tcpClient = TcpClient.getInstance(userInfo.getUserId());


        // wait for the connection before logging out, at most 10 retries
        if (tcpClient.getConnectState() != TcpClient.ConnectState.connected) {
            if (logoutRetryCount < 10) {
                logoutRetryCount++;
                ApplicationUtil.getMainHandler().postDelayed(() -> retryForceLogout(userId), 1000L);
                return;
            }
        }
        // Logs out with clearUi on and ignores errors. A successful sync posts a notice that
        // switches to that account.
        logoutAccountById(userId, true, new UserCallbacks.SyncCallback() {
            @Override
            public void onError(UserException e) {

            }

            @Override
            @SuppressLint("UnspecifiedImmutableFlag")
            public void onSynced(long userId, boolean complete) {
                String content = ApplicationUtil.getResStringFormatted(R.string.Account_has_been_logged_out, nick == null ? "" : nick);
                Intent intent = MainActivity.createChangeUserIntent(ApplicationLoader.getContext(), userId);
                PendingIntent pendingIntent;
                // From Android 12 (S), a PendingIntent must state whether it is mutable or
                // immutable, and this one is mutable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of a matching
                    // existing PendingIntent.
                    pendingIntent = PendingIntent.getActivity(MyApplication.getAppInstance(), 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(MyApplication.getAppInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                int id = NoticeManager3.getInstance(userId).showNotice(NoticeBuilder.create()
                        .setSubText(content)
                        .setContentTitle(content)
                        .setContentIntent(pendingIntent));
                LogUtils.debug(TAG, "forceLogout userId = " + userId + " notice id = " + id);
            }
        });

    }

    public void onUserUpdated(UserUpdatedNotif userUpdatedNotif) {


        // Notices with no user, for unknown accounts, or for accounts without cached info are
        // ignored.
        if (!userUpdatedNotif.hasUser()) return;

        int userId = userUpdatedNotif.getUser().getUserId();
        UserInfoManager userLiving = UserAccountManager.getInstance().getSessionById(userId);
        if (userLiving == null) return;
        UserInfo userInfo1 = userLiving.getUserInfo();
        if (userInfo1 == null) return;
        userLiving.handleUserUpdatedNotif(userUpdatedNotif);

    }

    public void markSessionDirty() {
        if (session == null) return;
        // Does nothing when there is no session.
        session.logout(true);

    }

}
