/*
 * Chats tab of the global search screen. With no query and no filter, it shows a horizontal row of
 * suggested chats and a list of recent contacts. Otherwise it runs a GlobalSearchTask and shows
 * the results. onCreateView inflates the layout, and onActivityCreated then wires the views, loads
 * both lists and runs the first search, which makes initViews a precondition for every other
 * method that touches a view. lastKeyword and appliedFilter remember the last search so that an
 * identical request is skipped. onResume rebuilds the suggestions, and onDestroy cancels any
 * running task.
 */
package com.im.search.glob;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.contact.ContactManager;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.search.SuggestionAdapter;
import com.im.search.glob.filter.SavedFilterHolder;
import com.im.search.model.SearchCandidate;
import com.im.search.model.SearchFilter;
import com.im.search.model.SearchResult;
import com.im.setting.manager.SettingManager;

import app.history.HistoryStackManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalSearchChatsFragment extends GlobalSearchBaseFragment {

    private static final String TAG = "j";

    private LinearLayout noSearchContent;
    private RecyclerView resultView;
    private RecyclerView recentContactsView;
    private RecentContactSearchAdapter recentAdapter;

    private RecyclerView mostContactView;
    private SuggestionAdapter mostContactAdapter;

    /**
     * Holds the most recent task so that a new search or onDestroy can cancel it.
     */
    GlobalSearchTask searchTask = null;
    private View rootView;
    private View recentContactLayout;

    private SearchResultAdapter resultAdapter;
    private TextView clearRecentButton;
    private View clearMostButton;

    private LinearLayoutManager recentLayoutManager;

    private SavedFilterHolder savedFilterHolder;
    private long currentUserId;
    /**
     * Null until the first search, so even an empty first keyword differs from it and starts a
     * search.
     */
    private String lastKeyword;
    private String resultName;
    private SearchFilter appliedFilter = new SearchFilter();

    private void runCurrentSearch() {
        startSearch(getInputText().trim(), getCurrentFilter());
    }

    private static final long DEBOUNCE_DELAY = 200;

    /**
     * Also shows or hides the clear button for the suggestion row, so it can only run after
     * initViews has assigned that button.
     */
    private ArrayList<Conversation> getRecentConversations() {
        ArrayList<Conversation> conversationList = ConversationRouter.getConversationStore(CurrentUser.getUserId()).getConversationList();
        ArrayList<Conversation> ordered = new ArrayList<>();
        for (Conversation conversation : conversationList) {
            if (CurrentUser.getUserId() == conversation.getReadTime() && !conversation.isGroupChat()) {
                continue;
            }
            ordered.add(conversation);
        }
        clearMostButton.setVisibility(ordered.size() <= 0 ? View.GONE : View.VISIBLE);
        return ordered;
    }

    /**
     * Builds at most 20 suggestions, keyed by normalized dialog id so that none repeats. When
     * frequent contacts are off, the list holds only the self chat. Otherwise the order is: chats
     * with an unread mention, then unread chats that are not muted, then chats with
     * hasFlagBit1024, then the last opened dialog, then the self chat if not already added, then
     * the remaining recent conversations. For example, 15 mention and unread chats plus the last
     * dialog and the self chat give 17 items, and at most 3 more come from the recent list.
     */
    private ArrayList<SearchCandidate> buildSearchResults() {
        ArrayList<SearchCandidate> items = new ArrayList<>();
        SettingManager manager = SettingManager.getInstance(CurrentUser.getUserId());
        if (!manager.isFrequentContactsEnabled()) {
            SearchContactItem selfInfo = SearchContactItem.createSelfContact(0);
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getUserConversation(CurrentUser.getUserId(), false);
            SearchCandidate candidate = new SearchCandidate(selfInfo, conversation);
            items.add(candidate);
            return items;
        }
        Set<String> set = new HashSet<>();
        ConversationRouter router = ConversationRouter.getInstance(CurrentUser.getUserId());
        ArrayList<Conversation> conversations = router.getConversations();
        ArrayList<Conversation> recent = new ArrayList<Conversation>();
        ArrayList<Conversation> unread = new ArrayList<Conversation>();
        ArrayList<Conversation> ordered = new ArrayList<Conversation>();
        // Each conversation lands in the first bucket it matches, and one that matches none is not
        // added here; it can still come in later from the last opened dialog or the recent list.
        for (Conversation conversation : conversations) {
            if (router.hasUnreadMention(conversation)) {
                recent.add(conversation);
            } else if (conversation.getUnreadCount() > 0 && !conversation.isMutedState()) {
                unread.add(conversation);
            } else if (conversation.hasFlagBit1024()) {
                ordered.add(conversation);
            }
        }
        // Concatenating the buckets into one list fixes the priority order: mentions, then unread,
        // then flagged.
        recent.addAll(unread);
        recent.addAll(ordered);

        boolean selfContact = false;
        for (Conversation conversation : recent) {
            SearchContactItem item = SearchContactItem.parseInstance(conversation);
            SearchCandidate candidate = new SearchCandidate(item, conversation);
            items.add(candidate);
            set.add(conversation.getNormalizedDialogId());
            if (conversation.isSelfChat()) {
                selfContact = true;
            }
            if (items.size() >= 20) {
                return items;
            }
        }
        // Needed because the loop above only returns early once it has reached 20 items.
        if (items.size() >= 20)
            return items;
        Conversation historyConversation = HistoryStackManager.getHistoryManager(currentUserId).getLastOpenDialog();
        // A topic conversation is swapped for its root conversation, so the suggestion and its
        // duplicate check use the parent chat.
        if (historyConversation != null && historyConversation.isTopicConversation()) {
            historyConversation = RecentConversationKt.resolveRootConversation(historyConversation);
        }

        SearchContactItem historyItem = null;
        if (historyConversation != null && !set.contains(historyConversation.getNormalizedDialogId())) {
            if (historyConversation.isSelfChat()) {
                selfContact = true;
            }
            historyItem = SearchContactItem.parseInstance(historyConversation);
            SearchCandidate candidate = new SearchCandidate(historyItem, historyConversation);
            items.add(candidate);
            set.add(historyConversation.getNormalizedDialogId());
            if (items.size() >= 20)
                return items;
        }

        // The self chat is guaranteed a place unless the list is already full, whether or not any
        // bucket contained it.
        if (!selfContact) {
            //添加自聊
            SearchContactItem selfInfo = SearchContactItem.createSelfContact(0);
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getUserConversation(CurrentUser.getUserId(), false);
            SearchCandidate candidate = new SearchCandidate(selfInfo, conversation);
            items.add(candidate);
            // Records the self dialog id so the recent list below cannot add the self chat a
            // second time.
            set.add(ConversationUtils.getSelfDialogId());
            if (items.size() >= 20)
                return items;
        }

        List<Conversation> defaultitems = getRecentConversations();
        for (Conversation conversation : defaultitems) {
            if (set.contains(conversation.getNormalizedDialogId())) {
                continue;
            }
            SearchContactItem item = SearchContactItem.parseInstance(conversation);
            SearchCandidate candidate = new SearchCandidate(item, conversation);
            items.add(candidate);
            set.add(conversation.getNormalizedDialogId());
            if (items.size() >= 20)
                break;
        }
        return items;
    }


    /**
     * The suggestions are built synchronously here, while the recent contacts arrive later from a
     * background task.
     */
    private void setupData() {
        mostContactAdapter.setData2(buildSearchResults());
        loadContactsInBackground();
    }

    private void initViews(View layout) {
        //最常联系人列表
        mostContactView = layout.findViewById(R.id.most_contact_view);
        mostContactView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mostContactView.setItemAnimator(null);
        // Selecting a suggestion rebuilds the whole row; the selected id is not used.
        mostContactAdapter = new SuggestionAdapter(this::onMostContactSelected);
        mostContactView.setAdapter(mostContactAdapter);

        //最近联系人列表
        noSearchContent = layout.findViewById(R.id.no_search_content);
        recentContactsView = layout.findViewById(R.id.recent_contacts_view);
        recentLayoutManager = new LinearLayoutManager(getContext());
        recentContactsView.setLayoutManager(recentLayoutManager);
        recentContactLayout = layout.findViewById(R.id.ll_recent_contact);
        recentAdapter = new RecentContactSearchAdapter(recentContactLayout);
        recentContactsView.setAdapter(recentAdapter);

        //搜索结果列表
        resultView = layout.findViewById(R.id.rv_result);
        resultView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultAdapter = new SearchResultAdapter();
        resultView.setAdapter(resultAdapter);
        resultView.setItemAnimator(null);
        resultView.setLayoutAnimation(null);

        //清空最近联系人列
        clearRecentButton = layout.findViewById(R.id.btn_clear_recent);
        clearRecentButton.setOnClickListener(this::onClearRecentClick);

        //清空最常联系人列
        clearMostButton = layout.findViewById(R.id.btn_clear_most);
        clearMostButton.setOnClickListener(this::onClearMostClick);

        // Choosing a saved filter routes it through the host's applyFilter, not into a local
        // search.
        savedFilterHolder = new SavedFilterHolder(getFilterManager(),
                layout.findViewById(R.id.saved_filter_layout),
                GlobalSearchChatsFragment.this::onSavedFilterSelected);
    }

    private void onMostContactSelected(Integer id) {
        mostContactAdapter.setData2(buildSearchResults());
    }

    private void onClearRecentClick(View view) {
        // Disabled before the background clear starts so that a second tap cannot queue another
        // one.
        view.setEnabled(false);
        clearRecentContacts();
    }

    private void refreshResultList() {
        mostContactAdapter.setData2(buildSearchResults());
    }

    private void onClearMostClick(View view) {
        // The row is rebuilt only from the router's completion callback, after the clear has
        // finished.
        ConversationRouter.getInstance(CurrentUser.getUserId()).clearMostContacts(this::refreshResultList);
    }


    private void onSavedFilterSelected(SearchFilter filter) {
        applyFilter(filter);
    }

    /**
     * Replaces the shown results, while onSearchMoreResults only appends message results. Both use
     * the keyword of the search that produced them, not the current input.
     */
    private void onSearchResults(String keyword, List conversations, List fromContact, List fromOthers) {
        resultAdapter.setResults(conversations, fromContact, fromOthers);
        updateResultName(keyword);
        updateVisibility();
    }

    private void onSearchMoreResults(String keyword, List messages) {
        resultAdapter.appendMessageResults(messages);
        updateResultName(keyword);
        updateVisibility();
    }

    private void loadContactsInBackground() {
        // The work runs through TaskRunner and the result comes back in onResult. That callback
        // returns early when the activity is gone, so views of a closed screen are never touched.
        TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object data) {
            }

            @Override
            public void onResult(Object result) {
                if (ContactUtils.isActivityGone(getActivity())) {
                    return;
                }
                List data = (List) result;
                recentAdapter.setItems(data);
                // A null or empty list hides the whole recent-contacts section.
                if (data == null || data.isEmpty()) {
                    recentContactLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public Object run(Object obj) throws InterruptedException {
                return ContactUtils.getRecentContactList();
            }
        });
    }

    @Override
    public String getSearchName() {
        // Holds the first result's name, "" when there is none, or null before any results have
        // arrived.
        return resultName;
    }

    @Override
    public void refreshData() {
        mostContactAdapter.setData2(buildSearchResults());
    }

    @Override
    public void performSearch() {
        runCurrentSearch();
    }

    @Override
    public void onViewReady(View view) {
        // Hands the view's context to the adapter so it can open the first result.
        resultAdapter.openFirstResult(view.getContext());
    }

    @Override
    public void onFilterApplied(@NonNull SearchFilter appliedFilter) {
        // A filter that becomes active is taken out of the saved-filter row, and one that is
        // removed is given back to the row through updateFilter.
        savedFilterHolder.removeFilter(appliedFilter);
    }

    @Override
    public void onFilterRemoved(@NonNull SearchFilter removedFilter) {
        savedFilterHolder.updateFilter(removedFilter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUserId = CurrentUser.getUserId();
        // Views are set up here rather than in onCreateView, so setupData and the first search run
        // only after both the view and the activity exist.
        initViews(rootView);
        setupData();
        runCurrentSearch();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.global_search_chats_layout, container, false);
        return rootView;
    }

    private void startSearch(@NonNull String keyword, SearchFilter searchFilter) {
        // Skips the search when both the keyword and the filter match the last applied ones, so
        // repeated calls for the same input do not restart the task.
        if (TextUtils.equals(lastKeyword, keyword) && appliedFilter.sameWith(searchFilter)) {
            return;
        }

        // The old task is cancelled before the state changes, so its callbacks do not mix with
        // results for the new keyword.
        cancelSearchTask();
        lastKeyword = keyword;
        // Keeps its own copy from copy(), so later comparisons do not depend on the caller's
        // object.
        appliedFilter = searchFilter.copy();
        resultAdapter.setKeyword(keyword, appliedFilter);
        resultAdapter.clearResults();
        updateVisibility();
        // No task is started for an empty keyword with an empty filter; the cleared adapter and
        // the idle view stay as they are.
        if (TextUtils.isEmpty(keyword) && appliedFilter.isEmpty()) {
            updateVisibility();
        } else {
            // doSearch receives DEBOUNCE_DELAY, and the returned task is kept so that it can be
            // cancelled later.
            searchTask = new GlobalSearchTask(keyword, appliedFilter, (contacts, fromContact, fromOthers) -> onSearchResults(keyword, contacts, fromContact, fromOthers), messages -> onSearchMoreResults(keyword, messages))
                    .doSearch(DEBOUNCE_DELAY);
        }
    }

    private void updateResultName(@NonNull String keyword) {
        SearchResult firstResult = resultAdapter.getFirstResult();
        resultName = firstResult == null ? "" : firstResult.getName();
        // Passes the first result's name, or "" when there are no results, to the input hint along
        // with the keyword.
        getInputLayout().updateHint(0, keyword, resultName);
    }

    private void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSearchTask();
    }

    private void updateVisibility() {
        // Reads the live input rather than lastKeyword, so the view follows what is typed even
        // before a debounced search starts.
        if (TextUtils.isEmpty(getInputText().trim()) && appliedFilter.isEmpty()) {
            noSearchContent.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            noSearchContent.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    private void clearRecentContacts() {
        TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object data) {
            }

            @Override
            public void onResult(Object result) {
                recentContactLayout.setVisibility(View.GONE);
                recentAdapter.setItems(new ArrayList<>());
            }

            @Override
            public Object run(Object obj) throws InterruptedException {
                // Clears both the contact click counts and the recently used groups in the
                // background, then empties and hides the section.
                ContactManager.getInstance(CurrentUser.getUserId()).clearClickTimes();
                GroupPermissionManager.getInstance().clearRecentUseGroups(CurrentUser.getUserId());
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so unread and mention changes made on other screens show up in
        // the suggestions.
        mostContactAdapter.setData2(buildSearchResults());
    }
}
