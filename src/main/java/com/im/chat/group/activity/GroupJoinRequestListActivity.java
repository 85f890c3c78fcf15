/*
 * Shows the pending join requests of one group, lets the user filter them by text, and lets the
 * user accept or delete each one. onCreate validates the intent and loads local records, then
 * builds the list, attaches listeners and subscribes to the event bus. allPendingItems holds every
 * row, and displayedItems is the filtered subset handed to the adapter; both hold the same row
 * objects. An update event reloads local data, reapplies the search text and asks the server for
 * records that patch matching rows in place.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.adapter.GroupPendingUsersAdapter;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.PendingMemberInfo2;
import com.im.chat.group.model.PendingMemberItemModel;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.widget.SwipeManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.RequestActivity;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;

import im.PendingGroupMember;
import im.group.HandlePendingGroupMembersReq;
import im.group.HandlePendingGroupMembersResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群申请列表页面
 *
 */

public class GroupJoinRequestListActivity extends GroupBaseActivity {
    private final String tag = getClass().getSimpleName();

    /**
     * getStartIntent stores the group id under this key and initData reads it back.
     */
    private static final String EXTRA_GROUP_ID = "extra_param_group_id";
    /**
     * onActivityResult handles a result only when it carries this request code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_CONTACT = 102;

    private int groupId;
    private String groupDialogId;
    private RecyclerView recyclerView;
    private EditText searchView;
    private ViewGroup emptyView;
    private GroupPendingUsersAdapter adapter;
    /**
     * Appending this instance's hash code gives each activity instance its own subscription key,
     * so onDestroy removes only this instance's subscription under the shared event name.
     */
    private final String eventKey = EventBus.makeKey(getClass(), "registerEvent") + hashCode();
    private IMTeam imTeam;
    private long currentUserId;
    private EventBus.EventCallback eventListener;
    private int selectedPosition = -1; //加群申请列表，被选中的好友条目
    private List<PendingMemberItemModel> allPendingItems = new ArrayList<>(); // 保存所有 UIBean，用于搜索过滤
    /**
     * This list is cleared and refilled but never reassigned, because this object was passed to
     * the adapter in initViews.
     */
    private List<PendingMemberItemModel> displayedItems = new ArrayList<>(); // 保存当前展示的数据

    public GroupJoinRequestListActivity() {
        super();
        // The user id is read once, at construction, and every load, request and event check on
        // this screen uses this value.
        this.currentUserId = CurrentUser.getUserId();
        this.eventListener = new JoinRequestEventListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join_request_list);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView)getToolbar().findViewById(R.id.tv_toolbar_title)).setText(R.string.chat_request_list);
        // If the intent or group data is unusable, a dialog whose button dismisses and finishes
        // the activity is shown and the method returns before any view lookup, so no listener or
        // subscription exists in that case.
        if(!initData()){
            GroupUtils.buildMessageDialog(this,
                    getString(R.string.group_data_error), (d, which) -> {
                        d.dismiss();
                        finish();
                    }).show();
            return;
        }
        // The order matters: initViews creates searchView and adapter, and registerListeners uses
        // both, so swapping the calls would dereference null fields.
        initViews();
        registerListeners();
        subscribeEvents();
    }

    /**
     * Returns false on a missing intent, a missing or non-positive group id (no extra gives the
     * default -1), or no cached team. Only on success does it fill both item lists, so the adapter
     * built later starts with rows.
     */
    private boolean initData() {
        if (null == getIntent()) {
            LogUtils.error(tag, "initData: error getIntent == null");
            return false;
        }
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        if (groupId <= 0) {
            LogUtils.error(tag, "initData: error groupId <= 0, groupId: " + groupId);
            return false;
        }
        groupDialogId = TeamUtils.buildGroupDialogId(groupId);
        imTeam = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
        if (null == imTeam) {
            LogUtils.error(tag, "initData: error imTeam == null");
            return false;
        }
        loadLocalData();
        return true;
    }

    private void registerListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });
        // Only notifyDataSetChanged reaches onChanged, and notifyItemChanged goes to a different
        // callback. Nothing toggles the empty view before the first full refresh.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // This checks displayedItems rather than allPendingItems, so a search with no hits
                // also shows the empty view.
                if (displayedItems.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        searchView = findViewById(R.id.searchView);
        emptyView = findViewById(R.id.vg_empty);
        // Every callback indexes displayedItems by adapter position, so positions refer to the
        // filtered list, not to allPendingItems.
        adapter = new GroupPendingUsersAdapter(currentUserId, this, displayedItems, new SwipeManager(), true, getString(R.string.contact_friend_pending), new GroupPendingUsersAdapter.PendingUserListener() {
            @Override
            public void onItemClick(int pos) {
                openRequestDetail(displayedItems.get(pos), pos);
            }

            @Override
            public void onReviewClick(int pos) {
                handlePendingUser(displayedItems.get(pos).getGroupId(), displayedItems.get(pos).getMember(), HandlePendingGroupMembersReq.Action.ACCEPT);
            }

            @Override
            public void onDeleteClick(int pos) {
                handlePendingUser(displayedItems.get(pos).getGroupId(), displayedItems.get(pos).getMember(), HandlePendingGroupMembersReq.Action.DELETE);
            }

            @Override
            public void onItemSelectChanged(int pos) {

            }

            @Override
            public void onItemLongClick(int pos) {

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null); //关闭局部更新动画
        searchView.setHint(R.string.group_member_search_hint);

    }

    /**
     * The filtered-list position is remembered so that updateItemByResult can find this row again
     * when a result comes back.
     */
    private void openRequestDetail(PendingMemberItemModel pendingItem, int viewListPos) {
        selectedPosition = viewListPos;
        RequestActivity.launchPendingMember(this, pendingItem.getMember());

    }

    private void subscribeEvents() {
        EventBus.getInstance().subscribe("GROUP-PENDING-USER-UPDATE", eventKey, false, eventListener);

    }

    private void unsubscribeEvents() {
        EventBus.getInstance().unsubscribe("GROUP-PENDING-USER-UPDATE", eventKey);
    }

    // 事件回调入口，异常原样向上抛出
    public static void dispatchEvent(GroupJoinRequestListActivity activity, EventBus.Event event) {
        // Any Throwable from the handler, checked ones included, is rethrown unchanged through
        // sneakyThrow, so the caller sees the original exception rather than a wrapper.
        try {
            activity.onEventReceived(event);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast lets the compiler infer T as RuntimeException at the call site, so a
     * checked exception can be thrown without being declared. The method never returns normally;
     * its return type only lets callers write throw in front of it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void onEventReceived(EventBus.Event event) throws InterruptedException {
        // Events whose delay field differs from the current user id are dropped before anything
        // else runs.
        if (event.delay != currentUserId) return;
        try {
            switch (String.valueOf(event.target)) {
                case "GROUP-PENDING-USER-UPDATE": {
                    // A null or non-List payload only logs and breaks out. The cast below is
                    // unchecked, so an element of another type surfaces as a ClassCastException at
                    // get(0), and the outer catch logs it.
                    if (null == event.payload || !(event.payload instanceof List)) {
                        LogUtils.error(tag, "KGroupPendingUserUpdate event.eventContent == null || !(event.eventContent instanceof List)"
                        );
                        break;
                    }
                    List<PendingMemberInfo2> pendingMemberInfoList = (List) (event.payload);
                    if (null == pendingMemberInfoList || pendingMemberInfoList.isEmpty()) {
                        return;
                    }
                    // Only the first element's group id decides whether the whole batch belongs to
                    // this group; an empty list has already returned above.
                    if (pendingMemberInfoList.get(0).getMember().getGroupId() != groupId)
                        return; //非当前群，不处理
                    reloadData();
                    break;
                }
                default:
                    LogUtils.warn(tag, "unsupported event: " + event.target);
            }
        } catch (Exception exception) {
            LogUtils.errorWithThrowable(tag, "onEventObserver exception", exception);
        }
    }

    /**
     * Rebuilds both lists from this group's local records whose type is JOIN_BY_TOKEN and whose
     * state is PENDING or READ, newest first. Each row object goes into both lists, so later
     * in-place edits show in both. The adapter is not notified here; reloadData relies on
     * filterItems for that.
     */
    private void loadLocalData() {
        displayedItems.clear();
        allPendingItems.clear();
        List<PendingGroupMember> pendingMembers = GroupPermissionManager.getInstance().obtainPendingMembers(currentUserId, groupId, PendingGroupMember.Type.JOIN_BY_TOKEN);
        List<PendingGroupMember> pendingMembers_notDisplay = new ArrayList<>(pendingMembers.size());
        for (PendingGroupMember it : pendingMembers) {
            if (it.getState() == PendingGroupMember.State.PENDING || it.getState() == PendingGroupMember.State.READ) {
                pendingMembers_notDisplay.add(it);
            }
        }
        // Collections.sort is stable, so records with equal create times keep the order the
        // manager returned them in.
        Collections.sort(pendingMembers_notDisplay, (o1, o2) -> compareCreateTime(o1, o2));
        for (PendingGroupMember pendingMember : pendingMembers_notDisplay) {
            final PendingMemberItemModel member = GroupUtils.buildPendingMemberItem(currentUserId, getResources(), pendingMember);
            displayedItems.add(member);
            allPendingItems.add(member);
        }
    }

    /**
     * Orders rows by create time, newest first. For create times 100 and 200, 100 is smaller, so
     * the method returns 1 and 100 sorts after 200. Comparing rather than subtracting keeps large
     * long values from overflowing into the wrong sign.
     */
    private static int compareCreateTime(PendingGroupMember o1, PendingGroupMember o2) {
        if (o1.getCreateTime() != o2.getCreateTime()) {
            return o1.getCreateTime() < o2.getCreateTime() ? 1 : -1;
        } else {
            return 0;
        }
    }

    private void reloadData() {
        // Local data is loaded first. The current search text is then reapplied so the screen does
        // not fall back to the unfiltered list, and the server refresh patches rows later,
        // asynchronously.
        loadLocalData();
        filterItems(searchView.getText().toString());
        refreshFromServer();
    }

    private void refreshFromServer() {
        // The refresh is requested per user, not per group, so the results are narrowed to this
        // group inside the callback.
        GroupPermissionManager.getInstance().refreshPendingMembers(currentUserId, new GroupPermissionManager.PendingListCallback() {
            @Override
            public void onSuccess(List<PendingGroupMember> pendingGroupMembers) {
                if (pendingGroupMembers == null) {
                    LogUtils.error(tag, "refreshData onSuccess: pendingGroupMembers == null");
                    return;
                }
                // The callback can arrive after the screen has closed. Both checks skip work on a
                // finished or destroyed activity; the second one covers the time spent building
                // rows in the loop.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupJoinRequestListActivity.this)) {
                    LogUtils.error(tag, "onSuccess: 1 act finished");
                    return;
                }
                Map<Integer, PendingMemberItemModel> uiBeanMap = new HashMap<>();
                Map<Integer, PendingMemberItemModel> uiBeanMap_1 = new HashMap<>();
                // Rows are keyed by getGroupId(), and when a key repeats, the last row put wins.
                for (PendingMemberItemModel bean : GroupJoinRequestListActivity.this.allPendingItems) {
                    uiBeanMap.put(bean.getGroupId(), bean);
                }
                boolean hasDataUpdated = false;
                for (PendingGroupMember pendingGroupMember : pendingGroupMembers) {
                    PendingMemberItemModel newBean = GroupUtils.buildPendingMemberItem(currentUserId, getResources(), pendingGroupMember);
                    // Server records of another type or group are ignored, and records with no
                    // matching row are not added. This refresh therefore only updates rows already
                    // listed and never adds or removes any.
                    if (pendingGroupMember.getType() == PendingGroupMember.Type.JOIN_BY_TOKEN && pendingGroupMember.getGroupId() == groupId) {
                        final PendingMemberItemModel uiBean = uiBeanMap.get(pendingGroupMember.getUserInfo().getUserId());
                        if (uiBean != null) {
                            // Copying into the existing object instead of replacing it keeps the
                            // same instance in allPendingItems and displayedItems, so both lists
                            // see the new values.
                            copyItemFields(uiBean, newBean);
                            hasDataUpdated = true;
                        }
                    }
                }
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupJoinRequestListActivity.this)) {
                    LogUtils.error(tag, "onSuccess: 2 act finished");
                    return;
                }
                // The whole list is redrawn only when at least one row was actually patched.
                if (hasDataUpdated) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int reqState, String msg) {
                LogUtils.error(tag, "refreshData onError: " + reqState + ", " + msg
                );
            }
        });
    }

    /**
     * Overwrites each listed field of the on-screen row with the freshly built row's value, search
     * match type and weight included. If either argument is null, it only logs.
     */
    private void copyItemFields(PendingMemberItemModel uiBean, PendingMemberItemModel newBean) {
        if (uiBean == null || newBean == null) {
            LogUtils.error(tag, "copyUIBean: targetBean == null || sourceBean == null");
            return;
        }
        uiBean.setMember(newBean.getMember());
        uiBean.setSelected(newBean.isSelected());
        uiBean.setName(newBean.getName());
        uiBean.setNoteName(newBean.getNoteName());
        uiBean.setGroupNickName(newBean.getGroupNickName());
        uiBean.setEnable(newBean.isEnable());
        uiBean.setCanShowIdentity(newBean.isCanShowIdentity());
        uiBean.setIdentity(newBean.getIdentity());
        uiBean.setGroupId(newBean.getGroupId());
        uiBean.setSearchMatchType(newBean.getSearchMatchType());
        uiBean.setSearchOrderWeight(newBean.getSearchOrderWeight());
    }

    private void handlePendingUser(int userId, PendingGroupMember member, HandlePendingGroupMembersReq.Action action) {
        // The request carries this screen's groupId and a single id wrapped in a one-element list.
        HandlePendingGroupMembersReq request = HandlePendingGroupMembersReq.newBuilder().setGroupId(groupId).addAllUserId(Arrays.asList(userId)).setAction(action).build();
        ReqManager.getInstance(currentUserId).handlePendingGroupMembers(request, new TcpReqObserver<HandlePendingGroupMembersResp>(true) {
            @Override
            public HandlePendingGroupMembersResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // A parse failure is logged and yields null instead of throwing, and onSuccess
                // treats a null response as a data error.
                HandlePendingGroupMembersResp result = null;
                try {
                    result = HandlePendingGroupMembersResp.parseFrom(packet.getContent());
                } catch (Exception e) {
                    LogUtils.error(tag, "deleteOrAcceptUser parseFromPB: exception error " + e.getMessage());
                }
                return result;
            }

            @Override
            public void onSuccess(HandlePendingGroupMembersResp resp) {
                if (resp == null) {
                    LogUtils.error(tag, "deleteOrAcceptUser onSuccess: resp == null"
                    );
                    PopTipUtils.showShortToastRes(R.string.group_data_error);
                    return;
                }
                if (resp.getPendingMembersList() == null) {
                    LogUtils.error(tag, "deleteOrAcceptUser onSuccess: resp.getPendingMembersList() == null"
                    );
                    PopTipUtils.showShortToastRes(R.string.group_data_error);
                    return;
                }
                // The local record is derived from the member passed in, not from the response.
                // DELETE marks it deleted, any other action marks it ACCEPTED, and this
                // one-element list is written back to the pending-member cache.
                List<PendingGroupMember> pendingMembers = new ArrayList<>();
                Map<Integer, PendingGroupMember> pendingMemberMap = new HashMap<>();
                final PendingGroupMember.Builder builder = PendingGroupMember.newBuilder(member);
                if (action == HandlePendingGroupMembersReq.Action.DELETE) {
                    builder.setDeleted(true);
                } else {
                    builder.setState(PendingGroupMember.State.ACCEPTED);
                }
                pendingMembers.add(builder.build());
                GroupPermissionManager.getInstance().updatePendingMembers(currentUserId, pendingMembers, false);

                // Removing the row also calls notifyDataSetChanged, which shows the empty view if
                // this was the last displayed row.
                removeItemById(member.getUserInfo().getUserId());

                PopTipUtils.showShortToastRes(R.string.group_operate_success);

                // Only an accept refetches group info and starts the history sync; a delete stops
                // after the toast.
                if (action == HandlePendingGroupMembersReq.Action.ACCEPT) {
                    GroupManager.getInstance().getGroupInfo(currentUserId, groupId, true, null, false, new GroupManager.GroupInfoCallback() {
                        @Override
                        public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
                            // On success, the team's pending-members update time is set to its
                            // online value before the team is saved locally; a null team is
                            // ignored.
                            if (null != team) {
                                //同步待处理成员的更新时间
                                team.setPendingMembersUpdateTime(team.getPendingMembersUpdateTimeOnline());
                                //更新imTeam数据
                                GroupManager.getInstance().updateGroupInfoLocal(currentUserId, team, false);
                            }
                        }

                        @Override
                        public void onGroupInfoGetError(String error) {
                            LogUtils.error(tag, "deleteOrAcceptUser onGroupInfoGetError: error " + error
                            );
                        }
                    });
                    GroupUtils.syncHistoryAfterHandlePendingUser(currentUserId, GroupJoinRequestListActivity.this, groupDialogId, Arrays.asList(member.getUserInfo().getUserId()), null);

                }
            }

            @Override
            public void onException(Throwable throwable, boolean needReset) {
                // Both failure paths log the error and show a toast built from the failure, and
                // the row stays in the list.
                String errMsg = throwable.getLocalizedMessage();
                LogUtils.error(tag, "deleteOrAcceptUser onException error " + errMsg);
                String errorMsg = TeamUtils.getErrorMessageForThrowable(GroupJoinRequestListActivity.this, throwable);
                PopTipUtils.showShortToast(errorMsg, true);
            }

            @Override
            public void onError(int category, Packet errorPacket) {
                // The packet's cmd value is mapped to an im.Error constant, and that constant is
                // mapped to the displayed text.
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(errorPacket.getCmd()));
                LogUtils.error(tag, "deleteOrAcceptUser error " + category + " " + errorMsg);
                PopTipUtils.showShortToast(errorMsg, true);
            }

        });
    }

    /**
     * Removes at most the first matching row from each list, matched on getGroupId(), then redraws
     * the whole adapter. Breaking right after the remove keeps the loop from running on shifted
     * indices.
     */
    private void removeItemById(int uid) {
        for (int i = 0; i < displayedItems.size(); i++) {
            if (displayedItems.get(i).getGroupId() == uid) {
                displayedItems.remove(i);
                break;
            }
        }
        for (int i = 0; i < allPendingItems.size(); i++) {
            if (allPendingItems.get(i).getGroupId() == uid) {
                allPendingItems.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void filterItems(String query) {
        // An empty query restores every row in stored order and resets each row's search data.
        // Otherwise SearchHelper picks the matches from the full list. Both branches rebuild
        // displayedItems in place and notify the adapter.
        if (TextUtils.isEmpty(query)) {
            displayedItems.clear();
            for (PendingMemberItemModel item : allPendingItems) {
                item.resetSearchData();
                displayedItems.add(item);
            }
            adapter.notifyDataSetChanged();
        } else {
            displayedItems.clear();
            displayedItems.addAll(SearchHelper.searchPendingMembers(allPendingItems, query));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callers must pass a positive group id, because initData rejects zero or negative values and
     * closes the screen.
     */
    public static Intent getStartIntent(@NonNull Context context, int groupId) {
        Intent intent = new Intent(context, GroupJoinRequestListActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops the bus from delivering events to this
        // instance after it is destroyed.
        unsubscribeEvents();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen ContactBean is read from the "data" extra; a missing bean or an empty display
        // name ends handling without changes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONTACT) {
            //取出被选择的联系人信息
            ContactBean contactBean = (ContactBean) data.getSerializableExtra("data");
            if (contactBean == null) {
                LogUtils.error(tag, "onActivityResult: contactBean == null");
                return;
            }
            //更新选择列表
            if (TextUtils.isEmpty(contactBean.getDisplayName())) {
                return; //名字信息为空，不作处理
            }
            // The contact id is narrowed to int for the name lookup, and a null pair means no
            // update. The pair is applied with a null state, so only the row's name and note name
            // can change.
            final Pair<String, String> nameValues = GroupUtils.obtainDisplayNamePair(currentUserId,
                    contactBean, (int) contactBean.getContactIdL());
            if (null != nameValues) {
                updateItemByResult(contactBean.getContactIdL(), nameValues.first, nameValues.second, null);
            }
        }
    }

    /**
     * Updates the row remembered by openRequestDetail. It stops if that position is outside
     * displayedItems, if there is neither a name nor a state, or if the row now at that position
     * has a different id, which can happen when the list was filtered or reloaded in between.
     */
    private void updateItemByResult(long uid, @Nullable String newName, @Nullable String newNoteName, @Nullable PendingGroupMember.State state) {
        if ((selectedPosition < 0 || selectedPosition >= displayedItems.size())) {
            LogUtils.error(tag, "updateNameByResult: viewListPos < 0 || viewListPos >= uiBeanList.size(), viewListPos " + selectedPosition
            );
            return;
        }
        if (TextUtils.isEmpty(newName) && null == state) {
            LogUtils.error(tag, "updateByActivityResult: error TextUtils.isEmpty(name) && state == null"
            );
            return;
        }
        final PendingMemberItemModel uiBean = displayedItems.get(selectedPosition);
        if (uiBean.getGroupId() != uid) {
            LogUtils.error(tag, "updateNameByResult: uiBean.getUid() != uid, uiBean.getUid() " + uiBean.getGroupId() + " uid " + uid
            );
            return;
        }
        // The note name is only written together with a non-empty name, and it may be written as
        // null.
        if (!TextUtils.isEmpty(newName)) {
            uiBean.setName(newName);
            uiBean.setNoteName(newNoteName);
        }
        // A state equal to the row's current state changes nothing.
        if (null != state && state != uiBean.getMember().getState()) {
            // Only PENDING and READ rows are listed, as in loadLocalData, so any other state
            // removes the row instead of updating it.
            if (state != PendingGroupMember.State.PENDING && state != PendingGroupMember.State.READ) {
                removeItemById((int) uid);
                return;
            }
            // Protobuf messages are immutable, so the member is rebuilt through its builder and
            // the new instance replaces the old one on the row.
            final PendingGroupMember newMember = PendingGroupMember.newBuilder(uiBean.getMember())
                    .setState(state).build();
            uiBean.setMember(newMember);
            uiBean.setCanShowIdentity(newMember.getState() == PendingGroupMember.State.PENDING || newMember.getState() == PendingGroupMember.State.READ);
            if (newMember.getState() == PendingGroupMember.State.IGNORED) {
                uiBean.setIdentity(getString(R.string.common_ignored));
            } else if (newMember.getState() == PendingGroupMember.State.ACCEPTED) {
                uiBean.setIdentity(getString(R.string.common_accepted));
            } else {
                uiBean.setIdentity("");
            }
        }
        // Only the changed row is rebound. This does not reach the observer's onChanged, so the
        // empty view stays as it is.
        adapter.notifyItemChanged(selectedPosition);
    }
}
