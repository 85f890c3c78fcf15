package com.im.chat.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;

/**
 * 成员权限：群里所有普通成员的权限（发消息、媒体、贴纸、投票、添加成员、置顶、修改群信息）。Starts from the
 * group's current member permissions; Done saves them for the whole group.
 */
public class GroupMemberPrivilegesActivity extends BaseUI {
    private static final String TAG = "GroupMemberPrivilegesActivity";
    private static final String EXTRA_GROUP_ID = "extra_group_id";

    private final long currentUserId = CurrentUser.getUserId();
    private int groupId;
    private int permissions;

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

        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        IMTeam team = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
        // -1 means the group's permissions were never loaded; the switches then start from 0.
        permissions = team != null && team.getGlobalPermissions() > 0 ? team.getGlobalPermissions() : 0;

        MNewUISwitchButton messageSwitch = findViewById(R.id.st_send_message);
        messageSwitch.setChecked(GroupPermissionUtils.canSendMessage(permissions), false);
        messageSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyMessage(on, permissions));
        MNewUISwitchButton mediaSwitch = findViewById(R.id.st_send_media);
        mediaSwitch.setChecked(GroupPermissionUtils.canSendMedia(permissions), false);
        mediaSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyMedia(on, permissions));
        MNewUISwitchButton stickerSwitch = findViewById(R.id.st_send_sticker);
        stickerSwitch.setChecked(GroupPermissionUtils.canSendSticker(permissions), false);
        stickerSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applySticker(on, permissions));
        MNewUISwitchButton pollSwitch = findViewById(R.id.st_send_poll);
        pollSwitch.setChecked(GroupPermissionUtils.canSendPoll(permissions), false);
        pollSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyPoll(on, permissions));
        MNewUISwitchButton addSwitch = findViewById(R.id.st_add_member);
        addSwitch.setChecked(GroupPermissionUtils.hasAddPermission(permissions), false);
        addSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyAdd(on, permissions));
        MNewUISwitchButton pinSwitch = findViewById(R.id.st_pin_msg);
        pinSwitch.setChecked(GroupPermissionUtils.hasPin(permissions), false);
        pinSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyPin(on, permissions));
        MNewUISwitchButton infoSwitch = findViewById(R.id.st_change_info);
        infoSwitch.setChecked(GroupPermissionUtils.hasInfoPermission(permissions), false);
        infoSwitch.setChangedListener((v, on) -> permissions = GroupPermissionUtils.applyInfo(on, permissions));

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
     * All 20 permission bits are sent. The group's cached copy is updated by the server's push.
     */
    private void savePermissions() {
        ReqManager.getInstance(currentUserId).updateGroupGlobalPermissions(groupId, permissions, 20, new TcpReqObserver(true) {
            @Override
            public void onSuccess(Object o) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                finish();
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {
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
                return null;
            }
        });
    }
}
