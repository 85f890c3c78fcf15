/*
 * Provides the search screen for one conversation: a header with avatar and title, a query field,
 * a filter bar and a paged results list. setup binds the views and conversation, runs the first
 * search, builds the filter bar and then attaches the text and scroll listeners. Typing is
 * debounced by 500 ms on the main thread into search(), which skips repeats, stops the old task
 * and starts a ChatSearchSession when a ChatSearchManager is set, or a ListSearchTask otherwise.
 * Results and later pages are appended through onSearchComplete. setChatSearchHelper must be
 * called before setup, because the title and the choice of task read it.
 */
package com.im.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.SearchResultItem;
import com.im.search.glob.filter.SavedFilterManager;
import com.im.search.glob.filter.SearchFilterHolder;
import com.im.search.glob.filter.SearchFilterListener;
import com.im.search.model.SearchFilter;

import java.util.List;

public class SearchListView extends LinearLayout {

    protected final String tag = getClass().getSimpleName();
    @BindView(R.id.img_head)
    protected HeadImageView mHeadIv;
    @BindView(R.id.name_tv)
    protected TextView mNameTv;
    @BindView(R.id.name_hint_tv)
    protected TextView mNameHintTv;
    @BindView(com.dorlalor.im.R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.input_edit)
    protected EditText mSearchEdit;
    @BindView(R.id.edit_text_del_iv)
    protected View mEditDelView;
    @BindView(R.id.no_result_view)
    protected TextView mNoResultView;

    /**
     * Main-looper handler, so debounced searches run on the UI thread, and onDetachedFromWindow
     * can drop them all at once.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private SearchResultAdapter adapter;
    private SearchFilterHolder filterHolder;
    private CallbackUtils.VoidCallback backListener;
    private CallbackUtils.VoidCallback cancelListener;
    private CallbackUtils.TriConsumer<Integer, View, SearchResultItem> itemClickListener;

    protected ChatSearchManager chatSearchHelper;

    private HomeEventListener searchTask;
    /**
     * Together with hasSearched, this lets search() tell a repeated query apart from the first
     * one.
     */
    protected String query = "";
    private SearchFilter filter = new SearchFilter();
    private Conversation conversation;
    /**
     * Ensures the first search runs even when the query and filter equal the initial empty values.
     */
    private boolean hasSearched;


    public SearchListView(Context context) {
        this(context, null);
    }

    public SearchListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the adapter, which exists only after bindConversation, so this must not run before
     * setup.
     */
    private void stopSearch() {
        if (searchTask != null) {
            searchTask.cancel();
        }
        adapter.clearData();
    }

    private void updateEmptyView() {
        if (adapter.getData().size() == 0) {
            // With no rows, the view shows a loading text while the task is still searching and
            // the no-result text otherwise.
            mNoResultView.setText(searchTask != null && searchTask.isSearching() ? R.string.load_ing : R.string.no_search_result);
            mNoResultView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoResultView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void search(String query, SearchFilter filter) {
        // A repeat of the same query with an equal filter is ignored; for example, reselecting the
        // current filter starts no new task.
        if (hasSearched && TextUtils.equals(this.query, query) && this.filter.sameWith(filter)) {
            return;
        }
        hasSearched = true;
        this.query = query;
        this.filter = filter;
        stopSearch();
        doSearch();
        updateEmptyView();
    }

    /**
     * Inflates the layout and binds views, so it must come before any other view access. With a
     * chosen member, the title gets a "from" suffix with the member's name; otherwise it is the
     * conversation name widened with its topic, measured against a dp_60 width.
     */
    private void bindConversation(Conversation conversation) {
        this.conversation = conversation;
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.search_list_view, this));
        setOrientation(VERTICAL);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        adapter = new SearchResultAdapter(R.layout.load_more_item);
        if (itemClickListener != null) {
            adapter.setItemClickListener(itemClickListener);
        }
        mRecyclerView.setAdapter(adapter);
        ConversationManager.loadAvatarWithName(mHeadIv, conversation.getReadTime() + "", conversation.getDisplayName(), conversation.isGroupChat());
        String title = ConversationManager.getDisplayName(conversation);
        if (chatSearchHelper != null && chatSearchHelper.getCurrentMember() != null) {
            title += getContext().getString(R.string.from) + chatSearchHelper.getCurrentMember().getShowName();
        } else {
            title = RecentConversationKt.getFullNameWithTopic(conversation, title, mNameTv.getPaint(), ApplicationUtil.getDimension2(R.dimen.dp_60));
        }

        setTitle(title);
    }

    private void onResults(List<SearchResultItem> results) {
        onSearchComplete(results);
    }

    private void addListeners() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            private void runSearch(String text) {
                search(text, filter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditDelView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                mSearchEdit.requestLayout();
                String query = s.toString().trim();
                //长度为0还不行
                if (TextUtils.isEmpty(query) && chatSearchHelper != null && chatSearchHelper.getCurrentMember() == null) {
                    updateEmptyView();
                    return;
                }

                // Clearing pending callbacks first means only the last edit within 500 ms starts a
                // search.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> runSearch(query), 500);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void deliver(List<SearchResultItem> results) {
                onSearchComplete(results);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging needs a task that reports no further results and is not searching, plus
                // at least one visible row.
                if (searchTask == null) {
                    return;
                }
                if (searchTask.hasMoreResults() || searchTask.isSearching()) {
                    return;
                }
                int count = recyclerView.getChildCount();
                if (count <= 0) {
                    return;
                }
                View lastView = recyclerView.getChildAt(count - 1);
                int position = recyclerView.getChildAdapterPosition(lastView);
                // Asks for the next page once the last visible row is within the final five
                // adapter items; with 20 items, a last row at position 15 triggers it.
                if (position >= adapter.getItemCount() - 5) {
                    searchTask.search(true, this::deliver);
                }
            }
        });
    }

    private void setTitle(String title) {
        mNameTv.setText(title);
        // The hint embeds the title shortened with an ellipsis to fit dp_150 at the hint's text
        // size.
        CharSequence limitText = TextUtils.ellipsize(title, mNameHintTv.getPaint(),
                getResources().getDimension(R.dimen.dp_150), TextUtils.TruncateAt.END);
        mNameHintTv.setText(getResources().getString(R.string.dialog_search_hint, limitText));
    }

    protected Conversation getConversation() {
        return conversation;
    }

    /**
     * Page size passed to each task; subclasses may override it.
     */
    protected int getLimit() {
        return 20;
    }

    protected void doSearch() {
        LogUtils.debug(tag, "doSearch");
        if (chatSearchHelper != null) {
            // A chat helper selects ChatSearchSession, which does not take the filter;
            // ListSearchTask does.
            searchTask = new ChatSearchSession(conversation, query, chatSearchHelper, getLimit());
        } else {
            searchTask = new ListSearchTask(conversation, query, filter, getLimit());
        }
        searchTask.search(false, this::onResults);
    }

    /**
     * setText runs before addListeners, so filling in the initial query does not start a second,
     * debounced search. The filter holder is created after the first search and receives the
     * filter last.
     */
    public void setup(Conversation conversation, String query, SearchFilter filter) {
        bindConversation(conversation);
        search(query, filter);
        filterHolder = new SearchFilterHolder(
                new SavedFilterManager(CurrentUser.getUserId()),
                (ViewGroup) findViewById(R.id.filter_layout),
                new SearchFilterListener() {
                    @Override
                    public void onFilterChanged(@NonNull SearchFilter newFilter) {
                    }

                    @Override
                    public void onFilterSelected(@NonNull SearchFilter newFilter) {
                        // Picking a filter re-runs the current query with that filter, subject to
                        // the repeat check in search().
                        search(SearchListView.this.query, newFilter);
                    }

                    @Override
                    public void onFilterCleared(@NonNull SearchFilter newFilter) {
                    }
                }
        );
        filterHolder.setFilterLayoutVisible(true);
        filterHolder.setInItemVisible(false);
        filterHolder.setSaveVisible(false);
        if (!TextUtils.isEmpty(query)) {
            mSearchEdit.setText(query);
            mSearchEdit.setSelection(query.length());
        }
        addListeners();
        filterHolder.setFilter(filter);
    }


    /**
     * When addListener is true, the text watcher is attached before setText, so a restored query
     * is searched through the debounce. Otherwise setText runs first and no search starts. When
     * there is no query and search is true, doSearch runs at once. Either way the listeners end up
     * attached exactly once.
     */
    public void setupRestored(Conversation conversation, String query, boolean search, boolean addListener) {
        bindConversation(conversation);
        //这里跟第一次的启动有区别
        if (addListener) {
            addListeners();
        }
        if (!TextUtils.isEmpty(query)) {
            mSearchEdit.setText(query);
            mSearchEdit.setSelection(query.length());
        } else if (search) {
            doSearch();
        }
        if (!addListener) {
            addListeners();
        }
    }

    protected void onSearchComplete(List<SearchResultItem> results) {
        if (results != null) {
            // Null results skip the append and only refresh the empty state. The load-more flag
            // given to the adapter is derived from the current task's hasMoreResults.
            boolean endReached = searchTask == null || searchTask.hasMoreResults();
            adapter.appendWithLoadMore(!endReached, results);
        }
        LogUtils.debug(tag, tag + " searchComplete:" + adapter.getData().size());
        updateEmptyView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending search, stops the task and clears the results when the view is removed.
        handler.removeCallbacksAndMessages(null);
        stopSearch();
    }

    @OnClick({R.id.back_iv, R.id.cancel_tv, R.id.edit_text_del_iv})
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                CallbackUtils.callVoid(backListener);
                break;
            case R.id.cancel_tv:
                CallbackUtils.callVoid(cancelListener);
                break;
            case R.id.edit_text_del_iv:
                // Clearing the text goes through the text watcher, which hides the delete icon and
                // decides whether to search.
                mSearchEdit.setText("");
                break;
        }
    }

    public void setChatSearchHelper(ChatSearchManager chatSearchHelper) {
        this.chatSearchHelper = chatSearchHelper;
    }

    public void setOnBackListener(CallbackUtils.VoidCallback backListener) {
        this.backListener = backListener;
    }

    public void setOnCancelListener(CallbackUtils.VoidCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Works before or after setup: a listener stored now is given to the adapter when
     * bindConversation creates it.
     */
    public void setOnItemClickListener(CallbackUtils.TriConsumer<Integer, View, SearchResultItem> onClickListener) {
        this.itemClickListener = onClickListener;
        if (adapter != null) {
            adapter.setItemClickListener(onClickListener);
        }
    }

}
