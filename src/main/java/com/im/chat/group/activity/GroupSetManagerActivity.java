/*
 * Shows the group's administrators other than the current user and lets the user open, demote or
 * add them. onCreate resolves the group from the intent. For group type 0 it then builds the list
 * from the cached team members. For other types it pages members over TCP, merges them into the
 * team's member map, fills in missing last-seen data and builds the list in a TaskRunner task.
 * Every completed load passes through onMembersLoaded, which sets up views, the add button and
 * listeners. After that, memberList is edited by picker and permission-screen results, demotion
 * callbacks and EventBus events, each followed by an adapter notification.
 */
package com.im.chat.group.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.adapter.GroupMemberAdapter2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.model.TeamMemberInfo;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.MRecyclerView;
import com.im.common.view.MRefreshPullView;
import com.im.common.widget.SwipeManager;
import com.im.contact.ContactLogger;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;

import im.GroupMember;
import im.UserLastSeen;
import im.group.ListGroupMembersByPageResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 管理员设置
 */
@SuppressLint("NotifyDataSetChanged")
public class GroupSetManagerActivity extends GroupBaseActivity {

    private static final String TAG = "GroupSetManagerActivity";

    /**
     * One EventBus key for this class, used for both subscriptions in registerListeners and for
     * both unsubscribes in unregisterListeners.
     */
    private static final String observerTag = EventBus.makeKey(GroupSetManagerActivity.class, "registerEventObserver");

    private static final String EXTRA_GROUP_ID = "extra_param_group_id";
    /**
     * Request codes told apart in onActivityResult; only REQUEST_MEMBER_INFO is handled without
     * checking for RESULT_OK.
     */
    private static final int REQUEST_SELECT_MEMBERS = 101;
    private static final int REQUEST_MEMBER_INFO = 102;
    private static final int REQUEST_MANAGER_PER = 103;

    /**
     * Read from EXTRA_GROUP_ID; -1 means the extra was absent, and setup is aborted.
     */
    private int groupId;

    private View emptyView;
    private MRefreshPullView refreshView;
    private GroupMemberAdapter2 adapter;
    private IMTeam team;
    /**
     * The current user's own member entry, set by buildMemberList; it never becomes a row, but its
     * member type is handed to the adapter.
     */
    private IMTeamMember selfMember;
    /**
     * Type 0 is built from cached members only; any other value loads member pages over the
     * network first.
     */
    private int groupType;
    /**
     * Set from GroupMemberUtils.isNormalGroupType; when true, lists are sorted after building and
     * load-more is turned off.
     */
    private boolean isLargeGroup;
    /**
     * Next page to request; it advances only after a non-null response, so after a null response
     * the same page is requested again.
     */
    private int pageIndex = 0;
    private int clickedItemId;
    /**
     * Row last opened in the user card, -1 before any click; onActivityResult refreshes it when
     * the card returns.
     */
    private int clickedPosition = -1;
    private SwipeManager memberSelector;
    private LastSeenManager.RefreshListener lastSeenListener;
    private final long selfUid = CurrentUser.getUserId();
    /**
     * Running list-building tasks, keyed by their callback's hashCode, so finish and
     * unregisterListeners can cancel them and each task can drop itself in onFinish.
     */
    private Map<Integer, TaskRunner.TaskCallback> pendingTasks = new HashMap<>();
    private ImageView moreButton;
    /**
     * Starts true so the first load-more pull requests a page; afterwards it mirrors the last
     * response's getHasRemaining.
     */
    private boolean hasMoreData = true;
    /**
     * Administrators other than the current user; null until the first successful build, and
     * replaced by each later build.
     */
    private List<MemberItemModel> memberList;

    /**
     * Handles the two manually triggered group events subscribed in registerListeners, dispatching
     * on the event's target string.
     */
    EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            try {
                // Events whose delay field differs from the current user id are dropped.
                if (event.delay != selfUid) return;

                String eventObserverTag = String.valueOf(event.target);

                if (TextUtils.isEmpty(eventObserverTag)) {
                    LogUtils.error(TAG, "push onEvent error eventType == null");
                    return;
                }

                switch (eventObserverTag) {
                    case "GROUP-SET_ADMIN-MANUALLY":
                        onAdminChanged((TeamMemberInfo) event.payload);
                        break;
                    case "GROUP-REMOVE-MEMBER-MANUALLY":
                        Object payload = event.payload;
                        // Only a List payload is passed on; its items are matched against rows by
                        // equality in removeMembersFromList.
                        if (payload != null && payload instanceof List) {
                            removeMembersFromList((List) payload);
                        }
                        break;
                    default:
                        LogUtils.error(TAG, "not support group msg " + eventObserverTag);
                        break;
                }

            } catch (Exception e) {
                // Any exception here, such as a failed cast of the admin payload, is logged and
                // not rethrown.
                LogUtils.error(TAG, "onEvent error " + e.getMessage());
            }
        }

        @Override
        public void onObserverException(String errMsg) {
            GroupLogUtil.error(TAG, "onObserverException error " + errMsg);
        }
    };

    /**
     * Cancels each tracked build task and empties the map; a second call finds nothing to cancel.
     */
    private void cancelPendingTasks() {
        for (TaskRunner.TaskCallback task : pendingTasks.values()) {
            task.cancel();
        }
        pendingTasks.clear();
    }

    /**
     * The group id is the only extra, read back by loadGroupFromIntent.
     */
    public static Intent newIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupSetManagerActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    /**
     * Returns true only when the intent carries a group id and GroupManager knows that group; on
     * success it sets team, groupType and isLargeGroup, which every later step reads.
     */
    private boolean loadGroupFromIntent() {
        if (getIntent() != null) {
            groupId = getIntent().getExtras().getInt(EXTRA_GROUP_ID, -1);
            if (groupId == -1) {
                LogUtils.error(TAG, "initData: error groupId == -1");
                return false;
            } else {
                team = GroupManager.getInstance().getGroupWithOption(selfUid, groupId, true);
                if (team == null) {
                    LogUtils.error(TAG, "initData: error imTeam == null, groupId: " + groupId);
                    return false;
                } else {
                    groupType = team.getGroupType();
                    isLargeGroup = GroupMemberUtils.isNormalGroupType(team);
                    return true;
                }
            }
        } else {
            LogUtils.error(TAG, "initData: error getIntent() == null");
            return false;
        }
    }

    private void setupAddButton() {
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // memberList excludes the current user, so the group is all admins once the admin
                // count reaches the member count minus one: with 5 members and 4 admins, 4 >= 5 -
                // 1, and only the toast is shown.
                int memberCount = memberList.size();
                int groupMemberCount = team.getMembers().size();
                if (memberCount >= groupMemberCount - 1) {
                    //全部群成员都是管理,无法继续添加
                    PopTipUtils.showShortToastRes(R.string.group_all_is_admin_now);
                } else {
                    // The uids of current admins and of the current user, narrowed from long to
                    // int, go to the picker; its chosen uids come back under
                    // REQUEST_SELECT_MEMBERS.
                    List<Integer> uids = new ArrayList<>();
                    for (MemberItemModel item : memberList) {
                        if (item.getMember() != null) {
                            uids.add((int) item.getMember().getUid());
                        }
                    }
                    uids.add((int) selfUid);
                    startActivityForResult(GroupMemberListActivity.createOperateIntent(
                            GroupSetManagerActivity.this,
                            team.getId(),
                            2,
                            uids
                    ), REQUEST_SELECT_MEMBERS);
                }
            }
        });
    }

    private void loadMembers() {
        // Type 0 builds synchronously from the cached map; other types fetch pages first and reach
        // onMembersLoaded through loadMemberListTask.
        if (groupType == 0) {
            onMembersLoaded(buildMemberList());
        } else {
            requestMembersFromNetwork();
        }
    }

    /**
     * A null list means the screen was finishing or the current user was not among the members;
     * the dialog then closes the screen.
     */
    private void onMembersLoaded(List<MemberItemModel> loadedMembers) {
        if (loadedMembers == null) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error),
                    (DialogInterface dialog, int which) -> onLoadErrorDismissed(dialog, which))
                    .show();
            return;
        } else {
            memberList = loadedMembers;
        }

        // initViews must run before setupAddButton, because it replaces moreButton with the new
        // ImageView that receives the click listener.
        initViews();

        setupAddButton();

        // Each completed page passes through here, so views, adapter and listeners are set up
        // again with the rebuilt list.
        registerListeners();
    }

    /**
     * Walks team's member map, keeps every Manager-type member except the current user, and
     * records the current user's entry in selfMember. In an anonymous group the current user is
     * matched by team.getSelfUid() instead of the account id. Returns null if the activity
     * finishes during the walk or if the current user is not found. It runs directly for type 0
     * and inside the TaskRunner task otherwise.
     */
    @Nullable
    private List<MemberItemModel> buildMemberList() {
        List<MemberItemModel> loadedMembers = new ArrayList<>();

        long uid = selfUid;
        if (team.isAnonymous()) {
            uid = team.getSelfUid();
        }

        for (Map.Entry<Long, IMTeamMember> entry : team.getMembers().entrySet()) {
            // Checked on every entry, so the walk stops as soon as the screen is finishing.
            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this)) {
                return null;
            }
            IMTeamMember member = entry.getValue();
            if (member.getUid() == uid) {
                selfMember = member;
            } else {
                int type = member.getMemberType();
                if (type == TeamMemberType.Manager.getValue()) {
                    loadedMembers.add(new MemberItemModel(member));
                }
            }
        }

        if (selfMember == null) {
            LogUtils.error(TAG, "initMemberListInner: error selfMember == null, selfUid: " + uid);
            return null;
        }

        if (isLargeGroup) {//只有大型群需要排序
            TeamUtils.sortMemberList(selfUid, loadedMembers, team.isAnonymous());
        }

        return loadedMembers;
    }

    /**
     * Replaces the toolbar's right slot with an add icon, builds GroupMemberAdapter2 over
     * memberList with the current user's member type, and configures load-more and the empty view.
     */
    private void initViews() {
        refreshView = findViewById(R.id.mr);
        // This lookup of moreButton is overwritten a few lines below; only the created ImageView
        // is ever used.
        moreButton = findViewById(R.id.iv_action_bar_more);
        emptyView = findViewById(R.id.view_empty);

        FrameLayout flTitleRight = findViewById(R.id.fl_title_right);
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.common_gray_add);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dp_23),
                getResources().getDimensionPixelSize(R.dimen.dp_23));
        params.gravity = Gravity.CENTER;
        // Clearing the slot and zeroing its padding leaves the icon as the only child, centred at
        // 23dp square.
        flTitleRight.removeAllViews();
        flTitleRight.setPadding(0, 0, 0, 0);
        flTitleRight.addView(moreButton, params);

        int myUid = GroupMemberUtils.findUidOfSelf(selfUid, Integer.parseInt(team.getId()));
        int memberType = TeamMemberType.Normal.getValue();
        // Without selfMember the adapter is given the Normal member type.
        if (selfMember != null) {
            memberType = selfMember.getMemberType();
        }

        memberSelector = new SwipeManager();
        adapter = new GroupMemberAdapter2(
                this, memberList, memberType, myUid, false, false, false, memberSelector, team.isAnonymous(), team.isPartialAnonymous(), Integer.valueOf(team.getId())
        );
        adapter.setCanSetAdmin(true);
        adapter.setItemClickListener(new GroupMemberAdapter2.OnMemberActionListener() {

            @Override
            public void onItemClick(View item, int position) {
                // Positions outside memberList are logged and ignored.
                if (position < 0 || position > memberList.size() - 1) {
                    GroupLogUtil.error(TAG, "member item click error pos < 0 || pos > managerList.size() - 1");
                    return;
                }

                MemberItemModel group = memberList.get(position);
                // The position is kept for the refresh in onActivityResult; clickedItemId takes
                // the avatar view's hashCode, or stays 0 when the row has no avatar.
                clickedPosition = position;
                clickedItemId = 0;
                ViewGroup vg = (ViewGroup) item;
                if (vg != null && vg.getChildCount() > 0) {
                    View avatar = vg.findViewById(R.id.civ);
                    if (avatar != null) {
                        clickedItemId = avatar.hashCode();
                    }
                }
                // The row id is parsed as a long uid, so a non-numeric id throws
                // NumberFormatException.
                startActivityForResult(
                        UsercardNavigator.createIntent(
                                GroupSetManagerActivity.this,
                                Long.parseLong(group.getId()),
                                team.getId(),
                                "group"
                        ),
                        REQUEST_MEMBER_INFO
                );
            }

            @Override
            public void onItemLongClick(View item, int position) {
            }

            @Override
            public void onSetAdmin(int position, boolean isChecked) {
                // Only unchecking demotes; checking a row does nothing here.
                if (!isChecked) {
                    removeAdmin(position, (int) memberList.get(position).getMember().getUid());
                }
            }

            @Override
            public void onKickOut(int position) {
            }

            @Override
            public void onRemoveAdmin(int position) {
                // Opens the admin permission screen; if it reports a removal, onActivityResult
                // drops the row by uid.
                startActivityForResult(GroupManagerPerActivity.newIntent(GroupSetManagerActivity.this, memberList.get(position)), REQUEST_MANAGER_PER);
            }

        });
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        refreshView.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.transparent));
        refreshView.getRecyclerView().setItemAnimator(null);
        // Pull-to-refresh is off; load-more is offered only when isLargeGroup is false.
        refreshView.setAllowRefresh(false);
        refreshView.setAllowLoad(!isLargeGroup);
        refreshView.setLoadListener(new MRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // With no pages left, the pull is reset and a toast is shown instead of a request.
                if (hasMoreData) {
                    requestMembersFromNetwork();
                } else {
                    PopTipUtils.showToastRes(R.string.media_content_null, true);
                    refreshView.resetPullPosition();
                }
            }
        });

        emptyView.setVisibility(memberList.size() > 0 ? View.GONE : View.VISIBLE);

        // Only onChanged is overridden, so the empty view follows whole-set notifications, such as
        // the one in removeMembersFromList, but not the single insert and remove notifications in
        // onAdminChanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(memberList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });

        // The add button is hidden while GroupMemberUtils reports the admin limit reached for this
        // team.
        updateAddButtonVisibility();
    }

    /**
     * Each dismiss handler closes the dialog and then the activity, since the screen cannot work
     * without group data.
     */
    private void onLoadErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onInitErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onMemberErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Requests page pageIndex of the group's members over TCP. A successful page is merged into
     * team's member map and handed to fetchLastSeen. An error or exception, on the first page or a
     * later one, shows the dialog that closes the screen. Every callback returns early once the
     * activity is finishing.
     */
    private void requestMembersFromNetwork() {
        ReqManager.getInstance(selfUid).listGroupMembersByPage(groupId, pageIndex, true,
                new TcpReqObserver<ListGroupMembersByPageResp>(true) {
                    @Override
                    public void onSuccess(ListGroupMembersByPageResp resp) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSetManagerActivity.this)) {
                            return;
                        }

                        if (resp == null) {
                            LogUtils.error(TAG, "obtainAdminsInSuper onSuccess: error resp == null");
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                            return;
                        }

                        pageIndex++;
                        hasMoreData = resp.getHasRemaining();

                        Map<Long, IMTeamMember> map = team.getMembers();
                        List<Integer> lastSeenUids = new ArrayList<>();
                        List<GroupMember> list = resp.getMembersList();
                        for (GroupMember groupMember : list) {
                            // Members flagged deleted, or whose user is deleted, are skipped: they
                            // are neither added nor removed from the map.
                            if (!groupMember.getDeleted() && !groupMember.getUserDeleted()) {
                                IMTeamMember member = TeamUtils.fillTeamMember(selfUid, groupId, groupMember, null, null);
                                IMTeamMember oldMember = map.get(member.getUid());
                                // The fresh entry replaces the cached one; the old entry is kept
                                // only to copy its last-seen value.
                                map.put(member.getUid(), member);

                                UserLastSeen oldLastSeen;
                                // A recognized cached last-seen value is carried over; otherwise
                                // the uid is queued for a query. For example, a page of three
                                // members where one has a recognized cached value queues two uids.
                                if (oldMember != null && (oldLastSeen = oldMember.getLastSeen()) != null && oldLastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                                    member.setLastSeen(oldLastSeen);
                                } else {
                                    lastSeenUids.add((int) member.getUid());
                                }
                            }
                        }

                        // With an empty queue, fetchLastSeen builds the list at once.
                        fetchLastSeen(lastSeenUids);
                    }

                    @Override
                    public ListGroupMembersByPageResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                        // A parse failure is logged and null is returned instead of throwing;
                        // onSuccess checks for a null response.
                        ListGroupMembersByPageResp resp = null;
                        try {
                            resp = ListGroupMembersByPageResp.parseFrom(pkt.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.errorWithThrowable(TAG, "obtainAdminsInSuper parseFromPB: error", e);
                        }
                        return resp;
                    }

                    @Override
                    public void onError(int errCode, Packet pkt) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSetManagerActivity.this)) {
                            return;
                        }

                        String errStr = TeamUtils.getErrorMessageByCode(errCode);
                        // The error text is only logged; the user sees the generic data-error
                        // dialog.
                        LogUtils.error(TAG, "obtainMemberIdsInGroup onError: error " + errCode + ", str: " + errStr);

                        showLoadError();
                    }

                    @Override
                    public void onException(Throwable tr, boolean isTimeout) {
                        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSetManagerActivity.this)) {
                            return;
                        }

                        LogUtils.error(TAG, "obtainMemberIdsInGroup onException");

                        showLoadError();
                    }
                });
    }

    /**
     * An empty uid list skips the query and builds the list straight away. onLastSeenReady
     * builds the list; onMessage, which follows every failure, logs and then builds it as well.
     */
    private void fetchLastSeen(List<Integer> lastSeenUids) {
        if (lastSeenUids.isEmpty()) {
            loadMemberListTask();
        } else {
            LastSeenManager.getInstance(selfUid).queryLastSeen(true, lastSeenUids, team, new LastSeenManager.LastSeenCallback() {
                @Override
                public void onError4(int code, String message, Object userdata) {
                    ContactLogger.log(this, code, message, userdata);
                }

                @Override
                public void onMessage(String message, Object userdata) {
                    LogUtils.error(TAG, "updateGroupMemberLastSeenFromNet onGetLastSeenFail: error getMemberListFromTcp error " + message);
                    loadMemberListTask();
                }

                @Override
                public void onContactsReady(List<ContactTag> result, Object userdata) {
                }

                @Override
                public void onLastSeenReady(List<UserLastSeen> result, Object userdata) {
                    UserLastSeen lastSeen;
                    // Null and UNRECOGNIZED entries are skipped; the rest are set on the member
                    // with the same uid in team's map, and uids missing from the map are ignored.
                    for (UserLastSeen temp : result) {
                        if (temp != null && temp.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                            lastSeen = temp;
                            IMTeamMember oldClone = team.getMembers().get((long) lastSeen.getUid());
                            if (oldClone != null) {
                                oldClone.setLastSeen(lastSeen);
                            }
                        }
                    }
                    loadMemberListTask();
                }
            });
        }
    }

    /**
     * 接受管理员任命 & 解除管理员任命
     */
    private void onAdminChanged(TeamMemberInfo eventContent) {
        if (eventContent == null) {
            LogUtils.error(TAG, "onAdminChangedEvent: error eventContent == null");
            return;
        }

        // Events for another group are ignored; team's id string is parsed as a number for the
        // comparison.
        if (eventContent.getGroupId() != Integer.valueOf(team.getId())) {
            LogUtils.error(TAG, "onAdminChangedEvent: error eventContent.getGroupid() != Integer.valueOf(imTeam.getId())");
            return;
        }

        if (memberList != null) {

            // targetIndex stays -1 when no row has the event's uid.
            int targetIndex = -1;
            for (int i = 0; i < memberList.size(); ++i) {
                MemberItemModel item = memberList.get(i);
                if (item.getMember().getUid() == eventContent.getUid()) {
                    targetIndex = i;
                    break;
                }
            }

            if (eventContent.getMemberType() == TeamMemberType.Manager.getValue()) {
                //任命管理员
                if (targetIndex == -1) {//目标成员不在原列表中,则要加进去
                    // A new admin is appended only if present in team's cached map, and without
                    // the sorting that addNewManagers applies.
                    IMTeamMember clone = team.getMembers().get((long) eventContent.getUid());
                    if (clone != null) {
                        memberList.add(new MemberItemModel(clone));
                        adapter.notifyItemInserted(memberList.size() - 1);
                    }
                }
            } else {
                //解除管理员
                if (targetIndex != -1) {
                    memberList.remove(targetIndex);
                    adapter.notifyItemRemoved(targetIndex);
                }
            }
        }
    }

    /**
     * Drops each row whose member equals an entry of removeList; rows without a member are kept.
     * The iterator's remove lets the list shrink while it is walked. A single notifyDataSetChanged
     * follows only if a row was removed, and through the observer it also updates the empty view.
     */
    private void removeMembersFromList(List<IMTeamMember> removeList) {
        if (removeList == null || removeList.size() == 0) {
            return;
        }

        boolean needUpdate = false;
        if (memberList != null) {

            Iterator<MemberItemModel> iterator = memberList.iterator();
            while (iterator.hasNext()) {
                MemberItemModel item = iterator.next();
                if (item != null && item.getMember() != null) {
                    if (removeList.contains(item.getMember())) {
                        needUpdate = true;
                        iterator.remove();
                    }
                }
            }
        }

        if (needUpdate) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the admin list in a TaskRunner task and passes it to onMembersLoaded unless the
     * screen is finishing. The task is put into pendingTasks under its hashCode before start, so
     * cancelPendingTasks can stop it and onFinish, using the same key, can remove it.
     */
    private void loadMemberListTask() {
        final TaskRunner.TaskCallback taskCallback = new TaskRunner.TaskCallback(null) {

            @Override
            public Object run(Object input) {
                return buildMemberList();
            }

            @Override
            public void onResult(Object result) {
                // Results that arrive after the screen starts finishing are dropped.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSetManagerActivity.this)) {
                    return;
                }
                List<MemberItemModel> loadedMembers = (List<MemberItemModel>) result;
                onMembersLoaded(loadedMembers);
            }

            @Override
            public void onInterrupted(Object reason) {
                LogUtils.error(TAG, "initMemberList onInterrupted: error " + reason);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupSetManagerActivity.this)) {
                    return;
                }
                // The UI work is posted to the main thread: the wait dialog is closed and an error
                // dialog is shown that finishes the screen.
                ApplicationUtil.runOnMain(() -> {
                    dismissWaitDialogAsync();
                    GroupUtils.buildMessageDialog(
                            GroupSetManagerActivity.this,
                            getString(R.string.common_data_error),
                            (DialogInterface dialog, int which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
                });
            }

            @Override
            public void onFinish() {
                pendingTasks.remove(this.hashCode());
            }
        };
        taskCallback.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        taskCallback.setMainResult(true);
        // The loading dialog is dismissed before the build starts.
        dismissLoadingDialog();
        pendingTasks.put(taskCallback.hashCode(), taskCallback);
        taskCallback.start();
    }

    /**
     * Appends a row for each picked uid that exists in team's member map and skips the others. A
     * null or empty list changes no rows but still refreshes the empty view and the add button.
     */
    private void addNewManagers(@Nullable List<Integer> memberUids) {
        if (memberUids != null && !memberUids.isEmpty()) {
            boolean modified = false;

            for (int memberUid : memberUids) {
                IMTeamMember member = team.getMembers().get((long) memberUid);
                if (member != null) {
                    modified = true;
                    memberList.add(new MemberItemModel(member));
                }
            }

            if (modified) {
                // Sorting and the adapter refresh happen only when at least one row was added.
                if (isLargeGroup) {
                    //只有大型群需要排序
                    TeamUtils.sortMemberList(selfUid, memberList, team.isAnonymous());
                }
                adapter.reloadPermissions();
            }
        }

        emptyView.setVisibility(memberList.size() > 0 ? View.GONE : View.VISIBLE);

        // Rechecked because the new admins may have reached the limit.
        updateAddButtonVisibility();
    }

    /**
     * Attaches a last-seen listener and subscribes eventObserver to both manual group events.
     */
    private void registerListeners() {
        // 综合最近上线时间
        if (lastSeenListener != null) {
            // onMembersLoaded can run once per page, so the earlier listener is removed before a
            // new one is added.
            LastSeenManager.getInstance(selfUid).removeRefreshLastSeenListener(lastSeenListener);
        }
        lastSeenListener = new LastSeenManager.RefreshListener() {
            private void refreshVisibleItems() {
                // Skipped while the RecyclerView is computing a layout, since notifying the
                // adapter then makes RecyclerView throw.
                if (refreshView != null && refreshView.getRecyclerView() != null && !refreshView.getRecyclerView().isComputingLayout()) {
                    if (memberList.size() > 0) {
                        // Every row is marked changed with a payload object, which asks for a
                        // partial rebind instead of a full one.
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new Object());
                    }
                }
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onConnectionChanged(boolean isConnected) {
                // Only connection changes refresh rows, posted to the UI thread; onRefresh does
                // nothing.
                runOnUiThread(() -> refreshVisibleItems());
            }
        };
        LastSeenManager.getInstance(selfUid).addRefreshLastSeenListener(lastSeenListener);

        EventBus.getInstance().subscribe("GROUP-SET_ADMIN-MANUALLY", observerTag, false, eventObserver);
        EventBus.getInstance().subscribe("GROUP-REMOVE-MEMBER-MANUALLY", observerTag, false, eventObserver);
    }

    /**
     * Asks GroupManager to demote the member with uid mUid. The row's position travels in
     * AdminCallback and comes back as args[0]. On success that row is removed only if the position
     * is still within memberList, so removal goes by the captured position, not by uid.
     */
    private void removeAdmin(int position, int mUid) {
        GroupManager.getInstance().setGroupAdminDefaultRank(selfUid, Integer.valueOf(team.getId()),
                mUid, false, true, GroupMemberListActivity.class.getSimpleName(), new GroupManager.AdminCallback(position) {
                    @Override
                    public void onSuccess(long resultCode, Object customParam) {
                        PopTipUtils.showShortToastRes(R.string.update_success);

                        int pos = -1;
                        if (args != null && args.length > 0) {
                            pos = (int) args[0];
                            if (pos >= 0 && pos < memberList.size()) {
                                memberList.remove(pos);
                                adapter.reloadPermissions();
                            }
                        }
                        // The empty view is set directly here, because no whole-set notification
                        // is issued.
                        emptyView.setVisibility(memberList.size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String errMsg) {
                        GroupLogUtil.error(TAG, "removeAdmin onGroupAdminsSetError error " + errMsg);
                        // On failure only a toast is shown, and the row stays.
                        PopTipUtils.showShortToastRes(R.string.str_option_fail);
                    }
                });
    }

    private void showLoadError() {
        GroupUtils.buildMessageDialog(
                GroupSetManagerActivity.this,
                getString(R.string.group_data_error),
                (DialogInterface dialog, int which) -> onMemberErrorDismissed(dialog, which))
                .show();
    }

    /**
     * Releases what registerListeners attached and cancels pending build tasks; called from
     * onDestroy.
     */
    private void unregisterListeners() {
        LastSeenManager.getInstance(selfUid).removeRefreshLastSeenListener(lastSeenListener);

        EventBus.getInstance().unsubscribe("GROUP-SET_ADMIN-MANUALLY", observerTag);
        EventBus.getInstance().unsubscribe("GROUP-REMOVE-MEMBER-MANUALLY", observerTag);

        cancelPendingTasks();//注销事件监听时, 停止已经开始的异步任务
    }


    /**
     * 刷新管理数量限制
     */
    private void updateAddButtonVisibility() {
        moreButton.setVisibility(GroupMemberUtils.isManagerLimitReached(selfUid, team) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Tasks are cancelled on finish as well as in onDestroy; the second call finds the map
        // already empty.
        cancelPendingTasks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user-card result is handled whatever its resultCode, refreshing the clicked row if
        // its position is still valid.
        if (requestCode == REQUEST_MEMBER_INFO) {
            if (clickedPosition >= 0 && clickedPosition <= adapter.getItemCount() - 1) {
                //刷新点击选中的条目
                adapter.refreshItem(clickedPosition);
            }
            return;
        }

        // The picker and permission results are applied only with RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_SELECT_MEMBERS) {
            if (data != null) {
                // The picker returns the new admin uids under "result_new_manager_list".
                List<Integer> addiveList = (List<Integer>) data.getSerializableExtra("result_new_manager_list");
                addNewManagers(addiveList);
            }
        } else if (requestCode == REQUEST_MANAGER_PER) {
            // The permission screen reports a removal flag and the uid, which defaults to -1 when
            // absent.
            boolean removeAdmin = data.getBooleanExtra("result_remove_admin", false);
            int uid = data.getIntExtra("result_uid", -1);
            if (removeAdmin) {
                // 具体删除
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getMember().getUid() == uid) {
                        memberList.remove(i);
                        adapter.reloadPermissions();
                        break;
                    }
                }
                updateAddButtonVisibility();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_manager);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView textEntry = (TextView) getToolbar().findViewById(R.id.tv_toolbar_title);
        textEntry.setText(R.string.group_administrator);

        // If the group cannot be resolved from the intent, a dialog that closes the screen is
        // shown and nothing is loaded.
        if (!loadGroupFromIntent()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error),
                    (DialogInterface dialog, int which) -> onInitErrorDismissed(dialog, which))
                    .show();
            return;
        }

        loadMembers();
    }

    @Override
    protected void onDestroy() {
        // Listeners and tasks are released before the base class is torn down.
        unregisterListeners();
        super.onDestroy();
    }
}
