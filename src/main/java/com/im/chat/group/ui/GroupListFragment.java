/*
 * Shows one category of the user's groups (owned, managed or joined) in a RecyclerView and keeps
 * three lists. originalItems holds every team that passes the list-type check, allItems holds
 * either the current search result or all original items, and displayItems holds the part of
 * allItems that passes the bit-mask type filter, sorted by the chosen sort type. addTeams and
 * appendTeams feed all three lists, searchGroups rebuilds allItems and displayItems from
 * originalItems, and setFilterType rebuilds displayItems from allItems; each then sorts and
 * refreshes the adapter. Row clicks open a chat or a topic list, while long clicks and
 * dismissSelectedGroups start dismiss or exit flows whose callbacks call removeTeams and notify
 * the OnGroupActionListener.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.activity.GroupAllGroupActivity;
import com.im.chat.group.adapter.GroupSelectAdapter;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topic.ui.TopicListAct;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.SearchHelper;
import com.im.setting.screenlock.LockManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 群聊列表Fragment
 */
public class GroupListFragment extends Fragment {

    /**
     * Used as the log tag in this class and in ExitGroupCallback.
     */
    final String tag = getClass().getSimpleName();

    ///////////////////////////////////////////

    /** 列表数据的类型 */
    @IntDef({ListDataType.Owned, ListDataType.Managed, ListDataType.Joined})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListDataType{
        /** 我拥有的 */
        int Owned = 1;
        /** 我管理的 */
        int Managed = 2;
        /** 我加入的 */
        int Joined = 3;
    }

    /**
     * Sort orders taken by setSortType: ByName puts letter spellings before digit spellings, and
     * both time orders put the newest first.
     */
    @IntDef({SortType.ByName, SortType.ByActiveTime, SortType.ByJoinTime})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType{
        /** 按名称排序 */
        int ByName = 1;
        /** 按会话活跃时间排序 */
        int ByActiveTime = 2;
        /** 按加入时间排序 */
        int ByJoinTime = 3;
    }

    /** 默认的排序类型 */
    private final int defaultSortType = SortType.ByName;

    ///////////////////////////////////////////

    OnGroupActionListener listener;

    private RecyclerView recyclerView;
    /**
     * Shown in place of the RecyclerView whenever displayItems is empty; updateEmptyView switches
     * between the two.
     */
    private ViewGroup emptyView;
    /**
     * Created in onCreateView, so it is null before then; this is why the public update methods
     * check it before notifying.
     */
    private GroupSelectAdapter adapter;

    /** 可展示的数据列表，筛选和排序会改变这个集合中数据的顺序和数量 */
    private List<IMTeamItem> displayItems = new ArrayList<>();
    /** 所有的展示数据，不经过筛选 */
    private List<IMTeamItem> allItems = new ArrayList<>();

    /**
     * Every team that passed filterByListType, with no search or type filter applied; searches
     * draw from this list, and the remove and rename methods update it.
     */
    private List<IMTeamItem> originalItems = new ArrayList<>();

    /**
     * Fetched on the first normal row click and then reused.
     */
    private InputMethodManager inputMethodManager;

    /** 数据类型 */
    private int listType;
    /** 排序类型 */
    private int sortType = defaultSortType;
    /** 筛选类型，按位组合 */
    private int filterType = 7;

    /** 列表中的群聊是否全部由自己创建，用于决定解散还是退出群聊 */
    private boolean allSelected = true;

    /**
     * Read once when the fragment object is built; used for ownership checks, conversation routing
     * and leaving groups.
     */
    final long ownerUid = CurrentUser.getUserId();

    /**
     * Read in onCreateView and not refreshed anywhere in this class; while it is true,
     * searchGroups does nothing.
     */
    private boolean screenLockEnabled;
    /** The latest query; a search result for an earlier one is dropped. */
    private String currentQuery;

    ///////////////////////////////////////////

    private static final String ARG_LIST_TYPE = "list_type";

    public static GroupListFragment newInstance(@ListDataType int listType, @NonNull  OnGroupActionListener listener) {
        // listener lives only in a field; listType is also kept in the arguments Bundle.
        GroupListFragment fragment = new GroupListFragment();
        fragment.listener = listener;
        fragment.listType = listType;

        Bundle arg = new Bundle();
        arg.putInt(ARG_LIST_TYPE, listType);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the key is missing, the value already in the field is kept.
            listType = getArguments().getInt(ARG_LIST_TYPE, listType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        // The lock state is read here, before any search can run.
        loadScreenLockState();
        // initViews must come first, because initListeners registers on the adapter that initViews
        // creates.
        initViews(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed row refresh (what == 1), so the main-thread handler does not
        // touch the adapter after the fragment is destroyed.
        handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Offers one action for a long-pressed row: dismiss when the user owns the group, otherwise
     * quit. Choosing it passes that flag and the single id to dismissOrExitGroups.
     */
    private void showDismissOrQuitDialog(IMTeamItem item) {
        final boolean isTeamOwner = TeamUtils.isTeamOwner(ownerUid, item.getImTeam());
        new BottomItemDialog.Builder(getContext())
                .add(new BottomItemDialog.Item(1, getString(isTeamOwner ? R.string.group_group_dismiss : R.string.group_quit)
                        , getResources().getColor(R.color.negative), integer -> {
                    // Wraps the one id in a list, so the single-row path uses the same dismiss or
                    // exit code as multi-select.
                    dismissOrExitGroups(isTeamOwner, Arrays.asList(new Integer[]{Integer.valueOf(item.getImTeam().getId())}));
                }))
                .create().show();
    }

    private void loadScreenLockState() {
        screenLockEnabled = LockManager.getInstance().isLockEnabled();
    }

    /**
     * Main-thread handler for the delayed single-row redraw posted after a row click; message 1
     * carries the row position in arg1.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                int position = msg.arg1;
                // The list may have shrunk during the delay, so a position at or past the current
                // item count is skipped.
                if (position < adapter.getItemCount()) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    };

    /**
     * Wires row clicks and long clicks, and keeps the empty view in step with the adapter's
     * contents.
     */
    private void initListeners() {
        adapter.setOnItemClick(new GroupSelectAdapter.OnItemClickListener() {
            @Override
            public boolean canSelect(int position) {
                return true;
            }

            @Override
            public void onItemClick(int position) {
                // In select mode a tap only recomputes allSelected over every displayed item
                // (checked or not) and reports the tapped item; navigation is skipped.
                if (adapter.isSelectMode()) {
                    // 选择模式
                    allSelected = isAllSelected();
                    if (listener != null) {
                        listener.onItemChecked(displayItems.get(position), allSelected);
                    }
                    return;
                }

                // The keyboard is hidden before the next screen opens.
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                        0);

                // Team ids are stored as strings, so the row id is parsed to an int; a non-numeric
                // id would throw NumberFormatException.
                int groupId = Integer.valueOf(displayItems.get(position).getTeam_id());
                ConversationRouter router = ConversationRouter.getInstance(ownerUid);
                long targetId = groupId;
                // Looks up any existing conversation for this group id, which decides below
                // whether the group may be opened.
                Conversation conversation = router.getConversationById(targetId, true);

                // When the conversation reports isHasMessage, a forbidden toast appears instead of
                // the chat or topic screen, and no recent-use save or delayed redraw happens.
                if (conversation != null && conversation.isHasMessage()) {
                    PopTipUtils.showShortToastRes(R.string.chat_net_FORBIDDEN);
                    return;
                }

                // 保存最近使用群聊
                GroupPermissionManager.getInstance().saveRecentUseGroup(ownerUid, groupId);
                // Groups that support topics open the topic list; all others open the chat screen
                // directly, which requires the host activity to be a BaseUI.
                if (displayItems.get(position).getImTeam().isSupportTopic()) {
                    getActivity().startActivity(TopicListAct.createIntent(getContext(), groupId, false));
                } else {
                    MessageTarget target = new MessageTarget(targetId, true);
                    ((BaseUI) getActivity()).openChatActivity(ownerUid,
                            GroupAllGroupActivity.class, target, true);

                }

                // An earlier pending redraw is cancelled first, so only the most recent click's
                // row is redrawn, 500 ms later.
                handler.removeMessages(1);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = position;
                handler.sendMessageDelayed(msg, 500);
            }

            @Override
            public void onItemLongClick(int position) {
                // 展示对群聊的删除或退出操作
                showDismissOrQuitDialog(displayItems.get(position));
            }
        });

        // 跟踪item的数量变化，更新空页面显示状态
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Full changes, inserts and removals all reach updateEmptyView. notifyItemChanged goes
            // to onItemRangeChanged, which is not overridden here, so a single-row change does not
            // toggle the empty view.
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
    }

    /**
     * The adapter gets displayItems itself rather than a copy, so every later edit to that list is
     * what the adapter shows after a notify call.
     */
    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv);
        emptyView = rootView.findViewById(R.id.vg_empty);

        adapter = new GroupSelectAdapter(getContext(), displayItems, false, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Item animations are off, so notifyItemChanged redraws a row without a change animation.
        recyclerView.setItemAnimator(null);
        // Sets the first visibility directly, because no data observer is registered yet at this
        // point.
        updateEmptyView();
    }

    /**
     * 更新单个Item数据
     */
    public void refreshItem(int teamId) {
        // Before onCreateView there is no adapter and so nothing to redraw.
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < displayItems.size(); i++) {
            // Ids are compared as strings, so teamId is turned into text first, and only the first
            // match is redrawn.
            if (displayItems.get(i).getTeam_id().equals("" + teamId)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    //region 筛选和排序

    public void setSortType(@SortType int sortType) {
        // The same type returns early, with no re-sort and no full refresh.
        if (this.sortType == sortType) {
            return;
        }
        this.sortType = sortType;
        sortItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 排序
     */
    private void sortItems() {

        // ByName splits displayItems by whether the pinyin spelling starts with a digit, sorts
        // each part and puts the letter part first. For example, the spellings "beta", "9abc" and
        // "alpha" end up as alpha, beta, 9abc.
        List<IMTeamItem> digitList = new ArrayList<>();
        List<IMTeamItem> letterList = new ArrayList<>();
        if (this.sortType == SortType.ByName) {
            for (IMTeamItem group : displayItems) {
                // An empty spelling becomes a space, which is not a digit, so such groups go to
                // the letter part.
                char firstChar = TextUtils.isEmpty(group.getFullSpellStr()) ? ' ' : group.getFullSpellStr().charAt(0);
                if (Character.isDigit(firstChar)) {
                    // 数字
                    digitList.add(group);
                } else {
                    // 字母
                    letterList.add(group);
                }
            }

            // When either name is empty the two count as equal; when either spelling is empty the
            // names are compared instead; otherwise the spellings are compared. Collections.sort
            // is stable, so items that count as equal keep their earlier order.
            Collections.sort(digitList, (o1, o2) -> {
                if (TextUtils.isEmpty(o1.getName()) || TextUtils.isEmpty(o2.getName())) {
                    return 0;
                }
                if (TextUtils.isEmpty(o1.getFullSpellStr()) || TextUtils.isEmpty(o2.getFullSpellStr())) {
                    return o1.getName().compareTo(o2.getName());
                }
                return o1.getFullSpellStr().compareTo(o2.getFullSpellStr());
            });
            // Same rule as for the digit part.
            Collections.sort(letterList, (o1, o2) -> {
                if (TextUtils.isEmpty(o1.getName()) || TextUtils.isEmpty(o2.getName())) {
                    return 0;
                }
                if (TextUtils.isEmpty(o1.getFullSpellStr()) || TextUtils.isEmpty(o2.getFullSpellStr())) {
                    return o1.getName().compareTo(o2.getName());
                }

                return o1.getFullSpellStr().compareTo(o2.getFullSpellStr());
            });

            // Refilled in place rather than replaced, because the adapter holds this same list
            // object.
            displayItems.clear();
            displayItems.addAll(letterList);
            displayItems.addAll(digitList);
        } else {
            // Both time orders are descending, newest message or latest join first; equal times
            // keep their order because the sort is stable.
            Collections.sort(displayItems, (t1, t2) -> {
                if (sortType == SortType.ByActiveTime) {
                    if (t1.getLastMsgTime() > t2.getLastMsgTime()) {
                        return -1;
                    } else if (t1.getLastMsgTime() < t2.getLastMsgTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (sortType == SortType.ByJoinTime) {
                    // A team without a self member counts as join time 0, so it sorts after every
                    // team with a positive join time.
                    long t1JoinTime = 0;
                    if (t1.getImTeam().getSelfMember() != null) {
                        t1JoinTime = t1.getImTeam().getSelfMember().getJoinTime();
                    }
                    long t2JoinTime = 0;
                    if (t2.getImTeam().getSelfMember() != null) {
                        t2JoinTime = t2.getImTeam().getSelfMember().getJoinTime();
                    }
                    if (t1JoinTime > t2JoinTime) {
                        // 按照加入时间，晚加入的排在前面
                        return -1;
                    } else if (t1JoinTime < t2JoinTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                // Any other sort type leaves the order unchanged.
                return 0;
            });
        }
    }

    /**
     * Needs the views found in initViews, so it must not run before onCreateView.
     */
    private void updateEmptyView() {
        if (displayItems.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes through the iterator while walking the list, and matches ids against the map keys,
     * so no id list is scanned once per item.
     */
    private void removeItemsById(List<IMTeamItem> itemList, Map<Integer, Boolean> ids) {
        Iterator<IMTeamItem> itemIterator = itemList.iterator();
        while (itemIterator.hasNext()) {
            IMTeamItem item = itemIterator.next();
            if (ids.containsKey(Integer.valueOf(item.getImTeam().getId()))) {
                itemIterator.remove();
            }
        }
    }

    /**
     * 移除群聊
     */
    final void removeTeams(List<Integer> ids) {
        // Duplicate ids collapse into one map key. All three lists are pruned, then a full refresh
        // runs, which also updates the empty view through onChanged. This needs the adapter to
        // exist.
        Map<Integer, Boolean> idMap = new HashMap<>();
        for (Integer id : ids) {
            idMap.put(id, true);
        }

        removeItemsById(originalItems, idMap);
        removeItemsById(allItems, idMap);
        removeItemsById(displayItems, idMap);

        adapter.notifyDataSetChanged();
    }

    /**
     * 执行删除或退出
     */
    private void dismissOrExitGroups(boolean isDismiss, List<Integer> ids) {
        // 要解散或退出群聊
        if (isDismiss) {
            // Dismissing goes through GroupDismissDialog, whose listener handles the outcome here.
            // Exiting goes through a confirm sheet whose chain is DismissGroupCallback, then
            // ExitGroupCallback.
            GroupDismissDialog dialog = new GroupDismissDialog(getContext(), ids,
                    new GroupDismissDialog.DismissListener() {
                        @Override
                        public void onSuccess() {
                            // Once the activity is finished or destroyed, no toast is shown and
                            // the lists stay as they are.
                            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(getActivity())) {
                                return;
                            }

                            PopTipUtils.showShortToastRes(R.string.group_dismiss_sucess);
                            removeTeams(ids);

                            if (listener != null) {
                                // 群聊列表变化
                                listener.onGroupsChanged();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LogUtils.error(tag, "dismiss group onError: " + errorMsg);
                            if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(getActivity())) {
                                return;
                            }

                            // Shows the error text it received, unlike the exit error path, which
                            // uses a fixed string resource.
                            PopTipUtils.showShortToast(errorMsg);
                            // The listener is notified on failure as well as on success.
                            if (listener != null) {
                                listener.onGroupsChanged();
                            }
                        }
                    });
            dialog.show();
        } else {
            // 退出
            new BottomItemDialog.Builder(getContext()).add(
                            new BottomItemDialog.Item(1, getString(R.string.common_confirm),
                                    getResources().getColor(R.color.negative), new DismissGroupCallback(this, ids)))
                    .create().show();
        }
    }

    /**
     * 判断列表中的所有群聊，是否全部都是自己创建的群聊
     *
     * @return 全部都是自己创建的群聊，返回true，否则返回false
     */
    private boolean isAllSelected() {
        // Checks every displayed item, selected or not; an empty list gives true.
        for (IMTeamItem item : displayItems) {
            if (!TeamUtils.isTeamOwner(ownerUid, item.getImTeam())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断列表是否要展示这个群聊
     */
    private boolean filterByListType(IMTeam team) {
        // A team with no self member is logged and rejected for every list type.
        IMTeamMember selfMember = GroupMemberUtils.findSelfMember(ownerUid, team);
        if (selfMember == null) {
            LogUtils.error(tag, "filterListDataByPage: error selfMember == null" + ", " +
                    "groupId: " + team.getId() + ", " +
                    "group name: " + team.getName() + ", " +
                    "ownerUid: " + ownerUid);
            return false;
        }
        // Owned uses the owner check, while Managed and Joined compare the self member's type with
        // the Manager and Normal values.
        if (listType == ListDataType.Owned) {
            // 我的创建
            return TeamUtils.isTeamOwner(ownerUid, team);
        } else if (listType == ListDataType.Managed) {
            // 我的管理
            return selfMember.getMemberType() == TeamMemberType.Manager.getValue();
        } else if (listType == ListDataType.Joined) {
            // 我加入的
            return selfMember.getMemberType() == TeamMemberType.Normal.getValue();
        }
        // Any other listType value rejects the team.
        return false;
    }

    /**
     * 判断列表是否要按照群聊类型进行筛选
     */
    private boolean filterByFilterType(IMTeam team) {
        // 支持普通群聊
        final boolean isNormal = (filterType & 1) == 1;
        // 支持外部群
        final boolean isExternal = (filterType & 2) == 2;
        // 支持匿名群
        final boolean isAnonymous = (filterType & 4) == 4;
        // 支持话题群
        final boolean isTopic = (filterType & 8) == 8;

        // Bits are 1 normal, 2 external, 4 anonymous and 8 topic. When the three lower bits are
        // all set (7, the default, or 15), every team passes whatever bit 8 says. For example,
        // with filterType 6 only non-topic external or anonymous teams pass.
        final boolean isAll = (filterType & 7) == 7;
        if (isAll) {
            // 展示全部群聊
            return true;
        }

        // Group type 1 is treated as external and 0 as normal. Topic teams are kept out of the
        // first three rules and pass only through the bit 8 check.
        if (team.getGroupType() == 1 && isExternal && !team.isSupportTopic()) {
            // 外部群聊
            return true;
        }

        if (team.isAnonymous() && isAnonymous && !team.isSupportTopic()) {
            // 匿名群
            return true;
        }

        if (team.getGroupType() == 0 && isNormal && !team.isAnonymous()
            && !team.isSupportTopic()) {
            return true;
        }

        if (team.isSupportTopic() && isTopic) {
            // 话题群
            return true;
        }

        return false;
    }

    /**
     * Rebuilds displayItems from allItems, so an active search stays applied. This works before
     * the view exists; only the notify call is skipped.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;

        displayItems.clear();
        for (IMTeamItem item : allItems) {
            if (!filterByFilterType(item.getImTeam())) {
                // 不是需要的类型
                continue;
            }

            displayItems.add(item);
        }

        sortItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //endregion

    ///////////////////////////////////////////

    /**
     * 移除群聊
     */
    public void removeTeamById(int teamId) {
        // displayItems is changed only once the adapter exists, and notifyItemRemoved there also
        // updates the empty view. In each list only the first match is removed.
        if (adapter != null) {
            for (int i = 0; i < displayItems.size(); i++) {
                if (displayItems.get(i).getTeam_id().equals("" + teamId)) {
                    displayItems.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getTeam_id().equals("" + teamId)) {
                allItems.remove(i);
                break;
            }
        }

        for (int i = 0; i < originalItems.size(); i++) {
            if (originalItems.get(i).getTeam_id().equals("" + teamId)) {
                originalItems.remove(i);
                break;
            }
        }
    }

    /**
     * 群信息变化，刷新
     */
    public void updateTeam(IMTeam team) {
        // A null team is ignored.
        if (team == null) {
            return;
        }

        Resources res = MyApplication.getInstance().getResources();

        for (int i = 0; i < originalItems.size(); i++) {
            // Compares getTeam_id with team.getId() as they are, unlike the int-based methods,
            // which build a string first.
            if (originalItems.get(i).getTeam_id().equals(team.getId())) {
                // The count text is the number followed by the plural word for it. Items added by
                // addTeams or appendTeams are the same objects in all three lists, so editing the
                // one in originalItems changes the shown row. Application resources are used, so
                // this works without an attached fragment.
                originalItems.get(i).setCountText(team.getMemberCount() + res.getQuantityString(R.plurals.group_num_member,
                        team.getMemberCount()));
                originalItems.get(i).setName(team.getName());
                break;
            }
        }

        if (adapter == null) {
            return;
        }

        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getTeam_id().equals(team.getId())) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 添加群聊列表
     */
    public void addTeams(List<IMTeamItem> teamList) {
        // Teams outside this fragment's listType are dropped. Accepted ones go into all three
        // lists, including displayItems, without the type filter or the search query being
        // applied.
        for (IMTeamItem team : teamList) {
            if (!filterByListType(team.getImTeam())) {
                continue;
            }
            displayItems.add(team);
            allItems.add(team);
            originalItems.add(team);
        }

        sortItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void appendTeams(List<IMTeamItem> teamList) {
        // Sorting runs only when at least one team is accepted, but the adapter is refreshed in
        // every case.
        boolean isSortData = false;

        if (!teamList.isEmpty()) {
            for (IMTeamItem team : teamList) {
                if (!filterByListType(team.getImTeam())) {
                    // 不是需要的类型
                    continue;
                }

                isSortData = true;

                displayItems.add(team);
                allItems.add(team);

                originalItems.add(team);
            }
        }

        if (isSortData) {
            sortItems();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新群聊人数
     */
    public void updateMemberCount(int groupId, int currentMemberCount) {
        // Uses the fragment's getResources, which needs the fragment attached to a context, unlike
        // updateTeam.
        for (int i = 0; i < originalItems.size(); i++) {
            if (originalItems.get(i).getTeam_id().equals("" + groupId)) {
                originalItems.get(i).setCountText(currentMemberCount + getResources().getQuantityString(R.plurals.group_num_member,
                        currentMemberCount));
                break;
            }
        }

        if (adapter == null) {
            return;
        }

        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getTeam_id().equals("" + groupId)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Changes only the name; the row is redrawn if it is in displayItems. As with
     * updateMemberCount, only the first matching item in originalItems is edited.
     */
    public void updateTeamName(int groupId, String groupName) {
        for (int i = 0; i < originalItems.size(); i++) {
            if (originalItems.get(i).getTeam_id().equals("" + groupId)) {
                originalItems.get(i).setName(groupName);
                break;
            }
        }

        if (adapter == null) {
            return;
        }

        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).getTeam_id().equals("" + groupId)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 关键字搜索
     */
    public void searchGroups(String query) {
        // While the screen lock is on, the search is ignored entirely, and even currentQuery is
        // left unchanged.
        if (screenLockEnabled) {
            return;
        }

        if (query != null) {
            // 去掉关键字中的换行符
            query = query.replaceAll("\n", "");
        }
        // Stored before any work starts, so a pending background result for an older query can be
        // recognised and dropped.
        currentQuery = query;

        // An empty or null query restores every original item to allItems, resets each name to the
        // team's own name, then applies the type filter and the sort.
        if (TextUtils.isEmpty(query)) {
            // 更新显示数据
            displayItems.clear();
            allItems.clear();

            for (IMTeamItem teamItem : originalItems) {
                teamItem.setName(teamItem.getImTeam().getName());
                allItems.add(teamItem);
                if (!filterByFilterType(teamItem.getImTeam())) {
                    continue;
                }
                displayItems.add(teamItem);
            }

            sortItems();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        final String finalQuery = query;
        // A non-empty query is searched over originalItems through TaskRunner. onResult rebuilds
        // allItems and displayItems like the empty-query branch, but uses
        // TeamUtils.getItemDisplayName for each name.
        TaskRunner.TaskCallback task = new TaskRunner.TaskCallback() {
            @Override
            public Object run(Object filterType) {
                // The parameter is unused; the query comes from the captured finalQuery.
                return SearchHelper.searchTeamItems(originalItems, finalQuery);
            }

            @Override
            public void onInterrupted(Object param) {
                LogUtils.error(tag, "searchGroups onInterrupted: error");
            }

            @Override
            public void onResult(Object param) {
                // Results that are null, not a List or for an earlier query leave the current lists untouched.
                if (param == null) {
                    return;
                }
                if (!(param instanceof List) || !finalQuery.equals(currentQuery)) {
                    return;
                }

                // 更新显示数据
                List<IMTeamItem> resultList = (List<IMTeamItem>) param;
                displayItems.clear();
                allItems.clear();

                for (IMTeamItem teamItem : resultList) {
                    teamItem.setName(TeamUtils.getItemDisplayName(teamItem));
                    allItems.add(teamItem);
                    if (!filterByFilterType(teamItem.getImTeam())) {
                        continue;
                    }
                    displayItems.add(teamItem);
                }

                sortItems();
                // When the context's activity is dead the full refresh is skipped, but the lists
                // are still rebuilt and sorted.
                if (adapter != null && !OverlayPermissionHelper.isContextActivityDead(getContext())) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.setTag(GroupManager.PAGE_DATA_ACTION_TAG);
        task.setMainResult(true);
        task.start();
    }

    /**
     * 设置是否 进入/退出 选择模式
     */
    public void setSelectMode(boolean isSelectMode) {
        // Leaving select mode clears the selected flag only on displayed items; items hidden by
        // the filter or search keep their flag.
        if (adapter == null) {
            return;
        }

        if (!isSelectMode) {
            // 退出选择模式，清空所有数据的选择状态
            for (IMTeamItem team : displayItems) {
                team.setSelected(false);
            }
        }
        adapter.setSelectMode(isSelectMode);
    }

    /**
     * 删除勾选的群聊
     */
    public void dismissSelectedGroups() {
        // Collects the ids of checked displayed items, and nothing checked means no dialog.
        // allSelected comes from the last select-mode tap and decides dismiss or exit for the
        // whole batch.
        List<Integer> ids = new LinkedList<>();
        for (IMTeamItem item : displayItems) {
            if (item.isSelected()) {
                ids.add(Integer.valueOf(item.getImTeam().getId()));
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        dismissOrExitGroups(allSelected, ids);
    }

    ///////////////////////////////////////////

    public interface OnGroupActionListener {
        /**
         * Called on each select-mode tap with the tapped item and whether every displayed group is
         * owned by the user.
         */
        void onItemChecked(IMTeamItem item, boolean isAllSelected);

        /**
         * 群聊有变化，例如移除群聊了等。注意：如果是群聊信息变化了，例如名字改了，是没有回调的
         */
        void onGroupsChanged();
    }
}
