/*
 * Pages through search results for one conversation, drawing on three sources: messages handed
 * over through the companion cache, a remote super-group query, and the local full-text index.
 * Each search call picks a source. Cached messages are decrypted first, in batches of up to
 * pageLimit. After that, a team conversation with a connected TCP client queries the server;
 * otherwise the local index is searched on a worker thread. All sources share minTimestamp as the
 * paging cursor and seenKeys to skip results already delivered, and results reach the callback on
 * the main thread, where searching is cleared.
 */
package com.im.search

import android.text.TextUtils
import android.util.Pair
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.search.SearchApi
import com.zenlenix.database.search.SearchIndex
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.message.imMsgCenter.MessageKeys
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.isTeamConversation
import com.im.chat.signal.Callback2
import com.im.chat.signal.SignalManager
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import com.im.search.chat.SearchResultItem
import com.im.search.model.SearchFilter
import im.Message
import java.util.regex.Pattern

class ListSearchTask(
    var conversation: Conversation,
    var searchKey: String,
    var searchFilter: SearchFilter,
    var pageLimit: Int
) : HomeEventListener {

    /**
     * Null when the search key is empty. Only the local path uses these patterns, passing them to
     * each SearchResultItem and to combined-message matching.
     */
    private val keywordPatterns: Array<Pattern>? = if (TextUtils.isEmpty(searchKey)) null else SearchIndex.buildPatterns(searchKey)

    /**
     * Paging cursor holding the oldest send time seen so far. Long.MAX_VALUE means nothing has
     * been seen yet, which makes both the remote and the local search fall back to the filter's
     * time range.
     */
    private var minTimestamp = Long.MAX_VALUE
    /**
     * Keys of messages already turned into results. Local rows whose search key is in this set are
     * skipped, and the remote query receives the set as its keywords.
     */
    private val seenKeys = HashSet<String>()
    /**
     * Cached messages still waiting to be decrypted, consumed from the front one batch at a time.
     */
    private val pendingMessages = ArrayList<Message>()
    private var hasMore = true
    private var searching = false
    private var canceled = false
    /**
     * The running remote query or local task, kept so cancel can stop it. The decryption path does
     * not set it.
     */
    private var currentTask: TaskRunner.TaskCallback? = null

    /**
     * Takes over every message in the shared companion cache and then empties it, so only the
     * first task built after setCachedMessages gets them. For cached timestamps 500, 300 and 800,
     * minTimestamp ends at 300.
     */
    init {
        for (message in cachedMessages) {
            pendingMessages.add(message)
            minTimestamp = minOf(message.timestamp, minTimestamp)
        }
        cachedMessages.clear()
        hasMore = pendingMessages.size < 100
    }

    /**
     * Moves up to pageLimit messages from the front of pendingMessages into one batch and decrypts
     * it. With pageLimit 20 and 45 pending, 20 are sent and 25 remain for later calls. If the
     * decoded list is null or decryption fails, the call falls through to searchFromRemote.
     */
    private fun decodeMessages(callback: CallbackUtils.Callback2<List<SearchResultItem>>) {
        LogUtils.debug("ListSearchTask", "decodeMessages start")
        val batch = ArrayList<Message>()
        while (batch.size < pageLimit && pendingMessages.isNotEmpty()) {
            batch.add(pendingMessages.removeAt(0))
        }
        SignalManager.getInstance(conversation.userId).decryptMessages(batch, object :
            Callback2<Pair<List<DefaultImplMessage>, Set<Long>>?> {
            override fun onSuccess(result: Pair<List<DefaultImplMessage>, Set<Long>>?) {
                LogUtils.debug("ListSearchTask", "decodeMessages success")
                searching = true
                val decoded = result?.first
                if (decoded != null) {
                    val items = convertMessages(decoded)
                    // Either way, delivery and the searching reset happen on the main thread, and
                    // the canceled check there drops results that arrive after cancel.
                    if (ApplicationUtil.isMainThread()) {
                        searching = false
                        if (!canceled) {
                            callback.onCallBack(items)
                        }
                    } else {
                        ApplicationUtil.runOnMain(object : Runnable {
                            override fun run() {
                                searching = false
                                if (!canceled) {
                                    callback.onCallBack(items)
                                }
                            }
                        })
                    }
                } else {
                    searchFromRemote(callback)
                }
            }

            override fun onError(code: Int) {
                LogUtils.debug("ListSearchTask", "decodeMessages error")
                searchFromRemote(callback)
            }
        })
    }

    /**
     * Records each message's key in seenKeys so later local rows for it are skipped. It also
     * attaches child messages from the decrypted pair that match the item's patterns, passing 4 to
     * filterMessagesByPattern.
     */
    private fun convertMessages(messageList: List<DefaultImplMessage>): List<SearchResultItem> {
        val list = java.util.ArrayList<SearchResultItem>()
        for (message in messageList) {
            seenKeys.add(MessageKeys.buildMessageKey(message))
            val item = SearchResultItem(message, searchKey)
            item.setTeamChat(item.conversation.isGroupChat)
            val childPair = message.childDecryptedConvertedPair
            if (childPair != null) {
                val childDecrypted: List<DefaultImplMessage>? = childPair.first
                if (childDecrypted != null) {
                    item.addMessages(SearchHelper.filterMessagesByPattern(childDecrypted, item.patterns, 4))
                }
            }
            list.add(item)
        }
        return list
    }

    /**
     * Runs the index search on a LocalSearchTask and keeps it in currentTask for cancel.
     */
    private fun searchLocal(callback: CallbackUtils.Callback2<List<SearchResultItem>>) {
        currentTask = LocalSearchTask(callback).setNeedCheckUser(true).start()
    }

    /**
     * Queries the server for messages in this dialog, going back in time. The upper bound is
     * minTimestamp; before anything has been seen, it is the first value of the filter's time
     * range, or the server clock when that value is null. The lower bound is the second value, or
     * 0 when that is null. Each request asks for 20 messages, whatever pageLimit is.
     */
    private fun searchFromRemote(callback: CallbackUtils.Callback2<List<SearchResultItem>>) {
        LogUtils.debug("ListSearchTask", "searchFromRemote start Search")
        val timeRange = searchFilter.getTimeRange()
        val startRequestTime = timeRange.first
        val startTime = timeRange.second
        var requestTime: Long = minTimestamp
        if (minTimestamp == Long.MAX_VALUE) {
            requestTime = startRequestTime ?: TcpClient.getInstance(CurrentUser.getUserId()).serverTime
        }
        val param = MessageKeys.SearchParam()
        param.text = searchKey
        param.dialogIds = listOf(conversation.correctDialogId)
        // The filter's sender and mentioned ids are narrowed with toInt for the request.
        val senders = java.util.ArrayList<Int>(10)
        for (uid in searchFilter.seders) {
            senders.add(uid.toInt())
        }
        param.senders = senders
        val mentionedUids = java.util.ArrayList<Int>(10)
        for (uid in searchFilter.mentioneds) {
            mentionedUids.add(uid.toInt())
        }
        param.mentionedUids = mentionedUids
        param.filters = searchFilter.getRemoteTypes()
        param.startTime = startTime ?: 0
        param.endTime = requestTime
        param.count = 20
        // The keys of messages already delivered go out as the request's keywords.
        param.keywords = seenKeys
        currentTask =
            MsgManager.getInstance(CurrentUser.getUserId()).querySuperGroupMessagesMulti(param) { result ->
                onRemoteResult(callback, result)
            }
    }

    /**
     * Handles a remote page. It moves the cursor to the cursor the server returned, so the next
     * remote call continues from there, then converts the usable messages and delivers them on the
     * main thread unless canceled is set.
     */
    private fun onRemoteResult(
        callback: CallbackUtils.Callback2<List<SearchResultItem>>,
        result: MessageKeys.SearchResult2
    ) {

        LogUtils.debug("ListSearchTask", "doSearch searchFromRemote:${result.messages.size}")
        hasMore = !result.isHasRemaining

        minTimestamp = result.cursor
        val list: List<DefaultImplMessage> = result.flatUsableMessages
        val c = convertMessages(list)
        if (ApplicationUtil.isMainThread()) {
            searching = false
            if (!canceled){
                callback.onCallBack(c)
            }
        } else {
            ApplicationUtil.runOnMain(object : Runnable {
                override fun run() {
                    searching = false
                    if (!canceled){
                        callback.onCallBack(c)
                    }
                }
            })
        }
    }

    /**
     * Chooses the source on each call, in priority order: leftover cached messages first, then the
     * remote query for team conversations while the TCP client is connected, then the local index.
     * The refresh argument is not read.
     */
    override fun search(refresh: Boolean, callBack: CallbackUtils.Callback2<List<SearchResultItem>>) {
        searching = true
        if (pendingMessages.isNotEmpty()) {
            decodeMessages(callBack)
        } else if (conversation.isTeamConversation() && TcpClient.getInstance(CurrentUser.getUserId()).connectState == TcpClient.ConnectState.connected) {
            searchFromRemote(callBack)
        } else {
            searchLocal(callBack)
        }
    }

    /**
     * Sets canceled so later deliveries from decryption and remote results are dropped, then stops
     * the current task. It also asks SearchApi to clear the search keyed by that task's hashCode
     * string, which is the same form of key LocalSearchTask passes to searchInternal.
     */
    override fun cancel() {
        canceled = true
        val task = currentTask
        if (task != null) {
            task.cancel()
            val searchApi = SearchApi.getInstance(CurrentUser.getUserId())
            searchApi.clearDialog("" + task.hashCode())
        }
    }

    override fun isSearching(): Boolean {
        return searching
    }

    override fun hasMoreResults(): Boolean {
        return hasMore
    }

    /**
     * Searches the index for one page on a worker thread, reading and updating the outer task's
     * cursor, seenKeys and hasMore.
     */
    private inner class LocalSearchTask constructor(private val callback: CallbackUtils.Callback2<List<SearchResultItem>>) : TaskRunner.ThreadTask() {

        override fun run() {
            LogUtils.debug("ListSearchTask", "searchFromLocal start Search")
            val timeRange = searchFilter.getTimeRange()
            val startRequestTime = timeRange.first
            val startTime = timeRange.second
            // Unlike searchFromRemote, there is no server-time fallback here: before any result,
            // the filter's first time value is passed as it is.
            val requestTime = if (minTimestamp == Long.MAX_VALUE) startRequestTime else minTimestamp
            // Searches this dialog using the filter's types, senders and mentions between
            // startTime and requestTime, passing pageLimit. The string form of this task's
            // hashCode identifies the search.
            val mDatas = SearchApi.getInstance(CurrentUser.getUserId())
                .searchInternal(
                    "" + hashCode(),
                    listOf(conversation.correctDialogId),
                    searchKey,
                    searchFilter.getFtsTypes(),
                    searchFilter.seders,
                    searchFilter.mentioneds,
                    requestTime,
                    startTime,
                    pageLimit
                )
            val uncombinedUuids =
                getUncombinedUuids(
                    CurrentUser.getUserId(),
                    searchFilter.getFtsTypes(),
                    mDatas
                )
            val list = ArrayList<SearchResultItem>()
            hasMore = mDatas.size < pageLimit
            // Rows already delivered are skipped before they touch the cursor. Rows whose UUID is
            // in uncombinedUuids still lower minTimestamp before being skipped, so the next page
            // starts below them as well.
            for (data in mDatas) {
                if (seenKeys.contains(MessageKeys.buildSearchKey(data))) {
                    continue
                }

                minTimestamp = minOf(minTimestamp, data.mSendTime)
                if (uncombinedUuids.contains(data.mUUID)) {
                    continue
                }
                val item = SearchResultItem(data, searchKey, keywordPatterns).setConversation(conversation)
                // For combined messages, matching inner messages from the dialog are attached,
                // with 4 passed as the last argument.
                if (data.isCombinedMessage) {
                    item.addMessages(SearchHelper.searchMessagesInDialog(CurrentUser.getUserId(), data, keywordPatterns, 4))
                }
                list.add(item)
                seenKeys.add(MessageKeys.buildSearchKey(data))
            }
            LogUtils.debug("ListSearchTask", "end Search " + list.size)
            // Here the task's own isCanceling decides delivery, not the outer canceled flag.
            if (ApplicationUtil.isMainThread()) {
                searching = false
                if (!isCanceling) {
                    callback.onCallBack(list)
                }
            } else {
                ApplicationUtil.runOnMain(object : Runnable {
                    override fun run() {
                        searching = false
                        if (!isCanceling) {
                            callback.onCallBack(list)
                        }
                    }
                })
            }
        }
    }

    /**
     * cachedMessages is shared by all instances. setCachedMessages replaces its contents, and the
     * next ListSearchTask constructed takes them and clears the cache.
     */
    companion object {
        private val cachedMessages = ArrayList<Message>()

        @JvmStatic
        fun setCachedMessages(messages: MutableList<Message>) {
            cachedMessages.clear()
            cachedMessages.addAll(messages)
        }
    }

}
