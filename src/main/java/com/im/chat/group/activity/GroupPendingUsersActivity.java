/*
 * Shows a group's pending members in two tabs and lets the user accept, ignore or delete them.
 * Entries of type JOIN_BY_TOKEN go into the join-request tab and every other type goes into the
 * second tab. onCreate reads the group id and checks that the group is cached with members. It
 * then loads both lists from GroupPermissionManager, builds one adapter over each list object,
 * refreshes from the store and subscribes to the pending-user update event. Showing a tab marks
 * its PENDING entries as read on the server, and the edit bar sends operations through
 * sendOperation, whose callback rewrites the list in place and leaves edit mode. selectedPosition
 * ties a row click to the later onActivityResult.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.chathistorycontent.sharemedia.SelectionTouchListener;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.adapter.GroupPendingUsersAdapter;
import com.im.chat.group.callback.DebouncedClickListener;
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
import com.im.common.widget.segment.RedPointSegmenter;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.RequestActivity;
import com.im.contact.ui.UsercardNavigator;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.PendingGroupMember;
import im.group.HandlePendingGroupMembersReq;
import im.group.HandlePendingGroupMembersReq.Action;
import im.group.HandlePendingGroupMembersResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupPendingUsersActivity extends GroupBaseActivity {
    private static final String TAG = "GroupPendingUsersActivity";

    /**
     * Intent extra key that createIntent writes and initGroupData reads back; a missing extra
     * reads as -1 and is rejected.
     */
    private static final String EXTRA_GROUP_ID = "extra_param_group_id";

    /**
     * Request code used for every user-card launch; onActivityResult only handles results that
     * carry this code together with RESULT_OK.
     */
    private static final int REQUEST_USER_CARD = 102;

    private ViewGroup joinRequestsContainer; // 用于加入请求的布局容器

    private ViewGroup keyChangeContainer; // 用于密钥变更的布局容器

    private ViewGroup editContainer; // 用于编辑模式的布局容器

    private RecyclerView joinRequestsRecycler; // 显示加入请求的列表

    /**
     * Despite its name, the second tab holds every pending member whose type is not JOIN_BY_TOKEN.
     */
    private RecyclerView keyChangeRecycler; // 显示密钥变更的列表

    private GroupPendingUsersAdapter joinRequestsAdapter; // 加入请求的适配器

    private GroupPendingUsersAdapter keyChangeAdapter; // 密钥变更的适配器

    private TextView acceptButton; // 接受按钮

    private TextView ignoreButton; // 忽略按钮

    private SelectionTouchListener joinRequestsTouchListener; // 加入请求的触摸监听器

    private SelectionTouchListener keyChangeTouchListener; // 密钥变更的触摸监听器

    private RedPointSegmenter segmenter; // 用于切换分段控制器

    private int groupId; // 当前群组的ID

    private IMTeam team; // 群组的详细信息

    private boolean isJoinRequestTab; // 当前是否为加入请求选项卡

    private int themeColor; // 主题颜色

    /**
     * Built by TeamUtils.buildGroupDialogId from groupId and passed to the history sync after a
     * successful accept.
     */
    private String groupIdText; // 群组会话ID

    private ViewGroup joinRequestsEmptyView; // 加入请求的空视图

    /**
     * Unique per instance because the class key is suffixed with hashCode(), so two open screens
     * do not replace each other's subscription; unsubscribe uses the same key.
     */
    private final String eventKey;

    private long ownerUid; // 当前用户的ID
    private List<PendingMemberItemModel> joinRequestList; // 加入请求的列表
    private List<PendingMemberItemModel> keyChangeList; // 密钥变更的列表

    /**
     * Inverted flag: true means the bar is hidden. toggleEditMode, switchTab and the toolbar
     * button each update it alongside setEditMode.
     */
    private boolean isNotEditing; // 为 true 时表示未处于编辑模式

    /**
     * Recomputed by updateActionButtons on every selection change and edit-mode change; while
     * true, the accept and ignore buttons only show a tip.
     */
    private boolean hasProcessedMembers; // 标志是否有成员已处理
    /**
     * Row index recorded before launching a detail screen; -1 means none, and updateItemByResult
     * rejects any value outside the current list bounds.
     */
    private int selectedPosition; // 当前选中项的位置
    /**
     * Handed to EventBus.subscribe in registerEventListener.
     */
    private EventBus.EventCallback eventListener;

    /**
     * ownerUid is captured once, at construction. isJoinRequestTab starts as true, so the first
     * switchTab(true) skips the edit-mode reset and only marks join requests read.
     */
    public GroupPendingUsersActivity() {
        eventKey = EventBus.makeKey(this.getClass(), "registerEvent") + hashCode();
        ownerUid = CurrentUser.getUserId();
        joinRequestList = new ArrayList<>();
        keyChangeList = new ArrayList<>();
        isJoinRequestTab = true;
        isNotEditing = true;
        selectedPosition = -1;
        eventListener = new PendingUsersEventListener(this);
    }

    /**
     * Sends a read receipt for the PENDING entries of one tab; READ entries are not resent. With
     * nothing pending it logs and returns without any request, so the tab's red point is left as
     * it is.
     */
    private void clearUnread(boolean clearJoinRequests) {
        List<PendingGroupMember> unreadMembers;
        if (clearJoinRequests) {
            unreadMembers = filterPendingMembers(joinRequestList);
        } else {
            unreadMembers = filterPendingMembers(keyChangeList);
        }
        if (unreadMembers.isEmpty()) {
            LogUtils.error(TAG, "clearUnRead: no need clear unread members.isEmpty()");
            return;
        }
        ReqManager.getInstance(ownerUid).readPendingGroupMembers(unreadMembers, new TcpReqObserver<Object>(true) {

            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // The response body is not used by onSuccess, so nothing is parsed.
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // Each unread member is rebuilt with state READ and keyed by its user id. Rows are
                // matched by comparing their getGroupId value with that key, and matching rows get
                // the READ copy. The adapter is not notified here, so the change appears on the
                // next bind.
                List<PendingGroupMember> updatedList = new ArrayList<>(unreadMembers.size());
                Map<Integer, PendingGroupMember> memberMap = new HashMap<>();
                for (PendingGroupMember member : unreadMembers) {
                    PendingGroupMember updatedMember = PendingGroupMember.newBuilder(member).setState(PendingGroupMember.State.READ).build();
                    updatedList.add(updatedMember);
                    memberMap.put(member.getUserInfo().getUserId(), updatedMember);
                }
                if (clearJoinRequests) {
                    for (PendingMemberItemModel uiBean : joinRequestList) {
                        PendingGroupMember member = memberMap.get(uiBean.getGroupId());
                        if (member != null) {
                            uiBean.setMember(member);
                        }
                    }
                    // Red points are addressed by the hashCode of the segment's child view: child
                    // 0 is the join tab and child 1 the other tab, the same keys initViews used to
                    // show them.
                    segmenter.setRedPointVisible(segmenter.getChildAt(0).hashCode(), false);
                    // Only the join-request tab clears the group-level pending notification;
                    // reading the other tab just hides its own red point.
                    GroupPermissionManager.getInstance().clearGroupPendingNotification(ownerUid, groupId);
                } else {
                    for (PendingMemberItemModel uiBean : keyChangeList) {
                        PendingGroupMember member = memberMap.get(uiBean.getGroupId());
                        if (member != null) {
                            uiBean.setMember(member);
                        }
                    }
                    segmenter.setRedPointVisible(segmenter.getChildAt(1).hashCode(), false);
                }
                // Stores the READ copies, so later loads from GroupPermissionManager see them as
                // read.
                GroupPermissionManager.getInstance().updatePendingMembers(ownerUid, updatedList, false);
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                // The error text is looked up from the packet's cmd value through
                // im.Error.valueOf, then logged and shown as a toast.
                String error = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "clearUnRead error " + errorCode + " " + error);
                PopTipUtils.showShortToast(error, true);

            }

            @Override
            public void onException(Throwable error, boolean isCommonSendFail) {
                // Failures to send land here; the toast text comes from
                // TeamUtils.getErrorMessageForThrowable rather than from the raw message that is
                // logged.
                String message = error.getLocalizedMessage();
                LogUtils.error(TAG, "clearUnRead onException error " + message);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupPendingUsersActivity.this, error), true);
            }
        });
    }

    /**
     * Copies every display field from a freshly built row into an existing one. The row object
     * that the adapter already holds stays the same instance and only its contents change. A null
     * on either side logs and leaves the target untouched.
     */
    private void copyMemberState(PendingMemberItemModel targetBean, PendingMemberItemModel sourceBean) {
        if (targetBean == null || sourceBean == null) {
            LogUtils.error(TAG, "copyUIBean: targetBean == null || sourceBean == null");
            return;
        }
        targetBean.setMember(sourceBean.getMember());
        targetBean.setSelected(sourceBean.isSelected());
        targetBean.setName(sourceBean.getName());
        targetBean.setNoteName(sourceBean.getNoteName());
        targetBean.setGroupNickName(sourceBean.getGroupNickName());
        targetBean.setEnable(sourceBean.isEnable());
        targetBean.setCanShowIdentity(sourceBean.isCanShowIdentity());
        targetBean.setIdentity(sourceBean.getIdentity());
        targetBean.setGroupId(sourceBean.getGroupId());
        targetBean.setSearchMatchType(sourceBean.getSearchMatchType());
        targetBean.setSearchOrderWeight(sourceBean.getSearchOrderWeight());
    }
    
    /**
     * Accept, delete and ignore differ only in the Action passed to operateSelected, which applies
     * the per-action filtering.
     */
    private void acceptSelected() {
        operateSelected(HandlePendingGroupMembersReq.Action.ACCEPT);
    }

    private void deleteSelected() {
        operateSelected(HandlePendingGroupMembersReq.Action.DELETE);
    }

    private void ignoreSelected() {
        operateSelected(HandlePendingGroupMembersReq.Action.IGNORE);
    }

    /**
     * The group id must be positive, otherwise initGroupData fails and the screen shows an error
     * dialog and closes.
     */
    public static Intent createIntent(@NonNull Context context, int groupId) {
        Intent intent = new Intent(context, GroupPendingUsersActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        return intent;
    }

    /**
     * The right toolbar button toggles edit mode and swaps its label between edit and done; the
     * debounced listener drops rapid repeat taps.
     */
    private void initToolbar() {
        setupToolbarWithConfig(R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView) getToolbar().findViewById(com.im.R.id.tv_toolbar_title)).setText(com.im.R.string.group_pending_users);
        TextView rightButton = (TextView) this.findView(R.id.action_bar_right_clickable_textview);
        rightButton.setText(com.im.R.string.common_edit);
        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (isNotEditing) {
                    rightButton.setText(com.im.R.string.done);
                } else {
                    rightButton.setText(com.im.R.string.common_edit);
                }
                // setEditMode receives the flag before it is flipped. If isNotEditing is true,
                // edit mode turns on and the flag then becomes false; the next tap reverses both.
                setEditMode(isNotEditing);
                isNotEditing = !isNotEditing;
            }
        });
    }

    /**
     * Returns false, and skips loadMembers, when there is no intent, when the id is missing or not
     * positive, when the group is not in the local GroupManager cache, or when it has no members.
     * onCreate turns false into an error dialog.
     */
    private boolean initGroupData() {
        if (getIntent() != null) {
            groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
            if (groupId <= 0) {
                LogUtils.error(TAG, "initDatas: groupId <= 0: " + groupId);
                return false;
            }
            groupIdText = TeamUtils.buildGroupDialogId(groupId);
            team = GroupManager.getInstance().getGroup(ownerUid, groupId);
            if (team == null) {
                LogUtils.error(TAG, "initDatas: imTeam == null, groupId: " + groupId + " ownerUid " + ownerUid);
                return false;
            }
            if (team.getMembers() == null || team.getMembers().isEmpty()) {
                LogUtils.error(TAG, "initDatas: imTeam.getMembers() == null || imTeam.getMembers().isEmpty(), groupId: " + groupId + " ownerUid " + ownerUid);
                return false;
            }
            // Fills joinRequestList and keyChangeList before initViews builds the adapters around
            // those same list objects.
            loadMembers();
            return true;
        } else {
            LogUtils.error(TAG, "initDatas: getIntent == null");
            return false;
        }
    }

    /**
     * Wires the width sizing of the edit bar, the tab switcher and the three edit-bar buttons. It
     * must run after initViews, because every field it uses is assigned there.
     */
    private void initListeners() {
        editContainer.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can report zero width before the first measure, so sizing waits for a
                // positive width and then removes the listener so it runs only once.
                if (editContainer.getWidth() > 0) {
                    editContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The inner width minus two dp_8 gaps is split three ways. For example, width
                    // 1080 with no padding and dp_8 at 24 px gives (1080 - 48) / 3 = 344 px
                    // maximum width per button.
                    int eachItemWidth = (editContainer.getWidth() - editContainer.getPaddingLeft() - editContainer.getPaddingRight()
                            - getResources().getDimensionPixelSize(com.im.R.dimen.dp_8) * 2) / 3;
                    acceptButton.setMaxWidth(eachItemWidth);
                    ignoreButton.setMaxWidth(eachItemWidth);
                    TextView deleteTextView = (TextView) findViewById(com.im.R.id.tv_edit_delete);
                    deleteTextView.setMaxWidth(eachItemWidth);
                }
            }
        });
        segmenter.setOnSegmentSelectedListener(new PendingUsersSegmentListener(this));

        findViewById(com.im.R.id.tv_edit_accept).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Accept and ignore are refused while any enabled row in the current tab is
                // already ACCEPTED or IGNORED; delete has no such check.
                if (hasProcessedMembers) {
                    PopTipUtils.showShortToastRes(com.im.R.string.group_pending_cancel_processed_tip);
                    return;
                }
                acceptSelected();
            }
        });
        findViewById(com.im.R.id.tv_edit_ignore).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (hasProcessedMembers) {
                    PopTipUtils.showShortToastRes(com.im.R.string.group_pending_cancel_processed_tip);
                    return;
                }
                ignoreSelected();
            }
        });
        findViewById(com.im.R.id.tv_edit_delete).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                deleteSelected();
            }
        });
    }

    /**
     * Looks up the views and builds one adapter per tab over the shared list objects, so in-place
     * list changes appear after a notify. It also attaches drag selection and shows the initial
     * red points, then opens the join tab.
     */
    private void initViews() {
        joinRequestsContainer = findViewById(com.im.R.id.vg_join_requests);
        keyChangeContainer = findViewById(com.im.R.id.vg_key_change);
        joinRequestsRecycler = findViewById(com.im.R.id.rv_join_requests);
        keyChangeRecycler = findViewById(com.im.R.id.rv_keychange);
        joinRequestsEmptyView = findViewById(com.im.R.id.vg_join_requests_empty);
        editContainer = findViewById(com.im.R.id.vg_edit);
        acceptButton = findViewById(com.im.R.id.tv_edit_accept);
        ignoreButton = findViewById(com.im.R.id.tv_edit_ignore);
        segmenter = findViewById(com.im.R.id.sg);
        final String imThreadMessageBody = getString(com.im.R.string.common_review);
        // The boolean argument is true for the join-request adapter and false for the other tab's
        // adapter; both share the review label taken from common_review.
        joinRequestsAdapter = new GroupPendingUsersAdapter(ownerUid, this, joinRequestList, new SwipeManager(), true, imThreadMessageBody, new GroupPendingUsersAdapter.PendingUserListener() {
            @Override
            public void onItemClick(int position) {
                selectedPosition = position;
                PendingMemberItemModel uiBean = joinRequestList.get(position);
                // An ACCEPTED requester opens the user card in the group's context; any other
                // state opens it with no source ("none").
                if (uiBean.getMember().getState() == PendingGroupMember.State.ACCEPTED) {
                    startActivityForResult(UsercardActivity.createIntent(GroupPendingUsersActivity.this, uiBean.getGroupId(), groupId + "", "group"), REQUEST_USER_CARD);
                } else {
                    startActivityForResult(UsercardActivity.createIntent(GroupPendingUsersActivity.this, uiBean.getGroupId(), null, "none"), REQUEST_USER_CARD);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                List<Integer> uids = new ArrayList<>();
                List<PendingGroupMember> users = new ArrayList<>();
                // A swipe delete acts on this single row and goes straight to sendOperation,
                // bypassing the enabled and state filtering in operateSelected.
                uids.add(joinRequestList.get(position).getGroupId());
                users.add(joinRequestList.get(position).getMember());
                sendOperation(true, Action.DELETE, uids, users);
            }

            @Override
            public void onItemSelectChanged(int position) {
                updateActionButtons();
            }

            @Override
            public void onReviewClick(int position) {
                PendingMemberItemModel uiBean = joinRequestList.get(position);
                openMemberDetail(uiBean, position);
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press starts drag selection at that row; the touch listener then reports
                // the start and the swept range back below.
                joinRequestsTouchListener.startDragSelection(position);
            }
        });
        joinRequestsRecycler.addItemDecoration(new GroupDividerDecoration());

        joinRequestsRecycler.setLayoutManager(new LinearLayoutManager(this));
        joinRequestsRecycler.setAdapter(joinRequestsAdapter);
        joinRequestsTouchListener = new SelectionTouchListener();

        joinRequestsTouchListener.setSelectionListener(new SelectionTouchListener.SelectionListener() {

            @Override
            public void onSelectStart(int position) {
                // Only rows whose view holder is currently attached and of the pending-user type
                // are toggled; off-screen positions return no holder and are skipped.
                RecyclerView.ViewHolder viewHolder = joinRequestsRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof GroupPendingUsersAdapter.PendingUserViewHolder) {
                    joinRequestsAdapter.toggleItemSelection(position);
                }
            }

            @Override
            public void onSelectRange(int start, int end, boolean isSelected) {
                // The range is inclusive and each row is toggled rather than set to isSelected.
                // For example, start 2 and end 4 flips rows 2, 3 and 4, so a row that is already
                // selected becomes unselected.
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder viewHolder = joinRequestsRecycler.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof GroupPendingUsersAdapter.PendingUserViewHolder) {
                        joinRequestsAdapter.toggleItemSelection(i);
                    }
                }
            }
        });
        joinRequestsRecycler.addOnItemTouchListener(joinRequestsTouchListener);
        keyChangeAdapter = new GroupPendingUsersAdapter(ownerUid, this, keyChangeList, new SwipeManager(), false, imThreadMessageBody, new GroupPendingUsersAdapter.PendingUserListener() {
            @Override
            public void onItemClick(int position) {
                selectedPosition = position;
                // Unlike the join tab, a click here always opens the card through
                // UsercardNavigator with the group context, whatever the member's state.
                startActivityForResult(UsercardNavigator.createIntent(GroupPendingUsersActivity.this, keyChangeList.get(position).getGroupId(), groupId + "", "group"), REQUEST_USER_CARD);
            }

            @Override
            public void onDeleteClick(int position) {
                List<Integer> uids = new ArrayList<>();
                List<PendingGroupMember> users = new ArrayList<>();
                uids.add(keyChangeList.get(position).getGroupId());
                users.add(keyChangeList.get(position).getMember());
                sendOperation(false, Action.DELETE, uids, users);
            }

            @Override
            public void onItemSelectChanged(int position) {
                updateActionButtons();
            }

            @Override
            public void onReviewClick(int position) {
                PendingMemberItemModel uiBean = keyChangeList.get(position);
                openMemberDetail(uiBean, position);
            }

            @Override
            public void onItemLongClick(int position) {
                keyChangeTouchListener.startDragSelection(position);
            }
        });

        keyChangeRecycler.addItemDecoration(new GroupDividerDecoration());
        keyChangeRecycler.setLayoutManager(new LinearLayoutManager(this));
        keyChangeRecycler.setAdapter(keyChangeAdapter);
        keyChangeTouchListener = new SelectionTouchListener();
        keyChangeTouchListener.setSelectionListener(new SelectionTouchListener.SelectionListener() {

            @Override
            public void onSelectStart(int position) {
                RecyclerView.ViewHolder viewHolder = keyChangeRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof GroupPendingUsersAdapter.PendingUserViewHolder) {
                    keyChangeAdapter.toggleItemSelection(position);
                }
            }

            @Override
            public void onSelectRange(int start, int end, boolean isSelected) {
                for (int i = start; i <= end; i++) {
                    RecyclerView.ViewHolder viewHolder = keyChangeRecycler.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof GroupPendingUsersAdapter.PendingUserViewHolder) {
                        keyChangeAdapter.toggleItemSelection(i);
                    }
                }
            }
        });
        keyChangeRecycler.addOnItemTouchListener(keyChangeTouchListener);
        themeColor = SettingManager.getInstance(ownerUid).getThemeColor();
        // Each tab's red point starts visible only if that list holds at least one PENDING entry;
        // READ entries do not count.
        segmenter.setRedPointVisible(segmenter.getChildAt(0).hashCode(), !filterPendingMembers(joinRequestList).isEmpty());
        segmenter.setRedPointVisible(segmenter.getChildAt(1).hashCode(), !filterPendingMembers(keyChangeList).isEmpty());
        // Showing the join tab also sends its read receipt, so opening the screen marks join
        // requests read.
        switchTab(true);
    }

    /**
     * PENDING and READ members open the request screen, which returns no result here. ACCEPTED
     * members open the user card in the group's context, and any other state, for example IGNORED,
     * opens it with no source. The last two report back through onActivityResult.
     */
    private void openMemberDetail(PendingMemberItemModel uiBean, int position) {
        selectedPosition = position;
        if (uiBean.getMember().getState() == PendingGroupMember.State.PENDING  || uiBean.getMember().getState() == PendingGroupMember.State.READ) {
            RequestActivity.launchPendingMember(this, uiBean.getMember());
        } else if (uiBean.getMember().getState() == PendingGroupMember.State.ACCEPTED) {
            startActivityForResult(UsercardActivity.createIntent(this, uiBean.getGroupId(), groupId + "", "group"), REQUEST_USER_CARD);
        } else {
            startActivityForResult(UsercardActivity.createIntent(this, uiBean.getGroupId(), null, "none"), REQUEST_USER_CARD);
        }
    }

    /**
     * Position 0 is the join tab and 1 is the other tab. Reselecting the current tab returns
     * early, so no duplicate read receipt is sent; any other position is ignored.
     */
    private void applySegmentSelection(Segmenter.SegmentItem segmentItem) {
        switch (segmentItem.getPosition()) {
            case 0:
                if (isJoinRequestTab) {
                    return;
                }
                switchTab(true);
                break;
            case 1:
                if (!isJoinRequestTab) {
                    return;
                }
                switchTab(false);

                break;
        }
    }

    /**
     * Events whose delay field differs from ownerUid are ignored before anything else is read.
     */
    private void handleEvent(EventBus.Event event) throws InterruptedException {
        if (event.delay != ownerUid) {
            return;
        }
        try {
            Object target = event.target;
            switch (String.valueOf(target)) {
                case "GROUP-PENDING-USER-UPDATE": {
                    Object eventContent = event.payload;
                    // The payload must be a non-empty List; only its first element's group id is
                    // checked, and a match reloads both tabs.
                    if (eventContent == null || !(event.payload instanceof List)) {
                        LogUtils.error(TAG, "KGroupPendingUserUpdate event.eventContent == null || !(event.eventContent instanceof List)");
                        return;
                    }
                    List<PendingMemberInfo2> members = (List) event.payload;
                    if (members == null || members.isEmpty()) {
                        return;
                    }
                    PendingMemberInfo2 first = members.get(0);
                    if (first.getMember().getGroupId() == groupId) {
                        refreshAll();
                    }
                    break;
                }
                default: {
                    LogUtils.warn(TAG, "unsupported event: " + target);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception raised while handling is logged and swallowed, so one bad event does
            // not reach the event bus.
            LogUtils.errorWithThrowable(TAG, "onEventObserver exception", e);
        }
    }

    /**
     * Collects only PENDING members, leaving out READ and processed ones; an empty input gives an
     * empty list. The result drives both the read receipts and the red points.
     */
    private List<PendingGroupMember> filterPendingMembers(List<PendingMemberItemModel> list) {
        List<PendingGroupMember> result = new ArrayList<>();
        for (PendingMemberItemModel uiBean : list) {
            if (uiBean.getMember().getState() == PendingGroupMember.State.PENDING) {
                result.add(uiBean.getMember());
            }
        }
        return result;
    }

    /**
     * Walks the whole current-tab list and takes every row whose isEnable() is true. Accept and
     * ignore additionally require PENDING or READ, while delete takes any enabled row. If nothing
     * qualifies, a toast is shown and no request is sent.
     */
    private void operateSelected(Action action) {
        List<PendingMemberItemModel> selectedList;
        if (isJoinRequestTab) {
            selectedList = joinRequestList;
        } else {
            selectedList = keyChangeList;
        }
        List<Integer> uids = new ArrayList<>();
        List<PendingGroupMember> users = new ArrayList<>();
        for (PendingMemberItemModel uiBean : selectedList) {

            boolean isIndictedFilter = true;
            // 接受和忽略按钮需要过滤掉不同状态的用户
            if (action == Action.IGNORE || action == Action.ACCEPT) {
                isIndictedFilter = uiBean.getMember().getState() == PendingGroupMember.State.PENDING || uiBean.getMember().getState() == PendingGroupMember.State.READ;
            }
            if (uiBean.isEnable() && isIndictedFilter) {
                uids.add(uiBean.getGroupId());
                users.add(uiBean.getMember());
            }
        }
        if (uids.isEmpty()) {
            LogUtils.error(TAG, "operateByBottom: error uids.isEmpty()");
            PopTipUtils.showShortToastRes(com.im.R.string.group_no_eligible_data);
            return;
        }
        // The current tab is passed along, so the success callback updates the list that was used
        // to build the request.
        sendOperation(isJoinRequestTab, action, uids, users);
    }

    /**
     * The isJoinRequestTab parameter shadows the field, so the callback edits the tab chosen when
     * the request was sent, even if the user has switched since.
     */
    private void sendOperation(boolean isJoinRequestTab, Action action, List<Integer> uids, List<PendingGroupMember> selectedUsers) {
        HandlePendingGroupMembersReq request = HandlePendingGroupMembersReq.newBuilder().setGroupId(groupId).addAllUserId(uids).setAction(action).build();
        ReqManager.getInstance(ownerUid).handlePendingGroupMembers(request, new TcpReqObserver<HandlePendingGroupMembersResp>(true) {
            @Override
            public HandlePendingGroupMembersResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // A parse failure is logged and yields null, which onSuccess reports as a data
                // error instead of letting the exception escape.
                HandlePendingGroupMembersResp resp = null;
                try {
                    resp = HandlePendingGroupMembersResp.parseFrom(packet.getContent());
                } catch (Exception e) {
                    LogUtils.error(TAG, "operateUsers parseFromPB: exception error " + e.getMessage());
                }
                return resp;
            }

            @Override
            public void onSuccess(HandlePendingGroupMembersResp response) {
                if (response == null) {
                    LogUtils.error(TAG, "operateUsers onSuccess: resp == null");
                    PopTipUtils.showShortToastRes(com.im.R.string.group_data_error);
                    return;
                }
                // The response list is only checked for null; the local update below is built from
                // the members that were sent, not from what the server returned.
                List<PendingGroupMember> members = response.getPendingMembersList();
                if (members == null) {
                    LogUtils.error(TAG, "operateUsers onSuccess: resp.getPendingMembersList() == null");
                    PopTipUtils.showShortToastRes(com.im.R.string.group_data_error);
                    return;
                }
                List<PendingGroupMember> updatedList = new ArrayList<>(selectedUsers.size());

                Map<Integer, PendingGroupMember> memberMap = new HashMap<>();
                Set<Integer> deleteGroupIds = new HashSet<>();
                for (PendingGroupMember member : selectedUsers) {

                    // ACCEPT and IGNORE produce a copy with the new state, stored in memberMap for
                    // the row swap. Any other action marks the copy deleted and records its user
                    // id in deleteGroupIds. Every copy goes to the store.
                    PendingGroupMember.Builder updatedMemberBuilder = PendingGroupMember.newBuilder(member);
                    if (action == Action.ACCEPT) {
                        updatedMemberBuilder = updatedMemberBuilder.setState(PendingGroupMember.State.ACCEPTED);
                        memberMap.put(member.getUserInfo().getUserId(), updatedMemberBuilder.build());
                    } else if (action == Action.IGNORE) {
                        updatedMemberBuilder = updatedMemberBuilder.setState(PendingGroupMember.State.IGNORED);
                        memberMap.put(member.getUserInfo().getUserId(), updatedMemberBuilder.build());
                    } else {
                        updatedMemberBuilder = updatedMemberBuilder.setDeleted(true);
                        deleteGroupIds.add(member.getUserInfo().getUserId());
                    }
                    updatedList.add(updatedMemberBuilder.build());
                }
                GroupPermissionManager.getInstance().updatePendingMembers(ownerUid, updatedList, false);

                // After an accept, the group info is fetched again and the online pending-members
                // update time is copied into the local time before saving, so the local record
                // matches the server. A fetch error is ignored.
                if (action == Action.ACCEPT) {
                    // 重新拉取群信息并同步待审核成员的更新时间
                    GroupManager.getInstance().getGroupInfo(ownerUid, groupId, true, null, false, new GroupManager.GroupInfoCallback() {

                        @Override
                        public void onGroupInfoGetSuccess(IMTeam netTeam, Object userData) {
                            if (netTeam != null) {
                                netTeam.setPendingMembersUpdateTime(netTeam.getPendingMembersUpdateTimeOnline());
                                GroupManager.getInstance().updateGroupInfoLocal(ownerUid, netTeam, false);
                            }
                        }

                        @Override
                        public void onGroupInfoGetError(String errMsg) {
                        }
                    });
                }
                List<PendingMemberItemModel> selectedList;
                if (isJoinRequestTab) {
                    selectedList = joinRequestList;
                } else {
                    selectedList = keyChangeList;
                }
                // Delete removes matching rows by rebuilding the list and refilling the same
                // object, which keeps the adapter's reference valid. Accept and ignore replace
                // each matching row with a newly built item.
                if (action == Action.DELETE) {

                    List<PendingMemberItemModel> updatedSelectedList = new ArrayList<>(selectedList.size());
                    for (PendingMemberItemModel uiBean : selectedList) {
                        if (!deleteGroupIds.contains(uiBean.getGroupId())) {
                            updatedSelectedList.add(uiBean);
                        }
                    }
                    selectedList.clear();
                    selectedList.addAll(updatedSelectedList);
                } else {
                    for (int i = 0; i < selectedList.size(); i++) {
                        PendingGroupMember updatedMember = memberMap.get(selectedList.get(i).getGroupId());
                        if (updatedMember != null) {
                            PendingMemberItemModel viewBean = GroupUtils.buildPendingMemberItem(ownerUid, getResources(), updatedMember);
                            selectedList.set(i, viewBean);
                        }
                    }
                }
                // Leaving edit mode also resets the toolbar label and isNotEditing before the
                // success toast.
                toggleEditMode(false);
                PopTipUtils.showShortToastRes(com.im.R.string.group_operate_success);
                if (action == Action.ACCEPT) {
                    // Only accepted users trigger the history sync, keyed by groupIdText and the
                    // user ids that were sent.
                    GroupUtils.syncHistoryAfterHandlePendingUser(ownerUid, GroupPendingUsersActivity.this, groupIdText, uids, null);
                }
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                String error = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
                LogUtils.error(TAG, "operateUsers error " + errorCode + " " + error);

                // On a server error or a send failure the lists are left unchanged; the screen
                // still leaves edit mode and shows the error.
                toggleEditMode(false);
                PopTipUtils.showShortToast(error, true);
            }

            @Override
            public void onException(Throwable error, boolean isCommonSendFail) {
                String message = error.getLocalizedMessage();
                LogUtils.error(TAG, "operateUsers onException error " + message);

                toggleEditMode(false);
                PopTipUtils.showShortToast(TeamUtils.getErrorMessageForThrowable(GroupPendingUsersActivity.this, error), true);
            }
        });
    }


    /**
     * Rebuilds both lists synchronously from local data, redraws both adapters and then asks the
     * store for fresh data that is merged in asynchronously.
     */
    private void refreshAll() {
        loadMembers();
        joinRequestsAdapter.notifyDataSetChanged();
        keyChangeAdapter.notifyDataSetChanged();
        refreshMembersFromStore();
    }
    /**
     * Requests the owner's pending members from the store and merges them into rows that already
     * exist, using the tab that matches each member's type. Members with no existing row are not
     * added.
     */
    private void refreshMembersFromStore() {
        GroupPermissionManager.getInstance().refreshPendingMembers(ownerUid, new GroupPermissionManager.PendingListCallback() {
            @Override
            public void onError(int code, String message) {
                LogUtils.error(TAG, "refreshData onError: " + code + ", " + message);
            }

            @Override
            public void onSuccess(List<PendingGroupMember> pendingGroupMembers) {
                if (pendingGroupMembers == null) {
                    LogUtils.error(TAG, "refreshData onSuccess: pendingGroupMembers == null");
                    return;
                }
                // The callback can arrive after the screen has closed, so it checks before
                // touching the lists and again before notifying the adapters.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupPendingUsersActivity.this)) {
                    LogUtils.error(TAG, "onSuccess: 1 ActivityUtil.isActivityFinished(GroupPendingUsersActivity.this)");
                    return;
                }
                // Rows are indexed by their getGroupId value and looked up by each returned
                // member's user id; copyMemberState keeps the adapter's row objects in place.
                Map<Integer, PendingMemberItemModel> joinRequestMap = new HashMap<>();
                Map<Integer, PendingMemberItemModel> keyChangeMap = new HashMap<>();
                for (PendingMemberItemModel uiBean : joinRequestList) {
                    joinRequestMap.put(uiBean.getGroupId(), uiBean);
                }
                for (PendingMemberItemModel uiBean : keyChangeList) {
                    keyChangeMap.put(uiBean.getGroupId(), uiBean);
                }
                boolean isJoinRequestUpdate = false;
                boolean isKeyChangeUpdate = false;
                for (PendingGroupMember item : pendingGroupMembers) {
                    PendingMemberItemModel uiBean = GroupUtils.buildPendingMemberItem(ownerUid, getResources(), item);
                    PendingMemberItemModel oldBean;
                    if (item.getType() == PendingGroupMember.Type.JOIN_BY_TOKEN) {
                        oldBean = joinRequestMap.get(item.getUserInfo().getUserId());
                        if (oldBean != null) {
                            copyMemberState(oldBean, uiBean);
                            isJoinRequestUpdate = true;
                        }

                    } else {
                        oldBean = keyChangeMap.get(item.getUserInfo().getUserId());
                        if (oldBean != null) {
                            copyMemberState(oldBean, uiBean);
                            isKeyChangeUpdate = true;
                        }
                    }
                }
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupPendingUsersActivity.this)) {
                    LogUtils.error(TAG, "onSuccess: 2 ActivityUtil.isActivityFinished(GroupPendingUsersActivity.this)");
                    return;
                }
                // Only an adapter whose list actually received a copied row is redrawn.
                if (isJoinRequestUpdate) {
                    joinRequestsAdapter.notifyDataSetChanged();
                }
                if (isKeyChangeUpdate) {
                    keyChangeAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void registerEventListener() {
        // Subscribes only to the pending-user update event, under this instance's eventKey.
        EventBus.getInstance().subscribe("GROUP-PENDING-USER-UPDATE", eventKey, false, eventListener);
    }

    /**
     * Clears and refills the two list objects the adapters hold, splitting by type. Callers must
     * notify the adapters afterwards, as refreshAll does.
     */
    private void loadMembers() {
        joinRequestList.clear();
        keyChangeList.clear();
        List<PendingGroupMember> members = GroupPermissionManager.getInstance().obtainPendingMembers(ownerUid, groupId);
        for (PendingGroupMember item : members) {
            PendingMemberItemModel uiBean = GroupUtils.buildPendingMemberItem(ownerUid, getResources(), item);
            if (item.getType() == PendingGroupMember.Type.JOIN_BY_TOKEN) {
                joinRequestList.add(uiBean);
            } else {
                keyChangeList.add(uiBean);
            }
        }
        // Both lists sort by createTime, newest first: a later o2 returns 1. For example, times
        // 100 and 200 are ordered 200 then 100; equal times keep their relative order because
        // Collections.sort is stable.
        Collections.sort(joinRequestList, new Comparator<PendingMemberItemModel>() {
            @Override
            public int compare(PendingMemberItemModel o1, PendingMemberItemModel o2) {
                if (o2.getMember().getCreateTime() > o1.getMember().getCreateTime()) {
                    return 1;
                } else if (o2.getMember().getCreateTime() < o1.getMember().getCreateTime()) {
                    return -1;
                }
                return 0;
            }
        });
        Collections.sort(keyChangeList, new Comparator<PendingMemberItemModel>() {
            @Override
            public int compare(PendingMemberItemModel o1, PendingMemberItemModel o2) {
                if (o2.getMember().getCreateTime() > o1.getMember().getCreateTime()) {
                    return 1;
                } else if (o2.getMember().getCreateTime() < o1.getMember().getCreateTime()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Shows or hides the bar and switches only the current tab's adapter, closing any open swipe
     * on entry, then recolours the buttons. It does not touch the toolbar label or isNotEditing;
     * callers keep those in step.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            editContainer.setVisibility(View.VISIBLE);
        } else {
            editContainer.setVisibility(View.GONE);
        }

        if (isJoinRequestTab) {
            joinRequestsAdapter.setEditMode(isEdit);
            if (isEdit) {
                joinRequestsAdapter.getSwipeManager().closeCurrent();
            }
        } else {
            keyChangeAdapter.setEditMode(isEdit);
            if (isEdit) {
                keyChangeAdapter.getSwipeManager().closeCurrent();
            }
        }
        updateActionButtons();
    }

    /**
     * Static entry point into handleEvent. Any throwable is rethrown unchanged through
     * sneakyThrow, so the checked InterruptedException passes out without being wrapped.
     */
    public static void dispatchEvent(GroupPendingUsersActivity activity, EventBus.Event event) {
        try {
            activity.handleEvent(event);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The toolbar text, isNotEditing, the bar and the adapter all follow isEdit.
     */
    private void toggleEditMode(boolean isEdit) {
        TextView rightButton = (TextView) this.findView(R.id.action_bar_right_clickable_textview);
        if (isEdit) {
            rightButton.setText(com.im.R.string.done);
        } else {
            rightButton.setText(com.im.R.string.common_edit);
        }
        // isNotEditing is set before setEditMode runs, so every later toolbar tap starts from the
        // state this call applied.
        isNotEditing = !isEdit;
        setEditMode(isEdit);
    }

    /**
     * Static entry point that routes a segment selection into applySegmentSelection.
     */
    public static void dispatchSegmentSelection(GroupPendingUsersActivity activity, Segmenter.SegmentItem segmentItem) {
        activity.applySegmentSelection(segmentItem);
    }

    private void switchTab(boolean selectJoinRequest) {
        if (isJoinRequestTab != selectJoinRequest) {
            // Edit mode is cleared before isJoinRequestTab changes. setEditMode reads the field,
            // so at this point it switches off the tab being left.
            if (!isNotEditing) {
                ((TextView) this.findView(R.id.action_bar_right_clickable_textview)).setText(com.im.R.string.common_edit);
                setEditMode(false);
                isNotEditing = true;
            }

        }
        isJoinRequestTab = selectJoinRequest;
        // A read receipt is sent on every call, including the first call from initViews.
        clearUnread(isJoinRequestTab);
        if (isJoinRequestTab) {
            joinRequestsContainer.setVisibility(View.VISIBLE);
            keyChangeContainer.setVisibility(View.GONE);

            // The join tab shows its empty view when it has no rows. The other tab has no empty
            // view; it hides its list and drops the dp_36 top padding. These checks run only here,
            // not after later list changes.
            if (joinRequestList.isEmpty()) {
                joinRequestsRecycler.setVisibility(View.GONE);
                joinRequestsEmptyView.setVisibility(View.VISIBLE);
            } else {
                joinRequestsRecycler.setVisibility(View.VISIBLE);
                joinRequestsEmptyView.setVisibility(View.GONE);
            }

        } else {
            joinRequestsContainer.setVisibility(View.GONE);
            keyChangeContainer.setVisibility(View.VISIBLE);
            if (keyChangeList.isEmpty()) {
                keyChangeRecycler.setVisibility(View.GONE);
                keyChangeContainer.setPadding(0, 0, 0, 0);
            } else {
                keyChangeRecycler.setVisibility(View.VISIBLE);
                keyChangeContainer.setPadding(0, getResources().getDimensionPixelSize(com.im.R.dimen.dp_36), 0, 0);

            }
        }
    }

    private void unregisterEventListener() {
        EventBus.getInstance().unsubscribe("GROUP-PENDING-USER-UPDATE", eventKey);
    }

    /**
     * Checks only the current tab, skipping rows with no member or that are disabled. The first
     * ACCEPTED or IGNORED row greys out accept and ignore and sets the flag that blocks them.
     * Otherwise both buttons take the current theme color, which is read fresh each time.
     */
    private void updateActionButtons() {
        List<PendingMemberItemModel> uiBeanList;
        if (isJoinRequestTab) {
            uiBeanList = joinRequestList;
        } else {
            uiBeanList = keyChangeList;
        }
        hasProcessedMembers = false;
        for (PendingMemberItemModel uiBean : uiBeanList) {
            if (uiBean.getMember() == null) {
                continue;
            }
            if (!uiBean.isEnable()) {
                continue;
            }
            if (uiBean.getMember().getState() == PendingGroupMember.State.ACCEPTED || uiBean.getMember().getState() == PendingGroupMember.State.IGNORED) {
                hasProcessedMembers = true;
                break;
            }
        }
        if (hasProcessedMembers) {
            acceptButton.setTextColor(getResources().getColor(com.im.R.color.prompt_text));
            ignoreButton.setTextColor(getResources().getColor(com.im.R.color.prompt_text));
        } else {
            int themeColor = SettingManager.getInstance(ownerUid).getThemeColor();
            acceptButton.setTextColor(themeColor);
            ignoreButton.setTextColor(themeColor);
        }
    }

    /**
     * Patches the row at selectedPosition after a detail screen returns. It needs a valid
     * position, either a name or a state, and the row's getGroupId value equal to uid, so a list
     * that changed in the meantime is not patched on the wrong row.
     */
    private void updateItemByResult(GroupPendingUsersAdapter adapter, List<PendingMemberItemModel> uiBeanList, long uid, String contactName, String pairSecond, PendingGroupMember.State state) {
        if (selectedPosition < 0 || selectedPosition >= uiBeanList.size()) {
            LogUtils.error(TAG, "updateNameByResult: viewListPos < 0 || viewListPos >= uiBeanList.size(), viewListPos " + selectedPosition);
            return;
        }
        if (TextUtils.isEmpty(contactName) && state == null) {
            LogUtils.error(TAG, "updateByActivityResult: error TextUtils.isEmpty(name) && state == null");
            return;
        }
        PendingMemberItemModel pendingMemberBean = uiBeanList.get(selectedPosition);
        if (pendingMemberBean.getGroupId() != uid) {
            LogUtils.error(TAG, "updateNameByResult: uiBean.getUid() != uid, uiBean.getUid() " + pendingMemberBean.getGroupId() + " uid " + uid);
            return;
        }
        // A non-empty name updates both the name and the note name; a null pairSecond clears the
        // note name.
        if (!TextUtils.isEmpty(contactName)) {
            pendingMemberBean.setName(contactName);
            pendingMemberBean.setNoteName(pairSecond);
        }

        // onActivityResult, the only caller, passes a null state, so this branch does not run
        // today. When it does, PENDING and READ show the identity area, IGNORED and ACCEPTED get
        // their labels, and other states get an empty label.
        if (state != null && state != pendingMemberBean.getMember().getState()) {
            PendingGroupMember member = PendingGroupMember.newBuilder(pendingMemberBean.getMember()).setState(state).build();
            pendingMemberBean.setMember(member);
            pendingMemberBean.setCanShowIdentity(member.getState() == PendingGroupMember.State.PENDING || member.getState() == PendingGroupMember.State.READ);
            if (member.getState() == PendingGroupMember.State.IGNORED) {
                pendingMemberBean.setIdentity(getString(com.im.R.string.common_ignored));
            } else if (member.getState() == PendingGroupMember.State.ACCEPTED) {
                pendingMemberBean.setIdentity(getString(com.im.R.string.common_accepted));
            } else {
                pendingMemberBean.setIdentity("");
            }
        }
        adapter.notifyItemChanged(selectedPosition);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Called right after the base context is attached, before onCreate sets the layout.
        setUseAppearance(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_USER_CARD) {
            // The returned contact is read from the "data" extra; a missing contact only logs.
            ContactBean contactBean = (ContactBean) data.getSerializableExtra("data");
            if (contactBean == null) {
                LogUtils.error(TAG, "onActivityResult: contactBean == null");
                return;
            }
            if (!TextUtils.isEmpty(contactBean.getDisplayName())) {
                // The contact id is narrowed to int for the name lookup. The second element of the
                // returned pair, if any, becomes the note name, and the result is applied to the
                // current tab's list.
                Pair<String, String> pair = GroupUtils.obtainDisplayNamePair(ownerUid, contactBean, (int) contactBean.getContactIdL());
                if (isJoinRequestTab) {
                    updateItemByResult(joinRequestsAdapter, joinRequestList, contactBean.getContactIdL(), contactBean.getDisplayName(), pair != null ? pair.second : null, null);

                } else {
                    updateItemByResult(keyChangeAdapter, keyChangeList, contactBean.getContactIdL(), contactBean.getDisplayName(), pair != null ? pair.second : null, null);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the toolbar is set up before the data check so the error dialog appears
        // over a titled screen. If loading fails, the method returns before any view field is
        // assigned.
        setContentView(com.im.R.layout.activity_group_pending_users);
        initToolbar();
        boolean isLoadGroupSuccess = initGroupData();
        if (!isLoadGroupSuccess) {
            GroupUtils.buildMessageDialog(this, getString(com.im.R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Dismissing the error dialog finishes the activity, since no lists or
                    // adapters were built.
                    GroupPendingUsersActivity.this.finish();
                }
            }).show();
            return;
        }
        initViews();
        initListeners();
        // The lists already hold local data; this merges fresher store data into them, and the
        // event subscription then keeps both tabs current.
        refreshMembersFromStore();
        registerEventListener();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes on every destroy, including when onCreate returned early and never
        // subscribed.
        unregisterEventListener();
        super.onDestroy();
    }

    // 绕过编译期检查，原样抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable object is thrown. The
        // RuntimeException return type only lets callers write throw, because the method never
        // returns normally.
        throw (T) thrown;
    }

    /**
     * Reserves dividerHeight (dp_05) below every row and draws a line under each visible child,
     * starting dp_16 from its left edge and running to its right edge. Its field initializers use
     * the activity's resources, so it is created in initViews.
     */
    private class GroupDividerDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;

        private int dividerHeight = getResources().getDimensionPixelSize(com.im.R.dimen.dp_05);

        private int startPadding = getResources().getDimensionPixelSize(com.im.R.dimen.dp_16);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = dividerHeight;
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The paint is created lazily on the first draw and reused for every later frame and
            // row.
            if (paint == null) {
                paint = new Paint();
                paint.setColor(getResources().getColor(com.im.R.color.gray_line));
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                parent.getChildViewHolder(child);
                // The line runs from (left + startPadding, bottom) to (right, bottom +
                // dividerHeight), which lies inside the bottom offset reserved by getItemOffsets.
                c.drawLine(child.getLeft() + startPadding, child.getBottom(), child.getRight(), child.getBottom() + dividerHeight, paint);
            }
        }
    }
}
