package com.im.setting.bean;

import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

/**
 * One row of a privacy exception list: a user (type 1), a group (type 2) or a tag (type 3).
 * id is the user or group id (for a tag the hash of its id); sourceId is the id as text.
 */
public class SelectedResultBean implements RankedSearchItem {
    private int id;
    private boolean group;
    private int type;
    private String title;
    private String subtitle;
    private String sourceId;
    private int count;
    private int searchMatchType = -1;
    private int searchOrderWeight = Integer.MAX_VALUE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTargetId() {
        return id;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    /** The name shown while searching; the title already holds the contact's display name. */
    public String getDisplayName(long uid) {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** Second line of the row: the user's ID, the group's member count or the tag's chats. */
    public String getDisplayId() {
        return subtitle;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getLabelId() {
        return sourceId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** A tag row carries its number of chats. */
    public Object getExtra() {
        return type == 3 ? count : null;
    }

    @Override
    public int getMatchType() {
        return searchMatchType;
    }

    public void setSearchMatchType(int searchMatchType) {
        this.searchMatchType = searchMatchType;
    }

    @Override
    public int getWeight() {
        return searchOrderWeight;
    }

    public void setSearchOrderWeight(int searchOrderWeight) {
        this.searchOrderWeight = searchOrderWeight;
    }

    @Override
    public int getOrderId() {
        return 0;
    }

    @Override
    public int compareRank(RankedSearchItem other) {
        return SearchResultComparator.compareByRank(this, other);
    }

    @Override
    public int compareTo(Object other) {
        return SearchResultComparator.compareWith(this, other);
    }
}
