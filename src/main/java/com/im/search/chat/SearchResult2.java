/*
 * Accumulates message search hits for one keyword, with a running total and finished and loading
 * flags. The message list is created lazily. The total is tracked apart from the list size.
 */
package com.im.search.chat;

import java.util.ArrayList;
import java.util.List;

public class SearchResult2 {

    private String keyword;
    private List<SearchResultItem> messages;
    /**
     * Grows with each added item, but setTotal and setMessages act independently of it, so it can
     * differ from getMessageCount.
     */
    private long total;
    private boolean finished;
    private boolean loading;

    public void addMessage(SearchResultItem searchResultItem) {
        // Null items are skipped without touching the total.
        if (searchResultItem == null) {
            return;
        }
        total++;
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(searchResultItem);
    }

    public void addMessages(List<SearchResultItem> msgs) {
        if (messages == null) {
            // With no list yet, the given list reference is stored and the total is not increased;
            // later adds go into that same list.
            setMessages(msgs);
        } else {
            if (msgs != null) {
                messages.addAll(msgs);
                total += msgs.size();
            }
        }
    }

    public void clearMessages() {
        // Empties the existing list but keeps the list object; the total is unchanged.
        if (messages != null) {
            messages.clear();
        }
    }

    public void reset() {
        // The keyword becomes an empty string, not null.
        keyword = "";
        total = 0;
        loading = false;
        finished = false;
        clearMessages();
    }

    public int getMessageCount() {
        return messages == null ? 0 : messages.size();
    }

    public String getKeyword() {
        return keyword;
    }

    public List<SearchResultItem> getMessages() {
        return messages;
    }

    public long getTotal() {
        return total;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMessages(List<SearchResultItem> messages) {
        this.messages = messages;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
