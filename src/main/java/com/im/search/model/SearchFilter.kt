/*
 * Holds one message-search filter (senders, dialog ids, a date preset or custom range, mentioned
 * users, message types) and turns it into query inputs and display text. Dialog ids are resolved
 * through the current user's ConversationRouter, and topic-category dialogs expand into the ids of
 * their topics. Message types map both to local full-text types and to remote request filters.
 * Date presets are measured back from the TCP client's server time. startDate and endDate use -1
 * for an unset bound.
 */
package com.im.search.model

import com.zenlenix.database.Conversation
import com.zenlenix.database.search.SearchApi
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.getTopicsMap
import com.im.chat.recent.isTeamConversation
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import app.util.CooldownFormatter
import app.util.CooldownFormatter.ONE_DAY_MILLIS
import im.chat.SearchMessageReq
import java.io.Serializable
import java.util.UUID

data class SearchFilter(
    var uuid: String = UUID.randomUUID().toString(),
    var name: String = "",
    var seders: ArrayList<Long> = ArrayList(),
    var dialogIds: ArrayList<String> = ArrayList(),
    var dateFlag: Int = DateFilter.NOT_SET.value,
    var startDate: Long = -1,
    var endDate: Long = -1,
    var mentioneds: ArrayList<Long> = ArrayList(),
    var messageTypes: ArrayList<MessageType> = ArrayList(),
    var updateTime: Long = System.currentTimeMillis()
) : Serializable {
    /**
     * Builds a new filter with a fresh uuid and updateTime. The lists are copied into new
     * ArrayLists, so changing the copy's selections leaves this filter untouched.
     */
    fun copy(): SearchFilter {
        return SearchFilter(
            name = this.name,
            seders = ArrayList(this.seders),
            dialogIds = ArrayList(this.dialogIds),
            dateFlag = this.dateFlag,
            startDate = this.startDate,
            endDate = this.endDate,
            mentioneds = ArrayList(this.mentioneds),
            messageTypes = ArrayList(this.messageTypes)
        )
    }

    fun getFtsTypes(): List<SearchApi.FtsMsgType> {
        return messageTypes.map { it.type }
    }

    /**
     * searchType 0 keeps every resolved dialog, 1 keeps only non-team ones and 2 only team ones.
     * Any other value keeps nothing: for example, searchType 3 sets needAdd to false for both
     * kinds. Ids the router cannot resolve are dropped.
     */
    fun getFullDialogIds(searchType: Int): ArrayList<String> {
        val ids = ArrayList<String>()
        val router = ConversationRouter.getInstance(CurrentUser.getUserId())
        dialogIds.forEach {
            var needAdd = true
            val conversation = router.getConversation(it, true)
            if (conversation != null) {
                val isTeamConversation = conversation.isTeamConversation
                if (searchType != 0) {
                    needAdd = if (isTeamConversation) searchType == 2 else searchType == 1
                }
                // A topic-category dialog contributes each topic's normalized id in place of its
                // own.
                if (conversation.isTopicCategoryDialog()) {
                    conversation.getTopicsMap().values.forEach { topic ->
                        if (needAdd) {
                            ids.add(topic.normalizedDialogId)
                        }
                    }
                } else {
                    if (needAdd) {
                        ids.add(conversation.normalizedDialogId)
                    }
                }
            }
        }
        return ids
    }

    /**
     * Keeps the order of messageTypes. The when has no else, so it must cover every MessageType
     * entry, and a new entry needs a branch here.
     */
    fun getRemoteTypes(): List<SearchMessageReq.Filter> {
        return messageTypes.map { type ->
            return@map when (type) {
                MessageType.IMAGE -> SearchMessageReq.Filter.IMAGE
                MessageType.VIDEO -> SearchMessageReq.Filter.VIDEO
                MessageType.MUSIC -> SearchMessageReq.Filter.AUDIO
                MessageType.FILE -> SearchMessageReq.Filter.FILE
                MessageType.LINK -> SearchMessageReq.Filter.LINK
            }
        }
    }

    fun getTimeDescription(): String {
        when (dateFlag) {
            DateFilter.ONE_DAY.value -> return DateFilter.ONE_DAY.getHint()
            DateFilter.ONE_WEEK.value -> return DateFilter.ONE_WEEK.getHint()
            DateFilter.THREE_MONTHS.value -> return DateFilter.THREE_MONTHS.getHint()
            DateFilter.ONE_YEAR.value -> return DateFilter.ONE_YEAR.getHint()
            // Custom ranges: with no bounds set the result is empty, and with only the end set it
            // shows the end date. With only the start set, or equal bounds, it shows one date;
            // otherwise it shows "start - end".
            DateFilter.CUSTOM.value -> {
                if (startDate == -1L && endDate == -1L) return ""
                if (startDate == -1L) {
                    return getTime(endDate)
                }
                if (endDate == -1L || startDate == endDate) {
                    return getTime(startDate)
                }
                return "${getTime(startDate)} - ${getTime(endDate)}"
            }
        }
        // Any flag not matched above, including unknown values, shows the NOT_SET hint.
        return DateFilter.NOT_SET.getHint()
    }

    /**
     * The pair is (newer bound, older bound). For example, ONE_WEEK yields (serverTime, serverTime
     * - 7 * ONE_DAY_MILLIS). Custom and any other unlisted flag return (endDate, startDate), which
     * may still hold -1.
     */
    fun getTimeRange(): Pair<Long?, Long?> {
        val serverTime = TcpClient.getInstance(CurrentUser.getUserId()).serverTime
        return when (dateFlag) {
            DateFilter.ONE_DAY.value -> Pair(serverTime, serverTime - ONE_DAY_MILLIS)
            DateFilter.ONE_WEEK.value -> Pair(serverTime, serverTime - ONE_DAY_MILLIS * 7)
            DateFilter.THREE_MONTHS.value -> Pair(serverTime, serverTime - ONE_DAY_MILLIS * 90)
            DateFilter.ONE_YEAR.value -> Pair(serverTime, serverTime - ONE_DAY_MILLIS * 365)
            DateFilter.NOT_SET.value -> Pair(null, null)
            else -> Pair(endDate, startDate)
        }
    }

    /**
     * Returns the Conversation objects, not ids, of the selected dialogs that are topic
     * categories. Unresolved ids are skipped.
     */
    fun getTopicGroupDialogIds(): ArrayList<Conversation> {
        val ids = ArrayList<Conversation>()
        val router = ConversationRouter.getInstance(CurrentUser.getUserId())
        dialogIds.forEach {
            val conversation = router.getConversation(it, true)
            if (conversation != null) {
                if (conversation.isTopicCategoryDialog()) {
                    ids.add(conversation)
                }
            }
        }
        return ids
    }

    /**
     * Joins hints with a bare comma in list order, giving an empty string when no types are
     * selected.
     */
    fun getTypesDescription(): String {
        val sb = StringBuilder()
        messageTypes.forEachIndexed { index, type ->
            if (index > 0) {
                sb.append(",")
            }
            sb.append(type.hint)
        }
        return sb.toString()
    }

    private fun getTime(time: Long): String {
        return CooldownFormatter.format(time, "MM/dd/yyyy")
    }

    /**
     * The date counts as unset only when dateFlag is exactly -1. uuid, name, startDate and endDate
     * are not checked.
     */
    fun isEmpty(): Boolean {
        return seders.isEmpty() && dialogIds.isEmpty() && dateFlag == -1 && mentioneds.isEmpty() && messageTypes.isEmpty()
    }

    /**
     * Rebuilds the list from the selected full-text type values in the fixed order FILE, LINK,
     * IMAGE, VIDEO, MUSIC, whatever the set's order. Values matching no type are ignored.
     */
    fun replaceMessageType(selectedType: HashSet<Int>) {
        messageTypes.clear()
        if (selectedType.contains(MessageType.FILE.type.value)) {
            messageTypes.add(MessageType.FILE)
        }
        if (selectedType.contains(MessageType.LINK.type.value)) {
            messageTypes.add(MessageType.LINK)
        }
        if (selectedType.contains(MessageType.IMAGE.type.value)) {
            messageTypes.add(MessageType.IMAGE)
        }
        if (selectedType.contains(MessageType.VIDEO.type.value)) {
            messageTypes.add(MessageType.VIDEO)
        }
        if (selectedType.contains(MessageType.MUSIC.type.value)) {
            messageTypes.add(MessageType.MUSIC)
        }
    }

    /**
     * Compares lists on sorted copies, so order doesn't matter but duplicate counts do. uuid, name
     * and updateTime are ignored.
     */
    fun sameWith(filter: SearchFilter): Boolean {
        if (dateFlag != filter.dateFlag) return false
        if (startDate != filter.startDate) return false
        if (endDate != filter.endDate) return false
        if (seders.sorted() != filter.seders.sorted()) return false
        if (dialogIds.sorted() != filter.dialogIds.sorted()) return false
        if (mentioneds.sorted() != filter.mentioneds.sorted()) return false
        if (messageTypes.sorted() != filter.messageTypes.sorted()) return false
        return true
    }

    fun setDate(flag: Int, startDate: Long, endDate: Long) {
        // A custom flag with both bounds at -1 is stored as NOT_SET. The given bounds are saved
        // either way.
        dateFlag = if (flag == DateFilter.CUSTOM.value) {
            if (startDate == -1L && endDate == -1L)
                DateFilter.NOT_SET.value
            else
                flag
        } else {
            flag
        }
        this.startDate = startDate
        this.endDate = endDate
    }

    companion object {
        var MAX_LENGTH: Int = 24
    }
}
