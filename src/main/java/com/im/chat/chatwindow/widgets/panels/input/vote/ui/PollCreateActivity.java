/*
 * Full-screen editor that composes a poll or quiz and sends it as a team message. A caller hands a
 * PollSessionProvider to start, which parks it in a static field before launching. init reads it
 * to preset anonymity and the receipt row, onClick uses it to build and deliver the message, and
 * finish clears it. The content view broadcasts ACTION_SEND_STATUS_CHANGE when input changes, and
 * a receiver registered while attached to the window re-checks validity to enable or dim the send
 * button. An event bus subscription closes the editor when the user leaves the target group.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.ReceiptDialogHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ScreenUtils;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;
import app.item.Item;
import text.PollEntity;

public class PollCreateActivity extends BaseUI implements View.OnClickListener {

    /**
     * Static so the provider survives the hop through the Intent, which carries no extras. It is
     * shared by all instances, so a second start replaces it and any finish nulls it. Null means
     * there is no session, and sending then only shows a failure toast.
     */
    private static PollSessionProvider pollSession;

    public static final String   ACTION_SEND_STATUS_CHANGE = "action_send_status_change";
    private static final String EXTRA_ANONYMOUS             = "extra_anonymous";

    private PollCreateContentView contentView;
    private TextView sendButton;

    /**
     * Supplied by the caller. It provides the dialog id and numeric group id the poll targets,
     * poll info whose type 3 hides the receipt row, and the sink that receives the finished
     * message.
     */
    public interface PollSessionProvider {
        String getDialogId();

        long getTargetId();

        BrowserTab getPollInfo();

        void deliverMessage(DefaultImplMessage message);
    }

    public static void start(Context context, PollSessionProvider sessionProvider) {
        pollSession = sessionProvider;
        Intent intent = new Intent(context, PollCreateActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        // When hideKeyboard reports true, the real close waits 250 ms on the UI thread; otherwise
        // it happens at once. In both cases the session is cleared right away, before any deferred
        // close.
        if (ScreenUtils.hideKeyboard(contentView)) {
            BaseAndroidUtilities.runOnUiThread(() -> finishActivity(), 250);
        } else {
            super.finish();
        }
        pollSession = null;
    }

    /**
     * Calls the base finish directly, so the deferred close does not re-enter the override above
     * and repeat its keyboard check.
     */
    private void finishActivity(){
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow, so the send button is only updated
        // while the window is attached.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter(ACTION_SEND_STATUS_CHANGE));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    /**
     * Re-runs the full validity check on every broadcast. A non-null entity gives the theme color
     * at full alpha and an enabled button; otherwise the button gets 60% alpha and is disabled. It
     * dereferences contentView and sendButton, which init sets.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isValid = contentView.getVoteEntity() != null;
            int color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
            sendButton.setTextColor(ColorUtils.withAlpha(color, isValid ? 1f : .6f));
            sendButton.setEnabled(isValid);
        }
    };

    /**
     * Must run after setContentView because it looks up views. For a known group, any group type
     * other than 0 turns the anonymous switch on. The receipt row shows only when there is a
     * session, the poll info type is not 3, and isGroupAccessible accepts the dialog id.
     */
    private void init() {
        setBehindKeyboardColor(getResources().getColor(R.color.white));

        contentView = findViewById(R.id.view_content_view);
        if (pollSession != null) {
            IMTeam group = GroupManager.getInstance().getGroup(accountId, pollSession.getTargetId());
            if (group != null) {
                contentView.setAnonymous(group.getGroupType() != 0);
            }
        }

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        sendButton = findViewById(com.dorlalor.im.R.id.tv_send);
        sendButton.setOnClickListener(this);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BaseLayout.getDp17());

        TextView titleText = findViewById(com.dorlalor.im.R.id.tv_title);
        titleText.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources()) ? Color.WHITE : Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BaseLayout.getDp18());

        boolean isGroupPoll = pollSession != null &&
                pollSession.getPollInfo() != null && pollSession.getPollInfo().type == 3;

        findViewById(R.id.layout_receipt).setVisibility(pollSession == null ||
                isGroupPoll ||
                !ChatMessageUtils.isGroupAccessible(pollSession.getDialogId()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when the question is empty and there are no options. Any
        // entered content gets a discard confirmation: the left button only dismisses, and the
        // right button dismisses and finishes.
        if (TextUtils.isEmpty(contentView.mQuestionEdit.getText()) && contentView.mOptionView.getOptionParis().isEmpty()) {
            super.onBackPressed();
        } else {
            showDialog(new CommonDialog.Builder(this)
                    .setTitleRes(R.string.vote_confirm)
                    .setMessageRes(R.string.vote_create_discard_confirm)
                    .setLeftListener((dialog, which) -> dismissDialog(dialog, which))
                    .setRightButtonRes(R.string.ok)
                    .setRightListener((dialog, which) -> dismissDialogAndFinish(dialog, which))
                    .build());
        }
    }


    private static void dismissDialog(DialogInterface d, int result){
        d.dismiss();
    }

    private void dismissDialogAndFinish(DialogInterface d, int result){
        d.dismiss();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            onBackPressed();
        } else if (id == com.dorlalor.im.R.id.tv_send) {
            // Without a session there is nowhere to deliver, so sending stops with a toast.
            if (pollSession == null) {
                PopTipUtils.showShortToastRes(R.string.send_fail);
                return;
            }

            // The target id is narrowed to int for the permission lookup.
            boolean hasSendMsgPermissionInGroup = GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(accountId, (int) pollSession.getTargetId());
            if (!hasSendMsgPermissionInGroup) {
                PopTipUtils.showShortToastRes(R.string.general_permission_denied);
                return;
            }

            PollEntity entity = contentView.getVoteEntity();

            // A null entity means the form is incomplete, and the tap then does nothing.
            if (entity != null) {
                entity.dialogId = pollSession.getDialogId();
                entity.targetId = "" + pollSession.getTargetId();

                // The envelope is created first as a team-session message, with flags built from
                // the silent and receipt switches. buildPollMessage then fills in the question,
                // options and quiz fields.
                final DefaultImplMessage message = MessageBuilder.getInstance(CurrentUser.getUserId())
                        .createMessageWithOptions(
                                entity.dialogId,
                                "" + CurrentUser.getUserId(),
                                entity.targetId,
                                SessionTypeEnum.Team,
                                "Normal",
                                true,
                                new MsgOptions.MsgOptionsBuilder(ChatMessageUtils.buildFlags(entity.withoutSound, entity.receipt, false), null));

                MessageBuilder.getInstance(CurrentUser.getUserId()).buildPollMessage(
                        message,
                        entity.question,
                        entity.options,
                        entity.multiAnswer,
                        entity.anonymous,
                        entity.quiz,
                        entity.quizAnswers,
                        entity.quizText
                );

                // Receipt polls show a one-time warning. Once the stored flag is set, the message
                // goes out directly; otherwise it is sent only from the dialog's callback, which
                // also stores the flag.
                if (entity.receipt) {
                    if (SpUtil.getHasReceiptWarnning(CurrentUser.getUserId())) {
                        deliverAndFinish(message);
                    } else {
                        new ReceiptDialogHelper().showReceiptDialog(this, () -> {
                            SpUtil.setHasReceiptWarnning(CurrentUser.getUserId());
                            deliverAndFinish(message);
                        }).show();
                    }
                } else {
                    deliverAndFinish(message);
                }
            }
        }
    }

    /**
     * Delivers before calling finish, because finish nulls the static session this call reads.
     */
    private void deliverAndFinish(DefaultImplMessage itemMessage) {
        pollSession.deliverMessage(itemMessage);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_poll_create);
        init();

        // Subscribed here and unsubscribed in onDestroy under the same accountId-based tag from
        // getObserverTag.
        registerLeaveObserver();
    }


    private String getObserverTag() {
        return EventBus.makeKey(PollCreateActivity.class, accountId + "registerEventObserver");
    }

    private void registerLeaveObserver() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Events whose delay field differs from this accountId are ignored.
                if (event.delay != accountId) {
                    return;
                }

                // Close the editor when the current user has left the target group
                if (String.valueOf(event.target).equals("GROUP-PUSH-LEAVED")) {

                    if (event.payload instanceof GroupPushBean && pollSession != null) {

                        GroupPushBean eventPushBean = (GroupPushBean) event.payload;
                        // Group ids are compared as strings, so the numeric group id and the long
                        // target id match when their decimal forms are equal.
                        if (TextUtils.equals("" + eventPushBean.getGroupId(), "" + pollSession.getTargetId())) {
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onObserverException(String s) {
            }
        };
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", getObserverTag(), false, callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The delete key goes to the option view first; the default handling runs only if the
        // option view does not consume the event.
        if (keyCode == KeyEvent.KEYCODE_DEL && contentView.mOptionView.onDeleteKey(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", getObserverTag());
    }
}
