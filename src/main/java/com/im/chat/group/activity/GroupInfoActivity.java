/*
 * Shows a group's profile and routes to its member list, edit, management, invite-link and leave
 * actions. Callers arrive through startWithDialog, start or newIntent. onCreate reads the group
 * and dialog ids and binds click handlers once. Each onResume reloads the group through
 * GroupManager.getGroupLocalAndNet, so changes made on screens opened from here appear on return.
 * The loaded IMTeam sits in the team field, which stays null until the first successful load; most
 * handlers do nothing while it is null. getSaveStackData records the ids that start() uses to
 * reopen the screen.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.GroupMemberListOperates;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.GroupCreatorQuitDialog;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;

import app.history.StackSaveable;

import im.group.ListInviteTokensReq;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A group's profile: avatar, name, member count and bio, and the group's actions (members, edit,
 * manage, share the invite link, leave). A group this account has left opens GroupInfoLeftActivity
 * instead.
 */
public class GroupInfoActivity extends GroupBaseActivity implements StackSaveable {
    public static final String TAG = "GroupInfoActivity";
    private static final String EXTRA_GROUP_ID = "extra_param_group_id";
    private static final String EXTRA_DIALOG_ID = "extra_param_dialog_id";

    /**
     * Captured once at construction; every lookup and request here is made for this account.
     */
    final long selfUid = CurrentUser.getUserId();
    private int groupId;
    private String dialogId;
    private IMTeam team;

    /**
     * Opens the profile of the group of a conversation; a left group, or left true, opens the
     * reduced profile.
     */
    public static void startWithDialog(Activity activity, String groupId, String dialogId, Conversation conversation, boolean left) {
        int id;
        // A non-numeric id is logged and nothing opens. For example, "abc" returns here, while
        // "42" opens group 42.
        try {
            id = Integer.parseInt(groupId);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "startWithDialog: invalid groupId " + groupId);
            return;
        }
        // The conversation may be null, as it is when coming from start(); then only the left flag
        // decides which screen opens.
        if (left || (conversation != null && conversation.isLeft())) {
            activity.startActivity(GroupInfoLeftActivity.newIntent(activity, id, dialogId));
        } else {
            activity.startActivity(newIntent(activity, id, dialogId));
        }
    }

    /**
     * Reopens the profile saved by getSaveStackData, here or in GroupInfoLeftActivity.
     */
    public static void start(Activity activity, HashMap<String, Object> saveData) {
        if (saveData == null || saveData.get("EXTRA_ID") == null) {
            return;
        }
        // Only a stored Boolean counts; a missing or non-Boolean value means the full profile.
        Object left = saveData.get("EXTRA_DIALOG_LEFT");
        // The saved id is a String, so String.valueOf passes it through unchanged before
        // startWithDialog parses it.
        startWithDialog(activity, String.valueOf(saveData.get("EXTRA_ID")), (String) saveData.get("EXTRA_DIALOG_ID"),
                null, left instanceof Boolean && (Boolean) left);
    }

    public static Intent newIntent(@NonNull Context context, int groupId, String dialogId) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_DIALOG_ID, dialogId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        setupToolbarWithConfig(R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView) getToolbar().findViewById(R.id.tv_toolbar_title)).setText(R.string.group_profile);
        // -1 marks a missing group id.
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        dialogId = getIntent().getStringExtra(EXTRA_DIALOG_ID);
        // A missing or empty dialog id is rebuilt from the group id, so later screens always get
        // one.
        if (TextUtils.isEmpty(dialogId)) {
            dialogId = TeamUtils.buildGroupDialogId(groupId);
        }
        // Handlers are bound once here, while the views they act on are refilled on each
        // successful load in bindViews.
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on every resume, not once, so data edited elsewhere is refreshed when the
        // user comes back.
        GroupManager.getInstance().getGroupLocalAndNet(selfUid, groupId, false, new GroupManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoGetError(String error) {
                LogUtils.error(TAG, "getGroupLocalAndNet error " + error);
                // The blocking error dialog appears only if nothing has loaded yet. If an earlier
                // load succeeded, the old data stays on screen and the error is only logged.
                if (team == null && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInfoActivity.this)) {
                    GroupUtils.buildMessageDialog(GroupInfoActivity.this, getString(R.string.group_data_error),
                            (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
                }
            }

            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object data) {
                // The callback can arrive after the activity is finishing, so nothing is touched
                // then.
                if (imTeam == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInfoActivity.this)) {
                    return;
                }
                team = imTeam;
                // A positive leave time means this account has left the group, so the reduced
                // profile replaces this one.
                if (imTeam.getLeftTime() > 0) {
                    startActivity(GroupInfoLeftActivity.newIntent(GroupInfoActivity.this, groupId, dialogId));
                    finish();
                    return;
                }
                bindViews();
            }
        });
    }

    private void bindViews() {
        ((HeadImageView) findViewById(R.id.hiv)).loadGroupHeadByGroupID(String.valueOf(groupId), team.getPhotoFileId(), true);
        ((TextView) findViewById(R.id.tv_group_name)).setText(TeamUtils.getTeamDisplayName(team));
        ((TextView) findViewById(R.id.tv_member_count)).setText(getResources().getQuantityString(
                R.plurals.group_member_count, team.getMemberCount(), team.getMemberCount()));
        // The bio row is hidden when the bio is empty instead of showing a blank line.
        TextView bio = findViewById(R.id.tv_bio);
        bio.setText(team.getBio());
        bio.setVisibility(TextUtils.isEmpty(team.getBio()) ? View.GONE : View.VISIBLE);
        // The manage entry depends on the account's role, while the invite-link entry uses a
        // separate link-management permission check, so either can show without the other.
        boolean admin = GroupMemberUtils.isOwnerOrManager(selfUid, team);
        findViewById(R.id.tv_manage_group).setVisibility(admin ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_invite_link).setVisibility(
                GroupPermissionManager.getInstance().hasManageLinkPermissionInGroup(selfUid, groupId) ? View.VISIBLE : View.GONE);
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_members).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (team != null) {
                    // The member list opens in its NORMAL mode with an empty id list, using the
                    // team's string id.
                    startActivity(GroupMemberListActivity.createOperateIntent(GroupInfoActivity.this, team.getId(),
                            GroupMemberListOperates.NORMAL, Collections.<Integer>emptyList()));
                }
            }
        });
        findViewById(R.id.tv_edit_info).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (team != null) {
                    // The edit screen is told whether this account may change the group info,
                    // checked at the moment of the click.
                    startActivity(GroupInfoSettingActivity.createIntent(GroupInfoActivity.this, groupId, dialogId,
                            GroupPermissionManager.getInstance().hasChangeInfoPermissionInGroup(selfUid, groupId)));
                }
            }
        });
        findViewById(R.id.tv_manage_group).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // This handler does not check team; the entry is visible only after bindViews has
                // run for an owner or manager.
                startActivity(GroupGroupManagementActivity.getStartIntent(GroupInfoActivity.this, groupId));
            }
        });
        findViewById(R.id.tv_invite_link).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (team == null) {
                    return;
                }
                if (team.isAnonymous()) {
                    // Anonymous groups share their main link as a message to chosen contacts.
                    ReqManager.getInstance(selfUid).listInviteTokens(ListInviteTokensReq.newBuilder().setGroupId(groupId).build(),
                            new AnonymousInviteRequest(GroupInfoActivity.this, true));
                } else {
                    // Groups that are not anonymous open the full list of invite links.
                    startActivity(GroupLinkListActivity.newIntent(GroupInfoActivity.this, groupId));
                }
            }
        });
        findViewById(R.id.tv_leave_group).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                leaveGroup();
            }
        });
    }

    /**
     * The owner hands the group over first; anyone else leaves at once.
     */
    private void leaveGroup() {
        if (team == null) {
            return;
        }
        // The creator is stored as a string, so the account id is compared as text. The owner gets
        // GroupCreatorQuitDialog and does not leave through this path.
        if (String.valueOf(selfUid).equals(team.getCreator())) {
            new GroupCreatorQuitDialog(this, team).show();
            return;
        }
        // The leave request is sent as a one-group list.
        GroupManager.getInstance().leaveGroup(selfUid, Collections.singletonList(groupId), null, true,
                new GroupManager.LeaveGroupCallback() {
                    @Override
                    public void onSuccess(List<Integer> gIdList, Object x) {
                        PopTipUtils.showShortToastRes(R.string.quit_group_success);
                        // Closed on success because the profile no longer applies to a group the
                        // account has left.
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        PopTipUtils.showShortToast(errMsg);
                    }
                });
    }

    @Override
    public HashMap<String, Object> getSaveStackData() {
        HashMap<String, Object> data = new HashMap<>();
        // Stored as a string; start() passes it through startWithDialog, which parses it back to
        // an int.
        data.put("EXTRA_ID", groupId + "");
        data.put("EXTRA_DIALOG_ID", dialogId);
        // Saved as false here, so start() reopens this screen; onResume still redirects to the
        // left profile if the reloaded group has a positive leave time.
        data.put("EXTRA_DIALOG_LEFT", false);
        return data;
    }

    @Override
    public int getStackId() {
        return 3;
    }
}
