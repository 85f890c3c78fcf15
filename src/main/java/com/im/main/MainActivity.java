package com.im.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.zenlenix.utils.monitor.SectionCostMonitor;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.input.msg.TextMessageSender;
import com.im.chat.group.ui.GroupJoinByLinkDialog;
import com.im.chat.message.ttl.SystemTimeChangedReceiver;
import com.im.chat.message.ttl.TimeChangeReceiverHelper;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.chat.util.StorageSpaceChecker;
import com.im.common.IntentHelper;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.FilePathUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.notice.BadgeManager;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ShareUtils;
import com.im.common.view.ClickToast;
import com.im.common.widget.TipDialog;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.friendrequest.FriendRequestListActivity;
import com.im.contact.ui.list.ContactsFragment;
import com.im.contact.utils.ContactUtils;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.SettingsFragment;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.dataManager.syncfile.SyncMsgNotifyHelper;
import com.im.setting.manager.SettingManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.setting.updateapk.UpdateDownloadManager;
import com.im.setting.updateapk.UpdateVersionUtil;
import com.im.setting.utils.GoogleUpdateControl;
import com.im.status.StatusHolder;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.UserSuspendActivity;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ui.fits.FitsMode;

import app.user.callback.UserCallbacks;
import app.history.HistoryStackManager;
import app.locale.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 主界面，分为"会话","联系人","设置"三个页面
 */
public class MainActivity extends BaseUI implements MainCallbacks, TabSwitchListener {
    private static final String logTag = "MainActivity";
    public static final String FROM_SHRINK_NOTICE_EXTRA = "com.ui.main_activity.from_shrink_notice";

    /**
     * Counts full, non-root instances; a value above 0 makes a new launcher start finish at once.
     */
    private static int launchCount = 0; // MainActivity 实例计数
    private static MainActivity sInstance;
    private static boolean initDelayDone;

    public static void startMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing instance receives onNewIntent instead of a new
        // instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startMainWithIntent(Context context, Intent intent) {
        // A null intent is replaced by an empty one. NEW_TASK is required when starting from a
        // non-Activity context.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startMainAfterLogin(Context context) {
        // Any pending settings refresh is cancelled before the main page opens after login.
        if (SettingManager.getInstance(CurrentUser.getUserId()).getRefreshCallback() != null){
            SettingManager.getInstance(CurrentUser.getUserId()).getRefreshCallback().cancel();
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("skip_type", "fromLogin");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        // The storage is released after the start call.
        Depot.getFreStorage((int) CurrentUser.getUserId()).release();
    }

    public static Intent createChangeUserIntent(Context context, long user_id) {
        // Opens the changeUser cost section, logged again in onNewIntent and onCurrentUserChecked.
        SectionCostMonitor.startTiming("changeUser");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("change_user", true);
        intent.putExtra("user_id", user_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void addUnreadObserver(long user_id) {
        registerEventCallbacks();
        // Unread counts are only observed for a positive user id.
        if (user_id > 0) {
            UnreadManager.getInstance(user_id).addCountListener(unreadListener);
        }
    }

    private void removeUnreadObserver(long user_id) {
        unregisterListeners();
        UnreadManager.getInstance(user_id).removeCountListener(unreadListener);
    }

    @BindView(R.id.nv_main)
    protected MainTabLayout mTabLayout;
    @BindView(R.id.edit_mode_v)
    protected ViewGroup mEditModeView;
    @BindView(R.id.edit_mode_title_v)
    protected ViewGroup mEditModeTitleView;
    @BindView(R.id.edit_select_count_tv)
    protected TextView mEditSelectedCountTv;
    @BindView(R.id.read_all_tv)
    protected TextView mReadAllView;
    @BindView(R.id.main_archive_tv)
    protected TextView mArchiveView;
    @BindView(R.id.delete_iv)
    protected TextView mDeleteView;
    @BindView(R.id.edit_ok_iv)
    protected TextView mEditOkView;
    @BindView(R.id.vp_main)
    protected ViewPager mViewPagerMain;
    @BindView(R.id.splash)
    protected View mSplash;
    @BindView(R.id.update_hint)
    protected TextView mUpdateHint;
    @BindView(R.id.update_progress)
    protected ProgressBar mUpdateProgress;

    private FolderMainFragment sessionFragment;
    private ContactsFragment contactFragment;
    private SettingsFragment settingsFragment;
    private int currentTab = -1;
    private CommonDialog callDialog;
    private TipDialog editDialog;

    private final OpenedTopicData pageHelper = new OpenedTopicData();

    private GoogleUpdateControl updateHelper;
    private EventActionManager.Observer eventSubscription;

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    private boolean isRootTask;

    /**
     * The count passed in is ignored; onUnreadCountChanged reads the store total.
     */
    private final UnreadCallbacks.UnreadListener unreadListener = count -> {
       onUnreadCountChanged(count);
    };

    private final AppInitManager.InitListener initCallback = new AppInitManager.InitListener() {
        private void hideSplashOnFail() {
            SectionCostMonitor.logCost("show_main", "onInitFail show mainView");
            if (mSplash != null) {
                mSplash.setVisibility(View.GONE);
            }
        }

        private void hideSplashOnStart() {
            if (mSplash != null) {
                mSplash.setVisibility(View.GONE);
            }
        }

        private void hideSplashOnSuccess() {
            if (mSplash != null) {
                mSplash.setVisibility(View.GONE);
            }
        }

        // For example, 42 shows "42% " followed by the updating text, with progress at 42.
        private void showUpdateProgress(int percent) {
            mSplash.setVisibility(View.VISIBLE);
            mUpdateHint.setVisibility(View.VISIBLE);
            mUpdateProgress.setVisibility(View.VISIBLE);
            mUpdateHint.setText(percent + "% ");
            mUpdateHint.append(ApplicationUtil.getString(R.string.updating));
            mUpdateProgress.setProgress(percent);
        }

        @Override
        public void onFailed(String s) {
            // Init callbacks may arrive off the main thread, so view changes are posted to it.
            runOnUiThread(this::hideSplashOnFail);
            onInitFinished();
            PopTipUtils.showShortToastRes(R.string.init_database_fail);
        }

        @Override
        public void onProgress(int percent) {
            runOnUiThread(() -> showUpdateProgress(percent));
        }

        @Override
        public void onInitSuccess() {
            SectionCostMonitor.logCost("show_main", "onInitStarted show mainView");
            runOnUiThread(this::hideSplashOnStart);
        }

        @Override
        public void onReady() {
            SectionCostMonitor.logCost("show_main", "onInitSuccess show mainView");
            runOnUiThread(this::hideSplashOnSuccess);
            onInitFinished();
            // The store is marked loaded before settings are synced for users that need it.
            ConversationRouter.getConversationStore(CurrentUser.getUserId()).setLoaded(true);
            if (ConversationManager.needsSettingsSync(CurrentUser.getUserId())) {
                SettingManager.getInstance(CurrentUser.getUserId()).syncSharePreferences();
            }
        }

        @Override
        public void onMessage(String s) {
            showInitTip(false, s);
        }

        @Override
        public void onAlreadyInit() {
        }
    };

    /**
     * The user's data is ready, or failed to open: the chat list is refreshed from it.
     */
    private void onInitFinished() {
        if (sessionFragment != null) {
            ApplicationUtil.postToMain(this::refreshSessionFragment);
        }
    }

    /**
     * Shows an init message on the splash, in red for an error.
     */
    private void showInitTip(boolean error, String tip) {
        runOnUiThread(() -> {
            if (mUpdateHint != null) {
                mUpdateHint.setVisibility(View.VISIBLE);
                mUpdateHint.setTextColor(error ? 0xFFE53935 : 0xFF606266);
                mUpdateHint.setText(tip);
            }
        });
    }

    private void onUnreadCountChanged(int count) {
        // 首页底部总未读
        count = ConversationRouter.getConversationStore(CurrentUser.getUserId()).getUnreadManager().getTotalUnread();
        // tab底部未读
        onTabSelected(R.id.nv_menu_session, count);
        // 桌面角标未读
        BadgeManager.getInstance().setUnreadCount(count);

        if (editDialog != null && editDialog.isShowing()) {
            editDialog.updateTargetImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            setTranslucent(true);
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // isRootTask starts true and stays true only on M and later when none of this package's
        // app tasks has this activity's task id. Before M, or on any exception, it is cleared so
        // the activity runs normally.
        isRootTask = true;
        SectionCostMonitor.logCost("show_main", "main onCreate");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                for (ActivityManager.AppTask task : appTaskList) {
                    if (task.getTaskInfo() != null && task.getTaskInfo().baseActivity != null
                            && getComponentName() != null
                            && !TextUtils.isEmpty(task.getTaskInfo().baseActivity.getPackageName())
                            && !TextUtils.isEmpty(getComponentName().getPackageName())
                            && task.getTaskInfo().baseActivity.getPackageName()
                            .equals(getComponentName().getPackageName())) {
                        // On Q and later the task's own taskId is compared with getTaskId();
                        // earlier versions compare affiliatedTaskId.
                        int affiliatedTaskId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? task.getTaskInfo().taskId : task.getTaskInfo().affiliatedTaskId;
                        if (affiliatedTaskId == getTaskId()) {
                            isRootTask = false;
                        }
                    }
                }
            } else {
                isRootTask = false;
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(logTag, "onCreate get task exception, sdk: " + Build.VERSION.SDK_INT, e);
            isRootTask = false;
        }

        // A second launcher (ACTION_MAIN) start on P and later, while an instance already exists,
        // is finished at once. super.onCreate still runs first because an Activity must call
        // through to it.
        if (launchCount > 0
                && getIntent() != null && !TextUtils.isEmpty(getIntent().getAction())
                && getIntent().getAction().equals(Intent.ACTION_MAIN)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 已有实例时，由启动器再次创建的实例直接结束
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            LogUtils.error(logTag, "onCreate: another instance want to create, but already have one, in this case need to destroy");
            launchCount++;
            finish();
            return;
        }

        // An instance whose task is not one of this app's tasks is finished before any user,
        // receiver or listener setup happens.
        if (isRootTask) {
            LogUtils.error(logTag, "onCreate fromOtherApp, forbidden");
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            finish();
            return;
        }

        HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).setReady(true);
        // Other open activities are finished so this page becomes the base of the stack. This is
        // skipped when the activity is being recreated after a night mode change, and in incognito
        // mode.
        if (ActivityStack.getInstance().size() > 0 && !MyApplication.nightModeChanged) {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && Intent.ACTION_INSTALL_PACKAGE.equals(getIntent().getAction())) {
                LockManager.getInstance().lockOnBack(this, null);
                finish();
            } else {
                // 结束已存在的所有Activity
                Stack<Activity> copyActivityStack = ActivityStack.getInstance().copyStack();
                int stackSize = copyActivityStack == null ? 0 : copyActivityStack.size();
                LogUtils.debug("CALL_DEBUG_TAG_TEMPLE_", "mainActivity copyActivityStack size = " + stackSize);
                for (int i = 0; i < stackSize; i++) {
                    LogUtils.debug("CALL_DEBUG_TAG_TEMPLE_", "mainActivity copyActivityStack activity = " + copyActivityStack.get(i));
                }
                if (!ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode()){
                    ActivityStack.getInstance().finishAll();
                }
            }
        }
        StatusHolder.getInstance().setStatus(1);
        super.onCreate(savedInstanceState);
        LogUtils.debug("--AppLaunchTime--", "MainActivity:onCreate>>:" + (System.currentTimeMillis() - MyApplication.startTime));
        setContentView(R.layout.activity_main);
        removeBackCallback();

        // 解决异常数据恢复导致对象为null问题
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }

        if (getIntent().getBooleanExtra("fromNotice", false)) {
            HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).clearStacks();
            hideKeyboard();
        }

        // Night mode recreation restores the saved history stacks instead of resuming them. The
        // flag is cleared first so only this one recreation takes that path.
        if (MyApplication.nightModeChanged) {
            MyApplication.nightModeChanged = false;
            HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).restoreStacks(this);
            if (AppearanceManager.getInstance(CurrentUser.getUserId()).isFollowSystemNightMode()) {
                AppearanceManager.finishSkinUpdate(CurrentUser.getUserId());
            }
        } else {
            // When a dialog_id is present, the intent decides what opens, so the saved history is
            // not resumed here.
            if (TextUtils.isEmpty(getIntent().getStringExtra("dialog_id"))) {
                HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).onActivityResumed(this);
            }
        }

        // Collection is only switched on here, never off.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isFirebaseLogOpen()) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCrashlyticsCollectionEnabled(true);
        }
        // Registered on every full onCreate and unregistered in onDestroy.
        timeChangedReceiver = TimeChangeReceiverHelper.registerReceiver(MyApplication.getInstance4(), new ReqManager.ServerTimeCallback(CurrentUser.getUserId()));

        if (!isRootTask) launchCount++;
        handleUserChange(getIntent(), this::onUserReady);

        sInstance = this;

        // initDelayDone is static, so the storage check runs once per process, 500 ms after the
        // first full onCreate. If the activity is destroyed before the runnable runs, the flag
        // stays false and the next instance posts it again.
        if (getMainHandler() != null && !initDelayDone) {
            initRunnable = new Runnable() {
                @Override
                public void run() {
                    // 检测磁盘容量
                    StorageSpaceChecker.getInstance().checkLowStorage(MainActivity.this);
                    initDelayDone = true;
                }
            };
            getMainHandler().postDelayed(initRunnable, 500);
        }
        SectionCostMonitor.logCost("show_main", "main onCreate finish");
    }

    private void handleUserChange(Intent intent, CallbackUtils.BiCallback<Boolean, Boolean> callback) {
        // A change_user intent reports (succeed=true, changeUser=true) at once without calling
        // switchUser here.
        if (intent.getBooleanExtra("change_user", false)) {
            // 正在切换中
            CallbackUtils.callBi(callback, Boolean.TRUE, Boolean.TRUE);
        } else {
            long user_id = intent.getLongExtra("user_id", 0L);
            // A user_id of 0, or the current user's id, means no switch. Results of an
            // asynchronous switch are posted back to the main thread.
            if (user_id != 0L && user_id != CurrentUser.getUserId()) {
                UserAccountManager.getInstance().switchUser(user_id, new UserCallbacks.UserFetchCallback() {
                    @Override
                    public void onFetched(UserInfo userInfo) {
                        ApplicationUtil.postToMain(() -> succeedCallback(callback, intent));
                    }

                    @Override
                    public void onError(UserException e) {
                        ApplicationUtil.postToMain(() -> failCallback(callback));
                        LogUtils.debug(logTag, "change user exception:" + (e == null ? "null" : e.getMessage()));
                    }

                    private void succeedCallback(CallbackUtils.BiCallback callback, Intent intent) {
                        CallbackUtils.callBi(callback, true, true);
                        // The target intent opens only after the switch succeeded, so it runs
                        // under the new account.
                        startTargetIntent(intent);
                    }

                    private void failCallback(CallbackUtils.BiCallback callback) {
                        CallbackUtils.callBi(callback, false, false);
                    }
                });
            } else {
                // 同一用户不需要切换
                CallbackUtils.callBi(callback, true, false);
                startTargetIntent(intent);
            }
        }
    }

    private void handlePendingCall() {
        // Only acts while a call is active. With overlay permission the mini float is shown;
        // otherwise the permission dialog is kept in callDialog so onActivityResult can dismiss
        // it.
        if (!CallManager.getInstance().hasActiveCall()) {
            return;
        }

        if (OverlayPermissionHelper.hasFloatViewPermission(ApplicationUtil.getContext())) {
            CallManager.getInstance().showMiniFloatOnAccountChange();
        } else {
            callDialog = CallUtils.showOverlayPermissionDialog(this);
            showDialog(callDialog);
        }
    }

    private void startTargetIntent(Intent intent) {
        TargetIntent targetIntent = (TargetIntent) intent.getSerializableExtra("target_intent");
        if (targetIntent != null) {
            startActivity(UserIntentHelper.buildIntent(this, targetIntent));
        }
    }

    /**
     * checkPermission is false on state restore, so storage permissions are not requested again
     * there.
     */
    private void routeByLoginState(boolean checkPermission) {
        FilePathUtils.init(); // 初始化文件相关路径

        // When isSessionValid() is true the user goes to the suspend screen and the main page is
        // not set up.
        if (UserAccountManager2.getInstance().isSessionValid()) {

            // The init listener is added in both signed-in branches so splash and progress updates
            // reach this page.
            AppInitManager.getInstance().addListener(initCallback);

            gotoSuspendActivity();
        } else if (UserAccountManager2.getInstance().isSessionLoggedIn()) {
            AppInitManager.getInstance().addListener(initCallback);

            initMainPage(getIntent());

            // 做通知权限检测
            NoticeManager3.requestNotificationPermission(this);

            if (checkPermission) {
                AndroidMPermissionHelper.requestPermissions(this, null, "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE");
            }

            //是否是google市场渠道 是的话进行升级检测，否则不进行任何操作
            if (UpdateVersionUtil.INSTANCE.isGooglePlayChannel()) {
                updateHelper = new GoogleUpdateControl(this, findViewById(R.id.drag_bubble_Layout));
                updateHelper.checkForUpdate(new GoogleUpdateControl.UpdateCallback() {
                    @Override
                    public void onUpdateAvailable(AppUpdateInfo updateInfo) {
                        LogUtils.debug(logTag, "google play check update success " + updateInfo);
                    }

                    @Override
                    public void onUpdateError(Exception e) {
                        LogUtils.debug(logTag, "google play check fail " + e.getMessage());
                    }

                    @Override
                    public void onUpdateComplete() {
                        LogUtils.debug(logTag, "google play update complete");
                    }
                });
            }
        } else {
            // 进入登陆页面
            gotoLoginActivity();
        }
    }

    private static void logUpdatePercent(int percent) {
        LogUtils.debug(logTag, "google play update percent = " + percent);
    }

    /**
     * Any tab other than 0 or 1, including the initial -1, resolves to the settings fragment.
     */
    private Fragment getCurrentFragment() {
        if (currentTab == 0) {
            return sessionFragment;
        } else if (currentTab == 1) {
            return contactFragment;
        }
        return settingsFragment;
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Each adapter creates new fragments and stores them in the activity fields, so every
         * setupViews call replaces all three.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm, 1);

            sessionFragment = new FolderMainFragment();
            contactFragment = new ContactsFragment();
            settingsFragment = new SettingsFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return sessionFragment;
            } else if (position == 1) {
                return contactFragment;
            } else {
                // 默认设置
                return settingsFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager reattaches the fragment an earlier adapter left under the same tag: the fields name the shown one.
            Object shown = super.instantiateItem(container, position);
            if (position == 0) {
                sessionFragment = (FolderMainFragment) shown;
            } else if (position == 1) {
                contactFragment = (ContactsFragment) shown;
            } else {
                settingsFragment = (SettingsFragment) shown;
            }
            return shown;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    public static Intent createNotificationIntent(Context context, long user_id, String
            dialogId, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("user_id", user_id);
        intent.putExtra("dialog_id", dialogId);
        intent.putExtra("notification_message", message);
        return intent;
    }

    private void handleAction(Intent intent) {
        String action = intent.getAction();
        // action 不为空
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case Intent.ACTION_SEND:
                ShareUtils.handleShareIntent(this, intent, false);
                break;
            case Intent.ACTION_SEND_MULTIPLE:
                ShareUtils.handleShareIntent(this, intent, true);
                break;
            case "contact_request":
                // 好友请求推送，跳转到验证通知界面
                FriendRequestListActivity.start14(this, null);
                break;
            case "update_app_request":
                // While a download is running the update notice is kept; the install intent is
                // started either way.
                if (!UpdateDownloadManager.INSTANCE.isCurrentDownloading()) {
                    // 清除更新通知
                    SyncMsgNotifyHelper.INSTANCE.cancelNotice();
                }
                String action2 = intent.getStringExtra("install_action");
                Intent install = SyncMsgNotifyHelper.INSTANCE.getInstallIntent2(action2);
                startActivity(install);
                break;
            case "action_group_open_join_dialog":
                // The token is read from getIntent(). onNewIntent stores the new intent before
                // this runs.
                GroupJoinByLinkDialog.startFromSwitchUser(this, getIntent().getStringExtra("extra_group_join_token"));
                break;
            case Intent.ACTION_VIEW:
                // A VIEW intent without data is ignored.
                Uri uri = intent.getData();
                if (uri == null) {
                    break;
                }
                IntentHelper.jumpToUri(uri);
                return;
            case "scroll":
                final String data = intent.getStringExtra("scroll_dialog_id");
                // The scroll is queued after the page switch that selectTab queues, so it acts on
                // the session page. selectTab queues nothing when tab 0 is already current.
                selectTab(0, false);
                ApplicationUtil.postToMain(() -> scrollSessionTo(data));
                break;
            case "need_close_current_dialog":
                // 需要关闭当前对话框
                boolean b = getIntent().getBooleanExtra("need_close_current_dialog", false);
                if (b && !TextUtils.isEmpty(getChatId())) {
                    BaseUI.closeActivitiesUntil(getChatId());
                }
                break;
            default:
                break;
        }
    }

    private void handleIntent(Intent intent) {
        try {

            // 如果到了主页，但是却没有登陆，则跳转到登陆页面
            if (!UserAccountManager2.getInstance().isLoggedIn()) {
                gotoLoginActivity();
                return;
            }

            if (UserAccountManager2.getInstance().isSessionValid()) {
                gotoSuspendActivity();
                return;
            }


            if (intent == null) {
                return;
            }

            final String dialog_id = intent.getStringExtra("dialog_id");

            if (TextUtils.isEmpty(dialog_id))  // 表示不需要打开 dialog
            {
                // 从折叠通知点过来，清空通知
                if (intent.getBooleanExtra(FROM_SHRINK_NOTICE_EXTRA, false)) {
                    NoticeManager3.getInstance(CurrentUser.getUserId()).dismissNotifications();
                }
                handleAction(intent);
            } else {
                // user_id defaults to -1 and message_id to 0, so a missing user_id skips sending
                // the notification message.
                long user_id = intent.getLongExtra("user_id", -1);
                String message = intent.getStringExtra("notification_message"); // 通知打开
                final long messageId = intent.getLongExtra("message_id", 0L);

                // The conversation is looked up asynchronously and opened in the callback.
                ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationWithCallback(dialog_id, false, conversation
                        -> openConversation(message, user_id, messageId, conversation));
            }
        } catch (Exception e) {
            // Any exception while handling the intent is logged and dropped.
            LogUtils.logException(e);
        }
    }

    private void openConversation(String message, long user_id, long messageId, Conversation conversation) {
        // A conversation that cannot be found opens nothing.
        if (conversation == null) {
            return;
        }

        // Topic category dialogs use their own open path and never send the notification message.
        if (conversation.isTopicCategoryDialog()) {
            RecentConversationKt.openConversation(conversation, this);
        } else {
            // The text is sent only when the notification carried a message and a positive
            // user_id.
            if (!TextUtils.isEmpty(message) && user_id > 0) {
                TextMessageSender.sendTextMessages(user_id, conversation.getNormalizedDialogId(),
                        String.valueOf(conversation.getReadTime()), ConversationManager.getSessionType(conversation), message);
            }

            // 转到聊天窗口
            openConversation(conversation, FitsMode.NONE_ANIM, messageId, 0L, null);
            EventActionManager.sendEvent(new EventActionManager.Event(CurrentUser.getUserId(), "action_main_close_dialog"));
        }
    }

    public static MainActivity getInstance() {
        return sInstance;
    }

    /**
     * The main page while it is alive, else null.
     */
    public static MainActivity getActiveMainActivity() {
        MainActivity main = sInstance;
        return main == null || main.isFinishing() || main.isDestroyed() ? null : main;
    }

    /**
     * Brings the main page up with the chat list scrolled to the dialog (see handleAction "scroll").
     */
    public static void openScrollToDialog(Context context, String dialogId) {
        Intent intent = new Intent("scroll");
        intent.putExtra("scroll_dialog_id", dialogId);
        startMainWithIntent(context, intent);
    }

    private void onUserReady(Boolean succeed, Boolean changeUser) {
        // Both callback values are ignored here; routing always runs with the permission request.
        routeByLoginState(true);

        if (AppearanceManager.isRecreatePendingFlag()) {
            AppearanceManager.finishSkinUpdate(CurrentUser.getUserId());
            selectTab(2, true);
        }

        setBehindKeyboardColor(getResources().getColor(R.color.white));
    }

    /**
     * succeed is false only when an asynchronous user switch failed; nothing is handled then.
     */
    private void onCurrentUserChecked(Intent intent, Boolean succeed, Boolean changeUser) {
        SectionCostMonitor.logCost("changeUser", "checkCurrentUser callBack");
        if (!succeed) {
            return;
        }

        if (intent.getBooleanExtra("fromNotice", false)) {
            hideKeyboard();
        }
        if ("fromLock".equals(intent.getStringExtra("skip_type"))) {
            if (LockManager.getInstance().isDestroyedMode()) {
                NoticeManager3.cancelAllNotifications();
            }
            routeByLoginState(true);
        } else if ("fromLogin".equals(intent.getStringExtra("skip_type"))) {
            // After login the stored main tab is reset to the chats tab.
            HistoryStackManager.saveMainTableIndex(0);
            AndroidMPermissionHelper.requestPermissions(this, null, "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE");
            routeByLoginState(true);
        } else if (mSplash == null) {
            initMainPage(getIntent());
        } else {
            // A changed user needs observers and fragments reset before the intent is handled.
            if (changeUser) {
                resetForNewUser(getIntent());
            } else {
                handleIntent(intent);
                handlePendingCall();
            }
            // This leaves edit mode after the new intent has been handled.
            isFolderShowing();
        }
    }

    private void refreshSessionFragment() {
        sessionFragment.onMainShown();
    }

    private void refreshContactFragment() {
        contactFragment.onMainShown();
    }

    private void setPagerItem(int currentTab) {
        // 关闭平滑切换
        mViewPagerMain.setCurrentItem(currentTab, false);
    }

    private boolean onTabClicked(MainTabLayout.TabItem item) {
        // This local currentTab shadows the field. The field is only changed through switchToTab
        // and selectTab.
        int currentTab;
        if (item == null) {
            return false;
        }
        // 会话 tab 下存在第二个窗口时，先关闭第二个窗口，不切换 tab
        if (item.getItemId() == R.id.nv_menu_session && handleBack(true)) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.nv_menu_session:
                currentTab = 0;
                break;
            case R.id.nv_menu_contacts:
                currentTab = 1;
                break;
            case R.id.nv_menu_settings:
                currentTab = 2;
                break;
            default:
                // An unknown tab id maps to -1, which switchToTab ignores, but the tap still
                // counts as handled.
                currentTab = -1;
                break;
        }
        switchToTab(currentTab);
        return true;
    }

    /**
     * Reached from tab taps and from the EVENT-UI-MAIN-SWITCH-PAGE event. Tapping the current tab
     * acts on that page instead of switching.
     */
    private void switchToTab(int currentTab) {
        switch (currentTab) {
            case 1:
                if (this.currentTab == 1) {
                    if (contactFragment != null) {
                        contactFragment.refreshIndexPlugin();
                    }
                } else {
                    selectTab(1, false);
                }
                break;
            case 0:
                if (this.currentTab == 0) {
                    if (sessionFragment != null) {
                        // A tap on the current session tab enters edit mode when there is a
                        // selection; otherwise it returns to the first page.
                        if (sessionFragment.hasActiveSelection()) {
                            sessionFragment.setFolderEditable(true);
                        } else {
                            sessionFragment.handleBackToFirstPage();
                        }
                    }
                } else {
                    selectTab(0, false);
                }
                break;
            case 2:
                // 点击设置如果当前在设置，直接滚动到顶部
                if (this.currentTab == 2) {
                    if (settingsFragment != null) {
                        settingsFragment.scrollToTop();
                    }
                } else {
                    selectTab(2, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: close an open folder, then session, contacts, and finally the settings
     * tap counter.
     */
    private boolean onTabInterceptSelect(MainTabLayout.TabItem item, boolean tapped) {
        if (item.getItemId() == R.id.nv_menu_session) {
            if (handleBack(true)) {
                return false;
            }
        }

        if (item.getItemId() == R.id.nv_menu_session && sessionFragment != null) {
            // A double tap on the session tab returns to the first page, then toggles or enables
            // edit mode.
            if (tapped) {
                if (sessionFragment.handleBackToFirstPage()) {
                    if (!sessionFragment.handleEditToggle(true)) {
                        sessionFragment.setFolderEditable(true);
                    }
                }
                return false;
            } else {
                return onTabClicked(item);
            }
        }

        if (item.getItemId() == R.id.nv_menu_contacts && contactFragment != null) {
            if (tapped) {
                contactFragment.refreshIndexPlugin();
            } else {
                return onTabClicked(item);
            }
        }

        // 连续点击设置
        if (item.getItemId() == R.id.nv_menu_settings && settingsFragment != null) {
            settingsTapCount++;
            // The fifth tap posts no new timer, but the one posted on the fourth tap still runs
            // with a count of 5. For example, taps at 0, 200, 400, 600 and 800 ms fire the timer
            // at 1100 ms, which takes the five-tap branch.
            if (settingsTapCount < 5) {
                // Each tap below five restarts the 500 ms window, so the runnable only sees the
                // final count of a burst of taps.
                getMainHandler().removeCallbacks(settingsTapRunnable);
                getMainHandler().postDelayed(settingsTapRunnable, 500);
                return true;
            }
        }
        return false;
    }

    // 单击设置刷新，连续点击 5 次触发 onSecretTapComplete
    public Runnable settingsTapRunnable = new Runnable() {
        @Override
        public void run() {

            // If the activity is gone, the count is reset and settingsFragment is not touched.
            if (isFinishing() || isDestroyed()) {
                settingsTapCount = 0;
                return;
            }

            // Exactly one tap refreshes the settings page. Two to four taps only reset the count.
            if (settingsTapCount == 1) {
                // 单击刷新
                settingsFragment.refreshData();
                settingsFragment.scrollToTop();
            } else if (settingsTapCount >= 5) {
                onSecretTapComplete();
            }

            settingsTapCount = 0;
        }
    };

    @OnClick({R.id.read_all_tv, R.id.main_archive_tv, R.id.delete_iv, R.id.edit_ok_iv})
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.delete_iv:
                if (sessionFragment != null) {
                    sessionFragment.clearSelection();
                }
                break;

            case R.id.read_all_tv:
                if (sessionFragment != null) {
                    sessionFragment.notifyFolderShown();
                }
                break;

            case R.id.main_archive_tv:
                if (sessionFragment != null) {
                    sessionFragment.markAllRead();
                }
                break;

            case R.id.edit_ok_iv:
                isFolderShowing();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: open folders close first, the unread observer moves from the old user to the
     * new one, pages and tabs refresh, and only then is the intent handled.
     */
    private void resetForNewUser(Intent intent) {
        handleBack(false);
        BaseApplication.active = false;
        EventActionManager.sendEvent(new EventActionManager.Event(CurrentUser.getUserId(), "action_main_close_dialog"));

        // 用户改变时重新注册监听
        long old_user_id = this.accountId;
        // An old id of 0 or less means nothing was registered, so nothing is removed.
        if (old_user_id > 0) {
            removeUnreadObserver(old_user_id);
        }
        this.accountId = CurrentUser.getUserId();
        addUnreadObserver(this.accountId);

        if (settingsFragment != null) {
            settingsFragment.onMainShown();
        }
        if (sessionFragment != null) {
            // Refreshes are posted to the main thread rather than run inline.
            ApplicationUtil.postToMain(this::refreshSessionFragment);
        }
        if (contactFragment != null) {
            ApplicationUtil.postToMain(this::refreshContactFragment);
        }

        // 切换用户后需要刷新 tab
        mTabLayout.refreshAllTabs();

        handleIntent(intent);
    }

    int settingsTapCount = 0;

    private void onSecretTapComplete() {
    }

    /**
     * 初始化Main界面：重新注册当前用户的监听并设置界面。
     *
     * @param intent 需要处理的 Intent，可为 null
     */
    private void initMainPage(Intent intent) {
        // initMainPage also runs with a null intent after a language change. That rebuilds tabs,
        // pager and fragments but handles no intent.
        BaseApplication.active = false;

        long old_user_id = this.accountId;
        if (old_user_id > 0) {
            removeUnreadObserver(old_user_id);
        }
        this.accountId = CurrentUser.getUserId();

        setupViews();

        // Registered after setupViews, so the first unread callback finds the tab layout bound.
        addUnreadObserver(this.accountId);

        refreshSettingsFragment();

        handleIntent(intent);
    }

    @Override
    public void onSyncStateChanged(boolean archiveView, boolean smsSyncing) {

        // Needs a logged-in user and bound views; otherwise it does nothing.
        if (!CurrentUser.isLoggedIn()) {
            return;
        }

        if (mTabLayout == null || mEditModeView == null || mEditModeTitleView == null) {
            return;
        }

        // smsSyncing=true hides the tab bar and shows the edit bars; false does the reverse.
        if (smsSyncing) {
            mTabLayout.setVisibility(View.GONE);
            mEditModeView.setVisibility(View.VISIBLE);
            mEditModeTitleView.setVisibility(View.VISIBLE);

        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mEditModeView.setVisibility(View.GONE);
            mEditModeTitleView.setVisibility(View.GONE);
        }


        mArchiveView.setVisibility(archiveView ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置界面数据以及显示状态
     */
    private void setupViews() {
        // Binding must come first because every @BindView field is null until then.
        ButterKnife.bind(this);

        // If the user database is not prepared, the splash stays until an init callback hides it.
        if (DatabaseHelper.isUserPrepared(CurrentUser.getUserId())) {
            mSplash.setVisibility(View.GONE);
        }

        mReadAllView.setText(R.string.str_read_all);
        mArchiveView.setText(R.string.str_archive);
        mDeleteView.setText(R.string.delete);
        mEditOkView.setText(R.string.str_done);

        // Existing tabs are removed so that repeated setupViews calls do not duplicate them.
        mTabLayout.removeAllViews();
        mTabLayout.addTab(R.id.nv_menu_session, R.drawable.menu_session_selecter, ApplicationUtil.getResources2().getString(R.string.chat), this::onSessionTabReselected);
        mTabLayout.addTab(R.id.nv_menu_contacts, R.drawable.menu_contact_selecter, ApplicationUtil.getResources2().getString(R.string.contact));
        mTabLayout.addTab(R.id.nv_menu_settings, R.drawable.menu_user_selecter, ApplicationUtil.getResources2().getString(R.string.setting));

        mViewPagerMain.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mViewPagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                mTabLayout.setItemSelected(position);
                // Leaving the session tab exits edit mode and dismisses click toasts.
                if (currentTab != 0) {
                    isFolderShowing();
                    ClickToast.dismissAllToasts();
                } else {
                    if (sessionFragment != null) {
                        sessionFragment.refreshSelectedFolderState();
                    }
                    long offset = ConversationManager.getDialogsOffset(accountId);
                    // A dialogs offset of zero or less marks the conversation store as not loaded.
                    if (offset <= 0) {
                        ConversationRouter.getConversationStore(accountId).setLoaded(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 keeps all three pages alive from any tab.
        mViewPagerMain.setOffscreenPageLimit(2);

        mTabLayout.setTableClickListener(new MainTabLayout.TableClickListener() {
            @Override
            public boolean onTabDoubleTap(MainTabLayout.TabItem item, boolean tapped) {
                return onTabInterceptSelect(item, tapped);
            }

            @Override
            public boolean onTabSingleTap(MainTabLayout.TabItem item) {
                return onTabClicked(item);
            }

            @Override
            public void onTabClick(MainTabLayout.TabItem item) {
                if (item.getItemId() == R.id.nv_menu_session && currentTab == 0 && sessionFragment != null) {
                    editDialog = new FolderMenuDialog2(item.view, sessionFragment).withCancelable(true);
                    editDialog.show();
                } else if (item.getItemId() == R.id.nv_menu_settings) {
                    new AccountSwitchDialog(item.view, true).show();
                }
            }
        });

        // currentTab is reset to -1 so selectTab always applies the stored index, even when it
        // equals the old value.
        currentTab = -1;
        int mainTableIndex = HistoryStackManager.getMainTableIndex();
        if (mViewPagerMain.getCurrentItem() != mainTableIndex) {
            mViewPagerMain.setCurrentItem(mainTableIndex);
        }
        selectTab(mainTableIndex, true);
        onTabSelected(R.id.nv_menu_session, ConversationRouter.getConversationStore(CurrentUser.getUserId()).getUnreadManager().getTotalUnread());
        onTabSelected(R.id.nv_menu_contacts, ContactManager.getInstance(CurrentUser.getUserId()).getTotalRequestCount());
    }


    private void scrollSessionTo(String data) {
        if (sessionFragment != null) {
            sessionFragment.openConversation(data);
        }
    }

    public static Intent createMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent createSessionIntent(Context context, long uid, String dialog_id) {
        Intent intent = createMainIntent(context);
        intent.putExtra("user_id", uid);
        intent.putExtra("dialog_id", dialog_id);
        return intent;
    }

    public static Intent createMessageIntent(Context context, long uid, String dialog_id, long messageTime) {
        Intent intent = createSessionIntent(context, uid, dialog_id);
        // messageTime is stored as message_id and read back as messageId in handleIntent.
        intent.putExtra("message_id", messageTime);
        return intent;
    }

    public static TargetIntent createSessionTarget(Context context, long uid, String dialog_id) {
        TargetIntent intent = new TargetIntent(MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_id", uid);
        intent.putExtra("dialog_id", dialog_id);
        return intent;
    }

    public static TargetIntent createMessageTarget(Context context, long uid, String dialog_id, long messageTime) {
        TargetIntent intent = createSessionTarget(context, uid, dialog_id);
        intent.putExtra("message_id", messageTime);
        return intent;
    }

    public static void startScrollToDialog(Context context, String dialogId) {
        Intent intent = createMainIntent(context);
        intent.setAction("scroll");
        intent.putExtra("scroll_dialog_id", dialogId);
        context.startActivity(intent);
    }

    private void onSessionTabReselected(int prevState) {
        if (sessionFragment != null) {
            sessionFragment.clearFolderContent();
        }
    }

    /**
     * Does nothing when the tab is already current. With updateSelection false, the field is
     * updated later by onPageSelected when the pager moves. The index is saved before the switch
     * is posted.
     */
    public void selectTab(int tab, boolean updateSelection) {
        if (currentTab != tab) {
            if (updateSelection) {
                currentTab = tab;
                mTabLayout.setItemSelected(tab);
            }
            HistoryStackManager.saveMainTableIndex(tab);
            ApplicationUtil.postToMain(() -> setPagerItem(tab));
        }
    }

    @Override
    public void onTabSelected(int tabId, int count) {
        if (mTabLayout != null) {
            // 屏蔽隐私区锁定时未读
            if (LockManager.getInstance().isDestroyedMode()) {
                count = 0;
            }
            mTabLayout.setBadgeCount(tabId, count);
        }
    }

    @Override
    public void onLoadFinished() {
        sessionFragment.refreshTitleFromMain();
    }

    @Override
    public boolean handleBack(boolean back) {
        // Opened topic data is cleared first so finishIfUnhandled sees no open topic. The return
        // value reports whether the session fragment handled the back.
        pageHelper.clear();

        boolean refreshed = sessionFragment != null && sessionFragment.refreshSelectedFolder(back);
        finishIfUnhandled();
        return refreshed;
    }

    // 没有打开的聊天、文件夹和话题时移除返回回调
    private void finishIfUnhandled() {
        if (!isChatShowing) {
            if ((sessionFragment == null || !sessionFragment.isEditing()) && !pageHelper.isValid()) {
                removeBackCallback();
            }
        }
    }

    @Override
    public void onConversationUpdated(String dialog_id, Conversation talk) {
        // An opened or updated topic makes back close it, so the back callback is registered.
        pageHelper.update(CurrentUser.getUserId(), dialog_id, talk);

        if (sessionFragment != null) {
            sessionFragment.updateTitleText();
        }
        registerBackCallback();
    }

    @Override
    public boolean isFolderShowing() {
        onSyncStateChanged(true, false);
        onRecentChatsLoaded(new ArrayList<>());
        // 是否在编辑状态
        boolean editing = sessionFragment != null && sessionFragment.exitEditAll();
        finishIfUnhandled();
        return editing;
    }

    @Override
    public void onTitleChanged(String title) {
        // Entering edit mode shows the edit bars; the archive button appears only for the "All"
        // title.
        onSyncStateChanged(TextUtils.equals(title, "All"), true);
        if (sessionFragment != null) {
            sessionFragment.enterEditMode();
        }
        registerBackCallback();
    }

    @Override
    public void onRecentChatsLoaded(List<ConversationItem> convList) {
        int count = convList.size();
        // 是否有未读
        boolean hasEnableUnread = false;
        // An empty selection clears the text. For example, 3 selected uses the plural string with
        // 3.
        if (count == 0) {
            mEditSelectedCountTv.setText("");
        } else {
            mEditSelectedCountTv.setText(getResources().getQuantityString(R.plurals.str_chat_selected_count, count, count));
        }

        boolean hasEnableDelete = false;

        for (ConversationItem item : convList) {
            // Read-all is enabled when any selected item is unread or pinned; delete when any item
            // is a normal conversation. The loop stops once both are true.
            if (item.hasUnread() || item.isPinned()) {
                hasEnableUnread = true;
            }
            if (item.getConversation().isNormalConversation()) {
                hasEnableDelete = true;
            }
            if (hasEnableUnread && hasEnableDelete) {
                break;
            }
        }

        // 根据选中项设置按钮状态
        mReadAllView.setEnabled(hasEnableUnread);
        mReadAllView.setTextColor(ContextCompat.getColor(this, hasEnableUnread ? R.color.btn_text_enable : R.color.btn_text_disable));
        mArchiveView.setTextColor(ContextCompat.getColor(this, count <= 0 ? R.color.btn_text_disable : R.color.btn_text_enable));

        mDeleteView.setTextColor(ContextCompat.getColor(this, hasEnableDelete ? R.color.color_day_ff5454 : R.color.btn_text_disable));
        mDeleteView.setEnabled(hasEnableDelete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The update helper sees every result first. An appearance result consumed here skips the
        // overlay permission check.
        if (updateHelper != null) {
            updateHelper.onActivityResult(requestCode, resultCode, data, MainActivity::logUpdatePercent);
        }

        if (AppearanceManager.handleActivityResult(accountId, this, requestCode, resultCode, data)) return;

        // 悬浮窗权限申请返回
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            if (OverlayPermissionHelper.hasFloatViewPermission(this)) {
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                handlePendingCall();
            } else {
                PopTipUtils.showShortToastRes(R.string.macall_permission_error);
            }
        }
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    public void onBackPressed() {

        // Back is ignored entirely while the session is not logged in.
        if (!UserAccountManager2.getInstance().isSessionLoggedIn()) {
            return;
        }

        // Back is handled in order: fits layout, edit mode, open folder. If none applies, the task
        // moves to the back instead of finishing.
        if (!mFitsLayout.onBackPressed() && !isFolderShowing() && !handleBack(true)) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment state is removed after super has written it into the bundle.
        AppearanceHelper.removeFragmentState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeChangeReceiverHelper.unregisterReceiver(MyApplication.getInstance4(), timeChangedReceiver);
        unregisterListeners();
        // Mirrors the increment in onCreate, which is also limited to non-root instances.
        if (!isRootTask) launchCount--;
        // A newer instance may already have replaced sInstance, so it is only cleared when it
        // still points here.
        if (sInstance == this) sInstance = null;
        if (callDialog != null && callDialog.isShowing()) {
            callDialog.dismiss();
            callDialog = null;
        }

        // Stops a pending storage check from running after destroy.
        if (initRunnable != null) getMainHandler().removeCallbacks(initRunnable);
    }

    private Runnable initRunnable;
    SystemTimeChangedReceiver timeChangedReceiver;

    public void unregisterListeners() {
        // 注销之前的数据
        if (CurrentUser.isLoggedIn()) BaseUI.finishCurrentChatActivity();
        // The current listenerTag is used. registerEventListeners replaces it on every call, so
        // these must be removed before registering again.
        EventBus.getInstance().unsubscribe("UI-CHT-UPDT-INF", this.listenerTag);
        EventBus.getInstance().unsubscribe("CTT-ADD-BLL", this.listenerTag);
        EventBus.getInstance().unsubscribe("K_VERSION_UPDATE_TIPS", this.listenerTag);
        EventBus.getInstance().unsubscribe("SET-SKIN-UPDT", this.listenerTag);
        EventBus.getInstance().unsubscribe("SET-FONT-SIZE-MAIN", this.listenerTag);
        EventBus.getInstance().unsubscribe("SET-UPDT-LANGUAGE", this.listenerTag);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_-1002", this.listenerTag);
        if (eventSubscription != null) {
            EventActionManager.removeObserver(eventSubscription);
        }
    }

    private EventBus.EventCallback chatContentListener;

    private void registerEventCallbacks() {

        registerEventListeners();
        // A new observer is built per call for the current accountId; unregisterListeners removes
        // only the latest one.
        eventSubscription = new EventActionManager.Observer(accountId)
                .addHandler("EVENT-UI-MAIN-SWITCH-PAGE", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        // The event data must be a non-null Integer tab index; other indexes are
                        // ignored by switchToTab.
                        int tab = (Integer) event.getData();
                        switchToTab(tab);
                    }
                });
        EventActionManager.addObserver(eventSubscription);
    }

    private void registerEventListeners() {
        // The callback is created once and reused for every subscription.
        if (chatContentListener == null) {
            chatContentListener = new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (!(event.target instanceof String)) {
                        return;
                    }

                    // Skin events are consumed here and go no further.
                    if (AppearanceManager.handleSkinEvent(MainActivity.this, event)) {
                        return;
                    }

                    if (event.target.equals("CTT-ADD-BLL")) {
                        List<ContactBean> users = (List<ContactBean>) event.payload;
                        if (users == null || users.size() == 0) {
                            return;
                        }
                        for (int i = 0; i < users.size(); i++) {
                            ContactBean bean = users.get(i);
                            if (bean != null) {
                                ContactUtils.closeChatByContact(accountId, bean.getContactIdL());
                            }
                        }
                    } else if (event.target.equals("K_VERSION_UPDATE_TIPS")) {
                        // 刷新设置的版本更新提示
                        refreshSettingsFragment();
                    } else if (event.target.equals("database_init_done")) {
                        // Only the current user's init completion (id in event.delay) counts. The
                        // listener then unsubscribes from this topic, so it fires once.
                        if (event.delay == CurrentUser.getUserId()) {
                            if (TextUtils.isEmpty(getIntent().getStringExtra("dialog_id"))) {
                                HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).onActivityResumed(MainActivity.this);
                            }
                            EventBus.getInstance().unsubscribe("database_init_done", listenerTag);
                        }
                    } else if (event.target.equals("SET-UPDT-LANGUAGE")) {
                        // The locale is applied before the page is rebuilt, so new tab titles use
                        // it. The rebuild passes a null intent, so nothing is handled again.
                        MultiLanguageUtil.applyLocale(MainActivity.this);
                        initMainPage(null);
                        selectTab(2, true);
                        NoticeManager3.refreshAllNotices();
                    } else if (event.target.equals("TCP_NTF_RS_-1002")) {
                        NoticeManager3.getInstance(accountId).showNotice(
                                NoticeBuilder.create().setContentTitle(getString(R.string.test_notification_successful))
                        );
                    }
                }

                @Override
                public void onObserverException(String s) {

                }
            };
        }

        // A time-based tag gives each registration its own key.
        listenerTag = MainActivity.class.getSimpleName() + System.currentTimeMillis();
        EventBus.getInstance().subscribe("CTT-ADD-BLL", listenerTag, false, chatContentListener);
        EventBus.getInstance().subscribe("K_VERSION_UPDATE_TIPS", listenerTag, false, chatContentListener);
        EventBus.getInstance().subscribe("SET-SKIN-UPDT", listenerTag, false, chatContentListener);
        EventBus.getInstance().subscribe("SET-FONT-SIZE-MAIN", listenerTag, false, chatContentListener);
        EventBus.getInstance().subscribe("SET-UPDT-LANGUAGE", listenerTag, false, chatContentListener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_-1002", listenerTag, false, chatContentListener);
        // Subscribed only while the user database is not ready.
        if (!DatabaseHelper.isUserReady(CurrentUser.getUserId()))
            EventBus.getInstance().subscribe("database_init_done", listenerTag, false, chatContentListener);
    }

    private String listenerTag;

    @Override
    protected void onNewIntent(Intent intent) {
        // The history stacks are cleared on every new intent, even when the lock returns early.
        HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).clearStacks();
        super.onNewIntent(intent);
        // While the lock applies, the new intent is neither stored nor handled.
        if (LockManager.getInstance().shouldLock()) {
            return;
        }
        removeBackCallback();
        // The intent is stored before user handling because later steps read getIntent().
        setIntent(intent);
        // 切换用户操作
        SectionCostMonitor.logCost("changeUser", "onNewIntent");
        handleUserChange(intent, (succeed, changeUser) -> onCurrentUserChecked(intent, succeed, changeUser));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SectionCostMonitor.logCost("show_main", "onResume");
        refreshSettingsFragment();

        HistoryStackManager.getHistoryManager(CurrentUser.getUserId()).onActivityResumed(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClickToast.dismissAllToasts();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After restore, routing runs without a permission request. The depot of a logged-in user
        // is recycled.
        routeByLoginState(false);

        if (CurrentUser.getUserId() > 0) {
            Depot.getInstance(CurrentUser.getUserId()).recycle();
        }
    }

    private void refreshSettingsFragment() {
        if (settingsFragment != null) {
            settingsFragment.refreshBadges();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        setUseAppearance(true);
    }

    @Override
    public void onChatCleared() {
        super.onChatCleared();
        finishIfUnhandled();
    }

    @Override
    public void onChatClosed() {
        registerBackCallback();
    }

    @Override
    public void onChatOpened(String dialog_id) {
        super.onChatOpened(dialog_id);
        registerBackCallback();
    }

    public void gotoLoginActivity() {
        LogUtils.debug(logTag, "MainActivity==========gotoLoginAct==========");
        UpdateVersionUtil.INSTANCE.registerEventObservers();
        LoginActivity.start(this);
    }

    public void gotoSuspendActivity() {
        LogUtils.debug(logTag, "MainActivity============gotoUserSuspendActivity===========");
        UserSuspendActivity.start(this);
    }

    @Override
    public OpenedTopicData getMainPresenter() {
        // Only the session tab gets the live topic data; other tabs get a fresh empty instance, so
        // changes to it are not kept.
        if (getCurrentFragment() == sessionFragment) {
            return pageHelper;
        }
        return new OpenedTopicData();
    }
}
