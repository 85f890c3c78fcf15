/*
 * Keeps one process-wide store of user profiles and keeps it in step across four places: the
 * server over TCP requests, the per-user greenDAO database, the per-user shared-preference store
 * (UserSpManager) and the in-memory account cache (UserAccountManager). Reads, writes and fetches
 * run one at a time on a private HandlerThread, fed by postToHandler and by MSG_USER_UPDATE
 * messages that poll userArrayQueue. Each server call that changes the profile sets the new value
 * on the UserInfo in its success callback, then calls postUserInfoUpdate to save it to preferences
 * and the cache and write it to the database. Listeners get results through the main handler or
 * directly from the observer. Status presets, photo download paths and status-expiry alarms are
 * derived from the same UserInfo fields.
 */
package com.im.user.uinfo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.UserRecord;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowUserDao;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.CustomException.ResponseException;
import com.im.common.media.HeadImageManager;
import com.im.common.media.PhotoUploadTask;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.ExtraDownloadListener;
import com.im.common.network.tcp.ReqManager;
import com.im.common.pbManageCenter.PbRequestFactory;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.util.json.JsonUtil;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.manager.SettingManager;
import com.im.user.UserConstants;
import com.im.user.setting.StatusEntity;
import com.im.user.setting.StatusReceiver;
import com.im.user.util.JsonUtils;
import com.im.user.uinfo.util.UserSessionHelper;
import com.lorrotor.ApplicationLoader;

import app.user.callback.UserCallbacks;

import app.crypto.KeyBundle;

import im.AuthResp;
import im.Photo;
import im.PhotoSet;
import im.User;
import im.UserStatus;
import im.account.CheckAccountResp;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.DeleteAccountReq;
import im.account.GetSealedDeviceDetailResp;
import im.account.SendCodeReq;
import im.user.CheckImIDResp;
import im.user.GetFullUserReq;
import im.user.GetFullUserResp;
import im.user.ListPrivacySettingsResp;
import im.user.UpdateUserResp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.greendao.AbstractDao;

/**
 * 用户信息管理
 */
public class UserInfoManager2 {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserInfoManager2.class.getSimpleName();
    // key and marker for the values stored encrypted in the user share
    private static final String SHARE_VALUE_KEY = "REPLACE_WITH_KEY";
    /**
     * Cached privacy settings. getPrivacySettings fills it on its first fetch and returns it after
     * that without a request. setPrivacySetting replaces it and updatePrivacySettings merges
     * changes into it. It stays null until one of these runs.
     */
    private ListPrivacySettingsResp privacySetting;
    /**
     * The "what" code of every message this class sends to handler. handleMessage ignores all
     * other codes.
     */
    private static final int MSG_USER_UPDATE = 256;
    /**
     * Created in the constructor and bound to the looper of the "userDataHelper" thread, so
     * database reads and writes run off the main thread in the order they were posted.
     * clearAccount empties its pending messages.
     */
    Handler handler;
    /**
     * Stored and returned as given. Nothing in this class reads it.
     */
    private AuthResp authResp;
    /**
     * In-memory current user set by setCurrentUser. When it is set, getCurrentAccount wraps it and
     * skips the preference read.
     */
    private UserInfo currentUser;
    /**
     * FIFO of users waiting for database work. Each MSG_USER_UPDATE takes whatever user is at the
     * head at the moment it is handled. The flags on the message decide what is done with that
     * user, so the user and the flags are paired only by queue order.
     */
    private final LinkedBlockingQueue<UserInfo> userArrayQueue = new LinkedBlockingQueue<>();

    /**
     * Builds the seven built-in status presets: emoji, localized label, and a never-expiring
     * expiry with its label. It returns a new list on each call, so callers can store or mutate it
     * without changing other users' presets.
     */
    private List<StatusEntity> getDefaultStatusLs() {
        List<StatusEntity> presets = new ArrayList<>(7);
        StatusEntity preset = new StatusEntity("👍", ApplicationUtil.getResString(R.string.user_status_free), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("🎮", ApplicationUtil.getResString(R.string.user_status_gaming), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("🎉", ApplicationUtil.getResString(R.string.user_status_party), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("😀", ApplicationUtil.getResString(R.string.user_status_happy), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("🏝", ApplicationUtil.getResString(R.string.user_status_chill), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("💻", ApplicationUtil.getResString(R.string.user_status_working), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        preset = new StatusEntity("💪", ApplicationUtil.getResString(R.string.user_status_gym), ApplicationUtil.getResString(R.string.never), StatusEntity.getNever(), ApplicationUtil.getResString(R.string.never));
        presets.add(preset);
        return presets;
    }


    /**
     * Merges the user's database row into the cached object and returns that same object. A
     * listener, if given, is always answered on the main thread: onError if the session or DAO is
     * missing, and onFetched with the cache unchanged if no row exists. Numbers are copied only
     * when the stored value is greater than zero. Some strings are copied only when non-empty,
     * others when non-null. Booleans and gender always end up equal to the row.
     */
    private UserInfo doReadUserInfoFromDB(UserInfo userInfoFromCache, UserCallbacks.UserFetchCallback listener) {
        LogUtils.debug(TAG, "=======doReadUserInfoFromDB========");
        // The session comes from the user's own database, chosen by user id and the "user"
        // category. A user whose database is not open yet gets the null-session branch.
        DaoSession userDaoSession = DatabaseHelper.getUserSession(userInfoFromCache.getUserId(), DatabaseHelper.DBCategory.user.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "doReadUserInfoFromDB error,daoSession is null");
            if (listener != null) {
                // Posted rather than called directly, because this method runs on the handler
                // thread or inside a request callback, and listeners expect the main thread.
                ApplicationUtil.getMainHandler().post(() -> listener.onError(new UserException("daoSession is null")));
            }
            return userInfoFromCache;
        }
        AbstractDao<UserRecord, Long> userDao = userDaoSession.getRowUserDao();
        if (userDao == null) {
            LogUtils.error(TAG, "doReadUserInfoFromDB error,userDaoSession is null");
            if (listener != null) {
                ApplicationUtil.getMainHandler().post(() -> listener.onError(new UserException("userDaoSession is null")));
            }
            return userInfoFromCache;
        }
        // unique() returns null when there is no match. It throws when several rows share the user
        // id, and that exception is not caught here.
        UserRecord userRecord = userDao.queryBuilder().where(RowUserDao.Properties.UserId.eq(userInfoFromCache.getUserId())).unique();
        if (userRecord == null) {
            if (listener != null) {
                // A missing row is not treated as an error. The listener gets the cached object as
                // it was, so a first-time user still shows whatever the cache held.
                ApplicationUtil.getMainHandler().post(() -> notifyNoUserInDb(listener, userInfoFromCache));
            }
            return userInfoFromCache;
        }
        // Zero or negative stored ids and versions mean "not set" and never overwrite a value
        // already in the cache.
        if (userRecord.getUserId() > 0) {
            userInfoFromCache.setUserId(userRecord.getUserId());
        }
        if (!TextUtils.isEmpty(userRecord.getPhotoFileId())) {
            userInfoFromCache.photoFileId = userRecord.getPhotoFileId();
        }
        // Low-res type and key are copied when non-null, so an empty stored string can blank them.
        // The high-res fields below need a non-empty value.
        if (userRecord.getPhotoFileType() != null) {
            userInfoFromCache.photoFileType = userRecord.getPhotoFileType();
        }
        if (userRecord.getPhotoFileDecryptKey() != null) {
            userInfoFromCache.photoFileDecryptKey = userRecord.getPhotoFileDecryptKey();
        }

        if (!TextUtils.isEmpty(userRecord.getPhotoHighFileId())) {
            userInfoFromCache.photoHighFileId = userRecord.getPhotoHighFileId();
        }
        if (!TextUtils.isEmpty(userRecord.getPhotoHighFileType())) {
            userInfoFromCache.photoHighFileType = userRecord.getPhotoHighFileType();
        }
        if (!TextUtils.isEmpty(userRecord.getPhotoHighFileDecryptKey())) {
            userInfoFromCache.photoHighFileDecryptKey = userRecord.getPhotoHighFileDecryptKey();
        }
        // The comparison is only a guard. When the values differ the row wins, so after this line
        // gender always equals the stored value, and the same holds for each boolean below.
        if (userInfoFromCache.gender != userRecord.getGender()) {
            userInfoFromCache.gender = userRecord.getGender();
        }
        if (userRecord.getBirthday() > 0) {
            userInfoFromCache.birthday = userRecord.getBirthday();
        }

        if (userRecord.getLastOnlineTime() > 0) {
            userInfoFromCache.lastOnlineTime = userRecord.getLastOnlineTime();
        }

        if (userInfoFromCache.isMessageNotify != userRecord.getIsMessageNotify()) {
            userInfoFromCache.isMessageNotify = userRecord.getIsMessageNotify();
        }
        if (userRecord.getIv() > 0) {
            userInfoFromCache.setIv(userRecord.getIv());
        }

        if (userRecord.getDevice() > 0) {
            userInfoFromCache.setDevice(userRecord.getDevice());
        }

        if (userRecord.getSv() > 0) {
            userInfoFromCache.setSv(userRecord.getSv());
        }

        if (!TextUtils.isEmpty(userRecord.getBio())) {
            userInfoFromCache.setBio(userRecord.getBio());
        }

        if (!TextUtils.isEmpty(userRecord.getStatus())) {
            userInfoFromCache.setStatus(userRecord.getStatus());
        }
        if (!TextUtils.isEmpty(userRecord.getStatusEmoji())) {
            userInfoFromCache.setStatusEmoji(userRecord.getStatusEmoji());
        }

        if (!TextUtils.isEmpty(userRecord.getStatusDesc())) {
            userInfoFromCache.setStatusDesc(userRecord.getStatusDesc());
        }

        if (!TextUtils.isEmpty(userRecord.getStatusMessage())) {
            userInfoFromCache.setStatusMessage(userRecord.getStatusMessage());
        }
        if (!TextUtils.isEmpty(userRecord.getStatusStickerFileId())) {
            userInfoFromCache.setStatusStickerFileId(userRecord.getStatusStickerFileId());
        }
        if (!TextUtils.isEmpty(userRecord.getStatusAesKey())) {
            userInfoFromCache.setStatusAesKey(userRecord.getStatusAesKey());
        }
        if (userInfoFromCache.isStatusBusy() != userRecord.getStatusBusy()) {
            userInfoFromCache.setStatusBusy(userRecord.getStatusBusy());
        }

        if (userRecord.getStatusExpire() > 0) {
            userInfoFromCache.setStatusExpire(userRecord.getStatusExpire());
        }
        if (userRecord.getStatusStickerPid() > 0) {
            userInfoFromCache.setStatusStickerPid(userRecord.getStatusStickerPid());
        }
        // Account, name, nick, description, mail, sign and status type are copied whenever
        // non-null. An empty string stored in the row therefore clears the cached value.
        if (userRecord.getUserAccount() != null) {
            userInfoFromCache.setUserAccount(userRecord.getUserAccount());
        }

        if (userRecord.getUserName() != null) {
            userInfoFromCache.setUserName(userRecord.getUserName());
        }

        if (userRecord.getNick() != null) {
            userInfoFromCache.setNick(userRecord.getNick());
        }
        if (userRecord.getDescription() != null) {
            userInfoFromCache.description = userRecord.getDescription();
        }
        if (userRecord.getMail() != null) {
            userInfoFromCache.mail = userRecord.getMail();
        }
        if (userRecord.getSign() != null) {
            userInfoFromCache.sign = userRecord.getSign();
        }
        if (userRecord.getStatusType() != null) {
            userInfoFromCache.statusType = userRecord.getStatusType();
        }
        if (userRecord.getAlterPhotos() != null) {
            userInfoFromCache.setAlterPhotos(userRecord.getAlterPhotos());
        }
        if (userInfoFromCache.isAllowNsfwContents() != userRecord.getAllowNsfwContents()) {
            userInfoFromCache.setAllowNsfwContents(userRecord.getAllowNsfwContents());
        }

        if (userInfoFromCache.isShowReaction() != userRecord.getShowReaction()) {
            userInfoFromCache.setShowReaction(userRecord.getShowReaction());
        }

        // The host is taken from the row only when the cache has none, so a host already set in
        // memory takes priority over the stored one.
        if (!TextUtils.isEmpty(userRecord.getLinkBaseHost())) {
            if (TextUtils.isEmpty(userInfoFromCache.getLinkBaseHost())) {
                userInfoFromCache.setLinkBaseHost(userRecord.getLinkBaseHost());
            }
        }

        // Presets already loaded in memory are kept. Otherwise they come from the row's status
        // JSON, and if that is empty loadStatusEntities falls back to the preference store or a
        // second database read.
        if (userInfoFromCache.getStatusEntities() == null) {
            loadStatusEntities(userInfoFromCache, userRecord.getStatusJson());
        }
        // The decrypted avatar lives at the user's file path for photoFileId plus ".dec".
        // photoPath is pointed at it only when the file is really on disk, and is otherwise left
        // as it was.
        String decryptedPhotoPath = UserSessionHelper.buildUserFilePath(userInfoFromCache.getUserId(), userInfoFromCache.getUserId(), userInfoFromCache.photoFileId);
        decryptedPhotoPath += ".dec";
        File decryptedPhotoFile = new File(decryptedPhotoPath);
        if (decryptedPhotoFile.exists() && decryptedPhotoFile.isFile()) {
            userInfoFromCache.photoPath = decryptedPhotoPath;
        }

        // Success path. The listener receives the merged object, which is also the return value.
        if (listener != null) {
            ApplicationUtil.getMainHandler().post(() -> notifyUserInfoLoaded(listener, userInfoFromCache));
        }
        return userInfoFromCache;
    }

    /**
     * 将用户的信息写入到数据库
     *
     * @param userInfo 缓存的用户信息
     */
    private void doUpdateDatabase(UserInfo userInfo, DaoSession userDaoSession) {
        LogUtils.debug(TAG, "start doUpdateDatabase");
        // Writes every field of userInfo to the user's row. Unlike the read path, it copies empty
        // and null values as they are, so the row ends up exactly like the cache except for the
        // two guarded fields below. It runs on the handler thread from doUpdateUserInfo or
        // insertDbBefore.
        AbstractDao<UserRecord, Long> userDao = userDaoSession.getRowUserDao();
        // Reusing the row found for this user id keeps its key, so the insertOrReplace below
        // updates that row and does not add a second row with the same user id.
        UserRecord userRecord = userDaoSession.getRowUserDao().queryBuilder().where(RowUserDao.Properties.UserId.eq(userInfo.getUserId())).unique();
        if (userRecord == null) {
            userRecord = new UserRecord();
        }
        userRecord.setUserAccount(userInfo.getUserAccount());

        userRecord.setUserId(userInfo.getUserId());
        userRecord.setUserName(userInfo.getUserName());
        userRecord.setNick(userInfo.getNick());
        userRecord.setDescription(userInfo.description);

        userRecord.setPhotoFileId(userInfo.photoFileId);
        userRecord.setPhotoFileType(userInfo.photoFileType);
        userRecord.setPhotoFileDecryptKey(userInfo.photoFileDecryptKey);

        userRecord.setPhotoHighFileId(userInfo.photoHighFileId);
        userRecord.setPhotoHighFileType(userInfo.photoHighFileType);
        userRecord.setPhotoHighFileDecryptKey(userInfo.photoHighFileDecryptKey);


        userRecord.setGender(userInfo.gender);
        userRecord.setBirthday(userInfo.birthday);
        userRecord.setMail(userInfo.mail);
        userRecord.setSign(userInfo.sign);
        userRecord.setLastOnlineTime(userInfo.lastOnlineTime);
        userRecord.setStatusType(userInfo.statusType);
        userRecord.setIsMessageNotify(userInfo.isMessageNotify);

        userRecord.setIv(userInfo.getIv());
        userRecord.setDevice(userInfo.getDevice());
        userRecord.setSv(userInfo.getSv());

        //status

        userRecord.setBio(userInfo.getBio());

        userRecord.setStatus(userInfo.getStatus());
        userRecord.setStatusEmoji(userInfo.getStatusEmoji());
        userRecord.setStatusDesc(userInfo.getStatusDesc());
        userRecord.setStatusMessage(userInfo.getStatusMessage());
        userRecord.setStatusStickerFileId(userInfo.getStatusStickerFileId());
        userRecord.setStatusStickerPid(userInfo.getStatusStickerPid());
        userRecord.setStatusBusy(userInfo.isStatusBusy());
        userRecord.setStatusExpire(userInfo.getStatusExpire());
        userRecord.setStatusAesKey(userInfo.getStatusAesKey());
        userRecord.setAlterPhotos(userInfo.getAlterPhotos());
        userRecord.setAllowNsfwContents(userInfo.isAllowNsfwContents());
        userRecord.setShowReaction(userInfo.isShowReaction());
        // An empty host in memory never erases a host already stored in the row.
        if (!TextUtils.isEmpty(userInfo.getLinkBaseHost())) {
            userRecord.setLinkBaseHost(userInfo.getLinkBaseHost());
        }
        // Status presets are stored as JSON in NickPinyin. readStatusFromDB and loadStatusEntities
        // parse it back. A list not loaded yet is not written: it would be stored as "null".
        if (userInfo.getStatusEntities() != null) {
            userRecord.setStatusJson(JsonUtils.toJson(userInfo.getStatusEntities()));
        }

        // The photo column is set only when id, key and type are all non-empty. Otherwise it keeps
        // its previous value, or stays unset on a new row.
        if (!TextUtils.isEmpty(userInfo.photoFileId) && !TextUtils.isEmpty(userInfo.photoFileDecryptKey)
                && !TextUtils.isEmpty(userInfo.photoFileType) && !TextUtils.isEmpty(userInfo.photoFileId)) {
            // The key is held in memory as NO_WRAP Base64 text. It is decoded back to bytes so the
            // Photo message carries the raw key, and the serialized message is stored as JSON.
            Photo photo = Photo.newBuilder().setKey(ByteString.copyFrom(Base64.decode(userInfo.photoFileDecryptKey, Base64.NO_WRAP)))
                    .setType(userInfo.photoFileType).setFileId(userInfo.photoFileId).build();
            try {
                userRecord.setPhoto(
                        JsonUtil.getInstance().toJson(photo));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // Returns the row id. It is only logged, and failures surface as exceptions to the caller,
        // which runSafely logs when this runs through postToHandler.
        long rowId = userDao.insertOrReplace(userRecord);
        LogUtils.debug(TAG, "end doUpdateDatabase result=" + rowId);
    }

    /**
     * SingletonHolder creates the instance, and with it the handler thread, on the first call.
     */
    public static UserInfoManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every change goes to the preference store and the in-memory account cache first, so readers
     * see it before the database write. skipFetchDb=true stops there. Otherwise isUserActive picks
     * a direct write through DbManager (insertDbBefore) or a write through DatabaseHelper that
     * also restarts the queue (doUpdateUserInfo).
     */
    private void updateUserInfoInner(UserInfo userInfo, boolean skipFetchDb, boolean isUserActive) {
        LogUtils.debug(TAG, "========updateUserInfoInner=======");
        //写入数据库，执行操作当前用户和其他用户
        UserSpManager.getInstance().saveUserInfo(userInfo);
        UserAccountManager.getInstance().cacheUserInfo(userInfo);
        if (!skipFetchDb && isUserActive) {
            insertDbBefore(userInfo);
        } else if (!skipFetchDb) {
            doUpdateUserInfo(userInfo);
        }
    }

    /**
     * Second step of updateUserPhoto. It sends the uploaded low-res and high-res file ids and keys
     * to the server as a photo set, tagging both with the type string "5". Only after the server
     * accepts does it change the UserInfo.
     */
    private void doUpdateUserPhoto(UserInfo userInfo, String fileId, byte[] key, String highFileId,
                                   byte[] highFileKey, String filePath, boolean isShowErrorToast, UserCallbacks.UserFetchCallback callback) {
        Photo photo = Photo.newBuilder().setFileId(fileId).setKey(ByteString.copyFrom(key))
                .setType(String.valueOf(5)).build();
        Photo highPhoto = Photo.newBuilder().setFileId(highFileId).
                setKey(ByteString.copyFrom(highFileKey)).setType(String.valueOf(5)).build();
        PhotoSet photoSet = PhotoSet.newBuilder().setLoRes(photo).setHiRes(highPhoto).build();
        // The Object[] hands the observer the file id, type, Base64 key, user and callback. The
        // inner methods use the captured variables instead.
        ReqManager.getInstance(userInfo.getUserId()).updatePhotos(photo, photoSet, new TcpReqObserver<Object>(isShowErrorToast, new Object[]{fileId, String.valueOf(5), Base64.encodeToString(key, Base64.NO_WRAP), userInfo, callback}) {
            @Override
            public void onSuccess(Object content) {
                // The keys are stored as NO_WRAP Base64 text, the same form downloadUserPhoto and
                // doUpdateDatabase decode later. Both paths point at the local file just uploaded.
                userInfo.photoFileId = fileId;
                userInfo.photoFileType = String.valueOf(5);
                userInfo.photoFileDecryptKey = Base64.encodeToString(key, Base64.NO_WRAP);

                userInfo.photoPath = filePath;
                userInfo.newPhotoPath = filePath;
                userInfo.photoHighFileId = highFileId;
                userInfo.photoHighFileDecryptKey = Base64.encodeToString(highFileKey, Base64.NO_WRAP);
                userInfo.photoHighFileType = String.valueOf(5);

                // Saves the new photo fields to preferences, cache and database before the
                // callback sees the result.
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null)
                    callback.onFetched(userInfo);
                // Passing true forces a new download of the decrypted copy even when a file
                // already exists at newPhotoPath.
                downloadUserPhoto(userInfo, true);
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                // The server error code becomes a UserException. handleUserSuspended also marks
                // the user suspended when the code is one of its two suspension codes.
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateUserPhotoInner onError " + errorCode + " message=" + userException.getMessage());
                handleUserSuspended(userId, errorCode);

                if (callback != null)
                    callback.onError(userException);
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateUserPhotoInner error onException " + userException.getMessage());
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }
        });
    }

    /**
     * Runs only on the handler thread. The emptiness check comes first because remove() throws
     * NoSuchElementException on an empty queue. A null return tells handleMessage there is nothing
     * to do.
     */
    private UserInfo pollUser() {
        if (userArrayQueue == null || userArrayQueue.isEmpty()) {
            return null;
        }
        return userArrayQueue.remove();
    }

    /**
     * Fetches the full profile from the server and falls back to the database whenever the fetch
     * cannot run or fails. Each outcome reaches the listener, if any, through either
     * doReadUserInfoFromDB or a main-thread post. Exceptions thrown while building or sending the
     * request are only logged, and in that case the listener gets no answer.
     */
    @WorkerThread
    private void getUserInfoInInner(UserInfo userInfoInCache, boolean isUpdateStatusFromDb, boolean showDialog, UserCallbacks.UserFetchCallback listener) {
        try {
            // The request needs a connected TCP client for this user. Any other state (connecting,
            // disconnected) skips the network and answers from the database.
            boolean isAuthSign = (TcpClient.getInstance(userInfoInCache.getUserId()).getConnectState() == TcpClient.ConnectState.connected);
            if (!isAuthSign) {
                LogUtils.error(TAG, "cancel getUserInfo,signAuth is not ok");
                doReadUserInfoFromDB(userInfoInCache, listener);
                return;
            }
            LogUtils.debug(TAG, "========real execute getUserInfo=======userId=" + userInfoInCache.getUserIdStr() +
                    " isShowDialog=" + showDialog + " current userId = " + CurrentUser.getUserId() + " listener=" + listener);
            // The request field takes an int, so the long user id is narrowed here.
            GetFullUserReq fullUserReq = GetFullUserReq.newBuilder().setUserId((int) userInfoInCache.getUserId()).build();
            ReqManager.getInstance(userInfoInCache.getUserId()).getFullUser(fullUserReq, new TcpReqObserver<GetFullUserResp>(showDialog) {
                @Override
                public GetFullUserResp parseFromPB(Packet packet) {
                    GetFullUserResp fullUserResp = null;
                    try {
                        // The raw response bytes are saved, Base64-encoded, under
                        // SHARE_KEY_FULL_USER_PB in the fetched user's preferences.
                        // fillUserInfoFromShare parses them back at the next start before any
                        // network call. A parse failure returns null, which onSuccess treats as an
                        // empty reply.
                        fullUserResp = GetFullUserResp.parseFrom(packet.getContent());
                        UserSpManager.getInstance().setUserString(String.valueOf(fullUserResp.getUser().getUserId()), "SHARE_KEY_FULL_USER_PB",
                                Base64.encodeToString(packet.getContent(), Base64.NO_WRAP));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    return fullUserResp;
                }

                @Override
                public void onError(int errorCode, Packet packet) {
                    // Only used for the log. The error name is looked up from the packet's cmd
                    // number.
                    String errorMessage = errorCode + " " + UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()));
                    LogUtils.error(TAG, "getUserInfo onError " + errorMessage);
                    handleUserSuspended(userInfoInCache.getUserId(), errorCode);

                    // A failed fetch still answers the listener, using the stored row merged into
                    // the cached object.
                    doReadUserInfoFromDB(userInfoInCache, listener);
                }

                @Override
                public void onSuccess(GetFullUserResp fullUserResp) {
                    // A missing or user-less reply is handled like a failure, so the listener gets
                    // the database copy.
                    if (fullUserResp == null || !fullUserResp.hasUser()) {
                        doReadUserInfoFromDB(userInfoInCache, listener);
                        return;
                    }
                    // Fills the cache's own UserInfo for that id. Null means the account cache has
                    // no entry for the id, and that is reported as an error.
                    UserInfo userInfo = buildUserInfoFromResp(fullUserResp);
                    LogUtils.debug(TAG, "getUserInfo onSuccess ");
                    if (userInfo == null) {
                        if (listener != null) {
                            ApplicationUtil.getMainHandler().post(() -> listener.onError(
                                    new UserException("current user invalid,user id = " + fullUserResp.getUser().getUserId())));
                        }
                        return;
                    }
                    // With isUpdateStatusFromDb set, the presets come from the stored status JSON
                    // and replace whatever buildUserInfoFromResp left. A null or unparsable JSON
                    // leaves them as whatever JsonUtils returns.
                    if (isUpdateStatusFromDb) {
                        String statusStr = UserInfoManager2.this.readStatusFromDB(userInfo.getUserId());
                        userInfo.setStatusEntities(JsonUtils.fromJsonList(statusStr, StatusEntity.class));
                    }
                    // Writes the fetched profile to preferences, cache and database through the
                    // handler.
                    postUserInfoUpdate(userInfo, false, false);

                    // Exactly one of two channels gets the result: the listener on the main
                    // thread, or, with no listener, an app-wide user-updated event.
                    if (listener != null) {
                        ApplicationUtil.getMainHandler().post(() -> listener.onFetched(userInfo));
                    } else {
                        LogUtils.debug(TAG, "notifyUserUpdated " + userInfo.getUserId());
                        AppEventPoster.postUserInfoUpdated(userInfo);
                    }
                }

                @Override
                public void onException(Throwable exception, boolean isNetError) {
                    String errorMessage = exception.getLocalizedMessage();
                    LogUtils.error(TAG, "getUserInfo onException " + errorMessage);
                    doReadUserInfoFromDB(userInfoInCache, listener);
                }
            });
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Error codes 1301 and 1302 mark the cached user suspended, if the account cache has one, and
     * broadcast EVENT_USER_SUSPENDED with the code. Every other code is ignored, so any request
     * callback can call this without checking first.
     */
    private void handleUserSuspended(long userId, int errorCode) {
        if (errorCode == 1301 || errorCode == 1302) {
            UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(userId);
            if (userInfo != null) {
                userInfo.setSuspended(true);
            }
            postUserEvent(userId, "EVENT_USER_SUSPENDED", errorCode);
        }

    }

    /**
     * Does nothing unless someone is listening for eventName, so no Event object is built for
     * nobody.
     */
    private void postUserEvent(long userId, String eventName, Object data) {
        if (!EventCenter.getInstance().hasListener(eventName)) {
            return;
        }
        EventCenter.Event event = new EventCenter.Event(userId);
        // The millisecond time is prefixed to the topic, so two posts of the same event get
        // different topics. Example: 1700000000000EVENT_USER_SUSPENDED.
        event.topic = System.currentTimeMillis() + eventName;
        event.target = eventName;
        event.payload = data;
        EventCenter.getInstance().post(event);
    }

    /**
     * Starts the HandlerThread that serializes all database work. The thread is never quit, so it
     * lasts as long as the singleton.
     */
    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("userDataHelper");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                super.handleMessage(message);
                // A message that carries no flags, as sent by insertOrUpdateDb and
                // doUpdateUserInfo, takes the last branch.
                if (message.what == MSG_USER_UPDATE) {
                    UserFlags userFlags = null;
                    if (message.obj instanceof UserFlags) {
                        userFlags = (UserFlags) message.obj;
                    }
                    // The user comes from the shared queue, not from the message. An empty queue
                    // means the work was already taken by an earlier message.
                    UserInfo userInfo = UserInfoManager2.this.pollUser();
                    if (userInfo == null) {
                        return;
                    }
                    // active: write straight to the database. insertDbBefore sends no follow-up
                    // message, so other queued users wait for another MSG_USER_UPDATE.
                    if (userFlags != null && userFlags.active) {
                        insertDbBefore(userInfo);
                    } else if (userFlags != null && userFlags.pending) {
                        UserCallbacks.UserFetchCallback listener = null;
                        if (userFlags.payload != null)
                            listener = (UserCallbacks.UserFetchCallback) userFlags.payload;
                        UserInfo readUserInfo = doReadUserInfoFromDB(userInfo, listener);
                        postUserInfoUpdate(readUserInfo, true, false);
                    } else {
                        // No flags: write to the database. doUpdateUserInfo sends a plain
                        // MSG_USER_UPDATE afterwards, so plain messages keep polling until the
                        // queue is empty.
                        doUpdateUserInfo(userInfo);
                    }
                }
            }
        };
    }

    /**
     * Private, so only SingletonHolder creates the instance. The handler exists from the start,
     * before any public method can be called.
     */
    private UserInfoManager2() {
        initHandler();
    }


    /**
     * Writes one user to the database, then sends a plain MSG_USER_UPDATE so the next queued user
     * is handled. This chain is what lets a single insertOrUpdateDb message drain the whole queue.
     */
    private void doUpdateUserInfo(UserInfo userInfo) {
        LogUtils.debug(TAG, "start doUpdateUserInfo");

        DaoSession userDaoSession = DatabaseHelper.getUserSession(userInfo.getUserId(), DatabaseHelper.DBCategory.user.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "doUpdateUserInfo error,userDaoSession is null");
            // The follow-up message is sent even when the session is missing, so one user whose
            // database is not open does not stop the queue for the rest.
            handler.sendEmptyMessage(MSG_USER_UPDATE);
            return;
        }
        //将用户信息更新到数据库
        doUpdateDatabase(userInfo, userDaoSession);
        handler.sendEmptyMessage(MSG_USER_UPDATE);
    }

    /**
     * Direct database write using DbManager's session for the user. Unlike doUpdateUserInfo it
     * sends no follow-up message. A missing session drops the write after logging.
     */
    private void insertDbBefore(UserInfo userInfo) {
        LogUtils.debug(TAG, "start insetDbBefore userId = " + userInfo.getUserIdStr());
        DaoSession userDaoSession = DbManager.getInstance().getUserDaoSession(userInfo.getUserIdStr(), DatabaseHelper.DBCategory.user.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "insetDbBefore error,daoSession is null");
            return;
        }
        doUpdateDatabase(userInfo, userDaoSession);

    }

    /**
     * Answers a listener whose user has no stored row with the cached object. Called from a
     * main-thread post.
     */
    private static void notifyNoUserInDb(UserCallbacks.UserFetchCallback listener, UserInfo cacheUser) {
        listener.onFetched(cacheUser);
    }

    private static void notifyUserInfoLoaded(UserCallbacks.UserFetchCallback listener, UserInfo userInfo) {
        listener.onFetched(userInfo);
    }


    /**
     * Caches the fetched settings before passing them on, so the next getPrivacySettings call is
     * served from memory.
     */
    private void getPrivacySettingsInner(CallbackUtils.Callback2<ListPrivacySettingsResp> callback, ListPrivacySettingsResp settings) {
        privacySetting = settings;
        if (callback != null) {
            callback.onCallBack(settings);
        }
    }


    /**
     * Runs on the handler thread, through the postToHandler call in getUserInfoAsync.
     */
    private void getUserInfoInner(UserInfo cacheUser, boolean isUpdateStatusFromDb, boolean isShowDialog, UserCallbacks.UserFetchCallback callback) {
        getUserInfoInInner(cacheUser, isUpdateStatusFromDb, isShowDialog, callback);
    }


    /**
     * An empty stored JSON gives the built-in presets. Otherwise the stored list is parsed. The
     * statusJson argument does not affect the result.
     */
    private void applyStatusEntities(UserInfo userInfo, String statusJson, String dbStatus) {
        if (TextUtils.isEmpty(dbStatus)) {
            userInfo.setStatusEntities(getDefaultStatusLs());
        } else {
            userInfo.setStatusEntities(JsonUtils.fromJsonList(dbStatus, StatusEntity.class));
        }
    }


    /**
     * Catches and logs any exception from handler work. Without it, an uncaught exception would
     * end the handler thread and all later database work would stop.
     */
    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Before the constructor finishes the handler is null, and the task is dropped instead of
     * throwing. Each task goes through runSafely.
     */
    private void postToHandler(final Runnable runnable) {
        if (handler == null) {
            return;
        }
        handler.post(() -> runSafely(runnable));
    }


    /**
     * Runs on the handler thread through postUserInfoUpdate.
     */
    private void updateUserInfoOnHandler(UserInfo userInfo, boolean skipFetchDb, boolean isUserActive) {
        updateUserInfoInner(userInfo, skipFetchDb, isUserActive);
    }

    /**
     * Sends the converted status for the current user. On success it updates the account manager's
     * status and records the start time (now) and end time (statusEntity.expire) in the current
     * user's config. The callback is optional on every path.
     */
    private void requestUpdateUserStatus(StatusEntity statusEntity, boolean isShowErrorToast, UserCallbacks.ResultCallback<Object> callback, UserStatus userStatus) {
        ReqManager.getInstance(CurrentUser.getUserId()).updateStatus(userStatus, new TcpReqObserver<UpdateUserResp>(isShowErrorToast) {
            @Override
            public UpdateUserResp parseFromPB(Packet packet) {
                UpdateUserResp updateUserResp = null;
                try {
                    updateUserResp = UpdateUserResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
                return updateUserResp;
            }

            @Override
            public void onSuccess(UpdateUserResp updateUserResp) {
                // A reply that cannot be parsed counts as an unknown error, and none of the local
                // state is changed.
                if (updateUserResp == null) {
                    if (callback != null) {
                        callback.onError(new ResponseException(ApplicationLoader.getContext().getString(R.string.chat_unknown_error)));
                    }
                    return;
                }
                LogUtils.debug(TAG, "updateUserStatus success");
                UserAccountManager2.getInstance().updateUserStatus(userStatus);
                UserSpManager.getInstance().setConfigLong(String.valueOf(CurrentUser.getUserId()), "KEY_SHARE_USER_STATUS_START_TIME", DateUtils2.getCurrentMillis());
                // The end time is the preset's own expire value, not now plus a duration.
                UserSpManager.getInstance().setConfigLong(String.valueOf(CurrentUser.getUserId()), "KEY_SHARE_USER_STATUS_END_TIME", statusEntity.expire);

                if (callback != null) {
                    callback.onSuccess(updateUserResp);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                handleUserSuspended(userId, errorCode);
                LogUtils.error(TAG, "updateUserStatus error code = " + errorCode);
                if (callback != null) {
                    callback.onError(new ResponseException(errorCode));
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                LogUtils.error(TAG, "updateUserStatus exception " + exception.getMessage());
                if (callback != null) {
                    callback.onError(new ResponseException(exception, isNetError));
                }
            }
        });
    }

    /**
     * Unlinks one device of the account on the server. The callback gets the same onSynced(userId,
     * false) whether the server succeeds, rejects or is unreachable, so callers can go on with
     * local logout regardless.
     */
    private void logoutFromServer(long uid, int deviceId, UserCallbacks.SyncCallback callback) {
        LogUtils.debug(TAG, "logoutFromServer userId = " + uid);
        // The device list holds only the given device id. The second argument is sent empty.
        ReqManager.getInstance(uid).unlinkDevices(Arrays.asList(deviceId), "", new TcpReqObserver<Object>(true) {

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                LogUtils.debug(TAG, "logoutFromServer success");
                if (callback != null) {
                    callback.onSynced(userId, false);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                LogUtils.error(TAG, "logoutFromServer onError errCode = " + errorCode);
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onSynced(userId, false);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                LogUtils.error(TAG, "logoutFromServer exception " + exception.getMessage());
                if (callback != null) {
                    callback.onSynced(userId, false);
                }
            }

            @Override
            public void onSendRequestSuccess() {
            }
        });
    }

    /**
     * Returns the stored status-preset JSON for the user. It returns null when the session, DAO or
     * row is missing, so callers cannot tell "no row" from "nothing saved".
     */
    private String readStatusFromDB(long userId) {
        DaoSession userDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "readStatusFromDB error,daoSession is null");
            return null;
        }
        AbstractDao<UserRecord, Long> userDao = userDaoSession.getRowUserDao();
        if (userDao == null) {
            LogUtils.error(TAG, "readStatusFromDB error,userDaoSession is null");
            return null;
        }
        UserRecord userRecord = userDao.queryBuilder().where(RowUserDao.Properties.UserId.eq(userId)).unique();
        return userRecord == null ? null : userRecord.getStatusJson();
    }


    /**
     * Despite the name, it reads the database on the calling thread and calls back before
     * returning. It must therefore be called off the main thread, as the annotation states.
     */
    @WorkerThread
    private void readStatusAsyncFromInner(long userId, @NonNull CallbackUtils.Callback2<String> callback) {
        String statusJson = readStatusFromDB(userId);
        callback.onCallBack(statusJson);
    }


    /**
     * Builds a new UserInfo from the user's preference store only.
     */
    private UserInfo readUserInfo(String userIdStr) {
        UserInfo userInfo = new UserInfo();
        return fillUserInfoFromShare(userIdStr, userInfo);

    }

    /**
     * Fills userInfo from the user's preference store and returns the same object. It returns null
     * only for an empty id or a null userInfo. The user id, account and app id are stored
     * encrypted and go through decodeShareValue. The other strings and numbers are read as plain
     * values, with "" or 0 when missing.
     */
    private UserInfo fillUserInfoFromShare(String userIdStr, UserInfo userInfo) {
        if (TextUtils.isEmpty(userIdStr) || userInfo == null) {
            return null;
        }
        String val = UserSpManager.getInstance().getUserString(userIdStr, "login_user_id", "");
        val = decodeShareValue(val);
        // The decoded id text becomes a number through StringUtils2.toLong. An empty or
        // non-numeric value becomes whatever that helper returns for bad input.
        long userId = StringUtils2.toLong(val);
        userInfo.setUserId(userId);
        val = UserSpManager.getInstance().getUserString(userIdStr, "login_user_account", "");
        userInfo.setUserAccount(decodeShareValue(val));
        val = UserSpManager.getInstance().getUserString(userIdStr, "login_user_phone", "");
        userInfo.setPhone(val);
        val = UserSpManager.getInstance().getUserString(userIdStr, "KEY_USER_LOGIN_EMAIL", "");
        userInfo.setLoginEmail(val);
        int deviceId = UserSpManager.getInstance().getUserInt(userIdStr, "login_user_deviceid", 0);
        userInfo.setDevice(deviceId);

        int sver = UserSpManager.getInstance().getUserInt(userIdStr, "login_user_sver", 0);
        userInfo.setSv(sver);

        val = UserSpManager.getInstance().getUserString(userIdStr, "login_user_app_id", "");
        userInfo.setAppId(decodeShareValue(val));
        val = UserSpManager.getInstance().getUserString(userIdStr, "login_user_nick", "");
        userInfo.setNick(val);
        val = UserSpManager.getInstance().getUserString(userIdStr, "login_Country_code", "");
        userInfo.setCountryCode(val);
        int iver = UserSpManager.getInstance().getUserInt(userIdStr, "login_user_iver", 0);

        userInfo.setIv(iver);
        // Only the low-res key and id are kept in preferences. The rest of the photo comes from
        // the cached full-user record below.
        String key = UserSpManager.getInstance().getUserString(userIdStr, "SHARE_KEY_USER_PHOTO_KEY", "");
        userInfo.photoFileDecryptKey = key;
        val = UserSpManager.getInstance().getUserString(userIdStr, "SHARE_KEY_USER_PHOTO_ID", "");
        userInfo.photoFileId = val;

        boolean isRegisted = UserSpManager.getInstance().getUserBoolean(userIdStr, "KEY_SHARE_REGISTER", false);

        userInfo.setRegister(isRegisted);

        // Read from the config store, not the user store, and defaults to true when never set.
        boolean isReportFocus = UserSpManager.getInstance().getConfigBoolean(userIdStr, "SHARE_KEY_REPORT_FOCUS_STATUS", true);
        userInfo.setReportFocusStatusLocal(isReportFocus);
        boolean isSuspended = UserSpManager.getInstance().getUserBoolean(userIdStr, "SHARE_USER_SUSPENDED", false);
        userInfo.setSuspended(isSuspended);
        // The last full-user reply saved by getUserInfoInInner. When present it is parsed and laid
        // over the plain values, so name, photo and status match the latest server copy. A corrupt
        // value is logged and ignored.
        val = UserSpManager.getInstance().getUserString(userIdStr, "SHARE_KEY_FULL_USER_PB", null);
        if (val != null) {
            GetFullUserResp fullUserResp = null;
            try {
                fullUserResp = GetFullUserResp.parseFrom(Base64.decode(val, Base64.NO_WRAP));
                fillUserInfo(fullUserResp.getUser(), userInfo);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }


        return userInfo;
    }

    /**
     * Queues a database read for the cached user with this id, and the listener is answered from
     * the handler thread. The id is written onto the cached object first, so the read uses it.
     */
    private void loadAndEnqueueUser(long userId, UserCallbacks.UserFetchCallback listener) {
        UserInfo cacheUser = UserAccountManager.getInstance().getUserInfoByKey(String.valueOf(userId));
        cacheUser.setUserId(userId);
        enqueueUserInfo(cacheUser, listener);
    }


    /**
     * Queues the user with the pending flag. The handler reads the stored row into this same
     * object, answers listener on the main thread, and saves the result to preferences and cache.
     */
    private void enqueueUserInfo(UserInfo cacheUser, UserCallbacks.UserFetchCallback listener) {
        userArrayQueue.offer(cacheUser);
        UserFlags userFlags = new UserFlags();
        userFlags.payload = listener;
        userFlags.pending = true;
        Message message = handler.obtainMessage();
        message.what = MSG_USER_UPDATE;
        message.obj = userFlags;
        handler.sendMessage(message);
    }


    /**
     * Registered while the user is sent to the exact-alarm settings screen. When the permission
     * state changes, the receiver tries to schedule the status alarm again.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerExactAlarmListener(Context context, long expire, String userId) {
        ExactAlarmReceiver receiver = new ExactAlarmReceiver(context, expire, userId);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
        context.registerReceiver(receiver, intentFilter);
    }


    /**
     * Updates the account cache's own UserInfo for the id in the reply, so every holder of that
     * object sees the change. It returns null when the cache has no entry, and then nothing is
     * changed.
     */
    private UserInfo buildUserInfoFromResp(GetFullUserResp fullUserResp) {
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfoByKey(String.valueOf(fullUserResp.getUser().getUserId()));

        if (userInfo == null) {
            return null;
        }
        if (fullUserResp.hasAlternativePhotos()) {
            userInfo.updateAlterPhoto(fullUserResp.getAlternativePhotos());
        }
        // With no phone in the reply, country code, account and phone are all cleared. Otherwise
        // the account is the normalized country code plus phone, for example "44" and "2000" gives
        // normalizeAccount("442000").
        if (TextUtils.isEmpty(fullUserResp.getPhone())) {
            userInfo.setCountryCode("");
            userInfo.setUserAccount("");
            userInfo.setPhone("");
        } else {
            userInfo.setCountryCode(fullUserResp.getCountryCode());
            userInfo.setPhone(fullUserResp.getPhone());
            userInfo.setUserAccount(StringUtils2.normalizeAccount(fullUserResp.getCountryCode() + fullUserResp.getPhone()));
        }
        userInfo.setLoginEmail(fullUserResp.getEmail());
        userInfo.setReportFocusStatus(fullUserResp.getReportFocusStatus());
        userInfo.setAllowNsfwContents(fullUserResp.getAllowNsfwContents());
        // The reply carries hideReaction, so the stored flag is its inverse.
        userInfo.setShowReaction(!fullUserResp.getHideReaction());

        // Runs last, so the fields it sets from the User message (id, names, photo, status) win
        // over anything set above.
        fillUserInfo(fullUserResp.getUser(), userInfo);
        return userInfo;
    }


    public void setAuthResp(AuthResp authResp) {
        this.authResp = authResp;
    }

    public AuthResp getAuthResp() {
        return authResp;
    }

    public void setPrivacySetting(ListPrivacySettingsResp privacySetting) {
        this.privacySetting = privacySetting;
    }

    /**
     * Writes the fields that update sets over the cached privacy settings; the others keep their
     * cached values. With nothing cached yet, the next getPrivacySettings fetches them anyway.
     */
    public void updatePrivacySettings(ListPrivacySettingsResp update) {
        // Without cached settings there is nothing to merge into, so the update is dropped. A null
        // update is ignored.
        if (update == null || privacySetting == null) {
            return;
        }
        ListPrivacySettingsResp.Builder builder = privacySetting.toBuilder();
        // getAllFields returns the fields present in update. setField copies each one into the
        // cached builder, and a repeated field is replaced as a whole list.
        for (Map.Entry<Descriptors.FieldDescriptor, Object> field : update.getAllFields().entrySet()) {
            builder.setField(field.getKey(), field.getValue());
        }
        privacySetting = builder.build();
    }

    /**
     * Called by code in this package once a user is signed in. Cleared only by passing null.
     */
    void setCurrentUser(UserInfo userInfo) {
        this.currentUser = userInfo;
    }



    /**
     * Removes one account's preference keys, the current-account marker if this was the current
     * user, and its database row. removeCallbacksAndMessages(null) drops every pending handler
     * task and message, including other users' queued writes. Users already offered to
     * userArrayQueue stay there until a later MSG_USER_UPDATE polls them.
     */
    void clearAccount(String userIdStr, boolean isCurrentUser) {
        UserSpManager.getInstance().removeAccountKey(userIdStr);
        if (isCurrentUser) {
            UserSpManager.getInstance().clearCurrentAccount();
        }
        deleteDbUserInfo(StringUtils2.toLong(userIdStr));
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Schedules the expiry alarm without ever opening the exact-alarm permission screen, so it is
     * usable from background paths such as fillUserInfo.
     */
    public void startStatusExpireAlarm(Context context, long expire, String userId) {
        startUserStatusAlarm(context, expire, userId, false);
    }



    /**
     * Reverses encodeShareValue: Base64 decode, AES-CBC decrypt with the class key and
     * UserConstants.ENCODED_BYTES, then remove the marker. Empty input, input that fails to decode
     * or decrypt, and plaintext without the marker are all returned unchanged. Values saved before
     * encryption was used therefore still read back as they were.
     */
    String decodeShareValue(String info) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        try {
            byte[] decoded = Base64.decode(info, Base64.NO_WRAP);
            byte[] decryptedBytes = AesUtils.decryptCbcOrThrow(decoded, SHARE_VALUE_KEY.getBytes()
                    , UserConstants.ENCODED_BYTES);
            String decryptedStr = new String(decryptedBytes);
            // The marker shows the plaintext came from encodeShareValue. Every occurrence is
            // removed, leaving the original value.
            if (!TextUtils.isEmpty(decryptedStr) && decryptedStr.contains(SHARE_VALUE_KEY)) {
                decryptedStr = decryptedStr.replaceAll(SHARE_VALUE_KEY, "");
                info = decryptedStr;
            }
        } catch (Exception e) {
            // undecodable values are returned as they are
        }
        return info;
    }

    /**
     * Encrypts the text form of value with the marker in front, then Base64-encodes it with
     * NO_WRAP. Example: 12345 is encrypted as marker+"12345", and decodeShareValue returns
     * "12345". If encryption returns null the stored value is "", which decodeShareValue passes
     * through as "".
     */
    String encodeShareValue(Object value) {
        byte[] encryptedBytes = AesUtils.encryptCbcWithStringKey((SHARE_VALUE_KEY + value).getBytes(), SHARE_VALUE_KEY,
                UserConstants.ENCODED_BYTES);
        return encryptedBytes != null ? Base64.encodeToString(encryptedBytes, Base64.NO_WRAP) : "";
    }

    /**
     * Uses the in-memory current user when set. Otherwise it rebuilds that user from the
     * preference store and queues a background database read that fills the same object. The
     * returned wrapper can therefore see more fields a moment later. It returns null when no
     * current account is recorded.
     */
    UserInfoManager getCurrentAccount() {
        if (currentUser != null) {
            return new UserInfoManager(currentUser);
        }
        String currentAccount = UserSpManager.getInstance().getCurrentUserId();
        LogUtils.debug(TAG, "=======readCurrentAccount=======currentAccount=" + currentAccount);
        if (TextUtils.isEmpty(currentAccount)) {
            return null;
        }
        UserInfo userInfo = readUserInfo(currentAccount);
        if (userInfo == null)
            return null;
        // No listener: the database read only refreshes the object and the cache.
        enqueueUserInfo(userInfo, null);
        return new UserInfoManager(userInfo);
    }

    /**
     * Runs on the handler thread. Each stored user is filled from its preference store and gets
     * its status presets, which may read the database. The listener is then called once with the
     * whole list.
     */
    void readAllAccountInner(UserCallbacks.UserListCallback listener) {
        LogUtils.debug(TAG, "start readAllAccount from share");
        List<UserInfo> userInfoList = UserSpManager.getInstance().getAllUsers();
        // With no listener, or no stored users, nothing is loaded and nothing is called.
        if (listener == null || userInfoList == null || userInfoList.isEmpty()) {
            return;
        }
        for (UserInfo userInfo : userInfoList) {
            fillUserInfoFromShare(userInfo.getUserIdStr(), userInfo);
            loadStatusEntities(userInfo, null);
        }
        listener.onSuccess(userInfoList);
    }

    /**
     * Asks the server whether an account matching the given phone, name or email exists, and hands
     * the parsed reply, the error code or the exception to a callback that must not be null.
     * Errors pass the code and packet. Exceptions pass 0 and null with the throwable.
     */
    public void checkAccount(long uid, boolean isShowErrorToast, String countryCode, String userName,
                             String userIDEmail, String userIdNumber, @NonNull CallListeners.ResultCallback<CheckAccountResp> callback) {
        ReqManager.getInstance(uid).checkAccount(countryCode, userName, userIDEmail, userIdNumber, new TcpReqObserver<CheckAccountResp>(isShowErrorToast) {
            @Override
            public CheckAccountResp parseFromPB(Packet packet) {
                CheckAccountResp checkAccountResp = null;
                // An empty body is not parsed and gives a null reply, which still goes to
                // onSuccess.
                if (packet.getContent() != null && packet.getContent().length != 0) {
                    try {
                        checkAccountResp = CheckAccountResp.parseFrom(packet.getContent());
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.logException(e);
                    }
                }
                return checkAccountResp;
            }

            @Override
            public void onSuccess(CheckAccountResp checkAccountResp) {
                LogUtils.debug(TAG, "checkAccount onSuccess");
                callback.onSuccess(checkAccountResp);
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                LogUtils.error(TAG, "checkAccount error " + (int) msg.getCmd());
                handleUserSuspended(userId, errorCode);
                callback.onError(errorCode, msg, null, false);
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                LogUtils.error(TAG, "checkAccount onException " + exception.getLocalizedMessage());
                callback.onError(0, null, exception, isNetError);
            }
        });
    }

    /**
     * Moves readAllAccountInner onto the handler thread, so its database reads never run on the
     * caller's thread.
     */
    void readAllAccount(UserCallbacks.UserListCallback listener) {
        postToHandler(() -> readAllAccountInner(listener));
    }

    /**
     * Checks that an IM id is free. The callback gets onFetched(null) when the server says yes and
     * onError otherwise. An empty id is rejected before any request.
     */
    public void checkImId(long uid, boolean isShowErrorToast, String imId, UserCallbacks.UserFetchCallback callback) {
        if (TextUtils.isEmpty(imId)) {
            if (callback != null) {
                callback.onError(new UserException(ApplicationUtil.getResString(R.string.not_allow_empty)));
            }
            return;
        }

        ReqManager.getInstance(uid).send(PbRequestFactory.getInstance().checkImId(imId), new TcpReqObserver<CheckImIDResp>(isShowErrorToast) {
            @Override
            public CheckImIDResp parseFromPB(Packet packet) {
                CheckImIDResp checkImIDResp = null;
                try {
                    checkImIDResp = CheckImIDResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
                return checkImIDResp;
            }

            @Override
            public void onSuccess(CheckImIDResp checkImIDResp) {
                // A reply that cannot be parsed, or a false succ, both count as "already taken"
                // and give the duplicate-id message filled with the app name.
                if (checkImIDResp != null && checkImIDResp.getSucc()) {
                    if (callback != null) {
                        callback.onFetched(null);
                    }
                } else {
                    if (callback != null) {
                        String errorMsg = String.format(com.zenlenix.utils.StringUtils2.getStringResource(R.string.appuser_duplicate_id), com.zenlenix.utils.StringUtils2.getStringResource(R.string.app_name));
                        callback.onError(new UserException(errorMsg));
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "checkUserNameLegally error onError " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "checkUserNameLegally error onException " + userException.getMessage());
                if (callback != null)
                    callback.onError(userException);
            }
        });
    }

    /**
     * Queues a server fetch of the user on the handler thread. See getUserInfoInInner for how the
     * result or the database fallback reaches the callback.
     */
    void getUserInfoAsync(UserInfo cacheUser, boolean isUpdateStatusFromDb, boolean isShowDialog, UserCallbacks.UserFetchCallback callback) {
        LogUtils.debug(TAG, "call getUserInfo userId=" + cacheUser.getUserId() + " isShowDialog=" + isShowDialog + " listener=" + callback);
        postToHandler(() -> getUserInfoInner(cacheUser, isUpdateStatusFromDb, isShowDialog, callback));
    }

    /**
     * Copies a server User message into userInfo. The IM id fills both appId and userName, the bio
     * bytes are decoded as UTF-8, and the photo goes through applyUserPhoto, which may start a
     * download.
     */
    public void fillUserInfo(User user, UserInfo userInfo) {
        if (user == null || userInfo == null) return;
        userInfo.setUserId(user.getUserId());
        userInfo.setAppId(user.getImId());
        applyUserPhoto(user, userInfo);
        userInfo.setUserName(user.getImId());
        userInfo.setNick(user.getName());
        userInfo.deleted = user.getDeleted();
        userInfo.setBio(user.getBio().toStringUtf8());

        // In focus while focusUntil is still ahead of now. Example: focusUntil = now + 60000 gives
        // true, and a past or zero value gives false.
        boolean isFocusStatus = user.getFocusUntil() > DateUtils2.getCurrentMillis();
        userInfo.setFocusStatus(isFocusStatus);
        // A status in the message replaces the stored one and re-arms the expiry alarm for its
        // expire time. Without one, every status field is cleared, so a status removed on another
        // device disappears here too.
        if (user.hasStatus()) {
            userInfo.updateUserStatus(user.getStatus());
            startStatusExpireAlarm(ApplicationLoader.getContext(), userInfo.getStatusExpire(), userInfo.getUserIdStr());
        } else {
            userInfo.setStatusDesc(null);
            userInfo.setStatusEmoji(null);
            userInfo.setStatusBusy(false);
            userInfo.setStatusMessage(null);
            userInfo.setStatusExpire(0L);
            userInfo.setStatusStickerFileId(null);
            userInfo.setStatusStickerFileType(null);
            userInfo.setStatusStickerPid(0L);
            userInfo.setAnimatedSticker(null);
            userInfo.setCustomEmoji(null);
        }

    }

    /**
     * Requests a verification code sent by SMS or voice. The callback must not be null.
     */
    public void sendSmsCode(long uid, boolean byVoice, String countryCode, String account, String captchaId, String captcha,
                            SendCodeReq.Action action, boolean isShowErrorToast, @NonNull CallListeners.ResultCallback<Object> callback) {

        SendCodeReq.Builder builder = SendCodeReq.newBuilder().setByVoice(byVoice).setAction(action);
        // The phone is used when both country code and account are given. The account is treated
        // as an email when only it is given. With neither, the request carries no target.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(account)) {
            builder.setCountryCode(countryCode);
            builder.setPhone(account);
        } else if (!TextUtils.isEmpty(account)) {
            builder.setEmail(account);
        }
        // A captcha is attached only when both id and answer are present, and that also turns
        // error toasts on.
        if (!TextUtils.isEmpty(captchaId) && !TextUtils.isEmpty(captcha)) {
            builder.setCaptchaId(captchaId).setCaptcha(captcha);
            isShowErrorToast = true;
        }
        SendCodeReq sendCodeReq = builder.build();
        ReqManager.getInstance(uid).sendCode(sendCodeReq, new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                callback.onSuccess(content);
                LogUtils.debug(TAG, "sendSMS onSuccess");
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                LogUtils.error(TAG, "sendSMS error " + errorCode);
                handleUserSuspended(userId, errorCode);
                callback.onError(errorCode, msg, null, false);
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                LogUtils.error(TAG, "sendSMS exception " + exception.getMessage());
                callback.onError(0, null, exception, isNetError);
            }
        });
    }

    /**
     * Registers a new account with the verification code, the optional IM id, email or phone, and
     * the public keys and signature from keyBundle. The callback must not be null.
     */
    public void createAccount(boolean isShowErrorToast, String code, String imId,
                              String phone, String countryCode, String email, KeyBundle keyBundle, CreateAccountReq.OverrideAction overrideAction,
                              @NonNull final CallListeners.ResultCallback<CreateAccountResp> callback) {
        CreateAccountReq.Builder builderReq = CreateAccountReq.newBuilder();
        builderReq.setCode(code);
        // The name field is always set, as "" when no IM id is given.
        if (!TextUtils.isEmpty(imId)) {
            builderReq.setName(imId);
        } else {
            builderReq.setName("");
        }
        if (!TextUtils.isEmpty(email)) {
            builderReq.setEmail(email);
        }
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
            builderReq.setCountryCode(countryCode);
            builderReq.setPhone(phone);
        }
        builderReq.setIkeyPk(ByteString.copyFrom(keyBundle.getIdentityPublicKey()));
        builderReq.setSkeyPk(ByteString.copyFrom(keyBundle.getEcPublicKey()));
        builderReq.setSkeySign(ByteString.copyFrom(keyBundle.getExtraBytes()));
        builderReq.setUnlinkOldDevices(false);
        builderReq.setOverrideAction(overrideAction);
        // No account id exists yet, so the request goes through the manager keyed by -1.
        ReqManager.getInstance(-1L).createAccount(builderReq.build(), new TcpReqObserver<CreateAccountResp>(isShowErrorToast) {
            @Override
            public CreateAccountResp parseFromPB(Packet packet) {
                CreateAccountResp createAccountResp = null;
                try {
                    createAccountResp = CreateAccountResp.parseFrom(packet.getContent());
                } catch (Exception e) {
                    //not throw exception
                    LogUtils.logException(e);
                }
                return createAccountResp;
            }

            @Override
            public void onSuccess(CreateAccountResp createAccountResp) {
                LogUtils.debug(TAG, "forceRegister onSuccess");
                callback.onSuccess(createAccountResp);
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                LogUtils.error(TAG, "forceRegister error " + (int) msg.getCmd() + " " + im.Error.forNumber(msg.getCmd()));
                handleUserSuspended(userId, errorCode);
                callback.onError(errorCode, msg, null, false);
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                LogUtils.error(TAG, "forceRegister onException " + exception.getLocalizedMessage());
                callback.onError(0, null, exception, isNetError);
            }
        });
    }

    /**
     * Converting the preset to a UserStatus may be asynchronous, so the request is sent from
     * inside the conversion callback.
     */
    public void setUserStatus(StatusEntity statusEntity, boolean isShowErrorToast, UserCallbacks.ResultCallback<Object> callback) {
        statusEntity.getUserStatus(userStatus -> requestUpdateUserStatus(statusEntity, isShowErrorToast, callback, userStatus));
    }

    /**
     * Clears the current user's status on the server. Local status fields are not changed here.
     */
    public void clearStatus(boolean isShowErrorToast, UserCallbacks.ResultCallback<Object> callback) {
        ReqManager.getInstance(CurrentUser.getUserId()).clearStatus(new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                LogUtils.debug(TAG, "clearStatus success");
                if (callback != null) {
                    callback.onSuccess(content);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                handleUserSuspended(userId, errorCode);
                LogUtils.debug(TAG, "clearStatus onError code = " + errorCode);
                if (callback != null) {
                    callback.onError(new ResponseException(errorCode));
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                if (callback != null) {
                    callback.onError(new ResponseException(exception, isNetError));
                }
            }
        });
    }

    /**
     * A null user is logged and the callback is not called.
     */
    void logoutAccount(UserInfo userInfo, UserCallbacks.SyncCallback callback) {
        if (userInfo == null) {
            LogUtils.error(TAG, "logoutAccount error,userInfo is null");
            return;
        }
        logoutFromServer(userInfo.getUserId(), userInfo.getDevice(), callback);
    }

    /**
     * Deletes the row whose key is the given user id, from that user's own database.
     */
    public void deleteDbUserInfo(long currentUid) {
        DaoSession userDaoSession = DbManager.getInstance().getUserDaoSession(String.valueOf(currentUid), DatabaseHelper.DBCategory.user.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "deleteDBUserInfo error,daoSession is null");
            return;
        }
        userDaoSession.getRowUserDao().deleteByKey(currentUid);
    }

    /**
     * The new photos are set on userInfo before the request, so the local object shows them even
     * if the server rejects them. Success also saves them through postUserInfoUpdate. The callback
     * gets TRUE with the reply, or FALSE with null. Null arguments return without calling it.
     */
    public void updateAlterPhotos(UserInfo userInfo, UserRecord.UserDetailGroup alterPhotos, boolean isShowErrorToast,
                                  CallbackUtils.BiCallback<Boolean, UpdateUserResp> callback) {
        if (alterPhotos == null)
            return;
        if (userInfo == null)
            return;
        userInfo.setAlterPhotos(alterPhotos);
        ReqManager.getInstance(userInfo.getUserId()).updateUser(userInfo.convertAlterPhotos(alterPhotos), new TcpReqObserver<UpdateUserResp>(isShowErrorToast) {

            @Override
            public UpdateUserResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return UpdateUserResp.parseFrom(packet.getContent());
            }

            @Override
            public void onSuccess(UpdateUserResp updateUserResp) {
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.accept(Boolean.TRUE, updateUserResp);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.accept(Boolean.FALSE, null);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                if (callback != null) {
                    callback.accept(Boolean.FALSE, null);
                }
            }
        }.setShowErrorToast(true));
    }

    /**
     * Treats the device as in Do Not Disturb when the interruption filter is NONE, PRIORITY or
     * ALARMS. ALL and UNKNOWN, and API levels below 23 where the filter does not exist, give
     * false.
     */
    @SuppressLint("SwitchIntDef")
    public boolean isDoNotDisturbOn() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) ApplicationLoader.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
        return currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE
                || currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                || currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS;
    }

    /**
     * Uploads the image in two resolutions for the current user, then registers the uploaded pair
     * through doUpdateUserPhoto. Upload failure reaches the callback with the task's message.
     */
    public void updateUserPhoto(String filePath, UserInfo userInfo, boolean isShowErrorToast,
                                UserCallbacks.UserFetchCallback callback) {
        PhotoUploadTask photoUploadTask = new PhotoUploadTask(CurrentUser.getUserId(), filePath,
                true, true, new PhotoUploadTask.UploadCallback() {
            @Override
            public void onSuccess9(DownloadTask highResTask, DownloadTask lowResTask, String key, String tmpPath) {
                // When the temporary file comes from the low-res upload, it goes into the
                // recent-avatar cache at once, so the new picture shows before any download.
                if (!TextUtils.isEmpty(tmpPath) && tmpPath.contains(lowResTask.getFileId())) {
                    HeadImageManager.getInstance().putUserRecentHeadBitmap(userInfo.getUserId(), (int) userInfo.getUserId(), null
                            , tmpPath);
                }
                doUpdateUserPhoto(userInfo, lowResTask.getFileId(), lowResTask.getKey(), highResTask.getFileId()
                        , highResTask.getKey(), filePath, isShowErrorToast, callback);
            }

            @Override
            public void onFail2(String errorMessage) {
                LogUtils.error(TAG, "update user photo error");
                if (callback != null) {
                    callback.onError(new UserException(errorMessage));
                }
            }
        });
        photoUploadTask.upload();
    }


    /**
     * Sets the user's avatar from a User message, preferring the low-res entry of the photo set
     * and falling back to the single photo field. When the decrypted file is not on disk yet, it
     * starts a download.
     */
    public void applyUserPhoto(User user, UserInfo userInfo) {
        if (user == null) {
            LogUtils.error(TAG, "handleUserPhoto error,data error");
            return;
        }
        Photo photo = null;
        if (user.hasPhotoSet() && user.getPhotoSet().hasLoRes()) {
            photo = user.getPhotoSet().getLoRes();
        } else if (user.hasPhoto()) {
            photo = user.getPhoto();
        }
        // No photo at all: the id and both paths are cleared. refreshUserPhoto is still called and
        // returns early when the photo id or key is null.
        if (photo == null) {
            LogUtils.debug(TAG, "photo deleted");
            userInfo.photoFileId = "";
            userInfo.photoPath = "";
            userInfo.newPhotoPath = "";
            refreshUserPhoto(userInfo);
            return;
        }
        userInfo.photoFileId = photo.getFileId();
        if (photo.getType() != null) {
            userInfo.photoFileType = photo.getType();
        }
        if (photo.getKey() != null) {
            userInfo.photoFileDecryptKey = Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP);
        }
        // High-res fields change only when the message has a high-res entry, and otherwise keep
        // their earlier values.
        if (user.hasPhotoSet() && user.getPhotoSet().hasHiRes()) {
            userInfo.photoHighFileId = user.getPhotoSet().getHiRes().getFileId();
            userInfo.photoHighFileType = user.getPhotoSet().getHiRes().getType();
            userInfo.photoHighFileDecryptKey = Base64.encodeToString(user.getPhotoSet().getHiRes().getKey().toByteArray(), Base64.NO_WRAP);
        }
        // Same ".dec" naming as doReadUserInfoFromDB and downloadUserPhoto, so all three look for
        // the same decrypted file.
        String imagePath = UserSessionHelper.buildUserFilePath(userInfo.getUserId(), userInfo.getUserId(), userInfo.photoFileId);
        imagePath += ".dec";
        File imageFile = new File(imagePath);
        if (imageFile.exists() && imageFile.isFile()) {
            userInfo.newPhotoPath = imagePath;
            userInfo.photoPath = imagePath;
        } else {
            userInfo.newPhotoPath = null;
        }
        // A download is needed when there is no decrypted file yet. Once newPhotoPath is set from
        // an existing file the later checks find it, so a file already on disk is not fetched
        // again.
        boolean downloadBigPhoto = false;
        if (TextUtils.isEmpty(userInfo.photoFileId) || !userInfo.photoFileId.equals(photo.getFileId())
                || TextUtils.isEmpty(userInfo.newPhotoPath)) {
            downloadBigPhoto = true;
        }
        if (!downloadBigPhoto) {
            File newPhoto = new File(userInfo.newPhotoPath);
            if (!newPhoto.exists()) {
                downloadBigPhoto = true;
            }
        }
        if (downloadBigPhoto) {
            refreshUserPhoto(userInfo);
        }
    }

    /**
     * Turns focus mode on or off on the server. Local fields are not changed, and success is
     * reported as onFetched(null).
     */
    public void updateFocus(long uid, boolean focus, UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).updateFocus(focus, new TcpReqObserver<Object>(false) {

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                LogUtils.debug(TAG, "updateFocus success userId = " + userId + " focus = " + focus);
                if (callback != null) {
                    callback.onFetched(null);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateFocus onError code = " + errorCode);
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateFocus exception onError " + userException.getMessage());
                if (callback != null) {
                    callback.onError(userException);
                }
            }
        });
    }

    /**
     * Loads the status presets only when the user has none yet, trying in turn: the given JSON, a
     * one-time value waiting in the config store, and then the database or the built-in presets. A
     * list already present is never replaced here.
     */
    public void loadStatusEntities(UserInfo userInfo, String statusJson) {
        if (userInfo == null) {
            return;
        }

        if (userInfo.getStatusEntities() == null) {
            if (!TextUtils.isEmpty(statusJson)) {
                userInfo.setStatusEntities(JsonUtils.fromJsonList(statusJson, StatusEntity.class));
            } else {
                // SHARE_KEY_STATUS_DATA_UPDATE_V1 marks that a preset list is waiting in config
                // under SHARE_KEY_USER_STATUS. Without the flag the config value is not read.
                boolean isUpdate = UserSpManager.getInstance().getConfigBoolean(userInfo.getUserIdStr(),
                        "SHARE_KEY_STATUS_DATA_UPDATE_V1", false);
                String sharedData = null;

                if (isUpdate) {
                    sharedData = UserSpManager.getInstance().getConfigString(userInfo.getUserIdStr(), "SHARE_KEY_USER_STATUS", null);
                }
                // Both keys are removed before use, so the config copy is used once. After this
                // the list is expected to come from the database.
                if (!StringUtils2.isEmpty(sharedData)) {
                    List<StatusEntity> sharedEntities = JsonUtils.fromJsonList(sharedData, StatusEntity.class);
                    UserSpManager.getInstance().removeConfigKey(userInfo.getUserIdStr(),
                            "SHARE_KEY_STATUS_DATA_UPDATE_V1");
                    UserSpManager.getInstance().removeConfigKey(userInfo.getUserIdStr(), "SHARE_KEY_USER_STATUS");
                    if (sharedEntities != null) {
                        userInfo.setStatusEntities(sharedEntities);
                        return;
                    }
                    // The waiting value did not parse. The user gets the built-in presets, is
                    // marked for sending them to the server, and the flag is set again. With
                    // SHARE_KEY_USER_STATUS already removed, the next load goes to the database.
                    userInfo.setStatusEntities(getDefaultStatusLs());
                    userInfo.setStatusNeedUpdateToServer(true);
                    UserSpManager.getInstance().setConfigBoolean(userInfo.getUserIdStr(), "SHARE_KEY_STATUS_DATA_UPDATE_V1", true);
                } else {
                    // Nothing in config: read the database on this thread. An empty result gives
                    // the built-in presets.
                    readStatusAsyncFromInner(userInfo.getUserId(), result -> {
                        applyStatusEntities(userInfo, statusJson, result);
                    });
                }
            }
        }
    }


    /**
     * Returns the user's presets plus a final "more" entry whose content and desc are statusTxt.
     * Each preset's selected flag, and the user's fast-status flag, show whether it matches the
     * current status. Example: presets [Free, Gaming] and a current status "Gaming" with the same
     * emoji and sticker give [Free, Gaming(selected), more].
     */
    public List<StatusEntity> buildStatusList(UserInfo userInfo, String statusTxt) {
        List<StatusEntity> receivedStatusEntities = userInfo.getStatusEntities();
        List<StatusEntity> finalStatusEntities;

        boolean isFastStatus = false;
        // Reset first, so a status that matches no preset leaves fast status false.
        userInfo.setFastStatus(isFastStatus);
        if (receivedStatusEntities == null || receivedStatusEntities.isEmpty()) {
            finalStatusEntities = new ArrayList<>(1);
        } else {
            for (StatusEntity statusEntity : receivedStatusEntities) {
                // A preset matches when desc is equal, the emoji is equal or empty on both sides,
                // and the sticker is the same. The selected flag is set on the shared preset
                // objects themselves.
                isFastStatus = TextUtils.equals(statusEntity.desc, userInfo.getStatusDesc())
                        && (TextUtils.isEmpty(statusEntity.emoji) && TextUtils.isEmpty(userInfo.getStatusEmoji())
                        || TextUtils.equals(statusEntity.emoji, userInfo.getStatusEmoji()))
                        && statusEntity.isSameSticker(userInfo.getStatusStickerPid(), userInfo.getStatusStickerFileId());

                if (isFastStatus) {
                    userInfo.setFastStatus(isFastStatus);
                }
                statusEntity.setSelected(isFastStatus);

            }
            // Copied into a new list so appending the "more" entry does not change the user's own
            // preset list. The capacity leaves room for that entry.
            finalStatusEntities = new ArrayList<>(receivedStatusEntities.size() + 1);
            finalStatusEntities.addAll(receivedStatusEntities);
        }

        StatusEntity moreEntity = new StatusEntity();
        moreEntity.setMore(true);
        moreEntity.setContent(statusTxt);
        moreEntity.desc = moreEntity.getContent();
        finalStatusEntities.add(moreEntity);
        return finalStatusEntities;
    }

    /**
     * Updates the bio on the server. Only on success is it set locally and saved.
     */
    public void updateBio(long uid, String bio, boolean isShowErrorToast,
                          UserInfo userInfo, UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).updateBio(bio, new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                userInfo.setBio(bio);
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.onFetched(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(new UserException(errorCode));
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                if (callback != null) {
                    callback.onError(new UserException(exception, isNetError));
                }
            }
        });
    }

    /**
     * Sending an empty Photo and PhotoSet removes the avatar on the server. On success every local
     * photo field is set to null and saved, the callback runs, and a USER_UPDATE_PHOTO event is
     * posted for other screens.
     */
    public void clearUserPhoto(UserInfo info, UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(info.getUserId()).updatePhotos(Photo.newBuilder().build()
                , PhotoSet.newBuilder().build(), new TcpReqObserver<Object>(true) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                info.photoFileId = null;
                info.photoFileType = null;
                info.photoFileDecryptKey = null;
                info.newPhotoPath = null;
                info.photoPath = null;
                info.photoHighFileId = null;
                info.photoHighFileDecryptKey = null;
                info.photoHighFileType = null;
                postUserInfoUpdate(info, false, false);
                if (callback != null) {
                    callback.onFetched(info);
                }
                AppEventPoster.postObjectEvent(info.getUserId(), "USER_UPDATE_PHOTO");
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateUserPhotoInner error onError " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateUserPhotoInner error onException " + userException.getMessage());
                if (callback != null) {
                    callback.onError(userException);
                }
            }
        });
    }

    /**
     * Deletes the account, optionally with its chats, using the self-destruct or normal reason.
     * Every path calls the callback without a null check, so callers must pass one.
     */
    public void deleteAccount(long uid, boolean deleteChats, boolean selfDestruct, boolean recoverable, VoidCallback callback) {
        DeleteAccountReq req = DeleteAccountReq.newBuilder()
                .setDeleteChats(deleteChats)
                .setReason(selfDestruct ? DeleteAccountReq.Reason.SELF_DESTRUCT : DeleteAccountReq.Reason.NORMAL)
                .setRecoverable(recoverable)
                .build();
        ReqManager.getInstance(uid).deleteAccount(req, new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                handleUserSuspended(userId, errorCode);
                callback.onError();
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                callback.onError();
            }
        });
    }

    /**
     * Changes the sensitive-content setting on the server. Only on success is it set locally and
     * saved.
     */
    public void setAllowNsfwContents(boolean allow, boolean isShowErrorToast, UserInfo userInfo,
                                     UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(userInfo.getUserId()).updateAllowNsfwContents(allow,
                new TcpReqObserver<Object>(isShowErrorToast) {
                    @Override
                    public Object parseFromPB(Packet packet) {
                        return null;
                    }

                    @Override
                    public void onSuccess(Object content) {
                        LogUtils.debug(TAG, "updateAllowNsfwContents success");
                        userInfo.setAllowNsfwContents(allow);
                        postUserInfoUpdate(userInfo, false, false);
                        if (callback != null) {
                            callback.onFetched(userInfo);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Packet msg) {
                        UserException userException = new UserException(errorCode);
                        LogUtils.error(TAG, "updateAllowNsfwContents error onError " + errorCode + " " + userException.getMessage());
                        handleUserSuspended(userId, errorCode);
                        if (callback != null) {
                            callback.onError(userException);
                        }
                    }

                    @Override
                    public void onException(Throwable exception, boolean isNetError) {
                        UserException userException = new UserException(exception, isNetError);
                        LogUtils.error(TAG, "updateAllowNsfwContents error onException " + userException.getMessage());
                        if (callback != null) {
                            callback.onError(userException);
                        }
                    }
                });
    }

    /**
     * Changes the username. On success both userName and appId get the new value, the same pairing
     * fillUserInfo makes from the IM id.
     */
    public void updateUserName(long uid, String userNewNameStr, boolean isShowErrorToast, UserInfo userInfo,
                               UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).updateUsername(userNewNameStr, new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                userInfo.setUserName(userNewNameStr);
                userInfo.setAppId(userNewNameStr);
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.onFetched(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateUserName error onError " + errorCode + " " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null)
                    callback.onError(userException);
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateUserName error onException " + userException.getMessage());
                if (callback != null)
                    callback.onError(userException);
            }
        });
    }

    /**
     * Changes whether focus status is reported. Only on success is it set locally and saved.
     */
    public void updateReportFocusStatus(long uid, boolean isReportFocusStatus, UserInfo userInfo,
                                        UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).updateReportFocus(isReportFocusStatus, new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                LogUtils.debug(TAG, "updateReportFocusStatus success");
                userInfo.setReportFocusStatus(isReportFocusStatus);
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.onFetched(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                super.onError(errorCode, msg);
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateReportFocusStatus error onError code = " + errorCode + " " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                super.onException(exception, isNetError);
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateReportFocusStatus exception onError " + userException.getMessage());
                if (callback != null) {
                    callback.onError(userException);
                }
            }
        });
    }

    /**
     * Sends showReaction to the server through updateHideReaction and stores the same value
     * locally on success.
     */
    public void updateShowReaction(boolean showReaction, boolean isShowErrorToast, UserInfo userInfo,
                                   UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(userInfo.getUserId()).updateHideReaction(showReaction, new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                LogUtils.debug(TAG, "updateShowReaction success " + showReaction);
                userInfo.setShowReaction(showReaction);
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.onFetched(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateShowReaction error onError " + errorCode + " " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateShowReaction error onException " + userException.getMessage());
                if (callback != null) {
                    callback.onError(userException);
                }
            }
        });
    }

    /**
     * Downloads the avatar only when the decrypted file at newPhotoPath is missing.
     */
    public void refreshUserPhoto(UserInfo userInfo) {
        downloadUserPhoto(userInfo, false);
    }

    /**
     * Downloads and decrypts the low-res avatar to its ".dec" path and points both photo paths at
     * the saved file on success. Failures leave the paths as they were. Nothing happens without a
     * photo id and key.
     */
    public void downloadUserPhoto(UserInfo userInfo, boolean isDownloadSmallPhoto) {
        if (userInfo == null || userInfo.photoFileId == null || userInfo.photoFileDecryptKey == null) {
            return;
        }
        // With isDownloadSmallPhoto false, an existing decrypted file is reused. true skips this
        // check and downloads again.
        if (!isDownloadSmallPhoto && userInfo.newPhotoPath != null) {
            File file = new File(userInfo.newPhotoPath);
            if (file.exists() && file.isFile()) {
                return;
            }
        }
        String imagePath = UserSessionHelper.buildUserFilePath(userInfo.getUserId(), userInfo.getUserId(), userInfo.photoFileId);
        String decPath = imagePath + ".dec";
        if (imagePath == null) {
            return;
        }
        // The key is stored as NO_WRAP Base64 text and decoded back to raw bytes for decryption.
        FileTranslateHelper.downloadWithKey(userInfo.photoFileId, Base64.decode
                (userInfo.photoFileDecryptKey, Base64.NO_WRAP), decPath, new ExtraDownloadListener<Object[]>(null, true) {
            @Override
            public void handleSuccess(Object[] objs, DownloadTask downloadTask) {
                if (downloadTask != null && downloadTask.getSavePath() != null) {
                    userInfo.newPhotoPath = downloadTask.getSavePath();
                    userInfo.photoPath = downloadTask.getSavePath();
                }
            }

            @Override
            public void handleFail(Object[] objs, DownloadTask downloadTask, int errorCode, String errorMessage) {
                // currently do nothing
            }

            @Override
            public void handleProgress(Object[] objs, DownloadTask downloadTask, long progress, long total, long speed) {
                // currently do nothing
            }
        });
    }

    /**
     * Queues a plain database write. A message is sent only when none is waiting, because each
     * write sends the next plain message until the queue is empty.
     */
    void insertOrUpdateDb(UserInfo userInfo) {
        if (userInfo == null) {
            LogUtils.error(TAG, "insetOrUpdateDb error,userInfo is null");
            return;
        }
        userArrayQueue.offer(userInfo);
        if (!handler.hasMessages(MSG_USER_UPDATE)) {
            handler.sendEmptyMessage(MSG_USER_UPDATE);
        }
    }

    /**
     * Queues a user for a direct write (the active flag). Each call sends its own message, because
     * the active branch sends no follow-up message.
     */
    void enqueueDbInsertBefore(UserInfo userInfo) {
        if (userInfo == null) {
            LogUtils.error(TAG, "insetDbBefore error,userInfo is null");
            return;
        }
        userArrayQueue.offer(userInfo);
        UserFlags userFlags = new UserFlags();
        userFlags.active = true;
        Message message = handler.obtainMessage();
        message.what = MSG_USER_UPDATE;
        message.obj = userFlags;
        handler.sendMessage(message);
    }

    /**
     * All profile saves go through the handler, so they are serialized with queued database work.
     * skipFetchDb and isUserActive have the meanings described in updateUserInfoInner.
     */
    void postUserInfoUpdate(UserInfo userInfo, boolean skipFetchDb, boolean isUserActive) {
        postToHandler(() -> updateUserInfoOnHandler(userInfo, skipFetchDb, isUserActive));
    }

    /**
     * The preset durations (half hour, one hour, four hours, three days) and "never" become
     * labels. Any other value is treated as a point in time and formatted as a date or time.
     * Example: getHourMillis() gives the one_hour text.
     */
    public String formatStatusExpire(long expire) {
        if (expire == DateUtils2.getHalfHourMillis()) {
            return ApplicationLoader.getContext().getString(R.string.half_hour);
        }
        if (expire == DateUtils2.getHourMillis()) {
            return ApplicationLoader.getContext().getString(R.string.one_hour);
        }
        if (expire == DateUtils2.getFourHourMillis()) {
            return ApplicationLoader.getContext().getString(R.string.four_hour);
        }
        if (expire == DateUtils2.getThreeDayMillis()) {
            return ApplicationLoader.getContext().getString(R.string.three_day);
        }
        if (expire == StatusEntity.getNever()) {
            return ApplicationLoader.getContext().getString(R.string.never);
        }
        return DateUtils2.formatDateOrTime(DateUtils2.toMillis(expire));
    }

    /**
     * Changes the display name on the server. Only on success is it set locally and saved.
     */
    public void updateNick(long uid, String nickStr, boolean isShowErrorToast, UserInfo userInfo, UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).updateName(nickStr, new TcpReqObserver<Object>(isShowErrorToast) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object content) {
                userInfo.setNick(nickStr);
                postUserInfoUpdate(userInfo, false, false);
                if (callback != null) {
                    callback.onFetched(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, Packet msg) {
                UserException userException = new UserException(errorCode);
                LogUtils.error(TAG, "updateUserNick error onError " + userException.getMessage());
                handleUserSuspended(userId, errorCode);
                if (callback != null) {
                    callback.onError(userException);
                }
            }

            @Override
            public void onException(Throwable exception, boolean isNetError) {
                UserException userException = new UserException(exception, isNetError);
                LogUtils.error(TAG, "updateUserNick exception onError " + userException.getMessage());
                if (callback != null)
                    callback.onError(userException);
            }
        });
    }

    /**
     * Fetches the sealed-device ("paper key") file id and language and stores them on userInfo
     * before calling back. A null reply is only logged and the callback is not called.
     */
    public void getPaperKeyDetail(long uid, int type, String fileId, String lang, boolean isShowErrorToast, UserInfo userInfo,
                                  UserCallbacks.UserFetchCallback callback) {
        ReqManager.getInstance(uid).getSealedDeviceDetail((int) uid, type, fileId, lang,
                new TcpReqObserver<GetSealedDeviceDetailResp>(isShowErrorToast) {
                    @Override
                    public GetSealedDeviceDetailResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return GetSealedDeviceDetailResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(GetSealedDeviceDetailResp resp) {
                        if (resp == null) {
                            LogUtils.error(TAG, "getPaperKeyDetail fail resp is null");
                            return;
                        }
                        userInfo.setPaperKeyFileId(resp.getFileId());
                        userInfo.setPaperKeyLang(resp.getLang());
                        if (callback != null) {
                            callback.onFetched(userInfo);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Packet msg) {
                        super.onError(errorCode, msg);
                        LogUtils.error(TAG, "getSealedDeviceDetail onError code = " + errorCode);
                        handleUserSuspended(userId, errorCode);
                        if (callback == null) {
                            return;
                        }
                        // Code 404 is reported with the paper_key_deleted text. Other codes carry
                        // the error packet.
                        if (errorCode == 404) {
                            callback.onError(new UserException(BaseApplication.getInstance().getString(R.string.paper_key_deleted)));
                        } else {
                            callback.onError(new UserException(errorCode).setMsgProtocol(msg));
                        }
                    }

                    @Override
                    public void onException(Throwable exception, boolean isNetError) {
                        super.onException(exception, isNetError);
                        LogUtils.error(TAG, "getSealedDeviceDetail onException netError = " + isNetError + exception.getMessage());
                        if (callback != null) {
                            callback.onError(new UserException(exception, isNetError));
                        }
                    }
                });
    }

    /**
     * Answers from the cache when it can. Otherwise it fetches for the current user, and
     * getPrivacySettingsInner stores the result before calling back.
     */
    public void getPrivacySettings(CallbackUtils.Callback2<ListPrivacySettingsResp> callback) {
        if (privacySetting != null) {
            if (callback != null)
                callback.onCallBack(privacySetting);
            return;
        }
        SettingManager.getInstance(CurrentUser.getUserId()).getPrivacySettings(settings -> {
            getPrivacySettingsInner(callback, settings);
        });
    }

    /**
     * Inner (non-static) receiver, so it can call the outer singleton. It carries the expiry and
     * user id to use when the exact-alarm permission state changes.
     */
    class ExactAlarmReceiver extends BroadcastReceiver {
        private final Context context;
        private final long expireTime;
        private final String userId;

        public ExactAlarmReceiver(Context context, long mExpireTime, String mUserId) {
            this.context = context;
            this.expireTime = mExpireTime;
            this.userId = mUserId;
        }

        /**
         * Tries the alarm again without opening settings, using the context saved at registration
         * and not the broadcast's context.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            startStatusExpireAlarm(this.context, this.expireTime, this.userId);
        }
    }

    /**
     * Sets a wake-up alarm at the expiry time that sends ACTION_RECEIVER_STATUS_EXPIRE to
     * StatusReceiver. On API 31 and above it first needs the exact-alarm permission. When
     * isNeedOpenSettingsSetting is set and an activity is showing, it opens the permission screen
     * and retries when the permission state changes.
     */
    @SuppressLint({"WrongConstant", "UnspecifiedImmutableFlag"})
    public void startUserStatusAlarm(Context context, long expire, String userId, boolean isNeedOpenSettingsSetting) {
        // A zero or negative expiry means there is no alarm to set. Long "never" values reach the
        // past-time check below.
        if (context == null || expire <= 0 || TextUtils.isEmpty(userId)) {
            return;
        }
        LogUtils.debug(TAG, "startUserStatusAlarm expire = " + expire + " userId = " + userId + " openPermission = " + isNeedOpenSettingsSetting);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 31) {
            boolean canSchedule = alarmMgr.canScheduleExactAlarms();
            LogUtils.debug(TAG, "startUserStatusAlarm canScheduleExactAlarms = " + canSchedule);
            if (!canSchedule) {
                // Without the permission nothing is scheduled. Only the settings request path
                // registers a retry receiver, and only when an activity instance exists to start
                // the screen.
                if (isNeedOpenSettingsSetting) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    if (BaseActivity.instance != null) {
                        registerExactAlarmListener(context, expire, userId);
                        BaseActivity.instance.startActivity(intent);
                    }
                }
                return;
            }
        }
        Intent intent = new Intent(context, StatusReceiver.class);
        intent.setAction("ACTION_RECEIVER_STATUS_EXPIRE");
        // PendingIntent identity includes the type, so using the user id as the type gives each
        // user a separate alarm while the request code stays 0. FLAG_UPDATE_CURRENT replaces the
        // expiry extra of an earlier intent for the same user.
        intent.setType(userId);
        intent.putExtra("EXTRA_STATUS_EXPIRE", expire);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            // API 31 and above require an explicit mutability flag when a PendingIntent is
            // created.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        } else {
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        }
        // The old alarm is cancelled before the past-time check, so an expiry already in the past
        // also removes any earlier alarm for that user.
        alarmMgr.cancel(pendingIntent);
        long now = System.currentTimeMillis();
        if (expire < now) {
            return;
        }
        LogUtils.debug(TAG, "startUserStatusAlarm set to system expire = " + expire + " userId = " + userId);
        // setExact with RTC_WAKEUP fires at the wall-clock expiry time and wakes the device.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, expire, pendingIntent);
    }

    /**
     * The JVM initializes this holder class, and with it the singleton, once, on first access
     * through getInstance.
     */
    private static class SingletonHolder {
        private static final UserInfoManager2 INSTANCE = new UserInfoManager2();
    }
}
