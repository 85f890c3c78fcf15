/*
 * Search list for chat messages that can run searches on the server instead of the superclass's
 * search. When chatSearchHelper reports server search, doSearch posts queryRemote to a background
 * handler. The results are stored in the helper and then shown through the inherited handler via
 * onSearchComplete. Otherwise the superclass search runs. On restore, stored server results are
 * shown again after a short delay.
 */
package com.im.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.search.chat.ChatSearchManager;

import java.util.List;

public class ChatSearchListView extends SearchListView {
    public ChatSearchListView(Context context) {
        super(context);
    }

    private void showResults(List results) {
        onSearchComplete(results);
    }

    /**
     * Results that arrive after the helper is gone are dropped.
     */
    private void saveAndShowResults(String searchQuery, List results) {
        if (chatSearchHelper == null)
            return;
        chatSearchHelper.setResults(searchQuery, results);
        handler.post(() -> showResults(results));
    }

    private void queryRemote(String searchQuery) {
        // Searches within the current member's messages when one is set, and passes uid 0 when
        // none is set.
        chatSearchHelper.searchSync(searchQuery, chatSearchHelper.getCurrentMember() != null ? chatSearchHelper.getCurrentMember().getUid() : 0, results -> saveAndShowResults(searchQuery, results));
    }

    private void showLocalResults() {
        onSearchComplete(chatSearchHelper.getSearchResult().getMessages());
    }

    /**
     * Without a helper the page limit is 50.
     */
    @Override
    protected int getLimit() {
        return chatSearchHelper == null ? 50 : chatSearchHelper.getUnlimitedCount();
    }

    @Override
    protected void doSearch() {
        if (chatSearchHelper != null && chatSearchHelper.isUseServerSearch()) {
            // An empty query with no member filter clears the stored results instead of searching.
            // Otherwise query is copied first, so later edits cannot change the posted search.
            if (TextUtils.isEmpty(query) && chatSearchHelper.getCurrentMember() == null) {
                chatSearchHelper.setResults(query, null);
            } else {
                final String searchQuery = query;
                ApplicationUtil.getBgHandler().post(() -> queryRemote(searchQuery));
            }
        } else {
            super.doSearch();
        }
    }

    @Override
    public void setupRestored(Conversation conversation, String query, boolean needSetTextWithout, boolean isFromCache) {
        super.setupRestored(conversation, query, needSetTextWithout, isFromCache);

        this.query = query;
        // Redisplays cached server results only when server search is on and a result exists. The
        // 100 ms delay lets the superclass restore finish first.
        if (chatSearchHelper != null && chatSearchHelper.isUseServerSearch() && chatSearchHelper.getSearchResult() != null) {
            handler.postDelayed(this::showLocalResults, 100l);
        }
    }

    public ChatSearchListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSearchListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
