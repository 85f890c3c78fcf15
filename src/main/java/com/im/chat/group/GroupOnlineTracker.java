/*
 * Tracks member online state for one group of one account. The constructor registers a last-seen
 * listener with the account's LastSeenManager, which stays until unregisterLastSeenListener is
 * called, and setTeamId picks the group it acts on. On refresh the listener fetches members' last
 * seen through GroupMemberUtils; on reconnect it marks other members offline locally and saves
 * that to the database. updateGroupOnlineCount separately asks the server for online, bot and
 * total counts and stores them on the cached team.
 */
package com.im.chat.group;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;

import im.UserLastSeen;
import im.group.GetOnlineCountResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 获取群在线人数 & 获取群 last seen
 */
public class GroupOnlineTracker {
    private static final String LOG_TAG = "i1";
    private long accountId;
    private LastSeenManager.RefreshListener lastSeenListener;
    /**
     * Stays 0 until setTeamId is called; onConnectionChanged does nothing while it is not
     * positive, whereas onRefresh still looks it up.
     */
    private int teamId;

    public GroupOnlineTracker(long accountId) {
        this.accountId = accountId;
        registerLastSeenListener();
    }

    private void registerLastSeenListener() {
        // The listener reads teamId at callback time, so a later setTeamId changes the group it
        // works on without registering again.
        lastSeenListener = new LastSeenManager.RefreshListener() {
            @Override
            public void onRefresh() {
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId, teamId, true);
                if (imTeam == null) {
                    LogUtils.error(LOG_TAG, "onPullLastSeen: error imTeam == null");
                    return;
                }
                GroupMemberUtils.fetchMemberLastSeen(accountId, imTeam, new GroupManager.ActionCallback() {
                    @Override
                    public void onError(String reason) {
                        LogUtils.error(LOG_TAG, "onPullLastSeen onError: " + reason);
                    }

                    @Override
                    public void onSuccess() {
                        // Posts false here, whereas the reconnect path below posts true, and only
                        // when it changed a member.
                        AppEventPoster.postNamedEvent(accountId, "GROUP-MEMBER-OFF-ON-LINE", false);
                    }
                });
            }

            @Override
            public void onConnectionChanged(boolean isConnected) {
                // Runs only on reconnect with a group set; groups with no loaded members or
                // anonymous groups are skipped with a warning.
                if (isConnected && teamId > 0) {
                    IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId, teamId, true);
                    if (imTeam == null || imTeam.getMembers() == null) {
                        LogUtils.warn(LOG_TAG, "onRefreshLastSeen: warning imTeam == null || imTeam.getMembers() == null");
                        return;
                    }
                    if (imTeam.getMembers().isEmpty()) {
                        LogUtils.warn(LOG_TAG, "onRefreshLastSeen: warning imTeam.getMembers().isEmpty()");
                        return;
                    }
                    if (imTeam.isAnonymous()) {
                        LogUtils.warn(LOG_TAG, "onRefreshLastSeen: warning imTeam.isAnonymous() no need to update last seen");
                        return;
                    }

                    TcpClient tcpClient = TcpClient.getInstance(accountId);
                    // Offline entries are stamped with server time, not device time.
                    long now = tcpClient.getServerTime();
                    Map<Long, UserLastSeen> updateUserLastSeen = new HashMap<>(imTeam.getMembers().size());
                    List<Long> hasRealLastSeenUids = new ArrayList<>(imTeam.getMembers().size());
                    boolean updated = false;
                    IMTeamMember self = GroupMemberUtils.findSelfMember(accountId, imTeam);
                    for (IMTeamMember member : imTeam.getMembers().values()) {
                        // The own member is skipped when found; if findSelfMember returns null,
                        // every member is processed.
                        if (self == null || self.getUid() != member.getUid()) {

                            // A member still marked ONLINE is switched to OFFLINE at now; e.g.
                            // with self, A online and B offline, A becomes OFFLINE at server time,
                            // A and B both go into the map and uid list, and updated becomes true.
                            if (member.getLastSeen() != null && member.getLastSeen().getType() == UserLastSeen.Type.ONLINE) {
                                member.setLastSeen(UserLastSeen.newBuilder()
                                        .setType(UserLastSeen.Type.OFFLINE)
                                        .setLastSeenTimestamp(now)
                                        .build());
                                updated = true;
                            }
                            // Every other member is recorded whether changed or not, and a null
                            // last seen is stored as a null map value.
                            updateUserLastSeen.put(member.getUid(), member.getLastSeen());
                            hasRealLastSeenUids.add(member.getUid());
                        }
                    }
                    if (updated) {
                        AppEventPoster.postNamedEvent(accountId, "GROUP-MEMBER-OFF-ON-LINE", true);
                    }
                    if (!updateUserLastSeen.isEmpty()) {
                        // The database write is asynchronous; the in-memory members already hold
                        // the new state when the event above is posted.
                        GroupManager.getInstance().updateGroupMemberLastSeenDBAsync(
                                accountId,
                                Long.parseLong(imTeam.getId()),
                                updateUserLastSeen,
                                hasRealLastSeenUids);
                    }
                }
            }
        };
        LastSeenManager.getInstance(accountId).addRefreshLastSeenListener(lastSeenListener);
    }

    /**
     * Removes the listener added in the constructor; without this call it stays registered with
     * the account's LastSeenManager.
     */
    public void unregisterLastSeenListener() {

        LastSeenManager.getInstance(accountId).removeRefreshLastSeenListener(lastSeenListener);
    }


    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    /**
     * Returns without a request when the group is not cached. The team fetched here is the object
     * updated on success, so the new counts land on it before sendUpdatePeopleNum posts them.
     * showDialog only goes to the TcpReqObserver constructor.
     */
    public void updateGroupOnlineCount(int groupId, boolean showDialog) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId, groupId, true);
        if (imTeam == null) {
            return;
        }

        ReqManager.getInstance(accountId)
                .getOnlineCount(groupId, new TcpReqObserver<GetOnlineCountResp>(showDialog) {

                    @Override
                    public void onSuccess(GetOnlineCountResp pbObj) {
                        if (pbObj == null) {
                            LogUtils.error(LOG_TAG, "updateGroupOnlineCount onSuccess: error resp == null");
                            return;
                        }

                        if (imTeam == null) {
                            LogUtils.error(LOG_TAG, "updateGroupOnlineCount onSuccess: error imTeam == null, groupId: " + groupId);
                            return;
                        }
                        imTeam.setOnlineCount(pbObj.getOnlineCount());
                        imTeam.setBotsCount(pbObj.getBotsCount());
                        imTeam.setTotalCount(pbObj.getTotalCount());
                        GroupEventSender.sendUpdatePeopleNum(accountId,imTeam);
                    }

                    @Override
                    public GetOnlineCountResp parseFromPB(Packet packet) {
                        // A parse failure is logged and yields null; onSuccess logs and returns
                        // when given a null response.
                        GetOnlineCountResp resp = null;
                        try {
                            resp = GetOnlineCountResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(LOG_TAG, "updateGroupOnlineCount parseFromPB: exception", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onError(int errCode, Packet packet) {
                        // The error is looked up from the packet's cmd field, not from errCode,
                        // and turned into text by TeamUtils.getErrorText for the log only.
                        im.Error error = im.Error.valueOf(packet.getCmd());
                        String errMsg = TeamUtils.getErrorText(error);
                        LogUtils.error(LOG_TAG, "updateGroupOnlineCount error " + errCode + " " + errMsg);
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isTimeout) {
                        String errMsg = throwable.getLocalizedMessage();
                        LogUtils.error(LOG_TAG, "updateGroupOnlineCount onException error " + errMsg);
                    }
                });
    }
}
