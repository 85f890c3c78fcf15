package com.im.setting.notification.ui

import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager

/**
 * Keeps items whose conversation is found for uid, has no messages and is not a topic. Items with
 * no conversation are dropped, and an empty list gives an empty list.
 */
fun List<ExceptionMentionManager.ExceptionConversation>.filterConversations(uid:Long):List<ExceptionMentionManager.ExceptionConversation>{
    val result = mutableListOf<ExceptionMentionManager.ExceptionConversation>()
    for (item in this) {
        val conversation = ConversationMuteHelper.getConversation(item, uid = uid)
        if (conversation != null && !conversation.isHasMessage() && !conversation.isTopicConversation()) {
            result.add(item)
        }
    }
    return result
}
