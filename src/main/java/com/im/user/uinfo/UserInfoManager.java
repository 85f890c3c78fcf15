package com.im.user.uinfo;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.notice.NoticeManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.EventLogger;
import com.im.contact.ContactManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.RandomPreviewManager;
import com.im.user.setting.StatusEntity;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.util.UserSessionHelper;
import com.im.user.util.JsonUtils;
import com.lorrotor.ApplicationLoader;

import im.SharedPreference;
import im.User;
import im.notif.FocusStatusUpdatedNotif;
import im.notif.PhoneUpdatedNotif;
import im.notif.UserUpdatedNotif;
import im.user.UpdateLastSeenReq;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

import app.user.callback.UserCallbacks;

/**
 * Per-account manager. It holds one UserInfo, subscribes to that account's bus events, serializes
 * online/offline uploads and performs forced logouts.
 */
public class UserInfoManager {
    private String logTag = "APP_USER_DEBUG_TAG_" + UserInfoManager.class.getSimpleName();

    private static final int MSG_UPDATE_STATUS = 1;
    private static final int RETRY_BASE_DELAY_MS = 1000;
    private static final int MAX_RETRY_COUNT = 10;
    private static final String EVENT_OBSERVER_ID = EventBus.makeKey(UserInfoManager.class, "eventObserver");

    private final RandomPreviewManager userSetting;
    private LinkedBlockingQueue<Boolean> statusQueue;
    private WeakStatusHandler handler;
    private boolean onlineStatusUploading;
    private boolean lastUploadedOnline;
    private boolean latestOnlineStatus;
    private UserInfo userInfo;
    private boolean addPhoneOrEmailClicked;
    private boolean retryUpdateFocus;
    private int retryCount;

    /**
     * Handler bound to the main looper that holds its owner only weakly, so a pending status
     * message never keeps a logged-out manager alive. All status uploads run one after another on
     * the main thread, and messages that arrive after the owner is collected are dropped.
     */
    private static class WeakStatusHandler extends Handler {
        private final WeakReference<UserInfoManager> ownerRef;

        WeakStatusHandler(UserInfoManager owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            UserInfoManager owner = ownerRef.get();
            if (owner == null) return;

            if (msg.what == MSG_UPDATE_STATUS) {
                // Each message consumes at most one queued status. An empty queue makes the
                // message a no-op.
                Boolean isOnline = owner.statusQueue.poll();
                if (isOnline != null) {
                    owner.updateUserStatusInner(isOnline);
                }
            }
        }
    }

    private int unreadCount;

    private int restartAttempts;

    private final NoticeManager.NoticeNumListener notifyNumListener = this::onNotifyNumChanged;

    private final UnreadCallbacks.UnreadListener unreadAllListener = this::onUnreadCountChanged;

    UserInfoManager(UserInfo user) {
        this.userInfo = user;
        this.logTag = logTag + user.getUserId();
        userSetting = new RandomPreviewManager(user.getUserId());
        this.handler = new WeakStatusHandler(this);
        // Subscriptions are posted to the main looper, so they start after the constructor
        // returns. Events fired before that are not seen.
        handler.post(this::registerEventObservers);
    }

    private String getCurrentUserIdStr() {
        UserInfo info = getUserInfo();
        return info == null ? "0" : info.getUserIdStr();
    }

    private long getCurrentUserId() {
        UserInfo info = getUserInfo();
        return info == null ? 0L : info.getUserId();
    }

    private void setFocusStatusLocal(long focusUntil) {
        // Focus counts as active only while focusUntil lies in the future by the server clock. A
        // zero or past value clears it.
        userInfo.setFocusStatus(focusUntil > DateUtils2.getServerNowMillis());
        AppEventPoster.postUserFocusUpdate(userInfo.getUserId(), userInfo.isFocusStatus());
    }

    private void onNotifyNumChanged(long conversationId, int unNotifyNum, int notifyNum) {
        // Notice counts arrive for every conversation. Only the one whose id equals this user's id
        // changes the badge.
        if (userInfo == null || userInfo.getUserId() != conversationId) return;
        LogUtils.debug(logTag, "ReminderNoticeHelper.NotifyNumUpdateListener notifyNumUpdateListener nowNum = " + unNotifyNum + " unCompleteNum = " + notifyNum);
        refreshUnreadCount();
    }

    private void onUnreadCountChanged(int count) {
        LogUtils.debug(logTag, "IUnreadChange.AllListener change " + count);
        unreadCount = count;
        refreshUnreadCount();
    }

    private void onRetryUpdateStatus(boolean isOnline) {
        updateUserStatusInner(isOnline);
    }

    private void refreshUnreadCount() {
        if (userInfo == null) {
            LogUtils.error(logTag, "refreshUnreadCount error,userInfo is null");
            return;
        }
        // The total is chat unread plus the first notice count plus pending contact requests, e.g.
        // 5 + 2 + 1 = 8. Without notice counts only chat and requests are added.
        int chatUnread = unreadCount;
        com.im.chat.chatwindow.base.Pair2<Integer, Integer> notifyCounts = NoticeManager.getInstance().getCounts(userInfo.getUserId());
        if (notifyCounts != null) {
            chatUnread += notifyCounts.first;
        }
        int requestCount = ContactManager.getInstance(userInfo.getUserId()).getTotalRequestCount();
        chatUnread += requestCount;

        userInfo.setUnReadCount(chatUnread);
        AppEventPoster.postUnreadChange(userInfo.getUserId(), chatUnread);
    }

    private void registerEventObservers() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                try {
                    String eventType = String.valueOf(event.target);
                    // Every manager sees events for all accounts. event.delay carries the user id,
                    // and events for other accounts are ignored.
                    if (userInfo == null || event.delay != userInfo.getUserId()) {
                        return;
                    }
                    if (TextUtils.isEmpty(eventType)) {
                        LogUtils.debug(logTag, "onEvent error eventType == null");
                        return;
                    }

                    if (eventType.startsWith("TCP_NTF_RS_")) {
                        Packet packet = (Packet) event.payload;
                        if (!eventType.startsWith("TCP_NTF_RS_")) {
                            return;
                        }
                        // Strips the 11-character "TCP_NTF_RS_" prefix, e.g. "TCP_NTF_RS_46" gives
                        // 46. A non-numeric suffix throws, and the outer catch logs it.
                        String notifyCodeStr = eventType.substring(11);
                        int notifyCode = Integer.parseInt(notifyCodeStr);
                        switch (notifyCode) {
                            case 46:
                                if (userInfo == null) return;

                                FocusStatusUpdatedNotif statusUpdatedNotif = FocusStatusUpdatedNotif.parseFrom(packet.getContent());
                                if (statusUpdatedNotif.getUserId() != userInfo.getUserId()) {
                                    break;
                                }

                                LogUtils.debug(logTag, "onEvent FOCUS_STATUS_UPDATED_VALUE focusUntil = " + statusUpdatedNotif.getFocusUntil());

                                setFocusStatusLocal(statusUpdatedNotif.getFocusUntil());
                                break;
                            case 41:
                                LogUtils.debug(logTag, "onEvent user updated " + notifyCodeStr);
                                if (userInfo == null) {
                                    LogUtils.error(logTag, "data error userInfo is null");
                                    return;
                                }
                                UserUpdatedNotif userUpdatedNotif = UserUpdatedNotif.parseFrom(packet.getContent());

                                if (userUpdatedNotif == null || !userUpdatedNotif.hasUser()) {
                                    LogUtils.error(logTag, "data error break,userUpdatedNotif = " + userUpdatedNotif);
                                    break;
                                }

                                User user = userUpdatedNotif.getUser();
                                LogUtils.error(logTag, "userId = " + user.getUserId() + " userInfoId = " + userInfo.getUserId() + " == " + (user.getUserId() == userInfo.getUserId()));
                                if (user.getUserId() == userInfo.getUserId()) {
                                    // Both change flags must be computed before updateByUser
                                    // overwrites the nick and app id. Afterwards they would always
                                    // compare equal.
                                    boolean nameChange = !TextUtils.equals(user.getName(), userInfo.getNick());
                                    boolean imIdChange = !TextUtils.equals(user.getImId(), userInfo.getAppId());

                                    userInfo.setReportFocusStatus(userUpdatedNotif.getReportFocusStatus());
                                    userInfo.setAllowNsfwContents(userUpdatedNotif.getAllowNsfwContents());
                                    userInfo.setShowReaction(!userUpdatedNotif.getHideReaction());
                                    userInfo.updateByUser(user);

                                    UserInfoManager2.getInstance().fillUserInfo(user, userInfo);
                                    setFocusStatusLocal(user.getFocusUntil());
                                    checkFocus();

                                    EventBus.Event updateEvent = new EventBus.Event(userInfo.getUserId());
                                    updateEvent.target = "user_info_updated";
                                    // meta is attached only when something visible changed.
                                    // enabled means the name changed and hidden means the im id
                                    // changed. Otherwise receivers get no flags.
                                    if (nameChange || imIdChange) {
                                        UserFlags2 flags = new UserFlags2();
                                        flags.enabled = nameChange;
                                        flags.hidden = imIdChange;
                                        updateEvent.meta = flags;
                                    }
                                    updateEvent.topic = EventBus.makeKey(UserAccountManager2.class, "userInfoUpdated");
                                    EventBus.getInstance().post(updateEvent);
                                }
                                break;
                            case 45:
                                // Parse or store failures for this notification are logged here
                                // and do not reach the outer handler.
                                try {
                                    LogUtils.debug(logTag, "onEvent phone updated " + notifyCodeStr);
                                    if (userInfo == null) return;
                                    PhoneUpdatedNotif phoneUpdatedNotif = PhoneUpdatedNotif.parseFrom(packet.getContent());
                                    if (phoneUpdatedNotif != null) {
                                        String phone = phoneUpdatedNotif.getPhone();
                                        String userAccount = null;
                                        // The account is country code plus phone only when a phone
                                        // exists. Otherwise it is set to null so a removed phone
                                        // also clears the account.
                                        if (!TextUtils.isEmpty(phone)) {
                                            userAccount = phoneUpdatedNotif.getCountryCode() + phone;
                                        }
                                        userInfo.setCountryCode(phoneUpdatedNotif.getCountryCode());
                                        userInfo.setPhone(phone);
                                        userInfo.setUserAccount(userAccount);
                                        userInfo.setLoginEmail(phoneUpdatedNotif.getEmail());

                                        persistUserInfo();

                                        EventBus.Event updateEvent = new EventBus.Event(userInfo.getUserId());
                                        updateEvent.target = "user_info_updated";
                                        updateEvent.topic = EventBus.makeKey(UserAccountManager2.class, "phoneUpdated");
                                        EventBus.getInstance().post(updateEvent);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                                break;
                            case 12:
                                LogUtils.error(logTag, "onEvent device unLink " + notifyCodeStr);
                                EventLogger.log("logout", getCurrentUserIdStr(), "DEVICE_UNLINKED_VALUE");
                                authFailedLogout();
                                break;
                            default:
                                LogUtils.error(logTag, "onEvent tcp error not support type " + notifyCodeStr);
                                break;
                        }
                        // Notification events end here so they never reach the string switch
                        // below.
                        return;
                    }


                    switch (eventType) {
                        case "EVENT_USER_SUSPENDED": {
                            userInfo.setSuspended(true);
                            // Switching to the main screen happens only for the current,
                            // non-secondary account. The suspended flag is persisted either way.
                            if (userInfo.isCurrentAccount() && !UserAccountManager2.getInstance().isSecondaryFlag(event.delay)) {
                                startMainActivity();
                            }
                            UserSpManager.getInstance().setUserBoolean(userInfo.getUserIdStr(), "SHARE_USER_SUSPENDED", true);
                            break;
                        }
                        case "CTT-REQ-COUNT":
                            refreshUnreadCount();
                            break;
                        case "EVENT_TIME_CHANGE":
                            updateShareStatusTime();
                            break;
                        case "TCP-UNAUTHORIZED": {
                            LogUtils.error(logTag, "onEvent net response 401" + eventType);
                            EventLogger.log("logout", getCurrentUserIdStr(), "TCP-UNAUTHORIZED-net response 401");
                            authFailedLogout();
                            break;
                        }
                        case "TCP-TOKENFORAUTH-FAIL": {
                            LogUtils.error(logTag, "onEvent KTcpGetTokenForAuthFail" + eventType);
                            EventLogger.log("logout", getCurrentUserIdStr(), "TCP-TOKENFORAUTH-FAIL");
                            authFailedLogout();
                            break;
                        }
                        case "base_unauth_event": {
                            LogUtils.error(logTag, "onEvent BaseConstant.UNAUTH_EVENT");
                            break;
                        }
                        case "TCP-AUTH-SUCCESS": {
                            LogUtils.debug(logTag, "onEvent KTcpAuthSuccess ");
                            if (AppUtils.isAppInForeground(BaseApplication.getInstance()) && userInfo.isCurrentAccount()) {
                                enqueueOnlineStatus(true);
                            }
                            break;
                        }
                        case "TCP-AUTH-FAIL": {
                            LogUtils.debug(logTag, "onEvent Constant.KTcpAuthFail error code " + event.payload);
                            // Only these three payload codes log the user out. Any other auth
                            // failure is only logged. A non-Integer payload throws and is caught
                            // by the outer handler.
                            if (event.payload != null && ((Integer) event.payload == 1101 ||
                                    (Integer) event.payload == 1103 ||
                                    (Integer) event.payload == 1104)) {
                                EventLogger.log("logout", getCurrentUserIdStr(), "TCP-AUTH-FAIL-" + event.payload);
                                authFailedLogout();
                            }
                            break;
                        }
                        // Suspension is cleared on every connect, even for an invalid user. Online
                        // is reported only when the app is in the foreground and this is the
                        // current account.
                        case "TCP-CONNECTED": {
                            userInfo.setSuspended(false);
                            if (hasValidUser()) {
                                refreshUserInfo(false, null);
                                checkFocus();
                                updateUserStatusInner(MyApplication.online && userInfo.isCurrentAccount());
                            }
                            UserSpManager.getInstance().setUserBoolean(userInfo.getUserIdStr(), "SHARE_USER_SUSPENDED", false);
                            break;
                        }

                        default:
                            LogUtils.debug(logTag, "not support group msg " + eventType);
                            break;
                    }

                } catch (Exception e) {
                    LogUtils.error(logTag, "onEvent error " + e.getMessage());
                }
            }

            @Override
            public void onObserverException(String message) {
                PopTipUtils.showShortToast(message);
            }
        };

        // The observer id is suffixed with the user id so each account's manager keeps its own
        // subscriptions on the shared bus.
        String targetEventObserverId = EVENT_OBSERVER_ID;
        if (userInfo != null) {
            targetEventObserverId += userInfo.getUserIdStr();
            UnreadManager.getInstance(userInfo.getUserId()).addCountListener(unreadAllListener);
        }

        EventBus.getInstance().subscribe("TCP-UNAUTHORIZED", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP-AUTH-FAIL", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP-AUTH-SUCCESS", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP-TOKENFORAUTH-FAIL", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("base_unauth_event", targetEventObserverId, false, callback);

        EventBus.getInstance().subscribe("TCP_NTF_RS_12", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP_NTF_RS_45", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP_NTF_RS_41", targetEventObserverId, true, callback);
        EventBus.getInstance().subscribe("TCP_NTF_RS_46", targetEventObserverId, true, callback);

        EventBus.getInstance().subscribe("TCP-CONNECTED", targetEventObserverId, false, callback);
        EventBus.getInstance().subscribe("EVENT_TIME_CHANGE", targetEventObserverId, false, callback);
        EventBus.getInstance().subscribe("EVENT_NEW_DEVICE_LOGIN", targetEventObserverId, false, callback);
        EventBus.getInstance().subscribe("CTT-REQ-COUNT", targetEventObserverId, false, callback);
        EventBus.getInstance().subscribe("EVENT_USER_SUSPENDED", targetEventObserverId, false, callback);

        NoticeManager.getInstance().registerNotifyListener(notifyNumListener);
    }

    private void retryUpdateUserStatus(boolean isOnline) {
        LogUtils.debug(logTag, "updateUserStatus retryUpdateUserStatus mRetryCount = " + retryCount);
        // After MAX_RETRY_COUNT retries the counter resets and the next queued status is taken, so
        // one failing value cannot block the queue forever.
        if (retryCount >= MAX_RETRY_COUNT) {
            retryCount = 0;
            sendUpdateStatusMessage();
            return;
        }

        // The delay grows by one base step every three attempts
        int delay = RETRY_BASE_DELAY_MS * (retryCount / 3 + 1);
        // Worked delays: retryCount 0–2 waits 1000 ms, 3–5 waits 2000 ms, 6–8 waits 3000 ms and 9
        // waits 4000 ms. These posts go to the shared main handler, so logout's
        // removeCallbacksAndMessages does not cancel them. updateUserStatusInner then returns
        // because userInfo is null.
        retryCount++;
        ApplicationUtil.getMainHandler().postDelayed(() -> onRetryUpdateStatus(isOnline), delay);
    }

    private void updateShareStatusTime() {
        long endTime = UserSpManager.getInstance().getConfigLong(userInfo.getUserIdStr(), "KEY_SHARE_USER_STATUS_END_TIME", -1L);
        long startTime = UserSpManager.getInstance().getConfigLong(userInfo.getUserIdStr(), "KEY_SHARE_USER_STATUS_START_TIME", -1L);
        // The stored -1 default means unset, so both times must be positive.
        if (startTime > 0L && endTime > 0L) {
            long time = DateUtils2.getCurrentMillis() + (startTime - endTime);
            if (time < DateUtils2.getServerNowMillis()) {
                return;
            }
            if (userInfo == null) {
                return;
            }
            UserInfoManager2.getInstance().startStatusExpireAlarm(MyApplication.getInstance4(), time, userInfo.getUserIdStr());
        }
    }

    private void unregisterEventObservers() {
        String targetEventObserverId = EVENT_OBSERVER_ID;
        if (userInfo != null) {
            targetEventObserverId += userInfo.getUserIdStr();
            UnreadManager.getInstance(userInfo.getUserId()).removeCountListener(unreadAllListener);
        }

        EventBus.getInstance().unsubscribe("TCP-UNAUTHORIZED", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP-AUTH-FAIL", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP-AUTH-SUCCESS", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP-TOKENFORAUTH-FAIL", targetEventObserverId);
        EventBus.getInstance().unsubscribe("base_unauth_event", targetEventObserverId);

        EventBus.getInstance().unsubscribe("TCP_NTF_RS_12", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_45", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_41", targetEventObserverId);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_46", targetEventObserverId);

        EventBus.getInstance().unsubscribe("TCP-CONNECTED", targetEventObserverId);
        EventBus.getInstance().unsubscribe("EVENT_TIME_CHANGE", targetEventObserverId);
        EventBus.getInstance().unsubscribe("EVENT_NEW_DEVICE_LOGIN", targetEventObserverId);
        EventBus.getInstance().unsubscribe("CTT-REQ-COUNT", targetEventObserverId);
        EventBus.getInstance().unsubscribe("EVENT_USER_SUSPENDED", targetEventObserverId);

        NoticeManager.getInstance().unRegisterNotifyListener(notifyNumListener);
    }

    private void updateUserStatusInner(boolean isOnline) {
        if (userInfo == null || !(TcpClient.getInstance(userInfo.getUserId()).getConnectState() == TcpClient.ConnectState.connected)) {
            return;
        }
        // Recorded before the remaining checks so that an in-flight request's onSuccess can see
        // that the wanted status changed while it was pending.
        this.latestOnlineStatus = isOnline;
        LogUtils.debug(logTag, "updateUserStatusInner isOnline=" + isOnline);
        if (userInfo == null || userInfo.getUserId() <= 0) {
            LogUtils.error(logTag, "updateUserStatusInner isOnline=" + isOnline);
            return;
        }
        if (isOnline && !BaseApplication.sHasStarted) {
            LogUtils.debug(logTag, "updateUserStatusInner online, app status is background return ");
            return;
        }
        // Skip only when an upload of the same value is already in flight. A different value goes
        // out at once, and onSuccess compares against latestOnlineStatus to resend the newest
        // wish.
        if (onlineStatusUploading && lastUploadedOnline == isOnline) {
            LogUtils.debug(logTag, "updateUserStatusInner onlineStatusUploading return " + isOnline);
            return;
        }
        onlineStatusUploading = true;
        lastUploadedOnline = isOnline;
        UpdateLastSeenReq req = UpdateLastSeenReq.newBuilder().setType(isOnline ? UpdateLastSeenReq.Type.ONLINE : UpdateLastSeenReq.Type.OFFLINE)
                .setMode(MyApplication.online ? UpdateLastSeenReq.Mode.FOREGROUND : UpdateLastSeenReq.Mode.BACKGROUND)
                .build();
        if (getUserInfo() == null) return;
        ReqManager.getInstance(getUserInfo().getUserId()).updateLastSeen(req, new TcpReqObserver<Object>(false, new Object[]{isOnline}) {
            @Override
            public void onError(int reqId, Packet packet) {
                onlineStatusUploading = false;
                im.Error error = im.Error.forNumber(packet.getCmd());
                String desc = reqId + " " + UserSessionHelper.getErrorMessageByError(error);

                LogUtils.error(logTag, "updateUserStatusInner onError " + desc);
                // Only "online" reports are retried with backoff. A failed "offline" report is
                // given up, and the next queued status is drained instead.
                if (isOnline) {
                    retryUpdateUserStatus(true);
                } else {
                    sendUpdateStatusMessage();
                }
            }

            @Override
            public void onException(Throwable t, boolean doRetry) {
                onlineStatusUploading = false;
                String desc = t.getLocalizedMessage();
                LogUtils.error(logTag, "updateUserStatusInner onException onError " + desc);
                if (isOnline) {
                    retryUpdateUserStatus(true);
                } else {
                    sendUpdateStatusMessage();
                }
            }

            @Override
            public void onSuccess(Object obj) {
                sendUpdateStatusMessage();
                // The status changed while this request was in flight, so the newest value is sent
                // again through the delayed retry path.
                if (isOnline != latestOnlineStatus) {
                    retryUpdateUserStatus(latestOnlineStatus);
                }
                LogUtils.debug(logTag, "updateUserStatusInner isOnline=" + isOnline + " send success");
                onlineStatusUploading = false;
                if (isOnline) {
                    userInfo.statusType = "online";
                } else {
                    userInfo.statusType = "offline";
                }
            }

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }
        });
    }

    private void checkFocus() {
        if (userInfo.isReportFocusStatus()) {
            reportFocusStatus(UserInfoManager2.getInstance().isDoNotDisturbOn(), null);
        }
        retryUpdateFocus = UserSpManager.getInstance().getCurrentConfigBoolean("SHARE_KEY_RETRY_UPDATE_FOCUS", false);
        LogUtils.error(logTag, "checkFocus isRetryUpdateFocus = " + retryUpdateFocus + " mUserInfo.isReportFocusStatusLocal() = " + userInfo.isReportFocusStatusLocal());
        // A pending retry while local reporting is off forces an "off" report to the server. When
        // reporting is on, the report at the top already covers it, so the flag is just cleared.
        if (retryUpdateFocus) {
            if (!userInfo.isReportFocusStatusLocal()) {
                reportFocusStatusWithRetry(false, true, true, null);
            } else {
                UserSpManager.getInstance().removeConfigKey(userInfo.getUserIdStr(), "SHARE_KEY_RETRY_UPDATE_FOCUS");
            }
        }
    }

    private void sendUpdateStatusMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPDATE_STATUS);
        }
    }

    public boolean getUserSettingBoolean(String key, boolean defaultValue) {
        if (userSetting == null) return false;
        return userSetting.checkInPreview(key, defaultValue);
    }

    public RandomPreviewManager getUserSetting() {
        return userSetting;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void refreshUserInfo(boolean refreshUser, UserCallbacks.UserFetchCallback callback) {
        // The second argument is true while status entities have not been loaded yet.
        UserInfoManager2.getInstance().getUserInfoAsync(userInfo, userInfo.getStatusEntities() == null, refreshUser, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onError(UserException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onFetched(UserInfo user) {
                if (userInfo != null) {
                    userInfo.updateByUserInfo(user);
                }
                if (callback != null) callback.onFetched(user);
            }
        });
    }

    public boolean hasValidUser() {
        return userInfo != null && userInfo.getUserId() > 0;
    }

    public boolean isUserSuspended() {
        return userInfo != null && userInfo.isSuspended();
    }

    public void logout(boolean switchOrClear) {
        logoutInternal(switchOrClear, null);
    }

    public synchronized void logoutInternal(boolean switchOrClear, UserCallbacks.SyncCallback logout) {
        // userId is captured before userInfo is nulled so the callback and the logout event still
        // carry it. It stays 0 when there was no user.
        long userId = 0;
        try {
            if (userInfo != null) {
                userId = userInfo.getUserId();
                LogUtils.debug(logTag, "logout userId = " + userId);
                UserInfoManager2.getInstance().clearAccount(userInfo.getUserIdStr(), userInfo.isCurrentAccount());
                UserAccountManager.getInstance().removeAccount(userInfo, logout);
                UserSessionHelper.logout(userId);
                setCurrentAccount(false);
                this.userInfo = null;
            }
            unregisterEventObservers();
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
            if (switchOrClear) {
                UserAccountManager.getInstance().switchToFirstOrClear();
            }
            if (logout != null) {
                // The second argument is true when no accounts remain.
                logout.onSynced(userId, UserAccountManager.getInstance().getAccountCount() <= 0);
            }
            AppEventPoster.postUserLogout(userId);
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.error(logTag, "logout exception " + e.getMessage());
            if (logout != null) {
                logout.onError(new UserException(e));
            }
        }
    }

    public void logoutAccount(final boolean killApp, final UserCallbacks.SyncCallback logout) {
        LogUtils.debug(logTag, "logout account");
        UserInfoManager2.getInstance().logoutAccount(userInfo, new UserCallbacks.SyncCallback() {
            @Override
            public void onSynced(long userId, boolean logoutApp) {
                LogUtils.debug(logTag, "logoutAccount userId = " + userId + " userInfo = " + userInfo + " logoutApp = " + logoutApp);
                // The local logout runs only after the server side has synced. killApp decides
                // whether to switch to the first remaining account or clear.
                logout(killApp);
                if (logout != null) {
                    logout.onSynced(userId, UserAccountManager.getInstance().getAccountCount() <= 0);
                }
            }

            @Override
            public void onError(UserException e) {
                LogUtils.error(logTag, "logoutAccount exception = " + e.getMessage());
                if (logout != null) {
                    logout.onError(e);
                }
            }
        });
    }

    public void onRandomMessagePreviewChanged(long userId, SharedPreference sharedPreference) {
        // Only the random preview key is handled here. The value is stored first, then announced,
        // then the preview list is reloaded from it.
        if (!TextUtils.equals(sharedPreference.getKey(), "RandomMessagePreviewKey")) {
            return;
        }
        String randomListJson = sharedPreference.getValue();
        LogUtils.debug(logTag, "======read randomMessagePreview======" + randomListJson);
        UserSpManager.getInstance().setConfigString(String.valueOf(userId), "SHARE_KEY_RANDOM_MSG_PREVIEW", randomListJson);
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_RANDOM_MSG_PRE_UPDATED";
        event.payload = randomListJson;
        event.topic = EventBus.makeKey(UserAccountManager2.class, "appLogout");
        EventBus.getInstance().post(event);
        if (userSetting != null) {
            userSetting.loadPreviewList();
        }
    }

    public void onUserStatusListChanged(long userId, SharedPreference sharedPreference) {
        if (!TextUtils.equals(sharedPreference.getKey(), "UserStatusListSetting")) {
            return;
        }
        // An empty stored value is treated as "[]", so the status list becomes empty rather than
        // failing to parse.
        String statusListJson = TextUtils.isEmpty(sharedPreference.getValue()) ? "[]" : sharedPreference.getValue();
        LogUtils.debug(logTag, "======readUserStatus======" + statusListJson);
        userInfo.setStatusEntities(JsonUtils.parseList(statusListJson, StatusEntity.class));
        persistUserInfo();

        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_USER_STATUS_UPDATED";
        event.payload = statusListJson;
        event.topic = EventBus.makeKey(UserAccountManager2.class, "statusUpdate");
        EventBus.getInstance().post(event);
    }

    public boolean needsPhoneOrEmailBinding() {
        if (userInfo == null) return false;
        // Once the click flag is true it is cached and never re-read. Binding is needed only when
        // there is no account, no login email and no recorded click.
        if (!addPhoneOrEmailClicked) {
            addPhoneOrEmailClicked = UserSpManager.getInstance().getCurrentConfigBoolean("KEY_ADD_PHONE_OR_EMAIL_CLICK", false);
        }
        return TextUtils.isEmpty(userInfo.getUserAccount()) && TextUtils.isEmpty(userInfo.getLoginEmail()) && !addPhoneOrEmailClicked;
    }

    void startLoginActivity() {
        // No-op while the login screen is already showing or any account still exists.
        if ((BaseActivity.instance instanceof LoginActivity) || UserAccountManager.getInstance().getAccountCount() > 0) {
            return;
        }
        LogUtils.debug(logTag, "===================startLoginActivity===================");
        if (BaseActivity.instance == null || BaseActivity.instance.isFinishing()) {
            // While no live activity exists this retries every 300 ms. Once restartAttempts
            // exceeds 3, which is the fifth call, the app process is relaunched and exits. If the
            // relaunch throws, the 300 ms retries continue.
            if (restartAttempts > 3) {
                try {
                    LogUtils.debug(logTag, "startLoginActivity fail,restart app");
                    Intent mStartActivity = Intent.makeRestartActivityTask(ApplicationLoader.getContext().getPackageManager()
                            .getLaunchIntentForPackage(ApplicationLoader.getContext().getPackageName()).getComponent());
                    ApplicationLoader.getContext().startActivity(mStartActivity);
                    Runtime.getRuntime().exit(0);
                    return;
                } catch (Exception ignored) {
                }
            }
            restartAttempts++;
            ApplicationUtil.getMainHandler().postDelayed(this::startLoginActivity, 300);
        } else {
            Intent intent = new Intent(BaseActivity.instance, LoginActivity.class);
            intent.putExtra("unauth_extra", 401);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BaseActivity.instance.startActivity(intent);

            EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
            event.target = "SETTING-LOGOUT";
            event.topic = EventBus.makeKey(UserAccountManager2.class, "appLogout");
            EventBus.getInstance().post(event);
        }
    }

    void startMainActivity() {
        LogUtils.debug(logTag, "===================startMainActivity===================");
        // Retries every 300 ms, with no limit, until a live, non-finishing activity exists.
        if (BaseActivity.instance == null || BaseActivity.instance.isFinishing()) {
            ApplicationUtil.getMainHandler().postDelayed(this::startMainActivity, 300);
        } else {
            BaseActivity.instance.startActivity(MainActivity.createChangeUserIntent(BaseActivity.instance, CurrentUser.getUserId()));
        }
    }

    public void setCurrentAccount(boolean isCurrent) {
        if (userInfo == null) return;

        userInfo.setCurrentAccount(isCurrent);
        enqueueOnlineStatus(isCurrent);
    }

    void handleUserUpdatedNotif(UserUpdatedNotif userUpdatedNotif) {
        userInfo.updateByUserNotify(userUpdatedNotif);
        persistUserInfo();

        // The current account announces itself with the full user. Any other account only posts a
        // generic other-user update.
        if (userInfo.isCurrentAccount()) {
            AppEventPoster.postNamedEvent(userInfo.getUserId(), "CTT-UPDT-SELF", userUpdatedNotif.getUser());
        } else {
            AppEventPoster.postOtherUserUpdate(userInfo.getUserId());
        }
    }

    public void persistUserInfo() {
        persistUserInfoWithFlags(false, false);
    }

    public void persistUserInfoWithFlags(boolean forceStore, boolean postUpdate) {
        UserInfoManager2.getInstance().postUserInfoUpdate(userInfo, forceStore, postUpdate);
    }

    public synchronized void authFailedLogout() {
        if (!hasValidUser()) return;
        LogUtils.debug(logTag, "===================authFailedLogout=================== userInfo = " + this.userInfo);
        // isCurrent must be read before logout, because logout nulls userInfo.
        boolean isCurrent = userInfo != null && userInfo.isCurrentAccount();
        logout(isCurrent);
        int accountCount = UserAccountManager.getInstance().getAccountCount();
        LogUtils.debug(logTag, "authFailedLogout logout and clear data complete accountCount = " + accountCount);
        // With no accounts left the login screen opens. Otherwise the app jumps to the main screen
        // only if the logged-out account was the current one.
        if (accountCount == 0) {
            LogUtils.debug(logTag, "authFailedLogout account count 0");
            startLoginActivity();
        } else if (isCurrent) {
            LogUtils.debug(logTag, "authFailedLogout account count > 0");
            startMainActivity();
        }
    }

    /**
     * Statuses are queued in order. A drain message is sent only when nothing is uploading;
     * otherwise the finishing request's callback sends it.
     */
    public void enqueueOnlineStatus(boolean isOnline) {
        LogUtils.debug(logTag, "updateUserStatus isOnline=" + isOnline + " put queue");
        if (statusQueue == null) {
            statusQueue = new LinkedBlockingQueue<>();
        }
        statusQueue.offer(isOnline);
        if (!onlineStatusUploading) {
            handler.sendEmptyMessage(MSG_UPDATE_STATUS);
        }
    }

    public void reportFocusStatus(boolean isOpen, UserCallbacks.UserFetchCallback userInfoCallback) {
        reportFocusStatusWithRetry(isOpen, false, false, userInfoCallback);
    }

    public void reportFocusStatusWithRetry(boolean isOpen, boolean force, boolean needRetry, UserCallbacks.UserFetchCallback callback) {
        if (this.userInfo == null) {
            if (callback != null) {
                callback.onError(new UserException("data err"));
            }
            return;
        }

        // Unless forced, nothing is sent while local focus reporting is off, and the callback gets
        // onError with a null exception.
        if (!force && !userInfo.isReportFocusStatusLocal()) {
            LogUtils.debug(logTag, "isReportFocusStatusLocal false,cancel update focus = " + isOpen);
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        LogUtils.error(logTag, "checkFocus focus = " + isOpen + " focusPost = " + force + " failNeedRetry = " + needRetry);
        UserInfoManager2.getInstance().updateFocus(userInfo.getUserId(), isOpen,
                new UserCallbacks.UserFetchCallback() {
                    @Override
                    public void onError(UserException e) {
                        LogUtils.error(logTag, "checkFocus fail failNeedRetry = " + needRetry);
                        if (callback != null) callback.onError(e);
                        // With needRetry a failure leaves a persisted flag behind, so checkFocus
                        // resends the update on the next connect. A success removes the flag.
                        if (needRetry)
                            UserSpManager.getInstance().setCurrentConfigBoolean("SHARE_KEY_RETRY_UPDATE_FOCUS", true);
                    }

                    @Override
                    public void onFetched(UserInfo user) {
                        if (needRetry) {
                            UserSpManager.getInstance().removeConfigKey(userInfo.getUserIdStr(), "SHARE_KEY_RETRY_UPDATE_FOCUS");
                            retryUpdateFocus = false;
                        }
                        if (callback != null) callback.onFetched(user);
                    }
                });
    }

    void clearAlterPhotos() {
        if (userInfo == null) return;

        this.userInfo.setAlterPhotos(null);
        persistUserInfo();
    }

    public void updateUserPhoto(boolean isUserUpdate, boolean isAccountUpdate, boolean needNotify, VoidCallback voidCallback) {
        if (userInfo == null) {
            if (voidCallback != null) voidCallback.onSuccess();
            return;
        }
        UserInfoManager2.getInstance().deleteAccount(userInfo.getUserId(), isUserUpdate, isAccountUpdate, needNotify, voidCallback);
    }
}
