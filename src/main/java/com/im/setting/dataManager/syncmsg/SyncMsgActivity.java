/*
 * Runs the chat message sync screen in two phases, driven by updates from an export task loader.
 * Before the task leaves the WAIT_TASK_ID stage, the screen shows settings: message counts,
 * estimated sizes, keep-time bars for encrypted and super group messages, a super group checkbox
 * and a start button. Past that stage it shows a progress view for the compress, download and
 * decrypt steps, with pause, resume and cancel actions. onResume hands the listener to
 * LoaderService for the current uid, and each callback goes through onLoadStateChanged into
 * handleLoadState, which uses the shared fields currentStep, paused, lastLoadInfo and activeLoader
 * to choose what to redraw. releaseResources resets a loader that is still in its setup stage.
 */
package com.im.setting.dataManager.syncmsg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.loader.AllDialogRangeLoader;
import com.im.chat.message.loader.ExportTaskLoader;
import com.im.chat.message.loader.LoadState;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.loader.StatusParam;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.BoldTextView;
import com.im.common.view.tintview.TintCheckBox;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.dataManager.KeepMessageUtil;
import com.im.setting.dataManager.SelectedProgressView;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.indexman.IndexManRootActivity;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.utils.ColorUtils;
import com.im.user.uinfo.UserAccountManager2;
import com.util.DialogListeners;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class SyncMsgActivity extends BaseUI {
    /**
     * Holds the account uid captured in initLoaderListener; onLoadStateChanged drops callbacks
     * once the logged-in uid no longer matches it.
     */
    private final String TAG = SyncMsgActivity.class.getSimpleName();
    private long currentUid;
    /**
     * 默认每条消息占用字节（统一为 350 字节）
     */
    private final int ESTIMATED_BYTES_PER_MSG = 350;
    @BindView(R.id.ll_sync_desc)
    LinearLayout syncDescLayout;
    @BindView(R.id.setting_sync_msg_desc)
    TextView settingSyncMsgDesc;
    @BindView(R.id.encrypted_messages_title)
    AppCompatTextView encryptedMessagesTitle;
    @BindView(R.id.encrypted_messages)
    RelativeLayout encryptedMessagesLayout;
    @BindView(R.id.encrypted_forever_keep_time_layout)
    RelativeLayout encryptedForeverKeepTimeLayout;
    @BindView(R.id.unencrypted_forever_keep_time_layout)
    RelativeLayout unEncryptedForeverKeepTimeLayout;
    @BindView(R.id.encrypted_keep_message_desc)
    AppCompatTextView encryptedKeepMessageDesc;
    @BindView(R.id.encrypted_msg_quantity_count)
    BoldTextView encryptedMsgQuantityCount;
    @BindView(R.id.encrypted_msg_estimate_size)
    BoldTextView encryptedMsgEstimateSize;
    @BindView(R.id.encrypted_msg_keep_time_bar)
    SelectedProgressView encryptedMsgKeepTime;
    @BindView(R.id.super_group_messages_title)
    TintCheckBox superGroupMessagesTitle;
    @BindView(R.id.super_group_messages)
    RelativeLayout superGroupMessagesLayout;
    @BindView(R.id.super_group_quantity_count)
    BoldTextView superGroupQuantityCount;
    @BindView(R.id.super_group_msg_estimate_size)
    BoldTextView superGroupMsgEstimateSize;
    @BindView(R.id.super_group_msg_keep_time_bar)
    SelectedProgressView superGroupMsgKeepTime;
    @BindView(R.id.sync_content_layout)
    SyncContentLayout syncContentLayout;
    @BindView(R.id.long_time_tips)
    TextView longTimeTips;
    @BindView(R.id.right_green_action)
    AppCompatTextView rightGreenAction;
    @BindView(R.id.left_blank_action)
    TextView leftBlankAction;
    @BindView(R.id.ll_sync_finished)
    LinearLayout syncFinished;
    @BindView(R.id.sync_finished_now)
    LinearLayout syncFinishedNow;
    @BindView(R.id.encrypted_msg_divider2)
    View encryptedMsgDivider;
    @BindView(R.id.index_config_layout)
    RelativeLayout mIndexConfigLayout;
    @BindView(R.id.index_config_tv)
    TextView mIndexTextView;
    /**
     * Created in setupViews; each listener writes the chosen keep option for its message kind and
     * asks the active loader to recount.
     */
    SelectedProgressView.SelectionListener encryptedKeepTimeListener;
    SelectedProgressView.SelectionListener superGroupKeepTimeListener;


    private ExportTaskLoader.TaskListener loaderListener;
    /**
     * Latest status seen by handleLoadState; the first layout of the action button uses it to
     * style the button once its height is known.
     */
    private StatusParam lastLoadInfo;
    /**
     * Mirrors info.pause from the last handled update, so repeated paused updates past
     * WAIT_TASK_ID can be skipped.
     */
    private boolean paused;
    private boolean hasError = false;
    /**
     * Value of the last handled LoadState, or -1 before any update, which lets handleLoadState
     * tell a screen opened on an already finished sync from one that finished while open.
     */
    private int currentStep = -1;
    private static final String fromLoginExtraKey = "EXTRA_IS_FROM_LOGIN";
    private boolean fromLogin = false;
    private boolean indexDone = false;
    /**
     * Set when the encrypted "forever" row was expanded for an empty WAIT_TASK_ID result, so later
     * settings updates with a nonzero count leave the row visible.
     */
    boolean encryptedForeverShown = false;


    private View rootView;
    /**
     * Set on every callback before the uid check, so releaseResources can reset this loader even
     * when updates were ignored.
     */
    private ExportTaskLoader messageLoader;
    /**
     * Last count written to the quantity view; the text is rewritten only when the count changes.
     */
    private long lastEncryptedCount;
    private long encryptedSizeBytes;
    /**
     * Loader from the last handled update; the keep-time listeners call resetAndRecalc on it, and
     * skip the call while it is still null.
     */
    private ExportTaskLoader activeLoader;

    public static void start(Context context) {
        startFromLogin(context, false);
    }

    /**
     * A null context is a no-op; the flag is stored under the same key that onCreate reads back
     * into fromLogin.
     */
    public static void startFromLogin(Context context, boolean fromLogin) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SyncMsgActivity.class);
        intent.putExtra("EXTRA_IS_FROM_LOGIN", fromLogin);
        context.startActivity(intent);
    }

    /**
     * Ignores callbacks once the activity is finishing or the account has changed since the screen
     * was created. A failed loader closes the screen; any other update goes to handleLoadState.
     */
    private void onLoadStateChanged(ExportTaskLoader loader, StatusParam info) {
        if (this.isFinishing()) {
            return;
        }
        this.messageLoader = loader;
        if (UserAccountManager2.getInstance().getUserId4() != this.currentUid) {
            return;
        }

        if (loader.isFailed()) {
            finish();
            return;
        }

        handleLoadState(loader, info);
    }

    /**
     * Maps the bar position to a stored option through the shared values array, so position 2
     * stores 3, and position 4 stores 0 for the forever label. The recount makes the counts shown
     * reflect the new range.
     */
    private void onEncryptedKeepTimeSelected(int[] values, int position) {
        KeepMessageUtil.setEncryptKeepOption(accountId, values[position]);
        if (this.activeLoader != null) {
            this.activeLoader.resetAndRecalc();
        }
    }

    private void onSuperGroupKeepTimeSelected(int[] values, int position) {
        KeepMessageUtil.setUnEncryptKeepOption(accountId, values[position]);
        if (this.activeLoader != null) {
            this.activeLoader.resetAndRecalc();
        }
    }

    /**
     * From the login flow, the index screen is opened for a result with request code 999, which
     * onActivityResult reads to set indexDone; otherwise it is launched normally.
     */
    private void onIndexConfigClick(View v) {
        if (fromLogin) {
            Intent intent = new Intent();
            intent.setClass(this, IndexManRootActivity.class);
            intent.putExtra("EXTRA_IS_FORM_MSG_SYNC_FIRST_LOGIN", true);
            startActivityForResult(intent, 999);
        } else {
            IndexManRootActivity.launch(this);
        }
    }

    private void onFinishClick(View v) {
        finish();
    }

    private void onCancelClick(ExportTaskLoader loader, View v) {
        showCancelConfirmDialog(loader);
    }

    /**
     * Updating the loader first matters because the start button checks super group counts only
     * while the box is checked; the button state is then recomputed from the captured status.
     */
    private void onSuperGroupCheckedChanged(ExportTaskLoader loader,
                                            StatusParam info,
                                            CompoundButton buttonView,
                                            boolean isChecked) {
        loader.setIncludeSuperGroup(isChecked);
        updateSyncButtonState(info);
    }

    /**
     * Called for each animation frame; it writes the animated height into the layout params and
     * requests a layout, so the view grows from 0 to its measured height.
     */
    private static void applyHeightAnimation(View view, ValueAnimator animation) {
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }

    private void onDoneClick(View v) {
        finish();
    }

    /**
     * Used on entering the progress phase: it hides every settings control, keeps only the
     * encrypted summary row, and forces its forever keep-time row visible.
     */
    private void hideSyncDetailViews() {
        mIndexConfigLayout.setVisibility(View.GONE);
        rightGreenAction.setVisibility(View.GONE);
        syncDescLayout.setVisibility(View.GONE);
        superGroupMessagesLayout.setVisibility(View.GONE);
        superGroupMessagesTitle.setVisibility(View.GONE);
        encryptedMessagesTitle.setVisibility(View.GONE);
        encryptedMessagesLayout.setBackground(null);
        encryptedMsgDivider.setVisibility(View.GONE);
        encryptedKeepMessageDesc.setVisibility(View.GONE);
        encryptedMsgKeepTime.setVisibility(View.GONE);
        encryptedForeverKeepTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only GradientDrawable backgrounds get the radius; any other background is left unchanged.
     */
    private void applyCornerRadius(View view, float radius) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background;
            drawable.setCornerRadius(radius);
        }
    }

    /**
     * Preselects the position whose value equals the stored option, falling back to the last
     * position when none matches. For example, option 3 selects index 2 in {1,2,3,4,0}, and an
     * unknown option 7 keeps index 4, the forever label.
     */
    private void setupKeepTimeBar(List<String> labels,
                                  int[] keepTimeValues,
                                  SelectedProgressView progressView,
                                  int currentKeepTime,
                                  SelectedProgressView.SelectionListener listener) {
        int defaultIndex = keepTimeValues.length - 1;
        for (int i = 0; i < keepTimeValues.length; i++) {
            if (currentKeepTime == keepTimeValues[i]) {
                defaultIndex = i;
            }
        }
        progressView.setTextStyle(getResources().getColor(R.color.color_ff909399_99ffffff), BaseAndroidUtilities.dp(14.0F));
        progressView.setCurrentSelect(defaultIndex);
        progressView.addSelectionListener(listener);
        progressView.setTextList(labels);
    }

    /**
     * When the loader reports no file size, the size is estimated from the count in long
     * arithmetic. For example, 1000 messages with a file size of 0 give 350000 bytes.
     */
    private void updateEncryptedStats(StatusParam info) {
        if (lastEncryptedCount != info.totalMessageCount) {
            lastEncryptedCount = info.totalMessageCount;
            encryptedMsgQuantityCount.setText(String.valueOf(lastEncryptedCount));
        }
        encryptedSizeBytes = info.totalFileSize;
        if (encryptedSizeBytes == 0) {
            encryptedSizeBytes = info.totalMessageCount * (long) ESTIMATED_BYTES_PER_MSG;
        }
        encryptedMsgEstimateSize.setText(FormatUtils.formatSize(encryptedSizeBytes));
    }

    /**
     * Redraws the progress phase. Layout changes that only apply when entering a new step are
     * limited to stepChanged, while counts, step line, progress bar and buttons are refreshed on
     * every update.
     */
    private void showSyncProgress(ExportTaskLoader loader,
                                  StatusParam info,
                                  boolean stepChanged) {
        final LoadState state = info.state;
        updateEncryptedStats(info);
        if (stepChanged) {
            encryptedMsgDivider.setVisibility(View.GONE);
            encryptedKeepMessageDesc.setVisibility(View.GONE);
            encryptedMsgKeepTime.setVisibility(View.GONE);
            encryptedMessagesLayout.setVisibility(View.VISIBLE);
            encryptedMessagesLayout.setBackground(null);
            longTimeTips.setVisibility(View.VISIBLE);
            String tips_main_txt = String.format(getString(R.string.setting_sync_tip_02), ChatViewUtilities.getAppName(this));
            longTimeTips.setText(tips_main_txt);
            syncContentLayout.setVisibility(View.VISIBLE);
            // Only the progress bar of the current step is shown; the other two are hidden.
            syncContentLayout.showCompressProgress(state == LoadState.WAIT_SERVER_COMPRESS);
            syncContentLayout.showDownloadProgress(state == LoadState.DOWNLOAD_FILE);
            syncContentLayout.showDecryptProgress(state == LoadState.DECRYPT_MSGS);
        }
        // During server compression the encrypted summary row is hidden unless encrypted messages
        // are kept forever.
        if (!KeepMessageUtil.isEncryptForever(accountId) && state == LoadState.WAIT_SERVER_COMPRESS) {
            encryptedMessagesLayout.setVisibility(View.GONE);
        } else {
            encryptedMessagesLayout.setVisibility(View.VISIBLE);
        }
        syncContentLayout.setLineStep(toTaskStep(state));
        syncContentLayout.setStepState(toTaskStep(state), getProgressState());
        // Progress is 0 for the decrypt step here; decrypt progress is carried by the decrypted
        // and total counts passed alongside.
        int progress = getStepProgress(info);
        syncContentLayout.updateProgress(progress, info.decryptedMessageCount, info.totalMessageCount);
        updateStepProgress(this.hasError, this.paused);

        // When finished, all three step bars are hidden and the left button becomes a confirmation
        // that closes the screen.
        if (info.state == LoadState.FINISH) {
            syncContentLayout.showCompressProgress(false);
            syncContentLayout.showDownloadProgress(false);
            syncContentLayout.showDecryptProgress(false);
            syncFinishedNow.setVisibility(View.VISIBLE);
            leftBlankAction.setVisibility(View.VISIBLE);
            leftBlankAction.setText(R.string.setting_sync_msg_sync_ok);
            leftBlankAction.setOnClickListener(v -> onFinishClick(v));
            rightGreenAction.setVisibility(View.GONE);
        } else {
            // While running, the left button always asks to cancel, and the right button depends
            // on the state: continue when paused, none during compression, otherwise pause.
            leftBlankAction.setText(R.string.cancel);
            leftBlankAction.setVisibility(View.VISIBLE);
            leftBlankAction.setOnClickListener(v -> onCancelClick(loader, v));
            if (info.pause) {
                rightGreenAction.setText(R.string.setting_sync_msg_continue_sync);
                rightGreenAction.setVisibility(View.VISIBLE);
                rightGreenAction.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        loader.resume();
                    }
                });
            } else if (state == LoadState.WAIT_SERVER_COMPRESS) {
                rightGreenAction.setVisibility(View.GONE);
            } else {
                // Keeps the pause button disabled when there is nothing to sync.
                updateSyncButtonState(info);
                rightGreenAction.setText(R.string.conversation_sync_msg_pause);
                rightGreenAction.setVisibility(View.VISIBLE);
                rightGreenAction.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        loader.pause();
                    }
                });
            }
        }
    }

    /**
     * Enabled when there are encrypted messages, or when super group messages are both checked and
     * present. For example, 0 encrypted and 120 super group messages with the box unchecked gives
     * disabled.
     */
    private void updateSyncButtonState(StatusParam info) {
        boolean enable = info.totalMessageCount > 0 || (superGroupMessagesTitle.isChecked() && info.totalSuperGroupMessageCount > 0);
        setSyncButtonEnabled(enable);
    }

    /**
     * Restyling waits for a measured height because the corner radius is half the height, giving a
     * pill shape, so a height of 96 gives a radius of 48. Before the first layout only the enabled
     * flag changes; setupViews restyles once layout happens.
     */
    private void setSyncButtonEnabled(boolean enabled) {
        rightGreenAction.setEnabled(enabled);
        if (rightGreenAction.getMeasuredHeight() > 0) {
            int userColor = AppearanceManager.getThemeColor();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(rightGreenAction.getMeasuredHeight() / 2f);
            drawable.setColor(userColor);
            if (enabled) {
                rightGreenAction.setTextColor(getResources().getColor(R.color.white_final));
                rightGreenAction.setBackground(drawable);
            } else {
                // The disabled look layers the white resource color at alpha 166 out of 255 over
                // the theme color. The text is dimmed to 40% alpha only when that resource is not
                // pure white.
                int mask = getResources().getColor(R.color.white);
                GradientDrawable maskDrawable = new GradientDrawable();
                maskDrawable.setShape(GradientDrawable.RECTANGLE);
                maskDrawable.setCornerRadius(rightGreenAction.getMeasuredHeight() / 2f);
                maskDrawable.setColor(mask);
                maskDrawable.setAlpha(166);
                int text = getResources().getColor(R.color.white_final);
                if (mask != Color.WHITE) {
                    text = ColorUtils.applyAlpha(text, 0.4f);
                }
                rightGreenAction.setTextColor(text);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, maskDrawable});
                rightGreenAction.setBackground(layerDrawable);
            }
        }
    }

    /**
     * Redraws the settings phase, used for all states up to WAIT_TASK_ID; size estimates here come
     * from counts alone at 350 bytes per message.
     */
    private void showSyncSettings(ExportTaskLoader loader, StatusParam info) {
        mIndexConfigLayout.setVisibility(View.VISIBLE);
        syncDescLayout.setVisibility(View.VISIBLE);
        encryptedMessagesTitle.setVisibility(View.VISIBLE);
        encryptedMessagesLayout.setVisibility(View.VISIBLE);
        // The encrypted forever row is hidden when the option is not forever and the loader has
        // moved past WAIT_TASK_ID or has found messages, unless it was expanded earlier for an
        // empty result. Otherwise it is expanded once, without restarting the animation if it is
        // already visible.
        if (!KeepMessageUtil.isEncryptForever(accountId) && (info.state != LoadState.WAIT_TASK_ID || info.totalMessageCount != 0)) {
            if (!this.encryptedForeverShown) {
                this.encryptedForeverKeepTimeLayout.setVisibility(View.GONE);
            }
        } else {
            if (this.encryptedForeverKeepTimeLayout.getVisibility() != View.VISIBLE) {
                expandView(this.encryptedForeverKeepTimeLayout);
            }
            this.encryptedForeverShown = info.state == LoadState.WAIT_TASK_ID && info.totalMessageCount == 0;
        }
        encryptedMsgQuantityCount.setText(String.valueOf(info.totalMessageCount));
        encryptedMsgEstimateSize.setText(FormatUtils.formatSize(info.totalMessageCount * 350));
        superGroupMessagesLayout.setVisibility(View.VISIBLE);
        superGroupMessagesTitle.setVisibility(View.VISIBLE);
        // Same rule for the super group forever row, without a remembered flag, so it hides as
        // soon as the condition holds.
        if (!KeepMessageUtil.isUnEncryptForever(accountId) && (info.state != LoadState.WAIT_TASK_ID || info.totalSuperGroupMessageCount != 0)) {
            this.unEncryptedForeverKeepTimeLayout.setVisibility(View.GONE);
        } else if (this.unEncryptedForeverKeepTimeLayout.getVisibility() != View.VISIBLE) {
            expandView(this.unEncryptedForeverKeepTimeLayout);
        }
        // The lambda captures this update's loader and status, so each redraw replaces the
        // listener with one bound to the latest values.
        superGroupMessagesTitle.setOnCheckedChangeListener((buttonView, isChecked) -> onSuperGroupCheckedChanged(loader, info, buttonView, isChecked));
        superGroupQuantityCount.setText(String.valueOf(info.totalSuperGroupMessageCount));
        superGroupMsgEstimateSize.setText(FormatUtils.formatSize(info.totalSuperGroupMessageCount * ESTIMATED_BYTES_PER_MSG));
        longTimeTips.setVisibility(View.VISIBLE);
        rightGreenAction.setVisibility(View.VISIBLE);
        rightGreenAction.setText(R.string.setting_data_sync_start);
        rightGreenAction.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                // Starting is refused with a toast when there is nothing to sync under the current
                // checkbox choice, matching the rule in updateSyncButtonState.
                if (loader.getMessageCount() == 0 && (!superGroupMessagesTitle.isChecked() || loader.getSuperGroupMessageCount() == 0)) {
                    ToastUtils.showShortToast(SyncMsgActivity.this, getResources().getString(R.string.setting_sync_msg_download_finished));
                    return;
                }
                dismissLoadingDialog();
                // Retry on error is switched off before resume starts the task.
                loader.setRetryOnError(false);
                loader.resume();
                // When coming from login without a finished index setup, the list of chats without
                // an index is refreshed as the sync starts.
                if (fromLogin && !indexDone) {
                    ChatIndexManager.getInstance(accountId).refreshNoIndexList();
                }
            }
        });
        updateSyncButtonState(info);
    }

    /**
     * Uses the current measured height, or measures the view with no size limits when that height
     * is 0. It then animates the height from 0 over 300 ms; the view is made visible just before
     * the animation starts, so its first frame has height 0.
     */
    private void expandView(View view) {
        int height = view.getMeasuredHeight();
        int target = height == 0 ? measureView(view)[1] : height;
        ValueAnimator animator = ValueAnimator.ofInt(0, target).setDuration(300);
        animator.addUpdateListener(animation -> applyHeightAnimation(view, animation));
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /**
     * Shown only when the very first update is already FINISH; the single button closes the
     * screen.
     */
    private void showSyncFinishedOnly() {
        syncDescLayout.setVisibility(View.VISIBLE);
        syncFinished.setVisibility(View.VISIBLE);
        leftBlankAction.setVisibility(View.VISIBLE);
        leftBlankAction.setText(R.string.setting_sync_msg_sync_ok);
        leftBlankAction.setOnClickListener(v -> onDoneClick(v));
    }

    /**
     * Applies the error and pause look to the progress view of the step in currentStep; other step
     * values change nothing.
     */
    private void updateStepProgress(boolean hasError, boolean pause) {
        if (currentStep == LoadState.WAIT_SERVER_COMPRESS.value()) {
            syncContentLayout.updateProgressView(syncContentLayout.getSyncStepLayout().getCompressPgView(), hasError, pause);
        } else if (currentStep == LoadState.DOWNLOAD_FILE.value()) {
            syncContentLayout.updateProgressView(syncContentLayout.getSyncStepLayout().getDownloadPgView(), hasError, pause);
        } else if (currentStep == LoadState.DECRYPT_MSGS.value()) {
            syncContentLayout.updateProgressView(syncContentLayout.getSyncStepLayout().getDecryptPgView(), hasError, pause);
        }
    }

    /**
     * Confirming clears the loader's task and closes the screen; declining only dismisses the
     * dialog.
     */
    private void showCancelConfirmDialog(ExportTaskLoader loader) {
        new CommonDialog.Builder(SyncMsgActivity.this)
                .setMessageText(getResources().getString(R.string.setting_sync_msg_cancel_content))
                .setTitleText(getResources().getString(R.string.setting_sync_msg_cancel_title))
                .setRightButtonAction(R.string.setting_sync_msg_cancel_positive, new DialogListeners.ClickCallback<Long>(1l) {
                    @Override
                    public void handleClick(Long params, DialogInterface dialog, int which) {
                        loader.clearTask();
                        finish();
                    }
                })
                .setLeftButtonRes(R.string.setting_sync_msg_cancel_negative, new DialogListeners.ClickCallback<Long>(1l) {
                    @Override
                    public void handleClick(Long params, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable3(false).show();
    }

    /**
     * Remembers the loader and status first, so keep-time changes and the first layout pass work
     * from them even when the update is not drawn afterwards.
     */
    private void handleLoadState(ExportTaskLoader loader, StatusParam info) {
        this.activeLoader = loader;
        this.lastLoadInfo = info;
        LoadState state = info.state;
        if (currentStep == -1 && state == LoadState.FINISH) {
            showSyncFinishedOnly();
            return;
        }

        // While already paused, a further paused update past WAIT_TASK_ID changes nothing on
        // screen and is skipped.
        if (paused && info.pause && currentStep > LoadState.WAIT_TASK_ID.value()) {
            return;
        }
        if (paused != info.pause) {
            paused = info.pause;
        }

        // After FINISH has been drawn, later updates are ignored so the finished view stays.
        if (currentStep == LoadState.FINISH.value()) {
            return;
        }
        // Computed before currentStep is updated, so stepChanged is true only on the first update
        // of each state.
        boolean stepChanged = currentStep != state.value();
        if (stepChanged) {
            currentStep = state.value();
        }

        // States up to WAIT_TASK_ID are the setup phase. INITIAL shows a loading dialog and starts
        // the loader over all dialogs; later setup states dismiss it.
        if (state.value() <= LoadState.WAIT_TASK_ID.value()) {
            if (state == LoadState.INITIAL) {
                PopTipUtils.showActivityLoadingDialog(this);
                loader.start6(new AllDialogRangeLoader(loader.getAccountId()));
            } else {
                PopTipUtils.dismissDialogForActivity(this);
            }
            showSyncSettings(loader, info);
            // A nonzero generateTaskIdError is used as a string resource id for the toast.
            if (info.generateTaskIdError != 0) {
                ToastUtils.showShortToast(this, getString(info.generateTaskIdError));
            }
        } else {
            hideSyncDetailViews();
            PopTipUtils.dismissDialogForActivity(this);
            showSyncProgress(loader, info, stepChanged);
        }
    }

    /**
     * Compression progress is used as reported, while download progress is scaled by 100 and
     * truncated, so 0.456 gives 45. Any other state gives 0.
     */
    private int getStepProgress(StatusParam info) {
        final LoadState state = info.state;
        if (state == LoadState.WAIT_SERVER_COMPRESS) {
            return info.compressProgress;
        } else if (state == LoadState.DOWNLOAD_FILE) {
            return (int) (info.downloadProgress * 100);
        } else {
            return 0;
        }
    }

    /**
     * Every state other than the three working steps, including setup states, maps to
     * TASK_FINISHED.
     */
    private SyncStepLayout.TaskStep toTaskStep(LoadState state) {
        if (state == LoadState.WAIT_SERVER_COMPRESS) {
            return SyncStepLayout.TaskStep.TASK_COMPRESS;
        } else if (state == LoadState.DOWNLOAD_FILE) {
            return SyncStepLayout.TaskStep.TASK_DOWNLOAD;
        } else if (state == LoadState.DECRYPT_MSGS) {
            return SyncStepLayout.TaskStep.TASK_DECRYPT;
        }
        return SyncStepLayout.TaskStep.TASK_FINISHED;
    }

    /**
     * Must run before onResume, which passes this listener and uid to LoaderService.
     */
    private void initLoaderListener() {
        this.currentUid = UserAccountManager2.getInstance().getUserId4();
        this.loaderListener = (loader, info) -> onLoadStateChanged(loader, info);
    }

    private void initToolbar() {
        TitleBarBuilder _titleBarBuilder = new DefaultTitleBarBuilder();
        _titleBarBuilder.titleRes = R.string.setting_data_sync_chat_record;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, _titleBarBuilder);
        setToolbarTitleClick(null);
    }

    private void setupViews() {
        settingSyncMsgDesc.setText(String.format(StringUtils2.getStringResource(R.string.setting_sync_msg_desc), StringUtils2.getStringResource(R.string.app_name)));
        initToolbar();
        // The five labels pair by index with the values array below: one week 1, one month 2, six
        // months 3, one year 4, forever 0.
        ArrayList<String> timeList = new ArrayList<String>() {
            {
                add(SyncMsgActivity.this.getString(R.string.setting_keep_media_one_week));
                add(SyncMsgActivity.this.getString(R.string.setting_keep_media_one_month));
                add(SyncMsgActivity.this.getResources().getQuantityString(R.plurals.setting_months, 6, 6));
                add(SyncMsgActivity.this.getString(R.string.setting_data_chat_one_year));
                add(SyncMsgActivity.this.getString(R.string.setting_keep_media_forever));
            }
        };
        int[] values = new int[]{1, 2, 3, 4, 0};
        encryptedKeepTimeListener = (position) -> onEncryptedKeepTimeSelected(values, position);
        superGroupKeepTimeListener = (position) -> onSuperGroupKeepTimeSelected(values, position);
        // Both bars share the same labels and values but store their choice separately.
        setupKeepTimeBar(timeList, values, encryptedMsgKeepTime, KeepMessageUtil.getEncryptKeepOption(accountId), encryptedKeepTimeListener);

        setupKeepTimeBar(timeList, values, superGroupMsgKeepTime, KeepMessageUtil.getUnEncryptKeepOption(accountId), superGroupKeepTimeListener);
        // The listener removes itself on the first layout, so styling happens once: the left
        // button gets the same half-height radius, and the right button is styled from the last
        // status, or shown disabled if no update has arrived yet.
        rightGreenAction.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                rightGreenAction.removeOnLayoutChangeListener(this);
                applyCornerRadius(leftBlankAction, rightGreenAction.getMeasuredHeight() / 2f);
                if (lastLoadInfo != null) {
                    updateSyncButtonState(lastLoadInfo);
                } else {
                    setSyncButtonEnabled(false);
                }
            }
        });

        mIndexConfigLayout.setOnClickListener(v -> onIndexConfigClick(v));
    }

    @Override
    protected boolean allowSwipe() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fromLogin) {
            // Accepts only the result of the index screen opened from the login path; indexDone
            // stays unchanged on cancel.
            if (requestCode == 999 && resultCode == RESULT_OK) {
                indexDone = data.getBooleanExtra("INDEX_RESULT_EXTRA", false);
            }
        }
    }

    /**
     * Back closes the screen without the cancel confirmation and without clearing the loader's
     * task.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Measures with UNSPECIFIED in both directions, so the view reports its natural size; index 0
     * is width and index 1 is height.
     */
    public int[] measureView(View view) {
        int[] size = new int[2];
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * An error takes precedence over pause; otherwise the step shows as running.
     */
    private SyncStepLayout.ProgressState getProgressState() {
        if (hasError) {
            return SyncStepLayout.ProgressState.PROGRESS_ERROR;
        } else if (this.paused) {
            return SyncStepLayout.ProgressState.PROGRESS_PAUSE;
        } else {
            return SyncStepLayout.ProgressState.PROGRESSING;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.data_settings_sync_msg, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        fromLogin = getIntent().getBooleanExtra("EXTRA_IS_FROM_LOGIN", false);
        setupViews();
        initLoaderListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Hands the listener to LoaderService on every resume. The no-index chat count is shown
        // unless the screen came from login and index setup has not finished.
        super.onResume();
        LoaderService.load(this.currentUid, this.loaderListener);
        if (!fromLogin || indexDone) {
            mIndexTextView.setText("" + ChatIndexManager.getInstance(accountId).getNoIndexChatCount());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        LockManager.getInstance().shouldLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void releaseResources() {
        LoaderService.postListener(this.currentUid, this.loaderListener);
        if (this.messageLoader != null && this.messageLoader.getState().value() <= LoadState.WAIT_TASK_ID.value()) {
            this.messageLoader.resetState();
        }
        super.releaseResources();
    }
}
