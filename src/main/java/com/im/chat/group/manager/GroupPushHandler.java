/*
 * Applies server-pushed group notifications to the locally cached group and tells the rest of the
 * app through named events. Creating the singleton subscribes one listener to six numbered TCP
 * notification topics. The listener parses each packet's protobuf body and dispatches on the topic
 * number: group-field changes, members joining or leaving, the user being removed, permission,
 * role and pending-member updates. Field changes go through small updaters that all follow one
 * pattern: mutate the cached IMTeam, persist it with updateGroupInfoLocal, then post an event.
 * Several updaters run on the same IMTeam in one push, so each later step sees the earlier
 * changes.
 */
package com.im.chat.group.manager;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ScamWarnedDialogStore;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.TeamMemberInfo;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.HeadImageManager;
import com.im.common.media.HeadPhoto;
import com.im.common.network.tcp.TcpClient;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactLogger;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;

import im.Group;
import im.GroupMember;
import im.PendingGroupMember;
import im.Photo;
import im.UserLastSeen;
import im.notif.GroupMemberPermissionUpdatedNotif;
import im.notif.GroupMemberRoleUpdatedNotif;
import im.notif.GroupMemberUpdatedNotif;
import im.notif.GroupUpdatedNotif;
import im.notif.PendingMemberUpdatedNotif;
import im.notif.RemovedFromGroupNotif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPushHandler {
    private static final String TAG = "a";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built handler.
     */
    private static volatile GroupPushHandler instance;

    /**
     * Copies the all-members-are-admins flag into the cache, persists it, and posts
     * GROUP-PUSH-UPDATE-ADMIN with a bean carrying the dialog id, group id and new flag. The bean
     * is filled from the pushed group, not from the cache.
     */
    private void updateAllIsAdmin(long userId, Group group, IMTeam imTeam) {
        GroupPushBean bean = new GroupPushBean();
        bean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
        bean.setGroupId(group.getGroupId());
        bean.setAllIsAdmin(group.getAllIsAdmin());
        imTeam.setAllIsAdmin(group.getAllIsAdmin());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupLogUtil.info(TAG, "doUpdateAllIsAdminEvent bean " + bean.toString());
        AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-UPDATE-ADMIN", bean);
    }

    /**
     * Persists the new global permission value, then posts two events, GROUP-MY-PERMISSION-UPDATED
     * and GROUP-GLOBAL-PERMISSION-UPDATED, each carrying only the group id.
     */
    private void updateGlobalPermissions(long userId, Group group, IMTeam imTeam) {
        imTeam.setGlobalPermissions(group.getGlobalPermissions());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupLogUtil.info(TAG, "doUpdateGlobalPermissionsEvent groupId " + group.getGroupId());
        AppEventPoster.postNamedEvent(userId, "GROUP-MY-PERMISSION-UPDATED", group.getGroupId());
        AppEventPoster.postNamedEvent(userId, "GROUP-GLOBAL-PERMISSION-UPDATED", group.getGroupId());
    }

    /**
     * Persists the reaction flag and only logs it; no event is posted, so listeners learn of it
     * only by reading the cache.
     */
    private void updateAllowReaction(long userId, Group group, IMTeam imTeam) {
        imTeam.setAllowReaction(group.getAllowReaction());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupAllowReactEvent groupId " + group.getGroupId());
    }

    private void updateCreator(long userId, Group group, IMTeam imTeam) {
        // True only when a creator is cached and it matches the current user id written as a
        // decimal string, for example creator "100" and userId 100.
        boolean wasCreator = !TextUtils.isEmpty(imTeam.getCreator()) && imTeam.getCreator().equals(userId + "");
        // The permission event is needed when the user becomes owner or stops being owner. With
        // the old owner 100 and the new owner 200: for userId 200 the new owner matches, giving
        // true; for userId 100 wasCreator is true; for userId 300 both are false, so no event is
        // sent.
        boolean needUpdateGo = group.getOwnerUid() != userId ? wasCreator : true;
        // Overwritten only after wasCreator has read the old value; swapping these lines would
        // compare against the new owner and miss a lost ownership.
        imTeam.setCreator(group.getOwnerUid() + "");
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupCreatorEvent groupId " + group.getGroupId());
        if (needUpdateGo) {
            AppEventPoster.postNamedEvent(userId, "GROUP-MY-PERMISSION-UPDATED", group.getGroupId());
        }
    }

    /**
     * Persists the new auto-dismiss time and forwards it through GroupEventSender with the group
     * id, not through AppEventPoster.
     */
    private void updateDismissAt(long userId, Group group, IMTeam imTeam) {
        imTeam.setDismissAt(group.getDismissAt());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupEventSender.sendAutoDismissUpdate(userId, group.getGroupId(), group.getDismissAt());
    }

    /**
     * Persists the face-blur flag and posts GROUP-FACE-BLUR-UPDATED with the whole updated IMTeam
     * as the bean's group data, so listeners get the full team state.
     */
    private void updateFaceBlur(long userId, Group group, IMTeam imTeam) {
        imTeam.setFaceBlur(group.getFaceBlur());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupFaceBlurEvent groupId " + group.getGroupId());
        GroupPushBean bean = new GroupPushBean();
        bean.setGroupId(group.getGroupId());
        bean.setGroupData(imTeam);
        AppEventPoster.postNamedEvent(userId, "GROUP-FACE-BLUR-UPDATED", bean);
    }

    /**
     * Persists the hide-members flag and passes the new value to GroupEventSender.
     */
    private void updateHideMembers(long userId, Group group, IMTeam imTeam) {
        imTeam.setHideMembers(group.getHideMembers());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupEventSender.sendHideMemberUpdate(userId, group.getGroupId(), group.getHideMembers());
    }

    /**
     * Stores the raw enum number from the pushed group, which the join-visibility check in the
     * group-updated branch compares against; it is persisted only, with no event.
     */
    private void updateVisibleRangeForMemberJoin(long userId, Group group, IMTeam imTeam) {
        imTeam.setVisibleRangeForMemberJoin(group.getVisibleRangeForMembersJoinValue());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
    }

    /**
     * Stores the enum number for the leave-visibility setting, mirroring the join variant:
     * persisted only, no event.
     */
    private void updateVisibleRangeForMemberLeft(long userId, Group group, IMTeam imTeam) {
        imTeam.setVisibleRangeForMemberLeft(group.getVisibleRangeForMembersLeftValue());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
    }

    /**
     * Persists the protected flag and posts GROUP-MY-PERMISSION-UPDATED with the group id, so
     * permission listeners re-read the cache.
     */
    private void updateProtected(long userId, Group group, IMTeam imTeam) {
        imTeam.setProtected(group.getProtected());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupProtectedEvent groupId " + group.getGroupId());
        AppEventPoster.postNamedEvent(userId, "GROUP-MY-PERMISSION-UPDATED", group.getGroupId());
    }

    /**
     * Persists the restricted flag and logs it; no event is sent from here.
     */
    private void updateRestricted(long userId, Group group, IMTeam imTeam) {
        imTeam.setRestricted(group.getRestricted());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupRestrictEvent groupId " + group.getGroupId());
    }

    /**
     * Persists the per-user send interval. The event below is sent only while
     * GroupConstants.isDebugEnabled is false.
     */
    private void updateSendMessageInterval(long userId, Group group, IMTeam imTeam) {
        imTeam.setSendMessageInterval(group.getSendMessageInterval());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        if (!GroupConstants.isDebugEnabled) {
            LogUtils.debug(TAG, "doUpdateGroupSendMessageIntervalEvent groupId " + group.getGroupId());
            EventActionManager.Event event =
                    new EventActionManager.Event(userId, "GROUP-SENDMESSAGEINTERVAL-UPDATE");
            // The payload is a Pair of the group id and the new interval taken from the pushed
            // group.
            event.setData(new Pair<>(group.getGroupId(), group.getSendMessageInterval()));
            EventActionManager.sendEvent(event);
        }
    }

    private void updateShowAdmins(long userId, Group group, IMTeam imTeam) {
        imTeam.setShowAdmins(group.getShowAdmins());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupEventSender.sendShowAdminsUpdate(userId, group.getGroupId(), group.getShowAdmins());
    }

    /**
     * Runs only when the suspicious flag differs; the event payload is a Pair of the group id and
     * the new flag.
     */
    private void updateSuspicious(long userId, Group group, IMTeam imTeam) {
        if (imTeam.isSuspicious() && !group.getSuspicious()) {
            ScamWarnedDialogStore.removeScamWarnedDialog(userId, TeamUtils.buildGroupDialogId(group.getGroupId()));
        }
        imTeam.setSuspicious(group.getSuspicious());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        LogUtils.debug(TAG, "doUpdateGroupSuspiciousEvent groupId " + group.getGroupId());
        EventActionManager.Event event =
                new EventActionManager.Event(userId, "GROUP-SUSPICIOUS-UPDATE");
        event.setData(new Pair<>(group.getGroupId(), group.getSuspicious()));
        EventActionManager.sendEvent(event);
    }

    private void updateSupportTopic(long userId, Group group, IMTeam imTeam) {
        // Saves the old topic flag before overwriting; it goes out as the second element of the
        // GROUP-TOPIC-UPDATE pair.
        boolean before = imTeam.isSupportTopic();
        imTeam.setSupportTopic(group.getSupportTopic());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        // Drops the cached recent head bitmap for this group and posts GROUP-PUSH-UPDATE-PHOTO, so
        // the avatar is rebuilt after the topic setting changes.
        HeadImageManager.getInstance().removeGroupRecentHeadBitmap(userId, group.getGroupId());
        GroupPushBean bean = new GroupPushBean();
        bean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
        bean.setGroupId(group.getGroupId());
        AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-UPDATE-PHOTO", bean);
        AppEventPoster.postNamedEvent(userId, "GROUP-TOPIC-UPDATE", new Pair(group.getGroupId(), Boolean.valueOf(before)));
    }

    /**
     * Persists the new group type and posts GROUP-PUSH-UPDATE-GROUP-TYPE with a bean carrying the
     * type value.
     */
    private void updateGroupType(long userId, Group group, IMTeam imTeam) {
        GroupPushBean bean = new GroupPushBean();
        bean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
        bean.setGroupId(group.getGroupId());
        bean.setType(group.getTypeValue());
        imTeam.setGroupType(group.getTypeValue());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupLogUtil.info(TAG, "doUpdateGroupTypeEvent bean " + bean.toString());
        AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-UPDATE-GROUP-TYPE", bean);

        // Only a type value of exactly 1 makes ConversationRouter ensure the group dialog exists,
        // passing false as its second argument; other values post the event only.
        if (group.getTypeValue() == 1) {
            ConversationRouter.getInstance(userId).ensureDialog(TeamUtils.buildGroupDialogId(group.getGroupId()), false);
        }
    }

    /**
     * Sets the name first so the bean's file-name field is read back from the updated cache, then
     * persists it and posts GROUP-PUSH-UPDATE-NAME.
     */
    private void updateName(long userId, Group group, IMTeam imTeam) {
        imTeam.setName(group.getName());
        GroupPushBean bean = new GroupPushBean();
        bean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
        bean.setGroupId(group.getGroupId());
        bean.setFileName(imTeam.getName());
        GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        GroupLogUtil.info(TAG, "doUpdateNameEvent bean " + bean.toString());
        AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-UPDATE-NAME", bean);
    }

    /**
     * Hands the whole pushed pending-member list to GroupPermissionManager with the flag true;
     * callers make sure the list is not empty.
     */
    private void handlePendingMembers(long userId, List<PendingGroupMember> pendingGroupMemberList) {
        GroupPermissionManager.getInstance().updatePendingMembers(
                userId, pendingGroupMemberList, true);
    }

    /**
     * Lazily builds the single handler with double-checked locking. Because the constructor
     * subscribes the listener, only the first call registers it; later calls return the same
     * instance and add no subscriptions.
     */
    public static GroupPushHandler getInstance() {
        if (instance == null) {
            synchronized (GroupPushHandler.class) {
                if (instance == null) {
                    instance = new GroupPushHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Private so the only way to build the handler is getInstance; building it is what starts push
     * handling.
     */
    private GroupPushHandler() {
        registerTcpRespObserver();
    }

    /**
     * Convenience form that passes no extra object through to the callback.
     */
    private void updateGroupInfo(long userId, Long id, GroupManager.GroupInfoCallback callback) {
        updateGroupInfoWithExtra(userId, id, callback, null);
    }

    /**
     * Asks GroupManager for the group's info with the given callback and extra. When id is null it
     * only logs an error, and the callback is never called.
     */
    private void updateGroupInfoWithExtra(long userId, Long id, GroupManager.GroupInfoCallback callback, Object extra) {
        if (id != null) {
            GroupManager.getInstance().getGroupInfo(userId, id, true, extra, false, callback);
        } else {
            LogUtils.error(TAG, "groupUpdateInfo error groupId == null");
        }
    }

    /**
     * Builds one callback and subscribes it to six topics under one key. Any new notification
     * number needs both a subscribe call below and a case in the switch.
     */
    private void registerTcpRespObserver() {
        EventBus.EventCallback lintener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // The event target is the topic string, for example "TCP_NTF_RS_81".
                String errInfo = String.valueOf(event.target);
                Packet packet = (Packet) event.payload;
                // Events whose topic lacks the prefix are ignored before any parsing.
                if (!errInfo.startsWith("TCP_NTF_RS_")) {
                    return;
                }
                // Takes the numeric suffix after the prefix: "TCP_NTF_RS_86" gives 86, which
                // selects the case below.
                int notifType = Integer.parseInt(errInfo.substring("TCP_NTF_RS_".length(), errInfo.length()));
                // The user id is read from the event's delay field; every cache lookup and event
                // below is scoped to this user.
                long userId = event.delay;
                // Each case parses its own protobuf type from the packet content and catches
                // InvalidProtocolBufferException, so a malformed packet is only logged. A case
                // that returns early leaves onEvent without running anything else.
                switch (notifType) {
                    // group updated
                    case 81:
                        try {
                            // Group updated: the cached team is diffed field by field against the
                            // pushed group.
                            GroupUpdatedNotif notif = GroupUpdatedNotif.parseFrom(packet.getContent());
                            if (notif != null && notif.hasGroup()) {
                                // When the group is not cached, the diffs below are skipped, but
                                // the fresh fetch at 322 still runs.
                                IMTeam imTeam = GroupManager.getInstance().getGroup(userId, notif.getGroup().getGroupId());
                                if (imTeam != null) {
                                    //check update group type
                                    if (imTeam.getGroupType() != notif.getGroup().getTypeValue()) {
                                        GroupPushHandler.this.updateGroupType(userId, notif.getGroup(), imTeam);
                                    }
                                    //check update name
                                    if (!imTeam.getGroupName().equals(notif.getGroup().getName())) {
                                        GroupPushHandler.this.updateName(userId, notif.getGroup(), imTeam);
                                    }
                                    //check update photo
                                    GroupPushHandler.this.updatePhoto(userId, notif.getGroup(), imTeam);
                                    //check update global
                                    if (imTeam.getGlobalPermissions() != notif.getGroup().getGlobalPermissions()) {
                                        GroupPushHandler.this.updateGlobalPermissions(userId, notif.getGroup(), imTeam);
                                    }
                                    //check update protected
                                    if (imTeam.isProtected() != notif.getGroup().getProtected()) {
                                        GroupPushHandler.this.updateProtected(userId, notif.getGroup(), imTeam);
                                    }

                                    //check update hide members
                                    if (imTeam.isHideMembers() != notif.getGroup().getHideMembers()) {
                                        GroupPushHandler.this.updateHideMembers(userId, notif.getGroup(), imTeam);
                                    }

                                    //check update visible range for member join
                                    if (imTeam.getVisibleRangeForMemberJoin() != notif.getGroup().getVisibleRangeForMembersJoinValue()) {
                                        GroupPushHandler.this.updateVisibleRangeForMemberJoin(userId, notif.getGroup(), imTeam);
                                    }

                                    //check update visible range for member left
                                    if (imTeam.getVisibleRangeForMemberLeft() != notif.getGroup().getVisibleRangeForMembersLeftValue()) {
                                        GroupPushHandler.this.updateVisibleRangeForMemberLeft(userId, notif.getGroup(), imTeam);
                                    }
                                    // Compares the cached creator string with the owner uid in
                                    // decimal form; a null cached creator also counts as a change.
                                    if (!StringUtils2.isEqual(imTeam.getCreator(), notif.getGroup().getOwnerUid() + "")) {
                                        GroupPushHandler.this.updateCreator(userId, notif.getGroup(), imTeam);
                                    }
                                    //check update group face blur
                                    if (imTeam.isFaceBlur() != notif.getGroup().getFaceBlur()) {
                                        GroupPushHandler.this.updateFaceBlur(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isRestricted() != notif.getGroup().getRestricted()) {
                                        GroupPushHandler.this.updateRestricted(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isAllowReaction() != notif.getGroup().getAllowReaction()) {
                                        GroupPushHandler.this.updateAllowReaction(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isSuspicious() != notif.getGroup().getSuspicious()) {
                                        GroupPushHandler.this.updateSuspicious(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.getSendMessageInterval() != notif.getGroup().getSendMessageInterval()) {
                                        GroupPushHandler.this.updateSendMessageInterval(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isSupportTopic() != notif.getGroup().getSupportTopic()) {
                                        GroupPushHandler.this.updateSupportTopic(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isShowAdmins() != notif.getGroup().getShowAdmins()) {
                                        GroupPushHandler.this.updateShowAdmins(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.getDismissAt() != notif.getGroup().getDismissAt()) {
                                        GroupPushHandler.this.updateDismissAt(userId, notif.getGroup(), imTeam);
                                    }
                                    if (imTeam.isAllIsAdmin() != notif.getGroup().getAllIsAdmin()) {
                                        GroupPushHandler.this.updateAllIsAdmin(userId, notif.getGroup(), imTeam);
                                    }
                                }
                                // Always requests the group info again with empty callbacks,
                                // whether or not the group was cached, so the result only matters
                                // through what GroupManager does with it.
                                GroupManager.getInstance().getGroupInfo(userId, notif.getGroup().getGroupId(), true, null, false, new GroupManager.GroupInfoCallback() {
                                    @Override
                                    public void onGroupInfoGetSuccess(IMTeam imTeam, Object extra) {

                                    }

                                    @Override
                                    public void onGroupInfoGetError(String err) {

                                    }
                                });
                            }
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "onEvent: NotifType.GROUP_UPDATED_VALUE error exception " + e.getMessage());
                        }
                        break;
                    // group member updated
                    case 82:
                        try {
                            // Group member updated: the same notification carries either added or
                            // removed members.
                            GroupMemberUpdatedNotif notif = GroupMemberUpdatedNotif.parseFrom(packet.getContent());

                            IMTeam imTeam = GroupManager.getInstance().getGroup(userId, notif.getGroupId());
                            // Drops outdated pushes: a cached member offset of 500 against
                            // lastUpdated 480 returns here, while an equal or newer lastUpdated
                            // goes on. Without a cached team, no check is made.
                            if (imTeam != null && imTeam.getMemberOffsets() > notif.getLastUpdated()) {
                                LogUtils.error(TAG, "onEvent: GROUP_MEMBER_UPDATED_VALUE imTeam.getMemberOffsets() > notif.getLastUpdated(), push event is outdate");
                                return;
                            }
                            // Only acts when at least one target uid is present; an empty list
                            // does nothing.
                            if (notif.getTargetUidsList() != null && notif.getTargetUidsCount() > 0) {
                                List<Long> targetUserIds;
                                Map lastSeenMap;
                                // Only MEMBER_ADDED and MEMBER_REMOVED are handled; any other type
                                // falls through without effect.
                                switch (notif.getType()) {
                                    case MEMBER_ADDED:
                                        // Converted to a long list so the current user can be
                                        // found and removed. With targets [7, 42] and userId 42,
                                        // the joined flow runs for the user, and [7] is left for
                                        // the last-seen refresh.
                                        targetUserIds = TeamUtils.toLongList(notif.getTargetUidsList());
                                        if (targetUserIds.contains(Long.valueOf(userId))) {
                                            targetUserIds.remove(Long.valueOf(userId));
                                            GroupPushHandler.this.notifyGroupJoined(userId, notif.getGroupId());
                                        }
                                        // Runs only when other users remain. Last-seen values
                                        // already held by LastSeenManager go straight into the
                                        // map; the uids without one are collected into ids to
                                        // query.
                                        if (targetUserIds.size() > 0) {
                                            lastSeenMap = new HashMap();
                                            List<Integer> ids = new ArrayList<>(targetUserIds.size());
                                            LastSeenManager lastSeenManager = LastSeenManager.getInstance(userId);
                                            for (Long targetId : targetUserIds) {
                                                // Uids are narrowed to int because LastSeenManager
                                                // and the map both key by int.
                                                UserLastSeen userLastSeen = lastSeenManager.getFriendLastSeen((int) targetId.longValue());
                                                if (userLastSeen != null) {
                                                    lastSeenMap.put((int) targetId.longValue(), userLastSeen);
                                                } else {
                                                    ids.add((int) targetId.longValue());
                                                }
                                            }
                                            // When some uids still need last-seen data, the
                                            // query's results are merged into the map before the
                                            // members are updated. If nothing was missing, the
                                            // members are updated at once from the cached values.
                                            if (!ids.isEmpty()) {
                                                lastSeenManager.queryLastSeen(false, ids, null, new LastSeenManager.LastSeenCallback() {
                                                    @Override
                                                    public void onError4(int code, String message, Object extra) {
                                                        // On error the failure is only logged, so no member
                                                        // last-seen update happens for this push.
                                                        ContactLogger.log(this, code, message, extra);
                                                    }

                                                    @Override
                                                    public void onContactsReady(List<ContactTag> contactTags, Object extra) {

                                                    }

                                                    @Override
                                                    public void onLastSeenReady(List<UserLastSeen> list, Object extra) {
                                                        // A null result list still updates the members with
                                                        // whatever was cached before the query.
                                                        if (list != null) {
                                                            for (UserLastSeen l : list) {
                                                                lastSeenMap.put(l.getUid(), l);
                                                            }
                                                        }
                                                        GroupPushHandler.this.updateMembersLastSeen(userId, notif.getGroupId(), lastSeenMap);
                                                    }

                                                    @Override
                                                    public void onMessage(String message, Object extra) {
                                                        // The onMessage callback also applies the map as it
                                                        // stands, without any queried entries.
                                                        GroupPushHandler.this.updateMembersLastSeen(userId, notif.getGroupId(), lastSeenMap);
                                                    }
                                                });
                                            } else {
                                                GroupPushHandler.this.updateMembersLastSeen(userId, notif.getGroupId(), lastSeenMap);
                                            }
                                        }
                                        break;
                                    // Removal needs the cached team. The targets are split into a
                                    // flag for the current user and a list of everyone else.
                                    case MEMBER_REMOVED:
                                        if (imTeam == null) {
                                            LogUtils.error(TAG, "onEvent: MEMBER_REMOVED imTeam == null");
                                            return;
                                        }
                                        targetUserIds = new ArrayList();
                                        boolean leaveSelf = false;
                                        for (Integer targetId : notif.getTargetUidsList()) {
                                            // The current user id is narrowed to int to compare
                                            // with the int uids in the notification.
                                            if (targetId.equals((int) userId)) {
                                                leaveSelf = true;
                                            } else {
                                                targetUserIds.add(Long.valueOf((long) targetId));
                                            }
                                        }
                                        // The bean lists only the other removed users; the current
                                        // user is reported separately through notifySelfLeft.
                                        GroupPushBean removeData = new GroupPushBean();
                                        removeData.setGroupId((long) notif.getGroupId());
                                        removeData.setTargetUserIds(targetUserIds);
                                        if (leaveSelf) {
                                            // The notification's lastUpdated is passed as the
                                            // leave timestamp, unlike the removed-from-group case,
                                            // which uses the server time.
                                            GroupPushHandler.this.notifySelfLeft(userId, notif.getGroupId(), notif.getLastUpdated());
                                        }
                                        if (targetUserIds.size() > 0) {
                                            // A null map makes updateMembersLastSeen only refetch
                                            // the group info; then GROUP-PUSH-OTHER-LEAVED is
                                            // posted with the remaining uids.
                                            GroupPushHandler.this.updateMembersLastSeen(userId, notif.getGroupId(), null);
                                            AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-OTHER-LEAVED", removeData);
                                        }
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "onEvent: GROUP_MEMBER_UPDATED_VALUE parse error " + e.getMessage());
                        }
                        break;
                    // removed from group
                    case 83:
                        try {
                            // Removed from group: the current TcpClient server time serves as the
                            // leave timestamp for notifySelfLeft.
                            RemovedFromGroupNotif notif = RemovedFromGroupNotif.parseFrom(packet.getContent());
                            if (notif != null) {
                                GroupPushHandler.this.notifySelfLeft(userId, notif.getGroupId(), TcpClient.getInstance(userId).getServerTime());
                            }
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(TAG, "onEvent: error REMOVED_FROM_GROUP_VALUE exception", e);
                        }
                        break;
                    // group member permission updated
                    case 85:
                        try {
                            // Permission updated: forwarded to GroupPermissionManager only when
                            // the notification has a permission message.
                            GroupMemberPermissionUpdatedNotif notif = GroupMemberPermissionUpdatedNotif.parseFrom(packet.getContent());
                            if (notif != null && notif.hasPermission()) {
                                GroupPermissionManager.getInstance().updateMemberPermission(userId, notif.getPermission());
                            }

                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "onEvent: GROUP_MEMBER_PERMISSION_UPDATED parse error " + e.getMessage());
                        }
                        break;
                    // group member role updated
                    case 86:
                        try {
                            // Role updated: needs at least one member in the notification and a
                            // cached team with loaded members; otherwise it logs and returns
                            // without posting GROUP-MEMBER_ROLE_UPDATED.
                            GroupMemberRoleUpdatedNotif notif = GroupMemberRoleUpdatedNotif.parseFrom(packet.getContent());
                            if (notif == null || notif.getGroupMembersCount() == 0) {
                                LogUtils.error(TAG, "onEvent: GROUP_MEMBER_ROLE_UPDATED_VALUE error notif == null || notif.getGroupMembersCount() == 0");
                                return;
                            }
                            IMTeam imTeam = GroupManager.getInstance().getGroup(userId, notif.getGroupId());
                            if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() == 0) {
                                LogUtils.error(TAG, "onEvent: GROUP_MEMBER_ROLE_UPDATED_VALUE error imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() == 0, groupId = " + notif.getGroupId());
                                return;
                            }
                            GroupPushHandler.this.updateMemberRoles(userId, notif, imTeam);
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "onEvent: GROUP_MEMBER_ROLE_UPDATED_VALUE parse error " + e.getMessage());
                        }
                        break;
                    // pending member updated
                    case 88:
                        try {
                            // Pending members updated: a count of zero or less logs an error and
                            // returns; otherwise the whole list is forwarded.
                            PendingMemberUpdatedNotif notif = PendingMemberUpdatedNotif.parseFrom(packet.getContent());
                            if (notif == null || notif.getPendingMembersCount() <= 0) {
                                LogUtils.error(TAG, "onEvent: PENDING_MEMBER_UPDATED_VALUE error notif == null || notif.getPendingMembersCount() <= 0");
                                return;
                            }
                            GroupPushHandler.this.handlePendingMembers(userId, notif.getPendingMembersList());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "onEvent: PENDING_MEMBER_UPDATED_VALUE parse error " + e.getMessage());
                        }
                        break;
                    default:
                        // Any number not listed is logged as unsupported; it can only come from a
                        // topic that is subscribed but missing from the switch.
                        GroupLogUtil.warn(TAG, "registerTcpRespObserver not support event " + notifType);
                }

            }

            @Override
            public void onObserverException(String err) {
            }
        };
        // One key, built from the class and method name, is shared by all six subscriptions of the
        // same listener.
        String key = EventBus.makeKey(GroupPushHandler.class, "registerTcpRespObserver");
        EventBus.getInstance().subscribe("TCP_NTF_RS_82", key, true, lintener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_81", key, true, lintener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_83", key, true, lintener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_85", key, true, lintener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_86", key, true, lintener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_88", key, true, lintener);
    }

    /**
     * Syncs the cached avatar from the pushed photo set, preferring low-res for the main photo and
     * keeping hi-res in a separate HeadPhoto.
     */
    private void updatePhoto(long userId, Group group, IMTeam imTeam) {
        // True when exactly one side has a photo: either the push has a photo set and the cache
        // has no file id, or the other way round.
        boolean isInvalidPhotoChanged = group.hasPhotoSet() && TextUtils.isEmpty(imTeam.getPhotoFileId())
                || !group.hasPhotoSet() && !TextUtils.isEmpty(imTeam.getPhotoFileId());
        // True when either side lacks a photo or the low-res file id matches the cached one. On an
        // unset low-res, protobuf returns a default Photo, so its file id is empty rather than
        // null.
        boolean noFileIdChange = !group.hasPhotoSet() || TextUtils.isEmpty(imTeam.getPhotoFileId())
                || group.getPhotoSet().getLoRes().getFileId().equals(imTeam.getPhotoFileId());
        // When both sides have photos and the ids differ, the update always runs: cached "f1" with
        // pushed low-res "f2" updates. Otherwise it runs only on a one-sided change: pushed
        // without a photo set while "f1" is cached clears the photo. When neither side has a
        // photo, nothing happens.
        if (noFileIdChange ? isInvalidPhotoChanged : true) {
            Photo photo = null;
            // Low-res is preferred, with hi-res as the fallback; a photo set with neither leaves
            // photo null, which clears the cached photo below.
            if (group.hasPhotoSet()) {
                if (group.getPhotoSet().hasLoRes()) {
                    photo = group.getPhotoSet().getLoRes();
                } else if (group.getPhotoSet().hasHiRes()) {
                    photo = group.getPhotoSet().getHiRes();
                }
            }
            if (photo != null) {
                GroupPushBean bean = new GroupPushBean();
                bean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
                bean.setGroupId(group.getGroupId());
                // Flag 2 is Base64.NO_WRAP, so the stored decrypt key is a single line with no
                // line breaks.
                String key = Base64.encodeToString(photo.getKey().toByteArray(), 2);
                imTeam.setPhotoFileId(photo.getFileId());
                imTeam.setPhotoFileType(photo.getType());
                imTeam.setPhotoFileDecryptKey(key);
                if (group.hasPhotoSet() && group.getPhotoSet().hasHiRes()) {
                    // The high photo is created lazily; its fields are overwritten only when the
                    // stored hi-res file id is empty or differs from the pushed one.
                    if (imTeam.getHighPhoto() == null) {
                        imTeam.setHighPhoto(new HeadPhoto());
                    }
                    Photo hiRes = group.getPhotoSet().getHiRes();
                    if (TextUtils.isEmpty(imTeam.getHighPhoto().getPhotoFileId())
                            || !imTeam.getHighPhoto().getPhotoFileId().equals(hiRes.getFileId())) {
                        imTeam.getHighPhoto().setPhotoFileId(hiRes.getFileId());
                        imTeam.getHighPhoto().setPhotoFileType(hiRes.getType());
                        String hiKey = Base64.encodeToString(hiRes.getKey().toByteArray(), 2);
                        imTeam.getHighPhoto().setPhotoFileDecryptKey(hiKey);
                    }
                }
            } else {
                // With no usable photo, every photo field, including the high photo, is cleared so
                // no stale avatar remains.
                imTeam.setPhotoFileId(null);
                imTeam.setPhotoFileType(null);
                imTeam.setPhotoFileDecryptKey(null);
                imTeam.setHighPhoto(null);
            }
            // Listeners are notified before the change is persisted; both use the same mutated
            // IMTeam.
            GroupEventSender.sendUpdatePhoto(userId, imTeam);
            GroupManager.getInstance().updateGroupInfoLocal(userId, imTeam, false);
        }

    }

    /**
     * Fetches the group info, then writes each last-seen value onto the matching member in the
     * returned team. The int uid is widened to long to match the member map keys. Uids with no
     * member are skipped, and a null or empty map changes nothing.
     */
    private void updateMembersLastSeen(long userId, int groupId, Map<Integer, UserLastSeen> lastSeen) {
        GroupManager.getInstance().getGroupInfo(userId, groupId, true, null, false, new GroupManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object extra) {
                if (lastSeen != null && !lastSeen.isEmpty()) {
                    Map<Long, IMTeamMember> mapMembers = imTeam.getMembers();
                    if (mapMembers != null && !mapMembers.isEmpty()) {
                        for (Map.Entry<Integer, UserLastSeen> entry : lastSeen.entrySet()) {
                            Long id = Long.valueOf(entry.getKey());
                            IMTeamMember imTeamMember = (IMTeamMember) mapMembers.get(id);
                            if (imTeamMember != null) {
                                imTeamMember.setLastSeen(entry.getValue());
                            }

                        }

                    }
                }
            }

            @Override
            public void onGroupInfoGetError(String err) {
            }
        });
    }


    /**
     * Runs when the current user is among the added members. It fetches the group first so
     * GROUP-PUSH-JOINED can carry the full team, then posts GROUP-MY-PERMISSION-UPDATED. If the
     * fetch fails, it only logs and posts neither event.
     */
    private void notifyGroupJoined(final long userId,final int groupId) {
        this.updateGroupInfo(userId, Long.valueOf((long) groupId), new GroupManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoGetError(String err) {
                LogUtils.error(TAG, "groupJoined update callback error " + err);
            }

            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object extra) {
                GroupPushBean bean = new GroupPushBean();
                bean.setGroupId((long) groupId);
                bean.setDialogId(TeamUtils.buildGroupDialogId(groupId));
                bean.setGroupData(imTeam);
                AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-JOINED", bean);
                LogUtils.debug(TAG, "groupJoined real send KGroupPushJoined " + bean.toString());
                AppEventPoster.postNamedEvent(userId, "GROUP-MY-PERMISSION-UPDATED", groupId);
            }


        });
    }

    /**
     * Applies role changes newer than the cached member update time and always posts
     * GROUP-MEMBER_ROLE_UPDATED with the accepted list, which can be empty.
     */
    private void updateMemberRoles(long userId, GroupMemberRoleUpdatedNotif notif, IMTeam imTeam) {
        List<TeamMemberInfo> teamMemberInfos = new ArrayList(notif.getGroupMembersCount());

        for (GroupMember groupMember : notif.getGroupMembersList()) {
            // Older entries are skipped: with a cached update time of 1000, a member at 999 is
            // ignored and one at 1000 is applied.
            if (groupMember.getUpdateTime() >= imTeam.getMemberUpdateTime()) {
                teamMemberInfos.add(new TeamMemberInfo(notif.getGroupId(), groupMember.getUserId(), groupMember.getTypeValue()));
                if (imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
                    IMTeamMember imTeamMember = (IMTeamMember) imTeam.getMembers().get(Long.valueOf((long) groupMember.getUserId()));
                    if (imTeamMember != null) {
                        // In a team flagged both anonymous and partially anonymous, a real role
                        // change resets the member offset to 0. The offset check in the
                        // member-updated branch then drops only pushes whose lastUpdated is below
                        // zero.
                        if (imTeam.isAnonymous() && imTeam.isPartialAnonymous() && imTeamMember.getMemberType() != groupMember.getTypeValue()) {
                            imTeam.setMemberOffsets(0L);
                        }
                        imTeamMember.setMemberType(groupMember.getTypeValue());
                        // A member whose new role is Owner also becomes the cached creator,
                        // written as a decimal string.
                        if (groupMember.getTypeValue() == TeamMemberType.Owner.getValue()) {
                            imTeam.setCreator(groupMember.getUserId() + "");
                        }
                    }
                }
                LogUtils.debug(TAG, "doMemberRoleUpdated: member uid " + groupMember.getUserId() + " nick " + groupMember.getNickname() + " memberType " + groupMember.getTypeValue());
                // A role change for the current user also posts GROUP-MY-PERMISSION-UPDATED,
                // carrying the team id.
                if (groupMember.getUserId() == userId) {
                    AppEventPoster.postNamedEvent(userId, "GROUP-MY-PERMISSION-UPDATED", imTeam.getId());
                }
            }
        }

        AppEventPoster.postNamedEvent(userId, "GROUP-MEMBER_ROLE_UPDATED", teamMemberInfos);
    }

    /**
     * Leaves the group locally through leaveGroupDirectly with the given timestamp, then posts
     * GROUP-PUSH-LEAVED. The bean's dialog id is "G-" plus the group id, for example "G-15", and
     * its operator id is 0.
     */
    private void notifySelfLeft(long userId, int groupId, long lastupdated) {
        GroupPushBean bean = new GroupPushBean();
        bean.setGroupId((long) groupId);
        bean.setDialogId("G-" + groupId);
        bean.setOperatorId(0L);
        GroupManager.getInstance().leaveGroupDirectly(userId, groupId, lastupdated);
        GroupLogUtil.info(TAG, "doSelfLeavedEvent real send KGroupPushLeaved groupid" + groupId);
        AppEventPoster.postNamedEvent(userId, "GROUP-PUSH-LEAVED", bean);
    }
}
