/*
 * Lets the user apply to join a group from an invite token, entering a reason or an answer to the
 * group's question. The intent supplies the group id, the token and the Group message. initData
 * rejects the launch if any of these is missing, and the views and listeners are set up only after
 * it passes. Pressing Send calls joinGroup with the trimmed text. If the group is cached locally
 * with leftTime not above zero, it opens the chat directly; otherwise it asks GroupManager to join
 * by token and handles approval, success or error. A missing or rejected answer is flagged by
 * showing the error tip and shaking it.
 */
package com.im.chat.group.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.MessageTarget;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.BriefEditText;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;

import im.Group;
import im.group.JoinGroupByTokenResp;

/**
 * 申请入群页面
 */
public class GroupRequestJoinActivity extends GroupBaseActivity {
    private static final String TAG = "GroupRequestJoinActivity";
    private static final String EXTRA_PARAM_GROUP_ID = "extra_param_group_id";
    private static final String EXTRA_PARAM_TOKEN = "extra_param_token";
    private static final String EXTRA_PARAM_GROUP = "extra_param_group";

    private final long currentUserId = CurrentUser.getUserId();

    private int groupId;
    private String token;

    private BriefEditText reasonEditText;
    private TextView tipTextView;
    private TextView errorTipView;

    private Animator shakeAnimator;

    /**
     * Its verification settings decide the prompt text, the input hint and the empty-answer check
     * in joinGroup.
     */
    private Group group;

    /**
     * group is read back with getSerializableExtra, so it has to travel as a Serializable extra.
     */
    public static Intent newIntent(Context context, int groupId, @NonNull String token, @NonNull Group group) {
        Intent intent = new Intent(context, GroupRequestJoinActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PARAM_TOKEN, token);
        intent.putExtra(EXTRA_PARAM_GROUP, group);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.activity_group_request_join);

        // The toolbar, including the Send label, is set up before the data check, so it is in
        // place when the error dialog shows.
        initToolbar();

        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(com.im.R.string.group_data_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
            return;
        }

        initViews();
        bindListeners();
    }

    private boolean initData() {
        if (getIntent() != null) {
            // 0 is the fallback when the extra is absent, and the check below treats it, like any
            // negative id, as invalid.
            groupId = getIntent().getIntExtra(EXTRA_PARAM_GROUP_ID, 0);
            token = getIntent().getStringExtra(EXTRA_PARAM_TOKEN);

            if (groupId <= 0) {
                LogUtils.logError(TAG, "initData: error groupId <= 0");
                return false;
            }

            if (TextUtils.isEmpty(token)) {
                LogUtils.logError(TAG, "initData: error TextUtils.isEmpty(token)");
                return false;
            }

            group = (Group) getIntent().getSerializableExtra(EXTRA_PARAM_GROUP);
            if (group == null) {
                LogUtils.logError(TAG, "initData error group == null, groupId: " + groupId);
                return false;
            }
            return true;
        }

        LogUtils.logError(TAG, "initData: error getIntent == null");
        return false;
    }

    /**
     * Keyframes are -15, 15, -15, 15, 0 px on translationX over 200 ms, created lazily on first use.
     */
    private void initShakeAnimation() {
        shakeAnimator = ObjectAnimator.ofFloat(errorTipView, "translationX", -15f, 15f, -15f, 15f, 0f);
        shakeAnimator.setDuration(200);
        shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void startShake() {
        // Created on first use, by which time initViews has bound errorTipView.
        if(shakeAnimator == null) {
            initShakeAnimation();
        }
        // A shake already in progress is not restarted, so repeated taps do not snap the tip back
        // to its first keyframe.
        if(shakeAnimator.isRunning()) {
            return;
        }
        shakeAnimator.start();
    }

    private void bindListeners() {
        TextView actionBarRightText = (TextView) findView(R.id.action_bar_right_clickable_textview);
        actionBarRightText.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                // The text is trimmed before sending, so input of only spaces becomes an empty
                // answer.
                joinGroup(reasonEditText.getText().toString().trim());
            }
        });

        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error tip, so it stays visible only until the user changes
                // the text.
                errorTipView.setVisibility(View.GONE);
            }
        });
    }

    private void initToolbar() {
        setupToolbar(R.id.toolbar, new DefaultTitleBarBuilder());
        View toolbar = getToolbar();
        TextView titleTextView = toolbar.findViewById(com.im.R.id.tv_toolbar_title);
        titleTextView.setText(com.im.R.string.group_apply_join_group);

        TextView actionBarRightText = (TextView) findView(R.id.action_bar_right_clickable_textview);
        actionBarRightText.setText(com.im.R.string.send);
    }

    private void initViews() {
        reasonEditText = findViewById(com.im.R.id.et);
        tipTextView = findViewById(com.im.R.id.tv_tip);
        errorTipView = findViewById(com.im.R.id.tv_error_tip);

        // With no verification settings, the tip and hint from the layout are left unchanged.
        if (group.getVerification() != null){
            //该群需要许可
            if (!TextUtils.isEmpty(group.getVerification().getQuestion())){
                //展示设置的问题
                tipTextView.setAllCaps(false);
                tipTextView.setText(group.getVerification().getQuestion());
            }

            // Only ADMIN_REVIEW gets the reason hint; every other mode gets the answer hint.
            if (group.getVerification().getMode() == Group.Verification.Mode.ADMIN_REVIEW) {
                //需要审批
                reasonEditText.setHint(com.im.R.string.group_please_input_join_reason);
            } else {
                //需要回答问题
                reasonEditText.setHint(com.im.R.string.group_please_answer_correctly);
            }
        }

        //设置 设置值的长度
        reasonEditText.setMaxCount(10);
        reasonEditText.setShowCount(false);
    }

    private void joinGroup(String answer) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
        // A cached team with leftTime at or below zero skips the request: it posts the same
        // GROUP-PUSH-JOINED event and opens the same chat as a successful join, but this branch
        // does not finish the activity.
        if (imTeam != null && imTeam.getLeftTime() <= 0) {

            GroupPushBean groupPushBean = new GroupPushBean();
            groupPushBean.setGroupId(Long.parseLong(imTeam.getId()));
            groupPushBean.setDialogId(imTeam.getDialogId());
            AppEventPoster.postNamedEvent(currentUserId, "GROUP-PUSH-JOINED", groupPushBean);

            MessageTarget target = new MessageTarget(groupId, true);
            startWithTarget(currentUserId, MainActivity.class, target, true);

            PopTipUtils.showShortToastRes(com.im.R.string.contact_join_group_success);
        } else {
            // When the mode value is 1 and the answer is empty, the check stops locally: the tip
            // is shown and shaken and no request is sent. For example, input of only spaces trims
            // to empty and ends here.
            if (group.getVerification().getModeValue() == 1 && TextUtils.isEmpty(answer)) {
                //需要回答问题且答案为空
                errorTipView.setVisibility(View.VISIBLE);
                startShake();
                return;
            }

            // The same answer string is passed in both answer positions.
            GroupManager.getInstance().addGroupByToken(currentUserId, groupId, token, null, true, null,
                    null, answer, answer, new GroupManager.JoinGroupCallback() {

                        @Override
                        public void onSuccess(IMTeam group, JoinGroupByTokenResp resp) {
                            // The callback can outlive the page; a destroyed activity stops here
                            // before any UI change or navigation.
                            if (TeamUtils.isActivityDestroyed(GroupRequestJoinActivity.this)) {
                                LogUtils.logError(TAG, "joinGroup onGroupInfoGetSuccess: error activity finished");
                                return;
                            }

                            // When the join waits for approval, only a tip is shown and the page
                            // closes; no joined event is posted and no chat is opened.
                            if (resp.getWaitingForApproval()) {
                                PopTipUtils.showShortToastRes(com.im.R.string.group_join_approval_request_tip);
                                finish();
                                return;
                            }

                            GroupPushBean groupPushBean = new GroupPushBean();
                            // The event uses the id from the returned team, while the chat target
                            // below uses the groupId from the intent.
                            groupPushBean.setGroupId(Long.parseLong(group.getId()));
                            groupPushBean.setDialogId(group.getDialogId());
                            AppEventPoster.postNamedEvent(currentUserId, "GROUP-PUSH-JOINED", groupPushBean);

                            MessageTarget target = new MessageTarget(groupId, true);
                            startWithTarget(currentUserId, MainActivity.class, target, true);

                            PopTipUtils.showShortToastRes(com.im.R.string.contact_join_group_success);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // Errors are logged before the destroyed check, so they are recorded
                            // even when the page is gone.
                            GroupLogUtil.logError(TAG, "joinGroup onGroupInfoGetError errorCode: " + errorCode + ", error: " + error);

                            if (TeamUtils.isActivityDestroyed(GroupRequestJoinActivity.this)) {
                                return;
                            }

                            // 9302 shows the server message in a dialog with only the right
                            // button, because the left button text is null. 9303 reuses the inline
                            // tip and shake, and any other code shows the message as a toast.
                            if (errorCode == 9302) {
                                new CommonDialog.Builder(GroupRequestJoinActivity.this)
                                        .setMessageText(error)
                                        .setRightButtonAction(com.im.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setLeftButtonText(null, null)
                                        .show();
                            } else if (errorCode == 9303) {
                                errorTipView.setVisibility(View.VISIBLE);
                                startShake();
                            } else {
                                PopTipUtils.showShortToast(error);
                            }
                        }
                    });
        }
    }
}
