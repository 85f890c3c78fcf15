/*
 * Static helpers for ordering ranked search items: compareByRank sorts ascending by match type,
 * then weight, then order id, and compareWith casts its second argument and defers to the item's
 * own compareRank.
 */
package com.im.search;

public final class SearchResultComparator {

    public static int constantKey(RankedSearchItem seed) {
        return 0;
    }

    public static int compareWith(RankedSearchItem a, Object b) {
        return a.compareRank((RankedSearchItem) b);
    }

    public static int compareByRank(RankedSearchItem a, RankedSearchItem b) {
        if(a.getMatchType() == b.getMatchType()) {
            if(a.getWeight() == b.getWeight()) {
                return a.getOrderId() - b.getOrderId();
            }
            return a.getWeight() - b.getWeight();
        }
        return a.getMatchType() - b.getMatchType();
    }
}
