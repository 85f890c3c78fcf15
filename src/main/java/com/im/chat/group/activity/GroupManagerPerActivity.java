/*
 * Lets the current user make a group member an admin, change an existing admin's rights, or
 * dismiss an admin. onCreate reads the member and the cached group from the intent. For a new
 * admin it fills a default permission bit set locally; for an existing admin it first fetches the
 * stored set from the server. In both cases the views and switch listeners are bound only after
 * that. Each switch rewrites one flag in the shared permissions field, and the Done action sends
 * that field. Adding or removing an admin reports back through RESULT_UID with RESULT_ADD_ADMIN or
 * RESULT_REMOVE_ADMIN, while saving edits updates only the local permission cache.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import im.group.GetGroupMemberPermissionsResp;

/**
 * 管理员权限页
 * 添加管理员或修改管理员权限
 */
public class GroupManagerPerActivity extends GroupBaseActivity {
    /**
     * Result extras: RESULT_UID carries the group-nickname uid (targetUid), not the real uid, and
     * one of the two boolean flags is set to true.
     */
    public static final String RESULT_UID = "result_uid";
    public static final String RESULT_ADD_ADMIN = "result_add_admin";
    public static final String RESULT_REMOVE_ADMIN = "result_remove_admin";
    private static final String EXTRA_PARAM_MODEL = "extra_param_model";
    private static final String TAG = "GroupManagerPerActivity";
    /**
     * Captured once when the activity object is created; every request and cache lookup on this
     * page is keyed to this user.
     */
    private final long currentUserId = CurrentUser.getUserId();

    private MemberItemModel memberModel;
    private int groupId;
    private int targetUid;//群昵称uid
    /**
     * Server requests (fetch, update, add, remove) target the real uid, while the local cache
     * update and the result intent use targetUid; in a non-anonymous group the two are equal.
     */
    private int targetRealUserId;//真实uid
    /**
     * Bit set of admin rights built and read with the GroupPermissionUtils helpers; the switches
     * write into it and addAdmin and savePermissions send it.
     */
    private int permissions;

    /**
     * True when the member is already a Manager; selects edit mode (fetch, then save) over add
     * mode (local defaults, then addAdmin).
     */
    private boolean isManager;
    private TextView actionBarRightText;

    private MNewUISwitchButton changeInfoSwitch;
    private MNewUISwitchButton deleteMsgSwitch;
    private MNewUISwitchButton deleteMemberSwitch;
    private MNewUISwitchButton pinMsgSwitch;
    private TextView dismissAdminView;
    private ViewGroup manageLinkGroup;
    private MNewUISwitchButton manageLinkSwitch;
    private ViewGroup manageTopicsGroup;
    private MNewUISwitchButton manageTopicsSwitch;

    private IMTeam team;

    /**
     * The model travels as a Serializable extra and is read back with getSerializableExtra in
     * initData, so MemberItemModel has to remain serializable.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull MemberItemModel memberModel) {
        Intent intent = new Intent(context, GroupManagerPerActivity.class);
        intent.putExtra(EXTRA_PARAM_MODEL, memberModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager_per);

        // The toolbar is set up before initData, so it is already in place if the error dialog
        // below is shown.
        setupToolbar(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        View toolbar = getToolbar();
        TextView titleTextView = toolbar.findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.group_manager_permission);

        // On unusable data nothing else is bound; the return leaves every view field null, and the
        // dialog's button closes the page.
        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
            return;
        }

        // In edit mode the views and listeners are created only inside the fetch callback, so
        // until the response arrives the switch fields are still null.
        if (isManager) {
            // 修改管理员
            // 调用接口-获取此成员的权限
            loadMemberPermissions();
        } else {
            // 添加管理员

            //添加时候，默认开启一些权限
            permissions = GroupPermissionUtils.applyMessage(true, permissions);
            permissions = GroupPermissionUtils.applyAdd(true, permissions);
            permissions = GroupPermissionUtils.applyEditOwnMsg(true, permissions);
            permissions = GroupPermissionUtils.applyInfo(true, permissions);
            permissions = GroupPermissionUtils.applyDelOwnMsg(true, permissions);
            permissions = GroupPermissionUtils.applyFlag64(true, permissions);
            permissions = GroupPermissionUtils.applyPin(true, permissions);

            //非匿名群或部分匿名群，默认开启管理邀请链接权限
            boolean open = !team.isAnonymous() || team.isPartialAnonymous();
            // Example: in an anonymous group that is not partially anonymous, open is false and
            // the invite-link flag starts cleared; any other group starts with it set.
            permissions = GroupPermissionUtils.applyInviteLink(open, permissions);

            //管理话题权限，默认关闭
            permissions = GroupPermissionUtils.applyTopic(false, permissions);

            // initViews has to run before bindListeners, because bindListeners dereferences the
            // switch fields that initViews assigns.
            initViews();
            bindListeners();
        }
    }

    private boolean initData() {
        if (getIntent() != null) {
            memberModel = (MemberItemModel) getIntent().getSerializableExtra(EXTRA_PARAM_MODEL);
            if (memberModel != null) {
                // Integer.valueOf throws NumberFormatException on a non-numeric tid rather than
                // making initData return false; Long.parseLong below behaves the same way.
                groupId = Integer.valueOf(memberModel.getMember().getTid());
                // 群成员的群昵称uid
                targetUid = (int) memberModel.getMember().getUid();
                isManager = memberModel.getMember().getMemberType() == TeamMemberType.Manager.getValue();

                // A null cached team is logged and leads to the error dialog in onCreate.
                team = GroupManager.getInstance().getGroupWithOption(currentUserId, Long.parseLong(memberModel.getMember().getTid()), true);
                if (team != null) {
                    if (team.isAnonymous()) {
                        //匿名群成员
                        targetRealUserId = memberModel.getMember().getRealUserId();
                    } else {
                        //群不匿名，群昵称uid = 真实uid
                        targetRealUserId = targetUid;
                    }
                    // Reached only when the intent, the model and the cached team are all present.
                    return true;
                } else {
                    LogUtils.logError(TAG, "initDatas: error imTeam == null, groupid " + memberModel.getMember().getTid());
                }
            }
        }

        return false;
    }

    private void bindListeners() {
        // The Done action reads permissions at click time, so it sends whatever the switches have
        // produced so far.
        actionBarRightText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isManager) {
                    // 修改管理员
                    savePermissions();
                } else {
                    // 添加管理员
                    addAdmin();
                }
            }
        });

        // Each listener below passes the new switch state to one GroupPermissionUtils apply helper
        // and stores the returned bit set back in permissions.
        changeInfoSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                permissions = GroupPermissionUtils.applyInfo(isChecked, permissions);
            }
        });
        deleteMsgSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                permissions = GroupPermissionUtils.applyDelOwnMsg(isChecked, permissions);
            }
        });
        deleteMemberSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                permissions = GroupPermissionUtils.applyFlag64(isChecked, permissions);
            }
        });
        pinMsgSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                permissions = GroupPermissionUtils.applyPin(isChecked, permissions);
            }
        });

        manageLinkSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                permissions = GroupPermissionUtils.applyInviteLink(isChecked, permissions);
            }
        });

        manageTopicsSwitch.setChangedListener((view, isChecked) -> {
            onManageTopicsChanged(view, isChecked);
        });

        // Dismiss is bound in both modes, but initViews shows it only for an existing manager.
        dismissAdminView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                removeAdmin();
            }
        });
    }

    private void onManageTopicsChanged(View view, boolean isChecked) {
        permissions = GroupPermissionUtils.applyTopic(isChecked, permissions);
    }

    private void initViews() {
        actionBarRightText = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        HeadImageView head = findViewById(R.id.hiv);
        TextView nameTextView = findViewById(com.zenlenix.R.id.tv_name);
        TextView statusTextView = findViewById(R.id.tv_status);
        changeInfoSwitch = findViewById(R.id.st_change_info);
        deleteMsgSwitch = findViewById(R.id.st_delete_msg);
        deleteMemberSwitch = findViewById(R.id.st_delete_member);
        pinMsgSwitch = findViewById(R.id.st_pin_msg);
        dismissAdminView = findViewById(R.id.tv_dismiss_admin);
        manageLinkGroup = findViewById(R.id.vg_manage_link);
        manageLinkSwitch = findViewById(R.id.st_manage_link);
        manageTopicsGroup = findViewById(R.id.vg_manage_topics);
        manageTopicsSwitch = findViewById(R.id.st_manage_topics);

        actionBarRightText.setText(R.string.done);

        // The avatar uses the real uid when it is positive and otherwise falls back to the member
        // uid; for example, a real uid of 0 loads the avatar for the nickname uid.
        head.loadAvatarById(targetRealUserId > 0 ? ("" + targetRealUserId) : ("" + memberModel.getMember().getUid()), memberModel.getName(), true);
        nameTextView.setText(memberModel.getName());
        statusTextView.setTextColor(memberModel.getStateColor());
        statusTextView.setText(memberModel.getState());

        // Online status is hidden in anonymous groups.
        statusTextView.setVisibility(this.team.isAnonymous()? View.GONE : View.VISIBLE);

        dismissAdminView.setVisibility(isManager ? View.VISIBLE : View.GONE);

        // Zero is read as no stored flags, so the switches show the same defaults as adding an
        // admin, and permissions is set to match them. Listeners are attached only after
        // initViews, so setChecked here never changes permissions.
        if (permissions == 0) {
            permissions = GroupPermissionUtils.applyInfo(true, permissions);
            permissions = GroupPermissionUtils.applyDelOwnMsg(true, permissions);
            permissions = GroupPermissionUtils.applyFlag64(true, permissions);
            permissions = GroupPermissionUtils.applyPin(true, permissions);
            permissions = GroupPermissionUtils.applyInviteLink(true, permissions);
            permissions = GroupPermissionUtils.applyTopic(false, permissions);
            changeInfoSwitch.setChecked(true, false);
            deleteMsgSwitch.setChecked(true, false);
            deleteMemberSwitch.setChecked(true, false);
            pinMsgSwitch.setChecked(true, false);
            manageLinkSwitch.setChecked(true, false);
            manageTopicsSwitch.setChecked(false, false);
        } else {
            changeInfoSwitch.setChecked(GroupPermissionUtils.hasInfoPermission(permissions), false);
            deleteMsgSwitch.setChecked(GroupPermissionUtils.canDeleteOwnMsg(permissions), false);
            deleteMemberSwitch.setChecked(GroupPermissionUtils.hasFlag64(permissions), false);
            pinMsgSwitch.setChecked(GroupPermissionUtils.hasPin(permissions), false);
            manageLinkSwitch.setChecked(GroupPermissionUtils.hasInviteLink(permissions), false);
            manageTopicsSwitch.setChecked(GroupPermissionUtils.hasTopic(permissions), false);
        }

        //如果该群匿名了、且不支持"对用户可见"，则隐藏管理邀请链接功能
        boolean hideLink = team.isAnonymous() && !team.isPartialAnonymous();
        manageLinkGroup.setVisibility(hideLink? View.GONE : View.VISIBLE);

        // The topics row is shown only when the group supports topics; when it is hidden, the
        // topic flag is still sent with the value set above.
        manageTopicsGroup.setVisibility(team.isSupportTopic()? View.VISIBLE : View.GONE);
    }

    private void savePermissions() {

        // Sends the complete current bit set for the real uid, not only the flags that changed.
        ReqManager.getInstance(currentUserId).updateMemberPermission(groupId, targetRealUserId, permissions, 0L, 20, new TcpReqObserver(true) {

            @Override
            public void onSuccess(Object o) {

                PopTipUtils.showShortToastRes(R.string.group_operate_success);

                //更新本地缓存, 注意这里管理员的权限 "管理字段" 需要使用团队的 "全局权限"
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
                // The cache entry is keyed by the nickname uid and stores the team's global
                // permissions with the member's own set; if the team is no longer cached, 0 is
                // stored as the global value.
                int globalPermissions = imTeam!=null? imTeam.getGlobalPermissions() : 0;
                GroupPermissionManager.getInstance().updateMemberPermissions(currentUserId, groupId, targetUid, globalPermissions, permissions, 0L);

                // Finishes without calling setResult, so after an edit the caller receives
                // RESULT_CANCELED and no extras.
                finish();
            }

            @Override
            public void onException(Throwable exception, boolean isHiddenException) {

                String error = exception.getLocalizedMessage();

                // Failures only log and toast; the page stays open, so Done can be pressed again.
                LogUtils.logError(TAG, "updatePermissions onException error " + error);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupManagerPerActivity.this, exception), true);
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {

                // The display text comes from the response packet's cmd mapped to im.Error.
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(responsePacket.getCmd()));
                LogUtils.logError(TAG, "updatePermissions error " + errorCode + " " + errorMsg);
                PopTipUtils.showShortToast(errorMsg, true);
            }

            // The update reply carries no payload, so onSuccess receives null.
            @Override
            public Object parseFromPB(Packet imPacket) throws InvalidProtocolBufferException {
                // 无需数据
                return null;
            }

        });
    }

    private void removeAdmin(){

        // Removal targets the real uid; on success the result returns targetUid with
        // RESULT_REMOVE_ADMIN set.
        GroupManager.getInstance().setGroupAdminDefaultRank(currentUserId, groupId, targetRealUserId, false, true,
                TAG, new GroupManager.AdminCallback() {

                    @Override
                    public void onError(String error) {
                        GroupLogUtil.logError(TAG, "removeAdmin onGroupAdminsSetError error " + error);
                        PopTipUtils.showToastRes(R.string.str_option_fail, true);
                    }

                    @Override
                    public void onSuccess(long uid, Object permission) {
                        PopTipUtils.showToastRes(R.string.update_success, true);
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_UID, targetUid);
                        intent.putExtra(RESULT_REMOVE_ADMIN, true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    private void addAdmin(){

        // Adds the admin with the permission bits currently set on the switches, including the
        // add-mode defaults that have no switch on this page.
        GroupManager.getInstance().setGroupAdmin(currentUserId, groupId, targetRealUserId, permissions, true, true,
                TAG, new GroupManager.AdminCallback() {

                    @Override
                    public void onError(String error) {
                        GroupLogUtil.logError(TAG, "updatePermissions onGroupAdminsSetError error " + error);
                        PopTipUtils.showToastRes(R.string.str_option_fail, true);

                    }

                    @Override
                    public void onSuccess(long uid, Object permission) {
                        PopTipUtils.showToastRes(R.string.update_success, true);
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_UID, targetUid);
                        intent.putExtra(RESULT_ADD_ADMIN, true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    //region 请求相关
    // ==================================================请求相关==================================================
    private void loadMemberPermissions() {

        // Fetches the stored permissions for the real uid; the page content is built only when
        // this request succeeds.
        ReqManager.getInstance(currentUserId).getGroupMemberPermissions(groupId, targetRealUserId, new TcpReqObserver(true) {

            @Override
            public void onSuccess(Object o) {
                // The response can arrive after the user has left the page; views are not bound on
                // a finished or destroyed activity.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupManagerPerActivity.this)) {
                    return;
                }

                GetGroupMemberPermissionsResp resp = (GetGroupMemberPermissionsResp) o;
                // A stored value of 0 makes initViews apply its default set instead of reading the
                // individual flags.
                permissions = resp.getPermission().getPermissions();

                initViews();
                bindListeners();
            }

            @Override
            public void onException(Throwable exception, boolean isHiddenException) {

                String error = exception.getLocalizedMessage();

                // Logging happens before the finished check, so failures are recorded even after
                // the page has closed.
                LogUtils.logError(TAG, "getMemberPermissions onException error " + error);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupManagerPerActivity.this)) {
                    return;
                }

                // Without the stored permissions the page cannot be edited, so both failure paths
                // offer only a dialog that closes it.
                GroupUtils.buildMessageDialog(GroupManagerPerActivity.this, getString(R.string.net_err),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onError(int errorCode, Packet responsePacket) {

                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(responsePacket.getCmd()));
                LogUtils.logError(TAG, "getMemberPermissions error " + errorCode + " " + errorMsg);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupManagerPerActivity.this)) {
                    return;
                }

                GroupUtils.buildMessageDialog(GroupManagerPerActivity.this, getString(R.string.group_data_error),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
            @Override
            public Object parseFromPB(Packet imPacket) throws InvalidProtocolBufferException {
                // 解析失败仅记录日志
                GetGroupMemberPermissionsResp resp = null;
                try {
                    // A parse failure is logged and yields null instead of propagating the
                    // exception.
                    resp = GetGroupMemberPermissionsResp.parseFrom(imPacket.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logError(TAG, "getMemberPermissions parseFromPB: error " + e.getMessage());
                }

                return resp;
            }
        });
    }
    // ==================================================请求相关==================================================
    //endregion 请求相关


}
