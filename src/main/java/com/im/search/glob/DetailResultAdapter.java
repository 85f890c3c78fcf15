/*
 * Builds the list for a search detail page: one title row holding the section key, then one result
 * row per dialog id, in the order given. Each id is resolved to a conversation, and the
 * conversation's kind picks the result model: a topic result, a group result with its team, a
 * contact result with its contact record, or a plain result when no contact is found. Holders are
 * created per row type, and the value from measureTextWidth is cached and reused across all result
 * holders.
 */
package com.im.search.glob;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.SearchResultViewHolder;
import com.im.search.model.SearchContactResult;
import com.im.search.model.SearchGroupResult;
import com.im.search.model.SearchResult;

import java.util.ArrayList;

public class DetailResultAdapter extends BaseRecyclerAdapter<MultiItem> {
    public static final int TYPE_RESULT = 0;
    public static final int TYPE_TITLE = 1;

    /**
     * Fixed at construction and passed inverted to getConversation for every id.
     */
    private final boolean skipHidden;
    private int mTextId = 0;

    public DetailResultAdapter(boolean skipHidden, String keyword, String key, ArrayList<String> dialogIds) {
        this.skipHidden = skipHidden;
        // The title row must come first; its data is the raw key string, which
        // DetailTitleViewHolder shows as is.
        data.add(new MultiItem<>(TYPE_TITLE, key));
        data.addAll(buildResults(keyword, dialogIds));
    }

    private ArrayList<MultiItem<SearchResult>> buildResults(String keyword, ArrayList<String> dialogIds) {
        ArrayList<MultiItem<SearchResult>> list = new ArrayList<>();
        for (int i = 0; i < dialogIds.size(); i++) {
            String uid = dialogIds.get(i);
            // Every id must resolve to a conversation, since the result is dereferenced on the
            // next line.
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(uid, !skipHidden);
            SearchResult searchResult = null;
            if (conversation.isTopicConversation()) {
                searchResult = new SearchResult(conversation, keyword);
            } else if (conversation.isGroupChat()) {
                IMTeam group = GroupManager.getInstance().getGroupWithOption(conversation.getUserId(), conversation.getReadTime(), false);
                searchResult = new SearchGroupResult(conversation, group, keyword);
            } else {
                ContactBean contact = ContactManager.getInstance(conversation.getUserId()).getContactByUserId(conversation.getReadTime());
                if (contact != null) {
                    searchResult = new SearchContactResult(conversation, contact, keyword);
                } else {
                    searchResult = new SearchResult(conversation, keyword);
                }
            }
            // The first row gets no separator line; with three ids, rows 1 and 2 show a line and
            // row 0 does not.
            searchResult.setShowLine(i != 0);
            list.add(new MultiItem<>(TYPE_RESULT, searchResult));
        }
        return list;
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new DetailTitleViewHolder(createView(R.layout.search_detail_item_title, parent));
        } else if (viewType == TYPE_RESULT) {
            SearchResultViewHolder viewHolder = new SearchResultViewHolder(createView(R.layout.search_item_dialog, parent));
            // measureTextWidth runs only for the first result holder created; later holders reuse
            // the cached value, with 0 meaning not yet measured.
            if (mTextId == 0) {
                mTextId = measureTextWidth(viewHolder.itemView, R.id.message_tv);
            }
            viewHolder.setMatchMode(mTextId);
            return viewHolder;
        }
        // Any other view type yields null.
        return null;
    }

    /**
     * Binds the title row; titleView is assigned in initView and must be set before bindData runs.
     */
    public static class DetailTitleViewHolder extends BaseViewHolder2<MultiItem<String>> {
        TextView titleView;

        public DetailTitleViewHolder(View itemView) {
            super(itemView, false);
        }

        @Override
        public void bindData(int pos, MultiItem<String> item) {
            titleView.setText(item.getData());
        }

        @Override
        public void initView(View view) {
            titleView = view.findViewById(R.id.title_tv);
        }
    }
}
