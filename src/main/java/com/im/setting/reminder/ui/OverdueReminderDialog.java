/*
 * Shows a screen-filling, transparent-backed dialog for one overdue reminder. It contains a white
 * rounded card with the reminder text, an optional coloured time badge and a completion checkbox,
 * and below it a menu built in code. The "view in chat" row appears only when the reminder has a
 * dialog id, the "cancel reminder" row only when its remind time is positive, and the "delete" row
 * always. Cancelling clears the reminder's scheduling fields and saves them through
 * ReminderManager; delete asks for confirmation first. Viewing the chat runs lookups on a
 * background thread and opens the chat or discussion on the main thread, with the running flag
 * blocking overlapping lookups.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.NoticeManager;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.lorrotor.ui.fits.FitsMode;

import chat.ReminderItem;

import im.content.Reminder;

import java.util.Arrays;

public class OverdueReminderDialog extends Dialog {
    private static final String TAG = "k";
    /**
     * Set true before the lookup thread starts and false in its finally block. While true,
     * viewChat returns immediately, so repeated taps cannot start a second lookup.
     */
    private boolean running;
    /**
     * Captured when the dialog is created; every manager and client lookup in this dialog uses
     * this account.
     */
    private final long accountId = CurrentUser.getUserId();
    private ReminderItem item;
    /**
     * Reminder data taken from the item once, at construction; the card, the menu conditions and
     * viewChat read from it.
     */
    private ReminderData reminder;

    public OverdueReminderDialog(@NonNull Context context, @NonNull ReminderItem reminderItem, @NonNull String time,
            int timeTextColor, int timeBgColor) {
        super(context);
        item = reminderItem;
        reminder = reminderItem.getReminderData();
        buildView(context, time, timeTextColor, timeBgColor);
    }

    private void buildView(Context context, String time, int timeTextColor, int timeBgColor) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_operate_overdue, null);
        setContentView(rootView);

        getWindow().setGravity(Gravity.CENTER);
        // The window covers the full display width and height, so the transparent root view sits
        // behind the card and menu and receives taps around them.
        getWindow().setLayout(ChatViewUtilities.getDisplayWidth(getContext()), ChatViewUtilities.getDisplayHeight(getContext()));
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // 点击整个窗口关闭
        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismiss();
            }
        });

        // The same corner radius is used for both the content card and the menu panel.
        float radius = context.getResources().getDimensionPixelSize(R.dimen.dp_8);

        // 设置内容区域的圆角背景
        ViewGroup vg_content = rootView.findViewById(R.id.vg_content);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(radius);
        backgroundDrawable.setColor(context.getResources().getColor(R.color.white));
        // 将 Drawable 设置为 View 的背景
        vg_content.setBackground(backgroundDrawable);

        // done 逾期窗口单独处理cb
        if (reminder.isCompleted()) {
            ImageView iv_cb = rootView.findViewById(R.id.iv_cb_done);
            iv_cb.setImageResource(R.drawable.rectangle_cb_checked);
        }
        TextView tv_content = rootView.findViewById(R.id.tv_content);
        tv_content.setText(item.getLabel());

        TextView tv_time = rootView.findViewById(R.id.tv_time);
        // The time badge appears only for a non-empty time string, with text and background
        // colours supplied by the caller; an empty string hides it.
        if (!TextUtils.isEmpty(time)) {
            tv_time.setText(time);
            tv_time.setTextColor(timeTextColor);
            GradientDrawable tvDrawable = new GradientDrawable();
            tvDrawable.setShape(GradientDrawable.RECTANGLE);
            tvDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_4));
            tvDrawable.setColor(timeBgColor);
            // 将 Drawable 设置为 View 的背景
            tv_time.setBackground(tvDrawable);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        LinearLayout vg_menu = rootView.findViewById(R.id.vg_menu);
        GradientDrawable backgroundDrawable1 = new GradientDrawable();
        backgroundDrawable1.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable1.setCornerRadius(radius);
        backgroundDrawable1.setColor(context.getResources().getColor(R.color.color_f9f9f9));
        // 将 Drawable 设置为 View 的背景
        vg_menu.setBackground(backgroundDrawable1);
        // 查看聊天窗口
        if (!TextUtils.isEmpty(item.getReminderData().getDialog_id())) {
            vg_menu.addView(createMenuItem(context, context.getString(R.string.media_view_in_chat),
                    R.drawable.reminder_view_chart, context.getResources().getColor(R.color.title_font_main),
                    new DebouncedClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            viewChat();
                        }
                    }));
        }

        // 取消重复提醒
        if (reminder.getRemind_time() > 0) {
            vg_menu.addView(createMenuItem(context, context.getString(R.string.reminder_cancel),
                    R.drawable.reminder_circle_close, context.getResources().getColor(R.color.title_font_main),
                    new DebouncedClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // 取消重复更新提醒
                            item.getReminderData().setSnooze(-1);
                            item.getReminderData().setNextSnoozeTime(0);
                            item.getReminderData().setNextRepeatTime(0);
                            item.getReminderData().setLastSnoozeNotifyTime(0);
                            item.getReminderData().setValidTime(0);
                            item.getReminderData().setRemind_time(0);
                            item.getReminderData().setShowReminderTime(0);
                            item.getReminderData().setRepeatPattern(
                            Reminder.RepeatPattern.newBuilder().build());
                            item.getReminderData().setLast_updated(TcpClient.getInstance(accountId).getServerTime());
                            NoticeManager.getInstance().onNoticeRemoved(accountId,
                            item.getReminderData().getRemind_id(), -1);
                            ReminderManager.getInstance()
                            .updateReminder(accountId, item.getReminderData(), true, true, null);
                            dismiss();
                        }
                    }));
        }

        // 删除
        vg_menu.addView(createMenuItem(context, context.getString(R.string.delete), R.drawable.input_delete,
                context.getResources().getColor(R.color.negative), new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        new CommonDialog.Builder(context).setMessageRes(R.string.reminder_delete_tip)
                                .setRightButtonAction(R.string.ok
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On confirmation, the reminder is deleted, its
                                                // notice is removed, and both the confirmation
                                                // dialog and this dialog close.
                                                ReminderManager.getInstance().deleteReminders(accountId,
                                                        Arrays.asList(item.getReminderData()), true, null);
                                                NoticeManager.getInstance().onNoticeRemoved(accountId
                                                        , item.getReminderData().getRemind_id(), -1);
                                                dialog.dismiss();
                                                dismiss();
                                            }
                                        }).show();
                    }
                }));

        // One animation instance is started on both the card and the menu, so they animate
        // together.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.reminder_operate_overdue);
        vg_content.startAnimation(animation);
        vg_menu.startAnimation(animation);
    }

    // 生成菜单选项
    private View createMenuItem(Context context, String text, int resId, int color, DebouncedClickListener listener) {
        LinearLayout menuItemContainer = new LinearLayout(context);
        menuItemContainer.setOrientation(LinearLayout.VERTICAL);
        menuItemContainer.setLayoutParams(new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.sp_16));
        tv.setText(text);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 lets the text take all remaining space, which pushes the icon
        // to the right edge.
        textViewParams.weight = 1;
        line.addView(tv, textViewParams);

        ImageView imageView = new ImageView(context);
        Drawable drawable = context.getResources().getDrawable(resId);
        // The icon is tinted with the same colour as the text, so one colour parameter styles the
        // whole row.
        drawable.setTintList(ColorStateList.valueOf(color));
        imageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        line.addView(imageView, imageViewParams);
        line.setOnClickListener(listener);
        int paddingH = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        int paddingV = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        line.setPadding(paddingH, paddingV, paddingH, paddingV);
        menuItemContainer.addView(line);

        View view1 = new View(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getResources().getColor(R.color.color_day_night_4b_cccccc));
        view1.setBackground(gradientDrawable);
        menuItemContainer.addView(view1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.dp_05)));

        return menuItemContainer;
    }

    /**
     * Opens the chat that the reminder points to. It returns at once while a previous lookup is
     * running, then dismisses the loading dialog of the current activity. Next it looks up the
     * conversation and message on a new thread and posts the navigation back to the main thread.
     */
    private void viewChat() {
        if (running) {
            return;
        }
        // The activity current at the time of the tap is kept so that the finally block can
        // dismiss its wait dialog later.
        final BaseUI current = (BaseUI) BaseActivity.instance;
        if (current != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(current)) {
            current.dismissLoadingDialog();
        }
        running = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    final Conversation conversation = ConversationRouter.getInstance(accountId)
                            .getConversation(reminder.getDialog_id(), false);
                    // Stops with a not-found toast when no conversation exists for the dialog id
                    // or when isHasMessage() returns true.
                    if (conversation == null || conversation.isHasMessage()) {
                        PopTipUtils.showShortToastRes(R.string.chat_net_DIALOG_NOT_FOUND);
                        LogUtils.error(TAG,"viewChat conversation == null || conversation.isDelete(), dialogId: " + reminder.getDialog_id());
                        return;
                    }
                    final DefaultImplMessage message = ImMessageCache.getInstance(accountId).getMsgByServerIdOrDb(
                            reminder.getDialog_id(), reminder.getMessage_id());
                    // When no message is found, the chat is still opened and positioned by the
                    // reminder's message id, the same call as the plain-message branch below.
                    if (message == null) {
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is read again on the main thread, because it may
                                // have changed while the lookup ran. The dialog only dismisses and
                                // navigates if that activity is still alive; otherwise it logs and
                                // shows an error toast.
                                final BaseUI baseActivity = (BaseUI) BaseActivity.instance;
                                if (baseActivity != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(baseActivity)) {
                                    dismiss();
                                    baseActivity.startChatInActivity(MainActivity.class,
                                            conversation, FitsMode.NORMAL, reminder.getMessage_id(), 0,
                                            null);
                                } else {
                                    LogUtils.error(TAG, "viewChat baseActivity invalid here2");
                                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                                }
                            }
                        });
                    } else if (message.isShowInDiscussionOnly()) {
                        final RowDiscussion discussion = DiscussionManager.getInstance(accountId)
                                .findDiscussionForMessage(message);
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                long msgServerId = message.getMsgServerId();
                                long subId = message.getSubId();
                                final BaseUI baseActivity = (BaseUI) BaseActivity.instance;
                                if (baseActivity != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(baseActivity)) {
                                    dismiss();
                                    DiscussionActivity.launchWithSearch(baseActivity, message.hashCode(),
                                            conversation, discussion, msgServerId, subId, null, null);
                                } else {
                                    LogUtils.error(TAG, "viewChat baseActivity invalid here");
                                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                                }
                            }
                        });
                    } else {
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                final BaseUI baseActivity = (BaseUI) BaseActivity.instance;
                                if (baseActivity != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(baseActivity)) {
                                    dismiss();
                                    baseActivity.startChatInActivity(MainActivity.class,
                                            conversation, FitsMode.NORMAL, reminder.getMessage_id(), 0,
                                            null);
                                } else {
                                    LogUtils.error(TAG, "viewChat baseActivity invalid here2");
                                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "viewChat click thread run error: " + e.getMessage());
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                } finally {
                    running = false;
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (current != null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(
                            current)) {
                                current.dismissWaitDialogAsync();
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
