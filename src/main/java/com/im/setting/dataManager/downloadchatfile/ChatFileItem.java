/*
 * Plain mutable holder filled through setters. ChatFileAdapter reads its name, path, size and
 * conversation and flips selected on each row click. Until search code calls setMatchType and
 * setWeight, matchType stays -1 and weight stays Integer.MAX_VALUE.
 */
package com.im.setting.dataManager.downloadchatfile;

import com.zenlenix.database.Conversation;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

import java.util.List;

/**
 * One row of the chat file list, which also serves as a search result through RankedSearchItem.
 * Ordering is left to SearchResultComparator.
 */
public class ChatFileItem implements RankedSearchItem {
    private String name;
    private String path;
    private Conversation conversation;
    /**
     * The file messages grouped under this entry; null until setFiles runs.
     */
    private List<MsgFakeBean> files;
    private boolean selected;
    /**
     * Size shown in the row and sent to the selection listener; ChatFileAdapter formats it with
     * FormatUtils.formatSize.
     */
    private long size;
    private int matchType = -1;
    private int weight = Integer.MAX_VALUE;

    @Override
    public int compareRank(RankedSearchItem other) {
        // Delegates to SearchResultComparator with this item as the left side.
        return SearchResultComparator.compareByRank(this, other);
    }


    public Conversation getConversation() {
        return conversation;
    }

    public List<MsgFakeBean> getFiles() {
        return files;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(Object other) {
        return SearchResultComparator.compareWith(this, other);
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setMatchType(int at) {
        this.matchType = at;
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getOrderId() {
        // The order id is the conversation's getReadTime() narrowed to int, so only its low 32
        // bits survive; with no conversation it is 0.
        if (conversation != null) {
            return (int) conversation.getReadTime();
        }
        return 0;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    public void setFiles(List<MsgFakeBean> files) {
        this.files = files;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setSize(long size) {
        this.size = size;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
