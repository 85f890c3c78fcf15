/*
 * Keeps the exception entries whose conversation resolves for the given user, has no messages by
 * isHasMessage and is not a topic conversation, in the original order.
 */
package com.im.setting.notification.ui

import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager

fun List<ExceptionMentionManager.ExceptionMentionConversation>.filterConversations(uid:Long):List<ExceptionMentionManager.ExceptionMentionConversation>{
    val result = mutableListOf<ExceptionMentionManager.ExceptionMentionConversation>()
    for (item in this) {
        val conversation = with(ConversationMuteHelper) { item.getConversation(uid) }
        // Entries whose conversation lookup returns null are dropped.
        if (conversation != null && !conversation.isHasMessage() && !conversation.isTopicConversation()) {
            result.add(item)
        }
    }
    return result
}
