/*
 * Lets the user pick up to nine contacts or conversations from a five-column grid with a search
 * box. After inflation it loads a default list of the user's own storage entry plus sorted top
 * conversations. Each text change calls search, which either restores that default list or
 * schedules a debounced keyword search 500 ms later. Selections made through the adapter are kept
 * in selectedItems, keyed by contact id, and reported to the SelectionListener. Search results
 * copy their selected state from that map before being shown.
 */
package com.im.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.ContactSearchAdapter;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactView extends ConstraintLayout {
    private SelectionListener listener;
    RecyclerView recyclerView;
    EditText searchEdit;
    /**
     * Starts empty, so an empty first text change matches it and search returns without doing any
     * work.
     */
    private String keyword = "";
    ContactSearchAdapter adapter = new ContactSearchAdapter();
    private List<SearchContactItem> friendsList = new ArrayList<>();
    /**
     * Keyed by contact id, so adding the same contact twice keeps one entry and removal only needs
     * the id.
     */
    private Map<Long, SearchContactItem> selectedItems = new HashMap<>();
    /**
     * Set by search and cleared when the delayed search starts; if it is true again when results
     * arrive, a newer keystroke has superseded them and they are dropped.
     */
    private volatile boolean searchPending;
    private Disposable searchDisposable;

    private long myUid = CurrentUser.getUserId();

    private final int maxSelectCount = 9;

    public SelectContactView(Context context) {
        super(context);
    }

    public SelectContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadFriends() {
        // run builds the list into friendsList and onResult then shows it with an empty keyword,
        // so the grid is filled only after the conversation query has finished.
        TaskRunner.execute(true, new TaskRunner.TaskCallback(1) {
            @Override
            public void onInterrupted(Object o) {

            }

            @Override
            public void onResult(Object o) {
                adapter.setData(friendsList, "");
            }

            @Override
            public Object run(Object o) throws InterruptedException {
                friendsList = getFriendsAndGroup();
                return null;
            }
        });
    }

    /**
     * The entry reuses the current user's id as its contact id, so it can be selected and looked
     * up in selectedItems like any other contact.
     */
    private SearchContactItem getMyStorage() {
        SearchContactItem contactBean = new SearchContactItem(CurrentUser.getUserId());
        contactBean.setNick(MyApplication.getInstance4().getResources().getString(R.string.my_storage));
        contactBean.setContactId(CurrentUser.getUserId());
        contactBean.setContactType(1);
        contactBean.setGroup(false);
        return contactBean;
    }

    public void addSelected(SearchContactItem option) {
        if (option == null) return;
        selectedItems.put(option.getContactIdL(), option);
    }

    public void search(String key) {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // This check comes after the disposable is cleared but before searchPending is set, so
        // repeating the current keyword leaves an in-flight search's results to be shown.
        if (TextUtils.equals(key, keyword)) {
            return;
        }
        searchPending = true;
        keyword = key;
        // Clearing the text cancels the scheduled search and leaves searchPending true, so any
        // search still running discards its results; the default list is re-marked from
        // selectedItems before it is shown again.
        if (TextUtils.isEmpty(key)) {
            handler.removeCallbacks(searchRunnable);
            for (SearchContactItem item : friendsList) {
                SearchContactItem u = selectedItems.get(item.getContactIdL());
                if (u != null) {
                    item.setSelected(true);
                }
            }
            adapter.setData(friendsList, "");
            return;
        }
        // Each keystroke pushes the search back; typing "a" then "ab" within 500 ms runs a single
        // search, for "ab".
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500);
    }

    public void removeSelected(SearchContactItem option) {
        if (option == null) return;
        selectedItems.remove(option.getContactIdL());
    }

    public EditText getEditText() {
        return searchEdit;
    }

    /**
     * The storage entry always comes first, followed by top conversations in the order
     * ConversationManager.sortConversations leaves them.
     */
    public List<SearchContactItem> getFriendsAndGroup() {
        List<SearchContactItem> optionList = new ArrayList<>();
        optionList.add(getMyStorage());
        List<Conversation> conversationList = ConversationRouter.getInstance(CurrentUser.getUserId()).getTopConversations(false);
        ConversationManager.sortConversations(conversationList);
        for (Conversation c : conversationList) {
            optionList.add(SearchContactItem.parseInstance(c));
        }
        return optionList;
    }

    public List<SearchContactItem> getSelected() {
        // Returns a copy, so callers can change the list without touching the selection map.
        return new ArrayList<>(selectedItems.values());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adapter.setOnItemListener(new SearchItemListener() {
            @Override
            public void onItemRemoved(SearchContactItem item) {
            }

            @Override
            public boolean onItemSelecting(boolean selected, SearchContactItem item) {
                if (listener != null) {
                    // With nine items already selected, selecting a tenth shows the limit toast
                    // and returns false so the adapter keeps it unselected; deselecting is never
                    // blocked.
                    if (selected && selectedItems.size() >= maxSelectCount) {
                        PopTipUtils.showShortToast(String.format(getResources().getString(R.string.select_contact_max), maxSelectCount));
                        return false;
                    }
                    if (selected) {
                        addSelected(item);
                    } else {
                        removeSelected(item);
                    }
                    // The map changes before the listener is asked, and the listener's answer
                    // becomes the adapter's result.
                    return listener.onSelectionChanged(selected, item);
                }
                // With no listener set, every change is accepted and nothing is recorded in
                // selectedItems.
                return true;
            }
        });
        recyclerView = findViewById(com.dorlalor.im.R.id.recycler_view);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(glm);
        // With no item animator, replacing the data redraws cells without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        searchEdit = findViewById(R.id.searchView);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // Loading starts only here, after the recycler and search box are found, so onResult
        // always has an attached adapter to fill.
        loadFriends();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Created on the constructing thread's looper, so searchRunnable runs on that thread, normally
     * the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchPending = false;
            final ArrayList<SearchContactItem> searchItems = new ArrayList<>();
            // search local contacts
            ContactManager.getInstance(CurrentUser.getUserId()).searchContactsInMemory(keyword, false, false, result -> {
                if (result != null && result.size() > 0) {
                    for (ContactBean bean : (List<ContactBean>) result) {
                        searchItems.add(SearchContactItem.parseInstance(CurrentUser.getUserId(),bean));
                    }
                }
                List<Pair<Integer, Conversation>> cs = SearchHelper.searchConversationsByKeyword(myUid, keyword);
                if (cs != null && cs.size() > 0) {
                    for (Pair<Integer, Conversation> item : cs) {
                        if (!ContactManager.getInstance(CurrentUser.getUserId()).isFriend(item.second.getReadTime())
                                && !searchItems.contains(new SearchContactItem(CurrentUser.getUserId(),item.second.getReadTime()))) {
                            SearchContactItem bean = SearchContactItem.parseInstance(item.second);
                            // Conversation matches keep the match type reported by the search and
                            // get order weight 2, which sortByWeight then uses to place them among
                            // the other results.
                            bean.setSearchMatchType(item.first);
                            bean.setSearchOrderWeight(2);
                            searchItems.add(bean);
                        }
                    }
                }
                List<Pair<IMTeam, Conversation>> ts = SearchHelper.searchTeamConversations(myUid, keyword);
                for (Pair<IMTeam, Conversation> item : ts) {
                    searchItems.add(SearchContactItem.parseInstance(CurrentUser.getUserId(),item.first));
                }
                // The check is made twice, here before sorting and marking and again on the main
                // thread, because a new search may begin between the two.
                if (!searchPending) {
                    SearchHelper.sortByWeight(searchItems);
                    // Selection state comes from selectedItems, so a contact picked under an
                    // earlier keyword still shows as selected in the new results.
                    for (SearchContactItem cb : searchItems) {
                        SearchContactItem u = selectedItems.get(cb.getContactIdL());
                        if (u != null) {
                            cb.setSelected(u.isSelected());
                        }
                    }

                    ApplicationUtil.runOnMain(() -> {
                        if (!searchPending) {
                            adapter.setData(searchItems, keyword);
                        }
                    });
                }
            });
        }
    };

    public interface SelectionListener {
        boolean onSelectionChanged(boolean p, SearchContactItem contactBean);
    }
}
