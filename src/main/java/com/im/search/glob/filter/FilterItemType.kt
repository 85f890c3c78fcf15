/*
 * Lists the filter bar's entries, each with a numeric type and a string resource that gives its
 * displayed title.
 */
package com.im.search.glob.filter

import com.zenlenix.utils.ApplicationUtil
import com.im.R

enum class FilterItemType(val type: Int, private val title: Int) {
    From(0, R.string.search_from_user),//搜索发送者
    In(1, R.string.search_in),
    Date(2, R.string.search_date),     //消息时间
    Mentioned(3, R.string.search_mentioned),//@我的消息
    MessageType(4, R.string.message_type);//消息类型
    fun getTitle(): String {
        return ApplicationUtil.getResString(this.title)
    }

    fun getExistDataTitle(): String {
        // Adds a colon after the title, for labels placed before an existing selection.
        return getTitle() + ":"
    }
}
