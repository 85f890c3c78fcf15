/*
 * Runs a paged keyword search over one conversation's messages on a worker thread and hands each
 * page to a callback on the main thread. Each call to search starts a ListSearchTask that queries
 * older than minSendTime. Session state carries over between pages: minSendTime moves the window
 * back in time, and seenUuids drops messages already returned. With a current team member the
 * query is a member-filtered keyword search; otherwise it is a type search over this single
 * dialog. Raw results go to chatSearchHelper.refreshResults, and only the filtered items reach the
 * callback, unless the task was cancelled.
 */
package com.im.search

import android.text.TextUtils
import com.zenlenix.CallbackUtils.Callback2
import com.zenlenix.database.Conversation
import com.zenlenix.database.search.SearchApi
import com.zenlenix.database.search.SearchIndex
import com.zenlenix.database.search.data.SearchData
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.group.model.IMTeamMember
import com.im.main.CurrentUser
import com.im.search.chat.ChatSearchManager
import com.im.search.chat.SearchResultItem
import java.util.regex.Pattern

class ChatSearchSession(
    var conversation: Conversation,
    var searchKey: String,
    var chatSearchHelper: ChatSearchManager,
    var pageLimit: Int
) : HomeEventListener {

    /**
     * Null when searchKey is empty; otherwise built once by SearchIndex.createPatterns and shared
     * by every result item and by the combined-message search.
     */
    private val patterns: Array<Pattern>?
    private val seenUuids: HashSet<String>
    /**
     * Long.MAX_VALUE means no page has been loaded yet. It is lowered to the smallest mSendTime
     * among new results and used as the next query's endTime. For example, a page with send times
     * 500, 420 and 380 makes the next query stop at 380.
     */
    private var minSendTime: Long
    /**
     * Set true when a page returns fewer rows than pageLimit. For example, 7 results with a
     * pageLimit of 20 set it to true.
     */
    private var allLoaded = false

    /**
     * Handle of the most recently started task; cancel uses its hash string as the dialog key to
     * clear in the search API.
     */
    private var currentTask: TaskRunner.TaskCallback? = null
    private var searching = false

    init {
        this.minSendTime = Long.MAX_VALUE
        this.allLoaded = false
        this.searching = false

        if (TextUtils.isEmpty(searchKey)) this.patterns = null else this.patterns = SearchIndex.createPatterns(searchKey)

        this.seenUuids = HashSet<String>()
    }

    override fun search(refresh: Boolean, callBack: Callback2<List<SearchResultItem>>) {
        this.searching = true
        // The refresh flag is only forwarded to refreshResults; minSendTime and seenUuids are not
        // reset here, so a new search continues from the earlier paging state.
        currentTask = ListSearchTask(this, refresh, callBack).setNeedCheckUser(true).start()
    }

    override fun cancel() {
        currentTask?.let {
            it.cancel()
            // Clears the search API entry keyed by the string form of the stored task handle's
            // hashCode.
            SearchApi.getInstance(CurrentUser.getUserId()).clearDialog("" + it.hashCode())
        }
    }

    override fun isSearching(): Boolean {
        return this.searching
    }

    override fun hasMoreResults(): Boolean {
        return this.allLoaded
    }

    private class ListSearchTask(
        var chatSearchSession: ChatSearchSession,
        var refresh: Boolean,
        var callBack: Callback2<List<SearchResultItem>>
    ) : TaskRunner.ThreadTask() {

        override fun run() {
            var results: List<SearchData>?
            LogUtils.debug("ListSearchTask", "start Search")
            var dlgNotifyUuids: Set<String> = HashSet<String>()
            // A non-null current member selects the member-filtered keyword query; null selects
            // the plain type query over this dialog.
            val groupTeamMember: IMTeamMember? = chatSearchSession.chatSearchHelper.getCurrentMember()

            if (groupTeamMember != null) {
                // Page backwards from the oldest message already loaded
                val endTime = if (this.chatSearchSession.minSendTime == Long.MAX_VALUE) null else this.chatSearchSession.minSendTime
                // endTime is null on the first page, so the query starts from the newest messages.
                results = SearchApi.getInstance(CurrentUser.getUserId())
                    .searchByKeyword(
                        "" + this.hashCode(),
                        this.chatSearchSession.conversation.correctDialogId,
                        this.chatSearchSession.searchKey,
                        this.chatSearchSession.chatSearchHelper.getSearchType(),
                        this.chatSearchSession.chatSearchHelper.getCurrentMember().uid.toString(),
                        endTime,
                        null,
                        this.chatSearchSession.pageLimit
                    )

                // UUIDs from getUncombinedUuids are left out of the displayed list further down,
                // though they still move minSendTime.
                if (chatSearchSession.chatSearchHelper.getSearchType() != null) {
                    val searchTypes = mutableListOf<SearchApi.FtsMsgType>()
                    searchTypes.add(chatSearchSession.chatSearchHelper.getSearchType())

                    dlgNotifyUuids = getUncombinedUuids(CurrentUser.getUserId(), searchTypes, results)
                }
            } else {
                val endTime = if (this.chatSearchSession.minSendTime == Long.MAX_VALUE) null else this.chatSearchSession.minSendTime

                val dialogIds = mutableListOf<String>()
                dialogIds.add(this.chatSearchSession.conversation.correctDialogId)

                results = SearchApi.getInstance(CurrentUser.getUserId())
                    .searchByTypes(
                        "" + this.hashCode(),
                        dialogIds,
                        this.chatSearchSession.searchKey,
                        this.chatSearchSession.chatSearchHelper.getSearchType(),
                        null,
                        endTime,
                        null,
                        this.chatSearchSession.pageLimit
                    )

                if (chatSearchSession.chatSearchHelper.getSearchType() != null) {
                    val searchTypes = mutableListOf<SearchApi.FtsMsgType>()
                    searchTypes.add(chatSearchSession.chatSearchHelper.getSearchType())

                    dlgNotifyUuids = getUncombinedUuids(CurrentUser.getUserId(), searchTypes, results)
                }
            }

            // A null result counts as an empty page, which also marks allLoaded whenever pageLimit
            // is above zero.
            if (results == null) {
                results = ArrayList<SearchData>()
            }

            val resultList = ArrayList<SearchResultItem>()
            this.chatSearchSession.allLoaded = results.size < this.chatSearchSession.pageLimit

            for (item in results) {
                // Messages returned by an earlier page are skipped
                if (!this.chatSearchSession.seenUuids.contains(item.mUUID)) {
                    // Runs for every unseen item, including the excluded ones, so paging moves
                    // past them even though they are not added to seenUuids.
                    this.chatSearchSession.minSendTime = minOf(this.chatSearchSession.minSendTime, item.mSendTime)

                    if (!dlgNotifyUuids.contains(item.mUUID)) {
                        val resultItem: SearchResultItem =
                            SearchResultItem(item, this.chatSearchSession.searchKey, this.chatSearchSession.patterns).setConversation(this.chatSearchSession.conversation)

                        if (item.isCombinedMessage()) {
                            // For combined messages, SearchHelper collects the matching inner
                            // messages so the row can show them.
                            resultItem.addMessages(SearchHelper.searchMessagesInDialog(CurrentUser.getUserId(), item, this.chatSearchSession.patterns, 4))
                        }

                        resultList.add(resultItem)
                        this.chatSearchSession.seenUuids.add(item.mUUID)
                    }
                }
            }

            LogUtils.debug("ListSearchTask", "end Search " + resultList.size)

            // refreshResults receives the unfiltered results, not resultList, together with the
            // member uid string, or null when there is no current member.
            if (!this.isCanceling()) {
                this.chatSearchSession.chatSearchHelper.refreshResults(
                    this.chatSearchSession.searchKey,
                    results,
                    if (this.chatSearchSession.chatSearchHelper.getCurrentMember() != null) this.chatSearchSession.chatSearchHelper.getCurrentMember().uid.toString() else null,
                    this.refresh
                )
            }

            // The searching flag is cleared and the callback runs on the main thread. Off the main
            // thread, both are deferred through SearchCompleteRunnable.
            if (ApplicationUtil.isMainThread()) {
                this.chatSearchSession.searching = false

                if (!this.isCanceling()) {
                    callBack.onCallBack(resultList)
                }
            } else {
                ApplicationUtil.runOnMain(SearchCompleteRunnable(this, this.callBack, resultList))
            }
        }

        /**
         * Main-thread tail of the task. It clears the session's searching flag and delivers the
         * list unless the task is cancelling by then.
         */
        private class SearchCompleteRunnable(
            var task: ListSearchTask,
            var callBack: Callback2<List<SearchResultItem>>,
            var resultList: ArrayList<SearchResultItem>
        ) : Runnable {

            override fun run() {
                this.task.chatSearchSession.searching = false

                if (!this.task.isCanceling()) {
                    this.callBack.onCallBack(this.resultList)
                }
            }
        }
    }
}
