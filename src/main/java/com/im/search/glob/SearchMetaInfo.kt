/*
 * Holds the paging state of one history search: filter and keyword, a time cursor, flags for more
 * data, first page and loading, and the messages and display items gathered so far. getStartTime
 * picks where the next query begins and appendResults merges each page into resultItems.
 */
package com.im.search.glob

import android.text.TextUtils
import com.im.chat.chathistorycontent.bean.BaseShow
import com.im.chat.chathistorycontent.bean.MultiItemBean
import com.im.chat.message.model.DefaultImplMessage
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.search.model.SearchFilter

/*
 * 搜索过程中的状态数据
 */
data class SearchMetaInfo(
    //搜索条件
    var searchFilter: SearchFilter,
    //关键字
    var key: String,
    //是否搜索超级群组信息（服务器）
    var searchSuperGroup: Boolean
) {
    //当前搜索的时间戳（服务器）
    var serverTimestamp: Long = TcpClient.getInstance(CurrentUser.getUserId()).serverTime
    //如果为true，表示还有更多数据
    var hasMoreServerData = false
    //是否首页
    var firstPage: Boolean = true
    //是否在搜索状态
    var loading: Boolean = true

    //本地数据转换后的消息列表
    var usableMessages = ArrayList<DefaultImplMessage>()
    //当前页面的结果列表（包括日期等）
    var resultItems = ArrayList<MultiItemBean<BaseShow>>()


    //匹配
    fun matchesQuery(filter: SearchFilter?, key: String?): Boolean {
        // A null filter throws because of the non-null assertion; a null key never matches, since
        // the stored key is non-null.
        return this.searchFilter.sameWith(filter!!) && TextUtils.equals(this.key, key)
    }

    fun getStartTime(): Long {
        return if (firstPage) {
            // The first page starts at the filter's range start when set, otherwise at the cursor,
            // which begins at the TCP client's server time.
            searchFilter.getTimeRange().first ?: serverTimestamp
        } else serverTimestamp
    }

    fun appendResults(newList: ArrayList<MultiItemBean<BaseShow>>) {
        if (firstPage) {
            resultItems = newList
        } else {
            if (newList.isEmpty()) {
                return
            }

            //移除头部的time显示
            val flag = resultItems?.let {
                // Example: old [A tag x, B tag y, L] and new [H tag y, C] give [A, B, C]; H is
                // dropped because its tag equals B's and L, the last old item, is removed. With
                // two or fewer old items no new head is dropped.
                if( it.size > 2 ){
                    it[it.size-2].tag
                } else ""
            } ?:""
            if (flag == newList[0].tag){
                newList.removeAt(0)
            }
            //移除加载动画
            if (resultItems?.size?:0 > 0){
                resultItems?.removeAt(resultItems.size - 1)
            }
            resultItems.addAll(newList)
        }
    }
}
