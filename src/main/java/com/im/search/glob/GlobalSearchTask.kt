/*
 * Runs one global search for a keyword. Contacts, team groups and topic groups go to
 * dialogResultListener in a single call, and matching messages go to messageResultListener in
 * batches. doSearch schedules the run after a delay; if local conversations are not loaded yet, it
 * waits for their load event, whose handler calls searchAll. searchAll builds the dialog results
 * first, blocking on a latch, then starts message search: a local full-text query through
 * SearchApi, a server query through MsgManager, or both. Each message source sets its own finished
 * flag, and deliverResults reads those flags so that an empty batch reaches the listener only
 * after both sources are done.
 */
package com.im.search.glob

import com.zenlenix.CallbackUtils
import com.zenlenix.database.search.SearchApi
import com.zenlenix.database.search.SearchIndex
import com.zenlenix.database.search.data.DialogCountResultBean
import com.zenlenix.database.search.tasks.Task2
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.zenlenix.utils.event.EventActionManager
import com.im.chat.message.imMsgCenter.MessageKeys
import com.im.chat.message.imMsgCenter.MsgManager
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.ConversationHelper
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.chat.signal.Callback2
import com.im.chat.signal.SignalManager
import com.im.common.ktx.work
import com.im.common.network.tcp.TcpClient
import com.im.contact.model.ContactBean
import com.im.main.CurrentUser
import com.im.search.SearchHelper
import com.im.search.filterUncombinedUuids
import com.im.search.model.SearchContactResult
import com.im.search.model.SearchFilter
import com.im.search.model.SearchGroupResult
import com.im.search.model.SearchLocalMessageResult
import com.im.search.model.SearchRemoteMessageResult
import com.im.search.model.SearchResult
import com.im.setting.screenlock.LockManager
import im.Message
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * dialogResultListener gets contacts, groups and topic results in that order, once.
 * messageResultListener may be called several times for one search.
 */
class GlobalSearchTask(
    private val keyword: String,
    var searchFilter: SearchFilter,
    private val dialogResultListener: CallbackUtils.TriConsumer<List<SearchResult>, List<SearchResult>, List<SearchResult>>,
    private val messageResultListener: CallbackUtils.Callback2<List<SearchResult>>
) {
    /**
     * Handle of the delayed run that doSearch schedules; cancel passes it on to cancel.
     */
    private var workHandle: TaskRunner.TaskCallback? = null
    /**
     * Observer registered while local conversations are not loaded yet. It is internal so
     * LocalConversationLoadListener can unregister it when the event arrives; cancel removes it
     * too.
     */
    internal var eventSubscription: EventActionManager.Observer? = null

    /**
     * Set only when a full-text query starts, so that cancel can clear that query by taskId. It
     * stays null when only the server is searched.
     */
    private var searchApi: SearchApi? = null
    /**
     * Set when the server search hands over its last batch, or at once when the server search is
     * not run.
     */
    private var remoteFinished = false
    /**
     * Set when the full-text query calls back, or at once when searchMessages decides that query
     * is not needed.
     */
    private var ftsFinished = false
    /**
     * Lets the empty "nothing more" batch reach the listener only once.
     */
    private var finalEmptyDelivered = false
    /**
     * Every callback and delivery checks this flag; once it is true, no listener gets further
     * results.
     */
    private var cancelled = false

    /**
     * Built once from the keyword and reused for each combined message in buildResults.
     */
    private val keywordPatterns = SearchIndex.buildKeywordPatterns(keyword)
    private val userId = CurrentUser.getUserId()
    /**
     * Names this task's full-text query to SearchApi. Both queryDialogCounts and clearDialog use
     * it.
     */
    private val taskId = TAG + "_2:" + this.hashCode()

    companion object {
        private const val TAG = "GlobalSearchTask"
    }

    /**
     * 远程搜索消息并构建结果
     */
    private fun searchMessagesFromRemote(list: ArrayList<String>) {
        // Server query limited to the given dialog ids and the filter's senders, mentions, types
        // and time range, asking for at most 100 messages.
        val searchParam = MessageKeys.SearchParam()
        searchParam.text = keyword
        searchParam.dialogIds = list
        searchParam.senders = searchFilter.seders.mapTo(ArrayList(10)) {
            it.toInt()
        }
        searchParam.mentionedUids = searchFilter.mentioneds.mapTo(ArrayList(10)) {
            it.toInt()
        }
        searchParam.filters = searchFilter.getRemoteTypes()
        val timeRange = searchFilter.getTimeRange()
        // The pair holds the end time first and the start time second. With no range set, the
        // query covers 0 up to the current server time.
        searchParam.startTime = timeRange.second ?: 0
        searchParam.endTime = timeRange.first ?: TcpClient.getInstance(userId).serverTime
        searchParam.count = 100
        LogUtils.debug(TAG, "searchMessagesFromRemote do Search")
        // The reply is split by dialog. Dialogs with several hits are delivered at once as message
        // lists. Dialogs with one hit are decrypted first and delivered through
        // finishRemoteSearch, which marks the server search as done.
        MsgManager.getInstance(userId).querySuperGroupMessagesByDialog(searchParam) { messages ->
            if (cancelled) return@querySuperGroupMessagesByDialog
            LogUtils.debug(TAG, "searchMessagesFromRemote result:" + messages.size)
            // An empty reply must still finish the server search; otherwise the final empty batch
            // could never be sent.
            if (messages.isEmpty()) {
                finishRemoteSearch(ArrayList())
                return@querySuperGroupMessagesByDialog
            }
            val oneMessageMap = HashMap<String, List<Message>>()
            val multiMessageMap = HashMap<String, List<Message>>()

            // LinkedHashMap keeps dialogs in the order of their first message in the reply.
            val groupedMessages = LinkedHashMap<String, ArrayList<Message>>()
            for (message in messages) {
                val messageDialogId = message.dialogId
                groupedMessages.getOrPut(messageDialogId) { ArrayList() }.add(message)
            }

            // Example: hits in dialogs A, A, B put A into multiMessageMap and B into
            // oneMessageMap.
            for ((dialogId, messageList) in groupedMessages) {
                when {
                    messageList.size == 1 -> {
                        oneMessageMap[dialogId] = messageList
                    }
                    messageList.size > 1 -> {
                        multiMessageMap[dialogId] = messageList
                    }
                }
            }
            // Dialogs with no local conversation are dropped. If that leaves nothing,
            // deliverResults ignores this empty batch because remoteFinished is still false.
            val searchRemoteMessageResults = multiMessageMap.map { entry ->
                SearchRemoteMessageResult(
                    ConversationRouter.getConversationStore(userId).getConversation(entry.key, false),
                    keyword,
                    null,
                    entry.value
                )
            }.filter { it.conversation != null }
            deliverResults(searchRemoteMessageResults)

            // Only single-hit dialogs are decrypted here, and their results form the last server
            // batch.
            SignalManager.getInstance(userId).decryptMessages(
                oneMessageMap.values.flatten(), object : Callback2<android.util.Pair<List<DefaultImplMessage>, Set<Long>?>> {
                    // A decryption failure still finishes the server search, with an empty batch.
                    override fun onError(i: Int) {
                        finishRemoteSearch(ArrayList())
                    }

                    override fun onSuccess(pair: android.util.Pair<List<DefaultImplMessage>, Set<Long>?>?) {
                        if (cancelled) return
                        if (pair?.first != null) {
                            val searchRemoteMessageResults = pair.first!!.filterNotNull().map { message ->
                                SearchRemoteMessageResult(
                                    ConversationRouter.getConversationStore(userId).getConversation(message.dialogId, false),
                                    keyword,
                                    message
                                )
                            }.filter { it.conversation != null }
                            finishRemoteSearch(searchRemoteMessageResults)
                        } else {
                            finishRemoteSearch(ArrayList())
                        }
                    }
                })
        }
    }

    /**
     * Skips beans with no conversation, and deleted users whose conversation is not unread. The
     * list is passed to SearchHelper.sortByWeight before it is returned.
     */
    private fun toContactResults(contactBeans: List<ContactBean>): List<SearchResult> {
        val contactResults = contactBeans.mapNotNull { bean ->
            val conversation = ConversationHelper.getConversationManager(userId).findByIdOrNull(bean.contactIdL, false)
            if (conversation == null
                || (bean.isUserDeleted && !ConversationManager.isUnread(conversation))
            ) return@mapNotNull null
            SearchContactResult(conversation, bean, keyword)
        }
        SearchHelper.sortByWeight(contactResults)
        return contactResults
    }

    /**
     * The flag is set before delivery, so an empty last batch can pass when the full-text side is
     * already done.
     */
    private fun finishRemoteSearch(list: List<SearchRemoteMessageResult>) {
        remoteFinished = true
        deliverResults(list)
    }

    /**
     * A non-empty batch always passes unless cancelled. An empty batch passes only once, when both
     * sources have finished. The flags are read when the main-thread block runs, not when it is
     * posted.
     */
    private fun deliverResults(results: List<SearchResult>) {
        val deliver = Runnable {
            // Example: with both sources running, an empty full-text reply that arrives first is
            // dropped. A later empty server batch then passes and sets finalEmptyDelivered, so any
            // further empty batch is dropped.
            if (!cancelled && (results.isNotEmpty() || (remoteFinished && ftsFinished && !finalEmptyDelivered))) {
                if (results.isEmpty()) finalEmptyDelivered = true
                CallbackUtils.call(messageResultListener, results)
            }
        }
        // On the main thread the block runs at once; on other threads it is posted, so the
        // listener is only called on the main thread.
        if (ApplicationUtil.isMainThread()) {
            deliver.run()
        } else {
            ApplicationUtil.runOnMain(deliver)
        }
    }

    /**
     * 搜索联系人、群聊和消息
     */
    internal fun searchAll() {
        // searchContactsAndGroups blocks on its latch, so message search starts only after the
        // dialog results are built.
        if (cancelled) return
        searchContactsAndGroups()
        searchMessages()
    }

    private fun searchContactsAndGroups() {
        var contactResults: List<SearchResult> = ArrayList()
        // Contacts and team groups are searched only when the filter is empty. With a filter set,
        // only the filter's topic group dialogs are searched.
        val isAllValidateConversation = searchFilter.isEmpty()
        // Lets this thread wait for the asynchronous contact search. The other branch counts down
        // at once, so await returns straight away.
        val latch = CountDownLatch(1)
        if (isAllValidateConversation) {
            val userId = userId
            SearchHelper.searchContactsAsync(
                userId,
                keyword,
                ArrayList(ConversationRouter.getConversationStore(userId).contactSearchIds.map { it.toInt() })
            ) { contactBeans ->
                contactResults = toContactResults(contactBeans)
                latch.countDown()
            }
        } else {
            latch.countDown()
        }
        // Each team pair is passed to SearchGroupResult with its second element first.
        val groupResults = if (isAllValidateConversation) {
            SearchHelper.searchTeamConversations(userId, keyword).map { team ->
                SearchGroupResult(team.second, team.first, keyword)
            }
        } else {
            ArrayList()
        }
        val topicGroupDialogIds = searchFilter.getTopicGroupDialogIds()
        val topicResults: List<SearchResult> = if (topicGroupDialogIds.isEmpty()) {
            ArrayList()
        } else {
            SearchHelper.searchAllConversations(keyword, topicGroupDialogIds)
        }
        try {
            // Waits at most 30 seconds. On timeout or an exception, contactResults is still empty
            // if the callback has not run.
            latch.await(30, TimeUnit.SECONDS)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }

        // dialogResultListener is called once, on the main thread, with all three lists, unless
        // the task was cancelled by then.
        if (ApplicationUtil.isMainThread()) {
            if (!cancelled) {
                CallbackUtils.callTri(dialogResultListener, contactResults, groupResults, topicResults)
            }
        } else {
            ApplicationUtil.runOnMain {
                if (!cancelled) {
                    CallbackUtils.callTri(dialogResultListener, contactResults, groupResults, topicResults)
                }
            }
        }
    }

    private fun searchMessages() {
        if (cancelled || messageResultListener == null) return
        LogUtils.debug(TAG, "searchFtsMessage do Search")
        var serverSearchIds = searchFilter.getFullDialogIds(2)
        // The server search runs only when the filter gives dialog ids for argument 2 and the TCP
        // connection is connected. Otherwise remoteFinished is set at once and only the full-text
        // query runs.
        if (serverSearchIds.isNotEmpty() &&
            TcpClient.getInstance(CurrentUser.getUserId()).connectState == TcpClient.ConnectState.connected
        ) {
            // On the server path, the full-text query also runs only if argument 1 gives ids. If
            // it gives none, ftsFinished is set so that the final empty batch depends on the
            // server alone.
            if (searchFilter.getFullDialogIds(1).isNotEmpty()) {
                searchFtsMessage(true)
            } else {
                ftsFinished = true
            }
            searchMessagesFromRemote(serverSearchIds)
        } else {
            remoteFinished = true
            searchFtsMessage(false)
        }
    }

    /**
     * Asks SearchApi for match counts per dialog. The callback turns them into local message
     * results and sets ftsFinished on success or error.
     */
    private fun searchFtsMessage(searchForJoinedSuperGroup: Boolean) {
        val timeRange = searchFilter.getTimeRange()
        val endTime = timeRange.first
        val startTime = timeRange.second
        searchApi = SearchApi.getInstance(CurrentUser.getUserId()).apply {
            // Time bounds are passed as they come from the filter, possibly null, while the server
            // query fills in defaults.
            queryDialogCounts(taskId, keyword, searchFilter.getFullDialogIds(if (searchForJoinedSuperGroup) 1 else 0),
                endTime, startTime, searchFilter.seders, searchFilter.mentioneds, searchFilter.getFtsTypes(),
                object : Task2.CompleteCallback<List<DialogCountResultBean>>() {
                    // Lowers the count by the uuids that filterUncombinedUuids returns and builds
                    // a new bean. The given bean comes back unchanged when it has no combined
                    // uuids or none are returned. Example: count 2, combined [u], returned [u]
                    // gives count 1, the list empties, and singleOneData comes from the given
                    // bean.
                    private fun filterCombined(resultBean: DialogCountResultBean): DialogCountResultBean {
                        val combineUuidList = resultBean.combineUuidList
                        if (combineUuidList.isEmpty()) {
                            return resultBean
                        }
                        val uncombinedUuids = filterUncombinedUuids(userId, resultBean.dialogId, searchFilter.getFtsTypes(), combineUuidList)
                        if (uncombinedUuids.isEmpty()) return resultBean
                        val bean = DialogCountResultBean()
                        bean.matchCount = resultBean.matchCount - uncombinedUuids.size
                        // With exactly one match left, the single data comes from the given bean
                        // if no combined uuid remains, otherwise from the first uuid that remains.
                        if (bean.matchCount == 1L) {
                            combineUuidList.removeAll(uncombinedUuids)
                            if (combineUuidList.isEmpty()) {
                                bean.singleOneData = resultBean.singleOneData
                            } else {
                                bean.singleOneData = resultBean.getSearchData(combineUuidList[0])
                            }
                        }
                        return bean
                    }

                    private fun buildResults(list: List<DialogCountResultBean>?) {
                        // A cancelled task or an empty list still sends an empty batch, which
                        // deliverResults lets through only as the final one.
                        if (cancelled || list.isNullOrEmpty()) {
                            deliverResults(ArrayList())
                            return
                        }
                        // Drops dialogs with no conversation, conversations where isNsfwBlocked or
                        // isChannelC2 is true, and beans whose count falls to zero or below.
                        val localMessageResults = list!!.mapNotNull { resultBean ->
                            val conversation = ConversationHelper.getConversationManager(userId)
                                .getConversation(resultBean.dialogId, false)?.let {
                                    if (!ConversationManager.isNsfwBlocked(it) && !it.isChannelC2) {
                                        it
                                    } else null
                                } ?: return@mapNotNull null
                            val bean = filterCombined(resultBean)
                            val matchCount = bean.matchCount
                            if (matchCount > 0) {
                                val searchLocalMessageResult = SearchLocalMessageResult(conversation, matchCount, keyword)
                                // Only a single match carries its data. For a combined message,
                                // the inner messages that match keywordPatterns are added through
                                // searchMessagesInDialog.
                                if (bean.matchCount == 1L && bean.singleOneData != null) {
                                    searchLocalMessageResult.searchData = bean.singleOneData
                                    if (bean.singleOneData.isCombinedMessage) {
                                        searchLocalMessageResult.addInnerMessage(
                                            SearchHelper.searchMessagesInDialog(userId, bean.singleOneData, keywordPatterns, 4)
                                        )
                                    }
                                }
                                searchLocalMessageResult
                            } else null
                        }
                        deliverResults(localMessageResults)
                    }

                    override fun onError() {
                        LogUtils.debug(TAG, "searchFtsMessage onFailed")
                        // An error still counts as finished, so it does not hold back the final
                        // empty batch.
                        ftsFinished = true
                        deliverResults(ArrayList())
                    }

                    override fun onSuccess(list: List<DialogCountResultBean>?) {
                        LogUtils.debug(TAG, "searchFtsMessage onSuccess size:" + list?.size)
                        // Only a null list takes the empty delivery, because filterNotNull never
                        // returns null.
                        ftsFinished = true
                        list?.filterNotNull()?.let {
                            buildResults(it)
                        } ?: deliverResults(ArrayList())
                    }

                    override fun onComplete() {
                        LogUtils.debug(TAG, "searchFtsMessage onComplete")
                    }
                })
        }
    }

    /**
     * Setting cancelled first makes any callback still in flight drop its results. The later steps
     * stop the scheduled run, the load-event observer and the full-text query.
     */
    fun cancel() {
        this.cancelled = true
        workHandle?.cancel()
        eventSubscription?.let { EventActionManager.removeObserver(it) }
        searchApi?.clearDialog(taskId)
    }

    /**
     * Returns the task itself, for chaining or a later cancel.
     */
    fun doSearch(delay: Long): GlobalSearchTask {
        // In destroyed mode both listeners get empty results at once, and no search is
        // scheduled.
        if (LockManager.getInstance().isDestroyedMode) {
            CallbackUtils.callTri(dialogResultListener, ArrayList(), ArrayList(), ArrayList())
            CallbackUtils.call(messageResultListener, ArrayList())
            return this
        }
        // The handle is kept so that cancel can stop the delayed run.
        workHandle = work(delay = delay) {
            // Until the local conversations are loaded, the search waits for their load event
            // instead of running now.
            if (ConversationRouter.getLoader(userId).isLocalConversationLoaded()) {
                searchAll()
            } else {
                // 本地会话加载完成后再开始搜索
                eventSubscription = EventActionManager.Observer(userId)
                    .addHandler("LOAD_LOCAL_CONVERSATION_FINISH", LocalConversationLoadListener(this@GlobalSearchTask))
                    .register()
            }
        }

        return this
    }
}
