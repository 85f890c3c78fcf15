/*
 * Orders filters by descending updateTime, for example 200 before 100.
 */
package com.im.search.glob.filter

import com.im.search.model.SearchFilter

class UpdateTimeComparator : Comparator<SearchFilter> {
    override fun compare(o1: SearchFilter, o2: SearchFilter): Int {
        return o2.updateTime.compareTo(o1.updateTime)
    }
}
