/*
 * Builds the "more settings" screen: version check and update-download progress, the auto-update
 * switch, log upload, sharing, the laboratory entry, local and Firebase log switches, and the
 * dedicated network status. onCreate binds views with ButterKnife and then takes one of two paths.
 * In proxy mode, started through startForProxy, it hides every row except the proxy setting.
 * Otherwise it wires all rows in setupViews, registers downloadCallback with the shared
 * UpdateDownloadManager and handles any install_action extra. Download events swap the
 * check-version row and the progress row through showProgress, which also drives
 * showCheckingIndicator. The listener is removed in onDestroy, and getScrollContainer hands the
 * scroll root to the ViewIdSearchableSettingsActivity superclass.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.ViewUtils;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.NetworkHelper;
import com.im.common.util.ShareUtils;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.utils.ContactUtils;
import com.im.main.CrashHandler;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingLayout;
import com.im.setting.laboratory.LaboratoryActivity;
import com.im.setting.manager.SettingManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.search.ViewIdSearchableSettingsActivity;
import com.im.setting.updateapk.ReleaseLogsDialog;
import com.im.setting.updateapk.RoundProgressBar;
import com.im.setting.updateapk.UpdateDownloadManager;
import com.im.setting.updateapk.UpdateVersionUtil;
import com.im.setting.updateapk.VersionUpdateCache;

public class SettingMoreActivity extends ViewIdSearchableSettingsActivity {
    /**
     * Starts this screen in proxy mode. onCreate then skips all other setup, including registering
     * the download listener and handling install_action.
     */
    public static void startForProxy(Context context) {
        Intent intent = new Intent(context, SettingMoreActivity.class);
        intent.putExtra(FOR_PROXY_EXTRA, true);
        context.startActivity(intent);
    }


    @BindView(R.id.fl_auto_update)
    SettingCheckable flAutoUpdate;
    @BindView(R.id.fl_check_version)
    View flCheckVersion;
    @BindView(R.id.tv_cur_version)
    TextView tvCurVersion;
    @BindView(R.id.pb_check)
    ProgressBar pbCheck;
    @BindView(R.id.rpb_progress)
    RoundProgressBar rpbProgress;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.iv_cancel_download)
    ImageView ivCancelDownload;
    @BindView(R.id.ll_progress)
    LinearLayout llProgress;
    @BindView(R.id.fl_upload_log)
    FrameLayout flUploadLog;
    @BindView(R.id.update_tips)
    View updateTips;
    @BindView(R.id.laboratory)
    View mLaboratory;

    @BindView(R.id.local_log)
    MNewUISwitchButton mLocalLog;
    @BindView(R.id.firebase)
    MNewUISwitchButton mFirebase;
    @BindView(R.id.layout_local_log)
    View mLayoutLocalLog;
    @BindView(R.id.layout_firebase)
    View mLayoutFirebase;

    @BindView(R.id.tell_friend)
    AppCompatTextView tellFriend;

    /**
     * Intent extra key read in onCreate; a missing extra or false means the full settings screen.
     */
    private static final String FOR_PROXY_EXTRA = "forProxy";

    /**
     * Only registered in full mode and removed in onDestroy, so the singleton manager stops
     * calling into this activity's views once it is destroyed.
     */
    private final UpdateDownloadManager.UpdateDownloadListener downloadCallback = new UpdateDownloadManager.UpdateDownloadListener() {

        @Override
        public void onDownloadFailed(String error, boolean shouldShowBottomTips) {
            if (!TextUtils.isEmpty(error)) {
                PopTipUtils.showShortToast(error);
            }
            showProgress(false);
        }

        @Override
        public void onDownloadProgress(int progress) {
            showProgress(true);
            rpbProgress.setProgress(progress);
            tvProgress.setText(progress + "%");
        }

        @Override
        public void onDownloadSuccess(String filePath, String md5) {
            showProgress(false);
        }

        @Override
        public void onCancel() {
            showProgress(false);
        }
    };

    /**
     * The row shows only when the cached TcpClient config version is at least 100000; 99999 hides
     * it and returns before the config and state texts are touched. Any connect state other than
     * disConnect counts as available and uses the theme color; disConnect uses the negative color.
     */
    private void refreshDedicatedNetwork() {
        boolean showDNS = TcpClient.getCachedVersion() >= 100000;

        ViewKt.setVisible(findViewById(R.id.dedicatedNetwork), showDNS);
        if (!showDNS) return;

        int version = TcpClient.getCachedVersion();
        LogUtils.info("BF109", "net config version: " + version);
        ((TextView) findViewById(R.id.dedicatedNetworkConfig)).setText(getString(
                R.string.nt_dedicated_network,
                getString(R.string.dedicated_network_use),
                version));

        boolean isConnected = TcpClient.getInstance(CurrentUser.getUserId()).getConnectState() != TcpClient.ConnectState.disConnect;
        TextView state = ((TextView) findViewById(R.id.dedicatedNetworkState));
        state.setText(isConnected ? R.string.lp_available : R.string.lp_unavailable);
        state.setTextColor(isConnected ? AppearanceManager.getThemeColor() : ContextCompat.getColor(this, R.color.negative));
    }

    /**
     * Joins the localized label and the app version name with a single space, shown in
     * tvCurVersion.
     */
    private String getVersionText() {
        String curVersion = AppUtils.getVersionName();
        String version = getString(R.string.setting_update_version_name);
        return version + " " + curVersion;
    }

    /**
     * Passes the install_action extra to FileOpenUtil.openFile. A null intent or a missing or
     * empty extra does nothing. Called from onCreate in full mode and from onNewIntent in both
     * modes.
     */
    private void handleInstallAction(Intent intent) {
        if (intent == null) {
            return;
        }
        String installAction = intent.getStringExtra("install_action");
        if (!TextUtils.isEmpty(installAction)) {
            FileOpenUtil.openFile(installAction, null);
        }
    }

    /**
     * Returns null for a null context. When BaseActivity.instance is null it adds NEW_TASK, which
     * Android needs to start an activity from a context outside an activity task, plus CLEAR_TOP.
     * The install_action extra is later read by handleInstallAction.
     */
    public static Intent createInstallIntent(Context context, String installAction) {
        if (context == null) {
            return null;
        }
        final Intent intent = new Intent(context, SettingMoreActivity.class);
        if (BaseActivity.instance == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("install_action", installAction);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings);
        TitleBarBuilder titleBar = new DefaultTitleBarBuilder();
        titleBar.titleRes = R.string.more;
        // The toolbar id comes from com.dorlalor.im.R, not com.im.R.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar);
        // Must follow setContentView because it looks the views up in the inflated layout. Every
        // @BindView field is null before this call.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A null intent or a missing extra falls back to full mode.
        final boolean forProxy = (intent != null && intent.getBooleanExtra(FOR_PROXY_EXTRA, false));
        if (forProxy) {
            // Proxy mode: only the proxy setting stays visible
            ViewGroup content = ((SettingLayout) findViewById(R.id.scrollRoot)).getContentView();
            // Only direct children of the content view are checked, so a row nested inside another
            // child follows its parent's visibility.
            for (int idx = 0; idx < content.getChildCount(); ++idx) {
                final View child = content.getChildAt(idx);
                ViewKt.setVisible(child, child.getId() == R.id.proxySetting);
            }
        } else {
            setupViews();
            UpdateDownloadManager.INSTANCE.addUpdateDownloadListener(downloadCallback);
            initAutoUpdate();
            // In proxy mode the install extra from the launching intent is not handled here,
            // though onNewIntent still handles later intents.
            handleInstallAction(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so the shared manager no longer holds this
        // destroyed activity.
        UpdateDownloadManager.INSTANCE.removeUpdateDownloadListener(downloadCallback);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers an already running instance that receives a new intent, for example one built by
        // createInstallIntent.
        handleInstallAction(intent);
    }

    /**
     * The switch is set from VersionUpdateCache before its listener is attached, so the initial
     * value is not written back. Each later toggle stores the new value.
     */
    private void initAutoUpdate() {
        final boolean autoUpdate = VersionUpdateCache.INSTANCE.isAutoUpdateEnabled();
        flAutoUpdate.setChecked(autoUpdate);
        flAutoUpdate.setOnCheckedChangeListener((view, checked) -> VersionUpdateCache.INSTANCE.setAutoUpdateEnabled(checked));
        tvCurVersion.setText(getVersionText());
    }

    private void setupViews() {
        // Only the auto-update row is hidden on the Google Play channel; the rest of the update UI
        // is still wired.
        if (UpdateVersionUtil.INSTANCE.isGooglePlayChannel()) {
            flAutoUpdate.setVisibility(View.GONE);
        }

        // Resets the ring to 0 of 100 so a stale value is not shown before the first progress
        // event.
        rpbProgress.setMaxProgress(100);
        rpbProgress.setProgress(0);
        tvProgress.setText(0 + "%");

        // The check runs only when the DNS address is non-empty and the network is connected. Each
        // failed condition shows its own toast and returns before the indicator appears.
        flCheckVersion.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                // 1. 判断DNS是否可用?
                if (TextUtils.isEmpty(NetworkHelper.getInstance().getDnsAddress())) {
                    PopTipUtils.showShortToastRes(R.string.dns_is_not_available);
                    return;
                }

                // 2. 判断网络是否可用?
                if (!NetworkUtils.isConnected()) {
                    PopTipUtils.showShortToastRes(R.string.common_network_unavailable);
                    return;
                }

                // 3. 发起版本更新检查请求
                showCheckingIndicator(true);

                // Clears the update tip both in the cache and on screen, so onResume will not show
                // it again.
                VersionUpdateCache.INSTANCE.setUpdateTipsEnabled(false);
                updateTips.setVisibility(View.GONE);

                UpdateVersionUtil.INSTANCE.checkUpdateVersion(false, false, false, null);
            }
        });

        ivCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false to cancelIfLoggedOut. An onCancel event from the manager restores
                // the check row through downloadCallback.
                UpdateDownloadManager.INSTANCE.cancelIfLoggedOut(false);
            }
        });

        tellFriend.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The share text comes from the more_share_tips format string, filled with the app
                // name and a fixed string in that order.
                String shareTips = String.format(getResources().getString(R.string.more_share_tips), ChatViewUtilities.getAppName(SettingMoreActivity.this), "https://chatapp.example");
                ShareUtils.shareContent(SettingMoreActivity.this, false, shareTips);
            }
        });

        flUploadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.Builder builder = new CommonDialog.Builder(SettingMoreActivity.this);
                builder.setMessageText(getString(R.string.setting_send_log_hint));
                builder.setLeftButtonText(getString(R.string.cancel), null);
                // The dialog cannot be cancelled, so it closes only through its two buttons; the
                // left one has no action.
                builder.setCancelable(false);
                builder.setRightButtonAction(getString(R.string.ok), (dialog, which) -> {
                    // The loading dialog appears before the crash report is sent, and each
                    // callback dismisses it asynchronously.
                    PopTipUtils.showDefaultLoadingDialog();
                    CrashHandler.getInstance().reportCrash(new com.im.setting.crash.CrashHandler.CrashCallback() {
                        @Override
                        public void onSuccess() {
                            // When the activity is already gone, the callback returns before
                            // dismissing the dialog and showing the toast.
                            if (ContactUtils.isActivityGone(SettingMoreActivity.this)) {
                                return;
                            }
                            PopTipUtils.dismissLoadingDialogAsync();
                            PopTipUtils.showShortToastRes(R.string.log_submitted);
                        }

                        @Override
                        public void onFailure() {
                            PopTipUtils.dismissLoadingDialogAsync();
                            PopTipUtils.showShortToastRes(R.string.net_err);

                            if (ContactUtils.isActivityGone(SettingMoreActivity.this)) {
                                return;
                            }
                        }
                    });
                });
                builder.show();
            }
        });

        mLaboratory.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                // The laboratory opens only when LockManager is not in destroyed mode; otherwise
                // the click does nothing.
                if (!LockManager.getInstance().isDestroyedMode()) {
                    LaboratoryActivity.start(SettingMoreActivity.this);
                }
            }
        });

        // Both log-switch rows are hidden, yet their switches are still initialized and wired
        // below.
        mLayoutLocalLog.setVisibility(View.GONE);

        mLayoutFirebase.setVisibility(View.GONE);

        mLocalLog.setChecked(SettingManager.getInstance(CurrentUser.getUserId()).isLocalLogOpen());
        // Writes the key straight into the per-user storage. Switching on also installs
        // CrashHandler; switching off only stores false.
        mLocalLog.setChangedListener((view, isChecked) -> {
            SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putBoolean("SETTING_LOG_LOCAL_IS_OPEN", isChecked);
            if (isChecked) {
                CrashHandler.getInstance().install();
            }

        });

        mFirebase.setChecked(SettingManager.getInstance(CurrentUser.getUserId()).isFirebaseLogOpen());
        // Enabling also turns on Firebase Analytics and Crashlytics collection. Disabling only
        // stores false and leaves collection as it is.
        mFirebase.setChangedListener((view, isChecked) -> {
            SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putBoolean("SETTING_LOG_FIREBASE_IS_OPEN", isChecked);
            if (isChecked) {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
        });


        // The delete row uses a throttled listener; the release-log row below uses a plain one.
        ViewUtils.setThrottledClickListener(
                findViewById(R.id.deleteDedicatedNetwork),
                this::onDeleteDedicatedNetworkClick
        );

        findViewById(R.id.showReleaseLogs).setOnClickListener(this::onShowReleaseLogsClick);

        // Runs last so the dedicated-network rows match the cached version when the screen is
        // created. It also runs again after a removal is confirmed.
        refreshDedicatedNetwork();
    }

    private void onRemoveDedicatedNetworkConfirmed(DialogInterface dialog, int which) {
        // Re-reads the cached version right after the refresh call, so the rows show whatever
        // TcpClient holds at that moment.
        TcpClient.getInstance(CurrentUser.getUserId()).forceRefreshConfig();
        refreshDedicatedNetwork();
    }

    private void onDeleteDedicatedNetworkClick(View view) {
        // The cancel button has a null listener, so it only closes the dialog. OK goes to
        // onRemoveDedicatedNetworkConfirmed.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitleRes(R.string.general_remove);
        builder.setMessageRes(R.string.remove_dedicated_network);
        builder.setRightButtonAction(R.string.ok, this::onRemoveDedicatedNetworkConfirmed);
        builder.setLeftButtonRes(R.string.cancel, null);
        builder.show();
    }

    private void onShowReleaseLogsClick(View view) {
        ReleaseLogsDialog.show(this);
    }

    /**
     * The progress row and the check-version row always swap. show=true also replaces the version
     * text with the spinner, and false restores both.
     */
    public void showProgress(boolean show) {
        if (show) {
            llProgress.setVisibility(View.VISIBLE);
            flCheckVersion.setVisibility(View.GONE);
        } else {
            llProgress.setVisibility(View.GONE);
            flCheckVersion.setVisibility(View.VISIBLE);
        }
        showCheckingIndicator(show);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a tip set or cleared elsewhere is reflected when the user
        // returns.
        updateTips.setVisibility(VersionUpdateCache.INSTANCE.isUpdateTipsEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public @NonNull ViewGroup getScrollContainer() {
        // Returns the same scrollRoot view that onCreate casts to SettingLayout in proxy mode.
        return (ViewGroup) findViewById(R.id.scrollRoot);
    }

    public void showCheckingIndicator(boolean show) {
        if (show) {
            // The spinner tint comes from the per-user SettingManager theme color each time it is
            // shown, while refreshDedicatedNetwork uses AppearanceManager.getThemeColor instead.
            pbCheck.setIndeterminateTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
            pbCheck.setVisibility(View.VISIBLE);
            tvCurVersion.setVisibility(View.GONE);
        } else {
            pbCheck.setVisibility(View.GONE);
            tvCurVersion.setVisibility(View.VISIBLE);
        }
    }
}
