/*
 * Loads a group's members for an activity by combining a group-info fetch, paged member requests,
 * admin and contact filtered searches, and a debounced text search. loadGroupInfo starts the flow:
 * TeamInfoCallback stores the team through setTeam, decides whether members may be viewed, and
 * then starts either loadAdminMembers with loadMemberNextPage, or a self-member check that may
 * reset paging and reload. pageIndex, hasMore and membersById hold the paging state and drop
 * duplicates across pages, and resetPaging clears them. Every loader writes into the team's member
 * map in place. A static cache keeps one group's first page for reuse by later loaders.
 */
package com.im.chat.group.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.GroupManager;
import com.im.main.MyApplication;

import im.GroupMember;
import im.UserLastSeen;
import im.group.ListGroupMembersByPageResp;
import im.group.SearchGroupMembersReq;
import im.group.SearchGroupMembersResp;

import app.group2.GroupCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupMemberLoader {

    /**
     * Members already delivered by paging, keyed by the uid narrowed to int. A uid found here is
     * not reported again from a later page, and searchMembers copies last-seen state from these
     * entries.
     */
    private SparseArray<IMTeamMember> membersById = new SparseArray<>();

    /**
     * Index of the next page to request. 0 means no page has been taken yet, which is the only
     * state in which the cache path and the first-page handling apply.
     */
    private int pageIndex;

    /**
     * Must be set through setTeam, which onGroupInfoStageReturn does, before loadMemberNextPage,
     * searchMembers or loadAdminMembers succeed, because their success handlers read and write
     * team.getMembers() directly.
     */
    private IMTeam team;

    /**
     * Last-seen entries from the current page's reply. The map is created lazily with room for 500
     * entries and is cleared after each page.
     */
    private Map<Long, UserLastSeen> lastSeenMap;

    /**
     * Taken from each reply's remaining flag. Once it is false, loadMemberNextPage reports (team,
     * null) without sending a request, until resetPaging sets it back.
     */
    private boolean hasMore = true;

    final long selfUserId;

    final BaseActivity activity;

    final String logTag = GroupMemberLoader.class.getSimpleName();

    private final int startPage = 1;

    /**
     * Static, so every loader instance shares it, and it holds at most one group. Each lookup
     * compares its groupId with the caller's before using it.
     */
    private static CachedMemberList cachedMemberList;

    final int groupId;

    // 是否可以查看群成员
    boolean canViewMembers = true;

    /**
     * Debounce handler on the main looper. A what-1 message carries a (query, callback) pair and
     * runs searchMembers when it is delivered.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                Pair<String, CallbackUtils.PairCallback<Boolean, List<MemberItemModel>>> pair = (Pair<String, CallbackUtils.PairCallback<Boolean, List<MemberItemModel>>>) msg.obj;
                searchMembers(pair.first, pair.second);
            }
        }
    };

    protected GroupMemberLoader(long selfUserId, @NonNull BaseActivity activity, int groupId) {
        this.selfUserId = selfUserId;
        this.activity = activity;
        this.groupId = groupId;
    }

    /**
     * Replaces any previous entry, including one that belongs to another group.
     */
    private void cacheMemberList(IMTeam team, List<IMTeamMember> members) {
        cachedMemberList = new CachedMemberList(groupId, team, members);
    }

    /**
     * Leaves team, the static cache and lastSeenMap untouched. The next loadMemberNextPage call
     * then requests page 0 again and may take the cache path.
     */
    protected void resetPaging() {
        pageIndex = 0;
        hasMore = true;
        membersById.clear();
    }

    /**
     * Removes any pending what-1 message before posting a new one 400 ms ahead, so only the last
     * query within 400 ms is sent. For example, "a" at 0 ms, "ab" at 200 ms and "abc" at 350 ms
     * lead to a single search for "abc" at 750 ms.
     */
    protected void searchMembersDelayed(String query, CallbackUtils.PairCallback<Boolean, List<MemberItemModel>> p) {
        searchHandler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new Pair<>(query, p);
        searchHandler.sendMessageDelayed(msg, 400);
    }

    protected void clearCache() {
        cachedMemberList = null;
    }

    protected void setTeam(IMTeam team) {
        this.team = team;
    }

    /**
     * Returns null when nothing is cached or when the cache belongs to a different group.
     */
    protected List<IMTeamMember> getCachedMembers(int groupId) {
        if (cachedMemberList != null && cachedMemberList.getGroupId() == groupId) {
            return cachedMemberList.getMembers();
        }
        return null;
    }

    protected boolean hasMore() {
        return hasMore;
    }

    /**
     * Receives group-info replies for loadGroupInfo and decides which member loads follow. The
     * loader, silent and both callbacks all come from that call.
     */
    class TeamInfoCallback extends GroupManager.GroupInfoCallback {
        final GroupMemberLoader loader;

        final boolean silent;

        final CallbackUtils.PairCallback pairCallback;

        final CallbackUtils.VoidCallback voidCallback;

        TeamInfoCallback(GroupMemberLoader loader, boolean silent, CallbackUtils.PairCallback p, CallbackUtils.VoidCallback voidCallback) {
            this.loader = loader;
            this.silent = silent;
            this.pairCallback = p;
            this.voidCallback = voidCallback;
        }

        @Override
        public void onGroupInfoGetSuccess(IMTeam result, Object cbData) {
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(loader.activity)) {
                return;
            }
            // Full info is forwarded, with a null member list, only when members may be viewed.
            // Otherwise the caller hears back through the member loads started from
            // onGroupInfoStageReturn.
            if (loader.canViewMembers) {
                pairCallback.onResult2(result, null);
            }
        }

        @Override
        public void onGroupInfoStageReturn(IMTeam imTeam) {
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(loader.activity)) {
                return;
            }
            // canViewMembers and team must be set before the loads below, because those loads read
            // both.
            loader.canViewMembers = GroupMemberUtils.isNormalGroupType(imTeam);
            loader.setTeam(imTeam);
            
            // Paging is needed only for group type 1 when fewer members are known locally than the
            // member count. For example, 50 known out of 200 gives true, and 200 out of 200 gives
            // false.
            boolean needLoadMembers = imTeam.getGroupType() == 1
                    && loader.canViewMembers
                    && (imTeam.getMembers().size() < imTeam.getMemberCount());

            // A group whose members cannot be viewed also enters this block, even when no paging
            // is needed.
            if (!loader.canViewMembers || needLoadMembers) {
                GroupCacheManager.getInstance().updateGroupOnlineCount(loader.selfUserId, loader.groupId, false);

                if (!loader.canViewMembers && imTeam.isHideMembers() && imTeam.isShowAdmins()) {
                    // 如果没有查看所有群成员的权限，群配置了显示管理员，那么加载自己的群成员信息
                    loader.loadMemberNextPage(false, true, silent, true, new SelfMemberCheckCallback(this));
                } else {
                    // This covers viewable groups and restricted groups without both the hide and
                    // show-admin flags. Admins are loaded into the team map alongside the first
                    // member page, and voidCallback runs only after the admin reply succeeds.
                    loader.loadAdminMembers(voidCallback);
                    loader.loadMemberNextPage(false, true, silent, false, pairCallback);
                }
            }
        }

        @Override
        public void onGroupInfoGetError(String error) {

        }

        @Override
        public void onGroupInfoGetError(int errorCode, String error) {
            LogUtils.error(loader.logTag, "loadTeamInfo onGroupInfoGetError errorCode: " + errorCode + ", error " + error);
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(loader.activity)) {
                return;
            }
            // The error code and message reach pairCallback only while the activity is still
            // alive.
            pairCallback.onError(errorCode, error);
        }

        /**
         * Handles the priority first page for restricted groups. It looks for the caller's own
         * entry to choose between a full reload and passing this page through unchanged.
         */
        class SelfMemberCheckCallback implements CallbackUtils.PairCallback<IMTeam, List<IMTeamMember>> {
            final TeamInfoCallback teamCallback;

            SelfMemberCheckCallback(TeamInfoCallback teamCallback) {
                this.teamCallback = teamCallback;
            }

            @Override
            public void onError(int errorCode, String error) {
                teamCallback.pairCallback.onError(errorCode, error);
            }

            @Override
            public void onResult2(IMTeam result, List<IMTeamMember> data) {
                IMTeamMember selfMember = null;

                for (IMTeamMember member : data) {
                    if (member.getUid() == teamCallback.loader.selfUserId) {
                        selfMember = member;
                        break;
                    }
                }
                // Without an own entry the role cannot be judged, so the load is reported as a
                // data error with code -1.
                if (selfMember == null) {
                    LogUtils.error(teamCallback.loader.logTag, "loadGroupInfo selfMember == null");
                    teamCallback.pairCallback.onError(-1, MyApplication.getInstance4().getString(R.string.common_data_error));
                    return;
                }
                // 管理员及以上重新从第一页加载完整成员列表
                if (selfMember.getMemberType() >= TeamMemberType.Manager.getValue()) {
                    // The first page was already counted in pageIndex and membersById, so paging
                    // has to be reset. Otherwise the reload would start at page 1 and skip the
                    // members already seen.
                    teamCallback.loader.resetPaging();
                    teamCallback.loader.loadMemberNextPage(false, true, teamCallback.silent, false, teamCallback.pairCallback);
                } else {
                    // Below manager rank, the caller gets only this page's members.
                    teamCallback.pairCallback.onResult2(result, data);
                }
            }
        }
    }

    /**
     * When offline, fails at once with -1 and the network error text. Otherwise it requests group
     * info and routes the replies to a new TeamInfoCallback.
     */
    protected void loadGroupInfo(boolean silent, CallbackUtils.VoidCallback p, CallbackUtils.PairCallback<IMTeam, List<IMTeamMember>> pairCallback) {
        if (!NetworkUtils.isConnected()) {
            LogUtils.error(logTag, "loadGroupInfo: error !NetUtils.isConnected()");
            pairCallback.onError(-1, MyApplication.getInstance4().getString(R.string.net_err));
            return;
        }
        GroupManager.getInstance().getGroupInfoWithOptions(selfUserId, groupId, true, null,
                true, silent, new TeamInfoCallback(this,  silent, pairCallback, p));
    }

    /**
     * Checks three things in order: the cache, connectivity, then hasMore. Only after that does it
     * request page pageIndex. fromCache allows the cache, needCache lets a server first page
     * refill it, silent goes to the observer and isPriority goes to the request.
     */
    protected void loadMemberNextPage(boolean fromCache, boolean needCache, boolean silent, boolean isPriority, CallbackUtils.PairCallback<IMTeam, List<IMTeamMember>> p) {
        // The cache path counts as page 0. pageIndex becomes 1 and the cached members are marked
        // as delivered, so the next call asks the server for page 1 and skips any duplicates.
        if (pageIndex == 0 && fromCache && cachedMemberList != null && cachedMemberList.getGroupId() == groupId) {
            pageIndex ++;
            for (IMTeamMember member : cachedMemberList.getMembers()) {
                membersById.put((int) member.getUid(), member);
            }
            p.onResult2(cachedMemberList.getTeam(), cachedMemberList.getMembers());
            return;
        }

        if (!NetworkUtils.isConnected()) {
            p.onError(-1, MyApplication.getInstance4().getString(R.string.net_err));
            return;
        }

        if (!hasMore) {
            p.onResult2(team, null);
            return;
        }

        // Page index at request time, used for the cache decision. isFirstPage below instead reads
        // pageIndex when the reply arrives.
        final int tempIndex = pageIndex;

        ReqManager.getInstance(selfUserId).listGroupMembersByPage(
                groupId,
                pageIndex,
                isPriority,
                new TcpReqObserver<ListGroupMembersByPageResp>(silent) {
                    @Override
                    public ListGroupMembersByPageResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        ListGroupMembersByPageResp resp = null;
                        try {
                            resp = ListGroupMembersByPageResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(logTag, "loadMemberNextPage parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(ListGroupMembersByPageResp resp) {
                        // parseFromPB returns null when parsing fails, so a null reply is reported
                        // as a data error instead of being read.
                        if (resp == null) {
                            LogUtils.error(logTag, "loadMemberNextPage onSuccess: error resp == null");
                            p.onError(-1, MyApplication.getInstance4().getString(R.string.common_data_error));
                            return;
                        }


                        // The caller's own entry as known locally before this page. It lets the
                        // first page add self to local data when the entry was missing.
                        int selfUid = GroupMemberUtils.getSelfUid(selfUserId, team);
                        IMTeamMember selfMember = team.getMembers() != null ? team.getMembers().get((long) selfUid) : null;

                        boolean isFirstPage = pageIndex == 0;

                        // pageIndex advances only on a non-null reply, so a failed or unparsable
                        // page is requested again on the next call.
                        pageIndex++;

                        hasMore = resp.getHasRemaining();
                        Map<Long, IMTeamMember> teamMembers = team.getMembers();
                        List<IMTeamMember> newMembers = new LinkedList<>();

                        if (lastSeenMap == null) {
                            lastSeenMap = new HashMap<>(500);
                        }

                        // Last-seen entries arrive as a separate list and are matched to members
                        // by uid below.
                        for (UserLastSeen lastSeen : resp.getLastseensList()) {
                            lastSeenMap.put((long) lastSeen.getUid(), lastSeen);
                        }

                        for (int i = 0; i < resp.getMembersCount(); i ++) {
                            GroupMember grpMember = resp.getMembers(i);
                            // Deleted members and deleted users are left out of both the team map
                            // and the returned list.
                            if (grpMember.getDeleted() || grpMember.getUserDeleted()) {
                                continue;
                            }
                            long uid = grpMember.getUserId();
                            IMTeamMember oldTeamMember = teamMembers.get(uid);
                            // fillTeamMember receives the existing entry for this uid, if there is
                            // one.
                            IMTeamMember newMember = TeamUtils.fillTeamMember(selfUserId, groupId, grpMember, oldTeamMember, null);
                            // The current user is always marked online instead of taking a server
                            // last-seen value.
                            if (uid == selfUserId) {
                                newMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
                            } else {
                                UserLastSeen lastSeen = lastSeenMap.get(uid);
                                if (lastSeen != null) {
                                    newMember.setLastSeen(lastSeen);
                                }
                            }
                            // Every member updates the team map, but only uids not yet in
                            // membersById go into newMembers. For example, uid 42 on page 0 and
                            // again on page 1 is returned once, and the team map keeps the page-1
                            // data.
                            teamMembers.put(uid, newMember);
                            if (membersById.get((int)uid) == null) {
                                newMembers.add(newMember);
                                membersById.put((int)uid, newMember);
                            }
                            // Applies only on the first page and only when the own entry was
                            // missing locally. Setting selfMember afterwards limits this to one
                            // addition.
                            if (isFirstPage && selfMember == null && newMember.getUid() == selfUid) {
                                GroupManager.getInstance().addSelfMembersToLocal(selfUserId, newMember, team);
                                selfMember = newMember;
                            }
                        }
                        // Only a server first page with needCache refills the cache. The cached
                        // list is the same instance passed to p below.
                        if (tempIndex == 0 && needCache) {
                            cacheMemberList(team, newMembers);
                        }

                        // Cleared so that one page's last-seen entries are never applied to
                        // members of later pages.
                        lastSeenMap.clear();
                        p.onResult2(team, newMembers);
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        // Server errors are logged, then reported to p and shown as a toast,
                        // unless the activity is gone.
                        String error = TeamUtils.getErrorMessageByCode(code);
                        LogUtils.error(logTag, "loadMemberNextPage onError: error: " + error);
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        p.onError(code, error);
                        PopTipUtils.showShortToast(error);
                    }

                    @Override
                    public void onException(Throwable t, boolean netError) {
                        LogUtils.error(logTag, "loadMemberNextPage onException netError: " + netError);
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        // Transport failures report -1 with the network error text.
                        p.onError(-1, MyApplication.getInstance4().getString(R.string.net_err));
                        PopTipUtils.showShortToastRes(R.string.net_err);
                    }
                }
        );
    }

    /**
     * 加载所有在通讯录中的群成员Id列表
     */
    protected void obtainMemberIdsInGroup(CallbackUtils.Callback2<ArrayList<Integer>> callback) {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            return;
        }
        // Sends a silent search filtered to contacts. The callback gets null for a null reply, an
        // error or an exception, and is not called at all once the activity is gone.
        SearchGroupMembersReq req = SearchGroupMembersReq.newBuilder()
                .setGroupId(groupId)
                .setFilter(SearchGroupMembersReq.Filter.CONTACTS)
                .build();
        ReqManager.getInstance(selfUserId).searchGroupMembers(
                req,
                new TcpReqObserver<SearchGroupMembersResp>(true) {
                    @Override
                    public SearchGroupMembersResp parseFromPB(Packet packet) {
                        SearchGroupMembersResp resp = null;
                        try {
                            resp = SearchGroupMembersResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(logTag, "obtainMemberIdsInGroup parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(SearchGroupMembersResp resp) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        if (resp == null) {
                            LogUtils.error(logTag, "obtainMemberIdsInGroup onSuccess: error resp == null");
                            callback.onCallBack(null);
                            return;
                        }
                        // Ids of deleted members and deleted users are skipped, so the list can be
                        // shorter than the reply or empty.
                        ArrayList<Integer> memberIds = new ArrayList<>(resp.getMembersCount());
                        for (GroupMember member : resp.getMembersList()) {
                            if (member.getDeleted() || member.getUserDeleted()) {
                                continue;
                            }
                            memberIds.add(member.getUserId());
                        }
                        callback.onCallBack(memberIds);
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        String error = TeamUtils.getErrorMessageByCode(code);
                        LogUtils.error(logTag, "obtainMemberIdsInGroup onError: error " + code + ", str: " + error);
                        callback.onCallBack(null);
                    }

                    @Override
                    public void onException(Throwable t, boolean netError) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        LogUtils.error(logTag, "obtainMemberIdsInGroup onException");
                        callback.onCallBack(null);
                    }
                }
        );
    }

    /**
     * The first result value is true only for an empty query. That case sends no request and
     * reports a null list.
     */
    private void searchMembers(String query, CallbackUtils.PairCallback<Boolean, List<MemberItemModel>> cb) {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            cb.onResult2(true, null);
            return;
        }
        SearchGroupMembersReq req = SearchGroupMembersReq.newBuilder()
                .setGroupId(groupId)
                .setQuery(query)
                .setFilter(SearchGroupMembersReq.Filter.NONE)
                .build();
        ReqManager.getInstance(selfUserId).searchGroupMembers(
                req,
                new TcpReqObserver<SearchGroupMembersResp>(false) {
                    @Override
                    public SearchGroupMembersResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        SearchGroupMembersResp resp = null;
                        try {
                            resp = SearchGroupMembersResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(logTag, "searchMember parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(SearchGroupMembersResp resp) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        if (resp == null) {
                            LogUtils.error(logTag, "searchMember onSuccess: error resp == null");
                            cb.onError(-1, MyApplication.getInstance4().getString(R.string.net_err));
                            return;
                        }
                        // No matches gives false and an empty list rather than null, which lets
                        // callers tell "no matches" apart from "empty query".
                        if (resp.getMembersCount() == 0) {
                            cb.onResult2(false, new ArrayList<>());
                            return;
                        }
                        List<MemberItemModel> data = new ArrayList<>(resp.getMembersCount());

                        Map<Long, IMTeamMember> teamMembers = team.getMembers();

                        Map<Long, IMTeamMember> members = new HashMap<>(resp.getMembersCount());

                        for (GroupMember grpMember : resp.getMembersList()) {
                            if (grpMember.getDeleted() || grpMember.getUserDeleted()) {
                                continue;
                            }
                            IMTeamMember teamMember = TeamUtils.fillTeamMember(selfUserId, groupId, grpMember, null, null);
                            // Search results are built without a previous entry, so last-seen
                            // state is copied from members already loaded by paging.
                            IMTeamMember cacheMember = membersById.get(grpMember.getUserId());
                            if (cacheMember != null) {
                                teamMember.setLastSeen(cacheMember.getLastSeen());
                            }
                            // A uid repeated within one reply appears once in the result list, yet
                            // every entry still updates the team map.
                            if (members.get(teamMember.getUid()) == null) {
                                data.add(new MemberItemModel(teamMember));
                                members.put(teamMember.getUid(), teamMember);
                            }
                            teamMembers.put(teamMember.getUid(), teamMember);
                        }
                        cb.onResult2(false, data);
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        String error = TeamUtils.getErrorMessageByCode(code);
                        LogUtils.error(logTag, "searchMember onError: error " + code + ", str: " + error);
                        cb.onError(code, error);
                    }

                    @Override
                    public void onException(Throwable t, boolean netError) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        LogUtils.error(logTag, "searchMember onException");
                        cb.onError(-1, MyApplication.getInstance4().getString(R.string.net_err));
                    }
                }
        );
    }

    /**
     * Drops a debounced search that has not been sent yet. A request already sent still reports
     * its result.
     */
    protected void cancelPendingSearch() {
        searchHandler.removeMessages(1);
    }

    /**
     * 按群缓存首页加载的群成员列表，再次进入页面时复用
     */
    private static class CachedMemberList {
        private int groupId;
        private IMTeam team;
        private List<IMTeamMember> members;

        public CachedMemberList(int groupId, IMTeam team, List<IMTeamMember> members) {
            this.groupId = groupId;
            this.team = team;
            this.members = members;
        }

        public List<IMTeamMember> getMembers() {
            return members;
        }

        public int getGroupId() {
            return groupId;
        }

        public IMTeam getTeam() {
            return team;
        }
    }

    /**
     * Removes the first cached member whose uid equals address, and only when the cache is for
     * groupId. The cached list is the instance handed to the first-page callback, so that list
     * changes as well.
     */
    protected void removeCachedMember(int groupId, int address) {
        if (cachedMemberList != null && cachedMemberList.getGroupId() == groupId) {
            List<IMTeamMember> members = cachedMemberList.getMembers();
            if (members == null) {
                return;
            }
            for (int i = 0; i < members.size(); i ++) {
                IMTeamMember member = members.get(i);
                if (member.getUid() == address) {
                    members.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 加载管理员成员信息
     */
    final void loadAdminMembers(CallbackUtils.VoidCallback callback) {
        // Admins are written into the team's member map and replace any entry already there for
        // the same uid. The callback runs only after a non-null successful reply, never on a null
        // reply, an error or an exception.
        SearchGroupMembersReq req = SearchGroupMembersReq.newBuilder()
                .setGroupId(groupId)
                .setFilter(SearchGroupMembersReq.Filter.ADMINS)
                .build();
        ReqManager.getInstance(selfUserId).searchGroupMembers(
                req,
                new TcpReqObserver<SearchGroupMembersResp>(false) {
                    @Override
                    public SearchGroupMembersResp parseFromPB(Packet packet) {
                        SearchGroupMembersResp resp = null;
                        try {
                            resp = SearchGroupMembersResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(logTag, "loadAdminMember parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(SearchGroupMembersResp resp) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                        if (resp == null) {
                            LogUtils.error(logTag, "loadAdminMember onSuccess: error resp == null");
                            return;
                        }

                        Map<Long, IMTeamMember> members = team.getMembers();
                        IMTeamMember member;
                        for (GroupMember grpMember : resp.getMembersList()) {
                            if (grpMember.getDeleted() || grpMember.getUserDeleted()) {
                                continue;
                            }
                            member = TeamUtils.fillTeamMember(selfUserId, groupId, grpMember, null, null);
                            members.put(member.getUid(), member);
                        }
                        callback.run2();
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        String error = TeamUtils.getErrorMessageByCode(code);
                        LogUtils.error(logTag, "loadAdminMember onError: error " + code + ", str: " + error);
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                    }

                    @Override
                    public void onException(Throwable t, boolean netError) {
                        LogUtils.error(logTag, "loadAdminMember onException");
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
                            return;
                        }
                    }
                }
        );
    }

}
