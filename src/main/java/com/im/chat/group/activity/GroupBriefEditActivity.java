/*
 * Shows a group's bio and, when the caller allows it, lets the user edit and save it. onCreate
 * reads the group id, bio and edit flag from the launch intent and looks the group up; if that
 * fails, a dialog closes the screen. The toolbar button switches from view mode to edit mode, and
 * in edit mode it either closes the screen (text unchanged) or sends an update request. On success
 * the new bio is stored on the group, saved locally and returned to the caller as the activity
 * result.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.callback.SafeClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils;
import com.im.common.view.IntroTextView;
import com.im.common.widget.BriefEditText;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

public class GroupBriefEditActivity extends GroupBaseActivity {

    private static final String TAG = "GroupBriefEditActivity";

    /**
     * Puts the three extras that loadGroupFromIntent reads back, so the keys on both sides stay in
     * step.
     */
    public static Intent newIntent(@NonNull Context cxt, int teamId, String bio, boolean canEdit){
        Intent intent = new Intent(cxt, GroupBriefEditActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, teamId);
        intent.putExtra(EXTRA_PARAM_BIO, bio);
        intent.putExtra(EXTRA_PARAM_CAN_EDIT, canEdit);

        return intent;
    }

    private static final String EXTRA_PARAM_GROUP_ID = "extra_param_groupid";
    private static final String EXTRA_PARAM_BIO = "extra_param_bio";
    private static final String EXTRA_PARAM_CAN_EDIT = "extra_param_can_edit";

    /**
     * Result keys are filled only by finishWithResult, which runs only after a successful update.
     * Closing with unchanged text calls finish() without setting a result.
     */
    public static final String RESULT_PARAM = "result_param";
    public static final String RESULT_SUCCESSED = "result_successed";

    private static final int MODE_VIEW = 0;
    private static final int MODE_EDIT = 1;

    /**
     * MODE_VIEW shows the read-only text view and MODE_EDIT shows the input container; the value
     * also picks the button label.
     */
    private int editState = MODE_VIEW;

    private IMTeam team;

    private String bio;
    /**
     * Holds the normalized bio loaded at start and stays "" when none was passed, so saving an
     * empty, trimmed input counts as unchanged and just closes.
     */
    private String originalBio = "";

    private IntroTextView bioTextView;
    private BriefEditText bioInput;
    private ViewGroup editContainer;
    private TextView actionButton;

    /**
     * Captured once per instance and used for the group lookup, the request manager and the local
     * save.
     */
    private final long accountId3 = CurrentUser.getUserId();

    private boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.activity_group_brief_edit);
        // Views and the click handler are set up only when the group was found, because both need
        // the loaded state.
        if (loadGroupFromIntent()){
            initViews();
            bindEditAction();
        }else {
            GroupUtils.buildMessageDialog(this, getString(com.im.R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    private boolean loadGroupFromIntent(){
        boolean success = false;
        if (getIntent() != null){
            // -1 marks a missing id, which makes loading fail.
            int groupId = getIntent().getIntExtra(EXTRA_PARAM_GROUP_ID, -1);
            bio = getIntent().getStringExtra(EXTRA_PARAM_BIO);
            canEdit = getIntent().getBooleanExtra(EXTRA_PARAM_CAN_EDIT, false);
            if (groupId != -1){
                team = GroupManager.getInstance().getGroupWithOption(accountId3, groupId, true);
                if (team != null){
                    success = true;
                }
            }
        }


        return success;
    }

    private void bindEditAction(){
        actionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The first press swaps the text view for the editor and opens the keyboard; later
                // presses act as save.
                if (editState == MODE_VIEW){
                    editState = MODE_EDIT;
                    bioTextView.setVisibility(View.GONE);
                    editContainer.setVisibility(View.VISIBLE);
                    showKeyboardFor(bioInput);
                }else {
                    hideKeyboard2();
                    String currentBio = bioInput.getText().toString().trim();
                    // Both sides are compared after trimming: original "hi" and input "hi  " are
                    // equal, so the screen closes without a request.
                    if (StringUtils.isEqual(originalBio, currentBio)){
                        finish();
                        return;
                    }else {
                        //这里开始发送网络请求修改
                        submitBio(bioInput.getText().toString().trim());
                    }
                }
                // After a submit, editState stays MODE_EDIT, so the label stays Save and the user
                // can retry after an error.
                updateEditButtonText();
            }
        });
    }

    private void initViews(){
        setupToolbarWithConfig(R.id.toolbar, new DefaultTitleBarBuilder());
        editContainer = findViewById(com.im.R.id.vg_et);
        actionButton = (TextView) findView(R.id.action_bar_right_clickable_textview);
        actionButton.setText(com.im.R.string.common_edit);
        updateEditButtonText();
        setTitle(com.im.R.string.group_bio);
        bioInput = (BriefEditText)findViewById(com.im.R.id.et);
        // The input accepts at most 300 characters.
        bioInput.setMaxCount(300);
        bioTextView = (IntroTextView) findViewById(com.im.R.id.tv);
        if (!TextUtils.isEmpty(bio)){
            // Collapses runs of two or more newlines into one blank line, e.g. "a\n\n\n\nb"
            // becomes "a\n\nb". Storing this form in originalBio keeps an untouched bio equal on
            // save.
            bio = bio.replaceAll("\n{2,}", "\n\n");
            originalBio = bio;
            bioTextView.setText(bio);
            bioInput.setText(bio);
            // Places the cursor after the last character.
            bioInput.setSelection(bio.length());

        }else {
            // With no bio and edit rights, the screen opens straight in edit mode. Without edit
            // rights it stays on an empty view.
            if (canEdit){
                editState = MODE_EDIT;
                bioTextView.setVisibility(View.GONE);
                editContainer.setVisibility(View.VISIBLE);
                showKeyboardFor(bioInput);
                updateEditButtonText();
            }
        }
        // Without edit rights the button is hidden, so the screen stays read-only.
        actionButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
    }

    private void finishWithResult(String bio, boolean success){
        Intent intent = new Intent();
        intent.putExtra(RESULT_PARAM, bio);
        intent.putExtra(RESULT_SUCCESSED, success);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void submitBio(final String newBio){
        // The team id is held as a string and parsed to int for the request.
        ReqManager.getInstance(accountId3).updateGroupBio(
                Integer.parseInt(team.getId()),
                newBio,
                new TcpReqObserver(true) {

                    @Override
                    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        // The reply body is not parsed, so onSuccess receives null.
                        return null;
                    }

                    @Override
                    public void onError(int errCode, Packet packet) {
                        // The message comes from the packet's command mapped to im.Error, not from
                        // errCode.
                        String msg = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                        LogUtils.error(TAG, "updateGroupBio error " + (int) packet.getCmd() + " " + msg);
                        PopTipUtils.showShortToast(msg, true);
                    }

                    @Override
                    public void onException(Throwable tr, boolean errorResponse) {
                        String msg = tr.getLocalizedMessage();
                        LogUtils.error(TAG, "updateGroupBio onException error " + msg);
                        PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(null, tr), true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        PopTipUtils.showToastRes(com.im.R.string.update_success, true);
                        // The in-memory team gets the new bio before the result is returned and
                        // the group is saved locally.
                        team.setBio(newBio);
                        finishWithResult(newBio,true);
                        GroupManager.getInstance().updateGroupInfoLocal(accountId3, team, false);
                    }
                }
        );
    }

    /**
     * View mode shows Edit and edit mode shows Save.
     */
    private void updateEditButtonText(){
        if (editState == MODE_VIEW){
            actionButton.setText(com.im.R.string.common_edit);
        }else {
            actionButton.setText(com.im.R.string.common_save);
        }
    }
}
