/*
 * Static helpers over the cached group model. Most methods load an IMTeam from GroupManager by
 * account uid and group id, then read or change its Long-keyed member map. Anonymous groups are
 * handled by mapping between in-group uids and real user ids, using the group's stored self
 * member, its self uid, or each member's real user id. Permission checks for topics, sending, role
 * visibility and the manager limit all rely on findSelfMember, together with
 * GroupPermissionManager. Last-seen and count updates change the shared member and group objects
 * in place, then notify listeners through GroupEventSender; fetchMemberLastSeen and
 * ensureSelfMember fill the cache from the network asynchronously.
 */
package com.im.chat.group.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.GroupMaxMemberManager;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;
import com.im.main.MyApplication;

import im.GroupMember;
import im.UserLastSeen;
import im.group.ListGroupMembersByPageResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberUtils {
    private static final String TAG = "e";

    /**
     * Maps an in-group user id to a real user id. A null group or a non-anonymous group passes the
     * id through unchanged. An anonymous group looks the member up and returns 0 when the map or
     * the member is missing, so callers must treat 0 as unresolved.
     */
    public static int resolveRealUserId(IMTeam group, int interactUserId) {
        if (group == null) {
            return interactUserId;
        } else if (!group.isAnonymous()) {
            return interactUserId;
        } else {
            final Map<Long, IMTeamMember> members = group.getMembers();
            if (members == null) {
                return 0;
            }
            // The map is keyed by Long, so the int id must be boxed through Long.valueOf; a boxed
            // Integer key would never equal a Long key, and the lookup would always miss.
            IMTeamMember member = members.get(Long.valueOf(interactUserId));
            if (member != null) {
                return member.getRealUserId();
            } else {
                return 0;
            }
        }
    }

    /**
     * Loads the group with option true, then uses the same self lookup as findSelfMember; the
     * result is null if the group is not cached.
     */
    public static IMTeamMember getSelfMemberByGroupId(long uid, int groupId) {
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, groupId, true);
        return findSelfMember(uid, group);
    }

    public static IMTeamMember getMember(long uid, IMTeam group) {
        return findSelfMember(uid, group);
    }

    /**
     * In anonymous groups the uid argument is ignored: the stored self member wins, and otherwise
     * the group's self uid is looked up when it is non-zero. Non-anonymous groups key the map
     * directly by the account uid. Returns null for a null group, a null map or no matching entry.
     */
    public static IMTeamMember findSelfMember(long uid, IMTeam group) {
        if (group == null) return null;
        if (group.isAnonymous()) {
            if (group.getSelfMember() != null) {
                return group.getSelfMember();
            } else {
                if (group.getSelfUid() != 0 && group.getMembers() != null) {
                    return group.getMembers().get(Long.valueOf(group.getSelfUid()));
                }
            }
        } else {
            if (group.getMembers() != null) {
                // uid is already a long, so it autoboxes to Long and matches the map's keys.
                return group.getMembers().get(uid);
            }
        }

        return null;
    }

    /**
     * Falls back to the Normal value when no self member is found, so an unknown membership gets
     * the lowest role value.
     */
    public static int getSelfMemberType(long uid, IMTeam group) {
        IMTeamMember me = findSelfMember(uid, group);
        return me != null ? me.getMemberType() : TeamMemberType.Normal.getValue();
    }

    public static boolean isNormalGroupType(@NonNull IMTeam group) {
        // Returns true for a null group as well as for group type 0.
        return group == null || group.getGroupType() == 0;
    }

    public static int getSelfUid(long uid, @NonNull IMTeam group) {
        if (group == null) return 0;
        // Example: account uid 1234 in an anonymous group whose self uid is 0 gives 1234; with
        // self uid 77 it gives 77; in a non-anonymous group it always gives 1234, narrowed to int.
        return group.isAnonymous() && group.getSelfUid() > 0 ? group.getSelfUid() : (int) uid;
    }

    /**
     * Skips null and UNRECOGNIZED values so that an unparsed state never overwrites a known one.
     * Only the in-memory member changes: no database write and no event is sent.
     */
    public static void updateMemberLastSeen(long uid, long groupId, long targetUid, UserLastSeen lastSeen) {
        if (lastSeen == null || lastSeen.getType() == UserLastSeen.Type.UNRECOGNIZED) return;

        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, groupId, true);
        if (group == null || group.getMembers() == null) return;

        IMTeamMember member = group.getMembers().get(targetUid);
        if (member != null) {
            member.setLastSeen(lastSeen);
        }
    }

    /**
     * Uptime, in milliseconds, of the last 429 response. One value is shared by every group and
     * caller, and 0 means no backoff. It is written from network callbacks and read on the calling
     * thread, hence volatile.
     */
    private static volatile long lastSeenTooManyErrorTime = 0;

    /**
     * Refreshes last-seen data for the members chosen by TeamUtils. On success the values are
     * applied in memory and in the database, and listeners are notified. Every failure path
     * reports to cb, if one is given, with a localized message.
     */
    public static void fetchMemberLastSeen(long uid, @NonNull IMTeam group, GroupManager.ActionCallback cb) {
        if (group == null) return;
        if (group.getMembers() == null || group.getMembers().isEmpty()) return;
        // Backoff window after a 429. Example: a 429 at uptime 100000 ms blocks a call at 120000
        // (20000 < 30000) with the too-many-requests message, while a call at 131000 goes ahead.
        if (SystemClock.uptimeMillis() - lastSeenTooManyErrorTime < 30 * 1000) {
            LogUtils.warn(TAG, "updateGroupMemberLastSeenFromNet nowTime - lastSeenTooManyErrorTime < 30 * 1000, will forbid to request server, for it's useless");
            if (cb != null) {
                cb.onError(MyApplication.getInstance().getString(R.string.str_too_many_requests));
            }
            return;
        }
        // The candidate list is built before the self member is marked online below.
        List<Integer> needUpdateLastSeenUsers = TeamUtils.getUserIdsNeedLastSeenUpdate(uid, group);

        // The current user's own entry is set to ONLINE locally without asking the server, even
        // when no query is then sent.
        if (group.getMembers() != null && group.getMembers().size() > 0) {
            final IMTeamMember selfMember = findSelfMember(uid, group);
            if (selfMember != null)
                selfMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
        }

        // When there is nothing to ask for, no request is made and the callback receives a data
        // error.
        if (needUpdateLastSeenUsers == null || needUpdateLastSeenUsers.isEmpty()) {
            LogUtils.warn(TAG, "updateGroupMemberLastSeenFromNet: warning needUpdateLastSeenUsers == null || needUpdateLastSeenUsers.isEmpty()");
            if (cb != null) {
                cb.onError(MyApplication.getInstance().getString(R.string.common_data_error));
            }
        } else {
            LastSeenManager.getInstance(uid)
                    .queryLastSeen(false, needUpdateLastSeenUsers,group,new LastSeenManager.LastSeenCallback() {
                        @Override
                        public void onLastSeenReady(List<UserLastSeen> lastSeens, Object o) {
                            // A successful response clears the 429 backoff for all later callers.
                            lastSeenTooManyErrorTime = 0;

                            // Results are applied inside GroupManager's data runner; the second
                            // lambda is the runner's error path and reports a data error to cb.
                            GroupManager.getInstance().obtainProcessDataRunnerStart(uid, () -> {
                                // The map is checked again here because this runs after the
                                // network round trip, not at request time.
                                if (group.getMembers() == null || group.getMembers().isEmpty()) {
                                    if (cb != null) {
                                        cb.onError(MyApplication.getInstance().getString(R.string.common_data_error));
                                    }
                                } else {
                                    final Map<Long, UserLastSeen> lastSeenMap = new HashMap<>(lastSeens.size());
                                    final List<Long> userId = new ArrayList<>(lastSeens.size());

                                    // Only entries that are non-null, not UNRECOGNIZED and belong
                                    // to a cached member are applied. Only those entries go into
                                    // lastSeenMap and userId, which feed the database write.
                                    for (final UserLastSeen lastSeen : lastSeens) {
                                        if (lastSeen != null && lastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                                            final IMTeamMember member = group.getMembers().get(Long.valueOf(lastSeen.getUid()));
                                            if (member != null) {
                                                member.setLastSeen(lastSeen);
                                                lastSeenMap.put(member.getUid(), lastSeen);
                                                userId.add(member.getUid());
                                            }
                                        }
                                    }

                                    // The database is written only when at least one member
                                    // matched. The success callback and the people-count event
                                    // still fire when none did.
                                    if (!lastSeenMap.isEmpty()) {
                                        GroupManager.getInstance().updateGroupMemberLastSeenDBAsync(uid, Long.parseLong(group.getId()), lastSeenMap, userId);
                                    }

                                    if (cb != null) {
                                        cb.onSuccess();
                                    }

                                    GroupEventSender.sendUpdatePeopleNum(uid, group);
                                }
                            }, () -> {
                                if (cb != null) {
                                    cb.onError(MyApplication.getInstance().getString(R.string.common_data_error));
                                }
                            });
                        }

                        @Override
                        public void onMessage(String s, Object o) {

                        }

                        @Override
                        public void onContactsReady(List<ContactTag> list, Object o) {

                        }

                        // Only 429 starts the 30-second backoff; other codes are logged and
                        // reported as a network error without blocking later calls.
                        @Override
                        public void onError4(int responseCode, String error, Object o) {
                            if (429 == responseCode) {
                                lastSeenTooManyErrorTime = SystemClock.uptimeMillis();
                            }
                            LogUtils.error(TAG, "updateGroupMemberLastSeenFromNet onGetLastSeenFail errorCode: " + responseCode
                                    + ", error: " + error + ", groupId: " + group.getId() + ", name: " + group.getName());

                            if (cb != null) {
                                cb.onError(MyApplication.getInstance().getString(R.string.net_err));
                            }
                        }
                    });
        }
    }

    /**
     * Rejects a null group and counts of zero or less, and skips an unchanged count, so listeners
     * only hear real changes. Example: with the count at 10, newCount 10 does nothing, while 11
     * stores the value and sends the event.
     */
    public static void updateMemberCount(long uid, @NonNull IMTeam imTeam, int newCount) {
        if (imTeam == null) {
            LogUtils.error(TAG, "updateMemberCountLocally: error imTeam == null");
            return;
        }

        if (newCount <= 0) {
            LogUtils.error(TAG, "updateMemberCountLocally: error newCount <= 0, newCount: " + newCount);
            return;
        }

        if (imTeam.getMemberCount() == newCount) {
            return;
        }

        imTeam.setMemberCount(newCount);

        GroupEventSender.sendUpdatePeopleNum(uid, imTeam);
    }

    /**
     * Marks each listed user ONLINE in the cached group. Ids with no cached member are skipped.
     * Example: for users [5, 6], where 5 is already ONLINE and 6 is offline, only 6 changes; the
     * event is then sent if notify is true.
     */
    public static void updateMembersOnline(long uid, int gid, List<Integer> userIds, boolean notify) {
        if (userIds == null || userIds.isEmpty()) {
            LogUtils.error(TAG, "updateMembersOnlineFromMessage: error userIds == null || userIds.isEmpty()");
            return;
        }

        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null || group.getMembers() == null || group.getMembers().isEmpty()) {
            return;
        }

        boolean hasChanged = false;
        final Map<Long, IMTeamMember> members = group.getMembers();
        for (final Integer userId : userIds) {
            IMTeamMember member = members.get(Long.valueOf(userId));
            if (member == null) continue;

            if (member.getLastSeen() == null || member.getLastSeen().getType() != UserLastSeen.Type.ONLINE) {
                member.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
                hasChanged = true;
            }
        }

        if (hasChanged && notify) {
            GroupEventSender.sendUpdatePeopleNum(uid, group);
        }
    }

    /**
     * Unlike updateMemberCount, this accepts zero and negative values; it only skips null groups
     * and unchanged counts before sending the event.
     */
    public static void updateOnlineCount(long uid, @NonNull IMTeam imTeam, int newCount) {
        if (imTeam == null) {
            LogUtils.error(TAG, "updateOnlineCountLocally: error imTeam == null");
            return;
        }

        if (imTeam.getOnlineCount() == newCount) {
            return;
        }

        imTeam.setOnlineCount(newCount);

        GroupEventSender.sendUpdatePeopleNum(uid, imTeam);
    }

    /**
     * Returns a pair of a changed flag and the member to use. If the given member is null or has a
     * different uid from the self member, the result is (true, selfMember). If the group or self
     * member is missing, or the uids match, the input comes back unchanged with false.
     */
    public static Pair<Boolean, IMTeamMember> compareSelfMember(long uid, IMTeam group, IMTeamMember member) {
        if (group == null) {
            return new Pair<>(false, member);
        }
        IMTeamMember selfMember = findSelfMember(uid, group);
        if (selfMember == null) return new Pair<>(false, member);

        if (member == null || member.getUid() != selfMember.getUid()) {
            return new Pair<>(true, selfMember);
        }

        return new Pair<>(false, member);
    }

    /**
     * Plain alias of canUpdateTopic.
     */
    public static boolean canManageTopic(int uid, int gid, @NonNull Conversation topic) {
        return canUpdateTopic(uid, gid, topic);
    }

    /**
     * Plain alias of canSendMsgInTopic.
     */
    public static boolean canSpeakInThread(int uid, int gid, @NonNull Conversation thread) {
        return canSendMsgInTopic(uid, gid, thread);
    }

    /**
     * A topic whose subtype equals uid is granted at once, without loading the group. Otherwise
     * the owner is allowed, and a manager is allowed only with the create-topic permission. A
     * missing group denies.
     */
    public static boolean canUpdateTopic(int uid, int gid, @NonNull Conversation topic) {
        if (topic != null && topic.getSubtype() == uid) return true;

        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null) {
            LogUtils.error(TAG, "canUpdateTopic imTeam == null, groupId: " + gid + ", will return false");
            return false;
        }

        if (TeamUtils.isTeamOwner(uid, group)) {
            return true;
        }

        if (isManager(uid, group) && GroupPermissionManager.getInstance().hasCreateTopicPermissionInGroup(uid, gid)) {
            return true;
        }

        return false;
    }

    /**
     * Checks run in a fixed order: topic state, group cache, group-wide send permission, then
     * extra rules for mentioned-all topics. A null topic denies, but a missing group allows
     * sending.
     */
    public static boolean canSendMsgInTopic(int uid, int gid, @NonNull Conversation topic) {
        if (topic == null) {
            LogUtils.error(TAG, "canSendMsgInTopic topic == null, will forbid send msg");
            return false;
        }

        // Both the deleted flag and the isHasMessage flag block sending.
        if (topic.isDeleted() || topic.isHasMessage()) {
            LogUtils.warn(TAG, "canSendMsgInTopic topic.isDelete() || topic.isServerDelete(), will forbid send msg");
            return false;
        }

        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null) {
            LogUtils.error(TAG, "canSendMsgInTopic can't find group data, will allow send msg, groupId: " + gid);
            return true;
        }

        boolean isTeamOwner = TeamUtils.isTeamOwner(uid, group);
        boolean isTeamManager = isManager(uid, group);
        boolean isSelfTopic = topic.getSubtype() == uid;

        // The group-wide send permission overrides every role, so even the owner is refused when
        // it is missing.
        boolean canSendMsgInGroup = GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(uid, gid);
        if (!canSendMsgInGroup) {
            return false;
        }

        // In mentioned-all topics only the owner, a user whose uid equals the topic subtype, or a
        // manager with create-topic permission may send. Every other topic is open to anyone who
        // passed the group check.
        if (topic.isMentionedAll()) {
            if (isTeamOwner) {
                return true;
            } else if (isSelfTopic) {
                return true;
            } else if (isTeamManager) {
                return GroupPermissionManager.getInstance().hasCreateTopicPermissionInGroup(uid, gid);
            }
            return false;
        }

        return true;
    }

    /**
     * Loads the group by id and then applies canViewMemberRole.
     */
    public static boolean canViewMemberRoleByGroupId(long uid, int groupId) {
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, groupId, true);
        return canViewMemberRole(uid, group);
    }

    /**
     * Returns true when data is missing or the group is not anonymous. In an anonymous group it
     * returns true unless the user's own member has the Normal type; this checks the getType enum,
     * not the int member type.
     */
    public static boolean canViewMemberRole(long uid, IMTeam imTeam) {
        if (imTeam == null || imTeam.getMembers() == null) {
            LogUtils.warn(TAG, "canViewMemberRole: imTeam == null || imTeam.getMembers() == null");
            return true;
        }

        if (!imTeam.isAnonymous()) return true;

        // The group's string id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException. If findUidOfSelf returns -1, the lookup misses and the method
        // returns true.
        final int selfUid = findUidOfSelf(uid, Integer.valueOf(imTeam.getId()));

        IMTeamMember member = imTeam.getMembers().get((long) selfUid);
        if (member == null) {
            LogUtils.warn(TAG, "canViewMemberRole: imTeam.isAnonymous() && member == null, will return true");
            return true;
        }

        return member.getType() != TeamMemberType.Normal;
    }

    /**
     * Copies a server GroupMember into an existing IMTeamMember in place. Several fields are read
     * from getUserInfo. The raw member type value is always copied.
     */
    public static void convertGroupMember(int teamId, @NonNull GroupMember groupMember, @NonNull IMTeamMember imMember) {
        if (groupMember == null || imMember == null) {
            LogUtils.error(TAG, "convertGroupMember2IMTeamMember: error onlineGroupMember == null || groupMember == null");
            return;
        }

        imMember.setTid(teamId);
        imMember.setUid(groupMember.getUserId());
        imMember.setMemberType(groupMember.getTypeValue());
        imMember.setInviterId(groupMember.getInviter());
        imMember.setTeamNick(groupMember.getNickname());
        imMember.setNick(groupMember.getUserInfo().getName());
        imMember.setAppLogicId(groupMember.getUserInfo().getImId());
        // The enum type is set only for the three GroupManager state values; any other value
        // leaves imMember's earlier type unchanged.
        if (groupMember.getTypeValue() == GroupManager.STATE_THREE) {
            imMember.setType(TeamMemberType.Owner);
        } else if (groupMember.getTypeValue() == GroupManager.STATE_TWO) {
            imMember.setType(TeamMemberType.Manager);
        } else if (groupMember.getTypeValue() == GroupManager.STATE_ONE) {
            imMember.setType(TeamMemberType.Normal);
        }
        imMember.setCertified(groupMember.getUserInfo().getCertified());
        imMember.setPrivateMode(groupMember.getPrivate());
        imMember.setRealUserId(groupMember.getUserInfo().getRealUserId());
        imMember.setUpdateTime(groupMember.getUpdateTime());
        if (groupMember.getUserInfo().hasCommands()) {
            imMember.setBotCommands(groupMember.getUserInfo().getCommands());
        }
        imMember.setUserType(groupMember.getUserInfo().getTypeValue());
        if (groupMember.getUserInfo().hasCommands()) {
            imMember.setBotCommands(groupMember.getUserInfo().getCommands());
        }
        imMember.setJoinTime(groupMember.getCreateTime());
        imMember.setDeleted(groupMember.getDeleted());
    }

    /**
     * Fetches the first member page from the server only when the cached group exists and has no
     * self member, then merges the returned members into the cache.
     */
    public static void ensureSelfMember(long uid, int gid) {
        final IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(uid, gid, true);

        if (imTeam == null) {
            LogUtils.error(TAG, "ensureSelfMemberFromSuper: error imTeam == null, groupId: " + gid);
            return;
        }

        if (imTeam.getSelfMember() != null) {
            LogUtils.warn(TAG, "ensureSelfMemberFromSuper: warning, no need get from server, local already has self member");
            return;
        }

        // The self uid is fixed before the request: in an anonymous group it is the group's self
        // uid if positive, otherwise the account uid.
        final int selfUid = getSelfUid(uid, imTeam);
        ReqManager.getInstance(uid).listGroupMembersByPage(gid, 0, false, new TcpReqObserver<ListGroupMembersByPageResp>(false) {
            @Override
            public void onSuccess(ListGroupMembersByPageResp resp) {
                if (resp == null) {
                    LogUtils.error(TAG, "ensureSelfMemberFromSuper onSuccess: error resp == null");
                    return;
                }

                final Map<Long, IMTeamMember> members = imTeam.getMembers();
                // Last-seen entries are indexed by uid so each member lookup takes constant time;
                // 500 is only an initial capacity.
                final Map<Long, UserLastSeen> lastSeenMap = new HashMap<>(500);

                for (final UserLastSeen lastSeen : resp.getLastseensList()) {
                    lastSeenMap.put(Long.valueOf(lastSeen.getUid()), lastSeen);
                }

                // Each returned member is merged with any cached member through fillTeamMember.
                // The self member is forced ONLINE, and the others take the server's last-seen
                // value when one is present.
                for (int i = 0; i < resp.getMembersCount(); i++) {
                    GroupMember groupMember = resp.getMembers(i);
                    long gMemberUid = groupMember.getUserId();
                    IMTeamMember preMember = members != null ? members.get(Long.valueOf(gMemberUid)) : null;

                    IMTeamMember imMember = TeamUtils.fillTeamMember(uid, gid, groupMember, preMember, null);
                    if (gMemberUid == selfUid) {
                        imMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
                    } else {
                        final UserLastSeen lastSeen = lastSeenMap.get(Long.valueOf(gMemberUid));
                        if (lastSeen != null) {
                            imMember.setLastSeen(lastSeen);
                        }
                    }

                    // When the group has no member map, the merged members are discarded, but the
                    // self member is still stored below.
                    if (members != null) {
                        members.put(gMemberUid, imMember);
                    }

                    // The matching member becomes the group's self member and is saved through
                    // addSelfMembersToLocal, so later calls return early.
                    if (imMember.getUid() == selfUid) {
                        imTeam.setSelfMember(imMember);
                        GroupManager.getInstance().addSelfMembersToLocal(uid, imMember, imTeam);
                    }
                }
            }

            @Override
            public ListGroupMembersByPageResp parseFromPB(Packet pkt) {
                ListGroupMembersByPageResp resp = null;
                try {
                    resp = ListGroupMembersByPageResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(TAG, "ensureSelfMemberFromSuper parseFromPB: error", e);
                }
                return resp;
            }

            // Errors are only logged. The self member stays null, so the next call sends the
            // request again.
            @Override
            public void onError(int errorCode, Packet errorPkt) {
                String err = TeamUtils.getErrorMessageByCode(errorCode);
                LogUtils.error(TAG, "ensureSelfMemberFromSuper onError: error: " + err);
            }

            @Override
            public void onException(Throwable throwable, boolean isNetWorkError) {
                LogUtils.error(TAG, "ensureSelfMemberFromSuper onException netError: " + isNetWorkError);
            }
        });
    }

    /**
     * Loads the group by id and then applies isManagerLimitReached.
     */
    public static boolean isManagerLimitReachedByGroupId(long uid, int gid) {
        IMTeam team = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        return isManagerLimitReached(uid, team);
    }

    /**
     * Counts Manager-type members and stops as soon as the count reaches 50. Example: 49 managers
     * gives false, and the 50th found gives true at once. A missing group or map gives false.
     */
    public static boolean isManagerLimitReached(long uid, IMTeam group) {
        if (group == null) return false;

        final Map<Long, IMTeamMember> members = group.getMembers();
        if (members == null) return false;

        int managerCount = 0;
        for (IMTeamMember member : members.values()) {
            if (member.getMemberType() == TeamMemberType.Manager.getValue()) {
                managerCount++;
            }
            if (managerCount >= 50) {
                return true;
            }
        }

        return false;
    }

    /**
     * A missing group yields false before the role check.
     */
    public static boolean isOwnerOrManagerByGroupId(long uid, int groupId) {
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, groupId, true);
        return group != null && isOwnerOrManager(uid, group);
    }

    /**
     * The creator field is compared as a string with the decimal uid, so uid 42 matches creator
     * "42". Otherwise the self member must hold the Owner or Manager type; in anonymous groups it
     * is found through the group's own self data.
     */
    public static boolean isOwnerOrManager(long uid, IMTeam group) {
        if (group == null) return false;

        if (!TextUtils.isEmpty(group.getCreator()) && group.getCreator().equals(uid + "")) {
            return true;
        }

        if (group.getMembers() != null) {
            IMTeamMember selfMember = findSelfMember(uid, group);
            return selfMember != null &&
                    (selfMember.getMemberType() == TeamMemberType.Owner.getValue() || selfMember.getMemberType() == TeamMemberType.Manager.getValue());
        }

        return false;
    }

    public static boolean isManagerByGroupId(long uid, int gid) {
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        return isManager(uid, group);
    }

    /**
     * Only the Manager type counts, so an owner gets false here; callers such as canUpdateTopic
     * check ownership separately.
     */
    public static boolean isManager(long uid, IMTeam group) {
        if (group == null || group.getMembers() == null)
            return false;
        IMTeamMember selfMember = findSelfMember(uid, group);
        return selfMember != null && selfMember.getMemberType() == TeamMemberType.Manager.getValue();
    }

    /**
     * Moves the first model whose member uid equals uid to index 0, keeping the relative order of
     * the others. Example: with self at index 3 of 5, the items at 0 to 2 shift to 1 to 3. Index 0
     * or not found (-1) leaves the list unchanged.
     */
    public static void moveMemberToFront(List<MemberItemModel> models, int uid) {
        if (models == null || models.isEmpty()) return;

        int selfPosition = -1;
        for (int i = 0; i < models.size(); i++) {
            MemberItemModel model = models.get(i);
            // item type 1 carries no member
            if (model.getItemType() != 1 &&
                    model.getMember().getUid() == uid) {
                selfPosition = i;
                break;
            }
        }

        if (selfPosition > 0) {
            models.add(0, models.remove(selfPosition));
        }
    }

    /**
     * Plain alias of isAllUidHidden.
     */
    public static boolean isMemberListHidden(long uid, int gid) {
        return isAllUidHidden(uid, gid);
    }

    /**
     * 是否全部用户隐藏
     *
     * @return true, 全隐藏，false，非全隐藏
     */
    public static boolean isAllUidHidden(long uid, int gid) {
        // A missing group or self member counts as not hidden. Hiding applies only when the group
        // is protected and the viewer's own type is Normal.
        IMTeam team = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (team == null) {
            LogUtils.error(TAG, "needHideAllUidInUI: error imTeam == null, groupId: " + gid);
            return false;
        }

        IMTeamMember selfMember = findSelfMember(uid, team);
        if (selfMember == null) {
            LogUtils.error(TAG, "needHideAllUidInUI: error selfMember == null, groupId: " + gid);
            return false;
        }

        return team.isProtected() && selfMember.getMemberType() == TeamMemberType.Normal.getValue();
    }

    /**
     * 判断是否匿名，方向推导 true，匿名，false，非匿名
     */
    public static boolean isSpecificUidHidden(long uid, int gid, int specificUid) {
        // Everything is hidden from a Normal viewer in a protected group. Otherwise the target
        // member's private mode decides, and missing data counts as not hidden.
        if (isAllUidHidden(uid, gid)) return true;

        final IMTeam team = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (team == null || team.getMembers() == null) {
            LogUtils.error(TAG, "needHideSpecificUidInUI: error imTeam == null || imTeam.getMembers() == null, groupId: " + gid + ", uid: " + specificUid);
            return false;
        }

        final IMTeamMember member = team.getMembers().get((long) specificUid);
        if (member == null) {
            LogUtils.error(TAG, "needHideSpecificUidInUI: error member == null, groupId: " + gid + ", uid: " + specificUid);
            return false;
        }

        return member.isPrivateMode();
    }

    /**
     * Works like isSpecificUidHidden but takes the member directly. The group is loaded only to
     * check that its data exists. member must not be null, because both the log and the return
     * read it.
     */
    public static boolean isMemberHidden(long uid, int gid, IMTeamMember member) {
        if (isAllUidHidden(uid, gid)) return true;

        final IMTeam team = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (team == null || team.getMembers() == null) {
            LogUtils.error(TAG, "needHideSpecificUidInUI: error imTeam == null || imTeam.getMembers() == null, groupId: " + gid + ", uid: " + member.getUid());
            return false;
        }

        return member.isPrivateMode();
    }

    /**
     * 获取群内机器人列表
     */
    public static List<IMTeamMember> getBotMembers(long uid, int gid) {
        // Collects members whose user type is 1. It always returns a new list, empty when the
        // group or its map is missing or empty.
        List<IMTeamMember> output = new ArrayList<>();
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null || group.getMembers() == null || group.getMembers().isEmpty()) {
            return output;
        }

        for (IMTeamMember member : group.getMembers().values()) {
            if (member.getUserType() == 1) {
                output.add(member);
            }
        }
        return output;
    }

    /**
     * 群包含bot的个数
     */
    public static int getBotCount(long uid, int gid) {
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null) return 0;

        // A stored bot count of zero or more is used as-is. A negative value makes the method
        // count members with the same type-1 filter that getBotMembers applies.
        if (group.getBotsCount() >= 0) {
            return group.getBotsCount();
        } else {
            return getBotMembers(uid, gid).size();
        }
    }

    /**
     * 查询当前群里当前用户的uid
     *
     * @param uid 当前用户uid
     * @param gid 当前群id
     * @return 若能找到，则该值是在该群的uid，否则返回 -1
     */
    public static int findUidOfSelf(long uid, int gid) {
        // Non-anonymous groups return the account uid narrowed to int. Anonymous groups return the
        // stored self uid if it is non-zero, otherwise the in-group uid of the first member whose
        // real user id equals uid, and -1 when nothing matches.
        IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group != null) {
            if (!group.isAnonymous()) return (int) uid;

            if (group.getSelfUid() != 0) {
                return group.getSelfUid();
            } else if (group.getMembers() != null && !group.getMembers().isEmpty()) {
                for (IMTeamMember member : group.getMembers().values()) {
                    if (member.getRealUserId() == uid) {
                        return (int) member.getUid();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取当前人当前群的uid
     *
     * @param uid      当前用户的uid
     */
    public static int getUidInGroupByDialogId(long uid, String dialogId) {
        // An empty dialog id returns -1, the same not-found value as findUidOfSelf.
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "obtainCurrentUidInGroup: error TextUtils.isEmpty(dialogId)");
            return -1;
        }

        int gid = TeamUtils.parseGroupId(dialogId);

        return findUidOfSelf(uid, gid);
    }

    /**
     * @param groupType    类型，0,普通群，1超级群
     */
    public static int getGroupCountByType(long accountId, int groupType) {
        // Returns the maximum member count: type 0 uses the encrypted-group limit, and every other
        // value uses the super-group limit.
        if (groupType == 0) {
            return GroupMaxMemberManager.getInstance().getEncryptedGroupMaxMember(accountId);
        } else {
            return GroupMaxMemberManager.getInstance().getSuperGroupMaxMember(accountId);
        }

    }

    /**
     * 获取群内的对象
     */
    public static IMTeamMember findMemberByUid(@NonNull IMTeam imTeam, int uid) {
        // Linear scan that matches either the in-group uid or the real user id and returns the
        // first hit in the map's iteration order.
        if (imTeam == null || imTeam.getMembers() == null) {
            LogUtils.error(TAG, "obtainMember: error imTeam == null || imTeam.getMembers() == null");
            return null;
        }

        for (IMTeamMember member : imTeam.getMembers().values()) {
            if (member.getUid() == uid || member.getRealUserId() == uid) {
                return member;
            }
        }

        return null;
    }

    /**
     * 过滤群内的所有非bot用户
     *
     * @param uid 当前请求类的uid
     * @param gid 当前群id
     */
    public static List<IMTeamMember> getNonBotMembers(long uid, int gid) {
        // Complement of getBotMembers: it keeps every member whose user type is not 1, again
        // returning an empty list when data is missing.
        List<IMTeamMember> output = new ArrayList<>();
        final IMTeam group = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        if (group == null || group.getMembers() == null || group.getMembers().isEmpty()) {
            return output;
        }

        for (final IMTeamMember member : group.getMembers().values()) {
            if (member.getUserType() != 1) {
                output.add(member);
            }
        }

        return output;
    }

    /**
     * Delegates to resolveRealUserId with the cached group, so a missing or non-anonymous group
     * returns targetUid, and an unresolved anonymous member returns 0.
     */
    public static int getRealUserIdInGroup(long uid, int gid, int targetUid) {
        final IMTeam targetGroup = GroupManager.getInstance().getGroupWithOption(uid, gid, true);
        int realUserId = 0;
        realUserId = GroupMemberUtils.resolveRealUserId(targetGroup, targetUid);

        return realUserId;
    }

}
