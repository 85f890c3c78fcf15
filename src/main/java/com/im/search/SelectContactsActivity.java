/*
 * Hosts a contact picker for choosing chats, contacts, groups or labels, and returns the choice to
 * whoever called a static launch method, using local broadcasts keyed by a per-launch token.
 * launchActivity registers a SelectResultReceiver for that token and keeps it in a static map of
 * soft references; onCreate then attaches the activity and itself as the receiver's listener. When
 * a request needs confirmation, a selection first goes out as a confirm broadcast and the caller's
 * confirm callback answers it. On true, the activity dispatches a result broadcast, which calls
 * the result callback and, unless noFinish is set, finishes the page and unregisters the receiver.
 * Search text is debounced, matched on a background SearchTask and laid out as headed, possibly
 * truncated sections. Preselected items are restored once local conversations and the contact
 * database are ready.
 */
package com.im.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.contact.view.SelectAreaWidget;
import com.im.main.CurrentUser;
import com.im.search.model.FilterParam;
import com.im.setting.screenlock.LockManager;
import com.im.user.uinfo.UserAccountManager2;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 选择联系人页面
 */
public class SelectContactsActivity extends BaseUI implements ContactPickerView {
    private static final String TAG = "SelectContactsActivity";
    /**
     * Both actions reach the same receiver. RESULT_ACTION carries the final list to the result
     * callback, and CONFIRM_ACTION carries a tentative list to the confirm callback first. Each
     * intent also holds the request token under TOKEN_KEY and the contacts under "data".
     */
    private static final String RESULT_ACTION = "select_result_action";
    private static final String CONFIRM_ACTION = "select_confirm_action";
    private static final String TOKEN_KEY = "token";
    protected static final String FILTER_KEY = "filter_condition";
    /**
     * Maps each launch token to its receiver so the activity can attach itself and finishRequest
     * can unregister it. Values are soft references, so every lookup checks both the entry and the
     * referent for null and does nothing when either is missing.
     */
    private static final HashMap<Long, SoftReference<SelectResultReceiver>> activeReceivers = new HashMap<>();

    /**
     * 当前账号
     */
    private final long userId = CurrentUser.getUserId();
    /**
     * 监听标签
     */
    private final String listenerTag = EventBus.makeKey(this.getClass(), userId + "_SelectContactsActivity");
    /**
     * 请求标识
     */
    private long requestToken;
    /**
     * 结果适配器
     */
    private final ContactSelectableAdapter resultAdapter = new ContactSelectableAdapter();
    /**
     * 筛选条件
     */
    protected FilterParam filterParam;
    /**
     * 最近聊天
     */
    private SelectFolderView folderView;
    /**
     * Right-hand toolbar button. Its text and the meaning of a click depend on multiSelect, the
     * fixed-select flag and how many items are selected; see updateRightAction and onConfirmClick.
     */
    private TextView rightActionView;
    /**
     * 标题
     */
    private String title;
    /**
     * 转发到话题的View
     */
    private SelectTopicView topicView;
    /**
     * 顶部选择文本框
     */
    protected SelectAreaWidget selectArea;
    /**
     * 搜索结果展示列表
     */
    private RecyclerView resultList;
    /**
     * 搜索结果列表布局管理
     */
    private LinearLayoutManager layoutManager;
    /**
     * 收起按钮
     */
    private TextView lessView;
    private TextView hintView;
    //内容容器view
    private FrameLayout contentContainer;
    //全部联系人和群聊的布局
    private AllContactAndGroupView contactAndGroupView;
    //标签和分组的布局
    private ContactFilterPanel labelsView;
    //切换按钮布局
    private LinearLayout switcherLayout;
    //聊天切换按钮
    private AppCompatTextView chatsSwitcher;
    //联系人切换按钮
    private AppCompatTextView contactsSwitcher;
    //标签切换按钮
    private AppCompatTextView labelsSwitcher;
    /**
     * 数据加载状态
     */
    private final AtomicBoolean loadingContacts = new AtomicBoolean();
    /**
     * 数据加载
     */
    private final Runnable loadRunnable = this::loadContacts;
    /**
     * 输入框文本监听
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so adding or removing only leading or trailing spaces produces
            // the same query and is ignored by onSearchTextChanged.
            onSearchTextChanged(s.toString().trim());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * When true, taps add to the selection area; when false, the single tapped item is returned at
     * once. It starts from the filter and can be toggled by the right button unless the selection
     * mode is fixed.
     */
    private boolean multiSelect;
    /**
     * 空文本
     */
    private View emptyView;
    /**
     * 搜索任务
     */
    private SearchTask searchTask = null;
    /**
     * 搜索结果
     */
    private List<SearchContactItem> matchedContacts;
    /**
     * 搜索群聊结果
     */
    private List<SearchContactItem> matchedGroups;
    /**
     * 当前结果对应的搜索文字
     */
    private String searchKeyword;

    /**
     * Last trimmed text seen by the watcher. It drops repeated notifications for the same text and
     * lets updateSearchResults discard results for text the user has already changed.
     */
    private String lastQuery;
    /**
     * 进入话题搜索前的搜索文本
     */
    private String savedSearchText;
    /**
     * 界面类名
     */
    private final String className = getClass().getSimpleName();
    /**
     * 延迟执行的搜索任务
     */
    private Runnable pendingSearch;

    /**
     * 本地会话加载完成监听器
     */
    private final EventActionManager.Observer conversationObserver = new EventActionManager.Observer(CurrentUser.getUserId())
            .addHandler("LOAD_LOCAL_CONVERSATION_VISIBLE_FINISH", new EventHandler(true) {
                @Override
                protected void handle(EventActionManager.Event event) {
                    // Local conversations have finished loading, so the load is retried here; if a
                    // load already started, the guard in loadContacts turns this call into a
                    // no-op.
                    loadContacts();
                }
            });

    public SelectContactsActivity() {

    }

    /**
     * 绑定所有的联系人
     */
    private void bindContactView() {
        // The shared itemClickListener is set before loading, so taps in this panel follow the
        // same selection rules as every other list.
        contactAndGroupView.setSelectChangeListener(itemClickListener);
        contactAndGroupView.loadData(filterParam);
    }

    /**
     * 绑定标签和分组的view
     */
    private void bindLabelsView() {
        // Gives the labels panel the filter and the shared listener; labels reach setSelected as
        // contact type 6 items.
        labelsView.applyFilter(filterParam, itemClickListener);
    }

    /**
     * 初始化搜索结果列表
     */
    private void initResultList() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);
        // Item animations are turned off, so replacing the data on each search redraws rows
        // without change animations.
        resultList.setItemAnimator(null);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setSelectCallback(itemClickListener);
    }

    /**
     * 绑定最近聊天
     */
    private void bindFolderView() {
        folderView.setFilter(filterParam, itemClickListener);
    }

    /**
     * 展示搜索结果
     */
    private void showSearchResults() {
        // Group results count only when groups are allowed and at least one matched. Otherwise the
        // full contact list is shown with no cap.
        boolean showGroup = !filterParam.isExcludeGroup() && matchedGroups.size() > 0;
        if (!showGroup) {
            showContactResults();
            return;
        }
        boolean showContact = false;
        ArrayList<SearchContactItem> contacts = new ArrayList<>();
        if (matchedContacts.size() > 0) {
            showContact = true;
            // Rows with special ids act as markers rather than contacts. -2 is a section header
            // whose nick holds the title, -3 is a "more" row whose group flag picks which list to
            // expand, and -4 separates the two sections.
            SearchContactItem title = new SearchContactItem();
            title.setContactId(-2);
            title.setNick(ApplicationUtil.getResString(R.string.search_contacts));
            contacts.add(title);
            // Only the first five contacts appear in the combined view. Each row's selected flag
            // is refreshed from the selection area so check boxes match the current choices.
            for (int i = 0; i < Math.min(matchedContacts.size(), 5); i++) {
                SearchContactItem cs = matchedContacts.get(i);
                contacts.add(cs);
                cs.setSelected(selectArea.isSelected(cs));
            }

            // The "more" row is added only when rows were cut off. Tapping it reaches setSelected
            // with id -3 and isGroup false, which opens the full contact list.
            if (matchedContacts.size() > 5) {
                SearchContactItem cs = new SearchContactItem();
                cs.setContactId(-3);
                cs.setGroup(false);
                cs.setNick(ApplicationUtil.getResString(R.string.more));
                contacts.add(cs);
            }
        }

        if (showGroup) {
            // With groups but no contacts there is nothing to combine, so the full group list is
            // shown instead.
            if (!showContact) {
                showGroupResults();
                return;
            } else {
                // Combined layout is: contacts header, up to five contacts, optional more row,
                // separator, groups header, up to five groups, optional more row. For example, 7
                // contacts and 3 groups give 1 + 5 + 1 + 1 + 1 + 3 = 12 rows.
                SearchContactItem title = new SearchContactItem();
                title.setContactId(-4);
                contacts.add(title);

                title = new SearchContactItem();
                title.setContactId(-2);
                title.setNick(ApplicationUtil.getResString(R.string.search_groups));
                contacts.add(title);

                for (int i = 0; i < Math.min(matchedGroups.size(), 5); i++) {
                    SearchContactItem cs = matchedGroups.get(i);
                    contacts.add(cs);
                    cs.setSelected(selectArea.isSelected(cs));
                }

                if (matchedGroups.size() > 5) {
                    SearchContactItem cs = new SearchContactItem();
                    cs.setContactId(-3);
                    cs.setGroup(true);
                    cs.setNick(ApplicationUtil.getResString(R.string.more));
                    contacts.add(cs);
                }
            }
        }

        // This method is reached from the search callback as well as from taps, so the adapter
        // update is posted to the UI thread. onExpandedResults hides the collapse button because
        // this is already the short view.
        runOnUiThread(() -> onExpandedResults(contacts));
    }

    /**
     * 展示搜索的联系人数据
     */
    private void showContactResults() {
        // Lists every matched contact under one header with no limit. It is reached when groups
        // are excluded or empty, or from the contacts "more" row.
        ArrayList<SearchContactItem> contacts = new ArrayList<>();
        if (matchedContacts.size() > 0) {
            SearchContactItem title = new SearchContactItem();
            title.setContactId(-2);
            title.setNick(ApplicationUtil.getResString(R.string.search_contacts));
            contacts.add(title);

            for (int i = 0; i < matchedContacts.size(); i++) {
                SearchContactItem cs = matchedContacts.get(i);
                contacts.add(cs);
                cs.setSelected(selectArea.isSelected(cs));
            }
        }

        // onContactResults shows the collapse button only when groups exist, so the user can
        // return to the combined view.
        runOnUiThread(() -> onContactResults(contacts));
    }

    /**
     * 初始化数据，并注册监听器
     */
    private void registerAndLoad() {
        // The observer is added before the first attempt, so a load-finished event that arrives
        // meanwhile still triggers loadContacts. The wait dialog stays up until
        // onSelectionRestored dismisses it.
        EventActionManager.addObserver(conversationObserver);
        showWaitDialog(true);
        loadContacts();
    }

    /**
     * 展示群聊结果
     */
    private void showGroupResults() {
        ArrayList<SearchContactItem> groups = new ArrayList<>();
        // Lists every matched group. If groups are excluded or none matched, an empty list is
        // passed on and updateSearchResults shows the empty view.
        if (!filterParam.isExcludeGroup() && matchedGroups.size() > 0) {
            SearchContactItem title = new SearchContactItem();
            title.setContactId(-2);
            title.setNick(ApplicationUtil.getResString(R.string.search_groups));
            groups.add(title);

            for (int i = 0; i < matchedGroups.size(); i++) {
                SearchContactItem cs = matchedGroups.get(i);
                groups.add(cs);
                cs.setSelected(selectArea.isSelected(cs));
            }
        }

        runOnUiThread(() -> onGroupResults(groups));
    }

    /**
     * 分发结果
     */
    private void dispatchResult(List<IContact> contacts) {
        // Every final result passes through label flattening before the RESULT broadcast,
        // including the empty list sent when the page is dismissed.
        flattenLabels(contacts, this::sendResultBroadcast);
    }

    /**
     * 设置结果可见性
     */
    private void setResultVisibility(boolean visible) {
        // While searching, the result list and the empty view replace the tab content; both start
        // visible here, and updateSearchResults later hides one of them. The tab switcher comes
        // back only when not searching and the filter allows it.
        resultList.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        emptyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        contentContainer.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
        switcherLayout.setVisibility((!visible && filterParam.getShowTables().isShowSwitcher()) ?
                View.VISIBLE : View.GONE);
    }

    /**
     * 发送二次确认广播
     */
    private void sendConfirmBroadcast(List<IContact> contacts) {
        // The receiver hands this list to the caller's confirm callback, and only a true answer
        // turns it into a final result through showContacts.
        Intent intent = new Intent(CONFIRM_ACTION);
        intent.putExtra(TOKEN_KEY, requestToken);
        intent.putExtra("data", (Serializable) contacts);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 展示搜索到的话题
     */
    private void showTopicSearch(String topicName) {
        topicView.setVisibility(View.VISIBLE);
        // The current search text is saved before the input is cleared so that closeTopicSearch
        // can put it back. The input is then used to filter topics inside the chosen topic
        // category.
        savedSearchText = selectArea.getSearchText();
        selectArea.setInput("");
        topicView.bindSearch(topicName, filterParam, itemClickListener);
    }

    /**
     * 监听搜索文本
     */
    private void onSearchTextChanged(String text) {
        // Ignores repeats of the same trimmed text. For example, typing a trailing space after
        // "ab" still yields "ab" and changes nothing.
        if (TextUtils.equals(text, lastQuery)) {
            return;
        }
        lastQuery = text;

        // While the topic view is open, typed text filters topics immediately and no debounced
        // search is scheduled.
        if (tryTopicSearch(text)) {
            return;
        }

        // Debounce: any earlier pending search is removed and a new one is posted 500 ms later, so
        // typing "a", "ab", "abc" quickly runs only one search, for "abc". The runnable is kept in
        // pendingSearch so the next change can remove it.
        getMainHandler().removeCallbacks(pendingSearch);
        getMainHandler().postDelayed(pendingSearch = () -> onSearchDelayed(text), 500);
    }

    /**
     * 刷新选择模式
     */
    private void refreshSelectionMode() {
        // Pushes the current mode to the button and to every panel that shows check boxes, so all
        // lists agree on whether a tap toggles an item or returns it at once.
        updateRightAction();
        folderView.setMultiSelection(multiSelect);
        contactAndGroupView.setMultiModel(multiSelect);
        resultAdapter.setShowCheckbox(multiSelect);
        labelsView.setMultiSelection(multiSelect);
        topicView.setMultiSelection(multiSelect);
    }

    /**
     * 发起搜索
     */
    private void startSearch(String query) {
        // Cancelling only raises the old task's flag. Its background work stops at its next check,
        // and any result it still delivers is dropped by onSearchResult.
        if (searchTask != null) {
            searchTask.cancel();
        }
        // The query is captured in the callback, so each set of results carries the text it was
        // computed for.
        searchTask = new SearchTask((task, contacts, groups) ->
                onSearchResult(query, task, contacts, groups));
        searchTask.start17(userId, query);
    }

    /**
     * 更新右边的按钮文本
     */
    private void updateRightAction() {
        // In multi mode with a fixed mode, the button always shows the count text. Without a fixed
        // mode, it shows the count when something is selected and the single-select label when
        // nothing is, because a tap then switches modes (see onConfirmClick). In single mode it
        // offers multi-select unless the mode is fixed, where the text is left as it is.
        if (multiSelect) {
            if (filterParam.isFixedSelectModel()) {
                rightActionView.setText(buildRightActionText());
            } else {
                rightActionView.setText(selectArea != null && selectArea.getCount() > 0 ?
                        buildRightActionText() : getString(R.string.single_select));
            }
        } else {
            if (!filterParam.isFixedSelectModel())
                rightActionView.setText(R.string.multi_select);
        }
    }

    /**
     * 打开选择页面，选择结果直接确认
     */

    public static long launch(Context context,
                              FilterParam filterParam,
                              CallbackUtils.Callback2<List<IContact>> callBack) {
        // Uses confirmAll, which answers true at once, so every confirm broadcast turns straight
        // into a final result.
        return launchActivity(context, filterParam, (ctx, contacts, resultCallback) -> confirmAll(ctx, contacts, resultCallback), callBack);
    }

    /**
     * Starts a picker request and returns its token. The token is the current time in milliseconds
     * and ties together the map entry, the receiver's token check and the broadcasts the activity
     * sends. needConfirm is set from whether a confirm callback was given; in the activity it
     * decides whether selections go out as confirm or result broadcasts.
     */
    public static long launchActivity(Context context,
                              FilterParam filterParam,
                              CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> confirmCallback,
                              CallbackUtils.Callback2<List<IContact>> callBack){
        filterParam.setNeedConfirm(confirmCallback != null);
        long token = System.currentTimeMillis();
        // The receiver is stored and registered for both actions before the activity starts, so it
        // is in place before any broadcast can be sent. It stays registered until finishRequest
        // unregisters it.
        SelectResultReceiver receiver = new SelectResultReceiver(confirmCallback, callBack, token);
        receiver.setNoFinish(filterParam.isNoFinish());
        activeReceivers.put(token, new SoftReference<>(receiver));
        IntentFilter filter = new IntentFilter();
        filter.addAction(RESULT_ACTION);
        filter.addAction(CONFIRM_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        Intent intent = new Intent(context, SelectContactsActivity.class);
        Bundle bundle = new Bundle();
        // The token goes in as an extra and the filter in a bundle; readIntent reads both, using
        // -1 when the token is missing.
        intent.putExtra(TOKEN_KEY, token);
        bundle.putSerializable(FILTER_KEY, filterParam);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return token;
    }
    /**
     * Preset request: the given title, official accounts excluded, the expanding labels panel, at
     * most nine selections and action type 1.
     */
    public static long launchWithTitle(Context context,
                              String title,
                              CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> confirmCallback,
                              CallbackUtils.Callback2<List<IContact>> callBack){
        return launchActivity(context,
                new FilterParam()
                        .setTitle(title)
                        .setExcludeOfficial(true)
                        .setTagExpand(true)
                        .setMaxSelectCount(9)
                        .setActionType(1), confirmCallback, callBack);
    }

    /**
     * 更新搜索结果
     */
    private void updateSearchResults(ArrayList<SearchContactItem> resultList, String keyword) {
        // Results are applied only if they belong to the text currently in the box. For example, a
        // late result for "ab" that arrives after the text became "abc" is dropped.
        if (!TextUtils.equals(lastQuery, keyword)) {
            return;
        }

        resultAdapter.setData(resultList, keyword);
        this.resultList.scrollToPosition(0);
        // A null or empty list shows the empty view instead of the list.
        boolean success = resultList != null && resultList.size() > 0;
        this.resultList.setVisibility(success ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    /**
     * 关闭界面并注销广播接收器
     */
    public static void finishRequest(long token) {
        // The entry is removed first, so a second call for the same token finds nothing and does
        // nothing.
        SoftReference<SelectResultReceiver> reference = activeReceivers.remove(token);
        if (reference != null) {
            SelectResultReceiver receiver = reference.get();
            if (receiver != null) {
                // The activity is finished only if it is not already finishing. The receiver is
                // then unregistered, so no later broadcast with this token is delivered to it.
                if (!receiver.getActivity().isFinishing()) {
                    receiver.getActivity().finish();
                }
                LocalBroadcastManager.getInstance(ApplicationUtil.getContext()).unregisterReceiver(receiver);
            }
        }
    }

    /**
     * 展开标签
     * <p>
     * 标签中的会话需要提取出来，
     * 重复的联系人和群聊只保留一个
     */
    private void flattenLabels(List<IContact> contacts, CallbackUtils.Callback2<List<IContact>> callBack) {
        // Without flatLabels, the list is passed on unchanged and synchronously.
        if (!filterParam.isFlatLabels()) {
            callBack.onCallBack(contacts);
            return;
        }

        // Expansion reads conversations, so it runs on a separate thread and hands the list back
        // through CallbackUtils.postCallback.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                Set<String> groupSet = new HashSet<>();
                Set<String> contactSet = new HashSet<>();
                ArrayList<IContact> contactList = new ArrayList<>();
                for (IContact contact : contacts) {
                    // Type 6 is a label. Each of its dialog ids is looked up and turned into a
                    // contact item; ids with no conversation are skipped, as are conversations
                    // whose isHasMessage is true.
                    if (contact.getContactType() == 6) {
                        LabelContact label = (LabelContact) contact;
                        List<String> conversationIds = label.getDialogIds();
                        for (String conversationId : conversationIds) {
                            Conversation conversation = ConversationRouter.getInstance(accountId).getConversation(conversationId, false);
                            if (conversation == null) {
                                continue;
                            }
                            if (conversation.isHasMessage()) {
                                continue;
                            }

                            IContact c = SearchContactItem.parseInstance(conversation);
                            // Type 7 items are added without any duplicate check. Type 3 items are
                            // kept once per contact id, and every other type once per id in a
                            // separate set, so a contact and a group with the same id do not hide
                            // each other.
                            if (c.getContactType() == 7) {
                                contactList.add(c);
                            } else if (c.getContactType() == 3) {
                                if (contactSet.contains(c.getContactId())) {
                                    continue;
                                }
                                contactList.add(c);
                                contactSet.add(c.getContactId());
                            } else {
                                if (groupSet.contains(c.getContactId())) {
                                    continue;
                                }
                                contactList.add(c);
                                groupSet.add(c.getContactId());
                            }
                        }
                    } else if (contact.getContactType() == 7) {
                        contactList.add(contact);
                    } else if (contact.getContactType() == 3) {
                        if (contactSet.contains(contact.getContactId())) {
                            continue;
                        }
                        contactList.add(contact);
                        contactSet.add(contact.getContactId());
                    } else {
                        if (groupSet.contains(contact.getContactId())) {
                            continue;
                        }
                        contactList.add(contact);
                        groupSet.add(contact.getContactId());
                    }
                }

                CallbackUtils.postCallback(true, callBack, contactList);
            }
        }.start();
    }

    /**
     * 确定按钮文本
     */
    private String buildRightActionText() {
        // Falls back to the send string when no action name is set.
        String rightActionName = filterParam.getRightActionName();
        if (TextUtils.isEmpty(rightActionName)) {
            rightActionName = getString(R.string.send);
        }

        // Integer.MAX_VALUE means no limit, so only the count is shown, or just the name when
        // nothing is selected. Otherwise both count and limit are shown; for example, 3 chosen of
        // 9 gives name(3/9).
        if (filterParam.getMaxSelectCount() == Integer.MAX_VALUE) {
            if (selectArea.getCount() == 0) {
                return rightActionName;
            }
            return String.format(rightActionName + "(%d)", selectArea.getCount());
        }
        return String.format(rightActionName + "(%d/%d)", selectArea.getCount(), filterParam.getMaxSelectCount());
    }

    /**
     * 加载已选中的群聊数据
     */
    private List<ContactBean> getSelectedGroups() {
        List<ContactBean> result = new ArrayList<>();
        // Selected groups are resolved synchronously from local conversations. Ids with no
        // conversation are skipped, so the result can be shorter than the id list.
        if (filterParam.getSelectedGroupIds() == null || filterParam.getSelectedGroupIds().size() == 0) {
            return result;
        }

        ConversationRouter router = ConversationRouter.getInstance(CurrentUser.getUserId());
        for (Long groupId : filterParam.getSelectedGroupIds()) {
            Conversation conversation = router.findConversationById(groupId, true);
            if (conversation == null) {
                continue;
            }

            SearchContactItem item = SearchContactItem.parseInstance(conversation);
            result.add(item);
        }

        return result;
    }

    /**
     * 加载已选中的联系人数据
     */
    private void loadSelectedContacts(CallbackUtils.Callback2<List<ContactBean>> callBack) {
        // With no preselected users, the callback gets an empty list straight away.
        if (filterParam.getSelectedUids() == null || filterParam.getSelectedUids().size() == 0) {
            CallbackUtils.call(callBack, new ArrayList<>());
            return;
        }

        Pair<Integer, ContactBean> pair = null;
        ArrayList<Integer> cids = new ArrayList<>();
        for (int i = 0; i < filterParam.getSelectedUids().size(); i++) {
            Long cid = filterParam.getSelectedUids().get(i);
            // When a self style is set, the current user is not resolved as a contact. A self
            // entry is built instead and its position remembered; if the id appears more than
            // once, only the last position is kept.
            if (cid == CurrentUser.getUserId() && filterParam.getShowTables().getSelfStyle() != 0) {
                ContactBean c = SearchContactItem.createSelfContact(filterParam.getShowTables().getSelfStyle());
                pair = new Pair<>(i, c);
                continue;
            }

            cids.add(cid.intValue());
        }

        Pair<Integer, ContactBean> finalPair = pair;
        ContactManager.getInstance(userId).resolveContacts(cids, contacts -> {
            if (finalPair != null) {
                // The self entry goes back at its original position when that index lies within
                // the resolved list, otherwise at the end. For uids [A, self, B], the resolved
                // list [a, b] becomes [a, self, b].
                if (finalPair.first < contacts.size()) {
                    contacts.add(finalPair.first, finalPair.second);
                } else {
                    contacts.add(finalPair.second);
                }
            }
            CallbackUtils.call(callBack, contacts);
        });
    }

    @Override
    public Context getContext() {
        // The receiver uses this as the context it passes to the caller's confirm callback.
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen opened from here is cancelled, the receiver's listener is pointed back at
        // this activity, because confirmSelection may have pointed it at another picker view.
        if (resultCode == RESULT_CANCELED) {
            attachCallback(this);
        }
    }

    /**
     * 添加监听器
     */
    private void attachCallback(ContactPickerView listener) {
        // Looks up this request's receiver by token; does nothing if the entry or its soft
        // referent is gone.
        SoftReference<SelectResultReceiver> reference = activeReceivers.get(requestToken);
        if (reference != null) {
            SelectResultReceiver receiver = reference.get();
            if (receiver != null) {
                receiver.setListener(listener);
            }
        }
    }

    /**
     * 关闭话题搜索
     */
    private boolean closeTopicSearch() {
        // Returns true when it consumed the back press. The saved search text is restored before
        // the topic view is hidden, and the saved copy is then cleared.
        if (topicView.getVisibility() == View.VISIBLE) {
            selectArea.setInput(savedSearchText);
            savedSearchText = "";

            topicView.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. readIntent must run before initViews because view setup reads
        // filterParam, for example to choose the labels panel type. The right button must exist
        // before refreshSelectionMode updates its text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        readIntent();
        initRightAction();
        initViews();
        setTitle(title);
        registerAndLoad();
        // Connects the receiver to this page. Until attachCallback runs, the receiver ignores
        // every broadcast because its listener is null.
        attachActivity(this);
        attachCallback(this);
        registerEvents(true);
    }

    /**
     * 监听返回
     */
    @Override
    public void onBackPressed() {
        // Back first closes topic search, then leaves search mode. Only when neither applies is an
        // empty result dispatched, so the caller learns that nothing was chosen before the page
        // closes.
        setSoftInputVisible(false);
        if (closeTopicSearch()) {
            return;
        }

        if (selectArea.isSearchFocused()) {
            selectArea.resetSearch();
            return;
        }
        dispatchResult(new ArrayList<>());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSlideDismiss(View beforebgBottomIv) {
        super.onSlideDismiss(beforebgBottomIv);
        // Dismissing the page by sliding also reports an empty selection to the caller.
        dispatchResult(new ArrayList<>());
    }

    @Override
    protected void onSwipeFinish() {
        // A swipe-to-finish reports an empty selection before the page closes.
        dispatchResult(new ArrayList<>());
        finish();
    }

    /**
     * 刷新列表
     */
    protected void refreshAll() {
        // Refreshes every panel after the selection changes, so check marks, label filters and the
        // button count stay consistent. The search adapter is refreshed only while it is visible.
        folderView.dispatchRefresh();
        topicView.updateSelectionStates();
        contactAndGroupView.refreshList();
        labelsView.clearFilter();
        if (resultList.getVisibility() == View.VISIBLE) {
            resultAdapter.refreshSafely();
        }

        updateRightAction();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Removes the delayed loadContacts retry using the same Runnable instance that was posted,
        // so the retry cannot run after release.
        getMainHandler().removeCallbacks(loadRunnable);
        // The request is ended, which finishes the page and unregisters the receiver, except when
        // LockManager reports that the screen should lock; in that case the token entry and the
        // receiver stay in place.
        if (!LockManager.getInstance().shouldLock()) {
            finishRequest(requestToken);
        }
        // Also removes the conversation observer added in registerAndLoad.
        registerEvents(false);

        if (resultAdapter != null) {
            resultAdapter.unregisterListeners();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // The default title is the forward-to string; the filter's title replaces it when
        // non-empty.
        title = ApplicationUtil.getResString(R.string.forward_to);
        if (intent != null) {
            filterParam = (FilterParam) intent.getExtras().getSerializable(FILTER_KEY);
            // A missing token reads as -1. The filter falls back to a default FilterParam, so
            // later code can use it without null checks.
            requestToken = intent.getLongExtra(TOKEN_KEY, -1);
        }
        if (filterParam == null) {
            filterParam = new FilterParam();
        }
        if (!TextUtils.isEmpty(filterParam.getTitle())) {
            title = filterParam.getTitle();
        }

        multiSelect = filterParam.isMultiSelectModel();
    }

    /**
     * 初始化确定按钮
     */
    private void initRightAction() {
        rightActionView = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightActionView.setOnClickListener(this::onRightActionClick);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        contentContainer = findViewById(R.id.content_container);
        // The labels panel is created and added first because applyShowTables, further down, calls
        // selectTab, which sets its visibility.
        initLabelsView(contentContainer);
        folderView = findViewById(R.id.selectFolderView);
        topicView = findViewById(R.id.selectTopicView);
        contactAndGroupView = findViewById(R.id.all_contact_and_group_view);
        switcherLayout = findViewById(R.id.switcher);
        chatsSwitcher = findViewById(R.id.switcher_chats);
        contactsSwitcher = findViewById(R.id.switcher_contacts);
        labelsSwitcher = findViewById(R.id.switcher_labels);
        emptyView = findViewById(R.id.empty_v);

        lessView = findViewById(R.id.less);
        resultList = findViewById(R.id.rv_result);
        selectArea = findViewById(R.id.rlCtrl);
        initResultList();
        selectArea.setIPortraitRemoveCallBack(this::onPortraitRemoved);
        selectArea.setTextChangedListener(searchTextWatcher);
        lessView.setOnClickListener(this::onLessClicked);
        chatsSwitcher.setOnClickListener(this::onChatsTabClick);
        contactsSwitcher.setOnClickListener(this::onContactsTabClick);
        labelsSwitcher.setOnClickListener(this::onLabelsTabClick);
        applyShowTables();
        // excludeTag hides the labels tab even when the show-tables setting would show it.
        if (filterParam.isExcludeTag()) {
            labelsSwitcher.setVisibility(View.GONE);
        }
    }

    /**
     * 右侧按钮点击
     */
    private void onRightActionClick(View v) {
        onConfirmClick();
    }

    private void onSelectionRestored(ArrayList<ContactBean> selectedList) {
        // Preselected groups and contacts are put into the selection area one by one, in list
        // order.
        if (selectedList.size() > 0) {
            for (ContactBean bean : selectedList) {
                selectArea.addSelectedContact(bean);
            }
        }

        // When preselected items may not be reselected, their user and group ids are also passed
        // to the selection area's persistence lists.
        if (!filterParam.isCanReselectedItem()) {
            selectArea.setPersistenceList(filterParam.getSelectedUids());
            selectArea.setPersistenceGroupIdList(filterParam.getSelectedGroupIds());
        }

        // Panels are bound only now, after the preselection is in the selection area, so their
        // first render already shows it. The wait dialog opened in registerAndLoad is dismissed
        // last.
        refreshSelectionMode();
        bindFolderView();
        bindContactView();
        bindLabelsView();
        showWaitDialogDismiss();
    }

    /**
     * 初始化标签和分组
     */
    private void initLabelsView(ViewGroup container) {
        // isTagExpand picks the expanding labels panel. Either panel is added full size to the
        // content container and starts invisible until its tab is selected.
        if (filterParam.isTagExpand()) {
            labelsView = new SelectExpandLabelsView(this);
        } else {
            labelsView = new SelectLabelsView(this);
        }
        labelsView.setVisibility(View.INVISIBLE);
        container.addView((View) labelsView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onContactsLoaded(ArrayList<ContactBean> selectedList, List<ContactBean> contacts) {
        // Contacts are appended after the groups already in the list. The restore runs on the main
        // thread because it touches views.
        selectedList.addAll(contacts);
        ApplicationUtil.runOnMain(() -> onSelectionRestored(selectedList));
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        // Loading needs both local conversations and the contact database. If either is missing,
        // loadContacts is retried every 2000 ms through loadRunnable, and the conversation
        // observer may call it earlier.
        if (!ConversationRouter.getLoader(accountId).isLocalConversationLoaded() ||
                !ContactManager.getInstance(accountId).isDbReady()) {
            getMainHandler().postDelayed(loadRunnable, 2000);
            return;
        }

        // The guard is set once and never cleared, so the restore runs only once per page, even
        // when retries and the observer both fire.
        if (!loadingContacts.compareAndSet(false, true)) {
            return;
        }

        // Preselected groups come first, then preselected contacts in their original order.
        ArrayList<ContactBean> resultList = new ArrayList<>();
        resultList.addAll(getSelectedGroups());
        loadSelectedContacts(contacts -> onContactsLoaded(resultList, contacts));
    }

    private void onPortraitRemoved(IContact contact) {
        refreshAll();
    }

    /**
     * 收起按钮点击
     */
    private void onLessClicked(View view) {
        // The collapse button rebuilds the combined short view from the stored matches.
        showSearchResults();
    }

    /**
     * 选择转发到聊天的Tab
     */
    private void onChatsTabClick(View view) {
        // Tab indexes are 0 for recent chats, 1 for contacts and 2 for labels; the same numbers
        // are used by the default table in applyShowTables.
        selectTab(0);
    }

    /**
     * 选择转发到联系人的Tab
     */
    private void onContactsTabClick(View view) {
        selectTab(1);
    }

    /**
     * 选择转发到标签的Tab
     */
    private void onLabelsTabClick(View view) {
        selectTab(2);
    }

    /**
     * 处理联系人和群聊的综合结果
     */
    private void onExpandedResults(ArrayList<SearchContactItem> resultList) {
        // The combined view has nothing to collapse to, so its button is hidden.
        lessView.setVisibility(View.GONE);
        updateSearchResults(resultList, searchKeyword);
    }

    /**
     * 处理选择的联系人的结果
     */
    private void onContactResults(ArrayList<SearchContactItem> resultList) {
        // The full contact list offers collapse only when there are groups to return to.
        lessView.setVisibility(matchedGroups.size() == 0 ? View.GONE : View.VISIBLE);
        updateSearchResults(resultList, searchKeyword);
    }

    /**
     * 处理选择的群聊的结果
     */
    private void onGroupResults(ArrayList<SearchContactItem> resultList) {
        // The full group list offers collapse only when there are contacts to return to.
        lessView.setVisibility(matchedContacts.size() == 0 ? View.GONE : View.VISIBLE);
        updateSearchResults(resultList, searchKeyword);
    }

    /**
     * 转发到话题的搜索
     */
    private boolean tryTopicSearch(String query) {
        if (topicView.getVisibility() == View.VISIBLE) {
            topicView.filterTopics(query);
            return true;
        }
        return false;
    }

    /**
     * 监听选择的数据结果
     */
    private void onCompleteSelection(List<IContact> contacts) {
        // Completion from an event takes the same path as a normal result, including label
        // flattening.
        dispatchResult(contacts);
    }

    /**
     * 选择转发的联系人等信息
     */
    private void confirmSelection(ContactPickerView listener, List<IContact> contacts) {
        // The listener from the event becomes the receiver's listener before the broadcast, so a
        // true confirm answer calls that view's showContacts rather than this page's.
        if (listener != null) {
            attachCallback(listener);
            sendConfirmBroadcast(contacts);
        }
    }

    /**
     * 分发选中的结果
     */
    private void sendResultBroadcast(List<IContact> result) {
        // The receiver passes this list to the result callback and, unless noFinish is set, ends
        // the request.
        Intent intent = new Intent(RESULT_ACTION);
        intent.putExtra(TOKEN_KEY, requestToken);
        intent.putExtra("data", (Serializable) result);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 监听搜索
     */
    private void onSearchDelayed(String query) {
        // Any running task is cancelled even when the new text is empty, so stale results cannot
        // fill the list again.
        if (searchTask != null) {
            searchTask.cancel();
        }

        // Empty text leaves search mode: the keyword is cleared, the tabs are shown again,
        // collapse is hidden and the adapter is emptied.
        if (TextUtils.isEmpty(query)) {
            searchKeyword = "";
            setResultVisibility(false);
            lessView.setVisibility(View.GONE);

            resultAdapter.setData(Collections.emptyList(), lastQuery);
        } else {
            setResultVisibility(true);
            startSearch(query);
        }
    }

    /**
     * 搜索任务回调
     */
    private void onSearchResult(String query, SearchTask task,
                                List<SearchContactItem> contacts, List<SearchContactItem> groups) {
        // A task cancelled after it produced results is ignored, so only the newest search writes
        // the shared match lists.
        if (task.cancelled) {
            return;
        }

        matchedContacts = contacts;
        matchedGroups = groups;
        searchKeyword = query;
        showSearchResults();
    }

    /**
     * 关联Activity
     *
     * @param activity 展示的Activity
     */
    private void attachActivity(Activity activity) {
        // finishRequest later uses this activity to close the page.
        SoftReference<SelectResultReceiver> reference = activeReceivers.get(requestToken);
        if (reference != null) {
            SelectResultReceiver receiver = reference.get();
            if (receiver != null) {
                receiver.setActivity(activity);
            }
        }
    }

    /**
     * 默认直接确认
     */
    private static void confirmAll(Context context, List<IContact> contacts,
                                   CallbackUtils.Callback2<Boolean> callBack) {
        // Always approves, ignoring the context and the contacts.
        callBack.onCallBack(true);
    }

    /**
     * 选择Tab进行展示
     * @param index 下标，0：最近会话；1：联系人；2：标签
     */
    private void selectTab(int index) {
        // Highlights the chosen switcher with the tint color, clears the other two, then shows
        // only the matching panel; the other panels become INVISIBLE rather than GONE. An index
        // outside 0 to 2 changes nothing.
        switch (index) {
            case 0:
                chatsSwitcher.setBackgroundTintList(ColorStateList.valueOf(
                        getResources().getColor(R.color.color_ffffffff_ff606266)));
                contactsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(Color.TRANSPARENT));
                labelsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(Color.TRANSPARENT));
                folderView.setVisibility(View.VISIBLE);
                contactAndGroupView.setVisibility(View.INVISIBLE);
                labelsView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                contactsSwitcher.setBackgroundTintList(ColorStateList.valueOf(
                        getResources().getColor(R.color.color_ffffffff_ff606266)));
                chatsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(Color.TRANSPARENT));
                labelsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(Color.TRANSPARENT));
                folderView.setVisibility(View.INVISIBLE);
                contactAndGroupView.setVisibility(View.VISIBLE);
                labelsView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                chatsSwitcher.setBackgroundTintList(ColorStateList.valueOf(
                        Color.TRANSPARENT));
                contactsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(Color.TRANSPARENT));
                labelsSwitcher.setBackgroundTintList(
                        ColorStateList.valueOf(
                                getResources().getColor(R.color.color_ffffffff_ff606266)));
                folderView.setVisibility(View.INVISIBLE);
                contactAndGroupView.setVisibility(View.INVISIBLE);
                labelsView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 接收结果
     */
    private static class SelectResultReceiver extends BroadcastReceiver {
        /**
         * 二次确认回调函数
         */
        CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> confirmCallback;
        /**
         * 结果回调
         */
        CallbackUtils.Callback2<List<IContact>> resultCallback;
        /**
         * 标识
         */
        long token;
        /**
         * 显示的Activity
         */
        Activity activity;
        /**
         * 通知的界面
         */
        ContactPickerView listener;
        /**
         * When true, a delivered result leaves the page open and the receiver registered.
         */
        boolean noFinish;

        public SelectResultReceiver(CallbackUtils.Callback2<List<IContact>> resultCallback,
                              long token) {
            // Builds a receiver without a confirm callback.
            this(null, resultCallback, token);
        }

        public SelectResultReceiver(CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> confirmCallback,
                              CallbackUtils.Callback2<List<IContact>> resultCallback,
                              long token) {
            this.confirmCallback = confirmCallback;
            this.resultCallback = resultCallback;
            this.token = token;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setNoFinish(boolean noFinish) {
            this.noFinish = noFinish;
        }

        public void setListener(ContactPickerView listener) {
            this.listener = listener;
        }

        private void notifyConfirm(List<IContact> contacts, Boolean result) {
            // Only a true answer forwards the list to the listener's showContacts, which in this
            // activity dispatches it as the final result. False leaves the page open so the user
            // can change the choice.
            if (result) {
                listener.showContacts(contacts);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is attached are ignored.
            if (listener == null) {
                return;
            }

            // Every receiver listens for the same actions, so the token decides which request an
            // intent belongs to.
            if (intent.getLongExtra(TOKEN_KEY, -1) != token) {
                return;
            }

            List<IContact> contacts = (List<IContact>) intent.getSerializableExtra("data");
            if (CONFIRM_ACTION.equals(intent.getAction())) {
                // Confirm path: the caller's confirm callback receives the listener's context, the
                // list and a callback for its yes or no answer.
                confirmCallback.accept(listener.getContext(), contacts, (result) -> notifyConfirm(contacts, result));
            } else {
                // Result path: the caller gets the list, then the request ends unless noFinish is
                // set.
                resultCallback.onCallBack(contacts);
                if (!noFinish) {
                    finishRequest(token);
                }
            }
        }
    }

    /**
     * 搜索会话和群聊
     */
    private class SearchTask {
        /**
         * Set by cancel and checked between the search stages and before delivery, so a replaced
         * task stops early and delivers nothing.
         */
        boolean cancelled = false;
        private final CallbackUtils.TriConsumer<SearchTask, List<SearchContactItem>,
                List<SearchContactItem>> callback;
        /**
         * Keeps a reference to this task, because inside the anonymous thread task and its
         * callback lambda `this` does not refer to the SearchTask.
         */
        private final SearchTask self;

        public SearchTask(CallbackUtils.TriConsumer<SearchTask, List<SearchContactItem>,
                List<SearchContactItem>> callback) {
            this.callback = callback;
            self = this;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Runs three stages on a named background thread: in-memory contact search, keyword search
         * over conversations, then team search. Results reach the callback only if the task was
         * not cancelled.
         */
        public void start17(long userId, String query) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // Holds the contact ids already added. Conversations whose getReadTime value
                    // is in this set are skipped, so a person matched both as a contact and as a
                    // conversation appears once.
                    Set<Long> contactSet = new HashSet<>();
                    ContactManager.getInstance(SelectContactsActivity.this.userId).searchContactsInMemory(query, false, false, (result) -> {
                        if (cancelled) {
                            return;
                        }
                        ArrayList<SearchContactItem> searchResults = new ArrayList<>();
                        if (result != null && result.size() > 0) {
                            for (ContactBean contact : result) {
                                if (contactSet.contains(contact.getContactIdL())) {
                                    continue;
                                }
                                // Filtered contacts are dropped before their id is recorded, so
                                // they do not block a later matching conversation either.
                                if (filterParam.filterContact(contact)) {
                                    continue;
                                }
                                contactSet.add(contact.getContactIdL());
                                SearchContactItem item = SearchContactItem.parseInstance(SelectContactsActivity.this.userId, contact);
                                searchResults.add(item);
                                // Preselected ids are shown as selected, and disabled when
                                // reselecting is not allowed.
                                if (filterParam.isIncludeSelectedUid(item.getContactIdL())) {
                                    item.setDisabledSelect(!filterParam.isCanReselectedItem());
                                    item.setSelected(true);
                                }
                            }
                        }

                        List<Pair<Integer, Conversation>> conversations = SearchHelper.searchConversationsByKeyword(userId, query);
                        if (cancelled) {
                            return;
                        }
                        if (conversations.size() > 0) {
                            for (Pair<Integer, Conversation> pair : conversations) {
                                Conversation conversation = pair.second;
                                // The conversation's getReadTime value serves as the target id for
                                // the duplicate check and for the contact filter.
                                long targetId = conversation.getReadTime();
                                if (contactSet.contains(targetId)) {
                                    continue;
                                }
                                // Conversations whose normalized dialog id starts with "C-2-" are
                                // never offered.
                                if (conversation.getNormalizedDialogId().startsWith("C-2-")) {
                                    continue;
                                }
                                if (filterParam.filterConversation(conversation)) {
                                    continue;
                                }
                                if (filterParam.filterContact(targetId)) {
                                    continue;
                                }

                                SearchContactItem item = SearchContactItem.parseInstance(conversation);
                                // The entry whose id equals getUserId4 is renamed to the
                                // my-storage string.
                                if (item.getContactIdL()==
                                        UserAccountManager2.getInstance().getUserId4()){
                                    item.setNick(BaseActivity.instance.getString(R.string.my_storage));
                                }
                                if (filterParam.isIncludeSelectedUid(item.getContactIdL())) {
                                    item.setDisabledSelect(!filterParam.isCanReselectedItem());
                                    item.setSelected(true);
                                }
                                // Conversation matches keep their match type, get order weight 2
                                // and are then sorted together with the contact matches by
                                // SearchHelper.sortByWeight.
                                item.setSearchMatchType(pair.first);
                                item.setSearchOrderWeight(2);
                                searchResults.add(item);
                            }
                        }

                        // Sorting is skipped for zero or one item.
                        if (searchResults.size() > 1) {
                            SearchHelper.sortByWeight(searchResults);
                        }

                        List<SearchContactItem> groups = new ArrayList<>();
                        // With groups excluded, the group list stays empty, which
                        // showSearchResults treats as no groups.
                        if (!filterParam.isExcludeGroup()) {
                            List<Pair<IMTeam, Conversation>> teams = SearchHelper.searchTeamConversations(SelectContactsActivity.this.userId, query);
                            if (cancelled) {
                                return;
                            }

                            for (Pair<IMTeam, Conversation> pair : teams) {
                                if (filterParam.filterTeam(pair.first)) {
                                    continue;
                                }

                                SearchContactItem item = SearchContactItem.parseInstance(SelectContactsActivity.this.userId, pair.first);
                                groups.add(item);
                                if (filterParam.isIncludeSelectedUid(item.getContactIdL())) {
                                    item.setDisabledSelect(!filterParam.isCanReselectedItem());
                                    item.setSelected(true);
                                }
                            }

                            if (groups.size() > 1) {
                                SearchHelper.sortByWeight(groups);
                            }
                        }

                        if (cancelled) {
                            return;
                        }

                        if (callback != null) {
                            callback.accept(self, searchResults, groups);
                        }
                    });
                }
            }.setName("SelectContactsActivity-search").start();
        }
    }

    /**
     * 确认按钮处理
     */
    protected void onConfirmClick() {
        // With a selection, the button acts only in multi mode: it sends a confirm broadcast when
        // needConfirm is set and a result otherwise. In single mode with a selection it does
        // nothing.
        if (selectArea.getSelectedContacts().size() > 0) {
            if (multiSelect) {
                if (filterParam.isNeedConfirm()) {
                    sendConfirmBroadcast(selectArea.getSelectedContacts());
                } else {
                    dispatchResult(selectArea.getSelectedContacts());
                }
            }

            return;
        }

        // With nothing selected and a fixed mode, the button ends the request with an empty list;
        // otherwise it toggles between single and multi select.
        if (filterParam.isFixedSelectModel()) {
            dispatchResult(new ArrayList<>());
            return;
        }

        multiSelect = !multiSelect;
        refreshSelectionMode();
    }

    @Override
    public void showContacts(List<IContact> contacts) {
        // Called by the receiver after a true confirm answer; the confirmed list becomes the final
        // result.
        dispatchResult(contacts);
    }

    private void applyShowTables() {
        FilterParam.ShowTables showTables = filterParam.getShowTables();
        // Each disabled table hides its switcher, and the default table picks the tab. A value
        // outside 0 to 2 leaves the panels as they were laid out.
        if (!showTables.isShowSwitcher()) {
            switcherLayout.setVisibility(View.GONE);
        }
        if (!showTables.isShowChats()) {
            chatsSwitcher.setVisibility(View.GONE);
        }
        if (!showTables.isShowContacts()) {
            contactsSwitcher.setVisibility(View.GONE);
        }
        if (!showTables.isShowTags()) {
            labelsSwitcher.setVisibility(View.GONE);
        }
        if (showTables.getDefaultTable() == 0) {
            selectTab(0);
        } else if (showTables.getDefaultTable() == 1) {
            selectTab(1);
        } else if (showTables.getDefaultTable() == 2) {
            selectTab(2);
        }
    }

    /**
     * 接收选择的确认按钮信息，并分发
     */
    public void registerEvents(boolean enabled) {
        if (enabled) {
            EventBus.EventCallback callback = new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    // Events are handled only when their delay field equals this user's id.
                    // SELECT_CONFIRM and ELECT_COMPLETE are further limited to events whose ref
                    // equals this class's simple name, which for a subclass is the subclass's
                    // name.
                    if (event.delay == userId) {
                        if (event.target.equals("SELECT_CONFIRM")) {
                            if (event.ref != null && event.ref.equals(className)) {
                                if (event.payload == null) {
                                    return;
                                }
                                // The payload pairs a soft reference to the picker view that
                                // should receive the confirm answer with the chosen list. Nothing
                                // happens if that view was collected or the list is empty.
                                Pair<SoftReference<ContactPickerView>, List<IContact>> pair = (Pair<SoftReference<ContactPickerView>, List<IContact>>) event.payload;
                                ContactPickerView listener = pair.first.get();
                                if (listener == null) {
                                    return;
                                }

                                if (pair.second.size() > 0) {
                                    confirmSelection(listener, pair.second);
                                }
                            }
                        } else if (event.target.equals("ELECT_COMPLETE")) {
                            if (event.ref != null && event.ref.equals(className)) {
                                if (event.payload == null) {
                                    return;
                                }
                                List<IContact> pair = (List<IContact>) event.payload;
                                onCompleteSelection(pair);
                            }
                        } else if (event.target.equals("SET-CLOSE-ACT")) {
                            // SET-CLOSE-ACT closes this page whatever the event's ref is.
                            SelectContactsActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onObserverException(String errorMsg) {

                }
            };
            // All three topics share one callback under listenerTag, which includes the user id,
            // so the matching unsubscribe calls can remove them.
            EventBus.getInstance().subscribe("SELECT_CONFIRM", listenerTag, false, callback);
            EventBus.getInstance().subscribe("ELECT_COMPLETE", listenerTag, false, callback);
            EventBus.getInstance().subscribe("SET-CLOSE-ACT", listenerTag, false, callback);
        } else {
            EventActionManager.removeObserver(conversationObserver);
            EventBus.getInstance().unsubscribe("SELECT_CONFIRM", listenerTag);
            EventBus.getInstance().unsubscribe("ELECT_COMPLETE", listenerTag);
            EventBus.getInstance().unsubscribe("SET-CLOSE-ACT", listenerTag);
        }
    }

    /**
     * Shared by every panel and by the search list, so all taps pass through setSelected and
     * selectContact.
     */
    private final ContactSelector itemClickListener = new ContactSelector() {
        private void selectContact(IContact contact, boolean selected) {
            // In multi mode, selecting an already selected item is ignored, and a selection beyond
            // getMaxSelectCount is refused with a toast. For example, with a limit of 9 and 9
            // chosen, a tenth tap only shows the message.
            if (multiSelect) {
                if (selected) {
                    if (selectArea.isSelected(contact)) {
                        return;
                    }

                    if (selectArea.getCount() >= filterParam.getMaxSelectCount()) {
                        PopTipUtils.showShortToast(
                                getString(R.string.select_contact_max, filterParam.getMaxSelectCount()), true);
                        return;
                    }

                    selectArea.addSelectedContact(contact);
                    refreshAll();
                } else {
                    selectArea.removeSelectedContact(contact, true);
                }
            } else {
                // In single mode the tapped item alone is sent, going through confirmation when
                // needConfirm is set.
                ArrayList<IContact> contacts = new ArrayList<>();
                contacts.add(contact);
                if (filterParam.isNeedConfirm()) {
                    sendConfirmBroadcast(contacts);
                } else {
                    dispatchResult(contacts);
                }
            }
        }

        @Override
        public int findPosition(String id) {
            // Both this answer and isSelectable come straight from the selection area.
            return selectArea.getConversationState(id);
        }

        @Override
        public boolean isSelectable(IContact item) {
            return selectArea.isSelected(item);
        }

        @Override
        public void setSelected(IContact contact, boolean isSelected) {
            if (contact instanceof SearchContactItem) {
                SearchContactItem searchItem = (SearchContactItem) contact;
                // -3 is the "more" row built in showSearchResults; it expands the matching full
                // list instead of being selected.
                if (searchItem.getContactIdL() == -3) {
                    if (searchItem.isGroup()) {
                        showGroupResults();
                    } else {
                        showContactResults();
                    }
                    return;
                }

                // In forward mode, a topic-category conversation opens topic search instead of
                // being selected. A group where hasSendMsgPermissionInGroup is false is refused
                // with a toast whose text depends on the global permission check.
                if (filterParam.isForwardType()) {
                    if (searchItem.getConversation() != null && searchItem.getConversation().isTopicCategoryDialog()) {
                        showTopicSearch(searchItem.getConversation().getPreviewNameOrDialogId());
                        return;
                    }

                    if (searchItem.isGroup()) {
                        if (!GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) searchItem.getContactIdL())) {
                            PopTipUtils.showShortToast(StringUtils2.getStringResource(
                                            GroupPermissionManager.getInstance().hasSendMsgPermissionInGroupGlobal(userId, (int) searchItem.getContactIdL()) ?
                                                    R.string.input_ban : R.string.chat_prohibit_sending),
                                    true);
                            return;
                        }

                    }
                }

                // Preselected items that may not be reselected were marked disabled during search
                // and ignore taps.
                if (searchItem.isDisabledSelect()) {
                    return;
                }

                selectContact(contact, isSelected);
            } else if (contact.getContactType() == 6) {
                selectContact(contact, isSelected);
            }
        }
    };


}
