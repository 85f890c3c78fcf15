/*
 * Edits the permissions that apply to every ordinary member of one group. onCreate reads the group
 * id from the intent and loads the group's current permission bits into the inherited permissions
 * field. It then binds the inherited switches to that field, so each toggle rewrites it in place.
 * The Done button sends the field as it stands to the server. On success the page shows a toast
 * and closes; on an error or exception it logs, shows a message and stays open for another try.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;

/**
 * 成员权限：群里所有普通成员的权限（发消息、媒体、贴纸、投票、添加成员、置顶、修改群信息）。Starts from the
 * group's current member permissions; Done saves them for the whole group.
 */
public class GroupMemberPrivilegesActivity extends GroupPermissionSwitchesActivity {
    private static final String TAG = "GroupMemberPrivilegesActivity";
    private static final String EXTRA_GROUP_ID = "extra_group_id";

    /**
     * Read once, when the activity object is created; the group lookup and the save request both
     * use this account.
     */
    private final long currentUserId = CurrentUser.getUserId();
    private int groupId;

    public static Intent createIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupMemberPrivilegesActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_privileges);
        DefaultTitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.group_member_privileges;
        setupToolbar(com.dorlalor.im.R.id.toolbar, builder);

        // A missing extra gives group id 0, which is passed on unchanged to the lookup and to the
        // save request.
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        // Must run before bindPermissionSwitches, since each switch takes its starting state from
        // this field.
        permissions = groupPermissions(currentUserId, groupId);

        bindPermissionSwitches();

        TextView doneView = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        doneView.setText(R.string.done);
        // The debounced listener keeps rapid repeated taps on Done from each starting a save.
        doneView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                savePermissions();
            }
        });
    }

    /**
     * All 20 permission bits are sent. The group's cached copy is updated by the server's push.
     */
    private void savePermissions() {
        // The true argument is the observer's showLoading flag, as ExportMessagesCallback names
        // that constructor parameter.
        ReqManager.getInstance(currentUserId).updateGroupGlobalPermissions(groupId, permissions, 20, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object o) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // The page closes only on success, so after a failure the edited switches stay as
                // the user left them.
                finish();
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {
                // The server's error code is read from the response packet's command field and
                // turned into display text.
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(responsePacket.getCmd()));
                LogUtils.logError(TAG, "updateGroupGlobalPermissions error " + errorCode + " " + errorMsg);
                PopTipUtils.showShortToast(errorMsg, true);
            }

            @Override
            public void onException(Throwable exception, boolean isHiddenException) {
                LogUtils.logError(TAG, "updateGroupGlobalPermissions onException " + exception.getLocalizedMessage());
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupMemberPrivilegesActivity.this, exception), true);
            }

            @Override
            public Object parseFromPB(Packet imPacket) throws InvalidProtocolBufferException {
                // The update needs no response body, so nothing is parsed.
                return null;
            }
        });
    }
}
