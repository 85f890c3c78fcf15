package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

/**
 * 通知发送失败消息数量变化
 */
class SendFailMessageObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.SnoozeListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onSnoozeChanged(
            conversation.normalizedDialogId,
            conversation.sendFailList.size
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.SnoozeListener
}
