package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.zenlenix.utils.ApplicationUtil
import com.im.chat.recent.ConversationManager2

/**
 * 通知会话 snooze 状态变化
 *
 * 同时记录最近 1 秒内发生变化的 dialogId
 */
class SnoozeObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.ArchiveListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onArchiveChanged(
            conversation.normalizedDialogId,
            conversation.hasFlagBit1024()
        )
    }
) {

    /**
     * 最近 1 秒内发生变化的 dialogId，1 秒后移除。
     */
    private val pendingDialogIds: HashSet<String> = HashSet()

    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.ArchiveListener

    /**
     * 记录发生变化的 dialogId，并在 1 秒后将其移除。
     * @param dialogId 原始 normalizedDialogId
     */
    override fun onDialogChanged(dialogId: String, changed: Boolean) {
        synchronized(pendingDialogIds) { pendingDialogIds.add(dialogId) }
        val self = this
        ApplicationUtil.postToBgDelayed({
            removeSnooze(self, dialogId)
        }, 1000)
    }

    /**
     * 判断指定对话是否在最近 1 秒内发生过变化。
     */
    fun isSnoozed(dialogId: String?): Boolean = synchronized(pendingDialogIds) { pendingDialogIds.contains(dialogId) }

    companion object {
        /**
         * 从记录中移除指定对话。
         * @param observable SnoozeObservable 实例
         * @param dialogId 原始 normalizedDialogId
         */
        private fun removeSnooze(observable: SnoozeObservable, dialogId: String) {
            synchronized(observable.pendingDialogIds) { observable.pendingDialogIds.remove(dialogId) }
        }
    }
}
