package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

/**
 * 通知消息限制变化（skipCount、topicCount）
 */
class MessageLimitObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.MessageLimitListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onMessageLimitChanged(
            conversation.normalizedDialogId,
            conversation.skipCount,
            conversation.topicCount
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.MessageLimitListener
}
