/*
 * Notification data for someone reacting with an emoji to a message, built on DialogNoticeBean.
 * The texts depend on shouldNotify: when it is true only the emoji is mentioned, otherwise the
 * reacted message's display text is included too. buildNotification assembles a MessagingStyle
 * with the current user and the reacting sender. senderName must be assigned before calling it,
 * while senderBitmap falls back to largeIcon.
 */
package com.im.common.notice.bean

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.ConversationUtils
import com.im.common.media.HeadImageManager
import com.im.common.util.BitmapUtil
import com.im.main.CurrentUser
import com.im.setting.notification.model.MessageNoticeSetting
import com.im.user.uinfo.UserAccountManager2
import java.util.regex.Pattern

/**
 * 表情回应提醒
 */
class EmojiReplyNoticeBean(
        conversation: Conversation,
        var message: DefaultImplMessage,
        var senderId: Long,
        var reactionEmoji: String,
        setting: MessageNoticeSetting
) : DialogNoticeBean(conversation, setting, false) {
    /**
     * 回复者名称
     */
    lateinit var senderName: String
    /**
     * 回复者图标
     */
    lateinit var senderBitmap: Bitmap

    fun buildNotification(): NotificationCompat.Style {
        // The own icon is looked up in the head image cache with conversationId as the id, so
        // conversationId must parse as an Int here or toInt throws.
        val iconCompat = IconCompat.createWithBitmap(BitmapUtil.drawableToBitmap(HeadImageManager.getInstance().getUserHeadDrawableInCache(conversationId, conversationId.toInt(), CurrentUser.getUserAddress())))
        val user = Person.Builder().setIcon(iconCompat).setName(UserAccountManager2.getInstance().nick2 ?: "").build()
        val style = NotificationCompat.MessagingStyle(user)
        style.conversationTitle = title
        style.isGroupConversation = isGroupChat
        val icon: IconCompat = IconCompat.createWithBitmap(if (::senderBitmap.isInitialized) senderBitmap else largeIcon)
        val other = Person.Builder().setIcon(icon).setName(senderName).build()
        style.addMessage(getContentTitle(), `when`, other)
        return style
    }

    override fun hasUnreadMessage(): Boolean {
        // Unread means the conversation's copied topic message ids contain this message's id
        // narrowed to Int; a null list counts as read.
        return conversation.topicMessageIdsCopy?.contains(message.msgServerId.toInt()) == true
    }

    override fun buildText(textSize: Float): CharSequence {
        return if (shouldNotify()) {
            ApplicationUtil.getResStringFormatted(R.string.emoji_reply_tip_02, reactionEmoji)
        } else {
            val format = ApplicationUtil.getResString(R.string.emoji_reply_tip)
            val builder = SpannableStringBuilder()
            // Splits the format at each %s or %n$s placeholder. Index 2 is read, so the string
            // must hold two placeholders, with the emoji and then the message text placed between
            // the pieces.
            val stringPaddings: List<String> = format.split(Pattern.compile("%([\\d]*\\$)*(s)"))
            builder.append(stringPaddings[0])
            builder.append(reactionEmoji)
            builder.append(stringPaddings[1])
            builder.append(ConversationUtils.getDisplayText(conversation, message, 2))
            builder.append(stringPaddings[2])
            builder
        }
    }

    /**
     * 标题
     */
    override fun getContentTitle(): String {
        return if (shouldNotify()) {
            ApplicationUtil.getResStringFormatted(R.string.emoji_reply_tip_02, reactionEmoji)
        } else {
            // Same wording as the second branch of buildText but as a plain formatted string,
            // using display-text mode 1 rather than 2.
            ApplicationUtil.getResStringFormatted(R.string.emoji_reply_tip, reactionEmoji, ConversationUtils.getDisplayText(conversation, message, 1))
        }
    }

    override fun getMessageId(): Long {
        return message.msgServerId
    }

    /**
     * 是否只弹过一次
     */
    override fun isOnlyAlertOnce(): Boolean {
        return true
    }
}
