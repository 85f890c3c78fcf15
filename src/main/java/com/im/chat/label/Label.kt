/*
 * Holds an id and name as a parcelable label that can be sorted among search results, with both of
 * its comparisons handed to SearchResultComparator. Equality and hashing both use id and name
 * together.
 */
package com.im.chat.label

import android.os.Parcelable
import com.im.search.RankedSearchItem
import com.im.search.SearchResultComparator
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Label(var id: String,
                            var name: String) : RankedSearchItem, Parcelable {

    /**
     * Two labels are equal only when both id and name match.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Label) return false

        val label = o

        if (id != label.id) return false
        if (name != label.name) return false

        return true
    }

    override fun getMatchType(): Int {
        return Integer.MAX_VALUE
    }

    /**
     * Every label reports the largest Int for match type and weight alike.
     */
    override fun getWeight(): Int {
        return Integer.MAX_VALUE
    }

    override fun getOrderId(): Int = 0

    override fun compareRank(other: RankedSearchItem): Int = SearchResultComparator.compareByRank(this, other)

    override fun compareTo(other: Any?): Int = SearchResultComparator.compareWith(this, other)

    /**
     * The result is 31 times the id hash plus the name hash, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return " $id,$name "
    }
}
