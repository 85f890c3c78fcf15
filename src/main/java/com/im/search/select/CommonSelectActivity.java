/*
 * Presents a picker screen where the user chooses conversations (folders and pinned chats),
 * labels, or search results, and hands the chosen items back to a caller. A caller goes through
 * startSelect, which registers a static observer for the result event and then launches the screen
 * with a SelectParam. Confirming sends the selection as that event; the observer passes it to the
 * callback and unregisters itself. The selection lives in SelectedWidget, and the adapter asks
 * this class whether an item is selected or may be toggled, with each change refreshing the done
 * button. Typing hides the tab switcher and runs a delayed background contact and group search,
 * while clearing the text restores the current tab; labels are loaded once on a worker thread and
 * cached.
 */
package com.im.search.select;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.ToastUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.label.Label;
import com.im.chat.label.LabelManger;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.folder.FolderHelper;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.adapter.MultiItem;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.search.model.SearchResult;
import com.im.search.select.bean.ISelectorData;
import com.im.search.select.bean.ISelectorViewData;
import com.im.search.select.bean.LabelSelectorData;
import com.im.search.select.bean.SearchResultData;
import com.im.search.select.bean.SelectParam;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.List;

public class CommonSelectActivity extends BaseUI implements SelectorCallback, SelectedWidget.OnRemoveListener {
    public static final String EXTRA_PARAM = "param";
    public static final String ACTION_SEARCH_RESULT = "search_result_action";
    /**
     * Static so startSelect can register it before any instance exists; it is cleared either when
     * the result event is handled or when the screen closes without a result.
     */
    private static EventActionManager.Observer resultObserver;
    private List<MultiItem> chatItems;
    /**
     * Stays null until the first label load builds it; loadLabels treats null as "not loaded yet".
     */
    private List<MultiItem> labelItems;
    private RecyclerView recyclerView;
    private View switcher;
    private View chatsSwitcher;
    private View labelsSwitcher;
    private View emptyView;
    private SelectedWidget selectedWidget;
    private LinearLayoutManager layoutManager;
    private final SelectItemAdapter adapter = new SelectItemAdapter(this);
    private SelectParam selectParam;
    private TextView doneButton;
    private boolean multiSelect;
    private EditText searchView;
    /**
     * Held so that a newer keystroke, or clearing the text, can cancel the pending search before
     * it delivers stale results.
     */
    private TaskRunner.TaskCallback searchTask;
    /**
     * 当前选择是聊天列表还是标签
     */
    private int currentTab = 0;
    private long accountId;

    // region 获取默认列表
    public List<MultiItem> toMultiItems(@NonNull List<Conversation> conversations) {
        List<MultiItem> list = new ArrayList<>();
        for (Conversation item : conversations) {
            if (!item.isGroupChat()) {
                ContactBean data = ContactManager.getInstance(accountId).getContactByUserId(item.getReadTime());
                if (data != null) {
                    if (data.isUserDeleted()) { // 若用户被删除了
                        continue;
                    }
                }
            }
            SearchResultData resultData = new SearchResultData(item, "");
            list.add(new MultiItem(2, resultData));
        }
        return list;
    }
    // endregion

    @Override
    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public boolean canSelect(ISelectorViewData viewData) {
        // True when the item is already in the selected widget; isSelected relies on this to
        // decide between removing and adding.
        return selectedWidget.containsItem(viewData);
    }

    /**
     * Toggles an item and returns whether anything changed. Example with maxSelect 3: tapping a
     * selected item removes it; with two selected, a new item is added (count 3); a further new
     * item returns false and nothing changes.
     */
    @Override
    public boolean isSelected(ISelectorViewData dataView) {
        if (canSelect(dataView)) {
            // 存在选中则取消
            selectedWidget.removeItem(dataView, false);
            updateDoneButton();
            return true;
        }
        if (selectedWidget.getCount() < selectParam.getMaxSelect()) {
            // 长度允许的即添加
            selectedWidget.addItem(dataView);
            updateDoneButton();
            return true;
        }
        return false;
    }

    @Override
    public void onRemove(ISelectorViewData item) {
        // 操作后将item全部刷新
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    @Override
    public void onBackPressed() {
        // A back press with search text only clears the text; the text watcher then restores the
        // tab list, so the screen stays open.
        String text = searchView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            searchView.setText("");
            return;
        }
        // A null result unregisters the observer, so the caller's callback is never invoked on
        // this path.
        finishWithResult(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_layout);
        accountId = CurrentUser.getUserId();
        // The param is required here; mode 1 selects multi-select, any other value single-select.
        selectParam = (SelectParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        int mode = selectParam.getSelectMode();
        multiSelect = mode == 1;

        // Must run before updateDoneButton, because it is what assigns doneButton.
        initToolbar();

        switcher = findView(R.id.switcher);
        chatsSwitcher = findView(R.id.switcher_chats);
        chatsSwitcher.setOnClickListener(this::onChatsTabClick);
        labelsSwitcher = findView(R.id.switcher_labels);
        labelsSwitcher.setOnClickListener(this::onLabelsTabClick);

        recyclerView = findViewById(R.id.rv_result);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the full refreshes triggered by onRemove redraw rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_v);

        selectedWidget = findViewById(R.id.rlCtrl);
        selectedWidget.setRemoveListener(this);

        searchView = findViewById(R.id.searchView);
        searchView.addTextChangedListener(new SearchTextWatcher(this));

        updateDoneButton();
        initData();
    }

    /**
     * Static bridge that lets SearchTextWatcher reach the private text handler.
     */
    public static void dispatchSearchText(CommonSelectActivity activity, Editable editable) {
        activity.onSearchTextChanged(editable);
    }

    /**
     * 确认按钮可用
     */
    private boolean canConfirm() {
        // True while the count does not exceed the limit, so an empty selection can be confirmed.
        // Example: max 5 with 5 selected gives true; 6 selected, which preselected keys can cause
        // because refreshSelectedItems skips the limit check, gives false.
        return selectParam.getMaxSelect() >= selectedWidget.getCount();
    }

    private List<MultiItem> buildDefaultItems() {
        // Folder rows come first; the "chats" header (type 0) and the pinned conversations are
        // appended only if there is at least one pinned conversation.
        List<MultiItem> list = FolderHelper.buildFolderItems(selectParam.getSelectType());
        List<Conversation> topList = ConversationRouter.getInstance(CurrentUser.getUserId()).getTopConversations(false);
        List<MultiItem> tList = toMultiItems(topList);
        if (tList.size() > 0) {
            list.add(new MultiItem(0, ApplicationUtil.getResString(R.string.chats)));
            list.addAll(tList);
        }
        return list;
    }

    /**
     * In multi-select the label reads like "Done(2/5)"; the count is omitted when nothing is
     * selected, and the "/max" part is omitted when the limit is Integer.MAX_VALUE or not
     * positive, giving e.g. "Done(2)". The button stays clickable when it is over the limit and
     * only changes colour; onConfirmClick then shows the limit toast.
     */
    private void updateDoneButton() {
        if (isMultiSelect()) {
            StringBuilder b = new StringBuilder();
            b.append(ApplicationUtil.getResString(R.string.done));
            if (selectedWidget != null && selectedWidget.getCount() > 0) {
                b.append("(");
                b.append(selectedWidget.getCount());
                if (selectParam.getMaxSelect() != Integer.MAX_VALUE && selectParam.getMaxSelect() > 0) {
                    b.append("/");
                    b.append(selectParam.getMaxSelect());
                }
                b.append(")");
            }
            doneButton.setText(b.toString());
            boolean confirm = canConfirm();
            int enableColor = confirm ? AppearanceManager.getThemeColor() : ApplicationUtil.getColorWithContext(R.color.btn_text_enable, doneButton.getContext());
            doneButton.setTextColor(enableColor);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleText = selectParam.getTitle();
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        // The right-hand text view of the title bar serves as the done button.
        doneButton = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        doneButton.setOnClickListener(this::onConfirmClick);
    }

    private void onSearchTextChanged(Editable editable) {
        String text = editable.toString();
        // Empty text cancels any pending search and puts the list back to the current tab;
        // selectTab also makes the switcher visible again.
        if (TextUtils.isEmpty(text)) {
            if (searchTask != null) {
                searchTask.cancel();
            }
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            selectTab(currentTab);
            return;
        }
        switcher.setVisibility(View.GONE);
        search(text);
    }

    private void onConfirmClick(View view) {
        // Blocks confirmation while over the limit and tells the user the maximum.
        if (!canConfirm()) {
            ToastUtils.showShortToast(doneButton.getContext(), ApplicationUtil.getResStringFormatted(R.string.folder_limit_tip, selectParam.getMaxSelect()));
            return;
        }
        // 选中的数据返回给上层页面使用
        finishWithResult(selectedWidget.getSelectList());
        // Finishes directly rather than through onBackPressed, which would send a null result and
        // unregister the observer.
        finish();
    }

    private void initData() {
        chatItems = buildDefaultItems();
        // Preselected chats are marked at once; preselected labels are marked later, once the
        // labels have been built.
        refreshSelectedItems(chatItems);
        // Only builds the labels in the background and marks preselected ones; it does not display
        // them.
        loadLabels(this::onLabelsReady);
        selectTab(currentTab);
    }

    /**
     * Success is true only for the call that actually built labelItems, so preselected labels are
     * added to the widget exactly once, whichever loader got there first.
     */
    private void onLabelsReady(Boolean success) {
        if (success) {
            refreshSelectedItems(labelItems);
        }
    }

    private void onChatsTabClick(View view) {
        selectTab(0);
    }

    private void onLabelsTabClick(View view) {
        selectTab(1);
    }

    /**
     * Tab 0 shows the cached chat rows synchronously; tab 1 shows the labels only when the load
     * callback runs, which may be after a background load.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        switcher.setVisibility(View.VISIBLE);
        int colorSelected = getResources().getColor(R.color.color_ffffffff_ff606266);
        ColorStateList selected = ColorStateList.valueOf(colorSelected);
        ColorStateList unselected = ColorStateList.valueOf(Color.TRANSPARENT);
        switch (tab) {
            case 0:
                chatsSwitcher.setBackgroundTintList(selected);
                labelsSwitcher.setBackgroundTintList(unselected);
                List<MultiItem> data = chatItems;
                adapter.setData2(data);
                break;
            case 1:
                chatsSwitcher.setBackgroundTintList(unselected);
                labelsSwitcher.setBackgroundTintList(selected);
                loadLabels(this::onLabelsLoaded);
                break;
        }
    }

    /**
     * If labels are cached the callback gets false immediately; otherwise a worker thread builds
     * type 3 rows from the current user's labels and reports true.
     */
    private void loadLabels(CallbackUtils.Callback2<Boolean> callback) {// 标签列表
        if (labelItems == null) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // The re-check under the activity's lock means that when initData and a tab
                    // click both start a load, only one builds the list and the other reports
                    // false.
                    synchronized (CommonSelectActivity.this) {
                        if (labelItems != null) {
                            CallbackUtils.postCallback(true, callback, false);
                            return;
                        }
                        List<MultiItem> labelSelectorDatas = new ArrayList<>();
                        List<Label> labelViewData = LabelManger.getInstance(CurrentUser.getUserId()).getLabels();
                        for (Label item : labelViewData) {
                            labelSelectorDatas.add(new MultiItem(3, new LabelSelectorData(item)));
                        }
                        // Assigned before the callback is posted, so the callback always finds the
                        // list in place.
                        labelItems = labelSelectorDatas;
                        CallbackUtils.postCallback(true, callback, true);
                    }
                }
            }.setMainResult(true).start();
        } else {
            CallbackUtils.postCallback(true, callback, false);
        }
    }

    /**
     * Marks preselected labels on the first build, then shows the label list whether or not it was
     * just built.
     */
    private void onLabelsLoaded(Boolean success) {
        if (success) {
            refreshSelectedItems(labelItems);
        }
        adapter.setData2(labelItems);
    }

    @Override
    protected void onSwipeFinish() {
        // This goes straight to the base class back handling. The search clearing in this class's
        // onBackPressed does not run here, but the observer is still removed.
        finishWithResult(null);
        super.onBackPressed();
    }

    private void search(String keyword) {
        searchContacts(keyword, this::showSearchResults);
    }

    /**
     * Null or empty results show the empty view instead of the list; otherwise the rows are a
     * "chats" header followed by one type 2 row per result.
     */
    private void showSearchResults(@Nullable List<SearchResultData> items) {
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        List<MultiItem> multiData = new ArrayList<>();
        multiData.add(new MultiItem(0, ApplicationUtil.getResString(R.string.chats)));
        for (SearchResultData item : items) {
            multiData.add(new MultiItem(2, item));
        }
        adapter.setData2(multiData);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call cancels the previous task, and the new one starts after 500 ms, so fast typing
     * only searches the last text entered.
     */
    private void searchContacts(String keyword, CallbackUtils.Callback2<List<SearchResultData>> callback) {
        if (searchTask != null) {
            searchTask.cancel();
        }

        searchTask = new TaskRunner.SearchTask<String>(keyword) {
            @Override
            public void run() {
                // The conversation store's contact search ids are passed as Integers, converted
                // from their Long values, alongside the account and keyword.
                SearchHelper.searchContactsAsync(CommonSelectActivity.this.accountId, keyword, ConversationRouter.getConversationStore(CurrentUser.getUserId()).getContactSearchIds().stream().map(Long::intValue).collect(java.util.stream.Collectors.toCollection(ArrayList::new)), contacts -> buildResults(keyword, callback, contacts));
            }

            private void buildResults(String prefix, CallbackUtils.Callback2<List<SearchResultData>> callback, List<ContactBean> contacts) {
                // Cancellation is checked both here on arrival and again on the main thread before
                // delivery, so an older keyword never replaces newer results.
                if (isCanceling()) {
                    return;
                }
                List<SearchResult> results = new ArrayList<>();
                for (ContactBean contact : contacts) {
                    Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(contact.getContactIdL(), false);
                    SearchResultData resultData = new SearchResultData(conversation, prefix);
                    resultData.setMatchType(contact.getMatchType());
                    resultData.setWeight(contact.getWeight());
                    resultData.setName(contact.getSearchDisplayName(false));
                    if (12 == contact.getMatchType()) {
                        resultData.setShowMessage(contact.getUserName());
                    }
                    results.add(resultData);
                }
                // team
                List<Pair<IMTeam, Conversation>> teamConversation = SearchHelper.searchTeamConversations(CurrentUser.getUserId(), prefix);
                for (Pair<IMTeam, Conversation> pair : teamConversation) {
                    SearchResult resultData = new SearchResultData(pair.second, prefix);
                    resultData.setMatchType(pair.first.getMatchType());
                    resultData.setWeight(pair.first.getWeight());
                    String displayTeamName = TeamUtils.getTeamDisplayName(pair.first);
                    resultData.setName(displayTeamName);
                    results.add(resultData);
                }
                SearchHelper.sortByWeight(results);
                ApplicationUtil.runOnMain(() -> postResult(callback, results));
            }

            private void postResult(CallbackUtils.Callback2<List<SearchResultData>> callback, List<SearchResult> results) {
                if (isCanceling()) {
                    return;
                }
                // The raw cast hands the list over as SearchResultData; all entries were built as
                // SearchResultData above.
                CallbackUtils.call(callback, (List) results);
            }
        }.delayStart(500);
    }

    /**
     * Collects items whose key appears in the param's preselected keys and adds them to the
     * widget; headers and other non-selector rows are skipped. Example: keys ["a","b"] with rows
     * for a header and key "a" adds only "a".
     */
    private void refreshSelectedItems(@NonNull List<MultiItem> items) {
        List<ISelectorViewData> selectedSelectorData = new ArrayList<>();
        List<String> seletedIds = selectParam.getSelectedKeys();
        if (seletedIds.size() > 0) {
            for (MultiItem item : items) {
                if (item.getData() instanceof ISelectorViewData) {
                    ISelectorViewData viewData = (ISelectorViewData) item.getData();
                    if (seletedIds.contains(viewData.getKey())) {
                        selectedSelectorData.add(viewData);
                    }
                }
            }
        }
        selectedWidget.addItems(selectedSelectorData);
        updateDoneButton();
    }

    /**
     * Null means closing without a choice and unregisters the observer; a list is sent as the
     * result event, and the observer's handler unregisters it after delivery.
     */
    private void finishWithResult(List<ISelectorViewData> data) {
        if (data == null) {
            EventActionManager.removeObserver(resultObserver);
            resultObserver = null;
        } else {
            EventActionManager.sendEvent(new EventActionManager.Event(CurrentUser.getUserId(), ACTION_SEARCH_RESULT).setData(data));
            KeyboardUtils.hideKeyboard(getWindow());
        }
    }

    public static void startSelect(@NonNull Context context, @NonNull SelectParam param, CallbackUtils.Callback2<List<ISelectorData>> callback) {
        // Null arguments return silently without launching anything.
        if (context == null || param == null) {
            return;
        }
        // The observer is registered before the screen starts, so the result event sent on confirm
        // is already observed when it fires.
        resultObserver = new EventActionManager.Observer(CurrentUser.getUserId())
                .addHandler(ACTION_SEARCH_RESULT, new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        List<ISelectorData> value = (List) event.getData();
                        CallbackUtils.call(callback, value);
                        // The handler unregisters the observer after one result, so the callback
                        // runs at most once per startSelect.
                        EventActionManager.removeObserver(resultObserver);
                        resultObserver = null;
                    }
                });
        EventActionManager.addObserver(resultObserver);
        Intent intent = new Intent(context, CommonSelectActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        context.startActivity(intent);
    }
}
