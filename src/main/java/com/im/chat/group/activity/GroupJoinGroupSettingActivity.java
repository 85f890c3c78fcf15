/*
 * Lets the user choose how people join a group: let anyone join, or require verification by admin
 * review or by a question with a required answer. `onCreate` runs `initData` first, which loads
 * the group and builds `verificationBuilder` plus an `originalVerification` snapshot. It then runs
 * `initViews` and `bindClickListeners`, which both depend on that builder. Every click edits the
 * builder's mode and then calls `updateUIByMode` to redraw. Back, swipe and save all compare the
 * builder and the text inputs against the snapshot. Save sends the built verification over TCP
 * and, on success, writes it into the locally cached group.
 */
package com.im.chat.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.BriefEditText;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.Group;

/**
 * 设置 入群方式
 */
public class GroupJoinGroupSettingActivity extends GroupBaseActivity {
    private static final String TAG = "GroupJoinGroupSettingActivity";
    private static final String EXTRA_GROUP_ID = "extra_param_group_id";
    /**
     * Read once when the activity object is constructed; used for the request manager, group cache
     * and theme lookups.
     */
    private final long currentUserId;
    private IMTeam imTeam;
    private View needReviewCheck;
    private View answerCheck;
    private ImageView allowAnyoneIcon;
    private ImageView verificationRequiredIcon;
    private ViewGroup needReviewContainer;
    private ViewGroup answerContainer;
    private ViewGroup answerDynamicContainer;
    private TextView reviewQuestionLabel;
    private BriefEditText reviewQuestionEdit;
    private BriefEditText answerQuestionEdit;
    private BriefEditText answerEdit;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    /**
     * Working copy of the setting being edited. A raw mode value of -1 stands for "allow anyone":
     * protobuf reports an unknown enum number as `UNRECOGNIZED`, so every check for that mode
     * means no verification.
     */
    private Group.Verification.Builder verificationBuilder;
    /**
     * Snapshot taken after the restricted flag has been applied in `initData`, so it matches the
     * screen's starting state and is what `hasUnsavedChanges` compares against.
     */
    private Group.Verification originalVerification;

    private int groupId;
    private Dialog discardDialog;

    public GroupJoinGroupSettingActivity() {
        this.currentUserId = CurrentUser.getUserId();
    }

    /**
     * The Boolean tag on `needReviewCheck` remembers which sub-mode was picked last, so
     * re-entering "verification required" can restore it.
     */
    private void selectAnswerQuestionMode() {
        needReviewCheck.setTag(false);
        needReviewCheck.setBackground(uncheckedDrawable);
        answerCheck.setTag(true);
        answerCheck.setBackground(checkedDrawable);
        verificationBuilder.setMode(Group.Verification.Mode.ANSWER_QUESTION);
        updateUIByMode();
    }

    private void selectAdminReviewMode() {
        needReviewCheck.setTag(true);
        needReviewCheck.setBackground(checkedDrawable);
        answerCheck.setTag(false);
        answerCheck.setBackground(uncheckedDrawable);
        verificationBuilder.setMode(Group.Verification.Mode.ADMIN_REVIEW);
        updateUIByMode();
    }

    // 检查是否有未保存的修改
    private boolean hasUnsavedChanges() {
        // `initData` assigns the builder and this snapshot together, so a null snapshot means
        // loading failed and the builder is null too; this then returns false and back or swipe
        // close the screen normally.
        if(originalVerification == null){
            return verificationBuilder != null && verificationBuilder.getMode() != Group.Verification.Mode.UNRECOGNIZED;
        }

        // 检查模式是否改变
        if (originalVerification.getMode() != verificationBuilder.getMode()) {
            return true;
        }
       
        // 检查问题文本是否改变
        String currentQuestion = (verificationBuilder.getMode() == Group.Verification.Mode.ADMIN_REVIEW ? reviewQuestionEdit : answerQuestionEdit).getText().toString().trim();
        String currentAnswer = answerEdit.getText().toString().trim();
        // Example: the original is admin review with question "hi". The user switches to answer
        // question without typing, so the modes differ and the method returned true above. If they
        // switch back, the modes match and the check falls through to these text comparisons.
        return !StringUtils2.isEqual(originalVerification.getQuestion(),currentQuestion)
                || !StringUtils2.isEqual(originalVerification.getAnswer(),currentAnswer);
    }

    private void saveSettings() {
        // Saving with nothing changed just closes the screen, without a network request.
        if (!hasUnsavedChanges()) {
            // 没有修改，直接返回
            finish();
            return;
        }
        String questionText = (verificationBuilder.getMode() == Group.Verification.Mode.ADMIN_REVIEW ? reviewQuestionEdit : answerQuestionEdit).getText().toString().trim();
        String answerText = answerEdit.getText().toString().trim();

        // In allow-anyone mode the question and answer already in the builder are left as they
        // are, so the text inputs do not overwrite them.
        if (verificationBuilder.getMode() != Group.Verification.Mode.UNRECOGNIZED) {
            verificationBuilder.setQuestion(questionText);
            verificationBuilder.setAnswer(answerText);
        }

        // 验证答案不能为空
        if (verificationBuilder.getMode() == Group.Verification.Mode.ANSWER_QUESTION && TextUtils.isEmpty(answerText)) {
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.group_answer_no_empty)
                    .setRightButtonAction(R.string.common_confirm, (dialog, which) -> dialog.dismiss())
                    .setLeftButtonText(null, null)
                    .show();
            return;
        }

        //构造数据请求
        final Group.Verification sentVerification = verificationBuilder.build();
        ReqManager.getInstance(currentUserId).updateGroupVerification(this.groupId, sentVerification, new TcpReqObserver(true) {
            @Override
            public void onError(int errorCode, Packet packet) {
                // The error text is derived from the packet's cmd value, not from `errorCode`. It
                // is always logged, but it is shown only while the activity is still alive.
                String errorText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "doSave error " + errorCode + " " + errorText);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupJoinGroupSettingActivity.this)) return;
                PopTipUtils.showShortToast(errorText, true);
            }

            @Override
            public void onException(Throwable error, boolean mainThread) {
                String message = error.getLocalizedMessage();
                LogUtils.error(TAG, "doSave onException error " + message);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupJoinGroupSettingActivity.this)) return;
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupJoinGroupSettingActivity.this, error), true);
            }

            @Override
            public void onSuccess(Object resObj) {
                // This uses the verification that was sent with the request.
                // An UNRECOGNIZED mode clears the local restriction and verification; any other
                // mode stores the built verification.
                if (sentVerification.getMode() == Group.Verification.Mode.UNRECOGNIZED) {
                    imTeam.setRestricted(false);
                    imTeam.setVerification(null);
                } else {
                    imTeam.setRestricted(true);
                    imTeam.setVerification(sentVerification);
                }
                // The local group cache is updated before the lifecycle check, so the saved
                // setting reaches the cache even if the screen was closed while the request was in
                // flight.
                GroupManager.getInstance().updateGroupInfoLocal(currentUserId, imTeam, false);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupJoinGroupSettingActivity.this)) return;
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                GroupJoinGroupSettingActivity.this.finish();
            }

            // The response body is not parsed; `onSuccess` ignores `resObj` and relies only on
            // `sentVerification`.
            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }

    /**
     * Builds the only intent `initData` accepts. A group id of -1 matches the default value
     * `initData` treats as missing, so it is rejected.
     */
    public static Intent createIntent(@NonNull Context context, int groupId) {
        Intent starter = new Intent(context, GroupJoinGroupSettingActivity.class);
        starter.putExtra(EXTRA_GROUP_ID, groupId);
        return starter;
    }


    private boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.error(TAG, "initData error getIntent == null");
            return false;
        }
        groupId = intent.getIntExtra(EXTRA_GROUP_ID, -1);
        if (groupId == -1) {
            LogUtils.error(TAG, "initData error groupId == -1");
            return false;
        }

        // Any null result from the lookup aborts setup, and `onCreate` then shows the data-error
        // dialog.
        imTeam = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
        if (imTeam == null) {
            LogUtils.error(TAG, "initData error imTeam == null, groupId: " + groupId);
            return false;
        }

        if (imTeam.getVerification() != null) {
            verificationBuilder = Group.Verification.newBuilder(imTeam.getVerification());
        } else {
            verificationBuilder = Group.Verification.newBuilder();
            verificationBuilder.setModeValue(-1);
        }

        // An unrestricted group is shown as allow-anyone even if it still stores a verification.
        // Its question and answer stay in the builder and pre-fill the inputs.
        if (!imTeam.isRestricted()) {
            verificationBuilder.setModeValue(-1);
        }

        originalVerification = verificationBuilder.build();

        return true;
    }


    private void bindClickListeners() {
        // Save is the only path that sends a request; the debounced listener keeps quick repeat
        // taps from triggering `saveSettings` again.
        findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                saveSettings();
            }
        });

        findViewById(R.id.vg_allow_anyone).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Switches to allow-anyone without touching the sub-mode tags or the typed text,
                // so choosing verification again restores the earlier sub-mode and inputs.
                verificationBuilder.setModeValue(-1);
                updateUIByMode();
            }
        });

        findViewById(R.id.vg_verification_required).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // A null tag counts as answer question. `initViews` always sets the tag first, so
                // in practice it starts out as admin review.
                if (needReviewCheck.getTag() != null && (Boolean) needReviewCheck.getTag()) {
                    verificationBuilder.setMode(Group.Verification.Mode.ADMIN_REVIEW);
                } else {
                    verificationBuilder.setMode(Group.Verification.Mode.ANSWER_QUESTION);
                }
                updateUIByMode();
            }
        });

        // The label and its check view both select the same sub-mode. The answer-question pair
        // below works the same way.
        findViewById(R.id.tv_need_review).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                selectAdminReviewMode();
            }
        });

        needReviewCheck.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                selectAdminReviewMode();
            }
        });

        findViewById(R.id.tv_answer_tip).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                selectAnswerQuestionMode();
            }
        });


        answerCheck.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                selectAnswerQuestionMode();
            }
        });
    }


    /**
     * Must run after `initData`, because it reads `verificationBuilder`, and before
     * `bindClickListeners`, which sets listeners on `needReviewCheck` and `answerCheck`.
     */
    private void initViews() {
        allowAnyoneIcon = findViewById(R.id.iv_allow_anyone);
        verificationRequiredIcon = findViewById(R.id.iv_verification_required);
        needReviewCheck = findViewById(R.id.cb_need_review);
        answerCheck = findViewById(R.id.cb_answer);
        needReviewContainer = findViewById(R.id.vg_need_review);
        answerContainer = findViewById(R.id.vg_answer);
        answerDynamicContainer = findViewById(R.id.vg_answer_dynamic);
        reviewQuestionLabel = findViewById(R.id.tv_review_question);


        reviewQuestionEdit = findViewById(R.id.et_review_question);
        answerQuestionEdit = findViewById(R.id.et_answer_question);
        answerEdit = findViewById(R.id.et_answer);

        reviewQuestionEdit.setHint("(" + getString(R.string.group_optional_input) + ")" + getString(R.string.group_please_input_join_reason));
        answerQuestionEdit.setHint("(" + getString(R.string.group_optional_input) + ")" + getString(R.string.group_please_input_join_reason));
        answerEdit.setHint("(" + getString(R.string.group_required_input) + ")" + getString(R.string.group_answer_correctly));

        // Each of the three inputs is given a max count of 10, with the counter hidden.
        reviewQuestionEdit.setMaxCount(10);
        reviewQuestionEdit.setShowCount(false);
        answerQuestionEdit.setMaxCount(10);
        answerQuestionEdit.setShowCount(false);
        answerEdit.setMaxCount(10);
        answerEdit.setShowCount(false);


        // The checked drawable is tinted with the user's theme color. The same drawable object is
        // reused as the background of whichever check view is selected.
        checkedDrawable = this.getResources().getDrawable(R.drawable.cb_double_cycle);
        checkedDrawable.setTintList(ColorStateList.valueOf(SettingManager.getInstance(currentUserId).getThemeColor()));

        uncheckedDrawable = this.getResources().getDrawable(R.drawable.common_select_unchecked);
        // The default is admin review. This applies when the stored mode is allow-anyone, so that
        // tapping "verification required" lands on admin review.
        needReviewCheck.setTag(true);
        needReviewCheck.setBackground(checkedDrawable);
        answerCheck.setTag(false);
        answerCheck.setBackground(uncheckedDrawable);


        // The saved question goes into both inputs, so switching sub-modes does not lose it. The
        // saved answer is restored as well.
        if (!TextUtils.isEmpty(verificationBuilder.getQuestion())) {
            reviewQuestionEdit.setText(verificationBuilder.getQuestion());
            answerQuestionEdit.setText(verificationBuilder.getQuestion());
        }
        if (!TextUtils.isEmpty(verificationBuilder.getAnswer())) {
            answerEdit.setText(verificationBuilder.getAnswer());
        }

        // Only the two real sub-modes change the tags; allow-anyone keeps the admin-review default
        // set just above.
        if (verificationBuilder.getMode() == Group.Verification.Mode.ADMIN_REVIEW) {
            needReviewCheck.setTag(true);
            needReviewCheck.setBackground(checkedDrawable);
            answerCheck.setTag(false);
            answerCheck.setBackground(uncheckedDrawable);
        } else if (verificationBuilder.getMode() == Group.Verification.Mode.ANSWER_QUESTION) {
            needReviewCheck.setTag(false);
            needReviewCheck.setBackground(uncheckedDrawable);
            answerCheck.setTag(true);
            answerCheck.setBackground(checkedDrawable);
        }

        // Sets the initial visibility. Without this call, the layout's default visibility would
        // show until the first click.
        updateUIByMode();
    }

    private void showDiscardDialog() {
        // The dialog is built lazily once and reused, and it is shown only when not already
        // visible, so repeated back presses do not stack dialogs.
        if (discardDialog == null) {
            discardDialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.discard_changes)
                    .setRightButtonAction(R.string.common_confirm, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setLeftButtonRes(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setMessageTextColor(this.getResources().getColor(R.color.negative))
                    .setCancelable3(false)
                    .build();

        }
        if (discardDialog != null && !discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    private void updateUIByMode() {
        // Allow-anyone hides both sub-mode sections and marks only the top "allow anyone" row.
        if (verificationBuilder.getMode() == Group.Verification.Mode.UNRECOGNIZED) {
            allowAnyoneIcon.setVisibility(View.VISIBLE);
            verificationRequiredIcon.setVisibility(View.GONE);
            needReviewContainer.setVisibility(View.GONE);
            answerContainer.setVisibility(View.GONE);
        } else {
            allowAnyoneIcon.setVisibility(View.GONE);
            verificationRequiredIcon.setVisibility(View.VISIBLE);
            needReviewContainer.setVisibility(View.VISIBLE);
            answerContainer.setVisibility(View.VISIBLE);
            // 0: admin review, 1: answer question
            switch (verificationBuilder.getMode().getNumber()) {
                case 0: {
                    needReviewCheck.setBackground(checkedDrawable);
                    answerCheck.setBackground(uncheckedDrawable);
                    reviewQuestionLabel.setVisibility(View.VISIBLE);
                    reviewQuestionEdit.setVisibility(View.VISIBLE);
                    answerDynamicContainer.setVisibility(View.GONE);
                }
                break;
                case 1: {
                    needReviewCheck.setBackground(uncheckedDrawable);
                    answerCheck.setBackground(checkedDrawable);
                    reviewQuestionLabel.setVisibility(View.GONE);
                    reviewQuestionEdit.setVisibility(View.GONE);
                    answerDynamicContainer.setVisibility(View.VISIBLE);
                }
                break;
                // Any other known mode number leaves the sub-mode views as they were and is only
                // logged.
                default: {
                    LogUtils.error(TAG, "updateUIByMode unsupported mode: " + verificationBuilder.getMode().getNumber());
                }

            }
        }
    }

    @Override
    protected boolean canFinishBySwipe() {
        // Returning false blocks the swipe while the discard dialog asks for confirmation.
        if (hasUnsavedChanges()) {
            showDiscardDialog();
            return false;
        }
        return super.canFinishBySwipe();
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back only opens the discard dialog; the dialog's confirm button does
        // the actual finish.
        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join_group_setting);
        // The toolbar and its save label are set up before data loading, so they exist even when
        // loading fails.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView titleTextView = this.getToolbar().findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.group_join_way);
        TextView saveTextView = (TextView) this.findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        saveTextView.setText(R.string.common_save);

        boolean b = initData();
        // On failure this returns before `initViews` and `bindClickListeners`, so the view fields
        // stay null. Back and swipe stay usable only because `hasUnsavedChanges` returns false in
        // that state.
        if (!b) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), (dialog, which) -> {
                dialog.dismiss();
                this.finish();
            });
            return;
        }

        initViews();
        bindClickListeners();
    }
}
