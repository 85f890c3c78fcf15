/*
 * Shows the groups the current user shares with a target user, with a search box and a
 * create-group button that appears only when no target id was passed. onCreate reads the intent,
 * builds the list, binds the search watcher and subscribes one observer to six group event keys.
 * The first onResume fetches groups through GroupManager into refreshGroupList. allGroupItems
 * holds every loaded group; groupItems, the adapter's list, holds what the current query shows.
 * Push events patch both lists, searches filter a copy of allGroupItems off the main thread, and
 * onDestroy unsubscribes and drops pending row redraws.
 */
package com.im.chat.group.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.dorlalor.im.R;
import com.im.chat.group.adapter.GroupSelectAdapter;
import com.im.chat.group.adapter.GroupSelectHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamItem;
import com.im.chat.group.ui.GroupCreateDialog;
import com.im.chat.group.ui.LetterAvatarDrawable;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topic.ui.TopicListAct;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ViewUtils;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.setting.screenlock.LockManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 共同群聊
 */
public class GroupCommonActivity extends GroupBaseActivity {
    private static final String TAG = "GroupCommonActivity";

    /**
     * bundle key targetID
     */
    private static final String EXTRA_TARGET_ID = "extra_param_targetid";
    /**
     * 更新数据
     */
    private static final int MSG_NOTIFY_ITEM = 1;
    /**
     * 群列表
     */
    private List<IMTeamItem> groupItems = new ArrayList<>();
    /**
     * 全部群组数据
     */
    private List<IMTeamItem> allGroupItems = new ArrayList<>();
    /**
     * Target user id from the intent; null when the intent has no extras, "" when the extra is
     * missing. It is passed to getSameGroups and decides whether the create button is shown.
     */
    private String targetId;
    /**
     * event observer key
     */
    private static final String EVENT_OBSERVER_TAG = EventBus.buildKey(GroupCommonActivity.class, "registerEventObserver");
    private RecyclerView recyclerView;
    private GroupSelectAdapter adapter;
    private String title;
    private LetterAvatarDrawable emptyDrawable;
    /**
     * Makes onResume run the group query on the first resume only; later resumes keep the list and
     * rely on push events to stay current.
     */
    private boolean initialized;
    /**
     * Read once when the activity is constructed; event filtering, the conversation lookup,
     * recent-group saving and the group query all use this value.
     */
    private long currentUserId = CurrentUser.getUserId();
    /**
     * Set in initData from LockManager's destroyed mode; while true, no groups load, events are
     * ignored and searches return at once, so the list stays empty.
     */
    private boolean locked;
    private EditText searchView;
    private ImageView rightButton;
    private InputMethodManager inputMethodManager;

    /**
     * handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_ITEM:
                    if (adapter != null) {
                        // arg1 is the row tapped in onItemClick. It is checked against the current
                        // count because the list may shrink within the 500 ms delay, e.g. arg1 = 4
                        // with only 3 rows left is dropped.
                        int msgIndex = msg.arg1;
                        if (msgIndex >= 0 && msgIndex < adapter.getItemCount()) {
                            adapter.notifyItemChanged(msgIndex);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of this screen in
     * the task instead of stacking another copy on top.
     */
    public static void start(final Context context, String targetId) {
        Intent intent = new Intent(context, GroupCommonActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Must use the same six keys and tag as registerEventHandlers; a key left out here keeps its
     * subscription after onDestroy.
     */
    private void unregisterEventObservers() {
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", EVENT_OBSERVER_TAG);
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-PEOPLE-NUM", EVENT_OBSERVER_TAG);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", EVENT_OBSERVER_TAG);
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-PHOTO", EVENT_OBSERVER_TAG);
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-GROUP-INFO", EVENT_OBSERVER_TAG);
        EventBus.getInstance().unsubscribe("GROUP-CREATE_GROUP_COMPLTED", EVENT_OBSERVER_TAG);
    }

    private void registerEventHandlers() {
        // One observer serves all six keys and dispatches on event.target. Events are dropped
        // while locked or when event.delay differs from currentUserId, so only events carrying
        // this user's id change the list.
        EventBus.EventCallback observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                if (!locked && event.delay == currentUserId) {
                    final String eventType = String.valueOf(event.target);
                    if (TextUtils.isEmpty(eventType)) {
                        GroupLogUtil.error(TAG, "onEvent error eventType == null");
                        return;
                    }
                    // Each case checks the payload class before casting, so a payload of the wrong
                    // type is ignored; a completed group creation closes this screen.
                    switch (eventType) {
                        case "GROUP-PUSH-LEAVED":
                            if (event.payload != null && event.payload instanceof GroupPushBean) {
                                removeLeftGroup((GroupPushBean) event.payload);
                            }
                            break;
                        case "GROUP-UPDATE-PEOPLE-NUM":
                            if (event.payload != null && event.payload instanceof GroupPeopleNum) {
                                updateMemberCount((GroupPeopleNum) event.payload);
                            }
                            break;
                        case "GROUP-PUSH-UPDATE-NAME":
                            if (event.payload != null && event.payload instanceof GroupPushBean) {
                                updateGroupName((GroupPushBean) event.payload);
                            }
                            break;
                        case "GROUP-PUSH-UPDATE-PHOTO":
                            if (event.payload != null && event.payload instanceof GroupPushBean) {
                                updateGroupPhoto((GroupPushBean) event.payload);
                            }
                            break;
                        case "GROUP-UPDATE-GROUP-INFO":
                            if (event.payload != null && event.payload instanceof IMTeam) {
                                updateGroupInfo((IMTeam) event.payload);
                            }
                            break;
                        case "GROUP-CREATE_GROUP_COMPLTED":
                            finish();
                            break;
                        default:
                            GroupLogUtil.debug(TAG, "not support group msg " + eventType);
                    }
                }
            }

            @Override
            public void onObserverException(String msg) {
                GroupLogUtil.error(TAG, "onEvent onObserverException error " + msg);
            }
        };
        // Every key is subscribed under the same tag so unregisterEventObservers can remove them
        // by that tag.
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", EVENT_OBSERVER_TAG, false, observer);
        EventBus.getInstance().subscribe("GROUP-UPDATE-PEOPLE-NUM", EVENT_OBSERVER_TAG, false, observer);
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", EVENT_OBSERVER_TAG, false, observer);
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-PHOTO", EVENT_OBSERVER_TAG, false, observer);
        EventBus.getInstance().subscribe("GROUP-UPDATE-GROUP-INFO", EVENT_OBSERVER_TAG, false, observer);
        EventBus.getInstance().subscribe("GROUP-CREATE_GROUP_COMPLTED", EVENT_OBSERVER_TAG, false, observer);
    }

    /**
     * Must run before initViews, which uses the title and targetId set here.
     */
    private void initData() {
        title = getString(com.im.R.string.group_common_groupdialogs);
        locked = LockManager.getInstance().isDestroyedMode();
        if (getIntent() != null && getIntent().getExtras() != null) {
            targetId = getIntent().getExtras().getString(EXTRA_TARGET_ID, "");
        }
    }

    private void initViews() {
        setupToolbarWithConfig(R.id.toolbar, new DefaultTitleBarBuilder());
        recyclerView = findViewById(com.im.R.id.rv_groups);
        searchView = findViewById(com.im.R.id.searchView);
        rightButton = findViewById(R.id.action_bar_right_clickable_imageview);
        setTitle(title);
        // The create-group button is shown only when targetId is null or empty.
        rightButton.setVisibility(TextUtils.isEmpty(targetId) ? View.VISIBLE : View.GONE);
        // Background drawn behind the list when groupItems is empty; its text is switched between
        // the no-groups and no-search-result messages by the methods that refill the list.
        emptyDrawable = new LetterAvatarDrawable(getString(com.im.R.string.group_no_groups), getResources().getDimensionPixelSize(com.im.R.dimen.dp_15), getResources().getColor(com.im.R.color.prompt_text), getResources().getColor(com.im.R.color.transparent));
        adapter = new GroupSelectAdapter(this, groupItems, false, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyItemChanged redraws a row in place instead of running the
        // default change animation.
        recyclerView.setItemAnimator(null);
        adapter.setOnItemClick(new GroupSelectAdapter.OnItemClickListener() {
            @Override
            public boolean canSelect(int position) {
                return true;
            }

            @Override
            public void onItemClick(int position) {
                // Fetched lazily on the first tap; the keyboard is hidden before another screen
                // opens.
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                // position indexes groupItems, the filtered list the adapter shows, not
                // allGroupItems.
                IMTeamItem teamItem = groupItems.get(position);
                // Team ids are stored as strings; Integer.valueOf throws NumberFormatException if
                // one is not numeric.
                int teamId = Integer.valueOf(teamItem.getTeam_id());
                IMTeam team = teamItem.getImTeam();
                Conversation conversation = ConversationRouter.getInstance(currentUserId).getConversationById((long) teamId, true);
                // A forbidden conversation stops here with a toast, before the group is saved as
                // recently used or anything opens.
                if (conversation != null && conversation.isForbidden()) {
                    PopTipUtils.showShortToastRes(com.im.R.string.chat_net_FORBIDDEN);
                    return;
                }
                GroupPermissionManager.getInstance().saveRecentUseGroup(currentUserId, teamId);
                //start group chat activity
                MessageTarget target = new MessageTarget((long) teamId, true);
                // Groups that support topics open the topic list; others open the chat screen with
                // this group as target.
                if (team.isSupportTopic()) {
                    startActivity(TopicListAct.createIntent(GroupCommonActivity.this, teamId, false));
                } else {
                    openChatActivity(currentUserId, GroupCommonActivity.class, target, true);
                }
                // Queues MSG_NOTIFY_ITEM for the tapped row 500 ms later; onDestroy removes it if
                // the screen closes first.
                Message message = handler.obtainMessage();
                message.what = MSG_NOTIFY_ITEM;
                message.arg1 = position;
                handler.sendMessageDelayed(message, 500);
            }

            @Override
            public void onItemLongClick(int position) {
                GroupSelectHelper.notifyItemClick(this, position);
            }

        });
        // Only onChanged is overridden, so the empty background follows notifyDataSetChanged
        // calls; every place here that adds or removes rows calls notifyDataSetChanged, while
        // notifyItemChanged is used only when the row count stays the same.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recyclerView.setBackground(groupItems.isEmpty() ? emptyDrawable : null);
            }
        });
        waitForLayoutThenFocus(searchView);
    }

    private void bindListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change, including every typed character, starts a search; a null
                // Editable counts as an empty query.
                searchGroups(s != null ? s.toString() : "");
            }
        });
        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupCreateDialog dialog = new GroupCreateDialog();
                dialog.show(getSupportFragmentManager(), GroupCreateDialog.class.getSimpleName());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets targetId and locked, initViews creates the views and
        // adapter, and only then can listeners and event handlers use them.
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.group_common);
        initData();
        initViews();
        bindListeners();
        registerEventHandlers();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing and removing pending messages before super.onDestroy keeps events and
        // delayed redraws from reaching the adapter after the screen is gone.
        unregisterEventObservers();
        handler.removeMessages(MSG_NOTIFY_ITEM);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            // When locked the first resume still sets initialized, so no load is tried on later
            // resumes either.
            if (!locked) {
                loadSameGroups();
            }
            initialized = true;
        }
    }

    //======= data function =======//

    /**
     * 移除退出的群组
     *
     * @param model
     */
    private void removeLeftGroup(GroupPushBean model) {
        if (model == null) {
            return;
        }
        //remove data
        if (groupItems.size() > 0) {
            // Matches by turning the numeric group id into text, e.g. group 1024 matches team id
            // "1024"; only the first match is removed.
            for (int i = 0; i < groupItems.size(); i++) {
                if (!TextUtils.isEmpty(groupItems.get(i).getTeam_id()) && groupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    groupItems.remove(i);
                    // When a layout is pending, a one-pixel scroll down and back is issued before
                    // notifying; the net scroll offset is zero.
                    if (recyclerView.isLayoutRequested()) {
                        recyclerView.scrollBy(0, 1);
                        recyclerView.scrollBy(0, -1);
                    }
                    // Resets the empty text to the no-groups message, even if a search is active.
                    emptyDrawable.setText(getString(com.im.R.string.group_no_groups));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // Runs even when the group was not visible, so a later cleared query or search cannot
        // bring it back.
        for (int i = 0; i < allGroupItems.size(); i++) {
            if (!TextUtils.isEmpty(allGroupItems.get(i).getTeam_id()) && allGroupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                allGroupItems.remove(i);
                break;
            }
        }

    }

    /**
     * 更新群组资料
     *
     * @param item
     */
    private void updateGroupInfo(IMTeam item) {
        if (item == null) {
            return;
        }
        // The visible list is tried first and the full list only when the group is not visible.
        // After a load or a cleared query both lists hold the same IMTeamItem objects, so updating
        // one entry also updates the other.
        boolean find = false;
        if (groupItems.size() > 0) {
            for (int i = 0; i < groupItems.size(); i++) {
                if (!TextUtils.isEmpty(groupItems.get(i).getTeam_id()) && groupItems.get(i).getTeam_id().equals(item.getId())) {
                    // Count text is the number followed by the quantity string chosen for it, e.g.
                    // 5 members gives "5" plus the plural form for 5.
                    groupItems.get(i).setCountText(item.getMemberCount() + BaseApplication.getInstance().getResources().getQuantityString(com.im.R.plurals.group_num_member, item.getMemberCount()));
                    groupItems.get(i).setName(item.getName());
                    adapter.notifyItemChanged(i);
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            for (int i = 0; i < allGroupItems.size(); i++) {
                if (!TextUtils.isEmpty(allGroupItems.get(i).getTeam_id()) && allGroupItems.get(i).getTeam_id().equals(item.getId())) {
                    allGroupItems.get(i).setCountText(item.getMemberCount() + BaseApplication.getInstance().getResources().getQuantityString(com.im.R.plurals.group_num_member, item.getMemberCount()));
                    allGroupItems.get(i).setName(item.getName());
                    break;
                }
            }
        }
    }

    /**
     * 更新群人数
     *
     * @param model
     */
    private void updateMemberCount(GroupPeopleNum model) {
        if (model == null) {
            return;
        }
        boolean find = false;
        if (groupItems.size() > 0) {
            for (int i = 0; i < groupItems.size(); i++) {
                // Same matching as removeLeftGroup: the numeric group id is compared as text with
                // each team id.
                if (!TextUtils.isEmpty(groupItems.get(i).getTeam_id()) && groupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    groupItems.get(i).setCountText(model.getTotalNum() + BaseApplication.getInstance().getResources().getQuantityString(com.im.R.plurals.group_num_member, model.getTotalNum()));
                    adapter.notifyItemChanged(i);
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            for (int i = 0; i < allGroupItems.size(); i++) {
                if (!TextUtils.isEmpty(allGroupItems.get(i).getTeam_id()) && allGroupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    allGroupItems.get(i).setCountText(model.getTotalNum() + BaseApplication.getInstance().getResources().getQuantityString(com.im.R.plurals.group_num_member, model.getTotalNum()));
                    break;
                }
            }
        }
    }

    /**
     * 更新群名称
     *
     * @param model 推送消息
     */
    private void updateGroupName(GroupPushBean model) {
        if (model == null) {
            return;
        }
        boolean find = false;
        if (groupItems.size() > 0) {
            for (int i = 0; i < groupItems.size(); i++) {
                if (!TextUtils.isEmpty(groupItems.get(i).getTeam_id()) && groupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    // The new group name is read from the push bean's getFileName.
                    groupItems.get(i).setName(model.getFileName());
                    adapter.notifyItemChanged(i);
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            for (int i = 0; i < allGroupItems.size(); i++) {
                if (!TextUtils.isEmpty(allGroupItems.get(i).getTeam_id()) && allGroupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    allGroupItems.get(i).setName(model.getFileName());
                    break;
                }
            }
        }
    }

    /**
     * 更新群头像
     *
     * @param model
     */
    private void updateGroupPhoto(final GroupPushBean model) {
        if (model == null) {
            return;
        }
        // No data changes here; rebinding the visible row makes the adapter reload its avatar, and
        // groups not shown need nothing.
        if (groupItems.size() > 0) {
            for (int i = 0; i < groupItems.size(); i++) {
                if (!TextUtils.isEmpty(groupItems.get(i).getTeam_id()) && groupItems.get(i).getTeam_id().equals("" + model.getGroupId())) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private void searchGroups(String keyword) {
        if (locked) {
            return;
        }
        if (keyword != null) {
            // Newlines are stripped so a pasted multi-line query is matched as one line; onResult
            // strips them the same way before comparing.
            keyword = keyword.replaceAll("\n", "");
        }
        // An empty query restores every group from allGroupItems and resets each name to the
        // team's own name, undoing display names set by an earlier search.
        if (TextUtils.isEmpty(keyword)) {
            groupItems.clear();
            for (IMTeamItem item : allGroupItems) {
                item.setName(item.getImTeam().getName());
                groupItems.add(item);
            }
            if (recyclerView.getParent() != null && recyclerView.getParent().isLayoutRequested()) {
                ViewUtils.updateParentsLayoutRequested(recyclerView, false);
            }
            emptyDrawable.setText(getString(com.im.R.string.group_no_groups));
            adapter.notifyDataSetChanged();
            return;
        }
        // The background search scans a copy, so loads or removals on the main thread while it
        // runs do not alter the list being scanned.
        final List<IMTeamItem> snapshot = new ArrayList<>(allGroupItems);
        TaskRunner.submit(GroupManager.PAGE_DATA_ACTION_TAG, true, new TaskRunner.TaskCallback(keyword) {

            @Override
            public Object run(Object jobParameters) throws InterruptedException {
                // getInputData returns the keyword passed to the TaskCallback constructor.
                String key = (String) getInputData();
                if (TextUtils.isEmpty(key)) {
                    return snapshot;
                }
                return SearchHelper.searchTeamItems(snapshot, key);
            }

            @Override
            public void onResult(Object result) {
                String current = searchView.getText() != null ? searchView.getText().toString().replaceAll("\n", "") : "";
                // Drops stale results: if the box now reads "ab" while this result belongs to an
                // earlier "a" search, it does not overwrite the newer list.
                if (!current.equals(getInputData())) {
                    return;
                }
                // Results are also ignored once the activity is finishing or destroyed.
                if (result != null && result instanceof List && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupCommonActivity.this)) {
                    List<IMTeamItem> list = (List<IMTeamItem>) result;
                    groupItems.clear();
                    for (IMTeamItem item : list) {
                        // Search results show the name from TeamUtils.getItemDisplayName instead
                        // of the stored team name.
                        item.setName(TeamUtils.getItemDisplayName(item));
                        groupItems.add(item);
                    }
                    if (recyclerView.getParent() != null && recyclerView.getParent().isLayoutRequested()) {
                        ViewUtils.updateParentsLayoutRequested(recyclerView, false);
                    }
                    emptyDrawable.setText(getString(com.im.R.string.group_no_search_result));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onInterrupted(Object result) {
                LogUtils.error(TAG, "searchGroups onInterrupted: error");
            }
        });
    }

    /**
     * 加载相同群聊
     */
    private void loadSameGroups() {
        // Results replace both lists through refreshGroupList; on error the list keeps its current
        // contents and a toast is shown.
        GroupManager.getInstance().getSameGroups(currentUserId, targetId, true, new GroupManager.GroupsResultCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(List<IMTeam> teamList) {
                if (teamList.size() >= 0) {
                    // Each IMTeam is wrapped in a new IMTeamItem; an empty result still reaches
                    // refreshGroupList and shows the empty background.
                    List<IMTeamItem> groupITems = new ArrayList<>();
                    for (IMTeam item : teamList) {
                        IMTeamItem teamItem = new IMTeamItem(item);
                        groupITems.add(teamItem);
                    }
                    refreshGroupList(groupITems);
                }
            }

            @Override
            public void onError(String error) {
                GroupLogUtil.error(TAG, "setSameGroups error " + error);
                PopTipUtils.showShortToastRes(com.im.R.string.group_data_error);
            }
        });
    }

    /**
     * 刷新群列表
     *
     * @param teamItems
     */
    private void refreshGroupList(List<IMTeamItem> teamItems) {
        // The load callback may arrive after the screen has closed, so nothing is touched once the
        // activity is destroyed.
        if (TeamUtils.isActivityDestroyed(this)) {
            return;
        }
        // Cleared and refilled in place because the adapter was built on this list object in
        // initViews; a null teamItems leaves it empty.
        groupItems.clear();
        if (teamItems != null) {
            groupItems.addAll(teamItems);
        }
        //update all data
        allGroupItems.clear();
        // allGroupItems takes the same objects, so a later empty query shows the full set again
        // and event updates reach both lists.
        allGroupItems.addAll(groupItems);
        if (recyclerView.isLayoutRequested()) {
            recyclerView.scrollBy(0, 1);
            recyclerView.scrollBy(0, -1);
        }
        emptyDrawable.setText(getString(com.im.R.string.group_no_groups));
        adapter.notifyDataSetChanged();
    }
}
