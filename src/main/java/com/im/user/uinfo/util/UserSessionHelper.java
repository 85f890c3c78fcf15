/*
 * Holds account-session helpers: saving a logged-in account's login and key data, tearing down
 * each per-user component on logout, clearing data of accounts no longer stored, and turning
 * errors into user-facing text. The save path runs saveAccountData, which records login info and
 * then queues a background task on the "save-info" queue. That task clears old data, stores key
 * material and calls syncUserInfo. Results go through the static pendingCallback, while the static
 * saving flag marks a save in progress. The three saveAccountData* wrappers only fill in defaults.
 * Logout releases managers keyed by user id and ends by wiping that user's preference stores.
 */
package com.im.user.uinfo.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ResUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.TaskRunner.TaskCallback;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventActionManager.Event;
import com.im.ModuleManager;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo.FloatVideoManager;
import com.im.chat.chatwindow.controller.AccountInstance;
import com.im.chat.chatwindow.helper.input.DraftManager;
import com.im.chat.chatwindow.helper.input.InputStateManager;
import com.im.chat.chatwindow.helper.input.hashtag.RecentHashTags;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.chat.message.MsgFileUtil;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalKeyHelper;
import com.im.chat.signal.SignalManager;
import com.im.clouddrive.SyncDataManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.push.systempush.TokenManager;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManagerRegistry;
import com.im.main.AppInitManager;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.DataManagerConfig;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;
import com.im.setting.dataManager.syncfile.SyncFileManagerRegistry;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.SettingManager;
import com.im.setting.manager.UserSettingManager;
import com.im.setting.reminder.utils.ReminderUtils;
import com.im.setting.screenlock.LockManager;
import com.im.setting.updateapk.UpdateDownloadManager;
import com.im.user.paperkey.PaperKeyManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserSpManager;

import app.user.callback.CallJoinCallback;
import app.user.callback.UserCallbacks.ActionCallback;
import app.connection.ManagerRegistry;
import app.crypto.KeyBundle;
import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;

import im.DialogKey;
import im.User;
import im.account.PrepareLinkData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserSessionHelper {
    private static final String logTag = "APP_USER_DEBUG_TAG_" + UserSessionHelper.class.getSimpleName();
    // 用于缓存当前保存操作的回调函数，确保在保存过程中可以统一处理结果回调
    private static ActionCallback pendingCallback;
    // 标记是否正在保存用户信息，避免在保存过程中重复触发保存操作
    private static boolean saving;

    /**
     * Forwards both flags and the callback unchanged to UserAccountManager2's logout. saveUserInfo
     * and the queued save task both finish by calling this, the task with isFromSave set to true.
     */
    public static void syncUserInfo(boolean loginTcp, boolean isFromSave, final ActionCallback callback) {
        UserAccountManager2.getInstance().logout(loginTcp, isFromSave, callback);
    }


    /**
     * Drops the cached save callback, so a result that arrives later from a running save task is
     * no longer reported; the saving flag is left as it is.
     */
    public static void clearPendingCallback() {
        pendingCallback = null;
    }


    /**
     * Queues background cache removal for one user. The task is first handed to that user's
     * SettingManager as its refresh callback, and its result and interruption handlers do nothing.
     */
    private static void clearUserCache(Context context, long userId) {
        TaskCallback clearCacheTask = new TaskCallback(context) {
            @Override
            public void onResult(Object o) {
            }

            @Override
            public void onInterrupted(Object o) {
            }

            @Override
            public Object run(Object o) {
                // The task acts only when the argument it receives is a Context; otherwise it
                // returns null without deleting anything.
                if (o instanceof Context) {
                    // With no accounts left, the whole attachment root is removed in one pass
                    // rather than per user, because no other user's files remain to keep.
                    if (UserAccountManager.getInstance().getAccountCount() == 0) {
                        // 当前没有账号，直接删除整个缓存目录
                        File cacheRootDir = new File(FilePathUtils.getAttachmentRootDir());
                        AppFileUtils.deleteRecursively(cacheRootDir);
                        // 不再进行接下来的针对指定userId的清理
                        return null;
                    }

                    Context ctx = (Context) o;
                    // 清除用户目录内容
                    FilePathUtils.clearCache(userId);

                    // After the general user cache, media under this user's type 9 directory is
                    // removed by prefix.
                    String gifCacheDir = FilePathUtils.getOrCreateTypeDir(9, userId);
                    BitmapUtils.deleteMediaByPrefix(ctx, gifCacheDir);
                }

                return null;
            }
        };
        // Registration happens before execution, so SettingManager holds the task even while it is
        // still running.
        SettingManager.getInstance(userId).setRefreshCallback(clearCacheTask);
        TaskRunner.execute(false, clearCacheTask);
    }

    public static String getErrorMessage(Throwable e) {
        return getErrorMessageWithRetry(e, false);
    }

    /**
     * With needToRetry set, the exception is neither logged nor read, and a fixed retry-later text
     * is returned. Otherwise e must not be null: its localized message is used, or the
     * unknown-error text when that message is null or empty.
     */
    public static String getErrorMessageWithRetry(Throwable e, boolean needToRetry) {
        if (needToRetry) {
            return BaseApplication.getInstance().getString(R.string.appuser_neterror_retry_again_later);
        }

        LogUtils.logException(e);
        String errorDesc = e.getLocalizedMessage();
        if (TextUtils.isEmpty(errorDesc)) {
            errorDesc = BaseApplication.getInstance().getString(R.string.chat_net_req_unknown_error);
        }

        return errorDesc;
    }

    /**
     * When forNumber yields null, the overload below returns the generic unknown-error text.
     */
    public static String getErrorMessageByCode(int errorCode) {
        return getErrorMessageByError(im.Error.forNumber(errorCode));
    }

    public static String getErrorMessageByError(im.Error error) {
        return getErrorMessageByError(error, false);
    }

    /**
     * needToRetry only changes the NOT_FOUND case, which then reports an expired QR code instead
     * of not found. Several codes share one text; for example, CAPTCHA_REQUIRED and
     * INVALID_CODE__WRONG_CODE both give the wrong-code tip. A code without a case falls through
     * to the enum constant's name via toString.
     */
    public static String getErrorMessageByError(im.Error error, boolean needToRetry) {
        if (error == null) {
            return BaseApplication.getInstance().getString(R.string.chat_unknown_error);
        }
        switch (error) {
            case INVALID_PHONE_NO:
                return BaseApplication.getInstance().getString(R.string.appuser_invalid_phone_no_tip);
            case INVALID_CODE__NOT_EXIST:
                return BaseApplication.getInstance().getString(R.string.appuser_invalid_code_not_exist_tip);
            case CAPTCHA_REQUIRED:
            case INVALID_CODE__WRONG_CODE:
                return BaseApplication.getInstance().getString(R.string.appuser_invalid_code_wrong_code_tip);
            case INVALID_IPK:
            case INVALID_SPK:
            case INVALID_SSIGN:
                return BaseApplication.getInstance().getString(R.string.appuser_invalid_sign_tip);
            case FORBIDDEN:
                return BaseApplication.getInstance().getString(R.string.appuser_forbidden_tip);
            case INVALID_AUTH__INVALID_DEVICE:
                return BaseApplication.getInstance().getString(R.string.appuser_auth_invalid_device);
            case INVALID_AUTH__INVALID_TIMESTAMP:
                return BaseApplication.getInstance().getString(R.string.appuser_auth_invalid_timestamp);
            case INVALID_AUTH__INVALID_SKEY_VER:
            case INVALID_AUTH__INVALID_SIGN:
                return BaseApplication.getInstance().getString(R.string.appuser_auth_invalid_sign);
            case INVALID_IM_ID:
                // Both ID messages are format strings that take the app name as their argument.
                return String.format(ResUtils.getStringResource(R.string.appuser_invalid_id), ResUtils.getStringResource(R.string.app_name));
            case DUPLICATE_IM_ID:
                return String.format(ResUtils.getStringResource(R.string.appuser_duplicate_id), ResUtils.getStringResource(R.string.app_name));
            case NOT_FOUND:
                return needToRetry ? BaseApplication.getInstance().getString(R.string.bind_qrcode_expired) :
                        BaseApplication.getInstance().getString(R.string.not_found);
            case CONFLICT:
                return BaseApplication.getInstance().getString(R.string.bind_conflict);
            case INVALID_NAME:
                return BaseApplication.getInstance().getString(R.string.limit_nick_name_tip);
            case TOO_MANY_REQUESTS:
                return BaseApplication.getInstance().getString(R.string.appuser_too_many_requests);
            case DEVICE_LIMIT_EXCEEDED:
                return BaseApplication.getInstance().getString(R.string.bind_device_over_limit_tips);
            case PHONE_NO_UNCHANGE:
                return BaseApplication.getInstance().getString(R.string.update_phone_same_phone);
            case PHONE_NO_ALREADY_TAKEN:
                return BaseApplication.getInstance().getString(R.string.update_phone_used);
            case BAD_REQUEST:
                return BaseApplication.getInstance().getString(R.string.chat_net_BAD_REQUEST);
            case INTERNAL_SERVER_ERROR:
                return BaseApplication.getInstance().getString(R.string.server_err_after_try);
            case USER_ALREADY_EXISTS:
                return ApplicationUtil.getResString(R.string.user_already_exists);
            case MEETING_LIMIT_EXCEED:
                return ApplicationUtil.getResString(R.string.meeting_full);
            case EMAIL_ALREADY_TAKEN:
                return ApplicationUtil.getResString(R.string.email_bound);
            case INVALID_EMAIL:
                return ApplicationUtil.getResString(R.string.setting_invalid_email);
            case TEMPORARY_BANNED:
            case PERMANENT_BANNED:
                return ApplicationUtil.getResString(R.string.suspended_account_tip_title);
        }
        return error.toString();
    }

    /**
     * Returns null, not an empty array, for null or empty input. Non-empty input that is not valid
     * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static byte[] decodeBase64(String data) {
        byte[] tmpData = null;
        if (!TextUtils.isEmpty(data)) {
            tmpData = Base64.decode(data, Base64.DEFAULT);
        }
        return tmpData;
    }

    // 清除旧的用户数据和使用痕迹本地数据
    public static void clearOldUserData(long loginUserId) {
        // 获取账号列表
        List<UserInfo> userInfoList = UserAccountManager.getInstance().getAccounts();
        // Collects the id of every stored account. A null account list leaves the id list empty,
        // and each cleanup step below receives this same list.
        List<Long> uidList = new ArrayList<>();

        if (userInfoList != null) {
            for (UserInfo userInfo : userInfoList) {
                uidList.add(userInfo.getUserId());
            }
        }

        // Listeners receive the id list through the event before local cleanup starts, tagged with
        // the logging-in user's id.
        Event event = new Event(loginUserId, "EVENT_USER_LOGIN_CLEAR_OLD_DATA");
        event.setData(uidList);
        EventActionManager.sendEvent(event);

        // All cleanup shares one try block, so an exception in an early step skips the rest,
        // including release of loginUserId's conversation router, slow-send, quick-reply and
        // chat-index instances.
        try {
            TeamUtils.deleteStaleGroupDatabases(uidList);

            ReminderUtils.cleanupStaleReminderPrefs(uidList);
            // 数据库
            DatabaseHelper.removeUsers(uidList);
            ConversationRouter.getInstance(loginUserId).release();
            SlowSendManager.destroy(loginUserId);
            QuickReplyMan.releaseInstance(loginUserId);
            ChatIndexManager.removeInstance(loginUserId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Each teardown step has its own try/catch, so one failing component cannot stop the release
     * of the others. ModuleManager's logout, SyncDataManager.logout and the final preference calls
     * are not wrapped, and an exception in any of them ends logout at that point.
     */
    public static void logout(long userId) {
        LogUtils.debug(logTag, "=======do logout userId = " + userId);
        try {
            AppInitManager.getInstance().clearInitState(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            UserSettingManager.release(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            TokenManager.getInstance().deleteToken();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            MsgManager.getInstance(userId).release();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            DraftManager.getInstance(userId).unregisterListeners();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            SignalManager.getInstance(userId).release();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            MsgFileUtil.clearUser(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            FileTranslateHelper.cancelUserTask(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // TCP clients are removed only for positive ids, so 0 or a negative id leaves any existing
        // client in place.
        if (userId > 0) {
            try {
                TcpClient.removeInstance(userId);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        try {
            ContactManagerRegistry.releaseManager(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            PaperKeyManager.releaseInstance(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Not wrapped in try/catch, so an exception here skips every step after it.
        ModuleManager.Companion.getLazyInstance().logout(userId);

        try {
            FloatVideoManager.getInstance().close();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            SyncFileManagerRegistry.release(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            LoaderService.clearAccount(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // Resets the shared SettingsManager instance, which, unlike most calls here, takes no
            // user id.
            SettingsManager.getInstance().reset();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            DataManagerConfig.getInstance().clearConfig(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            InputStateManager.getInstance(userId).cancelAll();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            RecentHashTags.clearForUser(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            ManagerRegistry.release(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // The id is narrowed to int, so ids beyond the int range wrap; for example, 4294967297
            // becomes 1.
            AccountInstance.recycle((int) userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // Only queues the cache removal. Files are deleted later on a background task and may
            // still exist when logout returns.
            clearUserCache(BaseApplication.getInstance(), userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            // needClearData is always true on this path.
            boolean needClearData = true;
            UpdateDownloadManager.INSTANCE.cancelIfLoggedOut(needClearData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            UserFeatures.destroy(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            LockManager.getInstance().setPendingAction(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            VotePollManager.getInstance(userId).unregisterEventObservers();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            ReceiptManager.getInstance(userId).stop();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            LotteryManager.getInstance(userId).release();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            CallManager.getInstance().onLogout(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            ConversationHelper.clearUser(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Unguarded, like ModuleManager's logout above.
        SyncDataManager.logout(userId);
        try {
            GlobalStickerLoader.clearUserStickerData(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            ProxyManager.INSTANCE.checkProxySwitch();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // 清除用户会话存储数据
        UserSpManager.getInstance().clearUserData(String.valueOf(userId));
        // Each store is cleared before its file is deleted, all keyed by the id in decimal text,
        // so user 42 uses "42". SpUtil's entries, keyed by the numeric id, go last.
        UserSpManager.getInstance().clearConfigPrefs(String.valueOf(userId));
        UserSpManager.getInstance().deleteUserPrefs(String.valueOf(userId));
        UserSpManager.getInstance().deleteConfigPrefs(String.valueOf(userId));
        SpUtil.clearUserSpInfo(userId);
    }

    public static String buildUserFilePath(long userId, long msgId, String fileName) {
        // Creates the user's type 5 directory when missing. It returns null only when dir is
        // non-empty and neither exists as a directory nor can be made.
        String dir = FilePathUtils.getOrCreateTypeDir(5, userId);
        String destPath = dir;
        if (!TextUtils.isEmpty(dir)) {
            File dirFile = new File(dir);
            if (!((dirFile.exists() && dirFile.isDirectory()) || dirFile.mkdirs())) {
                destPath = null;
            }
        }

        if (destPath == null) {
            return null;
        }

        // With dir "/data/u/", msgId 12 and "a.jpg", the result is "/data/u/12-a.jpg". No
        // separator is inserted, so dir must end with one, and an empty dir yields the bare name
        // "12-a.jpg".
        return destPath + String.format(Locale.getDefault(), "%d-%s", msgId, fileName);
    }

    public static String getPrivacyPolicyUrl() {
        String path = "/mobileprivacypolicy.html";
        // The current user's dark-mode setting picks the dark variant of the page through a theme
        // query; the host and path prefix come from StringUtils2.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(null)) {
            path += "?theme=dark";
        }
        return StringUtils2.buildHostUrl("messenger.example", false) + StringUtils2.getPathPrefix() + path;
    }

    public static String getUserAgreementUrl() {
        String path = "/mobileuseragreement.html";
        // Built the same way as the privacy policy URL, but for the user agreement page.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(null)) {
            path += "?theme=dark";
        }
        return StringUtils2.buildHostUrl("messenger.example", false) + StringUtils2.getPathPrefix() + path;
    }

    // 已登录且TCP认证通过时直接返回true，否则只对下列信号码返回true
    public static boolean isCriticalSignalCode(int signalCode, long userId) {
        if (UserAccountManager2.getInstance().isSessionLoggedIn()) {
            if ((TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected)) {
                return true;
            }
        }

        // Without an authenticated connection, only the listed codes count; for example, 13
        // returns true and 14 returns false.
        switch (signalCode) {
            case 13:
            case 21:
            case 22:
            case 23:
            case 27:
            case 47:
            case 102:
            case 133:
            case 134:
            case 135:
            case 138:
            case 153:
            case 155:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPhoneRegistered(String phoneNum, String countryCode) {
        // A null or empty phone or country returns false. The phone must equal a stored account's
        // phone exactly, while country codes are compared through StringUtils2.isSameCode rather
        // than plain equality.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(countryCode)) {
            return false;
        }

        List<UserInfo> userInfoList = UserAccountManager.getInstance().getAccounts();
        if (userInfoList != null && !userInfoList.isEmpty()) {
            for (UserInfo userInfo : userInfoList) {
                if (TextUtils.equals(userInfo.getPhone(), phoneNum) &&
                        StringUtils2.isSameCode(userInfo.getCountryCode(), countryCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<DialogKey> getDialogKeys(long userId) {
        return SignalManager.getInstance(userId).getDialogKeys();
    }

    public static String getNetErrorMessage(Context context, Throwable e) {
        // A null context returns the fixed text "net error" even when the exception carries a
        // message. Otherwise the message takes precedence over the generic net_err string.
        if (context == null) {
            return "net error";
        }

        if (e != null && !TextUtils.isEmpty(e.getLocalizedMessage())) {
            return e.getLocalizedMessage();
        }
        return context.getString(R.string.net_err);
    }

    /**
     * Null user info fails at once. Otherwise it becomes the current user before syncUserInfo
     * runs, and the sync result is reduced to onSuccess or onFailure, dropping the
     * ResponseException.
     */
    public static void saveUserInfo(UserInfo userInfo, final CallJoinCallback callback) {
        if (userInfo == null) {
            LogUtils.error(logTag, "saveInfo error userInfo is null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        UserAccountManager2.getInstance().setCurrentUserInfo(userInfo);
        UserSessionHelper.syncUserInfo(false, false, new ActionCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ResponseException e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Validates the inputs, records login info at once and queues key storage on the "save-info"
     * queue. Progress goes through the static pendingCallback, which each new save overwrites, so
     * a queued result reaches the latest caller's callback.
     */
    public static void saveAccountData(final User user, final List<DialogKeyStore> contacts, final RegisteredIdentity imRegisterInfo,
                                       final KeyPairBundle keyPairBundle, final PrepareLinkData linkData, String imId, String imName, String HostAddress,
                                       long lastSwitchTimestamp, long lastEmcTimestamp, long emcOffset,
                                       long lastGroupInvitationTimestamp, final KeyBundle imRegisterInfo1, boolean isAppId, final ActionCallback callback) {
        try {
            // A null user is reported to whatever pendingCallback already holds (an earlier save's
            // callback, or null), not to the callback passed in.
            if (user == null) {
                LogUtils.error(logTag, "saveInfo user error");
                if (pendingCallback != null) {
                    pendingCallback.onError(new ResponseException(ApplicationUtil.getResString(R.string.common_data_error)));
                }
                saving = false;
                return;
            }

            // When this user is already logged in with a stored account, nothing is saved, and the
            // callback hears success only if no other save is running. With an empty account, the
            // session is marked dirty and the save continues.
            if (UserAccountManager2.getInstance().isLoggedIn() && UserAccountManager2.getInstance().getUserId4() == user.getUserId()) {
                if (!TextUtils.isEmpty(UserAccountManager2.getInstance().getUserAccount2())) {
                    LogUtils.error(logTag, "saveInfo break,current user is login");

                    if (callback != null && !saving) {
                        callback.onSuccess();
                    }
                    return;
                } else {
                    LogUtils.error(logTag, "saveInfo app is login,but data error!!!");
                    UserAccountManager2.getInstance().markSessionDirty();
                }
            }

            // Set before validation, so the data-error failure below reaches this caller's
            // callback.
            saving = true;
            pendingCallback = callback;

            // Key data is enough when imRegisterInfo1 is present, or when contacts, imRegisterInfo
            // and keyPairBundle are all present. contacts is only checked here and never stored.
            if ((contacts == null || imRegisterInfo == null || keyPairBundle == null) && imRegisterInfo1 == null) {
                LogUtils.error(logTag, "signal data error,current userId = " + user.getUserId() + " name = " + user.getName() + " time = " + System.currentTimeMillis());

                if (pendingCallback != null) {
                    pendingCallback.onError(new ResponseException(ApplicationUtil.getResString(R.string.common_data_error)));
                }

                saving = false;
                return;
            }

            // Login info is written synchronously before any key data is stored, so it stays in
            // place even if the queued task later fails.
            UserAccountManager2.getInstance().saveLoginInfo(imId, imName, HostAddress, lastSwitchTimestamp, user, lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp, isAppId);
            TaskRunner.setPoolSize("save-info", 1);

            TaskCallback task = new TaskCallback(user) {
                @Override
                public Object run(Object o1) {
                    // Runs only when handed a User and all three timestamps were set on extraData
                    // before queueing. Otherwise it clears saving and returns FALSE, which
                    // onResult reports as a failure.
                    if ((o1 instanceof User) && extraData1 != null && extraData2 != null && extraData3 != null) {
                        // 清除多余数据
                        clearOldUserData(user.getUserId());

                        boolean saved;
                        User user = (User) o1;
                        long lastEmcTimestamp = (long) extraData1;
                        long emcOffset = (long) extraData2;
                        long lastGroupInvitationTimestamp = (long) extraData3;
                        // A full identity bundle takes precedence; otherwise the register info,
                        // key pair and any link data are stored.
                        if (imRegisterInfo1 != null) {
                            saved = SignalKeyHelper.storeIdentityKeyBundle(imRegisterInfo1, user.getUserId(), lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp);
                        } else {
                            saved = SignalKeyHelper.saveLinkData(imRegisterInfo, keyPairBundle, linkData, user.getUserId(), lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp);
                        }
                        // Only a successful store triggers syncUserInfo, which receives the
                        // callback cached at that moment.
                        if (saved) {
                            syncUserInfo(false, true, pendingCallback);
                        }
                        return saved;
                    }

                    saving = false;
                    return Boolean.FALSE;
                }

                @Override
                public void onResult(Object o) {
                    if (pendingCallback != null) {
                        if (o instanceof Boolean && ((Boolean) o)) {
                            // Success reaches the callback only when that user's TCP client is
                            // connected. Otherwise nothing is reported, though saving is still
                            // cleared.
                            boolean signAuthOk = (TcpClient.getInstance(user.getUserId()).getConnectState() == TcpClient.ConnectState.connected);
                            LogUtils.debug(logTag, "saveInfo success signAuthOk = " + signAuthOk);
                            if (signAuthOk) {
                                pendingCallback.onSuccess();
                            }
                        } else {
                            LogUtils.error(logTag, "saveInfo fail");
                            pendingCallback.onError(new ResponseException(ApplicationUtil.getResString(R.string.common_data_error)));
                        }
                    }
                    saving = false;
                }

                @Override
                public void onInterrupted(Object o1) {
                    LogUtils.error(logTag, "saveInfo onInterrupted");
                    if (pendingCallback != null) {
                        // An interruption is reported with an empty ResponseException.
                        pendingCallback.onError(new ResponseException());
                    }
                    saving = false;
                }
            };
            // These must be set before executeInQueue, because run checks them and returns FALSE
            // when any is null.
            task.extraData1 = lastEmcTimestamp;
            task.extraData2 = emcOffset;
            task.extraData3 = lastGroupInvitationTimestamp;
            TaskRunner.executeInQueue("save-info", true, task);
        } catch (Exception e) {
            LogUtils.logException(e);
            if (callback != null) {
                callback.onError(new ResponseException(e));
            }
        }
    }

    public static void saveAccountDataDefaultFlags(final User user, final List<DialogKeyStore> contacts, final RegisteredIdentity imRegisterInfo,
                                                   final KeyPairBundle keyPairBundle, final PrepareLinkData linkData, String imId, String imName, String HostAddress,
                                                   long lastEmcTimestamp, long emcOffset, long lastGroupInvitationTimestamp, KeyBundle imRegisterInfo1,
                                                   boolean delayEmcSync, final ActionCallback callback) {
        // Passes 0 as lastSwitchTimestamp and hands delayEmcSync over in the isAppId position.
        saveAccountData(user, contacts, imRegisterInfo, keyPairBundle, linkData, imId, imName, HostAddress, 0, lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp, imRegisterInfo1, delayEmcSync, callback);
    }

    public static void saveAccountDataWithoutLinkData(final User user, final List<DialogKeyStore> contacts, final RegisteredIdentity imRegisterInfo,
                                                      final KeyPairBundle keyPairBundle, String imId, String imName, String HostAddress,
                                                      long lastSwitchTimestamp, long lastEmcTimestamp, long emcOffset, long lastGroupInvitationTimestamp,
                                                      KeyBundle imRegisterInfo1, boolean delayEmcSync, final ActionCallback callback) {
        // Passes null link data, so the register-info path stores keys without link data.
        saveAccountData(user, contacts, imRegisterInfo, keyPairBundle, null, imId, imName, HostAddress, lastSwitchTimestamp, lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp, imRegisterInfo1, delayEmcSync, callback);
    }

    public static void saveAccountDataSimple(final User user, final List<DialogKeyStore> contacts, final RegisteredIdentity imRegisterInfo,
                                             final KeyPairBundle keyPairBundle, String imId, String imName, String HostAddress,
                                             long lastEmcTimestamp, long emcOffset, long lastGroupInvitationTimestamp, KeyBundle imRegisterInfo1,
                                             boolean delayEmcSync,
                                             final ActionCallback callback) {
        // Goes through saveAccountDataDefaultFlags with null link data, so lastSwitchTimestamp
        // also ends up 0.
        saveAccountDataDefaultFlags(user, contacts, imRegisterInfo, keyPairBundle, null, imId, imName, HostAddress, lastEmcTimestamp, emcOffset, lastGroupInvitationTimestamp, imRegisterInfo1, delayEmcSync, callback);
    }

}
