@file:JvmName("RecentConversationKt")

package com.im.chat.recent

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import com.im.chat.qiuckreply.QuickReplyHelper
import com.im.common.activity.BaseUI
import com.lorrotor.ui.fits.FitsMode
import com.zenlenix.database.Conversation
import com.zenlenix.database.TopicCategory
import com.zenlenix.database.TopicCategoryInfo
import im.TopicMetadata

/*
 * Kotlin helpers of a Conversation: its topics and their parent group, its restrict-mode bits and
 * the names shown for it.
 */

private fun store(conversation: Conversation) = ConversationRouter.getConversationStore(conversation.userId)

/** Dialogs of the quick-reply editor are served by the quick-reply engine, not the chat store. */
fun isQuickReplyId(dialogId: String?): Boolean = QuickReplyHelper.isQuickReplyDialog(dialogId)

fun findConversation(dialogId: String?, userId: Long): Conversation? =
    if (TextUtils.isEmpty(dialogId)) null else ConversationRouter.getInstance(userId).getConversation(dialogId, true)

fun resolveConversation(dialogId: String?, userId: Long): Conversation? = findConversation(dialogId, userId)

/** The group a topic belongs to; a chat that is no topic is its own root. */
fun resolveRootConversation(conversation: Conversation?): Conversation? {
    if (conversation == null || !conversation.isTopicConversation) return conversation
    return ConversationRouter.getInstance(conversation.userId).getConversation(conversation.parentDialogId, true)
}

// Restrict mode: bit 12 forbids copy and forward, bit 13 saving media, bit 14 screenshots.
@get:JvmName("isStatusBit12Clear")
val Conversation.isStatusBit12Clear: Boolean get() = (flags and (1 shl 12)) == 0

@JvmName("statusBit12Clear")
fun Conversation.isStatusBit12Clear(): Boolean = isStatusBit12Clear

@JvmName("statusBit12ClearOf")
fun isStatusBit12Clear(conversation: Conversation): Boolean = conversation.isStatusBit12Clear

@get:JvmName("isStatusBit13Clear")
val Conversation.isStatusBit13Clear: Boolean get() = (flags and (1 shl 13)) == 0

@JvmName("statusBit13Clear")
fun Conversation.isStatusBit13Clear(): Boolean = isStatusBit13Clear

@JvmName("statusBit13ClearOf")
fun isStatusBit13Clear(conversation: Conversation): Boolean = conversation.isStatusBit13Clear

@get:JvmName("isStatusBit14Clear")
val Conversation.isStatusBit14Clear: Boolean get() = (flags and (1 shl 14)) == 0

@JvmName("statusBit14Clear")
fun Conversation.isStatusBit14Clear(): Boolean = isStatusBit14Clear

@JvmName("statusBit14ClearOf")
fun isStatusBit14Clear(conversation: Conversation): Boolean = conversation.isStatusBit14Clear

@get:JvmName("isTeamConversation")
val Conversation.isTeamConversation: Boolean get() = isGroupChat

@JvmName("teamConversation")
fun Conversation.isTeamConversation(): Boolean = isGroupChat

/** A topic's own name; any other chat shows its display name. */
fun Conversation.getConversationName(): String =
    if (isTopicConversation && !TextUtils.isEmpty(displayName)) displayName else ConversationManager.getDisplayName(this)

@JvmName("conversationNameOf")
fun getConversationName(conversation: Conversation?): String =
    conversation?.getConversationName() ?: ""

fun getTopicTitle(conversation: Conversation): String = conversation.getConversationName()

fun getThreadName(conversation: Conversation): String = conversation.getConversationName()

/** Opens the chat in the screen the context belongs to. */
fun Conversation.openConversation(context: Context) {
    (context as? BaseUI)?.openConversation(this, FitsMode.NORMAL, 0L, 0L, null)
}

/** The topics of a group, by topic id. */
fun Conversation.getTopicsMap(): Map<String, Conversation> =
    store(this).getTopicHelper().getTopics(normalizedDialogId)

fun getTopicConversations(conversation: Conversation): Map<String, Conversation> = conversation.getTopicsMap()

/** The topics of a group by category id. */
fun Conversation.getTopicsByParent(): Map<String, List<Conversation>> =
    store(this).getTopicHelper().groupTopicsByCategory(normalizedDialogId)

/** The topic with the newest message. */
fun getLatestTopic(conversation: Conversation): Conversation? =
    conversation.getTopicsMap().values.maxByOrNull { it.lastActivityTime }

/** The topic whose message the group row shows: the newest unread one, else the newest. */
fun getShowMsgTopic(conversation: Conversation): Conversation? {
    val topics = conversation.getTopicsMap().values
    return topics.filter { it.hasUnreadMessages() }.maxByOrNull { it.lastActivityTime }
        ?: topics.maxByOrNull { it.lastActivityTime }
}

fun findTopicMatching(conversation: Conversation, predicate: (Conversation) -> Boolean?): Conversation? =
    conversation.getTopicsMap().values.sortedByDescending { it.lastActivityTime }.firstOrNull { predicate(it) == true }

/** A chat with its own label in the list: the saved messages and the official notices. */
fun isDialogDisplayed(conversation: Conversation): Boolean = conversation.isSelfChat || conversation.isSystemChat

fun getUnreadBadgeText(conversation: Conversation): String {
    val count = conversation.unreadCount
    return if (count > 999) "999+" else if (count > 0) count.toString() else ""
}

/** "topic (group)", the group part cut to fit the width. */
fun joinTopicPath(conversation: Conversation, name: String?, paint: Paint, width: Float): String {
    val root = resolveRootConversation(conversation)
    if (!conversation.isTopicConversation || root == null) return name ?: ""
    val parent = TextUtils.ellipsize(ConversationManager.getDisplayName(root), android.text.TextPaint(paint), width, TextUtils.TruncateAt.END)
    return "${name ?: ""} ($parent)"
}

fun getFullNameWithTopic(conversation: Conversation, name: String?, paint: Paint, width: Float): String =
    joinTopicPath(conversation, name, paint, width)

fun toCategoryInfo(metadata: TopicMetadata): TopicCategoryInfo =
    TopicCategoryInfo(metadata.dialogId, metadata.categories.categoriesList.map { TopicCategory(it.id, it.name) }.toMutableList())
