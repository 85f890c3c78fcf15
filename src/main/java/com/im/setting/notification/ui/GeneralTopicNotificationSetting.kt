/*
 * Presents a general topic Conversation as a GroupException NotificationsSetting, taking uid from
 * its userId and tid from its readTime, with no row notice. belongsToTopic is always true, so
 * excludeTopicSettings drops it. enable is read live from the conversation store and is true
 * unless the stored conversation is muted, including when it is not found.
 */
package com.im.setting.notification.ui

import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting
import com.im.chat.recent.ConversationRouter
import com.im.setting.notification.model.NotificationsSetting

internal class GeneralTopicNotificationSetting(
    private val generalTopicConversation: Conversation
) : NotificationsSetting(
    type = RowNotificationSetting.Type.GroupException,
    uid = generalTopicConversation.userId,
    tid = generalTopicConversation.readTime,
    rowNotice = null
) {
    override val belongsToTopic get() = true

    override val conversation: Conversation
        get() = generalTopicConversation

    override var enable: Boolean
        get() = !(ConversationRouter
            .getConversationStore(uid)
            .getConversation(generalTopicConversation.normalizedDialogId, false)
            ?.isMutedState ?: false)
        set(value) {
        }
}
