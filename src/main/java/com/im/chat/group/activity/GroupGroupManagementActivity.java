/*
 * Builds the group management screen, which shows the group's settings as switches and rows and
 * sends each change to the server. onCreate loads the group and its conversation by the id in the
 * intent, then binds views, binds listeners and registers event observers, in that order:
 * visibility and the isAdmin flag computed while binding views decide which listeners and
 * observers are attached. Property switches go through updateGroupProperty, which sends an
 * UpdateGroupReq and, only on success, applies the value to the local IMTeam through
 * applySwitchChange. On error it flips the switch back. A main-thread handler refreshes the
 * auto-dismiss date every two seconds until onDestroy removes it.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.PendingMemberInfo;
import com.im.chat.group.ui.AutoDeleteTimeDialog;
import com.im.chat.group.ui.ConvertToSuperGroupDialog;
import com.im.chat.group.ui.GroupDismissDialog;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.GroupManager;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.ui.usercard.ChatLengthLimitActivity;
import com.im.main.CurrentUser;

import im.group.RefreshAllAnonymousIdentityResp;
import im.group.UpdateGroupReq;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class GroupGroupManagementActivity extends GroupBaseActivity {
    /**
     * Names each group property that updateGroupProperty can send and that applySwitchChange can
     * write back into the local IMTeam.
     */
    private enum SwitchType {
        AntiHarass,
        FaceBlur,
        Restrict,
        HideMembers,
        AllowReaction,
        AntiSpam,
        ShowAdmins
    }

    private static final String TAG = "GroupGroupManagementActivity";
    private static final String EXTRA_GROUP_ID = "extra_group_id";

    private static final int REQUEST_SELECT_MEMBERS = 101;
    private static final int REQUEST_AUTO_DISBAND = 102;

    /**
     * Shared key for both EventCenter subscriptions; unregisterEventObservers passes the same key
     * to remove them.
     */
    private static final String OBSERVER_TAG = EventCenter.makeKey(GroupGroupManagementActivity.class, "registerEventObserver");

    private MNewUISwitchButton allAdminSwitch;

    private TextView convertToSuperView;

    private TextView groupTypeView;

    private MNewUISwitchButton antiHarassSwitch;
    private MNewUISwitchButton faceBlurSwitch;
    private MNewUISwitchButton joinApprovalSwitch;
    private MNewUISwitchButton hideMembersSwitch;
    private MNewUISwitchButton autoDeleteSwitch;
    private MNewUISwitchButton allowViewHistorySwitch;
    private MNewUISwitchButton allowReactionSwitch;
    private MNewUISwitchButton antiSpamSwitch;
    private MNewUISwitchButton showAdminsSwitch;

    private ViewGroup blockedUsersView;
    private ViewGroup transferOwnershipView;
    private ViewGroup antiHarassView;
    private ViewGroup setAdminView;
    private ViewGroup anonymousView;
    private ViewGroup recentActionsView;
    private ViewGroup memberPrivilegesView;
    private ViewGroup pendingUsersView;
    private ViewGroup joinApprovalView;
    private ViewGroup hideMembersView;
    private ViewGroup msgNotifyView;
    private ViewGroup autoDeleteTimeContainer;
    private TextView autoDeleteTimeView;
    private ViewGroup msgLimitView;
    private TextView msgLimitTextView;
    private ViewGroup autoDismissView;
    private TextView autoDismissTextView;
    private TextView autoDismissTipView;
    private ViewGroup autoDeleteView;

    private View pendingRedDot;

    private ViewGroup showAdminsView;

    private TextView dismissGroupView;

    private int groupId;
    private IMTeam imTeam;

    private Conversation conversation;

    /**
     * Read once when the activity object is built, so every request, lookup and event filter in
     * this screen uses the same user id.
     */
    private final long currentUid = CurrentUser.getUserId();

    /**
     * True while an updateGroupProperty request is in flight; every property switch shares this
     * one flag, so only one such request runs at a time.
     */
    private boolean propertyUpdating;
    /**
     * Separate in-flight flag for the all-admin switch, so that request does not block the
     * property switches and the property switches do not block it.
     */
    private boolean allAdminUpdating;

    /**
     * Handles the two subscribed event names: an ownership transfer closes this screen, and a
     * pending-read update toggles the pending red dot.
     */
    private final EventCenter.EventCallback eventListener = new EventCenter.EventCallback() {
        @Override
        public void onEvent(EventCenter.Event event) {
            try {
                // Events whose delay field differs from currentUid are ignored, so an event posted
                // for another user id leaves this screen untouched.
                if (event.delay != currentUid) {
                    return;
                }
                String eventType = String.valueOf(event.target);

                if (TextUtils.isEmpty(eventType)) {
                    LogUtils.error(TAG, "push onEvent error eventType == null");
                    return;
                }
                switch (eventType) {
                    case "GROUP-TRANSFER-OWNER-SHIP-MANUALLY":
                        finish();
                        break;
                    case "GROUP-PENDING-USER-READ-UPDATE":
                        if (event.payload == null || !(event.payload instanceof PendingMemberInfo)) {
                            LogUtils.error(TAG, "onEvent: KGroupPendingUserReadUpdate event.eventContent == null || !(event.eventContent instanceof GroupPendingUnReadUpdate)");
                            return;
                        }
                        PendingMemberInfo pendingMemberInfo = (PendingMemberInfo) event.payload;
                        // The red dot shows only when the map has an entry for this groupId
                        // greater than zero; for example {groupId: 3} shows it, while a missing
                        // key or 0 hides it.
                        boolean pending = pendingMemberInfo.getPendingMap() != null && pendingMemberInfo.getPendingMap().get(groupId) != null && pendingMemberInfo.getPendingMap().get(groupId) > 0;
                        // pendingRedDot is null if onCreate stopped before bindViews, so the
                        // update is skipped in that case.
                        if (pendingRedDot != null) {
                            pendingRedDot.setVisibility(pending ? View.VISIBLE : View.GONE);
                        }
                        break;
                    default:
                        LogUtils.error(TAG, "not support msg " + eventType);
                        break;
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onEvent error " + e.getMessage());
            }
        }

        @Override
        public void onObserverException(String error) {
            LogUtils.error(TAG, "onObserverException error " + error);
        }
    };

    private boolean isAdmin;
    private DialogChangeListeners.MessageLimitListener msgLimitListener;

    /**
     * Self-rescheduling ticker on the main looper: each message with what 1 redraws the
     * auto-dismiss date and posts the next one 2000 ms later, so the countdown tip stays current
     * while the screen is open.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Stops the loop once the activity is finishing or destroyed, because no further
            // message is posted after this return.
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                return;
            }
            if (autoDismissTextView == null) {
                return;
            }
            refreshAutoDismissView();
            refreshHandler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    /**
     * Callers must start the screen through this intent, because initDatas rejects a missing extra
     * (read back as -1).
     */
    public static Intent getStartIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupGroupManagementActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_group_management);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView toolbarTitle = getToolbar().findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText(R.string.group_group_management);
        // If initDatas fails, no view is bound and no listener or observer is registered; the
        // dialog's button closes the screen.
        if (!initDatas()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
        bindViews();
        bindListeners();
        registerEventObservers();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks first so the refresh loop cannot run against a destroyed activity,
        // then drops the event subscriptions.
        refreshHandler.removeMessages(1);
        unregisterEventObservers();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the pending red dot on every return to the screen, for example after
        // GroupPendingUsersActivity, reading the unread state from GroupPermissionManager.
        if (pendingRedDot != null) {
            pendingRedDot.setVisibility(GroupPermissionManager.getInstance().pendingHasUnRead(currentUid, groupId) ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Returns true only when the intent carries a group id other than -1 and both the group
     * (loaded through getGroupWithOption) and its group dialog conversation are found. Every later
     * method assumes imTeam and conversation are non-null.
     */
    private boolean initDatas() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                groupId = bundle.getInt(EXTRA_GROUP_ID, -1);
                if (groupId != -1) {

                    imTeam = GroupManager.getInstance().getGroupWithOption(currentUid,groupId, true);

                    conversation = ConversationRouter.getInstance(currentUid).queryConversation(TeamUtils.buildGroupDialogId(groupId), true);

                    if (imTeam == null || conversation == null) {
                        LogUtils.error(TAG, "initDatas: error imTeam == null || conversation == null, "
                                + "imTeam == null: " + (imTeam == null)
                                + ", conversation == null: " + (conversation == null)
                        );
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up every view, sets each switch from the loaded IMTeam and conversation, then applies
     * the visibility rules in order: anonymous rules, then permission rules, then show-admins,
     * group type, meeting mode and auto-delete. Later steps override earlier ones for the same
     * view.
     */
    private void bindViews() {
        allAdminSwitch = findViewById(R.id.switch_all_admin);
        convertToSuperView = findViewById(R.id.tv_convert_to_super);
        groupTypeView = findViewById(R.id.tv_group_type);
        antiHarassSwitch = findViewById(R.id.switch_anti_harassment);
        blockedUsersView = findViewById(R.id.vg_blocked_users);
        setAdminView = findViewById(R.id.vg_set_admin);
        antiHarassView = findViewById(R.id.vg_anti_harassment);
        transferOwnershipView = findViewById(R.id.vg_transfer_ownership);
        dismissGroupView = findViewById(R.id.tv_dismiss_group);
        anonymousView = findViewById(R.id.vg_anonymous);
        anonymousSwitch = findViewById(R.id.st_anonymous);
        recentActionsView = findViewById(R.id.vg_recent_actions);
        memberPrivilegesView = findViewById(R.id.vg_member_privileges);
        faceBlurSwitch = findViewById(R.id.st_face_blur);
        pendingUsersView = findViewById(R.id.vg_pengding_users);
        pendingRedDot = findViewById(R.id.view_pengding_red);
        joinApprovalSwitch = findViewById(R.id.st_join_approval);
        joinApprovalView = findViewById(R.id.vg_join_approval);
        hideMembersView = findViewById(R.id.vg_hide_members);
        hideMembersSwitch = findViewById(R.id.st_hide_members);
        msgNotifyView = findViewById(R.id.vg_msg_notify);
        autoDeleteTimeContainer = findViewById(R.id.vg_auto_delete_time);
        autoDeleteSwitch = findViewById(R.id.switch_auto_delete);
        autoDeleteTimeView = findViewById(R.id.tv_auto_delete_time);
        allowViewHistorySwitch = findViewById(R.id.st_allow_view_history);
        allowReactionSwitch = findViewById(R.id.st_allow_reaction);
        msgLimitView = findViewById(R.id.vg_msg_limit);
        msgLimitTextView = findViewById(R.id.tv_msg_limit);
        TextView antiSpamDes = findViewById(R.id.tv_anti_spam_des);
        antiSpamSwitch = findViewById(R.id.switch_anti_spam);
        autoDismissTextView = findViewById(R.id.tv_auto_dismiss);
        autoDismissTipView = findViewById(R.id.tv_auto_dismiss_tip);
        showAdminsView = findViewById(R.id.vg_show_admins);
        showAdminsSwitch = findViewById(R.id.st_show_admins);
        autoDeleteView = findViewById(R.id.vg_auto_delete);
        autoDismissView = findViewById(R.id.vg_auto_dismiss);

        // Initial states are set before bindListeners attaches any change listener, so filling in
        // the saved values does not trigger a server request.
        allAdminSwitch.setCheckedAnimated(imTeam.isAllIsAdmin(), false);
        antiHarassSwitch.setCheckedAnimated(imTeam.isProtected(), false);

        // The convert-to-super row appears only for group type 0; upgradeToSuper hides it again
        // after setting the type to 1.
        convertToSuperView.setVisibility(imTeam.getGroupType() == 0 ? View.VISIBLE : View.GONE);
        faceBlurSwitch.setCheckedAnimated(imTeam.isFaceBlur(), false);

        joinApprovalSwitch.setChecked(imTeam.isRestricted());
        hideMembersSwitch.setCheckedAnimated(imTeam.isHideMembers(), false);

        // The auto-delete switch and the time row below are both driven by
        // conversation.getUnreadMentionCount(); a value of 0 means the switch is off and the time
        // row is hidden.
        autoDeleteSwitch.setCheckedAnimated(conversation.getUnreadMentionCount() > 0, false);
        allowViewHistorySwitch.setCheckedAnimated(!imTeam.isDisallowViewHistory(), false);
        allowReactionSwitch.setCheckedAnimated(imTeam.isAllowReaction(), false);
        antiSpamSwitch.setCheckedAnimated(imTeam.isAntiSpam(), false);
        showAdminsSwitch.setCheckedAnimated(imTeam.isShowAdmins(), false);

        // An oval drawable in the negative color gives the pending indicator its round red-dot
        // shape.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(getResources().getColor(R.color.negative));
        pendingRedDot.setBackground(drawable);

        antiSpamDes.setText(String.format(getString(R.string.group_anti_spam_tip), getString(R.string.app_name)));

        // applyAnonymousView must run before applyPermissionView: it can make the set-admin and
        // member-privilege rows visible for partial anonymous groups, and applyPermissionView then
        // hides them again for a non-owner.
        applyAnonymousView();
        // applyPermissionView also sets isAdmin, which bindListeners and registerEventObservers
        // read later, so this call has to come first.
        applyPermissionView();

        adjustShowAdminsView();

        if (imTeam.getGroupType() == 0) {

            msgNotifyView.setVisibility(View.GONE);
        }

        // Meeting groups hide every item in the list except the auto-delete row, overriding the
        // visibility rules applied above.
        if (imTeam.isForMeeting()) {
            hideAllItems();
        }

        if (conversation.getUnreadMentionCount() > 0) {
            autoDeleteTimeContainer.setVisibility(View.VISIBLE);
            autoDeleteTimeView.setText(GroupUtils.formatDuration(conversation.getUnreadMentionCount()));
        } else {
            autoDeleteTimeContainer.setVisibility(View.GONE);
        }

        // The allow-reaction row is hidden when GroupConstants.isRecentLoaded is set or the group
        // is anonymous, whatever the permission rules chose.
        if (GroupConstants.isRecentLoaded || imTeam.isAnonymous()) {
            findViewById(R.id.vg_allow_reaction).setVisibility(View.GONE);
        }
        // Draws the auto-dismiss date once right away, then starts the two-second ticker handled
        // by refreshHandler.
        refreshAutoDismissView();
        refreshHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * The show-admins row is visible only when members are hidden and the current user is the
     * owner of the group. Called at bind time and again whenever hide-members changes.
     */
    private void adjustShowAdminsView() {
        if (imTeam == null) {
            LogUtils.error(TAG, "adjustShowAdminsView: imTeam == null");
            return;
        }

        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this)) {
            LogUtils.error(TAG, "adjustShowAdminsView: ActivityUtil.isActivityFinished(this)");
            return;
        }

        if (showAdminsView == null) {
            LogUtils.error(TAG, "adjustShowAdminsView: vgHideMembers == null");
            return;
        }
        boolean isOwner = TeamUtils.isTeamOwnerById(currentUid, groupId);
        showAdminsView.setVisibility(imTeam.isHideMembers() && isOwner ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches click, change and touch listeners. It must run after bindViews, because it reads
     * isAdmin, which applyPermissionView sets.
     */
    private void bindListeners() {
        setAdminView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupSetManagerActivity.newIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        transferOwnershipView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Looks for at least one member whose user type is not 1 and whose uid and real
                // user id both differ from the current user; if none is found, a dialog is shown
                // instead of the member picker.
                boolean notHaveAgent = true;
                for (IMTeamMember member : imTeam.getMembers().values()) {
                    if (member.getUserType() != 1 && member.getUid() != currentUid && member.getRealUserId() != currentUid) {
                        notHaveAgent = false;
                        break;
                    }
                }
                if (notHaveAgent) {
                    new CommonDialog.Builder(GroupGroupManagementActivity.this)
                            .setCancelable(false)
                            .setMessageRes(R.string.group_transfer_ownership_has_one_member)
                            .setRightButtonAction(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setLeftButtonRes(R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                    return;
                }
                // Opens the member list in operate mode with the current user id, cast to int, in
                // the exclusion list; the result returns under REQUEST_SELECT_MEMBERS.
                startActivityForResult(GroupMemberListActivity.createOperateIntent(GroupGroupManagementActivity.this,
                        groupId + "", 1, Arrays.asList((int) currentUid)), REQUEST_SELECT_MEMBERS);
            }
        });

        // A change listener sends the request, while the touch listener below swallows presses
        // during an in-flight request.
        allAdminSwitch.setChangedListener((view, isChecked) -> onAllAdminChanged(view, isChecked));

        allAdminSwitch.setOnTouchListener((view, event) -> onAllAdminTouch(view, event));

        antiHarassSwitch.setChangedListener((view, isChecked) -> onAntiHarassChanged(view, isChecked));
        hideMembersSwitch.setChangedListener((view, isChecked) -> onHideMembersChanged(view, isChecked));
        antiHarassSwitch.setOnTouchListener((view, event) -> onAntiHarassTouch(view, event));

        faceBlurSwitch.setChangedListener((view, isChecked) -> onFaceBlurChanged(view, isChecked));
        faceBlurSwitch.setOnTouchListener((view, event) -> onFaceBlurTouch(view, event));

        allowReactionSwitch.setChangedListener((view, isChecked) -> onAllowReactionChanged(view, isChecked));
        allowReactionSwitch.setOnTouchListener((view, event) -> onAllowReactionTouch(view, event));

        findViewById(R.id.vg_recent_actions).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupRecentActionsActivity.createIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        dismissGroupView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDismissDialog groupDismissDialog = new GroupDismissDialog(GroupGroupManagementActivity.this, Arrays.asList(groupId), new GroupDismissDialog.DismissListener() {
                    @Override
                    public void onError(String error) {
                        LogUtils.error(TAG, "dismiss group onError: " + error);
                        PopTipUtils.showShortToast(error);
                    }

                    // On success the screen returns RESULT_OK with a "dismiss" extra set to true,
                    // so the caller can react to the disbanded group before this screen finishes.
                    @Override
                    public void onSuccess() {
                        PopTipUtils.showShortToastRes(R.string.group_dismiss_sucess);
                        Intent intent = new Intent();
                        intent.putExtra("dismiss", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                groupDismissDialog.show();
            }
        });

        convertToSuperView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                new ConvertToSuperGroupDialog(GroupGroupManagementActivity.this, new ConvertToSuperGroupDialog.ConvertConfirmListener() {
                    @Override
                    public void onConfirm() {
                        upgradeToSuper();
                    }
                }).show();
            }
        });

        findViewById(R.id.vg_group_type).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {

            }
        });

        blockedUsersView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupBlockedUsersActivity.getStartIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        findViewById(R.id.vg_member_privileges).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupMemberPrivilegesActivity.createIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        // Asks for confirmation before resetAllAnonymousIdentity; choosing cancel only closes the
        // dialog.
        findViewById(R.id.tv_reset_anony).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {

                new CommonDialog.Builder(GroupGroupManagementActivity.this)
                        .setTitleRes(R.string.common_reset)
                        .setMessageRes(R.string.group_anony_reset_tip)
                        .setLeftButtonTextRes(R.string.cancel)
                        .setRightButtonRes(R.string.common_reset)
                        .setRightListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                resetAllAnonymousIdentity();
                            }
                        }).setLeftListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        show();
            }
        });

        // The anonymous switch is disabled in applyAnonymousView; this wrapper only explains with
        // a toast that the mode cannot be changed.
        findViewById(R.id.fl_anonymous_switch).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                PopTipUtils.showToastRes(R.string.group_anony_cannot_change_tip, true);
            }
        });

        pendingUsersView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // When the locally stored pending update time is older than the online one,
                // opening the list marks it as seen. For example, local 100 and online 250 store
                // 250, persist the group, and hide the dot because 250 <= 250.
                if (imTeam.getPendingMembersUpdateTime() < imTeam.getPendingMembersUpdateTimeOnline()) {
                    imTeam.setPendingMembersUpdateTime(imTeam.getPendingMembersUpdateTimeOnline());
                    GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                    pendingRedDot.setVisibility(imTeam.getPendingMembersUpdateTimeOnline() <= imTeam.getPendingMembersUpdateTime() ? View.GONE : View.VISIBLE);
                }
                startActivity(GroupPendingUsersActivity.createIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        joinApprovalSwitch.setChangedListener((view, isChecked) -> {
            onRestrictChanged(view, isChecked);
        });

        msgNotifyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupSystemMsgNotificationActivity.createIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        findViewById(R.id.vg_join_setting).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(GroupJoinGroupSettingActivity.createIntent(GroupGroupManagementActivity.this, groupId));
            }
        });

        autoDeleteSwitch.setChangedListener((view, isChecked) -> onAutoDeleteChanged(view, isChecked));

        // Tapping the time row changes the duration without touching the switch; on success it
        // shows the chosen time, and on failure the old text stays and a toast is shown.
        autoDeleteTimeContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                new AutoDeleteTimeDialog(GroupGroupManagementActivity.this, conversation.getUnreadMentionCount(), new AutoDeleteTimeDialog.OnAutoDeleteTimeListener() {
                    @Override
                    public void onSelected(int time) {
                        ConversationRouter.getInstance(currentUid).setAutoDeleteTime(conversation.getNormalizedDialogId(), true, time, new CallbackUtils.Callback2<Boolean>() {
                            @Override
                            public void onCallBack(Boolean aBoolean) {
                                if (aBoolean) {
                                    autoDeleteTimeContainer.setVisibility(View.VISIBLE);
                                    autoDeleteTimeView.setText(GroupUtils.formatDuration(time));
                                } else {
                                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        allowViewHistorySwitch.setChangedListener((view, isChecked) -> onAllowViewHistoryChanged(view, isChecked));

        // The message-limit row is clickable only for the owner; isAdmin was set during bindViews.
        if (isAdmin) {
            msgLimitView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    ChatLengthLimitActivity.startByDialogIdType(GroupGroupManagementActivity.this, conversation.getNormalizedDialogId(), true);
                }
            });
        }

        antiSpamSwitch.setChangedListener((view, isChecked) -> onAntiSpamChanged(view, isChecked));
        antiSpamSwitch.setOnTouchListener((view, event) -> onAntiSpamTouch(view, event));

        autoDismissView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The disband screen receives the time left in milliseconds (dismissAt minus
                // server time) when a dismiss time is set, otherwise the raw dismissAt value,
                // along with the current server time.
                long serverTime = TcpClient.getInstance(currentUid).getServerTime();
                startActivityForResult(GroupAutoDisbandAct.newIntent(GroupGroupManagementActivity.this, groupId,
                        imTeam.getDismissAt() > 0 ? imTeam.getDismissAt() - serverTime : imTeam.getDismissAt(), serverTime, true), REQUEST_AUTO_DISBAND);
            }
        });

        showAdminsSwitch.setChangedListener((view, isChecked) -> onShowAdminsChanged(view, isChecked));
        showAdminsSwitch.setOnTouchListener((view, event) -> onShowAdminsTouch(view, event));
    }

    private void onAllAdminChanged(View view, boolean isChecked) {
        setAllAdmin(isChecked);
    }

    /**
     * Consumes only ACTION_DOWN while the all-admin request runs, so the switch cannot be toggled
     * until the callback clears allAdminUpdating; all other events pass through.
     */
    private boolean onAllAdminTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && allAdminUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    /**
     * Turning the switch on opens the duration picker and sends the chosen time, and canceling the
     * picker turns the switch off again. Turning it off sends time 0, and on failure the switch is
     * turned back on.
     */
    private void onAutoDeleteChanged(View view, boolean isChecked) {
        if (isChecked) {
            new AutoDeleteTimeDialog(GroupGroupManagementActivity.this, conversation.getUnreadMentionCount(), new AutoDeleteTimeDialog.OnAutoDeleteTimeListener() {
                @Override
                public void onSelected(int time) {
                    ConversationRouter.getInstance(currentUid).setAutoDeleteTime(conversation.getNormalizedDialogId(), true, time, new CallbackUtils.Callback2<Boolean>() {
                        @Override
                        public void onCallBack(Boolean aBoolean) {
                            if (aBoolean) {
                                autoDeleteTimeContainer.setVisibility(View.VISIBLE);
                                autoDeleteTimeView.setText(GroupUtils.formatDuration(time));
                            } else {
                                PopTipUtils.showShortToastRes(R.string.str_option_fail);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    autoDeleteSwitch.setCheckedAnimated(false, false);
                }
            }).show();
        } else {
            ConversationRouter.getInstance(currentUid).setAutoDeleteTime(conversation.getNormalizedDialogId(), true, 0, new CallbackUtils.Callback2<Boolean>() {
                @Override
                public void onCallBack(Boolean aBoolean) {
                    if (aBoolean) {
                        autoDeleteTimeContainer.setVisibility(View.GONE);
                    } else {
                        PopTipUtils.showShortToastRes(R.string.str_option_fail);
                        autoDeleteSwitch.setCheckedAnimated(true, false);
                    }
                }
            });
        }
    }


    private void onAllowViewHistoryChanged(View view, boolean isChecked) {
        updateAllowViewHistory(isChecked);
    }

    private void onAntiSpamChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.AntiSpam, isChecked, antiSpamSwitch);
    }

    /**
     * Same press guard as the other property switches, keyed on the shared propertyUpdating flag.
     */
    private boolean onAntiSpamTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && propertyUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    private void onShowAdminsChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.ShowAdmins, isChecked, showAdminsSwitch);
    }

    private boolean onShowAdminsTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && propertyUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    private void onAntiHarassChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.AntiHarass, isChecked, antiHarassSwitch);
    }

    private void onHideMembersChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.HideMembers, isChecked, hideMembersSwitch);
    }

    private boolean onAntiHarassTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && propertyUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    private void onFaceBlurChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.FaceBlur, isChecked, faceBlurSwitch);
    }

    private boolean onFaceBlurTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && propertyUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    private void onAllowReactionChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.AllowReaction, isChecked, allowReactionSwitch);
    }

    private boolean onAllowReactionTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && propertyUpdating) {
            PopTipUtils.showToastRes(R.string.common_processing, true);
            return true;
        }
        return false;
    }

    private void onRestrictChanged(View view, boolean isChecked) {
        updateGroupProperty(SwitchType.Restrict, isChecked, joinApprovalSwitch);
    }

    /**
     * Fired by the conversation's message-limit listener; updates the text only for this screen's
     * own dialog id and ignores empty or different ids.
     */
    private void onMsgLimitChanged(String dialogId, int conversationType, int messageTransferPolicy) {

        if (TextUtils.isEmpty(dialogId) || !dialogId.equals(conversation.getNormalizedDialogId())) {
            return;
        }
        msgLimitTextView.setText(buildMsgLimitText());
    }

    /**
     * Applies a property the server has already accepted to the cached IMTeam and persists it with
     * updateGroupInfoLocal. Only HideMembers and ShowAdmins also broadcast their new state through
     * GroupEventSender.
     */
    private void applySwitchChange(SwitchType type, boolean checked) {
        switch (type) {
            case AntiHarass:
                imTeam.setProtected(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                break;
            case FaceBlur:
                imTeam.setFaceBlur(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                break;
            case Restrict:
                imTeam.setRestricted(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                break;
            case HideMembers:
                imTeam.setHideMembers(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                // Turning hide-members off also turns show-admins off locally and broadcasts that
                // change; no separate server request is sent for show-admins here.
                if (!checked) {
                    showAdminsSwitch.setCheckedAnimated(false, false);
                    imTeam.setShowAdmins(false);
                    GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                    GroupEventSender.sendShowAdminsUpdate(currentUid, groupId, false);
                }
                // Re-evaluated after the change, because the show-admins row depends on the new
                // hide-members value.
                adjustShowAdminsView();
                GroupEventSender.sendHideMemberUpdate(currentUid, groupId, imTeam.isHideMembers());
                break;
            case AllowReaction:
                imTeam.setAllowReaction(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                break;
            case AntiSpam:
                imTeam.setAntiSpam(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                break;
            case ShowAdmins:
                imTeam.setShowAdmins(checked);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                GroupEventSender.sendShowAdminsUpdate(currentUid, groupId, imTeam.isShowAdmins());
                break;
            default:
                break;
        }

    }

    /**
     * Returns an empty string when no conversation is loaded; otherwise the text comes from
     * ChatLimitViewModel.formatConversationLimit.
     */
    private String buildMsgLimitText() {
        if (conversation == null) {
            LogUtils.error(TAG, "obtainMsgLimitStr: error conversation == null");
            return "";
        }

        return ChatLimitViewModel.formatConversationLimit(conversation);
    }

    private void registerEventObservers() {
        EventCenter.getInstance().subscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", OBSERVER_TAG, false, eventListener);
        EventCenter.getInstance().subscribe("GROUP-PENDING-USER-READ-UPDATE", OBSERVER_TAG, false, eventListener);
        // The message-limit listener is registered only for the owner, matching the only case in
        // which the limit row is shown and filled in; unregisterEventObservers checks for null
        // before removing it.
        if (isAdmin) {
            msgLimitListener = (dialogId, conversationType, messageTransferPolicy) -> onMsgLimitChanged(dialogId, conversationType, messageTransferPolicy);
            ConversationRouter.getInstance(currentUid).registerMessageLimitListener(conversation.getNormalizedDialogId(), true, msgLimitListener);
        }
    }

    /**
     * Requests new anonymous identities for the whole group. On a valid response it stores and
     * broadcasts the new self member, then requests a secure key for it; that callback closes the
     * wait dialog and shows the result. At the same time a fresh group fetch posts
     * GROUP-RESET-ALL-ANONY when it succeeds.
     */
    private void resetAllAnonymousIdentity() {
        showWaitDialog(true);
        ReqManager.getInstance(currentUid).refreshAllAnonymousIdentity(groupId, new TcpReqObserver<RefreshAllAnonymousIdentityResp>(false) {

            @Override
            public void onSuccess(RefreshAllAnonymousIdentityResp resp) {
                // The response must carry a self member and a self identity with an ipk, because
                // the ipk is passed to requestSecureKeyAsync below; otherwise the wait dialog is
                // closed and a data error is shown.
                if (resp == null || !resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()) {
                    LogUtils.error(TAG, "resetGroupAllIdentity onSuccess: error resp == null || !resp.hasSelf() || !resp.hasSelfIdentity() || !resp.getSelfIdentity().hasIpk()");
                    dismissWaitDialogAsync();
                    PopTipUtils.showShortToastRes(R.string.group_data_error);
                    return;
                }

                IMTeamMember selfMember = TeamUtils.fillTeamMember(currentUid, groupId, resp.getSelf(),null,null);
                imTeam.setSelfMember(selfMember);
                imTeam.setSelfUid(resp.getSelf().getUserId());

                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                GroupEventSender.sendSelfIdentityUpdated(currentUid, selfMember);

                // On this path the wait dialog stays open until one of these two callbacks closes
                // it.
                SignalManager.getInstance(currentUid).requestSecureKeyAsync(null, groupId, resp.getSelf().getUserId(), resp.getSelfIdentity().getIpk(), new Callback2() {
                    @Override
                    public void onError(int error) {
                        LogUtils.error(TAG, "resetGroupAllIdentity bindAnonymousUid onError: " + error);
                        dismissWaitDialogAsync();
                        PopTipUtils.showToastRes(R.string.group_reset_fail, true);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        dismissWaitDialogAsync();
                        PopTipUtils.showToastRes(R.string.group_reset_success, true);

                    }
                });

                GroupManager.getInstance().getGroupInfoFromTcp(currentUid, groupId, true, null, true, false,
                        false, Arrays.asList(new GroupManager.GroupInfoCallback() {
                            @Override
                            public void onGroupInfoGetError(String error) {
                                LogUtils.error(TAG, "resetGroupAllIdentity onGroupInfoGetError: " + error);
                            }

                            @Override
                            public void onGroupInfoGetSuccess(IMTeam team, Object result) {
                                AppEventPoster.postNamedEvent(currentUid, "GROUP-RESET-ALL-ANONY", groupId);
                            }
                        }));
            }

            @Override
            public RefreshAllAnonymousIdentityResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                RefreshAllAnonymousIdentityResp response;
                try {
                    // A parse failure is logged and turned into null, which onSuccess's null check
                    // reports as a data error instead of raising an exception.
                    response = RefreshAllAnonymousIdentityResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(TAG, "resetGroupAllIdentity parseFromPB: error exception " + e.getMessage());
                    response = null;
                }
                return response;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                im.Error error = im.Error.valueOf(packet.getCmd());
                String cause = TeamUtils.getErrorText(error);
                LogUtils.error(TAG, "resetGroupAllIdentity error " + errorCode + " " + cause);
                // The wait dialog is closed before the finished-activity check, so it is dismissed
                // even when no toast is shown.
                dismissWaitDialogAsync();

                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }

                // For error code 429 the toast uses the group_too_frequent string instead of the
                // text mapped from the packet's error.
                if (errorCode == 429) {
                    cause = getString(R.string.group_too_frequent);
                }
                PopTipUtils.showShortToast(cause, true);
            }

            @Override
            public void onException(Throwable throwable, boolean cancelled) {
                String cause = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "resetGroupAllIdentity onException error " + cause);
                dismissWaitDialogAsync();

                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }

                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupGroupManagementActivity.this, throwable), true);
            }
        });
    }

    /**
     * Sends the all-admin change unless one is already running. On success the cached flag is set
     * from the switch's current checked state, not from the argument; on error the switch is
     * flipped back.
     */
    private void setAllAdmin(boolean all) {
        if (allAdminUpdating) {
            return;
        }
        allAdminUpdating = true;
        GroupManager.getInstance().updateGroupAllIsAdmin(true, currentUid, groupId, all, null, new GroupManager.AdminCallback() {

            @Override
            public void onSuccess(long uid, Object arg) {
                allAdminUpdating = false;
                if (TeamUtils.isActivityDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }
                PopTipUtils.showToastRes(R.string.update_success, true);
                if (imTeam == null) {
                    return;
                }
                if (!TeamUtils.isActivityDestroyed(GroupGroupManagementActivity.this)) {
                    imTeam.setAllIsAdmin(allAdminSwitch.isChecked());
                }
            }

            @Override
            public void onError(String error) {
                allAdminUpdating = false;
                GroupLogUtil.logError(TAG, "setOrCancelAllIsAdmin onGroupAdminsSetError error " + error);
                if (TeamUtils.isActivityDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(TextUtils.isEmpty(error) ? getString(R.string.group_data_error) : error, true);
                allAdminSwitch.setCheckedAnimated(!allAdminSwitch.isChecked(), false);
            }
        });
    }

    /**
     * While the all-admin switch is off and the touch falls inside it, the parent is asked not to
     * intercept the gesture, so the switch itself receives the drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!allAdminSwitch.isChecked() && GroupUtils.isMotionInViewOnScreen(ev, allAdminSwitch)) {
            if (allAdminSwitch.getParent() != null) {
                allAdminSwitch.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void unregisterEventObservers() {
        EventCenter.getInstance().unsubscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", OBSERVER_TAG);
        EventCenter.getInstance().unsubscribe("GROUP-PENDING-USER-READ-UPDATE", OBSERVER_TAG);
        if (msgLimitListener != null) {
            ConversationRouter.getInstance(currentUid).unregisterMessageLimitListener(conversation.getNormalizedDialogId(), true, msgLimitListener);
        }
    }

    /**
     * Hides every direct child of the item list, then shows the auto-delete row again; it runs for
     * meeting groups after the other visibility rules.
     */
    private void hideAllItems() {
        ViewGroup container = findViewById(R.id.vg_item_list);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setVisibility(View.GONE);
        }

        autoDeleteView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_AUTO_DISBAND is handled; a REQUEST_SELECT_MEMBERS result matches no case
        // and does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AUTO_DISBAND:
                    long serverTime = TcpClient.getInstance(currentUid).getServerTime();
                    // The disband screen returns a time in milliseconds under
                    // RESULT_PARAM_TIME_MILLIS, defaulting to 0; showAutoDismissTime adds the
                    // server time to any value other than 0.
                    showAutoDismissTime(data.getLongExtra(GroupAutoDisbandAct.RESULT_PARAM_TIME_MILLIS, 0), serverTime);
                    break;
            }
        }
    }

    /**
     * The switch shows "allow", while the server and IMTeam store the opposite "disallow" flag, so
     * the value is inverted once here.
     */
    private void updateAllowViewHistory(boolean isChecked) {
        final boolean disallow = !isChecked;
        // The switch's view tag marks an in-flight request; a change while it is set is dropped,
        // and each callback clears it first.
        if (allowViewHistorySwitch.getTag() != null) {
            return;
        }

        allowViewHistorySwitch.setTag(Boolean.TRUE);

        ReqManager.getInstance(currentUid).updateGroupDisallowViewHistory(groupId, disallow, new TcpReqObserver(true) {

            @Override
            public void onSuccess(Object result) {
                allowViewHistorySwitch.setTag(null);
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                imTeam.setDisallowViewHistory(disallow);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
            }

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                allowViewHistorySwitch.setTag(null);
                im.Error error = im.Error.valueOf(packet.getCmd());
                String cause = TeamUtils.getErrorText(error);
                LogUtils.error(TAG, "updateAllowViewHistory error " + errorCode + " " + cause);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }


                PopTipUtils.showShortToast(cause, true);
                // On error or exception the switch is flipped back to match the last value the
                // server accepted.
                allowViewHistorySwitch.setCheckedAnimated(!allowViewHistorySwitch.isChecked(), false);
            }

            @Override
            public void onException(Throwable throwable, boolean cancelled) {
                allowViewHistorySwitch.setTag(null);
                String cause = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "updateAllowViewHistory onException error " + cause);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupGroupManagementActivity.this, throwable), true);
                allowViewHistorySwitch.setCheckedAnimated(!allowViewHistorySwitch.isChecked(), false);
            }
        });
    }

    /**
     * Turns dismissAt into the time left, clamped at zero; a group whose dismiss time has passed,
     * or that has none, shows as having no dismiss date.
     */
    private void refreshAutoDismissView() {
        long serverTime = TcpClient.getInstance(currentUid).getServerTime();

        long leftTime = imTeam.getDismissAt() - serverTime;
        if (leftTime < 0) {
            leftTime = 0;
        }
        showAutoDismissTime(leftTime, serverTime);
    }

    /**
     * Takes the time left and converts it back to an absolute time by adding server time, unless
     * it is 0. For example, dismissAt 1,000,000 and server time 400,000 give 600,000 left, so
     * 1,000,000 is formatted as yyyy/MM/dd. With 0 the text is empty and the tip is hidden.
     */
    private void showAutoDismissTime(long leftTimeMillis, long serverTime) {
        if (leftTimeMillis != 0) {
            leftTimeMillis += serverTime;
        }

        String time = "";
        if (leftTimeMillis == 0) {
            autoDismissTextView.setText(time);
        } else {
            time = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(leftTimeMillis));
            autoDismissTextView.setText(time);
        }
        if (leftTimeMillis > 0) {
            autoDismissTipView.setVisibility(View.VISIBLE);
            autoDismissTipView.setText(GroupUtils.obtainAutoDisbandTip(leftTimeMillis, serverTime));
        } else {
            autoDismissTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an UpdateGroupReq that sets only the field for this type, then sends it. A call made
     * while another is in flight returns at once without a request; the switch keeps its new state
     * and no revert happens.
     */
    private void updateGroupProperty(SwitchType type, boolean checked, MNewUISwitchButton switchButton) {
        if (propertyUpdating) {
            return;
        }
        propertyUpdating = true;
        UpdateGroupReq.Builder builder = UpdateGroupReq.newBuilder().setGroupId(groupId);
        switch (type) {
            case AntiHarass:
                builder.setProtected(checked);
                break;
            case FaceBlur:
                builder.setFaceBlur(checked);
                break;
            case Restrict:
                builder.setRestricted(checked);
                break;
            case HideMembers:
                builder.setHideMembers(checked);
                break;
            case AllowReaction:
                builder.setAllowReaction(checked);
                break;
            case AntiSpam:
                builder.setAntiSpam(checked);
                break;
            case ShowAdmins:
                builder.setShowAdmins(checked);
                break;
            default:
                // This branch clears the flag itself, because no request is sent and therefore no
                // callback will clear it.
                LogUtils.error(TAG, "updateGroupProperty: error non support type: " + type);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
                propertyUpdating = false;
                return;
        }

        ReqManager.getInstance(currentUid).updateGroupRaw(builder.build(), new TcpReqObserver(true) {

            @Override
            public void onSuccess(Object result) {
                propertyUpdating = false;
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // The cached IMTeam changes only after the server accepts the change, so a failed
                // request leaves the local model as it was.
                applySwitchChange(type, checked);
            }

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                propertyUpdating = false;
                im.Error error = im.Error.valueOf(packet.getCmd());
                String cause = TeamUtils.getErrorText(error);
                LogUtils.error(TAG, "updateGroupProperty error " + errorCode + " " + cause);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }
                PopTipUtils.showShortToast(cause, true);
                // The switch is reverted by flipping its current state, which undoes the user's
                // toggle as long as nothing else changed it during the request.
                switchButton.setCheckedAnimated(!switchButton.isChecked(), false);
            }

            @Override
            public void onException(Throwable throwable, boolean cancelled) {
                propertyUpdating = false;
                String cause = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "updateGroupProperty onException error " + cause);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupGroupManagementActivity.this)) {
                    return;
                }

                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupGroupManagementActivity.this, throwable), true);
                switchButton.setCheckedAnimated(!switchButton.isChecked(), false);
            }
        });
    }

    /**
     * Declared here but assigned in bindViews together with the other views; applyAnonymousView
     * reads it.
     */
    private MNewUISwitchButton anonymousSwitch;

    /**
     * For anonymous groups it shows the anonymous section with a disabled, greyed switch and hides
     * rows such as ownership transfer, join approval and pending users. Partial anonymity keeps
     * admin, recent actions, member privileges and anti-spam; full anonymity hides them. Groups
     * that support topics lose auto-delete and the message limit in every case.
     */
    private void applyAnonymousView() {
        if (imTeam.isAnonymous()) {
            anonymousView.setVisibility(View.VISIBLE);
            findViewById(R.id.cl_partial_anony).setVisibility(View.VISIBLE);
            findViewById(R.id.view_anonymous_line1).setVisibility(View.VISIBLE);
            anonymousSwitch.setChecked(imTeam.isPartialAnonymous());
            anonymousSwitch.setEnabled(false);
            TextView partialAnonyTV = findViewById(R.id.tv_partial_anony);
            partialAnonyTV.setTextColor(getResources().getColor(R.color.color_40_333333));
            recentActionsView.setVisibility(View.GONE);
            blockedUsersView.setVisibility(View.GONE);

            if (imTeam.isPartialAnonymous()) {
                setAdminView.setVisibility(View.VISIBLE);
                recentActionsView.setVisibility(View.VISIBLE);
                memberPrivilegesView.setVisibility(View.VISIBLE);
            } else {
                setAdminView.setVisibility(View.GONE);
                memberPrivilegesView.setVisibility(View.GONE);
            }

            antiHarassView.setVisibility(View.GONE);
            convertToSuperView.setVisibility(View.GONE);
            transferOwnershipView.setVisibility(View.GONE);
            pendingUsersView.setVisibility(View.GONE);
            joinApprovalView.setVisibility(View.GONE);
            findViewById(R.id.vg_join_setting).setVisibility(View.GONE);
            if (!imTeam.isPartialAnonymous()) {
                findViewById(R.id.vg_anti_spam).setVisibility(View.GONE);
            }
        } else {
            anonymousView.setVisibility(View.GONE);
        }
        if (imTeam.isSupportTopic()) {
            autoDeleteView.setVisibility(View.GONE);
            msgLimitView.setVisibility(View.GONE);
        }
    }

    /**
     * isAdmin holds the result of TeamUtils.isTeamOwnerById. A non-owner loses the owner rows, and
     * for a non-anonymous group the blocked-users row depends on hasFlag64 of the user's stored
     * permission. The owner only gets the message-limit text filled in.
     */
    private void applyPermissionView() {
        isAdmin = TeamUtils.isTeamOwnerById(currentUid, groupId);
        if (!isAdmin) {
            setAdminView.setVisibility(View.GONE);
            antiHarassView.setVisibility(View.GONE);
            transferOwnershipView.setVisibility(View.GONE);
            dismissGroupView.setVisibility(View.GONE);
            convertToSuperView.setVisibility(View.GONE);
            hideMembersView.setVisibility(View.GONE);
            msgNotifyView.setVisibility(View.GONE);
            showAdminsView.setVisibility(View.GONE);
            if (!imTeam.isAnonymous()) {
                boolean permissionBlackAllow = GroupPermissionUtils.hasFlag64(GroupPermissionManager.getInstance().findMyPermission(currentUid, groupId));
                blockedUsersView.setVisibility(permissionBlackAllow ? View.VISIBLE : View.GONE);
            }
            findViewById(R.id.vg_anonymous).setVisibility(View.GONE);
            msgLimitView.setVisibility(View.GONE);
            autoDismissView.setVisibility(View.GONE);
            findViewById(R.id.vg_anti_spam).setVisibility(View.GONE);
        } else {

            msgLimitTextView.setText(buildMsgLimitText());
        }
    }

    /**
     * Has no in-flight guard and no revert. On success the cached group type becomes 1, the
     * convert row is hidden, a GROUP-PUSH-UPDATE-GROUP-TYPE event is posted with a bean of type 1,
     * and the group conversation is refreshed.
     */
    private void upgradeToSuper() {

        ReqManager.getInstance(currentUid).upgradeGroup(groupId, new TcpReqObserver(true) {

            @Override
            public void onSuccess(Object result) {
                PopTipUtils.showShortToastRes(R.string.group_upgrade_success);
                imTeam.setGroupType(1);
                GroupManager.getInstance().updateGroupInfoLocal(currentUid, imTeam, false);
                convertToSuperView.setVisibility(View.GONE);
                GroupPushBean bean = new GroupPushBean();
                bean.setDialogId(TeamUtils.buildGroupDialogId(groupId));
                bean.setGroupId((long) groupId);
                bean.setType(1);
                AppEventPoster.postNamedEvent(currentUid, "GROUP-PUSH-UPDATE-GROUP-TYPE", bean);
                ConversationRouter.getInstance(currentUid).refreshConversation(TeamUtils.buildGroupDialogId(groupId), false);
            }

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                im.Error error = im.Error.valueOf(packet.getCmd());
                String cause = TeamUtils.getErrorText(error);
                LogUtils.error(TAG, "upgradeGroup error " + errorCode + " " + cause);
                PopTipUtils.showShortToast(cause, true);
            }

            @Override
            public void onException(Throwable throwable, boolean cancelled) {
                String cause = throwable.getLocalizedMessage();
                LogUtils.error(TAG, "upgradeGroup onException error " + cause);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupGroupManagementActivity.this, throwable), true);
            }
        });
    }

}
