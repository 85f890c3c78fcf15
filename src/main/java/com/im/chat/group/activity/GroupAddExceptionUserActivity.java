/*
 * Sets a permission exception for one group member and saves it to the server. createIntent packs
 * the group, the member, the member's current exception and a ready-made last-seen text into
 * extras. onCreate reads them back and chooses the starting bits in the inherited permissions
 * field before calling bindPermissionSwitches. Done sends that same field with
 * updateMemberPermission. Only after the server accepts it is the exception written locally
 * through GroupPermissionManager, and the screen then closes.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;

import im.UserLastSeen;

/**
 * 成员权限例外：为一个群成员单独设置的权限，替代全体成员权限。Opened from the member list with the
 * member's current exception, or null when the member has none yet; then the group's member
 * permissions are the starting point. Done saves it and returns RESULT_OK.
 */
public class GroupAddExceptionUserActivity extends GroupPermissionSwitchesActivity {
    private static final String TAG = "GroupAddExceptionUserActivity";
    private static final String EXTRA_GROUP_ID = "extra_group_id";
    private static final String EXTRA_LAST_SEEN = "extra_last_seen";
    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_USER_NAME = "extra_user_name";

    /**
     * Read once, when the activity object is built, and used for every request and lookup on this
     * screen.
     */
    private final long currentUserId = CurrentUser.getUserId();
    private int groupId;
    private int targetUid;

    public static Intent createIntent(Context context, int groupId, UserLastSeen lastSeen,
                                      GroupMemberPerLocal.Permissions perm, int uid, String userName) {
        Intent intent = new Intent(context, GroupAddExceptionUserActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        // The last-seen text is formatted here so the screen gets a plain string. With a null
        // lastSeen the extra is absent, getStringExtra returns null and the status view shows
        // nothing.
        if (lastSeen != null) {
            intent.putExtra(EXTRA_LAST_SEEN, LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()));
        }
        // perm may be null for a member with no exception; it travels as a Serializable extra.
        intent.putExtra(EXTRA_PERMISSIONS, perm);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_USER_NAME, userName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_exception_user);
        DefaultTitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.group_add_exception;
        setupToolbar(com.dorlalor.im.R.id.toolbar, builder);

        Intent intent = getIntent();
        // Missing extras give 0 for both the group and the member.
        groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
        targetUid = intent.getIntExtra(EXTRA_UID, 0);
        GroupMemberPerLocal.Permissions perm =
                (GroupMemberPerLocal.Permissions) intent.getSerializableExtra(EXTRA_PERMISSIONS);
        // A stored exception is used only if it exists, is not deleted and has non-negative bits.
        // A deleted exception, or one with bits of -1, falls back to the group's permissions.
        if (perm != null && !perm.isDeleted() && perm.getPermissions() >= 0) {
            permissions = perm.getPermissions();
        } else {
            permissions = groupPermissions(currentUserId, groupId);
        }

        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra(EXTRA_USER_NAME));
        ((TextView) findViewById(R.id.tv_status)).setText(intent.getStringExtra(EXTRA_LAST_SEEN));

        // Called only after permissions has been chosen, so the switches start from the selected
        // bits.
        bindPermissionSwitches();

        TextView doneView = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        doneView.setText(R.string.done);
        doneView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                savePermissions();
            }
        });
    }

    /**
     * The exception has no end time (duration 0) and covers all 20 permission bits.
     */
    private void savePermissions() {
        // The request sends the current permissions field, which holds the value set in onCreate
        // unless something changed it since.
        ReqManager.getInstance(currentUserId).updateMemberPermission(groupId, targetUid, permissions, 0L, 20, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object o) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // The global permissions come from the group as GroupManager currently holds it;
                // if the group cannot be found, 0 is stored alongside the new member bits.
                IMTeam team = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
                int globalPermissions = team != null ? team.getGlobalPermissions() : 0;
                GroupPermissionManager.getInstance().updateMemberPermissions(currentUserId, groupId, targetUid, globalPermissions, permissions, 0L);
                // The result is set only after the local write, so an opener that reloads on
                // RESULT_OK sees the saved exception.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {
                // The error text is looked up from the response packet's command value through
                // im.Error, logged with the error code and shown as a toast; the screen stays open
                // for another try.
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(responsePacket.getCmd()));
                LogUtils.logError(TAG, "updateMemberPermission error " + errorCode + " " + errorMsg);
                PopTipUtils.showShortToast(errorMsg, true);
            }

            @Override
            public void onException(Throwable exception, boolean isHiddenException) {
                LogUtils.logError(TAG, "updateMemberPermission onException " + exception.getLocalizedMessage());
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupAddExceptionUserActivity.this, exception), true);
            }

            @Override
            public Object parseFromPB(Packet imPacket) throws InvalidProtocolBufferException {
                // The response body is not parsed, so onSuccess receives null and does not use it.
                return null;
            }
        });
    }
}
