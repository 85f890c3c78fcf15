/*
 * Builds a short text summary of the conversations that carry a label. loadLabelDescription
 * fetches the label's dialog ids and keeps the conversations the router returns with isHasMessage
 * false. It then reports their count and a comma-joined list of at most limit names.
 * shortConversationName trims long names by display width, counting emoji and matched CJK-range
 * characters as two units, and keeps the results in a 100-entry LRU cache keyed by the full name.
 */
package com.im.chat.label.ui

import android.text.TextUtils
import android.util.LruCache
import com.zenlenix.database.Conversation
import com.im.R
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.emoji.EmojiUtils2.EmojiRange
import com.im.chat.label.LabelManger
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.getStringWithArgs

/**
 * Zero count with an empty description, shared by every caller.
 */
private val EMPTY_DESCRIPTION = 0 to ""
fun getEmptyDescription(): Pair<Int, String> {
    return EMPTY_DESCRIPTION
}

private val shortNameCache = LruCache<String, String>(100)
/**
 * shortConversationName counts characters in this range as two width units and all others as one.
 */
private val CJK_CHAR_PATTERN = Regex("[\u0391-\uFFE5]")

private val Pair<Int, String>.dialogCount: Int
    get() = first

private val Pair<Int, String>.dialogDescription: String
    get() = second

private val EmojiRange.emoji: CharSequence
    get() = text

private val EmojiRange.length: Int
    get() = end - start

fun LabelManger.loadLabelDescription(
    labelId: String,
    limit: Int = 30,
    onResult: (Int, String) -> Unit
) {
    fetchDialogIdsByLabel(labelId) { dialogIds ->
        //稍微拼接一下
        val router = ConversationRouter.getInstance(userId)
        val dataSource =
            dialogIds.mapNotNull {
                // A conversation is kept only when it exists and isHasMessage is exactly false; a
                // null lookup or true drops it.
                router.queryConversation(it, true).run {
                    if (this?.isHasMessage == false) this else null
                }
            }

        // Only the first limit names are joined, but the count reported below is the full size.
        // For example, with limit 2 over A, B and C, the result is 3 and "A, B".
        val desc = dataSource.take(limit).fold("") { acc, conversation ->
            val name = when {
                conversation.isSelfChat -> getStringWithArgs(R.string.my_storage)
                !TextUtils.isEmpty(conversation.conversationName) -> {
                    conversation.shortConversationName()
                }
                conversation.isGroupChat -> getStringWithArgs(R.string.contact_type_group)
                else -> getStringWithArgs(R.string.contact_type_p2p)
            }
            if (TextUtils.isEmpty(acc)) "$name" else "$acc, $name"
        }
        // 个数用总数,头像名字用前n个的
        onResult(dataSource.size, desc)
    }
}

private fun Conversation.shortConversationName(): String {
    // Names shorter than five chars are returned unchanged; longer ones come from the cache or are
    // rebuilt and then cached.
    if (this.conversationName.length < 5) {
        return this.conversationName
    }
    //先从缓存加载一下
    if (!TextUtils.isEmpty(shortNameCache[this.conversationName])) {
        return shortNameCache[this.conversationName]
    }
    // Maps each emoji's start index to its range, so the scan can copy a whole emoji and jump past
    // all of its chars.
    val emojis =
        EmojiUtils2.getEmojiRangeList(this.conversationName, 0, this.conversationName.length)
            .associateBy {
                it.start
            }
    return buildString {
        var size = 0
        val chars = conversationName.toCharArray()
        var i = 0
        while (i < chars.size) {
            // Width is checked before each item is added. So nine units followed by a CJK char
            // gives eleven before the ellipsis is added, and a name that ends before reaching ten
            // gets no ellipsis.
            if (size >= 10) {
                append("...")
                break
            }
            if (emojis.containsKey(i)) {
                val emoji = emojis[i]!!
                this.append(emoji.emoji)
                // Each emoji costs two units, however many chars it spans.
                size += 2
                i += emoji.length
            } else {
                val char = chars[i]
                size += if (char.toString().matches(CJK_CHAR_PATTERN)) {
                    2
                } else {
                    1
                }
                this.append(char)
                i++
            }
        }
    }.also {
        shortNameCache.put(this.conversationName, it)
    }
}
