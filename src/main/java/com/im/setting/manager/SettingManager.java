/*
 * Keeps one user's settings: local values in a SettingPreferenceManager, server-side privacy and
 * device requests through a PrivacySettingsApi, and a cached ListDevices snapshot. The constructor
 * registers the preload classes with the shared-preference dispatcher. If the user is already
 * accessible, it also marks the instance loaded and subscribes to three TCP notification topics.
 * onUserLogin hooks the TCP-connected event, which refetches devices and starts shared-preference
 * sync, and it passes login on to the appearance, notification and screen-lock managers.
 * clearUserData undoes that work. Shared preferences are stored as SPData JSON with update times,
 * and newer entries replace older ones. Every change to the device cache is broadcast as a
 * "devices_change" event.
 */
package com.im.setting.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BitUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.event.EventActionManager;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.AppConfig2;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.ActivityStack;
import com.im.common.ktx.EventCompat;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpDefaultReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactSortStyle;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.PrivacySettingRepository;
import com.im.setting.PrivacySettingsApi;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.bean.ListDevices;
import com.im.setting.bean.SPData;
import com.im.setting.browser.BrowserRepository;
import com.im.setting.constant.SettingConstant;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.NotificationManagerFactory;
import com.im.setting.screenlock.ScreenLock;
import com.im.status.UpdateStatusManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.util.JsonUtils;

import app.locale.MultiLanguageUtil;

import im.Device;
import im.SharedPreference;
import im.misc.ListSharedPreferencesResp;
import im.misc.UpdateSharedPreferenceResp;
import im.notif.DeviceListUpdatedNotif;
import im.notif.SharedPreferenceUpdatedNotif;
import im.notif.UserUpdatedNotif;
import im.user.LastSeenSetting;
import im.user.ListLastSeenSettingsResp;
import im.user.ListPrivacySettingsResp;

import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance exists per user id. Callers reach it through getInstance, which delegates to
 * UserSettingManager, and the constructor is package-private.
 */
public class SettingManager {

    private final long userId;
    private final SettingPreferenceManager storage;

    /**
     * Stored by setRefreshCallback and returned by getRefreshCallback; nothing in this class
     * invokes it.
     */
    private TaskRunner.TaskCallback refreshCallback = null;
    private final PrivacySettingsApi requester;
    /**
     * Null until the first successful fetchDevices, a TCP_NTF_RS_13 notification or
     * setDeviceStatus creates it. Readers treat null as unknown and fall back to defaults: null
     * lists, 0 counts, level 6, and devices allowed.
     */
    private ListDevices devices;
    /**
     * The constructor appends the user id, so each user's instance subscribes and unsubscribes
     * under its own key and does not remove another instance's observers.
     */
    private String eventKey = EventBus.makeKey(SettingManager.class, "settingEvent-fingerPrint");
    private final PendingSharedPreferenceSync spSyncer;
    private final static String TAG = "SettingManager";
    /**
     * Becomes true when the user is accessible at construction or when the TCP connection comes
     * up. syncSharePreferences reads it to decide whether to raise update status 8. Being volatile
     * makes a write from the connection callback visible to other threads.
     */
    public volatile boolean loaded;
    private final BrowserRepository browserSetting;
    private final AppearanceManager appearanceManager;
    private final AppNotificationManager notificationManager;
    private final ScreenLock screenLock;
    /**
     * Created lazily by registerClasses, which the constructor calls before subscribing, so it is
     * non-null by the time a notification or a sync response reaches it.
     */
    private SettingShareSyncDispatcher spHandler;
    /**
     * Lets onUserLogin skip subscribing when the constructor already subscribed, so the callbacks
     * are not attached twice.
     */
    private boolean registered;

    SettingManager(long userId) {
        this.userId = userId;
        storage = new SettingPreferenceManager(userId);
        requester = new PrivacySettingRepository();
        // Must run before registerNotifListeners below, because the TCP_NTF_RS_93 handler
        // dispatches straight to spHandler.
        registerClasses(MyApplication.getInstance4().preloadClasses);
        // Gives every per-user instance a distinct bus key, built from the class-level key plus
        // the user id.
        eventKey = eventKey + userId;
        spSyncer = new PendingSharedPreferenceSync(userId);

        // For a user who is already logged in, subscriptions start here; otherwise onUserLogin
        // subscribes later.
        if (CurrentUser.isUserAccessible(userId)) {
            loaded = true;
            registerNotifListeners();
        }

        browserSetting = new BrowserRepository(userId);
        appearanceManager = new AppearanceManager(storage, userId);
        notificationManager = NotificationManagerFactory.createAppNotificationManager(storage);
        screenLock = new ScreenLock(storage, userId);
    }

    /**
     * An entry that decodes to null gives 0, so any incoming update time above 0 beats a missing
     * value in saveSPData.
     */
    private long readUpdateTime(String key) {
        SPData local = GsonUtils.fromJson(storage.getString4(key), SPData.class);
        return (local == null) ? 0L : local.getUpdateTime();
    }

    /**
     * A null result reports 0. Otherwise the status is read from the cache, which
     * handleDevicesLoaded has already replaced with this same result before the callback runs.
     */
    private void deliverDeviceCount(CallbackUtils.Callback2<Integer> callback, ListDevices result) {
        callback.onCallBack(result == null ? 0 : devices.getDeviceStatus());
    }


    /**
     * 回调更新后的Device Listing, 为空表示失败
     */
    private void handleDevicesLoaded(boolean isOnMainThread,
            CallbackUtils.Callback2<ListDevices> callback, ListDevices listDevicesResp) {
        // On failure the previous cache is kept, the callback receives null and no devices_change
        // event is sent.
        if (listDevicesResp == null) {
            CallbackUtils.postCallback(isOnMainThread, callback, null);
            return;
        }
        // The cache is replaced before the callback and the event, so both observe the new list.
        devices = listDevicesResp;
        CallbackUtils.postCallback(isOnMainThread, callback, listDevicesResp);
        EventActionManager.sendEvent(
                new EventActionManager.Event(userId, "devices_change"));
    }

    /**
     * Handles the result of loadDevices. On success the requested scene value becomes the cached
     * delete timer and devices_change is broadcast, but only if a cache exists. On failure a
     * network-unavailable toast is shown.
     */
    private void onDeviceUpdateResult(int type, Boolean b) {
        if (b) {
            if (devices != null) {
                devices.setDeleteTimer(type);
                EventActionManager.sendEvent(
                        new EventActionManager.Event(userId, "devices_change"));
            }
            return;
        }

        PopTipUtils.showToastRes(R.string.network_is_not_available, true);
    }

    /**
     * Runs on the main thread 100 ms after setLanguage stores the new value.
     */
    private void postLanguageUpdate() {
        AppEventPoster.postNamedEvent(userId, "SET-UPDT-LANGUAGE", null);
    }

    /**
     * Runs on every TCP connection once onUserLogin has registered it. It refreshes the device
     * list, then sets loaded before syncSharePreferences so that call raises update status 8. It
     * returns null to satisfy the Kotlin Unit signature.
     */
    private Unit onTcpConnected() {
        fetchDevices(null);
        loaded = true;
        LogUtils.info(TAG, "load sp when tcp connected");
        syncSharePreferences();
        return null;
    }

    private void registerNotifListeners() {
        // Marked before subscribing; unregisterNotifListeners resets it so a later onUserLogin
        // resubscribes.
        registered = true;
        EventBus.EventCallback notifCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event busEvent) {
                // Ignores notifications once this user is no longer accessible, for example after
                // logout.
                if (!CurrentUser.isUserAccessible(userId)) {
                    return;
                }
                // The event's delay field holds the user id it targets; notifications for other
                // users' instances are dropped here.
                if (busEvent.delay != userId) {
                    // 不是属于当前用户
                    return;
                }

                try {
                    // A non-String target or a protobuf parse failure throws into the catch below,
                    // which logs the error and drops that single event.
                    String eventTarget = (String) busEvent.target;
                    switch (eventTarget) {
                        case "TCP_NTF_RS_93": { //SharedPreferenceUpdatedNotif

                            // This is a server push of one changed shared preference. It is
                            // forwarded with the user id to the dispatcher only when it actually
                            // carries a preference.
                            SharedPreferenceUpdatedNotif pref = SharedPreferenceUpdatedNotif.parseFrom(
                                    ((Packet) busEvent.payload).getContent());
                            if (pref != null && pref.hasPreference()) {
                                spHandler.onPreferenceUpdated(busEvent.delay, pref);
                            }
                            break;
                        }
                        case "TCP_NTF_RS_13": {// DeviceListUpdatedNotif 服务器通知, 当前登录用来管理的设备发生变化了，客户端可以主动刷新设备列表
                            DeviceListUpdatedNotif notif = DeviceListUpdatedNotif.parseFrom(((Packet) busEvent.payload).getContent());
                            if (notif == null) {
                                return;
                            }
                            // A notification can arrive before any fetch, so an empty cache is
                            // created and filled from the notification; device status and level
                            // are not touched.
                            if (devices == null) {
                                devices = new ListDevices();
                            }
                            devices.setSealedDevices(notif.getSealedDevicesList());
                            devices.setDevices(notif.getDevicesList());
                            devices.setDeleteTimer(notif.getDeleteTimerValue());
                            // Lets UI listening for device changes refresh after the cache update.
                            EventActionManager.sendEvent(new EventActionManager.Event(userId, "devices_change"));
                            break;
                        }
                        case "TCP_NTF_RS_41": { // UserUpdatedNotif 服务器通知, 某个用户资料发生了更新
                            UserUpdatedNotif notif = UserUpdatedNotif.parseFrom(((Packet) busEvent.payload).getContent());
                            // Notifications about other users, or ones with no user, are ignored;
                            // the NSFW switch is updated only when the flag differs from the
                            // stored one.
                            if (!notif.hasUser()) {
                                return;
                            }
                            boolean isNsfwConfig = notif.getNsfwConfigurable();
                            if (notif.getUser().getUserId() == userId && isNsfwConfig != isNsfwSwitchShown()) {
                                LogUtils.info("BF109", "on nsfw configurable changed: " + isNsfwConfig);
                                setShowNsfwSwitch(isNsfwConfig);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    LogUtils.error(TAG, LogUtils.getStackTrace2(e));
                }
            }

            @Override
            public void onObserverException(String s) {
                LogUtils.error(TAG, "registerEventObserver: onObserverException");
            }
        };

        // The same callback serves all three topics, and the switch above picks the branch by
        // target.
        EventBus eventBus = EventBus.getInstance();
        eventBus.subscribe("TCP_NTF_RS_93", eventKey, true, notifCallback);
        eventBus.subscribe("TCP_NTF_RS_13", eventKey, true, notifCallback);
        eventBus.subscribe("TCP_NTF_RS_41", eventKey, true, notifCallback);
    }

    /**
     * Returns at once when no one subscribes to eventTarget, so no Event is built. The topic key
     * is derived from this class and the target, and the event carries targetUid for the per-user
     * check.
     */
    public static void postSettingEvent(long targetUid, String eventTarget, Object payload) {
        if (!EventBus.getInstance().hasSubscribers(eventTarget)) {
            return;
        }

        String eventTopic = EventBus.makeKey(SettingManager.class, eventTarget);
        EventBus.Event eventObj = new EventBus.Event(targetUid);
        eventObj.topic = eventTopic;
        eventObj.target = eventTarget;
        eventObj.payload = payload;
        EventBus.getInstance().postHighPriority(eventObj);
    }

    @NonNull
    public static BrowserRepository getCurrentBrowserSetting() {
        // Follows whoever the current user is, unlike getBrowserSetting, which returns this
        // instance's repository.
        return BrowserRepository.getInstance(CurrentUser.getUserId());
    }

    /**
     * 返回指定用户id的实例
     */
    public static SettingManager getInstance(long userId2) {
        return UserSettingManager.getSettings(userId2);
    }

    /**
     * 获取设备列表
     */
    public List<Device> getDevices() {
        // Null means the device list has not been loaded yet, which differs from an empty list.
        return (devices == null) ? null : devices.getDevices();
    }


    // 服务器配置 sp 更新时间

    public void setServerSpUpdateTime(SharedPreference.Type spType, String key,
            long seconds) {
        // The whole map is read, changed and written back as JSON; the entry key is the type's
        // string form, a dash, then the key.
        Map<String, Long> updateTimeMap = getServerSpUpdateTimeMap();
        String mapKey = spType + "-" + key;
        // Zero removes the entry, which matches getServerSpUpdateTime returning 0 for absent keys.
        if (seconds == 0) {
            updateTimeMap.remove(mapKey);
        } else {
            updateTimeMap.put(mapKey, seconds);
        }
        storage.putString("server_sp_update_time_map",
                GsonUtils.toJson(updateTimeMap));
    }


    @NonNull
    public AppNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Converts the server proto into SPData and saves it without queuing an upload. Returns false
     * for null input or when the stored copy is as new or newer.
     */
    public boolean saveSharedPreference(SharedPreference pref) {
        if (pref == null) {
            return false;
        }

        // 保存
        return saveSPData(
                new SPData(pref.getKey(), pref.getTypeValue(), pref.getLastUpdated(),
                        pref.getValue()), false);
    }

    public List<Device> getSealedDevices() {
        return (devices == null) ? null : devices.getSealedDevices();
    }

    /**
     * A zero offset is logged at error level and any other value at info; the value is stored
     * either way.
     */
    public void setSharedPreferencesOffset(long offset) {
        if (offset == 0) {
            LogUtils.errorWithTag(TAG,
                    "set shared pref offset = " + offset + ", uid = " + userId);
        } else {
            LogUtils.info(TAG, "set shared pref offset = " + offset + ", uid = " + userId);
        }
        storage.putLong("SHAREPREFERENCE_OFFSET", offset);
    }

    /**
     * Returns null when nothing is stored under key or it decodes to null.
     */
    public SPData getSPData(String key) {
        return GsonUtils.fromJson(storage.getString4(key), SPData.class);
    }

    public void setShowArchiveHint(boolean flag) {
        storage.putBoolean("SHOW_ARCHIVE_HINT", flag);
    }

    @NonNull
    public ScreenLock getScreenLock() {
        return screenLock;
    }


    public void setShowArchivedChats(boolean isVisible) {
        storage.putBoolean("SETTING_SHOW_ARCHIVED_CHATS", isVisible);
    }

    /**
     * A missing key, a null value or a lookup error all return 0.
     */
    public long getServerSpUpdateTime(SharedPreference.Type type, String key) {
        Map<String, Long> map = getServerSpUpdateTimeMap();
        String mapKey = type + "-" + key;

        try {
            if (map.containsKey(mapKey)) {
                Long value = map.get(mapKey);
                return (value != null) ? value : 0;
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("BF109", "get server sp update time failed", e);
        }

        return 0;
    }

    /**
     * App 切换界面显示应用内容控制
     */
    public void setScreenLockAppSwitcher(boolean isEnable) {
        storage.putBoolean("SETTING_SCREEN_LOCK_APP_SWITCHER", isEnable);
        // Iterates a copy of the activity stack. Enabling clears FLAG_SECURE so content can appear
        // in the app switcher; disabling adds it. Only activities open at this moment are touched
        // here.
        AbstractCollection<Activity> activities = ActivityStack.getInstance().copyStack();
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity == null || activity.getWindow() == null) {
                    continue;
                } //处理开关，对所有界面的弹出项生效
                if (isEnable) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }
    }

    /**
     * Decodes the stored JSON map. Empty or unparsable JSON yields a fresh empty HashMap, so
     * callers never get null. Changes to the returned map persist only when written back, as
     * setServerSpUpdateTime does.
     */
    @NonNull
    public Map<String, Long> getServerSpUpdateTimeMap() {
        Map<String, Long> map = null;
        String json = storage.getStringOrDefault("server_sp_update_time_map",
                "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<Map<String, Long>>() {
                }.getType();
                map = (Map<String, Long>) GsonUtils.fromJsonType(json, type);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BF109", "get server sp update time failed", e);
            }
        }

        return (map != null) ? map : new HashMap<>();
    }

    /**
     * Also broadcasts devices_change, because isShowLostHint depends on this flag as well as the
     * device status.
     */
    public void setShowLostHint(boolean flag) {
        storage.putBoolean("SHOW_LOST_HINT", flag);
        EventActionManager.sendEvent(
                new EventActionManager.Event(userId, "devices_change"));
    }

    /**
     * Forwards to the privacy API for this user; the callback receives the server response.
     */
    public void getPrivacySettings(CallbackUtils.Callback2<ListPrivacySettingsResp> callback) {
        requester.getPrivacySettings(userId, callback);
    }

    public void setSuggestAnimEmoji(Boolean isOpen) {
        storage.putBoolean("suggest_anim_emoji", isOpen);
    }

    public SettingPreferenceManager getStorage() {
        return storage;
    }

    /**
     * Always stores the flag locally. When isUpload is set, it posts a local "suggest_sticker"
     * event and sends the STICKER preference "sticker_settings" with mode "1" or "0", stamped with
     * server time. The response is parsed but onSuccess does nothing.
     */
    public void setSuggestSticker(Boolean isOpen, boolean isUpload) {
        storage.putBoolean("suggest_sticker", isOpen);
        if (isUpload) {
            JSONObject param = new JSONObject();
            try {
                // If this put fails, the error is only logged and an empty JSON object is
                // uploaded.
                param.put("mode", isOpen ? "1" : "0");
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            AppEventPoster.postNamedEvent(userId, "suggest_sticker", isOpen);

            ReqManager.getInstance(userId)
                    .updateSharedPreferencesV2(SharedPreference.Type.STICKER, "sticker_settings",
                            param.toString(), TcpClient.getInstance(userId).getServerTime(),
                            new TcpDefaultReqObserver<UpdateSharedPreferenceResp>(false) {
                                @Override
                                public UpdateSharedPreferenceResp parseFromPB(Packet packet)
                                        throws InvalidProtocolBufferException {
                                    return UpdateSharedPreferenceResp.parseFrom(
                                            packet.getContent());
                                }

                                @Override
                                public void onSuccess(UpdateSharedPreferenceResp updateSharedPreferenceResp) {

                                }
                            }
                    );
        }
    }

    public long getSharedPreferencesOffset() {
        // 0 when no offset has been stored yet.
        return storage.getLong2("SHAREPREFERENCE_OFFSET", 0);
    }

    /**
     * Forwards the type, values and on/off flag to the requester's updatePrivacySetting; the
     * callback reports success and a string.
     */
    public <T> void updateSharePreference(int type, T settValues, boolean isOpen,
            CallbackUtils.BiCallback<Boolean, String> callback) {
        requester.updatePrivacySetting(userId, type, settValues, isOpen, callback);
    }

    public boolean isScreenLockAppSwitcher() {
        // Defaults to true, meaning FLAG_SECURE is not applied unless the user turned the switcher
        // preview off.
        return storage.getBoolean2("SETTING_SCREEN_LOCK_APP_SWITCHER", true);
    }

    /**
     * 是否显示nsfw（不适合上班/ 时看的内容）开关
     */
    public boolean isNsfwSwitchShown() {
        return storage.getBoolean2("SHOW_NSFW_SWITCH", false);
    }

    public void updatePrivacySetting(boolean flag,
            CallbackUtils.BiCallback<Boolean, Object> callback) {
        requester.setSearchable(userId, flag, callback);
    }

    /**
     * Does nothing if the user is not accessible. Otherwise it registers onTcpConnected under this
     * instance's key, passes login to the appearance, notification and screen-lock managers, and
     * subscribes to notifications if the constructor did not.
     */
    public void onUserLogin() {
        if (!CurrentUser.isUserAccessible(userId)) {
            LogUtils.error(TAG, "User not logged in");
            return;
        }
        // TcpClient 连接上后的处理
        EventCompat.observeOnTcpConnected(userId, eventKey, true, this::onTcpConnected);

        appearanceManager.onLogin();
        notificationManager.onLogin();
        screenLock.onLogin();

        if (!registered) {
            registerNotifListeners();
        }

    }

    public long getUserId3() {
        return userId;
    }

    /**
     * Wipes all storage only when no accounts remain. Then the sub-managers log out, the account
     * settings are cleared and the subscriptions are removed. An exception at any step is logged,
     * and the later steps are skipped.
     */
    public void clearUserData() {
        try {
            if (UserAccountManager.getInstance().getAccountCount() == 0) {
                storage.clearAll();
            }

            appearanceManager.onLogout();
            notificationManager.onLogout();
            screenLock.onLogout();

            storage.clearAccountSettings();

            unregisterNotifListeners();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Resets registered so onUserLogin can resubscribe; the keys match those used in
     * registerNotifListeners.
     */
    public void unregisterNotifListeners() {
        registered = false;
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_93", eventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_13", eventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_41", eventKey);
    }

    @NonNull
    public BrowserRepository getBrowserSetting() {
        return browserSetting;
    }

    // SharedPreference 处理
    public void loadRemoteSharePreferences() {
        // Logged at error level under a tag that includes the user id, then the sync request goes
        // through ReqManager.
        LogUtils.error("BF109_SP[" + userId + "]", "[SP-SYNC]load remote shared preferences");
        ReqManager.getInstance(userId).syncSharedPreferences(userId,
                false, false);
    }

    /**
     * Hands every page to the dispatcher, including a null response. The finished event is posted
     * only for a non-null page that reports no remaining pages.
     */
    public void applySharedPreferences(long reqUid, ListSharedPreferencesResp resp) {
        spHandler.onPreferencesResponse(reqUid, resp);
        if (resp != null && !resp.getHasRemaining()) {
            AppEventPoster.postNamedEvent(userId, "SET-HANDLE-SHARE_RESP-FINISHED", null);
            LogUtils.warn("BF109_SP[" + userId + "]", "[SP-SYNC]handle share resp finished");
        }
    }

    /**
     * Does nothing unless the TCP client is connected; each new connection calls it again through
     * onTcpConnected.
     */
    public void syncSharePreferences() {
        if (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            return;
        }

        if (loaded) {
            UpdateStatusManager.setUpdateStatus(userId, 8,
                    true);
        }
        loadRemoteSharePreferences();
    }

    /**
     * 注册共享偏好处理类
     */
    public void registerClasses(Class<?>... classes) {
        // Classes from repeated calls go to the same dispatcher.
        if (spHandler == null) {
            spHandler = new SettingShareSyncDispatcher();
        }
        spHandler.registerClasses(classes);
    }

    /**
     * 获取频繁联系人开关状态
     */
    public boolean isFrequentContactsEnabled() {
        // 默认开启
        return storage.getBoolean2("ENABLE_FREQUENT_CONTACTS", true);
    }

    /**
     * An unknown device list, or a device id not found in it, counts as allowed. A matching device
     * is allowed only when its permission bits lack PERMISSION_INCOMING_CALL.
     */
    public boolean isDeviceAllowed(int deviceId) {
        List<Device> devices2 = getDevices();
        if (devices2 == null) {
            return true;
        }
        for (Device device : devices2) {
            if (device.getDeviceId() == deviceId) {
                int permissions = device.getPermissions();
                return !BitUtils.containsFlags(permissions, SettingConstant.PERMISSION_INCOMING_CALL);
            }
        }

        return true;
    }

    /**
     * Firebase日志是否打开
     */
    public boolean isFirebaseLogOpen() {
        // Defaults to on in non-debug builds and off in debug builds; local logging has the
        // opposite default.
        return storage.getBoolean2("SETTING_LOG_FIREBASE_IS_OPEN", !AppConfig2.DEBUG);
    }

    public boolean isLocalLogOpen() {
        return storage.getBoolean2("SETTING_LOG_LOCAL_IS_OPEN", AppConfig2.DEBUG);
    }

    public boolean isDarkMode(Resources res) {
        return AppearanceManager.isNightModeResources(res);
    }

    public boolean isProhibitedWithoutInternet() {
        // The stored flag is honoured only while the destruction-password function is enabled;
        // otherwise this returns false. It looks up the ScreenLock by user id rather than using
        // the screenLock field.
        if (!ScreenLock.getInstanceForUid(getUserId3()).getDestructionPassword().isFunctionEnabled()) {
            return false;
        }

        return storage.getBoolean2("PROHIBITED_FROM_USE_WITHOUT_INTERNET", false);
    }

    public boolean isShowArchiveHint() {
        return storage.getBoolean2("SHOW_ARCHIVE_HINT", true);
    }

    public boolean isShowArchivedChats() {
        return storage.getBoolean2("SETTING_SHOW_ARCHIVED_CHATS", true);
    }

    public boolean isShowLostHint() {
        // True only when the hint flag is set and the cached device status is exactly 1; with no
        // cache the status is 0, so this returns false.
        return storage.getBoolean2("SHOW_LOST_HINT", true) && getDeviceStatus() == 1;
    }

    public boolean isSuggestAnimEmoji() {
        return storage.getBoolean2("suggest_anim_emoji", true);
    }

    public boolean isSuggestSticker() {
        return storage.getBoolean2("suggest_sticker", true);
    }


    public void updateDeviceSetting(int id, boolean flag, CallbackUtils.VoidCallback callback) {
        requester.setNotifyOption(userId, id, flag, callback);
    }


    @UiThread
    public void addRefreshColorThemeListener(OnColorChangedListener listener,
            boolean isAtOnce) {
        AppearanceManager.addRefreshColorThemeListener(userId, listener, isAtOnce);
    }

    public boolean isPerformanceEnabled() {
        return Performance.isFlagEnabled(4);
    }

    /**
     * Logs only when one of the two keys exists, then removes both so the next sync starts without
     * an offset or recorded server update times.
     */
    public void clearSharePreferenceOffset() {
        if (storage.hasKey("SHAREPREFERENCE_OFFSET") || storage.hasKey(
                "server_sp_update_time_map")) {
            LogUtils.errorWithTag(TAG, "cleanSharedPreferenceOffset - " + userId);
        }
        storage.remove("SHAREPREFERENCE_OFFSET");
        storage.remove("server_sp_update_time_map");
    }

    @NonNull
    public AppearanceManager getAppearanceManager() {
        return appearanceManager;
    }

    public void setDevicesPermission(List<Integer> deviceId, String tag,
            CallbackUtils.BiCallback<Boolean, Integer> callback) {
        // Sends the tag for the listed device ids; the callback reports success and an integer.
        requester.setTags(userId, deviceId, tag, callback);
    }

    public TaskRunner.TaskCallback getRefreshCallback() {
        return refreshCallback;
    }

    @ColorInt
    public int getThemeColor() {
        return AppearanceManager.getThemeColor(userId);
    }

    public void setRefreshCallback(TaskRunner.TaskCallback callback) {
        refreshCallback = callback;
    }

    /**
     * 获取联系人排序方式
     */
    @ContactSortStyle
    public int getContactSortStyle() {
        // Defaults to style 1 when nothing is stored.
        return storage.getInt2("CONTACT_SORT_STYLE", 1);
    }

    public void setContactSortStyle(@ContactSortStyle int style) {
        storage.putInt("CONTACT_SORT_STYLE", style);
    }

    public long getLastCrashTime() {
        return storage.getLong2("SETTING_LAST_CRASH_TIME", 0);
    }

    public void setLastCrashTime(long time) {
        storage.putLong("SETTING_LAST_CRASH_TIME", time);
    }

    /**
     * Newer update time wins, and only a strictly greater time is applied. Example: stored 100 and
     * incoming 100 returns false; incoming 101 is applied. Empty data deletes the key and is never
     * queued for upload. Non-empty data is stored as JSON and queued when isUpload is set. Returns
     * true when applied.
     */
    public boolean saveSPData(SPData data, boolean isUpload) {
        if (data == null) {
            return false;
        }

        long oldUpdateTime = readUpdateTime(data.getKey());
        if (data.getUpdateTime() > oldUpdateTime) {
            if (TextUtils.isEmpty(data.getData())) { // 删除
                storage.remove(data.getKey());
            } else {
                storage.putString(data.getKey(), JsonUtils.toJson(data));
                if (isUpload) {
                    spSyncer.addPendingKey(data.getKey());
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Decodes in two steps, the stored SPData and then its data string as classOfT. Any exception
     * is swallowed and yields null, so null covers missing, malformed and mismatched values.
     */
    public <T> T getSharePreferenceValue(String key, Class<T> classOfT) {
        T result = null;
        try {
            SPData spData = GsonUtils.fromJson(storage.getString4(key), SPData.class);
            if (spData != null) {
                String json = spData.getData();
                result = GsonUtils.fromJson(json, classOfT);
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Sends scene to the privacy API, and onDeviceUpdateResult stores the same scene as the cached
     * delete timer on success.
     */
    public void loadDevices(int scene) {
        requester.setPrivacyOption(userId, scene,
                result -> onDeviceUpdateResult(scene, result));
    }

    @UiThread
    public void removeRefreshColorThemeListener(OnColorChangedListener listener) {
        AppearanceManager.removeRefreshColorThemeListener(listener);
    }

    public int getDeviceCount() {
        // Returns the cached delete timer value, or 0 with no cache.
        return (devices == null) ? 0 : devices.getDeleteTimer();
    }

    public void updateDeviceFlag(int id, int scene, CallbackUtils.Callback2<Boolean> callback) {
        requester.setSettingInt(userId, id, scene, callback);
    }

    public int getDeviceStatus() {
        return (devices == null) ? 0 : devices.getDeviceStatus();
    }

    /**
     * Creates an empty cache if needed, so a status can be set before any device list arrives; no
     * event is sent.
     */
    public void setDeviceStatus(int status) {
        if (devices == null) {
            devices = new ListDevices();
        }
        devices.setDeviceStatus(status);
    }

    /**
     * Answers straight from the cache only when it holds a device list and a positive status.
     * Otherwise it fetches and reports through deliverDeviceCount, where a failed fetch yields 0.
     */
    public void fetchDeviceCount(@NonNull CallbackUtils.Callback2<Integer> callback) {
        if (devices == null || devices.getDevices() == null || devices.getDeviceStatus() <= 0) {
            fetchDevices(result -> deliverDeviceCount(callback, result));
        } else {
            callback.onCallBack(devices.getDeviceStatus());
        }
    }

    public void setFrequentContacts(boolean enable) {
        storage.putBoolean("ENABLE_FREQUENT_CONTACTS", enable);
        // Disabling also clears the frequent-contacts list in the conversation router; enabling
        // leaves it to be rebuilt elsewhere.
        if (!enable) {
            ConversationRouter.getInstance(userId).updateFrequentContacts(null);
        }
    }

    /**
     * 获取设备列表
     */
    public void fetchDevices(CallbackUtils.Callback2<ListDevices> callback) {
        // Records the caller's thread so handleDevicesLoaded can post the callback with that flag.
        boolean isMainThread = ApplicationUtil.isMainThread();
        requester.listDevices(userId,
                false, result -> handleDevicesLoaded(isMainThread, callback, result));
    }

    public void saveDialogFolderConfig(String json, boolean upload) {
        // Stored as SPData type 11, stamped with server time so it beats older copies in
        // saveSPData, and queued for upload when upload is set.
        SPData spData = new SPData("dialog_folder_config", 11,
                TcpClient.getInstance(userId).getServerTime(), json);
        saveSPData(spData, upload);
    }

    public int getDeviceLevel() {
        // 6 when no device data has been loaded.
        return devices == null ? 6 : devices.getDeviceLevel();
    }

    /**
     * 设置语言
     */
    public void setLanguage(int language) {
        // Stores the value, resets the JVM default Locale from MultiLanguageUtil and clears Depot
        // account data and DateUtils2 caches. The language-updated event is delayed 100 ms on the
        // main thread.
        storage.putInt("SETTING_LANGUAGE", language);
        Locale.setDefault(MultiLanguageUtil.resolveLocale());
        ApplicationUtil.postToMainDelayed(this::postLanguageUpdate, 100L);
        Depot.clearAllAccount();
        DateUtils2.clearCaches();
    }

    public void updateLastSeenSetting(boolean type, int id, LastSeenSetting setting,
            CallbackUtils.BiCallback<Boolean, String> callback) {
        requester.setLastSeen(userId, type, id, setting, callback);
    }

    public int getLanguage() {
        return storage.getInt2("SETTING_LANGUAGE",
                0);
    }

    public void setShowNsfwSwitch(boolean isShow) {
        // An unchanged value returns early, so no redundant show_nsfw_switch_change event is sent.
        if (isShow == isNsfwSwitchShown()) {
            return;
        }
        storage.putBoolean("SHOW_NSFW_SWITCH", isShow);
        EventActionManager.sendEvent(
                new EventActionManager.Event(userId, "show_nsfw_switch_change"));
    }

    public void fetchLastSeenSettings(boolean type, int id, boolean isForce,
            CallbackUtils.BiCallback<Boolean, ListLastSeenSettingsResp> callback) {
        // isForce is passed through to the requester along with the type and id.
        requester.getLastSeenSettings(userId, type, id, isForce, callback);
    }

    public void setProhibitedWithoutInternet(boolean isProhibit) {
        storage.putBoolean("PROHIBITED_FROM_USE_WITHOUT_INTERNET", isProhibit);
    }
}
