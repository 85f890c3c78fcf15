/*
 * Gives settings a search rank as a RankedSearchItem: weight and match type live in fields set
 * from outside, and both rank comparison and compareTo defer to SearchResultComparator.
 */
package com.im.setting.notification.model

import com.im.search.RankedSearchItem
import com.im.search.SearchResultComparator

abstract class SortableSetting: RankedSearchItem {

    /**
     * Transient keeps rank state out of serialised settings.
     */
    @Transient
    private var _matchType: Int = 0

    @Transient
    private var _weight: Int = 0

    override fun getWeight(): Int = _weight

    fun setWeight(value: Int) {
        _weight = value
    }

    override fun getMatchType(): Int = _matchType

    fun setMatchType(value: Int) {
        _matchType = value
    }

    override fun compareRank(rankedSearchItem: RankedSearchItem): Int = SearchResultComparator.compareByRank(this, rankedSearchItem)

    override fun compareTo(other: Any?): Int = SearchResultComparator.compareWith(this, other)
}
