/*
 * Adapter for the combined search screen that keeps contact, group, topic and message results in
 * separate lists and rebuilds the whole flattened row list after each change, diffing it into the
 * view. Local results arrive together through setResults, and messages arrive in batches through
 * appendMessageResults. Each sets a loaded flag, so an empty section shows a loading row before
 * its data comes and a no-match row after. setKeyword should run before results arrive, because
 * its filter decides which sections appear, and the kept ids feed the detail screen opened from a
 * More row.
 */
package com.im.search.glob;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;
import com.im.main.CurrentUser;
import com.im.search.SearchResultViewHolder;
import com.im.search.model.SearchFilter;
import com.im.search.model.SearchResult;

import java.util.ArrayList;
import java.util.Collection;

public class SearchResultAdapter extends BaseRecyclerAdapter<MultiItem> {
    public static final int TYPE_CONTACT_RESULT = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_MESSAGE_RESULT = 2;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_DIVIDER = 4;
    public static final int TYPE_NO_MATCH = 5;
    /**
     * Shares the value 5 with TYPE_NO_MATCH, so no-match rows are built with the search_item_empty
     * layout.
     */
    public static final int TYPE_EMPTY = 5;
    public static final int TYPE_LOADING = 6;
    public static final String KEY_CONTACTS = "contacts";
    public static final String KEY_GROUPS = "groups";
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_MESSAGE = "message";
    private final ArrayList<MultiItem<SearchResult>> groupItems = new ArrayList<>();
    private final ArrayList<MultiItem<SearchResult>> contactItems = new ArrayList<>();
    private final ArrayList<MultiItem<SearchResult>> messageItems = new ArrayList<>();
    private final ArrayList<MultiItem<SearchResult>> topicItems = new ArrayList<>();
    /**
     * Dialog ids in result order, kept per section so a More row can pass the full list to the
     * detail screen.
     */
    private final ArrayList<String> contactIds = new ArrayList<>();
    private final ArrayList<String> groupIds = new ArrayList<>();
    private final ArrayList<String> topicIds = new ArrayList<>();
    private String keyword;
    /**
     * Loaded flags: until one is set, an empty section shows a loading row rather than a no-match
     * row.
     */
    private boolean messageResultsLoaded;
    private boolean localResultsLoaded;
    private SearchFilter filter;
    private int mTextId = 0;

    /**
     * Produces a title row, then either one placeholder row, all items, or the first five items
     * plus a More row.
     */
    private ArrayList<MultiItem> buildSection(ArrayList<MultiItem<SearchResult>> items, boolean hasLocalResults, String key) {
        ArrayList<MultiItem> result = new ArrayList<>();
        // The Boolean false hides the title's shadow view; every title row built here passes
        // false.
        result.add(new MultiItem<>(TYPE_TITLE, new Pair<>(false, sectionTitle(key))));
        if (items.isEmpty()) {
            if (hasLocalResults) {
                result.add(new MultiItem(TYPE_NO_MATCH, null));
            } else {
                result.add(new MultiItem(TYPE_LOADING, null));
            }
        } else {
            // Only non-message sections are capped: 8 contacts give 5 result rows and a More row
            // keyed contacts, while 8 messages are all shown.
            if (!TextUtils.equals(KEY_MESSAGE, key) && items.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    result.add(items.get(i));
                }
                result.add(new MultiItem(TYPE_MORE, key));
            } else {
                result.addAll(items);
            }

            // The section's first result has no separator line below the title; this changes the
            // stored result object itself.
            items.get(0).getData().setShowLine(false);
        }
        return result;
    }

    @NonNull
    private ArrayList<MultiItem> buildItems(boolean hasLocalResults, boolean hasMessageResults) {
        final ArrayList<MultiItem> items = new ArrayList<>();
        // With no filter or an empty one, contacts and groups are shown; with a filter holding
        // topic group ids, only topics; any other filter shows neither. The message section is
        // always appended.
        if (filter == null || filter.isEmpty()) {
            items.addAll(buildSection(contactItems, hasLocalResults, KEY_CONTACTS));
            items.addAll(buildSection(groupItems, hasLocalResults, KEY_GROUPS));
        } else if (!filter.getTopicGroupDialogIds().isEmpty()) {
            items.addAll(buildSection(topicItems, hasLocalResults, KEY_TOPIC));
        }
        items.addAll(buildSection(messageItems, hasMessageResults, KEY_MESSAGE));
        return items;
    }

    private String sectionTitle(String key) {
        if (KEY_CONTACTS.equals(key)) {
            return ApplicationUtil.getResources2().getString(R.string.search_contacts);
        } else if (KEY_GROUPS.equals(key)) {
            return ApplicationUtil.getResources2().getString(R.string.search_groups);
        } else if (KEY_TOPIC.equals(key)) {
            return ApplicationUtil.getResources2().getString(R.string.topics_up);
        }
        return ApplicationUtil.getResources2().getString(R.string.search_message);
    }

    private Pair<ArrayList<String>, ArrayList<MultiItem<SearchResult>>> toResultPair(int type, Collection<SearchResult> items) {
        ArrayList<String> uids = new ArrayList<>();
        ArrayList<MultiItem<SearchResult>> multiItems = new ArrayList<>();
        for (SearchResult item : items) {
            uids.add(item.getDialogId());
            multiItems.add(new MultiItem<>(type, item));
        }
        return new Pair<>(uids, multiItems);
    }

    private void refreshList() {
        // Each section reads its own flag, so local and message sections leave the loading state
        // independently.
        ArrayList<MultiItem> items = buildItems(localResultsLoaded, messageResultsLoaded);
        setDataWithDiff(items);
    }

    /**
     * Results are appended, not replaced, so clearResults must run between searches to keep
     * batches from mixing.
     */
    public void appendMessageResults(Collection<SearchResult> results) {
        Pair<ArrayList<String>, ArrayList<MultiItem<SearchResult>>> pair = toResultPair(TYPE_MESSAGE_RESULT, results);
        messageItems.addAll(pair.second);
        messageResultsLoaded = true;
        refreshList();
    }

    /**
     * Resets every section and both flags, so the refreshed list shows loading rows. The id lists
     * are kept until setResults replaces them.
     */
    public void clearResults() {
        contactItems.clear();
        groupItems.clear();
        messageItems.clear();
        topicItems.clear();
        localResultsLoaded = false;
        messageResultsLoaded = false;
        refreshList();
    }

    public SearchResult getFirstResult() {
        MultiItem<SearchResult> multiItem = getFirstItem();
        return multiItem == null ? null : multiItem.getData();
    }

    /**
     * Picks the first result by section priority: contacts, groups, topics, then messages,
     * whichever sections the current filter shows.
     */
    public MultiItem<SearchResult> getFirstItem() {
        if (contactItems.size() > 0) {
            return contactItems.get(0);
        } else if (groupItems.size() > 0) {
            return groupItems.get(0);
        } else if (topicItems.size() > 0) {
            return topicItems.get(0);
        } else if (messageItems.size() > 0) {
            return messageItems.get(0);
        }
        return null;
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(createView(R.layout.search_item_title, parent));
        } else if (viewType == TYPE_MORE) {
            return new MoreViewHolder(createView(R.layout.search_item_more, parent));
        } else if (viewType == TYPE_CONTACT_RESULT || viewType == TYPE_MESSAGE_RESULT) {
            SearchResultViewHolder viewHolder = new SearchResultViewHolder(createView(R.layout.search_item_dialog, parent));
            // The measured value is cached after the first result holder; 0 means not yet
            // measured.
            if (mTextId == 0) {
                mTextId = measureTextWidth(viewHolder.itemView, R.id.message_tv);
            }
            viewHolder.setMatchMode(mTextId);
            return viewHolder;
        } else if (viewType == TYPE_DIVIDER) {
            // A plain view filled with the background color at a height of dp_10.
            final View view = new View(parent.getContext());
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.color_fff6f6f6_ff121212));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_10)));
            return new SimpleViewHolder<String>(view);
        } else if (viewType == TYPE_EMPTY) {
            return new SimpleViewHolder<String>(createView(R.layout.search_item_empty, parent));
        } else if (viewType == TYPE_LOADING) {
            return new SimpleViewHolder<String>(createView(R.layout.search_message_loading, parent));
        }
        return null;
    }

    @Override
    public void invokeItemClick(int position, View view, MultiItem item) {
        // Only More rows react to clicks here; the row data is the section key set in
        // buildSection.
        if (item.getItemType() == TYPE_MORE) {
            if (item.getData().equals(KEY_CONTACTS)) {
                GlobalSearchDetailActivity.start(view.getContext(), keyword, KEY_CONTACTS, contactIds);
            } else if (item.getData().equals(KEY_GROUPS)) {
                GlobalSearchDetailActivity.start(view.getContext(), keyword, KEY_GROUPS, groupIds);
            } else {
                GlobalSearchDetailActivity.start(view.getContext(), keyword, KEY_TOPIC, topicIds);
            }
        }
    }

    /**
     * Replaces all three local sections at once, keeping ids and rows in the same order, then
     * marks local results loaded.
     */
    public void setResults(Collection<SearchResult> contacts, Collection<SearchResult> groups, Collection<SearchResult> topics) {
        Pair<ArrayList<String>, ArrayList<MultiItem<SearchResult>>> pair = toResultPair(TYPE_CONTACT_RESULT, contacts);
        contactIds.clear();
        contactIds.addAll(pair.first);
        contactItems.clear();
        contactItems.addAll(pair.second);
        pair = toResultPair(TYPE_CONTACT_RESULT, groups);
        groupIds.clear();
        groupIds.addAll(pair.first);
        groupItems.clear();
        groupItems.addAll(pair.second);
        pair = toResultPair(TYPE_CONTACT_RESULT, topics);
        topicIds.clear();
        topicIds.addAll(pair.first);
        topicItems.clear();
        topicItems.addAll(pair.second);
        localResultsLoaded = true;
        refreshList();
    }

    /**
     * Stores the keyword and filter for the next rebuild and for More clicks; it does not refresh
     * the list itself.
     */
    public void setKeyword(String keyword, SearchFilter searchFilter) {
        this.keyword = keyword;
        this.filter = searchFilter;
    }

    /**
     * Does nothing when every section is empty.
     */
    public void openFirstResult(Context context) {
        MultiItem<SearchResult> item = getFirstItem();
        if (item == null) {
            return;
        }
        SearchResultViewHolder.openResult(context, CurrentUser.getUserId(), item);
    }

    /**
     * Title rows carry a pair of shadow visibility and title text.
     */
    public static class TitleViewHolder extends BaseViewHolder2<MultiItem<Pair<Boolean, String>>> {
        TextView titleView;
        View shadowView;

        public TitleViewHolder(View itemView) {
            super(itemView, false);
        }

        @Override
        public void bindData(int pos, MultiItem<Pair<Boolean, String>> item) {
            shadowView.setVisibility(item.getData().first ? View.VISIBLE : View.GONE);
            titleView.setText(item.getData().second);
        }

        @Override
        public void initView(View view) {
            titleView = view.findViewById(R.id.title_tv);
            shadowView = view.findViewById(R.id.shadow_v);
        }
    }

    /**
     * Shows the fixed more text; the section key in the row data is not displayed.
     */
    public static class MoreViewHolder extends BaseViewHolder2<MultiItem<String>> {
        TextView titleView;

        public MoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int pos, MultiItem<String> item) {
            titleView.setText(ApplicationUtil.getResources2().getString(R.string.more));
        }

        @Override
        public void initView(View view) {
            titleView = view.findViewById(R.id.title_tv);
        }
    }
}
