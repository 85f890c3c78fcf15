/*
 * Keeps preview text for discussion threads, one cache per dialog and thread root, built from the
 * last messages of each thread. loadCache creates a MessageCache, and each new cache looks up its
 * discussion row on a background task. It then queues a load-last window task that reports back to
 * the cache's onLoadHistoryMsg. That callback groups the messages into preview rows off the UI
 * thread, swaps them into contents on the UI thread, bumps version and notifies listeners. The
 * storage registers with MsgCenter on construction so that edits and discussion changes refresh
 * matching caches, and release undoes this and drops every cache.
 */
package com.im.chat.chatwindow.controller.others

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Pair
import com.zenlenix.database.Conversation
import com.zenlenix.database.RowDiscussion
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.chatwindow.controller.message.MessageObject
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.discussion.DiscussionChangeSet
import com.im.chat.discussion.DiscussionManager
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.message.imMsgCenter.ChatMsgLoader
import com.im.chat.message.imMsgCenter.LoadMsgFromChatWindowTask
import com.im.chat.message.imMsgCenter.MsgCenter
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.lorrotor.components.ScalarView
import com.lorrotor.utilities.BaseAndroidUtilities
import com.lorrotor.utilities.Utilities
import java.util.concurrent.ConcurrentHashMap

/**
 * Registers itself as a MsgCenter listener in init, so each instance needs a matching release()
 * call.
 */
class ThreadStorage(var accountId: Long) : MsgCenter.MsgCenterListener(null) {

    //<dialogId, <topMessageId, MessageCache>>
    private val caches = ConcurrentHashMap<String, ConcurrentHashMap<Long, MessageCache>>()

    init {
        MsgCenter.getInstance(accountId, false).addOnMsgCenterListener(this)
    }

    /**
     * The lookup and insert are not atomic together; this is only called from loadCache inside
     * synchronized(this), so two callers cannot create two inner maps for one dialog.
     */
    private fun getCacheMap(dialogId: String): ConcurrentHashMap<Long, MessageCache> {
        var tCaches = caches[dialogId]
        if (tCaches == null) {
            tCaches = ConcurrentHashMap()
            caches[dialogId] = tCaches
        }
        return tCaches
    }

    /**
     * The first call for a (dialogId, topMessageId) pair builds a MessageCache, whose init starts
     * loading at once. Later calls return the same instance and do not reload.
     */
    fun loadCache(dialogId: String, topMessageId: Long): MessageCache {
        synchronized(this) {
            val cacheMap = getCacheMap(dialogId)
            return cacheMap.getOrPut(topMessageId) { MessageCache(dialogId, topMessageId) }
        }
    }

    /**
     * One preview row, either a single message or a bundle of messages. msgId is the server id of
     * the message, or of the first message of the bundle, and updateMessage matches rows by it.
     */
    inner class CacheData(
        var charSequence: CharSequence, var fromUserId: Int, var privacy: Boolean,
        var forwardUserNick: String, val msgId: Long
    )

    /**
     * Implements HistoryMsgCallback so that loadLastMessages can hand itself to the window task as
     * the receiver of results.
     */
    inner class MessageCache(var dialogId: String, var topMessageId: Long) : MsgCenter.HistoryMsgCallback {

        /**
         * Incremented on every applied reload and on every updateMessage call with non-empty
         * contents, even when no row matches.
         */
        var version = 0
        /**
         * A plain ArrayList with no locking; onResult iterates it on the UI thread.
         */
        internal val listeners = ArrayList<CacheListener>()

        /**
         * Rows are stored in the reverse of the order msgList delivered them, because each row is
         * inserted at index 0.
         */
        val contents = ArrayList<CacheData>()

        init {
            startLoad()
        }

        fun addListener(listener: CacheListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: CacheListener) {
            listeners.remove(listener)
        }

        override fun onLoadHistoryMsg(
            isSecondTask: Any?,
            hasMore: Boolean,
            hasDidEnd: Boolean, hasLast: Boolean,
            msgList: MutableList<DefaultImplMessage>,
            throwable: Throwable?
        ) {
            Utilities.d("thread storage load", topMessageId, msgList.size)
            // A failed load that brought no messages leaves the previous contents untouched. A
            // throwable that comes with messages is still processed.
            if (throwable != null && msgList.isEmpty()) {
                return
            }
            // run builds the rows from a snapshot, and its return value is handed to onResult,
            // which applies it on the UI thread.
            object : TaskRunner.TaskCallback() {

                override fun onInterrupted(result: Any?) {

                }

                override fun onResult(result: Any?) {
                    BaseAndroidUtilities.runOnUiThread {
                        val result = result as ArrayList<CacheData>?
                        if (result != null) {
                            // Replaces the whole list, then notifies with -1 to mean that
                            // everything changed; updateMessage passes a real index instead.
                            version++
                            contents.clear()
                            contents.addAll(result)
                            for (listener in listeners) {
                                listener.onThreadUpdate(-1)
                            }
                        }
                    }
                }

                override fun run(data: Any?): Any {
                    val tempResult = ArrayList<CacheData>()
                    val existIds = HashSet<String>()
                    val tempList = ArrayList<DefaultImplMessage>()
                    // Sets the shared paint to the 14dp text size before replaceEmoji uses it
                    // below, so emoji are sized for that text.
                    ScalarView.getPaint().textSize = BaseLayout.getDp14().toFloat()
                    // Starts empty so the first message can never count as the end of a previous
                    // bundle, because a flush on a changed bundleId also needs lastBundleId to be
                    // non-empty.
                    var lastBundleId: String? = ""
                    // Iterates a copy, so later changes to msgList do not disturb this loop.
                    val srcList = msgList.toList()

                    for (msg in srcList) {
                        // Skips the thread's own root message, which has the server id
                        // topMessageId and a subId of 0.
                        if (topMessageId == msg.msgServerId && msg.subId == 0L) {
                            continue
                        }
                        // Drops repeated uuids, so each message appears at most once.
                        if (!existIds.add(msg.uuid)) {
                            continue
                        }
                        // Flushes the pending group when this message has no bundleId, or when its
                        // bundleId differs from a non-empty previous one. For example, ids A, A,
                        // "", B, B, C give rows [A,A], "", [B,B] and [C], stored as C, B, "", A.
                        if (TextUtils.isEmpty(msg.bundleId) || !TextUtils.equals(
                                lastBundleId, msg.bundleId
                            ) && !TextUtils.isEmpty(lastBundleId)
                        ) {
                            if (tempList.isNotEmpty()) {
                                val cacheData = CacheData(
                                    SpannableStringBuilder(),
                                    tempList[0].fromUserId.toInt(),
                                    MessageObject.isNormalPrivacy(tempList[0]),
                                    MessageObject.getForwardUserNick(tempList[0]),
                                    tempList[0].msgServerId
                                )
                                // Joins the previews of at most the first three messages. The
                                // forward flag is true only for a one-message group.
                                for (index in 0 until minOf(3, tempList.size)) {
                                    //combine bundle
                                    val msg = tempList[index]
                                    val forward = tempList.size == 1
                                    val previewText = ChatMessageUtils.buildPreviewText(msg, true, forward)
                                    cacheData.charSequence = (cacheData.charSequence as SpannableStringBuilder).append(
                                        EmojiUtils2.replaceEmoji(previewText, ScalarView.getPaint(), false)
                                    )
                                }

                                if (tempList.size > 3) {
                                    cacheData.charSequence = (cacheData.charSequence as SpannableStringBuilder).append("...")
                                }

                                // A group of 5 gives three previews, then "...", then a space and
                                // the count string formatted with 5.
                                if (tempList.size > 1) {
                                    cacheData.charSequence =
                                        (cacheData.charSequence as SpannableStringBuilder).append(" ")
                                            .append(
                                                ChatThemeUtils.getFormattedString(
                                                    R.string.count_item,
                                                    tempList.size
                                                )
                                            )
                                }
                                tempResult.add(0, cacheData)
                                tempList.clear()
                            }

                            // A message without a bundleId always becomes its own row; otherwise
                            // it starts the next group.
                            if (TextUtils.isEmpty(msg.bundleId)) {
                                var cacheData = CacheData(
                                    EmojiUtils2.replaceEmoji(
                                        ChatMessageUtils.buildPreviewText(msg, true, true),
                                        ScalarView.getPaint(),
                                        false
                                    ),
                                    msg.fromUserId.toInt(),
                                    MessageObject.isNormalPrivacy(msg),
                                    MessageObject.getForwardUserNick(msg),
                                    msg.msgServerId
                                )
                                tempResult.add(0, cacheData);
                            } else {
                                tempList.add(msg)
                            }
                        } else {
                            tempList.add(msg)
                        }
                        lastBundleId = msg.bundleId
                    }
                    // Flushes the trailing group with the same formatting as inside the loop; the
                    // two blocks must change together.
                    if (tempList.isNotEmpty()) {
                        val cacheData = CacheData(
                            SpannableStringBuilder(),
                            tempList[0].fromUserId.toInt(),
                            MessageObject.isNormalPrivacy(tempList[0]),
                            MessageObject.getForwardUserNick(tempList[0]),
                            tempList[0].msgServerId
                        )
                        for (index in 0 until minOf(3, tempList.size)) {
                            //combine bundle
                            val msg = tempList[index]
                            val forward = tempList.size == 1
                            val previewText = ChatMessageUtils.buildPreviewText(msg, true, forward)
                            cacheData.charSequence = (cacheData.charSequence as SpannableStringBuilder).append(
                                EmojiUtils2.replaceEmoji(previewText, ScalarView.getPaint(), false)
                            )
                        }

                        if (tempList.size > 3) {
                            cacheData.charSequence = (cacheData.charSequence as SpannableStringBuilder).append("...")
                        }

                        if (tempList.size > 1) {
                            cacheData.charSequence =
                                (cacheData.charSequence as SpannableStringBuilder).append(" ")
                                    .append(ChatThemeUtils.getFormattedString(R.string.count_item, tempList.size))
                        }
                        tempResult.add(0, cacheData)
                        tempList.clear()
                    }
                    return tempResult
                }
            }.start()
        }

        /**
         * Does nothing before the first load result has arrived. Only rows for bundle-less
         * messages are rebuilt, and bundled rows keep their old text. The loop stops at the first
         * row with a matching msgId and reports that row's index.
         */
        fun updateMessage(msg: DefaultImplMessage) {
            if (contents.isEmpty()) {
                return
            }
            version++
            for ((index, item) in contents.withIndex()) {
                if (item.msgId == msg.msgServerId) {
                    if (TextUtils.isEmpty(msg.bundleId)) {
                        item.charSequence = EmojiUtils2.replaceEmoji(
                            ChatMessageUtils.buildPreviewText(msg, true, true),
                            ScalarView.getPaint(),
                            false
                        )
                        for (listener in listeners) {
                            listener.onThreadUpdate(index)
                        }
                    }
                    break
                }
            }
        }

        /**
         * Passes this cache as the callback, so the loaded messages come back through
         * onLoadHistoryMsg. preferServer is set before the task is queued.
         */
        internal fun loadLastMessages(openSession: Conversation, item: RowDiscussion) {
            val loadMsgTask = LoadMsgFromChatWindowTask(
                LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast,
                openSession,
                item.minReadMessageId,
                item.totalCount,
                openSession.lastMessageIdMax,
                0,
                null,
                0,
                5,
                false,
                false,
                null,
                this
            )
            loadMsgTask.preferServer = true
            ChatMsgLoader.getInstance(accountId).putWindowTask(loadMsgTask)
        }

        /**
         * If the discussion row is not found, nothing is queued and contents stay as they are.
         * onResult is empty because results arrive through the history callback instead.
         * updateDiscussion calls this again to reload an existing cache.
         */
        fun startLoad() {
            object : TaskRunner.TaskCallback() {

                override fun onInterrupted(result: Any?) {

                }

                override fun onResult(result: Any?) {

                }

                override fun run(data: Any?): Any? {
                    val item = DiscussionManager.getInstance(accountId)
                        .getDiscussion(dialogId, topMessageId)
                    if (item != null) {
                        val openSession = ConversationRouter.getInstance(accountId)
                            .getConversation(
                                item.dialogId,
                                false
                            )
                        loadLastMessages(openSession, item)
                    }
                    return null;

                }
            }.start()
        }

    }

    /**
     * Caches already held by callers keep their data, but loadCache will build new ones after
     * this.
     */
    fun release() {
        caches.clear()
        MsgCenter.getInstance(accountId, false).removeOnMsgCenterListener(this)
    }

    /**
     * Routes a successful edit through the same path as any other edit.
     */
    override fun editMsgSuccess(editMsg: DefaultImplMessage) {
        onMsgEdited(editMsg)
    }

    override fun onMsgEdited(editMsg: DefaultImplMessage) {
        // Root messages are left out of previews (see run), so editing them changes nothing here.
        if (editMsg.extendDataBean.isTopMsg) {
            return
        }
        if (editMsg.discussionId > 0) {
            // May create a new cache, which starts a load; updateMessage then returns at once
            // because the new cache's contents are still empty.
            val cache = loadCache(editMsg.dialogId, editMsg.discussionId)
            cache.updateMessage(editMsg)
        }
    }

    /**
     * Reloads when a cache exists under the row's dialogId keyed by minReadMessageId, or when that
     * dialog is open in a chat session (m.third). Even then, it acts only if the change set
     * reports a changed count. A null pair or a null member returns without doing anything.
     */
    override fun updateDiscussion(discussion: Pair<DiscussionChangeSet, RowDiscussion>?) {
        var isReloadRec =
            discussion?.second?.let { caches[it.dialogId]?.containsKey(it.minReadMessageId) }
                ?: false
        if (!isReloadRec) {
            val openedSessionList = BaseUI.getOpenChatSessions()
            if (openedSessionList != null) {
                for (m in openedSessionList) {
                    val dialogId = m.third
                    if (TextUtils.equals(dialogId, discussion?.second?.dialogId)) {
                        isReloadRec = true
                        break
                    }
                }
            }
        }
        if (isReloadRec) {
            if (discussion?.second == null || discussion?.first == null) {
                return
            }
            if (discussion.first?.isCountChanged() == true) {
                val cache =
                    loadCache(discussion.second!!.dialogId, discussion.second!!.minReadMessageId)
                cache.startLoad()
            }
        }
    }

    /**
     * Ignores a null or empty list and otherwise applies updateDiscussion to each pair in order.
     */
    override fun updateDiscussions(discussionList: ArrayList<Pair<DiscussionChangeSet, RowDiscussion>>?) {
        if (discussionList == null || discussionList.isEmpty()) {
            return
        }
        for (t in 0 until discussionList.size) {
            updateDiscussion(discussionList[t])
        }
    }

    /**
     * pos is -1 after a full reload, otherwise the index in contents of the updated row.
     */
    fun interface CacheListener {
        fun onThreadUpdate(pos: Int)
    }
}
