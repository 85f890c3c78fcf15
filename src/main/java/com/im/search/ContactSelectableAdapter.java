/*
 * Renders a mixed list of section titles, "more" rows, spacer rows and selectable contact rows,
 * and picks each row's kind from a sentinel contact id. The adapter does not own the selection
 * state: every bind asks the ContactSelector for the selected and topic status, and a click
 * toggles through the same selector. Last-seen data is requested in batches for non-group
 * contacts. pulledContactIds remembers which ids were already asked, so a repeat setData only
 * queries new ones, and the set is cleared when LastSeenManager reports a refresh or a reconnect.
 * Call registerListeners and unregisterListeners as a pair, because both the EventBus subscription
 * and the LastSeenManager listener hold this adapter.
 */
package com.im.search;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.SimpleViewHolder;
import com.im.contact.LastSeenManager;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.select.viewhoder.SearchContactViewHolder;

import java.util.List;

/**
 * 选择联系人的adapter
 */
public class ContactSelectableAdapter extends BaseRecyclerAdapter<SearchContactItem> {
    /**
     * Sentinel contact ids for rows that are not contacts. getItemViewType compares
     * getContactIdL() with the same literal values -2, -3 and -4 to return titleType, moreType or
     * spacerType.
     */
    public static final int TITLE_ID = -2;
    public static final int MORE_ID = -3;
    public static final int SPACER_ID = -4;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code gets a contact row holder.
     */
    private final int normalType = 1;
    private final int titleType = 2;
    private final int moreType = 3;
    private final int spacerType = 4;

    private boolean showCheckbox = true;
    private String keyword;
    private SearchItemListener onItemListener;
    private ContactSelector selectCallback;
    private boolean topicMode = false;

    /**
     * Becomes true only after LastSeenManager reports a refresh; until then setData sends no
     * last-seen query.
     */
    private boolean lastSeenPulled = false;
    // contact ids whose last-seen query has already been requested
    private java.util.Set<Integer> pulledContactIds;

    /**
     * Builds the set of non-group contact ids in data, drops ids already requested, and queries
     * only the rest. Example: with contacts 5 and 7 and one group, the first call sends [5, 7];
     * after setData adds contact 9, the next call sends only [9].
     */
    private void pullLastSeen() {
        if (data.size() == 0)
            return;
        java.util.HashSet<Integer> batch = new java.util.HashSet<>(data.size());
        for (SearchContactItem c : data) {
            if (c.isGroup())
                continue;
            // The long id is narrowed to int by the cast, so only its low 32 bits go into the
            // batch.
            batch.add((int) c.getContactIdL());
        }
        if (batch.size() == 0)
            return;
        // On the first call nothing has been requested yet, so there is nothing to filter out.
        if (pulledContactIds == null) {
            pulledContactIds = new java.util.HashSet<>();
        } else {
            batch.removeAll(pulledContactIds);
        }
        if (batch.size() == 0)
            return;
        // Ids are recorded before the query goes out, so they are not asked again until onRefresh
        // or a reconnect clears the set.
        pulledContactIds.addAll(batch);
        LastSeenManager.getInstance(stamp).queryLastSeenWithCache(false,
                new java.util.ArrayList<>(batch), null, null);
    }

    /**
     * Bridges LastSeenManager events to this adapter: a refresh re-queries the whole current list,
     * and a reconnect resets the pull state and repaints.
     */
    LastSeenManager.RefreshListener lastSeenListener = new LastSeenManager.RefreshListener() {
        private void refreshList() {
            ContactSelectableAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            LogUtils.debug("signal--", "getLastSeenFromNet: onPullLastSeen ");
            // Clearing the set makes pullLastSeen re-send every non-group contact now in data, not
            // only new ones.
            lastSeenPulled = true;
            if (pulledContactIds != null) pulledContactIds.clear();
            pullLastSeen();
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            if (isConnected) {
                LogUtils.debug("signal--", "getLastSeenFromNet: reset " + isConnected);
                // After a reconnect, setData stops querying until the next onRefresh sets the flag
                // again.
                lastSeenPulled = false;
                if (pulledContactIds != null) pulledContactIds.clear();
            }
            // The repaint is posted to the main thread, because RecyclerView updates must run
            // there whatever thread delivered the callback.
            ApplicationUtil.runOnMain(this::refreshList);
        }
    };

    public boolean getShowCheckbox() {
        return showCheckbox;
    }

    public void registerListeners() {
        // Subscribes under the "ContactSelectableAdapter" tag, which unregisterListeners uses to
        // unsubscribe. A null or empty id list is ignored; any other list redraws every row
        // instead of only the affected ones.
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-OL-STATE", "ContactSelectableAdapter", false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                List<Integer> payload = (List) event.payload;
                if (payload == null || payload.size() == 0) {
                    return;
                }
                ContactSelectableAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onObserverException(String error) {
            }
        });
        LastSeenManager.getInstance(stamp).addRefreshLastSeenListener(lastSeenListener);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Title and "more" rows inflate their own layouts. The spacer row is built in code as a
        // full-width view dp_10 high, and every remaining type gets the selectable contact layout.
        if (viewType == titleType) {
            return new TitleViewHolder(createView(R.layout.search_item_title, parent));
        }
        if (viewType == moreType) {
            return new MoreViewHolder(createView(R.layout.search_item_more, parent));
        }
        if (viewType == spacerType) {
            View spacer = new View(parent.getContext());
            spacer.setBackgroundColor(
                    ContextCompat.getColor(parent.getContext(), R.color.color_fff6f6f6_ff121212));
            spacer.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_10)));
            return new SimpleViewHolder(spacer);
        }
        return new SearchContactViewHolder(createView(R.layout.layout_all_contact_selectable, parent));
    }

    @Override
    public void invokeItemClick(int pos, View view, SearchContactItem item) {
        // Only the selector is told to flip the state; the row shows the new value at its next
        // bind, when onBindViewHolder reads it back. setSelectCallback must have been called
        // before any click.
        selectCallback.setSelected(item, !item.isSelected());
    }

    public void unregisterListeners() {
        LastSeenManager.getInstance(stamp).removeRefreshLastSeenListener(lastSeenListener);
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-OL-STATE", "ContactSelectableAdapter");
    }

    /**
     * Linear scan that returns the first matching position, or -1 when no row matches.
     */
    private int indexOfContact(String contactId, boolean isGroup) {
        for (int i = 0, size = data.size(); i < size; i++) {
            SearchContactItem contact = data.get(i);
            if (matchesContact(contact, contactId, isGroup)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen. Last-seen is queried only once a refresh has been reported.
     */
    public void setData(List<SearchContactItem> data, String keyword) {
        this.data.clear();
        this.data.addAll(data);
        this.keyword = keyword;
        refreshSafely();
        if (lastSeenPulled) {
            pullLastSeen();
        }
    }

    public void setShowCheckbox(boolean show) {
        showCheckbox = show;
        notifyDataSetChanged();
    }

    public void setTopicMode(boolean mode) {
        this.topicMode = mode;
        notifyDataSetChanged();
    }

    public void setSelectCallback(ContactSelector selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setContactSelected(IContact contact, boolean selected) {
        // Contact type 3 is treated as a group, so a group and a person sharing an id string
        // resolve to different rows.
        int pos = indexOfContact(contact.getContactId(), contact.getContactType() == 3);
        if (pos != -1) {
            data.get(pos).setSelected(selected);
            notifyItemChanged(pos);
        }
    }

    private boolean isSelf(SearchContactItem contact) {
        return CurrentUser.getUserId() == Integer.parseInt(contact.getContactId()) && !contact.isGroup();
    }

    /**
     * Matches when the id strings are equal and the group-ness agrees, with type 3 meaning group.
     * Example: an item with id "12" and type 3 matches ("12", true) but not ("12", false).
     */
    private boolean matchesContact(IContact contact, String contactId, boolean isGroup) {
        return TextUtils.equals(contact.getContactId(), contactId) && ((contact.getContactType() == 3 && isGroup) || (contact.getContactType() != 3 && !isGroup));
    }

    public void setOnItemListener(SearchItemListener listener) {
        this.onItemListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        SearchContactItem item = data.get(position);
        if (item.getContactIdL() == -2) {
            return titleType;
        }
        if (item.getContactIdL() == -3) {
            return moreType;
        }
        if (item.getContactIdL() == -4) {
            return spacerType;
        }
        return normalType;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        // Only contact rows take selection data. The item's flags are overwritten from the
        // selector before super.onBindViewHolder runs, so the holder's bindData sees current
        // values; the selector must be set before the first bind.
        if (holder instanceof SearchContactViewHolder) {
            ((SearchContactViewHolder) holder).setSelectable(showCheckbox);
            SearchContactItem item = this.data.get(position);
            item.setSelected(selectCallback.isSelectable(item));
            item.setTopicSelectStatus(selectCallback.findPosition(item.getDialogId()));
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Section header row. Its text comes from the adapter's data at position p, not from the
     * passed item.
     */
    protected class TitleViewHolder extends BaseViewHolder2<SearchContactItem> {
        TextView titleView;
        View shadowView;

        public TitleViewHolder(View itemView) {
            super(itemView, false);
        }

        @Override
        public void bindData(int p, SearchContactItem s) {
            titleView.setText(ContactSelectableAdapter.this.data.get(p).getDisplayName());
            int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_10);
            // Top and bottom padding is reset to dp_10 on each bind, while left and right padding
            // keep their layout values.
            titleView.setPadding(titleView.getPaddingLeft(), padding, titleView.getPaddingRight(), padding);
        }


        @Override
        public void initView(View view) {
            titleView = view.findViewById(R.id.title_tv);
            shadowView = view.findViewById(R.id.shadow_v);
        }
    }

    /**
     * Static "more" row whose bound item is ignored; it always shows the localized "more" string.
     */
    public static class MoreViewHolder extends BaseViewHolder2<SearchContactItem> {
        TextView titleView;

        public MoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int p, SearchContactItem s) {
            titleView.setText(ApplicationUtil.getResources2().getString(R.string.more));
        }


        @Override
        public void initView(View view) {
            titleView = view.findViewById(R.id.title_tv);
        }

    }
}
