/*
 * Runs one paged message search for a history fragment, querying the server for super groups while
 * the TCP link is connected and the local full-text index otherwise. Both paths share the
 * SearchMetaInfo cursor and a set of seen message keys, so each page starts where the last ended
 * and skips rows already returned. Results pass through handleMessageResult, which stores the
 * messages and merges new items into the running list, and reach the caller's callback unless the
 * task is being cancelled. cancel stops the running task and clears local search state under the
 * current tag.
 */
package com.im.search.glob

import com.zenlenix.CallbackUtils
import com.zenlenix.database.search.SearchApi
import com.zenlenix.database.search.data.SearchData
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.MonitoredTask
import com.zenlenix.utils.PriorityThreadPoolExecutor
import com.im.chat.chathistorycontent.HistoryFileFragment
import com.im.chat.chathistorycontent.ImageVideoHistoryFragment
import com.im.chat.chathistorycontent.LinkHistoryFragment
import com.im.chat.chathistorycontent.MusicHistoryFragment
import com.im.chat.chathistorycontent.VoiceHistoryFragment
import com.im.chat.chathistorycontent.bean.BaseShow
import com.im.chat.chathistorycontent.bean.MultiItemBean
import com.im.chat.message.imMsgCenter.MediaLoadManager
import com.im.chat.message.imMsgCenter.MessageKeys
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.message.model.DefaultImplMessage
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.search.SearchHelper
import com.im.search.model.SearchFilter
import im.chat.SearchMessageReq

class HistorySearchTask constructor(
    searchFilter: SearchFilter,
    key: String,
    searchSuperGroup: Boolean,
    fragment: HistoryFileFragment
) {
    /**
     * Keys of each message already returned, built with buildMessageKey on the server path and
     * buildSearchKey on the local path; sent to the server as keywords and used to filter local
     * rows.
     */
    private val seenMessageKeys = HashSet<String>()

    var fragment: HistoryFileFragment = fragment

    /**
     * Handle of the running request, replaced by each search call; its isCanceling flag decides
     * whether results are delivered.
     */
    var task: MonitoredTask? = null
    /**
     * Passed to the local index query and to clearDialog in cancel; empty until the first local
     * search.
     */
    var searchTag: String = ""

    val metaInfo = SearchMetaInfo(searchFilter, key, searchSuperGroup)

    /**
     * With no dialog ids in the filter a local search runs only outside super-group mode;
     * otherwise it needs a non-empty getFullDialogIds list for the current mode, 2 for super
     * groups and 1 otherwise.
     */
    private fun hasMoreDialogs(): Boolean {
        return when {
            metaInfo.searchFilter.dialogIds.isEmpty() -> !metaInfo.searchSuperGroup
            !metaInfo.searchSuperGroup && metaInfo.searchFilter.getFullDialogIds(1).isEmpty() -> false
            metaInfo.searchSuperGroup && metaInfo.searchFilter.getFullDialogIds(2).isEmpty() -> false
            else -> true
        }
    }

    private fun getMessageTypeFilters(): List<SearchMessageReq.Filter> {
        val filters = ArrayList<SearchMessageReq.Filter>()
        // The subtype checks must stay ahead of the HistoryFileFragment branch, which matches any
        // fragment they do not.
        when (fragment) {
            is ImageVideoHistoryFragment -> {
                filters.add(SearchMessageReq.Filter.IMAGE)
                filters.add(SearchMessageReq.Filter.VIDEO)
            }
            is MusicHistoryFragment -> filters.add(SearchMessageReq.Filter.AUDIO)
            is VoiceHistoryFragment -> filters.add(SearchMessageReq.Filter.VOICE)
            is LinkHistoryFragment -> filters.add(SearchMessageReq.Filter.LINK)
            is HistoryFileFragment -> filters.add(SearchMessageReq.Filter.FILE)
            else -> filters.add(SearchMessageReq.Filter.NONE)
        }
        return filters
    }

    fun cancel() {
        task?.cancel()
        SearchApi.getInstance(CurrentUser.getUserId()).clearDialog(searchTag)
    }

    fun search(nextPage: Boolean = false, callBack: CallbackUtils.Callback2<List<MultiItemBean<BaseShow>>>) {
        // Set before either path starts; each completion path below clears it, which lets the
        // scroll listener request the next page.
        metaInfo.loading = true
        //只有超级群组用服务器查，客户端不需要
        if (metaInfo.searchSuperGroup && TcpClient.getInstance(CurrentUser.getUserId()).connectState == TcpClient.ConnectState.connected) {
            // The remote path ignores nextPage; its paging follows metaInfo.firstPage and
            // serverTimestamp instead.
            searchRemote(callBack)
        } else {
            searchLocal(nextPage, callBack)
        }
    }

    private fun searchLocal(nextPage: Boolean, callBack: CallbackUtils.Callback2<List<MultiItemBean<BaseShow>>>){
        //如果本地没有对话列表，作为结束
        if (!hasMoreDialogs()) {
            // Ends the search by posting an empty list and turning off further paging.
            metaInfo.loading = false
            metaInfo.hasMoreServerData = false
            CallbackUtils.postCallback(true, callBack, arrayListOf<MultiItemBean<BaseShow>>())
            return
        }
        // Unique per call: a millis value of 1000 and a hash of 42 concatenate to "100042".
        searchTag = "" + System.currentTimeMillis() + hashCode()
        // First searches run with priority 1 and next-page searches with 0; results are delivered
        // on the main thread through the task callbacks below.
        task = LocalSearchTask(metaInfo.searchFilter, this, callBack, if (nextPage) 0L else 1L).setPoolName("ALL_MEDIA_THREAD_TAG").setCallbackOnMainThread(true).start()
    }

    private fun searchRemote(callback: CallbackUtils.Callback2<List<MultiItemBean<BaseShow>>>) {
        val searchFilter = metaInfo.searchFilter
        val dialogIds = searchFilter.getFullDialogIds(2)
        // Same empty ending as in searchLocal when no dialog ids of kind 2 remain.
        if (dialogIds.isEmpty()){
            metaInfo.loading = false
            metaInfo.hasMoreServerData = false
            CallbackUtils.postCallback(true, callback, arrayListOf<MultiItemBean<BaseShow>>())
            return
        }
        val searchParam = MessageKeys.SearchParam()
        searchParam.text = metaInfo.key
        searchParam.dialogIds = dialogIds
        searchParam.senders = ArrayList<Int>(searchFilter.seders.map { it.toInt() })
        searchParam.mentionedUids = ArrayList<Int>(searchFilter.mentioneds.map { it.toInt() })
        searchParam.filters = getMessageTypeFilters()
        // The filter's range end, or 0 if unset, becomes startTime and the cursor from
        // getStartTime becomes endTime, with 20 messages per page.
        searchParam.startTime = searchFilter.getTimeRange().second ?: 0L
        searchParam.endTime = metaInfo.getStartTime()
        searchParam.count = 20
        searchParam.keywords = seenMessageKeys
        task = MsgManager.getInstance(CurrentUser.getUserId()).querySuperGroupMessagesMulti(searchParam) { result ->
            LogUtils.info(TAG, "doSearch queryByPageSync from server result:${result.getMessages().size}")
            // The cursor advances only while more remains, so the last page leaves serverTimestamp
            // at its previous value.
            metaInfo.hasMoreServerData = result.hasRemaining()
            if (metaInfo.hasMoreServerData){
                metaInfo.serverTimestamp = result.cursor
            }
            //保存已经获取到的信息，以便查询下一页数据时，排除已经获取到的数据
            for (message in result.filteredMessages) {
                seenMessageKeys.add(MessageKeys.buildMessageKey(message))
            }
            val value = handleMessageResult(result.flatUsableMessages)
            // Cleared before the cancel check, so a cancelled request still unblocks paging
            // although its results are dropped.
            metaInfo.loading = false
            if (task?.isCanceling == false) {
                CallbackUtils.postCallback(true, callback, value)
            }
        }
    }

    /**
     * Shared by both paths. firstPage turns false only once an earlier call has stored messages,
     * so an empty first page lets the next result replace the list rather than append. New
     * messages become items through fragment.buildItems and are merged by appendResults; a new
     * ArrayList copy of the merged list is returned, so the caller does not hold metaInfo's own
     * list.
     */
    fun handleMessageResult(msgList: List<DefaultImplMessage>): List<MultiItemBean<BaseShow>> {
        LogUtils.info(TAG, "handleMsgResult msgList size:${msgList.size}")
        if (metaInfo.usableMessages.size > 0) {
            metaInfo.firstPage = false
        }
        metaInfo.usableMessages.addAll(msgList)
        val msgItemList = fragment.buildItems(msgList)
        metaInfo.appendResults(msgItemList)
        return ArrayList(metaInfo.resultItems)
    }


    /**
     * compute runs the index query on the pool, while onResult, onCancelled and onError clear the
     * loading flag and report back.
     */
    private class LocalSearchTask(
        private val filter: SearchFilter,
        private val owner: HistorySearchTask,
        private val callBack : CallbackUtils.Callback2<List<MultiItemBean<BaseShow>>>,
        priority: Long
    ) : PriorityThreadPoolExecutor.PriorityTask<List<MultiItemBean<BaseShow>>>(priority) {

        override fun onResult(result: List<MultiItemBean<BaseShow>>) {
            owner.metaInfo.loading = false
            if (!isCanceling){
                CallbackUtils.postCallback(true, callBack, result)
            }
        }

        override fun onCancelled() {
            owner.metaInfo.loading = false
            // After a cancel or an error only a first page posts an empty list; later pages post
            // nothing, so the shown list stays as it was.
            if (owner.metaInfo.firstPage) {
                if (!isCanceling){
                    CallbackUtils.postCallback(true, callBack, arrayListOf<MultiItemBean<BaseShow>>())
                }
            }
        }

        override fun onError(e: Exception) {
            owner.metaInfo.loading = false
            if (owner.metaInfo.firstPage) {
                if (!isCanceling){
                    CallbackUtils.postCallback(true, callBack, arrayListOf<MultiItemBean<BaseShow>>())
                }
            }
        }

        override fun compute(): List<MultiItemBean<BaseShow>> {
            // The query uses getStartTime as start and the filter's range end as end, at most 20
            // rows over dialogs of kind 2 in super-group mode and 1 otherwise; a null result
            // counts as empty.
            val endTime = filter.getTimeRange().second
            //从本地数据
            var tmpResult: List<SearchData> = SearchApi.getInstance(CurrentUser.getUserId())
                .searchInternal(
                    owner.searchTag,
                    filter.getFullDialogIds(if (owner.metaInfo.searchSuperGroup) 2 else 1),
                    owner.metaInfo.key,
                    listOf(owner.fragment.ftsMsgType),
                    filter.seders,
                    filter.mentioneds,
                    owner.metaInfo.getStartTime(),
                    endTime,
                    20
                ) ?: arrayListOf()

            LogUtils.info(TAG, "doSearch queryByPageSync from local result size: ${tmpResult.size}")
            // Decided from the raw count before de-duplication: 20 rows with 3 already seen still
            // mean more pages, although only 17 go on.
            owner.metaInfo.hasMoreServerData = tmpResult.size >= 20
            //过滤掉已经获取的数据
            tmpResult = tmpResult.filter { !owner.seenMessageKeys.contains(MessageKeys.buildSearchKey(it)) }
            tmpResult.forEach {
                // The cursor moves to the oldest send time among new rows, and their keys are
                // recorded so later pages skip them.
                owner.metaInfo.serverTimestamp = Math.min(it.mSendTime, owner.metaInfo.serverTimestamp)
                owner.seenMessageKeys.add(MessageKeys.buildSearchKey(it))
            }
            // Hidden dialogs are dropped after the cursor update, so their rows still advance
            // paging but are never shown.
            tmpResult = SearchHelper.excludeHiddenDialogs(CurrentUser.getUserId(),tmpResult)
            val msgList = MediaLoadManager.getMessagesForFts(CurrentUser.getUserId(),tmpResult ,owner.fragment.ftsMsgType)
            // handleMessageResult runs here inside compute on the pool thread, before onResult
            // posts the list.
            return owner.handleMessageResult(msgList)
        }
    }

    companion object {
        private const val TAG = "HistorySearchTask"
    }
}
