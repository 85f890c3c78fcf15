/*
 * Application class that starts the app's shared services and reacts to process-wide changes.
 * onCreate registers modules, may install a main-looper guard, and sets up crash and RxJava error
 * handling, locale, night mode and other managers. It then calls startInit, which runs the heavier
 * setup once on a worker thread and ends by refreshing the conversation store of every stored
 * account. onForegroundChanged sets the static online and userActive flags, reconnects or pauses
 * work, and notifies the soft-referenced UiEventListeners registered through addListener.
 * onConfigurationChanged tracks uiMode and font scale changes, and reapplies locale, night mode
 * and a display-density check.
 */
package com.im.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.monitor.SectionCostMonitor;
import com.google.firebase.FirebaseApp;
import com.im.AppConfig2;
import com.im.ModuleManager;
import com.im.R;
import com.im.chat.OverlayNoticeManager;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.label.PushEventObserver;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.MsgCenterHelper;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.signal.SignalManager;
import com.im.common.audio.PlayerManager;
import com.im.common.media.MediaManager;
import com.im.common.media.file.FileStatusManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.util.PinyinConverter;
import com.im.contact.ContactManagerRegistry;
import com.im.setting.appearance.AppIcon;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.NoNetworkLifecycleCallbacks;
import com.im.setting.manager.SettingManager;
import com.im.setting.manager.SettingSyncHandler;
import com.im.setting.manager.UserSettingManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.setting.updateapk.UpdateVersionUtil;
import com.im.user.PhoneFormatHelper;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserSpManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import appstate.UiEventListener;
import io.reactivex.plugins.RxJavaPlugins;
import app.locale.MultiLanguageUtil;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mediasoup.droid.Logger;
import org.mediasoup.droid.MediasoupClient;

public class MyApplication extends BaseApplication {

    /**
     * Last foreground state passed to onForegroundChanged; starts as false.
     */
    public static boolean online;
    public static boolean ipEnabled;
    /**
     * Time, in epoch milliseconds, when this class was loaded.
     */
    public static long startTime = System.currentTimeMillis();
    public static boolean darkMode;
    /**
     * Cleared on screen off and set again on screen on (ScreenReceiver).
     */
    public static boolean appStarted = true;

    /**
     * Set to the foreground value at the very end of onForegroundChanged, so listeners called
     * there still see the previous value.
     */
    public static boolean userActive = true;

    /**
     * uiMode of the last configuration seen; seeded in onCreate and compared in
     * onConfigurationChanged.
     */
    private static int lastUiMode;
    /**
     * True when the latest configuration change altered any bit of uiMode.
     */
    public static boolean nightModeChanged;
    /**
     * Old database version from the most recent logEvent call.
     */
    public int lastStatus;
    public static int configVersion = 2;

    /**
     * Volatile, so a call on any thread sees that init has already begun.
     */
    private volatile boolean initStarted;
    /**
     * Listeners keyed by toString() and held softly, so registering a listener does not keep it
     * alive. Cleared entries stay in the map and are skipped when notifying.
     */
    private final Map<String, SoftReference<UiEventListener>> listeners = new ConcurrentHashMap<>();

    private static void exitProcess() {
        System.exit(0);
    }

    public Class<?>[] preloadClasses = new Class<?>[]{
            SettingSyncHandler.class,
            FolderManager.FolderSyncHandler.class,
            PushEventObserver.class
    };

    // 分段输出，每段最多2048个字符
    private static void logChunked(Logger.LogLevel level, String tag, String message) {
        // Only error and warning messages are written, under a fixed media tag, in slices of up to
        // 2048 characters. A 5000-character message gives the slices 0–2048, 2048–4096 and
        // 4096–5000. Other levels are dropped.
        switch (level) {
            case LOG_ERROR:
                for (int i = 0; i < message.length(); i += 2048) {
                    LogUtils.error("CALL_DEBUG_TAG_MediaSoup", message.substring(i, Math.min(message.length(), i + 2048)));
                }
                break;
            case LOG_WARN:
                for (int i = 0; i < message.length(); i += 2048) {
                    LogUtils.warn("CALL_DEBUG_TAG_MediaSoup", message.substring(i, Math.min(message.length(), i + 2048)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cached per-account data in Depot is cleared whenever resources are reloaded.
     */
    @Override
    protected void onReloadResource() {
        Depot.clearAllAccount();
    }

    private static void releaseAudio(PlayerManager controller) {
        controller.pauseIfPlaying();
    }

    /**
     * Posted to the main looper from onCreate, this runs Looper.loop() inside a message. Any
     * exception thrown while handling a later message is caught here, and the loop restarts
     * instead of ending the process. On an Exception, BaseActivity.instance is finished unless it
     * is null or a MainActivity, and the message is saved as a crash log. An OutOfMemoryError is
     * only logged, and other errors still escape.
     */
    private static void runMainLooper() {
        while (true) {
            try {
                Looper.loop();
            } catch (OutOfMemoryError error) {
                LogUtils.logException(error);
            } catch (final Exception e) {
                LogUtils.logException(e);

                try {
                    if (null != BaseActivity.instance && !(BaseActivity.instance instanceof MainActivity)) {
                        BaseActivity.instance.finish();
                    }

                    CrashHandler.getInstance().saveCrashLog(e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Installed as RxJava's global error handler. It only logs the message, so errors RxJava
     * cannot deliver are not rethrown.
     */
    private static void onRxError(Throwable throwable) throws Exception {
        LogUtils.error("rx_err", throwable.getMessage());
    }

    /**
     * Getting the instance builds the converter on the thread started in onCreate, off the main
     * thread.
     */
    private static void runBackgroundInit() {
        PinyinConverter.getInstance();
    }

    /**
     * Runs once, on the thread started by startInit. Migration, emoji, media, file status and
     * mediasoup setup always run; the conversation refresh needs a signed-in user.
     */
    private void initInBackground() {
        UserSpManager.getInstance().migrateDataIfNeeded();
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
        MediaManager.INSTANCE.init();
        UpdateVersionUtil.INSTANCE.registerEventObservers();
        PhoneFormatHelper.getInstance().release();
        FileStatusManager.getInstance().init();
        initMediasoup();
        // A user id of zero or less means no one is signed in, so init stops here.
        if (CurrentUser.getUserId() <= 0) {
            return;
        }
        List<UserInfo> accounts = UserAccountManager.getInstance().getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            // The current user's conversation store is refreshed before those of the other stored
            // accounts.
            refreshRecent(CurrentUser.getUserId());
        }
        if (accounts != null && !accounts.isEmpty()) {
            for (UserInfo info : accounts) {
                if (info.getUserId() != CurrentUser.getUserId()) {
                    refreshRecent(info.getUserId());
                }
            }
            UserAccountManager.getInstance().refreshReportFocusStatus();
        }
    }

    private void refreshRecent(long userId) {
        ConversationRouter.getConversationStore(userId).refresh();
    }

    // 物理屏幕密度与当前资源密度不一致时退出进程
    private void checkDisplayDensity() {
        // Compares the display's real density with the density of the loaded resources. If they
        // differ, the process is ended 16 ms later on the main thread.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        if (metrics.densityDpi != this.getResources().getDisplayMetrics().densityDpi) {
            (new Handler(Looper.getMainLooper())).postDelayed(() -> exitProcess(), 16L);
        }
    }

    /**
     * getAppInstance, getApp and getAppContext all return this same cast of the base instance.
     */
    public static MyApplication getInstance4() {
        return (MyApplication) BaseApplication.getInstance();
    }

    public static MyApplication getAppInstance() {
        return getInstance4();
    }

    public static MyApplication getApp() {
        return getInstance4();
    }

    public static MyApplication getAppContext() {
        return getInstance4();
    }

    private void initMediasoup() {
        Logger.setLogLevel(Logger.LogLevel.LOG_DEBUG);
        // Passes mediasoup's output to logChunked, which keeps only errors and warnings even
        // though the debug level is set above.
        Logger.setHandler(MyApplication::logChunked);
        MediasoupClient.initialize(this);
    }

    public boolean isInitStarted() {
        return initStarted;
    }

    /**
     * A null listener is ignored; a listener whose toString() matches a registered one replaces
     * it.
     */
    public void addListener(UiEventListener listener) {
        if (listener == null) {
            return;
        } else {
            listeners.put(listener.toString(), new SoftReference<>(listener));
        }
    }

    /**
     * The flag is set before the thread starts, so later calls return without starting a second
     * init.
     */
    public void startInit() {
        if (!initStarted) {
            initStarted = true;
            (new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    MyApplication.this.initInBackground();
                }
            }).start();
        }
    }

    /**
     * Removes the entry keyed by the listener's toString().
     */
    public void removeListener(UiEventListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener.toString());
    }

    /**
     * The session id is the current user id.
     */
    @Override
    public long getSessionId() {
        return CurrentUser.getUserId();
    }

    /**
     * Online state is passed to the account manager only while logged in. Coming to the foreground
     * reconnects dropped TCP links, restarts loading and, when a cached user with a positive id
     * exists, schedules a device refresh. Going to the background calls the lock manager's
     * screen-off handling, stops loading, hides overlay notices, pauses audio for a logged-in
     * user, and resets cached status bar and icon state.
     */
    @Override
    public void onForegroundChanged(boolean foreground) {
        online = foreground;
        if (CurrentUser.isLoggedIn()) {
            UserAccountManager2.getInstance().setOnline(foreground);
        }

        if (foreground) {
            TcpClient.reconnectDisconnected();
            LoaderService.onLoadStarted(UserAccountManager2.getInstance().getUserId4());
            if (UserAccountManager2.getInstance().getCachedUserInfo() != null && UserAccountManager2.getInstance().getCachedUserInfo().getUserId() > 0L) {
                SignalManager.getInstance(UserAccountManager2.getInstance().getCachedUserInfo().getUserId()).scheduleDeviceRefresh();
            }
        } else {
            (LockManager.getInstance()).onScreenOff();
            LoaderService.onLoadFinished(UserAccountManager2.getInstance().getUserId4());
            OverlayNoticeManager.getInstance().dismissNotice();
            if (CurrentUser.isLoggedIn()) {
                PlayerManager.postWithInstance(controller -> releaseAudio(controller));
            }

            StatusBarUtil.resetNavBarCache();
            AppearanceManager.resetIncognitoIconIfDisabled();
        }

        // Listeners whose soft reference has been cleared are skipped.
        Set<Map.Entry<String, SoftReference<UiEventListener>>> entries = this.listeners.entrySet();

        for (Map.Entry<String, SoftReference<UiEventListener>> entry : entries) {
            UiEventListener listener = entry.getValue().get();
            if (listener != null) {
                if (foreground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }

        userActive = foreground;
    }

    /**
     * The intent goes to the loader for the current user, whatever the launched flag says.
     */
    @Override
    public void onLaunchIntent(boolean launched, Intent intent) {
        LoaderService.onIntentReceived(UserAccountManager2.getInstance().getUserId4(), intent);
    }

    @Override
    public void onBackgrounded() {
    }

    /**
     * Called with a user's old and new database versions; it records the old version and runs each
     * module's upgrade for that user.
     */
    @Override
    public void logEvent(long userId, int oldVersion, int newVersion) {
        this.lastStatus = oldVersion;
        ConversationHelper.onLegacyVersion(userId, oldVersion, newVersion);
        UserSettingManager.onDatabaseUpgrade2(userId, oldVersion);
        ContactManagerRegistry.resetOffsetsForOldVersion(userId, oldVersion, newVersion);
        GlobalStickerLoader.migrateDatabase(userId, oldVersion, newVersion);
    }

    /**
     * Marks the given ids as ordered in the conversation helper.
     */
    @Override
    public void syncIds(Set<Long> ids) {
        ConversationHelper.markOrdered(ids);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any change in uiMode sets the flag, for example a switch from light to dark or the
        // reverse. A repeat call with the same value sets it back to false.
        nightModeChanged = lastUiMode != configuration.uiMode;
        lastUiMode = configuration.uiMode;
        darkMode = SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(this.getResources());
        // A new font scale is stored, and the font-size event is posted only when a user is logged
        // in with font mode enabled.
        if (BaseAndroidUtilities.systemFontScale != configuration.fontScale) {
            BaseAndroidUtilities.systemFontScale = configuration.fontScale;
            if (CurrentUser.isLoggedIn() && AppearanceManager.getInstance(CurrentUser.getUserId()).isFontModeEnabled()) {
                AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "SET-FONT-SIZE", true);
            }
        }

        if (nightModeChanged) {
            // A uiMode change clears cached per-account data and finishes the skin update before
            // announcing the new night mode.
            Depot.clearAllAccount();
            AppearanceManager.finishSkinUpdate(CurrentUser.getUserId());
            AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "SET-NIGHT-MODE-UPDATED", false);
        }

        // The locale is applied to BaseActivity.instance when it exists, and to the application
        // otherwise.
        BaseActivity activity = BaseActivity.instance;
        if (null != activity) {
            MultiLanguageUtil.applyLocale(activity);
        } else {
            MultiLanguageUtil.applyLocale(this);
        }

        AppearanceManager.applyNightModeConfig(this);
        // Runs after every configuration change and may end the process.
        this.checkDisplayDensity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SectionCostMonitor.startTiming("show_main");
        ModuleManager.Companion.getLazyInstance().registerModules();
        // Unless the config flag skips it, the guard is posted here, so it starts only once the
        // main thread returns to its looper after onCreate.
        if (!AppConfig2.skipMainLooper) {
            (new Handler(Looper.getMainLooper())).post(MyApplication::runMainLooper);
        }

        ScreenLock screenLock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
        // In incognito mode the lock manager starts in the locked setting.
        if (screenLock.isIncognitoMode()) {
            (LockManager.getInstance()).setLockedSetting(true);
        }

        RxJavaPlugins.setErrorHandler(MyApplication::onRxError);
        // The crash handler is installed only when local logging is switched on for the current
        // user.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isLocalLogOpen()) {
            CrashHandler.getInstance().install();
        }

        MsgCenterHelper.installMsgHooks();
        MultiLanguageUtil.applyLocale(this);
        (new Thread(MyApplication::runBackgroundInit)).start();
        AppearanceManager.getInstance(CurrentUser.getUserId()).applyNightMode(this);
        darkMode = AppearanceManager.isNightModeResources(this.getResources());
        lastUiMode = AppearanceHelper.getUiMode(this);
        OverlayNoticeManager.getInstance().init(this);
        FirebaseApp.initializeApp(this);
        ApplicationUtil.setDebug(false);
        AppIcon.checkIconState();
        ProxyManager.initialize();
        AutoUploadLog.checkUpload(60000L);
        NoNetworkLifecycleCallbacks.register(this);
        // Last step: the heavier init continues on a worker thread.
        startInit();
    }

    @Override
    public void onTerminate() {
        LogUtils.debug("Application", "onTerminate");
        // Any ongoing call is hung up before the base class terminates.
        CallManager.getInstance().hangUpCurrentCall();
        super.onTerminate();
    }

    /**
     * Falls back to the app_name string when the label lookup throws or yields an empty name.
     */
    public String getAppName() {
        String appName;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            LogUtils.logException(e);
            appName = null;
        }

        if (TextUtils.isEmpty(appName)) {
            appName = this.getResources().getString(R.string.app_name);
        }

        return appName;
    }
}
