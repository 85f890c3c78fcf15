/*
 * Filters and ranks objects by a typed key, matching the key and its pinyin form against each
 * object's own search terms. search lowercases the key and asks each object for its terms through
 * one reused list. It keeps the objects that rankMatch accepts. With sort on, each match is
 * wrapped with its match type and weight so the result comparator can order them.
 */
package com.im.search

import com.im.common.util.PinyinConverter
import java.util.Locale

interface Searchable {

    /**
     * Implementations append the terms to match for the given user; search clears the list before
     * each call, so terms never carry over between objects.
     */
    fun appendPendingSearchObjects(uid: Long, list: MutableList<SearchHelper.SearchTerm>)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T : Searchable> search(
            uid: Long,
            list: Collection<T>,
            key: String,
            sort: Boolean = true
        ): List<T> {
            val lowerKey = key.lowercase(Locale.getDefault())
            // If no pinyin pair can be made, or either half is null, the input is returned whole
            // and unfiltered.
            val pinyin =
                PinyinConverter.getInstance().getPinyinPair(lowerKey) ?: return list.toList()
            if (pinyin.first != null && pinyin.second != null) {
                val result = mutableListOf<Any?>()
                val keys = mutableListOf<SearchHelper.SearchTerm>()

                for (obj in list) {
                    keys.clear()
                    obj.appendPendingSearchObjects(uid, keys)

                    // A null result drops the object; otherwise the two values become the
                    // wrapper's match type and weight.
                    val res = SearchHelper.rankMatch(null, lowerKey, pinyin.second, keys)
                    if (res != null) {
                        if (sort) {
                            result.add(
                                WrappedSearchable(
                                    Triple(
                                        obj,
                                        res.first,
                                        res.second
                                    )
                                )
                            )
                        } else {
                            result.add(obj)
                        }
                    }
                }

                if (result.isNotEmpty() && sort) {
                    // The cast holds because with sort on only wrappers were added; ordering comes
                    // from the wrapper's compareTo.
                    return (result as List<WrappedSearchable<T>>).asSequence().sorted().map {
                        it.searchable
                    }.toList()
                }
                // With sort off, matches keep their input order; with no match at all, the result
                // is empty.
                return result as List<T>
            }
            return list.toList()
        }

        // Inline wrapper so a plain triple of object, match type and weight can take part in the
        // shared result ordering without a separate allocation per field.
        @JvmInline
        private value class WrappedSearchable<T : Searchable>(val triple: Triple<T, Int, Int>) :
            RankedSearchItem {
            val searchable: T
                get() = triple.first
            override fun getMatchType(): Int = triple.second
            override fun getWeight(): Int = triple.third
            override fun getOrderId(): Int = SearchResultComparator.constantKey(this)
            override fun compareRank(other: RankedSearchItem): Int = SearchResultComparator.compareByRank(this, other)

            override fun compareTo(other: Any?): Int {
                return SearchResultComparator.compareWith(this, other)
            }
        }
    }
}
