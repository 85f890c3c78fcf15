/*
 * Models one row of the country list, either a section label or a country, told apart by itemType.
 * priority marks pinned "frequent" rows. matchType and weight are stored for search ranking, and
 * compareRank, compareTo and getOrderId all delegate to SearchResultComparator.
 */
package com.im.common.countrycodeselector;

import com.im.common.widget.adapter.MultiItemEntity;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

public class CountryItem implements MultiItemEntity, RankedSearchItem {
    public static final int TYPE_LABEL = 2;
    public static final int TYPE_ITEM = 1;
    /**
     * Used as a priority value, not a view type; the picker's sort compares rows carrying it as
     * equal to any row.
     */
    public static final int TYPE_PINNED = 3;

    private int itemType;
    public int priority;
    private int matchType;
    private int weight;
    public String label;
    public CountryInfo country;

    /**
     * Label rows leave country null, which is how the picker and its click handler tell them apart
     * from country rows.
     */
    public CountryItem(int type, String label) {
        this.itemType = type;
        this.label = label;
    }

    public CountryItem(int type, CountryInfo country) {
        this.itemType = type;
        this.country = country;
    }

    @Override
    public int compareRank(RankedSearchItem other) {
        return SearchResultComparator.compareByRank(this, other);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(Object o) {
        return SearchResultComparator.compareWith(this, o);
    }

    @Override
    public int getOrderId() {
        return SearchResultComparator.constantKey(this);
    }
}
