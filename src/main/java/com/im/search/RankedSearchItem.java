/*
 * Search result exposing match type, weight and order id for ranking comparisons.
 */
package com.im.search;

public interface RankedSearchItem extends Comparable {

    int getMatchType();

    int getWeight();

    int getOrderId();

    int compareRank(RankedSearchItem rankedSearchItem);

    @Override
    int compareTo(Object o);
}
