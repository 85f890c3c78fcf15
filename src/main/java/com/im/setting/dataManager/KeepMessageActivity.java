/*
 * Shows two keep-time selectors, one for encrypted messages and one for super-group messages, and
 * saves the chosen option per account through KeepMessageUtil. Both bars share the same five
 * labels and option codes. A loader started in onCreate reports its state back. While that state
 * is anything other than INITIAL, WAIT_TASK_ID or FINISH, touches on both bars are swallowed and a
 * toast is shown instead; otherwise the touch listeners are removed and the bars work normally.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.message.loader.ExportTaskLoader;
import com.im.chat.message.loader.LoadState;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.loader.StatusParam;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息保留设置
 */
public class KeepMessageActivity extends BaseUI {

    private SelectedProgressView encryptedKeepBar;
    private SelectedProgressView superGroupKeepBar;
    private ExportTaskLoader.TaskListener loadListener;
    /**
     * Null until the loader first reports; then true for INITIAL, WAIT_TASK_ID or FINISH.
     */
    private Boolean loadFinished;

    SelectedProgressView.SelectionListener superGroupKeepListener;
    SelectedProgressView.SelectionListener encryptedKeepListener;

    /**
     * One listener is shared by both bars; it consumes every event, so neither bar can be changed
     * while it is set.
     */
    private void bindTouchListeners() {
        View.OnTouchListener onTouchListener = this::onTimeBarTouch;
        encryptedKeepBar.setOnTouchListener(onTouchListener);
        superGroupKeepBar.setOnTouchListener(onTouchListener);
    }

    /**
     * Shows the toast once per gesture, on ACTION_DOWN only, and returns true for every event so
     * the bar's own touch handling never runs.
     */
    private boolean onTimeBarTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            ToastUtils.showShortToast(this, getString(R.string.keep_messages_synchronize_tip));
        }

        return true;
    }

    /**
     * Any state other than those three counts as busy and locks both bars. Setting the listener to
     * null hands touches back to the bars.
     */
    private void onLoadStateChanged(StatusParam param) {
        loadFinished = param.state == LoadState.INITIAL || param.state == LoadState.WAIT_TASK_ID || param.state == LoadState.FINISH;
        if (!loadFinished) {
            bindTouchListeners();
        } else {
            encryptedKeepBar.setOnTouchListener(null);
            superGroupKeepBar.setOnTouchListener(null);
        }
    }

    private void onLoadResult(ExportTaskLoader loader, StatusParam param) {
        // Moved onto the UI thread because it changes view listeners; the code does not rely on
        // which thread the loader calls from.
        BaseAndroidUtilities.runOnUiThread(() -> onLoadStateChanged(param));
    }

    /**
     * selectPos indexes the label list, and times[selectPos] turns it into the stored option code;
     * for example, position 2 stores 3.
     */
    private void onEncryptedKeepSelected(int[] times, int selectPos) {
        KeepMessageUtil.setEncryptKeepOption(accountId, times[selectPos]);
    }

    private void onSuperGroupKeepSelected(int[] times, int selectPos) {
        KeepMessageUtil.setUnEncryptKeepOption(accountId, times[selectPos]);
    }

    /**
     * Finds the index whose code equals savedTime and falls back to the last index when none
     * matches. With times {1, 2, 3, 4, 0}, a saved 3 selects index 2, and an unknown saved value
     * selects index 4, whose code is 0. A duplicated code would select its last position, and an
     * empty array would leave the index at -1.
     */
    private void setupTimeBar(List<String> stringList, int[] times, SelectedProgressView bar, int savedTime, SelectedProgressView.SelectionListener listener) {
        int selectPos = times.length - 1;
        for (int i = 0; i < times.length; ++i) {
            if (savedTime == times[i]) {
                selectPos = i;
            }
        }

        bar.setTextStyle(getResources().getColor(R.color.color_ff909399_99ffffff), BaseAndroidUtilities.dp(14.0F));
        bar.setCurrentSelect(selectPos);
        bar.addSelectionListener(listener);
        bar.setTextList(stringList);
    }

    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }

        Intent i = new Intent(ctx, KeepMessageActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keep_message);

        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.keep_messages;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        encryptedKeepBar = findViewById(R.id.encrypted_msg_keep_time_bar);
        superGroupKeepBar = findViewById(R.id.super_group_msg_keep_time_bar);

        loadListener = this::onLoadResult;
        // Registered before the bars are built; the states it reports later only lock or unlock
        // touches.
        LoaderService.load(accountId, loadListener);
        final int[] time;
        List<String> stringList = new ArrayList<String>() {
            {
                add(getString(R.string.setting_keep_media_one_week));
                add(getString(R.string.setting_keep_media_one_month));
                add(getResources().getQuantityString(R.plurals.setting_months, 6, 6));
                add(getString(R.string.setting_data_chat_one_year));
                add(getString(R.string.setting_keep_media_forever));
            }
        };

        // Codes line up with the labels by position: one week 1, one month 2, six months 3, one
        // year 4, forever 0.
        time = new int[] { 1, 2, 3, 4, 0 };
        // Both lambdas capture the same final array, so both bars map positions to the same codes.
        encryptedKeepListener = (index0) -> onEncryptedKeepSelected(time, index0);
        superGroupKeepListener = (index0) -> onSuperGroupKeepSelected(time, index0);
        setupTimeBar(stringList, time, encryptedKeepBar, KeepMessageUtil.getEncryptKeepOption(accountId), encryptedKeepListener);
        setupTimeBar(stringList, time, superGroupKeepBar, KeepMessageUtil.getUnEncryptKeepOption(accountId), superGroupKeepListener);
    }
}
