/*
 * Keeps one account's group permission state in memory, backed by its database session and
 * preference files, and turns it into yes/no answers. Permission entries are bucketed by group id
 * and user id; only this account's own entries reach the database, and server entries older than
 * the cached one are dropped. Every has...Permission check goes through rights, where -1 means
 * every right and other values are bit sets tested by GroupPermissionUtils. Join requests are
 * keyed by group and user and fetched from the newest known create time. Group queries asked
 * before goOnQueryGroupInfo wait and are replayed once.
 */
package com.im.chat.group;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.PendingMemberInfo;
import com.im.chat.group.model.PendingMemberInfo2;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactOrGroupCommBean;
import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.GroupMyPermissionsRow;
import com.zenlenix.database.RowGroupPendingMember;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import im.GroupMemberPermission;
import im.PendingGroupMember;
import im.User;
import im.content.Remark;
import im.group.CreateGroupResp;
import im.group.GetGroupMemberPermissionsResp;
import im.group.HandlePendingGroupMembersReq;
import im.group.HandlePendingGroupMembersResp;
import im.group.ListPendingGroupMembersResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's group permission state: member permissions per group (its own rows kept in the
 * database), pending join requests, recently used groups, group remarks, the closed time of the
 * pending banner, the last create-group answer, and group queries waiting for the group list.
 */
public class GroupMemberCache {
    private static final String TAG = "GroupMemberCache";
    private static final String KEY_RECENT = "recent";
    private static final String KEY_CLOSE = "pending_close_";

    /**
     * Account whose database session, preference files, server clock and request manager every
     * method uses; fixed for the life of the cache.
     */
    private final long ownerUid;
    /**
     * Group id to that group's bucket, which maps user id to permission entry; putPermission
     * creates a bucket the first time an entry for the group arrives.
     */
    private final Map<Integer, GroupMemberPerLocal> permissions = new ConcurrentHashMap<>();
    /**
     * Join requests keyed by pendingKey, so a newer record for the same user in the same group
     * replaces the older one.
     */
    private final Map<String, PendingGroupMember> pendingMembers = new ConcurrentHashMap<>();
    /**
     * Memory copy of remarks read from or written to the preferences; null values are never put
     * here.
     */
    private final Map<Integer, String> remarks = new ConcurrentHashMap<>();
    /**
     * Queries asked before the group list loaded, per group id; a plain map under its own lock,
     * because the flag check and the add must happen together.
     */
    private final Map<Integer, List<GroupManager.GroupInfoCallback>> waitingQueries = new HashMap<>();
    /**
     * Recently used group ids still waiting for a name check; every access synchronizes on this
     * list.
     */
    private final List<Integer> reCheckIds = new ArrayList<>();
    /**
     * False until goOnQueryGroupInfo runs and again after logout; read outside the lock in
     * requestMemberInfo as a fast path, hence volatile.
     */
    private volatile boolean groupsLoaded;
    private volatile CreateGroupResp createGroupResp;

    public GroupMemberCache(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    // ---------------------------------------------------------------- permissions

    /**
     * Loads this account's own permission rows and pending requests from the database when
     * fromDb, then asks the server for pending request updates.
     */
    public void initMyPermissions(boolean fromDb) {
        // Database rows load only when asked, but the server refresh below runs either way; its
        // offset comes from the requests cached by then, so loading first narrows what the server
        // is asked for.
        if (fromDb) {
            DaoSession session = session();
            if (session != null) {
                // Rows are converted back to entries and filed by group through putPermission;
                // nothing is written back to the database here.
                for (GroupMyPermissionsRow row : session.getRowGroupMyPermissionsDao().loadAll()) {
                    putPermission(GroupPermissionUtils.fromRecord(row));
                }
                for (RowGroupPendingMember row : session.getRowGroupPendingMemberDao().loadAll()) {
                    PendingGroupMember member = TeamUtils.pendingRowToMember(row);
                    // Rows that do not convert are skipped.
                    if (member != null) {
                        pendingMembers.put(pendingKey(member), member);
                    }
                }
            }
        }
        refreshPendingMembers(null);
    }

    /**
     * Asks the server for this account's permissions in the group.
     */
    public void initGroupMemberPermissions(int groupId) {
        // Without a cached group the account uid cast to int is used as the member id, the same
        // rule saveIfMine applies, so the answer is stored as this account's own entry.
        IMTeam team = team(groupId);
        int selfUid = team != null ? GroupMemberUtils.getSelfUid(ownerUid, team) : (int) ownerUid;
        ReqManager.getInstance(ownerUid).getGroupMemberPermissions(groupId, selfUid, new TcpReqObserver<GetGroupMemberPermissionsResp>(false) {
            @Override
            public GetGroupMemberPermissionsResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return GetGroupMemberPermissionsResp.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(GetGroupMemberPermissionsResp resp) {
                // The answer goes through updateMyPermissionsFromPush, so a cached entry with a
                // newer update time is kept and the permission event fires for this account's own
                // entry.
                if (resp != null && resp.hasPermission()) {
                    updateMyPermissionsFromPush(resp.getPermission());
                }
            }
        });
    }

    /**
     * Null when the group has no bucket or the user has no entry; the checks below read null as no
     * own entry.
     */
    public GroupMemberPerLocal.Permissions getPermissions(int userId, int groupId) {
        GroupMemberPerLocal group = permissions.get(groupId);
        return group == null ? null : group.getPermissionMap().get(userId);
    }

    public void updatePermissions(int groupId, List<GroupMemberPerLocal.Permissions> list) {
        // Each entry is stamped with the group id before storing, so the caller's objects change
        // in place; only this account's own entry reaches the database.
        for (GroupMemberPerLocal.Permissions p : list) {
            p.setGroupId(groupId);
            putPermission(p);
            saveIfMine(p);
        }
    }

    public void updateMemberRights(int groupId, int uid, int globalPermissions, int memberPermissions, long until) {
        // Built from the member bits and expiry only, time-stamped with the server clock, so a
        // later push carrying an older update time is dropped by updateMyPermissionsFromPush.
        GroupMemberPerLocal.Permissions p = new GroupMemberPerLocal.Permissions();
        p.setGroupId(groupId);
        p.setUid(uid);
        p.setPermissions(memberPermissions);
        p.setUntil(until);
        p.setUpdateTime(TcpClient.getInstance(ownerUid).getServerTime());
        putPermission(p);
        saveIfMine(p);
    }

    public void updateMyPermissionsFromPush(@NonNull GroupMemberPermission permission) {
        GroupMemberPerLocal.Permissions old = getPermissions(permission.getUserId(), permission.getGroupId());
        // Only a strictly newer cached entry wins: cached time 200 and push time 150 drops the
        // push, while equal times of 200 replace the entry.
        if (old != null && old.getUpdateTime() > permission.getUpdateTime()) {
            return;
        }
        GroupMemberPerLocal.Permissions p = GroupPermissionUtils.fromServerPermission(permission);
        putPermission(p);
        // The event fires only for this account's own entry, after it is stored; entries of other
        // members change memory only.
        if (saveIfMine(p)) {
            AppEventPoster.postNamedEvent(ownerUid, "GROUP-MY-PERMISSION-UPDATED", permission.getGroupId());
        }
    }

    /**
     * Drops one member's permission entry in the group.
     */
    public void setMemberRole(int groupId, int uid) {
        // Memory only; a stored own row stays in the database until removeMember deletes it or a
        // later save replaces it.
        GroupMemberPerLocal group = permissions.get(groupId);
        if (group != null) {
            group.getPermissionMap().remove(uid);
        }
    }

    /**
     * Drops every permission entry of the group, including this account's stored row.
     */
    public void removeMember(int groupId) {
        // Removes the whole bucket, then the row stored under the group id in the own-permissions
        // table.
        permissions.remove(groupId);
        DaoSession session = session();
        if (session != null) {
            session.getRowGroupMyPermissionsDao().deleteByKey((long) groupId);
        }
    }

    /**
     * The permission bits that apply to this account in the group: its own entry while valid,
     * else the group's global permissions; 0 when neither is known.
     */
    public int findValidPermissions(int groupId) {
        // Without a cached group there is no own entry and no global bits, so the result is 0.
        IMTeam team = team(groupId);
        GroupMemberPerLocal.Permissions mine = team != null ? getPermissions(GroupMemberUtils.getSelfUid(ownerUid, team), groupId) : null;
        // The own entry counts only when not deleted, non-negative and unexpired, where an until
        // of 0 or less means no expiry. With until 1000 and server time 900 the own bits are
        // returned; at server time 1100 the global bits are used instead.
        if (mine != null && !mine.isDeleted() && mine.getPermissions() >= 0
                && (mine.getUntil() <= 0 || mine.getUntil() > TcpClient.getInstance(ownerUid).getServerTime())) {
            return mine.getPermissions();
        }
        // Negative global bits are treated as unknown and give 0.
        return team != null && team.getGlobalPermissions() >= 0 ? team.getGlobalPermissions() : 0;
    }

    /**
     * This account's own entry in the group (an admin's rights), 0 when there is none.
     */
    public int resolveRoleRights(int groupId) {
        // Unlike findValidPermissions, neither the deleted flag nor the expiry is checked; a
        // negative stored value gives 0.
        IMTeam team = team(groupId);
        GroupMemberPerLocal.Permissions mine = team != null ? getPermissions(GroupMemberUtils.getSelfUid(ownerUid, team), groupId) : null;
        return mine != null && mine.getPermissions() >= 0 ? mine.getPermissions() : 0;
    }

    public boolean isGroupManager(int groupId) {
        return GroupMemberUtils.isOwnerOrManagerByGroupId(ownerUid, groupId);
    }

    private int selfRole(IMTeam team) {
        // The creator match is tested first, so the creator is owner whatever its member row says;
        // no cached group or no own member row counts as a normal member.
        IMTeamMember self = team == null ? null : GroupMemberUtils.findSelfMember(ownerUid, team);
        if (team != null && String.valueOf(ownerUid).equals(team.getCreator())) {
            return TeamMemberType.Owner.getValue();
        }
        return self == null ? TeamMemberType.Normal.getValue() : self.getMemberType();
    }

    /**
     * The owner holds every right. An admin holds the rights of its own entry, all of them when it
     * has none. A member holds what findValidPermissions grants; admin-only rights it never holds.
     */
    private int rights(int groupId, boolean adminOnly) {
        // For the owner -1 is returned, which all() reads as every right.
        IMTeam team = team(groupId);
        int role = selfRole(team);
        if (role == TeamMemberType.Owner.getValue()) {
            return -1;
        }
        // An admin, or anyone in a group where all are admins, uses its own entry plus the message
        // bit, so entry bits 4 give 4 | PERMISSION_MESSAGE; no own entry or a negative one gives
        // -1, every right.
        if (role == TeamMemberType.Manager.getValue() || (team != null && team.isAllIsAdmin())) {
            GroupMemberPerLocal.Permissions mine = getPermissions(GroupMemberUtils.getSelfUid(ownerUid, team), groupId);
            return mine == null || mine.getPermissions() < 0 ? -1 : mine.getPermissions() | GroupPermissionUtils.PERMISSION_MESSAGE;
        }
        // Plain members fall to findValidPermissions, so a deleted or expired own entry gives way
        // to the global bits.
        return adminOnly ? 0 : findValidPermissions(groupId);
    }

    /**
     * Only the exact value -1 means every right; any other value, 0 included, is left to the
     * caller's bit test.
     */
    private static boolean all(int rights) {
        return rights == -1;
    }

    public boolean hasManageLinkPermissionInGroup(int groupId) {
        // Each check below has the same shape: resolve rights once, then accept -1 or the one
        // matching bit test.
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasInviteLink(r);
    }

    public boolean hasDelMsgPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canDeleteOwnMsg(r);
    }

    public boolean hasEditMsgPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canEditOwnMsg(r);
    }

    public boolean hasAddMemPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasAddPermission(r);
    }

    public boolean hasChangeInfoPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasInfoPermission(r);
    }

    public boolean hasCreateTopicPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasTopic(r);
    }

    public boolean hasPinMsgPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasPin(r);
    }

    public boolean hasSendFilePermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendFile(r);
    }

    public boolean hasSendLotteryPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendLottery(r);
    }

    public boolean hasSendPollPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendPoll(r);
    }

    public boolean hasSendStickerPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendSticker(r);
    }

    public boolean hasSendVoicePermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendVoice(r);
    }

    public boolean hasSendVideoPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendVideo(r);
    }

    public boolean hasSendPhotoPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendImage(r);
    }

    public boolean hasSendMusicPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendMusic(r);
    }

    public boolean hasSendMediaPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendMedia(r);
    }

    public boolean hasSendMsgThreadPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasSendThread(r);
    }

    /**
     * Threads are open to whoever may send messages or holds the thread right.
     */
    public boolean hasSendMsgThreadPInGroupCompatSendMsgP(int groupId) {
        // Passes when either bit is present, so a member with message rights but without the
        // thread bit may still post in threads.
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasSendThread(r) || GroupPermissionUtils.canSendMessage(r);
    }

    public boolean hasSendReceiptMsgPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.hasReceipt(r);
    }

    public boolean hasSendMsgPermissionInGroup(int groupId) {
        int r = rights(groupId, false);
        return all(r) || GroupPermissionUtils.canSendMessage(r);
    }

    /**
     * The group-wide switch alone, whatever this account's own entry says.
     */
    public boolean hasSendMsgPermissionInGroupGlobal(int groupId) {
        // No cached group or negative global bits count as allowed; only known global bits lacking
        // the message right give false.
        IMTeam team = team(groupId);
        return team == null || team.getGlobalPermissions() < 0 || GroupPermissionUtils.canSendMessage(team.getGlobalPermissions());
    }

    // ---------------------------------------------------------------- private mode

    public boolean isGroupPrivateModeIgnoreRole(int groupId) {
        IMTeam team = team(groupId);
        // True only for a cached group marked protected.
        return team != null && team.isProtected();
    }

    public boolean isGroupPrivateMode(int groupId) {
        // Owners and managers are exempt and never see the group as private.
        return isGroupPrivateModeIgnoreRole(groupId) && !isGroupManager(groupId);
    }

    public boolean isMemberPrivateModeIgnoreRole(int groupId, int memberId) {
        IMTeam team = team(groupId);
        // The member is looked up by its id widened to long; no cached group, no member map or no
        // such member reads as not private.
        IMTeamMember member = team == null || team.getMembers() == null ? null : team.getMembers().get((long) memberId);
        return member != null && member.isPrivateMode();
    }

    public boolean isMemberPrivateMode(int groupId, int memberId) {
        return isMemberPrivateModeIgnoreRole(groupId, memberId) && !isGroupManager(groupId);
    }

    public void isMemberPrivateModeAsync(int groupId, int memberId, boolean isFirstQuery, @NonNull CallbackUtils.Callback2<Boolean> listener) {
        // Both async forms share queryMemberPrivateMode and differ only in whether the manager
        // exemption applies.
        queryMemberPrivateMode(groupId, memberId, isFirstQuery, false, listener);
    }

    public void isMemberPrivateModeIgnoreRoleAsync(int groupId, int memberId, boolean isFirstQuery, @NonNull CallbackUtils.Callback2<Boolean> listener) {
        queryMemberPrivateMode(groupId, memberId, isFirstQuery, true, listener);
    }

    /**
     * Answers from the cached member; a member not cached yet is fetched once when isFirstQuery.
     */
    private void queryMemberPrivateMode(int groupId, int memberId, boolean isFirstQuery, boolean ignoreRole,
                                        CallbackUtils.Callback2<Boolean> listener) {
        IMTeam team = team(groupId);
        // A member counts as known only when the cached group holds its record.
        boolean known = team != null && team.getMembers() != null && team.getMembers().get((long) memberId) != null;
        // Known members, or any call with isFirstQuery false, answer from the cache; the retry
        // below passes false, so at most one fetch happens per query and a member still absent
        // afterwards reads as not private.
        if (known || !isFirstQuery) {
            listener.onCallBack(ignoreRole ? isMemberPrivateModeIgnoreRole(groupId, memberId) : isMemberPrivateMode(groupId, memberId));
            return;
        }
        // Fetches only this member, as a one-element list of its id widened to long.
        GroupManager.getInstance().getGroupMembers(ownerUid, groupId, Collections.singletonList((long) memberId), null, true,
                new GroupManager.MembersLoadCallback() {
                    @Override
                    public void onSuccess(List<IMTeamMember> memberList, List<User> users, Object groupBaseInfo) {
                        queryMemberPrivateMode(groupId, memberId, false, ignoreRole, listener);
                    }

                    @Override
                    public void onError(String errMsg, Object groupBaseInfo) {
                        // A failed fetch answers false, so the listener is always called once.
                        listener.onCallBack(Boolean.FALSE);
                    }
                });
    }

    // ---------------------------------------------------------------- pending join requests

    public void refreshPendingMembers(GroupPermissionManager.PendingListCallback callback) {
        // The offset is the newest create time among cached requests, 0 when none: with cached
        // times 100 and 250 the server is asked with offset 250.
        long offset = 0;
        for (PendingGroupMember member : pendingMembers.values()) {
            offset = Math.max(offset, member.getCreateTime());
        }
        ReqManager.getInstance(ownerUid).listPendingGroupMemberUpdates(offset, new TcpReqObserver<ListPendingGroupMembersResp>(false) {
            @Override
            public ListPendingGroupMembersResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return ListPendingGroupMembersResp.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(ListPendingGroupMembersResp resp) {
                if (resp != null) {
                    // Updates go through updatePendingMembers with notify, so change and unread
                    // events are posted before the callback gets the full newest-first list.
                    updatePendingMembers(resp.getPendingMembersList(), true);
                }
                if (callback != null) {
                    callback.onSuccess(getAllPendingMembers());
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                // Errors reach the callback on the observer's thread; unlike operatePendingMember,
                // nothing is moved to the main thread here.
                if (callback != null) {
                    callback.onError(code, TeamUtils.getErrorMessageByCode(code));
                }
            }

            @Override
            public void onException(Throwable e, boolean showToast) {
                if (callback != null) {
                    callback.onError(-1, TeamUtils.getErrorMessageForThrowable(null, e));
                }
            }
        });
    }

    /**
     * Merges the requests by group and user (deleted ones are dropped) and stores them. With
     * notify, screens get the changed requests and the unread counts.
     */
    public void updatePendingMembers(@NonNull List<PendingGroupMember> list, boolean notify) {
        DaoSession session = session();
        List<PendingMemberInfo2> changed = new ArrayList<>();
        for (PendingGroupMember member : list) {
            // Requests without user info cannot be keyed, so they are skipped with no database
            // change and no event.
            if (member.getUserInfo() == null) {
                continue;
            }
            String key = pendingKey(member);
            // A deleted request leaves memory and, below, the database; any other replaces the
            // earlier record for the same group and user.
            if (member.getDeleted()) {
                pendingMembers.remove(key);
            } else {
                pendingMembers.put(key, member);
            }
            if (session != null) {
                // Earlier matching rows are deleted first and a fresh row is inserted for live
                // requests, so the stored copy follows the latest record; the query compares the
                // group id with the State property and the user id with the Role property.
                session.getRowGroupPendingMemberDao().queryBuilder()
                        .where(com.zenlenix.greendaogen.RowGroupPendingMemberDao.Properties.State.eq(member.getGroupId()),
                                com.zenlenix.greendaogen.RowGroupPendingMemberDao.Properties.Role.eq(member.getUserInfo().getUserId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                if (!member.getDeleted()) {
                    session.getRowGroupPendingMemberDao().insert(TeamUtils.pendingMemberToRow(member, null));
                }
            }
            // Deleted requests are still reported, with the status of their state.
            changed.add(new PendingMemberInfo2(statusOf(member), member));
        }
        // The change event is posted only when at least one request had user info.
        if (notify && !changed.isEmpty()) {
            AppEventPoster.postNamedEvent(ownerUid, "GROUP-PENDING-USER-UPDATE", changed);
        }
        // The request observers wait for the unread counts once the requests are loaded, none or some.
        if (notify) {
            postUnread();
        }
    }

    private static int statusOf(PendingGroupMember member) {
        // Accepted maps to agreed, ignored to rejected, and every other state, pending and read
        // included, to waiting.
        switch (member.getState()) {
            case ACCEPTED:
                return PendingMemberInfo2.STATUS_AGREED;
            case IGNORED:
                return PendingMemberInfo2.STATUS_REJECTED;
            default:
                return PendingMemberInfo2.STATUS_WAITING;
        }
    }

    /**
     * Tells the group screens and the request list how many unread requests each group has.
     */
    private void postUnread() {
        // Only PENDING requests are counted: two pending in group 5, one pending in group 7 and
        // one read request give {5=2, 7=1} and count 3, while all four go into the list.
        Map<Integer, Integer> unread = new HashMap<>();
        List<PendingGroupMember> all = getAllPendingMembers();
        int count = 0;
        for (PendingGroupMember member : all) {
            if (member.getState() == PendingGroupMember.State.PENDING) {
                Integer n = unread.get(member.getGroupId());
                unread.put(member.getGroupId(), n == null ? 1 : n + 1);
                count++;
            }
        }
        PendingMemberInfo info = new PendingMemberInfo();
        info.setPendingMembers(all);
        info.setPendingMap(unread);
        info.setCount(count);
        // Both events carry the same info object, so their receivers share one list and one map.
        AppEventPoster.postNamedEvent(ownerUid, "GROUP-PENDING-USER-READ-UPDATE", info);
        AppEventPoster.postNamedEvent(ownerUid, "GROUP-PENDING-JOIN-USER-READ-UPDATE", info);
    }

    public void operatePendingMember(boolean showLoading, @NonNull HandlePendingGroupMembersReq.Action action,
                                     @NonNull PendingGroupMember pending, @NonNull GroupPermissionManager.PendingMemberCallback cb) {
        // One request per user per group; pending must carry user info, since its user id is read
        // here.
        HandlePendingGroupMembersReq req = HandlePendingGroupMembersReq.newBuilder()
                .setGroupId(pending.getGroupId())
                .addUserId(pending.getUserInfo().getUserId())
                .setAction(action)
                .build();
        ReqManager.getInstance(ownerUid).handlePendingGroupMembers(req, new TcpReqObserver<HandlePendingGroupMembersResp>(showLoading) {
            @Override
            public HandlePendingGroupMembersResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return HandlePendingGroupMembersResp.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(HandlePendingGroupMembersResp resp) {
                PendingGroupMember result;
                // The server's first returned record is preferred; without one a record is built
                // from the action: ACCEPT gives ACCEPTED, anything else IGNORED, and only DELETE
                // marks it deleted so it leaves the cache.
                if (resp != null && resp.getPendingMembersCount() > 0) {
                    result = resp.getPendingMembers(0);
                } else {
                    PendingGroupMember.State state = action == HandlePendingGroupMembersReq.Action.ACCEPT
                            ? PendingGroupMember.State.ACCEPTED : PendingGroupMember.State.IGNORED;
                    result = pending.toBuilder().setState(state)
                            .setDeleted(action == HandlePendingGroupMembersReq.Action.DELETE).build();
                }
                // Cache, database and events are updated on the observer's thread before the
                // callback is posted to the main thread.
                updatePendingMembers(Collections.singletonList(result), true);
                ApplicationUtil.runOnMain(() -> cb.onSuccess(result));
            }

            @Override
            public void onError(int code, Packet packet) {
                // Failures carry the server code, or -1 for an exception, with a message from
                // TeamUtils, always on the main thread.
                ApplicationUtil.runOnMain(() -> cb.onError(code, TeamUtils.getErrorMessageByCode(code)));
            }

            @Override
            public void onException(Throwable e, boolean showToast) {
                ApplicationUtil.runOnMain(() -> cb.onError(-1, TeamUtils.getErrorMessageForThrowable(null, e)));
            }
        });
    }

    /**
     * Marks every unread request read on the server, then locally.
     */
    public void clearAllPendingUsersRead(@NonNull GroupPermissionManager.GroupStatusCallback cb) {
        // The unread set is taken before the request and that same set is marked read on success,
        // so requests arriving meanwhile stay unread.
        List<PendingGroupMember> unread = new ArrayList<>();
        for (PendingGroupMember member : pendingMembers.values()) {
            if (member.getState() == PendingGroupMember.State.PENDING) {
                unread.add(member);
            }
        }
        // With nothing unread the callback runs at once on the calling thread and no request is
        // sent.
        if (unread.isEmpty()) {
            cb.onSuccess();
            return;
        }
        ReqManager.getInstance(ownerUid).readPendingGroupMembers(unread, new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet pb) {
                // The raw packet is passed on as the result; its content is never parsed.
                return pb;
            }

            @Override
            public void onSuccess(Object result) {
                // Local state changes only after the server accepted.
                markRead(unread);
                ApplicationUtil.runOnMain(cb::onSuccess);
            }

            @Override
            public void onError(int code, Packet packet) {
                ApplicationUtil.runOnMain(() -> cb.onError(code, TeamUtils.getErrorMessageByCode(code)));
            }

            @Override
            public void onException(Throwable e, boolean showToast) {
                ApplicationUtil.runOnMain(() -> cb.onError(-1, TeamUtils.getErrorMessageForThrowable(null, e)));
            }
        });
    }

    /**
     * Copies set to READ are merged without notify, so no per-request change event is posted;
     * postUnread then sends the new counts.
     */
    private void markRead(List<PendingGroupMember> members) {
        List<PendingGroupMember> read = new ArrayList<>();
        for (PendingGroupMember member : members) {
            read.add(member.toBuilder().setState(PendingGroupMember.State.READ).build());
        }
        updatePendingMembers(read, false);
        postUnread();
    }

    /**
     * Marks the group's unread requests read on this device.
     */
    public void clearGroupPendingNotification(int groupId) {
        // Only the group's requests still PENDING are picked; with none, nothing is changed and no
        // event is posted.
        List<PendingGroupMember> unread = new ArrayList<>();
        for (PendingGroupMember member : pendingMembers.values()) {
            if (member.getGroupId() == groupId && member.getState() == PendingGroupMember.State.PENDING) {
                unread.add(member);
            }
        }
        if (!unread.isEmpty()) {
            markRead(unread);
        }
    }

    public boolean hasPendingMemberInGroup(int groupId) {
        // Read, accepted or ignored requests do not count; only PENDING does.
        for (PendingGroupMember member : pendingMembers.values()) {
            if (member.getGroupId() == groupId && member.getState() == PendingGroupMember.State.PENDING) {
                return true;
            }
        }
        return false;
    }

    public List<PendingGroupMember> getPendingMembersByGroup(int groupId) {
        List<PendingGroupMember> out = new ArrayList<>();
        // Built from the sorted list, so the result stays newest first.
        for (PendingGroupMember member : getAllPendingMembers()) {
            if (member.getGroupId() == groupId) {
                out.add(member);
            }
        }
        return out;
    }

    public List<PendingGroupMember> getPendingMembersByGroupAndType(int groupId, @NonNull PendingGroupMember.Type type) {
        List<PendingGroupMember> out = new ArrayList<>();
        for (PendingGroupMember member : getPendingMembersByGroup(groupId)) {
            if (member.getType() == type) {
                out.add(member);
            }
        }
        return out;
    }

    /**
     * Newest first.
     */
    public List<PendingGroupMember> getAllPendingMembers() {
        // A copy is sorted descending by create time; the map itself has no order, and callers may
        // change the returned list freely.
        List<PendingGroupMember> out = new ArrayList<>(pendingMembers.values());
        Collections.sort(out, (a, b) -> Long.compare(b.getCreateTime(), a.getCreateTime()));
        return out;
    }

    public void clearPendingMembers() {
        // Memory only; stored rows remain and come back through initMyPermissions with fromDb.
        pendingMembers.clear();
    }

    public void setPendingCloseOffset(int groupId, long timestamp) {
        // Stored under "pending_close_" plus the group id, for example "pending_close_12", in the
        // account's configuration preferences.
        prefs(GroupConstants.CONFIGURATION_KEY_PREFIX).edit().putLong(KEY_CLOSE + groupId, timestamp).apply();
    }

    public long getPendingCloseOffset(int groupId) {
        // 0 when no close time was ever stored for the group.
        return prefs(GroupConstants.CONFIGURATION_KEY_PREFIX).getLong(KEY_CLOSE + groupId, 0L);
    }

    // ---------------------------------------------------------------- recently used groups

    /**
     * Reads the recently used groups, "id:clickTime" entries, from the account's preferences.
     */
    public void updateContacts() {
        // The list is replaced, not merged, with the ids of the stored recent entries; click times
        // are not kept here.
        synchronized (reCheckIds) {
            reCheckIds.clear();
            reCheckIds.addAll(readRecent().keySet());
        }
    }

    private Map<Integer, Long> readRecent() {
        Map<Integer, Long> out = new HashMap<>();
        // An empty value splits into one empty item with no ':' part, which is skipped, so nothing
        // stored gives an empty map.
        String value = prefs(GroupConstants.RECENT_GROUPS_KEY_PREFIX).getString(KEY_RECENT, "");
        for (String item : value.split(",")) {
            // "12:500,7:900" gives {12=500, 7=900}; items without exactly one ':' are skipped
            // silently, while unparsable numbers are logged and skipped.
            String[] parts = item.split(":");
            if (parts.length == 2) {
                try {
                    out.put(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    LogUtils.error(TAG, "readRecent: bad entry " + item);
                }
            }
        }
        return out;
    }

    private void writeRecent(Map<Integer, Long> recent) {
        // Entries are written in the HashMap's iteration order; order of use survives only in the
        // click times.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Long> e : recent.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so the next readRecent reads it.
        prefs(GroupConstants.RECENT_GROUPS_KEY_PREFIX).edit().putString(KEY_RECENT, sb.toString()).apply();
    }

    /**
     * Records the group as used now.
     */
    public synchronized void transferOwner(int groupId) {
        // Read, change and write run under this object's lock, shared with the other synchronized
        // recent-list methods, so two concurrent updates cannot drop each other's entry.
        Map<Integer, Long> recent = readRecent();
        // Uses the device clock; using the same group again overwrites its time.
        recent.put(groupId, System.currentTimeMillis());
        writeRecent(recent);
    }

    public synchronized void removeRecentUserGroup(int groupId) {
        Map<Integer, Long> recent = readRecent();
        // Nothing is written when the group was not in the list.
        if (recent.remove(groupId) != null) {
            writeRecent(recent);
        }
    }

    public synchronized void clearRecentUseGroups() {
        // Writes an empty string, which readRecent reads back as an empty map.
        writeRecent(new HashMap<>());
    }

    /**
     * The recently used groups that still exist, with their names and click times.
     */
    public List<ContactOrGroupCommBean> getSelectedContacts() {
        List<ContactOrGroupCommBean> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : readRecent().entrySet()) {
            IMTeam team = team(e.getKey());
            // Groups not cached or marked invalid are left out of the result but stay stored in
            // the preferences.
            if (team == null || TeamUtils.isTeamInvalid(team)) {
                continue;
            }
            ContactOrGroupCommBean bean = new ContactOrGroupCommBean();
            bean.setId(e.getKey());
            bean.setName(TeamUtils.getTeamDisplayName(team));
            bean.setGroup(true);
            bean.setClickTime(e.getValue());
            out.add(bean);
        }
        return out;
    }

    /**
     * The recently used groups whose names are to be checked when the groups load.
     */
    public List<Integer> getSelectedIds() {
        synchronized (reCheckIds) {
            // Null, not an empty list, when nothing waits; otherwise a copy, so callers iterate
            // without holding the lock.
            return reCheckIds.isEmpty() ? null : new ArrayList<>(reCheckIds);
        }
    }

    public void setSelectedIds(List<Integer> ids) {
        synchronized (reCheckIds) {
            // A null list just empties the waiting set.
            reCheckIds.clear();
            if (ids != null) {
                reCheckIds.addAll(ids);
            }
        }
    }

    /**
     * The checked groups are no longer waiting; groups that are gone leave the recent list.
     */
    public void updateGroupInfoToDialog(List<GroupInfoItem> list) {
        synchronized (reCheckIds) {
            for (GroupInfoItem item : list) {
                // The id is boxed so remove matches by value, not by list index.
                reCheckIds.remove(Integer.valueOf(item.getGroupId()));
            }
        }
    }

    // ---------------------------------------------------------------- remarks

    public String getGroupRemark(int groupId) {
        // Memory first, then the configuration preferences; a stored value is cached for later
        // calls, and null means none was ever stored.
        String remark = remarks.get(groupId);
        if (remark == null) {
            remark = prefs(GroupConstants.CONFIGURATION_KEY_PREFIX).getString(TeamUtils.buildRemarkKey(groupId), null);
            if (remark != null) {
                remarks.put(groupId, remark);
            }
        }
        return remark;
    }

    /**
     * Keeps the plain remark of the group and shows it on the cached group at once.
     */
    public void updateGroupRemark(@NonNull Remark remark, String name) {
        // The target id is narrowed from long to int to serve as the group id.
        int groupId = (int) remark.getTargetId();
        // A null name is stored as an empty string, so getGroupRemark then returns "" rather than
        // null.
        String value = name == null ? "" : name;
        remarks.put(groupId, value);
        prefs(GroupConstants.CONFIGURATION_KEY_PREFIX).edit().putString(TeamUtils.buildRemarkKey(groupId), value).apply();
        // Only a group already cached is updated in place; an uncached group is not loaded for
        // this.
        IMTeam team = GroupManager.getInstance().getGroupOnlyCacheNotSafe(ownerUid, groupId);
        if (team != null) {
            team.setRemark(value);
        }
    }

    // ---------------------------------------------------------------- create group, queries

    public void saveCreateGroupRespTemporary(CreateGroupResp resp) {
        // Volatile, so another thread reads the latest answer; kept until cleared or logout.
        createGroupResp = resp;
    }

    public CreateGroupResp getCreateGroupRespTemporary() {
        return createGroupResp;
    }

    public void clearCreateGroupRespTemporary() {
        createGroupResp = null;
    }

    /**
     * Answers at once once the group list has loaded; before that the query waits for it.
     */
    public void requestMemberInfo(int groupId, @NonNull GroupManager.GroupInfoCallback listener) {
        // Once loaded, the flag is read without the lock; it is checked again inside because
        // goOnQueryGroupInfo may set it in between, and a query queued after its snapshot would
        // never be answered.
        if (!groupsLoaded) {
            synchronized (waitingQueries) {
                if (!groupsLoaded) {
                    // Several queries for one group are kept in order and each gets its own lookup
                    // later.
                    List<GroupManager.GroupInfoCallback> list = waitingQueries.get(groupId);
                    if (list == null) {
                        list = new ArrayList<>();
                        waitingQueries.put(groupId, list);
                    }
                    list.add(listener);
                    return;
                }
            }
        }
        GroupManager.getInstance().getGroupLocalAndNet(ownerUid, groupId, false, listener);
    }

    public void goOnQueryGroupInfo() {
        Map<Integer, List<GroupManager.GroupInfoCallback>> waiting;
        synchronized (waitingQueries) {
            // Setting the flag in the same lock as the snapshot means every query is either in the
            // snapshot or sees the flag and runs directly.
            groupsLoaded = true;
            waiting = new HashMap<>(waitingQueries);
            waitingQueries.clear();
        }
        // Replayed outside the lock so the lookups do not block new queries.
        for (Map.Entry<Integer, List<GroupManager.GroupInfoCallback>> e : waiting.entrySet()) {
            for (GroupManager.GroupInfoCallback listener : e.getValue()) {
                GroupManager.getInstance().getGroupLocalAndNet(ownerUid, e.getKey(), false, listener);
            }
        }
    }

    /**
     * The ids of this account's anonymous groups.
     */
    public void getAllGroupIds(@NonNull GroupPermissionManager.AnonyGroupIdsCallback callback) {
        GroupManager.getInstance().getMyAllGroupsFromLocal(ownerUid, new GroupManager.GroupListCallback() {
            @Override
            public void onError(String errMsg) {
                // Errors from the group list become code -1 with its message.
                callback.onError(-1, errMsg);
            }

            @Override
            public void onSuccess(List<IMTeam> groups) {
                List<Integer> ids = new ArrayList<>();
                for (IMTeam team : groups) {
                    // Ids are parsed from each group's string id; invalid groups are left out even
                    // when anonymous.
                    if (team.isAnonymous() && !TeamUtils.isTeamInvalid(team)) {
                        ids.add(Integer.parseInt(team.getId()));
                    }
                }
                callback.onSuccess(ids);
            }
        });
    }

    public void logout() {
        // Memory state is dropped; database rows, preference files and the recent check list are
        // left as they are.
        permissions.clear();
        pendingMembers.clear();
        remarks.clear();
        synchronized (waitingQueries) {
            waitingQueries.clear();
        }
        createGroupResp = null;
        // Resetting the gate makes queries wait again until goOnQueryGroupInfo runs for the next
        // session.
        groupsLoaded = false;
    }

    // ---------------------------------------------------------------- helpers

    private IMTeam team(int groupId) {
        // Asks the shared contact GroupManager for this account's group with option true; callers
        // treat null as no group.
        return GroupManager.getInstance().getGroupWithOption(ownerUid, groupId, true);
    }

    private void putPermission(GroupMemberPerLocal.Permissions p) {
        // Creates the group's bucket on first use; the entry then replaces any earlier one for the
        // same user.
        GroupMemberPerLocal group = permissions.get(p.getGroupId());
        if (group == null) {
            group = new GroupMemberPerLocal(p.getGroupId());
            permissions.put(p.getGroupId(), group);
        }
        group.getPermissionMap().put(p.getUid(), p);
    }

    /**
     * Stores the entry when it is this account's own; true then.
     */
    private boolean saveIfMine(GroupMemberPerLocal.Permissions p) {
        IMTeam team = team(p.getGroupId());
        // Own uid is resolved as in initGroupMemberPermissions: the member uid from the cached
        // group, else the account uid cast to int.
        int selfUid = team != null ? GroupMemberUtils.getSelfUid(ownerUid, team) : (int) ownerUid;
        if (p.getUid() != selfUid) {
            return false;
        }
        DaoSession session = session();
        if (session != null) {
            // insertOrReplace replaces a row with the same key, so a newer own entry overwrites
            // the stored one.
            session.getRowGroupMyPermissionsDao().insertOrReplace(GroupPermissionUtils.toRecord(p));
        }
        return true;
    }

    private DaoSession session() {
        DaoSession session = DatabaseHelper.getUserSession(ownerUid, DatabaseHelper.DBCategory.group.name());
        // A missing session is logged and returned as null; every caller checks for it and skips
        // only the database step, still changing memory.
        if (session == null) {
            LogUtils.error(TAG, "session: error groupDaoSession == null, ownerUid " + ownerUid);
        }
        return session;
    }

    private SharedPreferences prefs(String prefix) {
        // One private preference file per prefix and account, named prefix followed by the uid, so
        // accounts never share remarks, recent groups or close times.
        return BaseApplication.getInstance().getSharedPreferences(prefix + ownerUid, Context.MODE_PRIVATE);
    }

    private static String pendingKey(PendingGroupMember member) {
        // "groupId-userId", so group 12 and user 34 give "12-34"; user info must be present.
        return member.getGroupId() + "-" + member.getUserInfo().getUserId();
    }
}
