/*
 * Callbacks a filter control uses to report a SearchFilter being selected, cleared or changed.
 */
package com.im.search.glob.filter

import com.im.search.model.SearchFilter

interface SearchFilterListener {
    fun onFilterSelected(filter: SearchFilter)
    fun onFilterCleared(filter: SearchFilter)
    fun onFilterChanged(filter: SearchFilter)
}
