/*
 * Lottery creation screen with a red-envelope form and a prize form under two tabs. launch stores
 * a static callback that supplies the dialog id, sender name and session type, and that receives
 * the finished message. On create, the views are bound, the toolbar and tabs are set up, and the
 * dialog's member count is fetched off the main thread to configure both forms. Submitting either
 * form builds a lottery message, sends it through the callback and then finishes the screen, which
 * clears the callback.
 */
package com.im.chat.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.lottery.customui.CreatePrizeView;
import com.im.chat.lottery.customui.CreateRedEnvView;
import com.im.chat.lottery.customui.ImTabLayout;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.TranslucentUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryCreateActivity extends BaseUI {

    @BindView(R.id.custom_tab_layout)
    ImTabLayout mTabLayout;
    @BindView(R.id.create_redenv_view)
    CreateRedEnvView mRedEnvView;
    @BindView(R.id.create_prize_view)
    CreatePrizeView mPrizeView;

    /**
     * Held statically because an interface object cannot travel in the Intent; it is valid from
     * launch until finish resets it to null.
     */
    private static LotteryCreateCallback callback;

    public static void launch(Context content, LotteryCreateCallback callback) {
        Intent intent = new Intent();
        intent.setClass(content, LotteryCreateActivity.class);
        content.startActivity(intent);

        // Assigned after startActivity; the new activity's onCreate runs later, so the callback is
        // in place by then.
        LotteryCreateActivity.callback = callback;
    }

    /**
     * Fills in the row's dialog, owner and creation time, taking the time from the TCP client's
     * server clock rather than the device. It then builds a normal message for the dialog, turns
     * it into a lottery message carrying the row, and hands it to the callback to send.
     */
    private void createLottery(RowLottery row) {
        long accountId = CurrentUser.getUserId();
        String dialogId = callback.getDialogId();

        row.setDialog_id(dialogId);
        row.setOwner(accountId);
        row.setCreate_time(TcpClient.getInstance(this.accountId).getServerTime());

        DefaultImplMessage msg = MessageBuilder.getInstance(accountId).createMessageWithOptions(dialogId, "" + accountId,
                callback.getSenderName(), callback.getSessionType(), "Normal", true, new MsgOptions.MsgOptionsBuilder(0, null));
        msg = MessageBuilder.getInstance(CurrentUser.getUserId())
                .buildLotteryMessage(msg, row);
        callback.sendMessage(msg);
    }


    private void handleIntent(Intent intent) {
    }


    private void setupCreateViews() {
        // The member count is read on a worker thread, and both forms are then configured on the
        // main thread, since views may only be touched there.
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                int count = LotteryHelper.getMemberCount(accountId, callback.getDialogId());
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Both forms take the same count as their limit and share one submit path.
                        // finish must come after createLottery, because finish clears the static
                        // callback that createLottery reads.
                        mRedEnvView.setupPeopleLimit(count, new CreateRedEnvView.RedEnvCreateListener() {
                            @Override
                            public void onRedEnvCreate(RowLottery row) {
                                createLottery(row);
                                finish();
                            }
                        });

                        mPrizeView.setPrizeLimit(count, new CreatePrizeView.PrizeSubmitListener() {
                            @Override
                            public void onSubmit(RowLottery row) {
                                createLottery(row);
                                finish();
                            }
                        });
                    }
                });
            }
        };

        task.start();
    }

    private void initToolbarAndTabs() {
        this.setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        View toolbar = this.getToolbar();
        ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).setText(R.string.lottery_function_name);

        // Red envelope is the initial tab, so its form starts visible and the prize form hidden;
        // tab indexes 0 and 1 map to the two forms in the order their titles are added below.
        mRedEnvView.setVisibility(View.VISIBLE);
        mPrizeView.setVisibility(View.GONE);

        List<Integer> tabs = new ArrayList<>();
        tabs.add(R.string.lottery_red_envelope);
        tabs.add(R.string.lottery_prize);

        mTabLayout.setTabs(tabs, new ImTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == 0) {
                    mRedEnvView.setVisibility(View.VISIBLE);
                    mPrizeView.setVisibility(View.GONE);
                } else if (index == 1) {
                    mPrizeView.setVisibility(View.VISIBLE);
                    mRedEnvView.setVisibility(View.GONE);
                }
            }
        });

        if (SettingManager.getInstance(accountId).isDarkMode(getResources()))
            TranslucentUtils.convertActivityFromTranslucent(this);
        else {
            getWindow().setBackgroundDrawableResource(R.color.white_final);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setContentView(R.layout.activity_lottery_create);
        // Binding must come before initToolbarAndTabs and setupCreateViews, since both use the
        // bound views.
        ButterKnife.bind(this);

        initToolbarAndTabs();
        setupCreateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPrizeView.getVisibility() == View.VISIBLE)
            mPrizeView.requestLayout();
        else if (mRedEnvView.getVisibility() == View.VISIBLE)
            mRedEnvView.requestLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the user picks the discard item; the Integer is the item id passed back by the
     * dialog and is ignored. The back action runs first, then the soft keyboard is hidden if the
     * input method is active.
     */
    private void onDiscardConfirmed(Integer reserved) {
        super.onBackPressed();

        // Hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // If either form has unsaved edits, back opens a bottom sheet with a red discard item
        // instead of leaving; in that case the screen is left only through onDiscardConfirmed.
        if (mRedEnvView.isEdited() || mPrizeView.isEdited()) {
            new BottomItemDialog.Builder(this)
                    .add(new BottomItemDialog.Item(0, ApplicationUtil.getResString(R.string.discard_changes), obj -> onDiscardConfirmed(obj))
                            .setTextColor(ApplicationUtil.getColor(R.color.color_red_ccfa3c55)))
                    .show7();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSwipeable(boolean bEnable) {
        // Swipe-to-dismiss is disabled whatever value the caller passes.
        super.setSwipeable(false);
    }

    @Override
    public void finish() {
        // Every finish path hides the keyboard and clears the static callback, so a later launch
        // never sees a stale one.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        callback = null;
        super.finish();
    }

    public interface LotteryCreateCallback {
        String getDialogId();

        String getSenderName();

        SessionTypeEnum getSessionType();

        void sendMessage(DefaultImplMessage msg);
    }
}
