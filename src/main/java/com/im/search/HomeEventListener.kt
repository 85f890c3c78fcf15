/*
 * Contract for a paged search source: search delivers a page of result items through a callback,
 * cancel stops the work, and two methods report state.
 */
package com.im.search

import com.zenlenix.CallbackUtils
import com.im.search.chat.SearchResultItem

interface HomeEventListener {
    /**
     * 开始搜索数据操作
     */
    fun search(refresh: Boolean, callBack: CallbackUtils.Callback2<List<SearchResultItem>>)

    /**
     * 中断当前操作
     */
    fun cancel()

    fun isSearching(): Boolean

    fun hasMoreResults(): Boolean
}
