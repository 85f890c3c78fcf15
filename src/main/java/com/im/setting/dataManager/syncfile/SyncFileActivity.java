/*
 * Screen that starts or cancels a file sync run by the per-account SyncFileManager and mirrors its
 * progress. onCreate binds the views, wires the start button and registers an anonymous
 * SyncListener as the manager's delegate. The manager then reports progress, time, size, syncing
 * state and completion through that listener, which rewrites the ring, labels and button. A button
 * press either asks to cancel a running sync, or, once the storage permissions are granted, marks
 * the manager as syncing and starts it on a new thread. onDestroy clears the delegate so the
 * manager no longer holds this screen's listener.
 */
package com.im.setting.dataManager.syncfile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ViewUtils;
import com.im.common.view.BoldTextView;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.dataManager.downloadchatfile.DownloadCFActivity;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import com.util.DialogListeners;

public class SyncFileActivity extends BaseUI {
    private static final int REQUEST_OVERLAY_PERMISSION = 1002;

    private final String TAG = SyncFileActivity.class.getSimpleName();

    @BindView(R.id.sync_view)
    SyncProgressView syncView;
    @BindView(R.id.btv_size)
    BoldTextView btvSize;
    @BindView(R.id.btv_time)
    BoldTextView btvTime;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_start)
    TextView tvStart;

    /**
     * Kept here as well as handed to the manager, and set to null in onDestroy right after the
     * manager's delegate is cleared.
     */
    private SyncListener syncListener;


    /**
     * 显示取消同步确认弹窗
     */
    private void showCancelSyncDialog() {
        // Both ClickCallbacks receive this Long and hand it back as the handleClick argument;
        // neither handler reads it.
        final long value = 1;
        new CommonDialog.Builder(this)
                .setMessageText(getResources().getString(R.string.setting_sync_file_cancel_content))
                .setTitleText(getResources().getString(R.string.setting_sync_file_cancel_title))
                .setRightButtonAction(R.string.setting_sync_msg_cancel_positive,
                        new DialogListeners.ClickCallback<Long>(value) {
                            @Override
                            public void handleClick(Long value, DialogInterface dialog, int which) {
                                // stopSync runs on its own thread while the screen finishes at
                                // once, so closing does not wait for the manager to stop.
                                new Thread(()->{stopSyncTask();}).start();
                                finish();
                            }

                            private void stopSyncTask() {
                                // Uses the same account-ID lookup as start and delegate
                                // registration, so the stop goes to the manager this screen
                                // started.
                                SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).stopSync();
                            }
                        })
                .setLeftButtonRes(R.string.setting_sync_msg_cancel_negative,
                        new DialogListeners.ClickCallback<Long>(value) {
                            @Override
                            public void handleClick(Long value, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable3(false)
                .show();
    }

    /**
     * 关闭下载弹窗页面
     */
    private void finishDownloadActivity() {
        // Only a DownloadCFActivity sitting directly beneath this screen is closed; any other
        // activity there is left open.
        Activity lastTopActivity = ActivityStack.getInstance().getPreviousTop();
        if (lastTopActivity instanceof DownloadCFActivity) {
            lastTopActivity.finish();
        }
    }

    private void bindClickListeners() {
        tvStart.setOnClickListener(v -> onStartClicked(v));
    }


    private void initDelegate() {
        // Each callback writes straight into a view. Only setSyncProgress checks the calling
        // thread itself; the time, size and button callbacks call the TextView setters directly.
        syncListener = new SyncListener() {
            @Override
            public void onProgress(float progress) {
                syncView.setSyncProgress(progress);
            }

            @Override
            public void onTimeUpdated(String time) {
                btvTime.setText(time);
            }

            @Override
            public void onSizeUpdated(String size) {
                btvSize.setText(size);
            }

            @Override
            public void onSyncingChanged(boolean isSyncing) {
                // The syncing branch applies the same bordered Cancel look that onGranted sets.
                // The idle branch restores the filled button, tinted with the user's theme color,
                // with the start label.
                if (isSyncing) {
                    tvStart.setBackgroundResource(R.drawable.sync_btn_bg_with_border);
                    ViewUtils.setBackgroundTint(tvStart, 0x7FFFFFFF);
                    tvStart.setTextColor(ContextCompat.getColor(tvStart.getContext(), R.color.color_ff606266_ffcccccc));
                    tvStart.setText(R.string.cancel);
                    tvTips.setText(R.string.setting_data_chat_syncing_tips);
                } else {
                    tvStart.setBackgroundResource(R.drawable.sync_btn_bg);
                    ViewUtils.setBackgroundTint(tvStart, SettingManager.getInstance(CurrentUser.getUserId())
                            .getThemeColor());
                    tvStart.setTextColor(ContextCompat.getColor(tvStart.getContext(), R.color.white_final));
                    tvStart.setText(R.string.setting_data_sync_start);
                    tvTips.setText(getString(R.string.setting_data_sync_tips));
                }
            }

            @Override
            public void onComplete() {
                // Completion hides the button instead of resetting it, and pins the ring at 100
                // whatever progress was last reported.
                tvTips.setText(R.string.setting_data_chat_sync_finished);
                tvStart.setVisibility(View.GONE);
                syncView.setSyncProgress(100);
                updateSyncState(false);
            }
        };
        // Registered after ButterKnife has bound the views in onCreate, because every callback
        // dereferences them.
        SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).setDelegate(syncListener);
    }

    /**
     * 设置同步状态监听代理
     */
    private void setupSyncListener() {
        initDelegate();
    }

    private void setupToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.setting_data_chat_title;
        // The toolbar ID comes from the com.dorlalor.im R class, not the com.im R used for the
        // rest of this layout.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        setToolbarTitleClick(null);
    }

    private void initViews() {
        setupToolbar();
        bindClickListeners();
    }


    private void updateSyncState(boolean isSyncing) {

    }

    private void onStartClicked(View view) {
        // The manager's own flag decides what the button means, so if this screen is reopened
        // while a sync runs, a press still offers cancellation.
        if (SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).isSyncing()) {
            showCancelSyncDialog();
        } else {
            // A start needs both external-storage permissions. onDenied is empty, so a refusal
            // leaves the screen idle with no message.
            AndroidMPermissionHelper.requestPermissions(this,
                    new AndroidMPermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(boolean permissionGranted) {
                            // The flag is set on the main thread before the worker thread starts,
                            // so an immediate second press already sees isSyncing() true and shows
                            // the cancel dialog instead of starting a second run.
                            SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).setSyncing(true);
                            updateSyncState(true);
                            // 开始同步任务
                            new Thread(()->{startSyncTask();}).start();

                            // Switches the button to the Cancel look here directly rather than
                            // waiting for onSyncingChanged.
                            tvStart.setBackgroundResource(R.drawable.sync_btn_bg_with_border);
                            ViewUtils.setBackgroundTint(tvStart, 0x7FFFFFFF);
                            tvStart.setTextColor(ContextCompat.getColor(tvStart.getContext(), R.color.color_ff606266_ffcccccc));
                            tvStart.setText(R.string.cancel);
                            tvTips.setText(R.string.setting_data_chat_syncing_tips);

                            finishDownloadActivity();
                        }

                        @Override
                        public void onDenied() {
                        }

                        // Runs on the worker thread created in onGranted.
                        private void startSyncTask() {
                            SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).startSync();
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void closeActivity() {
        finish();
    }

    private Dialog permissionDialog = null;

    private void showOverlayPermissionDialog() {
        permissionDialog = null;
        // On API 23 and up the dialog shows the sync-permission text with Allow and Deny, and Deny
        // finishes this screen. Older versions show the overlay confirm text, with the left button
        // given null text and a null listener.
        if (Build.VERSION.SDK_INT >= 23) {
            // Built with BaseActivity.instance as its context, not this activity.
            permissionDialog = (new CommonDialog.Builder(BaseActivity.instance)).setMessageRes(R.string.setting_data_chat_sync_permission).setRightButtonAction(R.string.common_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(SyncFileActivity.this);
                    if (intent != null) {
                        try {
                            // 1002 equals REQUEST_OVERLAY_PERMISSION; onActivityResult only passes
                            // the result on to the superclass.
                            SyncFileActivity.this.startActivityForResult(intent, 1002);
                        } catch (Exception e) {
                            // The dialog is already dismissed at this point, so a failed launch
                            // only leaves this log line and a toast. The "1"/"2" prefixes tell the
                            // two API branches apart.
                            LogUtils.error(SyncFileActivity.this.TAG, "1 showOverlayPermissionConfirmDialog onClick: exception " + e.getMessage());
                            PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                        }
                    } else {
                        LogUtils.error(SyncFileActivity.this.TAG, "1 showOverlayPermissionConfirmDialog onClick: error intent == null");
                    }

                }
            }).setLeftButtonRes(R.string.common_deny, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SyncFileActivity.this.finish();
                }
            }).setCancelable3(false).build();
        } else {
            permissionDialog = (new CommonDialog.Builder(BaseActivity.instance)).setMessageRes(R.string.macall_overlay_permission_confirm).setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(SyncFileActivity.this);
                    if (intent != null) {
                        try {
                            SyncFileActivity.this.startActivityForResult(intent, 1002);
                        } catch (Exception e) {
                            LogUtils.error(SyncFileActivity.this.TAG, "2 showOverlayPermissionConfirmDialog onClick: exception " + e.getMessage());
                            PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                        }
                    } else {
                        LogUtils.error(SyncFileActivity.this.TAG, "2 showOverlayPermissionConfirmDialog onClick: error intent == null");
                    }

                }
            }).setLeftButtonText(null, null).setCancelable3(false).build();
        }

        // The new dialog is shown unless isShowing already reports true.
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }

    }

    /**
     * 启动Activity
     * @param context 上下文
     */
    public static void launch(Context context) {
        // A null context makes launch do nothing.
        if (context == null) {
            return;
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so the caller must pass a context that can start an
        // activity without it, such as an Activity.
        Intent intent = new Intent(context, SyncFileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen without the cancel dialog and without calling stopSync, unlike
        // the dialog's confirm action.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_settings_sync_file);
        // Must follow setContentView, since it looks up the five views in the inflated layout that
        // initViews and the listener then use.
        ButterKnife.bind(this);
        initViews();
        // 设置同步状态监听
        setupSyncListener();
    }


    @Override
    protected void onDestroy() {
        // Clearing the delegate before super.onDestroy stops the manager from holding this
        // listener, and through it the destroyed views.
        SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).setDelegate(null);
        syncListener = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateSyncState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSyncState(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
