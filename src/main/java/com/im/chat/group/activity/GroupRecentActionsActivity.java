/*
 * Shows a group's recent admin actions as a scrolling list with date headers. onCreate loads the
 * group named by the intent's id, builds the views, requests the action list over TCP and
 * subscribes to an ownership-transfer event that closes the screen. buildActionItems turns the
 * response's actions into GroupActionInfo rows and appends them to actionItems. Names not found
 * locally are fetched in one batch and patched in afterwards. actionItems is the one list that the
 * adapter is given, that DateHeaderDecoration indexes by adapter position and that the contact
 * callback edits, so all of them work on the same rows.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.group.adapter.RecentActionAdapter;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.GroupActionInfo;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.util.ContentSummaries;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactManager;
import com.im.contact.ContactNotifier;
import com.im.contact.GroupManager;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import im.content.Content;
import im.group.ListRecentActionsV2Resp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupRecentActionsActivity extends GroupBaseActivity {
    private static final String TAG = GroupRecentActionsActivity.class.getSimpleName();
    /**
     * Intent extra key for the group id; createIntent writes it and loadGroupFromIntent reads it
     * back with 0 as the fallback.
     */
    private static final String EXTRA_PARAM_GROUPID = "extra_param_groupid";

    private int groupId;
    private IMTeam group;
    private RecyclerView recyclerView;
    private RecentActionAdapter adapter;
    /**
     * The rows shown on screen: buildActionItems appends to this list, the adapter is constructed
     * with this same object, the decoration reads it by adapter position, and the contact callback
     * patches names in it.
     */
    private List<GroupActionInfo> actionItems = new ArrayList<>();
    /**
     * Read once when the activity object is built; every manager lookup and the event filter use
     * this id.
     */
    private final long currentUserId = CurrentUser.getUserId();
    /**
     * Subscriber key built from this class; subscribe and unsubscribe pass the same key so the two
     * calls pair up.
     */
    private static final String REGISTER_EVENT_OBSERVER = EventBus.makeKey(GroupRecentActionsActivity.class, "registerEventObserver");

    /**
     * Turns a parsed message body into the short text summary stored as a row's remark or reason.
     */
    private String formatContent(Content content) {
        return ContentSummaries.getContentSummary(content, this);
    }

    /**
     * Called at the end of onCreate, only after the group and views are ready; onDestroy undoes
     * it.
     */
    private void registerEventObserver() {
        EventBus.getInstance().subscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", REGISTER_EVENT_OBSERVER, false, eventObserver);
    }

    private void unregisterEventObserver() {
        EventBus.getInstance().unsubscribe("GROUP-TRANSFER-OWNER-SHIP-MANUALLY", REGISTER_EVENT_OBSERVER);
    }

    /**
     * Closes this screen when the ownership-transfer event arrives for the current user; any other
     * event name is logged and ignored, and exceptions thrown while handling are caught and logged
     * here.
     */
    EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            try {
                // Events whose delay field is not the current user's id are dropped before
                // anything else is looked at.
                if (event.delay != currentUserId) {
                    return;
                }
                // The event's target is turned into text and matched against the same event name
                // the subscription used.
                String eventType = String.valueOf(event.target);
                if (TextUtils.isEmpty(eventType)) {
                    LogUtils.error(TAG, "push onEvent error eventType == null");
                    return;
                }
                switch (eventType) {
                    case "GROUP-TRANSFER-OWNER-SHIP-MANUALLY":
                        finish();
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
        public void onObserverException(String msg) {
            LogUtils.error(TAG, "onObserverException error " + msg);
        }
    };

    /**
     * Builds the intent that opens this screen for one group; the id travels as an int extra.
     */
    public static Intent createIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupRecentActionsActivity.class);
        intent.putExtra(EXTRA_PARAM_GROUPID, groupId);
        return intent;
    }

    /**
     * Returns true only when an intent exists and the group manager finds a group for its id. On
     * success groupId and group are both set; on failure group stays null. A missing extra gives
     * groupId 0.
     */
    private boolean loadGroupFromIntent() {
        Intent intent = getIntent();
        boolean successful = false;
        if (intent != null) {
            groupId = getIntent().getIntExtra(EXTRA_PARAM_GROUPID, 0);
            group = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
            if (group != null) {
                successful = true;
            }
        }
        return successful;
    }

    /**
     * Counts calendar days from the timestamp to now, but only within the same calendar year.
     * Across a year boundary it returns Integer.MAX_VALUE, so an action on the last day of a year
     * viewed on the first day of the next shows its month/day rather than the yesterday label. A
     * future timestamp in the same year gives a negative count.
     */
    private int daysBetween(long timestamp) {
        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == past.get(Calendar.YEAR)) {
            return now.get(Calendar.DAY_OF_YEAR) - past.get(Calendar.DAY_OF_YEAR);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Fills actionInfo's member-name map for each positive id in memberIds, keeping their order.
     * Each id is looked up first as a group member display name, then as any known contact. If
     * both are empty, the id is stored with an empty-string placeholder and added once to
     * unknownIds, so the batch contact load can fill it in later.
     */
    private void resolveMemberNames(GroupActionInfo actionInfo, List<Integer> memberIds, @NonNull List<Integer> unknownIds) {
        // Null or empty input still gets an empty map, so later code can call getMemberNames
        // without a null check.
        if (memberIds == null || memberIds.isEmpty()) {
            actionInfo.setMemberNames(new LinkedHashMap<>());
            return;
        }

        Map<Integer, String> memberNames = new LinkedHashMap<>();
        for (Integer targetId : memberIds) {
            // Zero or negative ids are skipped and get no map entry at all.
            if (targetId > 0) {
                String displayName;
                if (TextUtils.isEmpty(displayName = TeamUtils.getMemberDisplayName(currentUserId,
                        GroupManager.getInstance().getGroupMember(currentUserId, groupId, targetId)))) {
                    ContactBean contact = ContactManager.getInstance(currentUserId).getAnyContact(targetId);

                    if (contact == null || TextUtils.isEmpty(contact.getDisplayName())) {
                        if (!unknownIds.contains(targetId)) {
                            unknownIds.add(targetId);
                        }
                        // The empty string is the marker the batch callback looks for; only
                        // entries holding it are replaced later.
                        memberNames.put(targetId, "");
                    } else {
                        memberNames.put(targetId, contact.getDisplayName());
                    }
                } else {
                    memberNames.put(targetId, displayName);
                }
            }
        }

        actionInfo.setMemberNames(memberNames);
    }

    /**
     * Converts server actions, in the order received, into list rows. For each action it sets the
     * date title and time text, resolves the operator name, then picks a per-kind code via
     * setCount and fills kind-specific fields from the detail case. Names not found locally are
     * collected and loaded in one batch. The list is refreshed at once, or after that load when
     * there are unknown ids.
     */
    private void buildActionItems(List<ListRecentActionsV2Resp.GroupAction> groupActions) {
        List<Integer> unresolvedIds = new ArrayList<>();
        // Date titles already used in this pass. Only the first action with a given title is
        // flagged with setSuccess, which the decoration uses to reserve and draw a date header
        // above that row.
        List<String> seenDates = new ArrayList<>();
        // Becomes true once an upgrade action is met and stays true for the rest of the loop.
        // Permission descriptions of actions after it in the list therefore use the upgraded mode,
        // while those before it do not.
        boolean upgraded = false;
        for (ListRecentActionsV2Resp.GroupAction groupAction : groupActions) {
            boolean needAdd = false;
            List<Integer> targetIds = null;
            GroupActionInfo actionInfo = new GroupActionInfo();
            // The raw action is kept on the row; the batch callback later reads its operator id
            // from here.
            actionInfo.setGroupAction(groupAction);
            actionInfo.setActionType(groupAction.getOperator());
            actionInfo.setOperatorId(groupAction.getOperator());
            // A negative timestamp yields null here, leaving the row with no title and no header
            // flag.
            Pair2<String, String> dateTimeTexts = formatDateHeader(groupAction.getTimestamp());
            if (dateTimeTexts != null) {
                String title = dateTimeTexts.first;
                actionInfo.setTitle(title);
                // The second part of the pair is the HH:mm time, stored through setNickname.
                actionInfo.setNickname(dateTimeTexts.second);
                if (!seenDates.contains(title)) {
                    seenDates.add(title);
                    actionInfo.setSuccess(true);
                }
            }
            // The operator name is set only when it is found locally. Otherwise it stays empty and
            // the id goes into unresolvedIds, and the batch callback fills names that are still
            // empty.
            if (groupAction.getOperator() > 0) {
                String operatorName;
                if (TextUtils.isEmpty(operatorName = TeamUtils.getMemberDisplayName(currentUserId,
                        GroupManager.getInstance().getGroupMember(currentUserId, groupId, groupAction.getOperator())))) {
                    ContactBean contact = ContactManager.getInstance(currentUserId).getAnyContact(groupAction.getOperator());
                    if (contact == null || TextUtils.isEmpty(contact.getDisplayName())) {
                        unresolvedIds.add(groupAction.getOperator());
                    } else {
                        actionInfo.setOperatorName(contact.getDisplayName());
                    }
                } else {
                    actionInfo.setOperatorName(operatorName);
                }
            }
            // Chooses by the protobuf detail case number. Every listed case sets needAdd before
            // its check, so a row that fails the check is still added but without a code or extra
            // data. Unlisted numbers, such as 28 or 32, only log and are not added. The setCount
            // code does not simply track the case number: case 13 sets 15, case 14 sets 14 and
            // case 33 sets 31.
            switch (groupAction.getDetailCase().getNumber()) {
                case 3:
                    needAdd = true;
                    ListRecentActionsV2Resp.AddMembers addMembers = groupAction.getAddMembers();
                    if (addMembers == null) {
                        LogUtils.error(TAG, "initUIList: error addMembers == null");
                        break;
                    }
                    // The added members become the row's target ids, resolved to names after the
                    // switch.
                    targetIds = addMembers.getTargetsList();
                    // Joining by link and direct adding share one case but get codes 2 and 1.
                    if (addMembers.getByLink()) {
                        actionInfo.setCount(2);
                    } else {
                        actionInfo.setCount(1);
                    }
                    break;
                case 4:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateAdmins updateAdmins = groupAction.getUpdateAdmin();
                    if (updateAdmins == null) {
                        LogUtils.error(TAG, "initUIList: error updateAdmins == null");
                        break;
                    }
                    targetIds = updateAdmins.getTargetsList();
                    // Cancelling admin rights gets code 4; granting gets 3.
                    if (updateAdmins.getCancel()) {
                        actionInfo.setCount(4);
                    } else {
                        actionInfo.setCount(3);
                    }
                    break;
                case 5:
                    needAdd = true;
                    if (groupAction.getUpdateName() == null) {
                        LogUtils.error(TAG, "initUIList: error updateName == null");
                        break;
                    }
                    actionInfo.setCount(5);
                    break;
                case 6:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdatePhoto updatePhoto = groupAction.getUpdatePhoto();
                    // A photo change gets a code only when the new photo has at least one of its
                    // two resolutions.
                    if (updatePhoto == null || !updatePhoto.hasNewPhoto() || (!updatePhoto.getNewPhoto().hasLoRes() && !updatePhoto.getNewPhoto().hasHiRes())) {
                        LogUtils.error(TAG, "initUIList: error updatePhoto == null || !updatePhoto.hasNewPhoto() || (!updatePhoto.getNewPhoto().hasLoRes() && !updatePhoto.getNewPhoto().hasHiRes())");
                        break;
                    }
                    actionInfo.setCount(6);
                    break;
                case 7:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateAllIsAdmin updateAllIsAdmin = groupAction.getUpdateAllIsAdmin();
                    if (updateAllIsAdmin == null) {
                        LogUtils.error(TAG, "initUIList: error updateAllIsAdmin == null");
                        break;
                    }
                    // Turning the all-members-are-admins setting on gets code 7; turning it off
                    // gets 8.
                    if (updateAllIsAdmin.getOn()) {
                        actionInfo.setCount(7);
                    } else {
                        actionInfo.setCount(8);
                    }
                    break;
                case 8:
                    needAdd = true;
                    ListRecentActionsV2Resp.RemoveMembers removeMembers = groupAction.getRemoveMembers();
                    if (removeMembers == null) {
                        LogUtils.error(TAG, "initUIList: error removeMembers == null");
                        break;
                    }
                    targetIds = removeMembers.getTargetsList();
                    actionInfo.setCount(9);
                    break;
                case 9:
                    needAdd = true;
                    if (groupAction.getMemberLeft() == null) {
                        LogUtils.error(TAG, "initUIList: error memberLeft == null");
                        break;
                    }
                    actionInfo.setCount(10);
                    break;
                case 10:
                    needAdd = true;
                    if (groupAction.getUpdateNickName() == null) {
                        LogUtils.error(TAG, "initUIList: error updateNickName == null");
                        break;
                    }
                    actionInfo.setCount(11);
                    break;
                case 11:
                    needAdd = true;
                    if (groupAction.getUpgrade() == null) {
                        LogUtils.error(TAG, "initUIList: error upgrade == null");
                        break;
                    }
                    // This only affects the permission text of later actions; see the flag's
                    // declaration.
                    upgraded = true;
                    actionInfo.setCount(12);
                    break;
                case 12:
                    needAdd = true;
                    ListRecentActionsV2Resp.RevokeMessage revokeMessage = groupAction.getRevokeMessage();
                    if (revokeMessage == null) {
                        LogUtils.error(TAG, "initUIList: error revokeMessage == null");
                        break;
                    }
                    // Single-id list holding the sender of the revoked message, so the row can
                    // name whose message it was.
                    targetIds = new ArrayList<>(1);
                    targetIds.add(revokeMessage.getSender());
                    // The revoked body is summarised into the remark only when it is non-empty. A
                    // parse failure is logged and leaves the remark unset, while the row is still
                    // shown with code 13.
                    if (actionInfo.getGroupAction().getRevokeMessage().getContent() != null && !actionInfo.getGroupAction().getRevokeMessage().getContent().isEmpty()) {
                        try {
                            Content content = Content.parseFrom(revokeMessage.getContent());
                            actionInfo.setRemark(formatContent(content));
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "initUIList: REVOKE_MESSAGE_FIELD_NUMBER error " + e.getMessage());
                        }
                    }
                    actionInfo.setCount(13);
                    break;
                case 13:
                    needAdd = true;
                    ListRecentActionsV2Resp.EditMessage editMessage = groupAction.getEditMessage();
                    if (editMessage == null) {
                        LogUtils.error(TAG, "initUIList: error editMessage == null");
                        break;
                    }
                    targetIds = new ArrayList<>(1);
                    targetIds.add(editMessage.getSender());
                    // The edited message's original body goes to the remark and the new body to
                    // the reason. Each is parsed separately, so one bad body does not drop the
                    // other.
                    if (editMessage.getOriginContent() != null && !editMessage.getOriginContent().isEmpty()) {
                        try {
                            Content content = Content.parseFrom(editMessage.getOriginContent());
                            actionInfo.setRemark(formatContent(content));
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "initUIList: EDIT_MESSAGE_FIELD_NUMBER 1 error " + e.getMessage());
                        }
                    }
                    if (editMessage.getNewContent() != null && !editMessage.getNewContent().isEmpty()) {
                        try {
                            Content content = Content.parseFrom(editMessage.getNewContent());
                            actionInfo.setReason(formatContent(content));
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "initUIList: EDIT_MESSAGE_FIELD_NUMBER 2 error " + e.getMessage());
                        }
                    }
                    actionInfo.setCount(15);
                    break;
                case 14:
                    needAdd = true;
                    ListRecentActionsV2Resp.OwnerTransfer ownerTransfer = groupAction.getOwnerTransfer();
                    if (ownerTransfer == null) {
                        LogUtils.error(TAG, "initUIList: error ownerTransfer == null");
                        break;
                    }
                    // The new owner's id is the only target, so the row can show who received
                    // ownership.
                    targetIds = new ArrayList<>(1);
                    targetIds.add(ownerTransfer.getNewOwner());
                    actionInfo.setCount(14);
                    break;
                case 15:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateBio updateBio = groupAction.getUpdateBio();
                    if (updateBio == null || updateBio.getNewBio() == null) {
                        LogUtils.error(TAG, "initUIList: error updateBio == null || updateBio.getNewBio() == null");
                        break;
                    }
                    actionInfo.setCount(16);
                    break;
                case 16:
                    needAdd = true;
                    if (groupAction.getUpdateProtect() == null) {
                        LogUtils.error(TAG, "initUIList: error updateProtect == null");
                        break;
                    }
                    actionInfo.setCount(17);
                    break;
                case 17:
                    needAdd = true;
                    ListRecentActionsV2Resp.BlockGroupMembers blockGroupMembers = groupAction.getBlockGroupMembers();
                    if (blockGroupMembers == null) {
                        LogUtils.error(TAG, "initUIList: error blockGroupMembers == null");
                        break;
                    }
                    targetIds = blockGroupMembers.getTargetsList();
                    actionInfo.setCount(18);
                    break;
                case 18:
                    needAdd = true;
                    ListRecentActionsV2Resp.UnBlockGroupMembers unblockGroupMembers = groupAction.getUnblockGroupMembers();
                    if (unblockGroupMembers == null) {
                        LogUtils.error(TAG, "initUIList: error unBlockGroupMembers == null");
                        break;
                    }
                    targetIds = unblockGroupMembers.getTargetsList();
                    actionInfo.setCount(19);
                    break;
                case 19:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateGlobalPermissions updateGlobalPermissions = groupAction.getUpdateGlobalPermissions();
                    if (updateGlobalPermissions == null) {
                        LogUtils.error(TAG, "initUIList: error update global permissions == null");
                        break;
                    }
                    actionInfo.setCount(20);
                    // Text for the group-wide permissions, built from the mode
                    // resolvePermissionMode returns, the group's two anonymity flags and the new
                    // permission values.
                    actionInfo.setRemark(GroupPermissionUtils.describePermissions(resolvePermissionMode(upgraded), group.isAnonymous(), group.isPartialAnonymous(),
                        updateGlobalPermissions.getPermissions()));
                    break;
                case 20:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateFaceBlur updateFaceBlur = groupAction.getUpdateFaceBlur();
                    if (updateFaceBlur == null) {
                        LogUtils.error(TAG, "initUIList: error updateFaceBlur == null");
                        break;
                    }
                    // The face-blur on/off state is stored in the permission-updated flag; the
                    // hide-members and restricted cases below reuse that same flag for their own
                    // switch.
                    actionInfo.setPermissionUpdated(updateFaceBlur.getOn());
                    actionInfo.setCount(21);
                    break;
                case 21:
                    needAdd = true;
                    ListRecentActionsV2Resp.HideMembers hideMembers = groupAction.getHideMembers();
                    if (hideMembers == null) {
                        LogUtils.error(TAG, "initUIList: error hideMembers == null");
                        break;
                    }
                    actionInfo.setPermissionUpdated(hideMembers.getOn());
                    actionInfo.setCount(22);
                    break;
                case 22:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateMemberPermission memberPermission = groupAction.getUpdateMemberPermission();
                    if (memberPermission == null) {
                        LogUtils.error(TAG, "initUIList: error memberPermission == null");
                        break;
                    }
                    // The affected member is the only target; both the described permissions and
                    // the raw permission message are kept on the row.
                    targetIds = new ArrayList<>(1);
                    targetIds.add(memberPermission.getTarget());
                    actionInfo.setRemark(GroupPermissionUtils.describePermissions(resolvePermissionMode(upgraded), group.isAnonymous(), group.isPartialAnonymous(),
                        memberPermission.getPermissions()));
                    actionInfo.setMemberPermission(memberPermission);
                    actionInfo.setCount(23);
                    break;
                case 23:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateRestricted updateRestricted = groupAction.getUpdateRestricted();
                    if (updateRestricted == null) {
                        LogUtils.error(TAG, "initUIList: error updateRestricted == null");
                        break;
                    }
                    actionInfo.setPermissionUpdated(updateRestricted.getOn());
                    actionInfo.setCount(24);
                    break;
                case 24:
                    needAdd = true;
                    ListRecentActionsV2Resp.HandlePendingMembers handlePendingMembers = groupAction.getHandlePendingMembers();
                    if (handlePendingMembers == null) {
                        LogUtils.error(TAG, "initUIList: error handlePendingMembers == null");
                        break;
                    }
                    // All handled pending members are targets, and the action taken on them is
                    // stored alongside.
                    targetIds = handlePendingMembers.getTargetsList();
                    actionInfo.setPendingAction(handlePendingMembers.getAction());
                    actionInfo.setCount(25);
                    break;
                case 25:
                    needAdd = true;
                    if (groupAction.getUpdateGroupLink() == null) {
                        LogUtils.error(TAG, "initUIList: error updateGroupLink == null");
                        break;
                    }
                    actionInfo.setCount(26);
                    break;
                case 26:
                    needAdd = true;
                    if (groupAction.getUpdateMemberJoinRange() == null) {
                        LogUtils.error(TAG, "initUIList: error memberJoinRange == null");
                        break;
                    }
                    actionInfo.setCount(27);
                    break;
                case 27:
                    needAdd = true;
                    if (groupAction.getUpdateMemberLeftRange() == null) {
                        LogUtils.error(TAG, "initUIList: error memberLeftRange == null");
                        break;
                    }
                    actionInfo.setCount(28);
                    break;
                case 29:
                    needAdd = true;
                    if (groupAction.getUpdateTtl() == null) {
                        LogUtils.error(TAG, "initUIList: error updateTTL == null");
                        break;
                    }
                    actionInfo.setCount(29);
                    break;
                case 30:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateMessageLimit msgLimit = groupAction.getUpdateMessageLimit();
                    if (msgLimit == null || msgLimit.getLimit() == null) {
                        LogUtils.error(TAG, "initUIList: error msgLimit == null || msgLimit.getLimit() == null");
                        break;
                    }
                    // Zero means no limit for that part and becomes empty text. For example, days
                    // 7 with length 0 picks the keep-messages string with only the duration, while
                    // both zero picks the closed-limit string.
                    int days = msgLimit.getLimit().getDays();
                    int length = msgLimit.getLimit().getLength();
                    CharSequence sDays = days == 0 ? "" : ChatLimitViewModel.formatDuration(days);
                    CharSequence sLength = length == 0 ? "" : ChatLimitViewModel.formatNumber(length);
                    if (TextUtils.isEmpty(sDays) && TextUtils.isEmpty(sLength)) {
                        actionInfo.setRemark(getString(R.string.recent_actions_limit_chat_close));
                    } else if (TextUtils.isEmpty(sDays)) {
                        actionInfo.setRemark(String.format(getString(R.string.recent_actions_length_limit), sLength));
                    } else if (TextUtils.isEmpty(sLength)) {
                        actionInfo.setRemark(String.format(getString(R.string.recent_actions_keep_messages), sDays));
                    } else {
                        actionInfo.setRemark(String.format(getString(R.string.recent_actions_limit), sDays, sLength));
                    }
                    actionInfo.setCount(30);
                    break;
                case 31:
                    needAdd = true;
                    ListRecentActionsV2Resp.UpdateTopic updateTopic = groupAction.getUpdateTopic();
                    if (updateTopic == null) {
                        LogUtils.error(TAG, "initUIList: error updateTopic == null");
                        break;
                    }
                    // A topic change needs an old or a new value to get its code; with neither, it
                    // is added without one.
                    if (!updateTopic.hasOrigin() && !updateTopic.hasCurrent()) {
                        LogUtils.error(TAG, "initUIList: error updateTopic !updateTopic.hasOrigin() && !updateTopic.hasCurrent()");
                        break;
                    }
                    actionInfo.setCount(32);
                    break;
                case 33:
                    needAdd = true;
                    if (groupAction.getUpdateSendMessageInterval() == null) {
                        LogUtils.error(TAG, "initUIList: error sendMsgInterval == null");
                        break;
                    }
                    actionInfo.setCount(31);
                    break;
                case 34:
                    needAdd = true;
                    if (groupAction.getUpdateDismissAt() == null) {
                        LogUtils.error(TAG, "initUIList: error dismissAt == null");
                        break;
                    }
                    actionInfo.setCount(33);
                    break;
                case 35:
                    needAdd = true;
                    if (groupAction.getUpdateShowAdmins() == null) {
                        LogUtils.error(TAG, "initUIList: error updateShowAdmins == null");
                        break;
                    }
                    actionInfo.setCount(34);
                    break;
                default:
                    LogUtils.error(TAG, "initUIList: error unsupport type groupAction.getDetailCase().getNumber() " + groupAction.getDetailCase().getNumber());
                    break;
            }

            // Rows are appended in server order; resolveMemberNames runs for every action, even
            // one that was not added.
            if (needAdd) {
                actionItems.add(actionInfo);
            }
            resolveMemberNames(actionInfo, targetIds, unresolvedIds);
        }

        // With unknown ids the refresh waits for the batch load; otherwise it happens right away.
        if (unresolvedIds.size() > 0) {
            ContactManager.getInstance(currentUserId).loadContactsByIds(currentUserId, unresolvedIds, null, true, new ContactManager.ContactBatchCallback() {
                @Override
                public void onResult(List<ContactBean> contacts, Object callbackData) {
                    // A null or empty result keeps the placeholders, shows a network error toast
                    // and skips the refresh.
                    if (contacts == null || contacts.size() == 0) {
                        GroupLogUtil.error(TAG, "initUIList getContactInfoList error " + "contacts == null || contacts.size() == 0");
                        PopTipUtils.showShortToastRes(R.string.net_err);
                        return;
                    }

                    // Every returned contact is checked against every row, so the work grows with
                    // contacts times rows.
                    for (ContactBean contact : contacts) {
                        if (contact != null) {
                            for (GroupActionInfo info : actionItems) {
                                // The operator name is filled only where it is still empty and the
                                // operator id matches.
                                if (TextUtils.isEmpty(info.getOperatorName()) && info.getGroupAction().getOperator() == contact.getContactIdL()) {
                                    info.setOperatorName(contact.getDisplayName());
                                }

                                // Contact ids are longs while the map keys are ints, hence the
                                // cast; only entries still holding the empty placeholder are
                                // replaced.
                                String name = info.getMemberNames().get((int) contact.getContactIdL());
                                if (name != null && name.equals("")) {
                                    info.getMemberNames().put((int) contact.getContactIdL(), contact.getDisplayName());
                                }
                            }
                        }
                    }
                    // Scrolling is stopped before notifyDataSetChanged so the full rebind happens
                    // on a still list.
                    recyclerView.stopScroll();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorMess, Object callbackData) {
                    // A failed load leaves every placeholder in place and only logs and shows a
                    // network error toast.
                    GroupLogUtil.error(TAG, "initUIList getContactInfoList error " + errorMess);
                    PopTipUtils.showShortToastRes(R.string.net_err);
                }

                @Override
                public void onComplete(Object o) {
                    // Passes this callback object to ContactNotifier once loading completes.
                    ContactNotifier.onContactUpdated(this);
                }

                @Override
                public void onCanceled() {
                    // On cancel, passes this callback and a null second argument to
                    // ContactNotifier.onContactRemoved.
                    ContactNotifier.onContactRemoved(this, null);
                }
            });
        } else {
            recyclerView.stopScroll();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after loadGroupFromIntent, since the adapter is built with groupId. It must also
     * run before loadRecentActions, whose results refresh this adapter and recycler view.
     */
    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.group_recent_actions);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        adapter = new RecentActionAdapter(this, actionItems, groupId);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds the date labels drawn by DateHeaderDecoration.
        recyclerView.addItemDecoration(new DateHeaderDecoration());
    }

    /**
     * Both dialog buttons close the screen, as there is no group to show.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        finish();
    }

    // Permission description mode: 0 for a group of type 0 or an upgraded group, otherwise 1
    private int resolvePermissionMode(boolean upgraded) {
        // For example, group type 0 gives 0 whatever the flag is; any other type gives 1 before an
        // upgrade action has been seen and 0 after.
        int groupType = group.getGroupType();
        if (groupType == 0) {
            return groupType;
        }
        return !upgraded ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_recent_actions);
        if (!loadGroupFromIntent()) {
            new CommonDialog.Builder(this).setMessageRes(R.string.group_data_error).setRightButtonAction(R.string.ok, (dialog, which) -> onPositiveClick(dialog, which))
                    .setLeftButtonRes(R.string.cancel, (dialog, which) -> onNegativeClick(dialog, which)).show();
            return;
        }
        initViews();
        loadRecentActions();
        registerEventObserver();
    }

    @Override
    protected void onDestroy() {
        // Runs whether or not onCreate reached the subscription.
        unregisterEventObserver();
        super.onDestroy();
    }

    /**
     * Returns the day label and the HH:mm time for a timestamp, or null for a negative one. A day
     * count of 0 or 1 becomes the today or yesterday string. Anything else, including other years
     * and future days, becomes month/day followed by a comma and the full weekday name.
     */
    private Pair2<String, String> formatDateHeader(long timestamp) {
        if (timestamp < 0) {
            return null;
        }

        StringBuilder dateText = new StringBuilder();
        Date date = new Date(timestamp);

        int daysAgo = daysBetween(timestamp);
        if (daysAgo == 0) {
            dateText.append(getString(R.string.date_today)); // "Today"
        } else if (daysAgo == 1) {
            dateText.append(getString(R.string.date_yesterday)); // "Yesterday"
        } else {
            // 月日
            SimpleDateFormat monthDay = new SimpleDateFormat("MM/dd", Locale.getDefault());
            dateText.append(monthDay.format(date));

            // 星期
            SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE");
            dateText.append(", ").append(dayOfWeek.format(date));
        }

        // 时间
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeText = timeFormat.format(date);

        return new Pair2<>(dateText.toString(), timeText);
    }

    /**
     * Measures the text, pads it by dp_12 on each side and dp_4 above and below, then centres a
     * rect of that size in bounds. For example, text bounds of 60×14 px with 12 and 4 px paddings
     * give an 84×22 label; in bounds centred at x 200 it spans 158 to 242.
     */
    private Rect measureDateLabel(String text, Rect bounds, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int hPadding = getResources().getDimensionPixelSize(R.dimen.dp_12);
        int vPadding = getResources().getDimensionPixelSize(R.dimen.dp_4);
        r.left -= hPadding;
        r.right += hPadding;
        r.top -= vPadding;
        r.bottom += vPadding;

        Rect target = new Rect();
        target.left = bounds.centerX() - r.width() / 2;
        target.right = target.left + r.width();
        target.top = bounds.centerY() - r.height() / 2;
        target.bottom = target.top + r.height();
        return target;
    }

    /**
     * Requests the group's recent actions. onSuccess runs buildActionItems, which appends to
     * actionItems, so each successful call adds rows after those already there.
     */
    public void loadRecentActions() {
        ReqManager.getInstance(currentUserId).listRecentActions(groupId, new TcpReqObserver(true) {
            @Override
            public void onError(int netError, Packet body) {
                final String errorMessage = TeamUtils.getErrorMessageByCode(netError);
                GroupLogUtil.error(TAG, "getRecentActions error onNetError " + netError + " " + errorMessage);
                PopTipUtils.showShortToast(errorMessage);
            }

            @Override
            public void onException(Throwable e, boolean isFromPush) {
                // The same throwable is turned into text twice: with the base context for the log,
                // and with a null context for the toast.
                final String errorMessage = TeamUtils.getErrorMessageForThrowable(GroupRecentActionsActivity.this.getBaseContext(), e);
                GroupLogUtil.error(TAG, "getRecentActions error onException " + errorMessage);
                final String exceptionMessage = TeamUtils.getErrorMessageForThrowable(null, e);
                PopTipUtils.showShortToast(exceptionMessage);
            }

            @Override
            public Object parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                // A body that fails to parse gives null, which onSuccess then reports as a network
                // error.
                ListRecentActionsV2Resp resp = null;
                try {
                    resp = ListRecentActionsV2Resp.parseFrom(pb.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(TAG, "parseFromPB: error " + e.getMessage());
                }
                return resp;
            }

            @Override
            public void onSuccess(Object object) {
                ListRecentActionsV2Resp resp = (ListRecentActionsV2Resp) object;
                if (resp == null || resp.getActionsList() == null) {
                    GroupLogUtil.error(TAG, "getRecentActions error " + "resp == null && resp.getActionsList() != null");
                    PopTipUtils.showShortToastRes(R.string.net_err);
                    return;
                }

                // An empty list only shows the no-actions toast; nothing is added and the adapter
                // is not refreshed.
                if (resp.getActionsList().isEmpty()) {
                    PopTipUtils.showShortToastRes(R.string.group_recent_non_actions);
                } else {
                    buildActionItems(resp.getActionsList());
                }
            }
        });
    }

    /**
     * Draws pill-shaped date labels. One sits in the reserved gap above each row flagged as first
     * of its date. A sticky one is pinned at the top for the date of the first visible row, and is
     * pushed up as the next date's header reaches it.
     */
    private class DateHeaderDecoration extends RecyclerView.ItemDecoration {
        /**
         * Text of the sticky label; it is kept between frames, so it persists when the top row has
         * no title.
         */
        private String lastDateText;
        /**
         * Height of the gap reserved above a date's first row and of the sticky band; it also sets
         * the push-up range in onDrawOver.
         */
        private final int headerHeight = getResources().getDimensionPixelSize(R.dimen.dp_40);
        private final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dp_20);
        private final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.dp_23);

        private Paint backgroundPaint;
        private Paint textPaint;
        private Paint.FontMetrics fontMetrics;

        public DateHeaderDecoration() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(getResources().getColor(R.color.group_recent_datebg));

            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
            // Kept for placing the text baseline so the glyphs are vertically centred in the
            // label.
            fontMetrics = textPaint.getFontMetrics();
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The adapter position is used directly as an index into actionItems.
            int position = parent.getChildAdapterPosition(view);
            GroupActionInfo data = actionItems.get(position);
            // Rows flagged as first of their date get headerHeight of top space for the label. The
            // last row gets twice headerHeight below it, and every other row gets itemSpacing.
            if (position == adapter.getItemCount() - 1) {
                outRect.set(0, data != null && data.isSuccess() ? headerHeight : 0, 0, headerHeight * 2);
            } else {
                outRect.set(0, data != null && data.isSuccess() ? headerHeight : 0, 0, itemSpacing);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Starts at child 1 because the first visible row's date is drawn by onDrawOver as the
            // sticky label.
            if (parent.getChildCount() > 1) {
                for (int i = 1; i < parent.getChildCount(); i++) {
                    View currentView = parent.getChildAt(i);
                    int adapterPosition = parent.getChildAdapterPosition(currentView);
                    GroupActionInfo data = actionItems.get(adapterPosition);
                    if (data != null && data.isSuccess()) {
                        // The label is centred in the headerHeight band just above the row's top
                        // edge.
                        Rect labelRect = measureDateLabel(data.getTitle(),
                                new Rect(currentView.getLeft(), currentView.getTop() - headerHeight,
                                        currentView.getRight(), currentView.getTop()), textPaint);
                        // The label is drawn only while its top is at or below where a label
                        // centred in a band starting at y 0 would sit. An inline label that has
                        // scrolled higher than that is not drawn.
                        if (labelRect.top >= headerHeight / 2 - labelRect.height() / 2) {
                            canvas.drawRoundRect(new RectF(labelRect), cornerRadius, cornerRadius, backgroundPaint);
                            // Subtracting half of bottom plus top moves the baseline so the text's
                            // ascent-to-descent span is centred on the label's centre line.
                            canvas.drawText(data.getTitle(), labelRect.centerX(), labelRect.centerY() - fontMetrics.bottom / 2 - fontMetrics.top / 2, textPaint);
                        }
                    }
                }
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildCount() > 0) {
                // The sticky band starts at the list's top padding unless the push-up below shifts
                // it.
                int top = parent.getPaddingTop();
                View firstView = parent.getChildAt(0);
                int adapterPosition = parent.getChildAdapterPosition(firstView);
                GroupActionInfo data = actionItems.get(adapterPosition);
                // The sticky text follows the first visible row's title; if that row has no title,
                // the previous text is kept.
                if (data != null && !TextUtils.isEmpty(data.getTitle())) {
                    if (lastDateText == null || !lastDateText.equals(data.getTitle())) {
                        lastDateText = data.getTitle();
                    }
                }
                if (parent.getChildCount() > 1) {
                    View secondView = parent.getChildAt(1);
                    data = actionItems.get(parent.getChildAdapterPosition(secondView));
                    if (data != null && data.isSuccess()) {
                        // Push-up effect. With headerHeight 40 px and the second row, which starts
                        // a new date, at top 60, top drops by 80 − 60 = 20, so the sticky label
                        // slides up as the new header approaches. At top 80 the shift is zero, and
                        // once the row's top falls below 40 no shift is applied.
                        if (secondView.getTop() >= headerHeight && secondView.getTop() <= headerHeight * 2) {
                            top -= headerHeight * 2 - secondView.getTop();
                        }
                    }
                }

                // The sticky band is headerHeight tall, spanning the first visible row's width.
                Rect src = new Rect(firstView.getLeft(), top, firstView.getRight(), top + headerHeight);
                Rect labelRect = measureDateLabel(lastDateText, src, textPaint);
                canvas.drawRoundRect(new RectF(labelRect), cornerRadius, cornerRadius, backgroundPaint);
                canvas.drawText(lastDateText, labelRect.centerX(), labelRect.centerY() - fontMetrics.bottom / 2 - fontMetrics.top / 2, textPaint);
            }
        }
    }
}
