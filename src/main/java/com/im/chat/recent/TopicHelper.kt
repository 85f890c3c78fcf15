/*
 * Keeps an in-memory cache of topic conversations and passes topic operations on to a
 * TopicNetworkClient. Two maps hold the cache: conversationMap finds a topic by its own dialogId,
 * and topicGroups keeps each parent dialog's topics in insertion order. loadTopicGroup fills both
 * maps, and reloadTopicGroups feeds it rows read from the database. Readers use getTopics, which
 * copies a group while holding the same lock that loadTopicGroup takes for its writes. The two
 * flag updaters scan a parent's topics, write the result into the parent's localData, and persist
 * it through the manager only when the flag changes.
 */
package com.im.chat.recent

import android.text.TextUtils
import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory
import com.zenlenix.utils.LogUtils
import com.im.chat.recent.net.TopicNetworkClient
import im.TopicMetadata
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class TopicHelper(private val manager : ConversationManager2) {

    /**
     * Built on first use and keyed by the manager's userId, so every request goes out as that
     * user.
     */
    private val reqManager by lazy { TopicNetworkClient(manager.userId) }

    // topic dialogId => Conversation
    private val conversationMap = ConcurrentHashMap<String, Conversation>()
	
	// parent dialogId => topics
	private val topicGroups: ConcurrentHashMap<String, LinkedHashMap<String, Conversation>> = ConcurrentHashMap()

    fun setTopicCategory(dialogId: String, topicCategory : TopicCategory,
						 onCallback : CallbackUtils.Callback2<Int>? = null) {

        // The category is converted to its proto form first, while setTopicCategories below passes
        // its list as it is.
        reqManager.setTopicCategory(dialogId, toCategoryProto(topicCategory), onCallback)
    }

    fun removeTopicCategory(dialogId: String, categoryId : String,
							onCallback : CallbackUtils.Callback2<Int>? = null) {
        reqManager.removeTopicCategory(dialogId, categoryId, onCallback)
    }

    fun setTopicReadPosition(topicId : String, categoryId : String, readPosition : Long,
							 onCallback : CallbackUtils.Callback2<Int>? = null) {
        reqManager.setTopicReadPosition(topicId, categoryId, readPosition, onCallback)
    }

    fun setTopicCategories(dialogId : String,
                           categories: List<TopicCategory>,
                           onCallback : CallbackUtils.Callback2<Int>? = null) {

        reqManager.setTopicCategories(dialogId, categories, onCallback)
    }

    fun createTopic(dialogId: String, name: String, categoryId : String = "",
                    onCallback : CallbackUtils.Callback2<Int>? = null) {

        reqManager.setTopicAlias(dialogId, name, categoryId, onCallback)
    }

	fun renameTopic(topicId : String, name : String, onCallback : CallbackUtils.Callback2<Int>? = null) {
		reqManager.setTopicDraft(topicId, name, onCallback)
	}

    fun removeTopic(topicId: String, onCallback : CallbackUtils.Callback2<Int>? = null) {
        reqManager.clearTopicUnread(topicId, onCallback)
    }

    fun setTopicStatus(topicId: String, isHidden: Boolean,
                       onCallback : CallbackUtils.Callback2<Int>? = null) {

        reqManager.setTopicHidden(topicId, isHidden, onCallback)
    }

	fun setTopicOption(topicId: String, isPinned: Boolean,
					   onCallback : CallbackUtils.Callback2<Int>? = null) {

        reqManager.setTopicPinned(topicId, isPinned, onCallback)
    }

    fun setTopicTimeRange(topicId: String, startTime: Long, endTime: Long,
                          onCallback : CallbackUtils.Callback2<Int>? = null) {

        reqManager.setTopicTimeRange(topicId, startTime, endTime, onCallback)
    }

    /**
     * A null id or name becomes an empty string, so the builder never receives a null.
     */
    private fun toCategoryProto(topicCategory: TopicCategory): TopicMetadata.Category =
        TopicMetadata.Category.newBuilder().setId(topicCategory.id ?: "").setName(topicCategory.name ?: "").build()

	fun getConversation(dialogId: String) : Conversation? {
        return conversationMap[dialogId]
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while loadTopicGroup writes;
     * an unknown parent yields an empty map.
     */
    fun getTopics(parentDialogId: String): LinkedHashMap<String, Conversation> {
        synchronized(topicGroups) {
            return LinkedHashMap(topicGroups[parentDialogId] ?: HashMap())
        }
    }
	
	/**
	 * Topics with isHasMessage set are dropped, and each remaining topic is grouped by its
	 * lastMsgPreview, with "default_id" used when that is empty. For example, topics A(preview
	 * "x", time 5), B(empty, 2) and C("x", 3) give {"x": [C, A], "default_id": [B]}, and keys
	 * appear in order of first appearance.
	 */
	fun groupTopicsByCategory(parentDialogId : String) : Map<String, List<Conversation>> {
        val topics = getTopics(parentDialogId).values.filterNot { it.isHasMessage }

        val categoryMap = linkedMapOf<String, MutableList<Conversation>>()

        topics.forEach {
            val key = if (!TextUtils.isEmpty(it.lastMsgPreview))
				it.lastMsgPreview else "default_id"

            categoryMap.getOrPut(key) { mutableListOf() }.add(it)
        }

        // each category is ordered by lastNotifyTime ascending
        categoryMap.values.forEach {
            Collections.sort(it) { first, second ->
                when {
                    first.lastNotifyTime == second.lastNotifyTime -> 0
                    first.lastNotifyTime > second.lastNotifyTime -> 1
                    else -> -1
                }
            }
        }

        return categoryMap
    }

	fun reloadTopicGroups(conversations : List<Conversation?>) {
        // Only non-null topic-category dialogs are kept, so the !! below cannot fail.
        val topicIdList = conversations.filter { it != null && it.isTopicCategoryDialog() }
            .map { it!!.correctDialogId }

        if (topicIdList.isNotEmpty()) {
            val dialogs = manager.mConversationDbHelper.getTopicConversations(topicIdList)
            val categoryMap = LinkedHashMap<String, ArrayList<Conversation>>()

            dialogs.forEach {
                // Rows are grouped by previewNameOrDialogId, and each group is loaded as that
                // key's topic group.
                categoryMap.getOrPut(it.previewNameOrDialogId) { ArrayList() }.add(it)
            }

            categoryMap.forEach {
                // increaseUnread is false because these are reloaded rows, so their unread counts
                // are not added a second time.
                loadTopicGroup(it.key, it.value, false)
            }
        }
    }
	
	@JvmOverloads
	fun loadTopicGroup(dialogId : String,
					   conversations : List<Conversation>,
					   increaseUnread : Boolean = true) {

        // putIfAbsent keeps a single map per parent even if two threads get past the null check
        // together.
        if (topicGroups[dialogId] == null) {
            topicGroups.putIfAbsent(dialogId, LinkedHashMap())
        }
        val topics = topicGroups[dialogId]!!

        conversations.forEach {
            // The inner LinkedHashMap is not thread-safe, so each write takes the same lock that
            // getTopics uses to copy it.
            synchronized(topicGroups) {
                topics[it.correctDialogId] = it
            }

            conversationMap[it.correctDialogId] = it

            // An unread topic that is hidden from recents is appended to normal chat, and it is
            // counted as unread only when increaseUnread is true.
            if (ConversationManager.isUnread(it)) {
                if (ConversationManager.isRecentHidden(it)) {
                    manager.appendToNormalChat(it)
                }
				if (increaseUnread) {
                    manager.unreadManager.increaseUnread(it)
				}
            }
        }

        LogUtils.debug("ConversationManager", "load TopicGroup $dialogId, size: ${topicGroups[dialogId]!!.size}")
	}

	/**
	 * Sets the parent's topic flag when manager.isTop reports at least one of its topics, stopping
	 * at the first match. It returns true only when the stored flag actually changed; in that case
	 * the parent is saved and its unread count refreshed. It returns false for a missing parent or
	 * a parent that is not a topic-category dialog.
	 */
	fun updateTopicAitFlag(parentDialogId: String): Boolean {
        val parent = manager.getConversation(parentDialogId, true) ?: return false
        if (!parent.isTopicCategoryDialog()) {
            return false
        }

        var exist = false
        val oldExist = parent.localData.isExistTopicAit

        val iterator = getTopics(parent.correctDialogId).values.iterator()
        while (iterator.hasNext()) {
            val isAit = manager.isTop(iterator.next())
            if (isAit) {
                exist = true
                break
            }
        }

        if (oldExist != exist) {
            parent.localData.setExistTopicAit(exist)
            manager.updateConversation(parent)
            manager.setUnreadCount(parent, 11)
            return true
        }

        return false
    }
	
	/**
	 * Works like updateTopicAitFlag, but each topic is tested with hasReactedTopic and the result
	 * is kept in isExistTopicReacted.
	 */
	fun updateTopicReactedFlag(parentDialogId: String): Boolean {
        val parent = manager.getConversation(parentDialogId, true) ?: return false
        if (!parent.isTopicCategoryDialog()) {
            return false
        }

        var exist = false
        val oldExist = parent.localData.isExistTopicReacted

        val iterator = getTopics(parent.correctDialogId).values.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().hasReactedTopic()) {
                exist = true
                break
            }
        }

        if (oldExist != exist) {
            parent.localData.setExistTopicReacted(exist)
            manager.updateConversation(parent)
            manager.setUnreadCount(parent, 11)
            return true
        }
        return false
    }
}
