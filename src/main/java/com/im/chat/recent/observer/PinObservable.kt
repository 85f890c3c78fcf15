package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationManager2

/**
 * 通知会话置顶状态变化
 *
 * key 中包含 dialogId 与 folder key
 */
class PinObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.ReactedListener>(
    conversationManager = conversationManager,
    notify = { listener, key, conversation, _ ->
        val normalizedDialogId = getDialogIdFromKey(key)
        val isInTab = ConversationManager.isInTab(
            getFolderKeyFromKey(key),
            conversation
        )
        listener.onReacted(normalizedDialogId, isInTab)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.ReactedListener
}
