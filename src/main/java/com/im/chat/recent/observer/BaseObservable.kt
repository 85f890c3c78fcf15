/*
 * Keeps observers per string key and turns dialog or folder change events into typed callbacks,
 * using the notify lambda each subclass supplies. A key is either a normalized dialog id resolved
 * through conversationManager or a composite built by createKey. Adding, removing and notifying
 * must resolve the same key, or listeners are missed. Notification runs only when the conversation
 * exists and the manager's userId equals CurrentUser's id. notifyParent can first chain a
 * recursive notification to the parent dialog.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.zenlenix.database.Conversation
import com.im.chat.recent.ConversationManager2
import com.im.common.util.ObservablesMap
import com.im.main.CurrentUser

abstract class BaseObservable<T : Marker2>(
    var conversationManager: ConversationManager2,
    /**
     * 是否要通知父conversation更新
     */
    var notifyParent: (Conversation) -> Boolean = { false },
    var notify: (T, key: String, conversation: Conversation, param: Any?) -> Unit,
) {
    private val observers = ObservablesMap<T>()

    // Add and remove ignore any listener that is not accepted here, so only accepted listeners are
    // cast to T and stored.
    abstract fun acceptsListener(listener: Marker2): Boolean

    @Suppress("UNCHECKED_CAST")
    private inline fun dispatchIfAccepted(listener: Marker2, block: (T) -> Unit) {
        if (acceptsListener(listener)) {
            block(listener as T)
        }
    }

    // If no conversation is found, this falls back to the raw dialogId. A listener registered
    // before the conversation exists is then keyed on an id that may differ from the key used
    // after it loads.
    private fun resolveObserverKey(dialogId: String, topicParent: Boolean): String {
        return conversationManager.getConversation(dialogId, topicParent)?.normalizedDialogId ?: dialogId
    }

    private fun addObserver(key: String, listener: Marker2) {
        dispatchIfAccepted(listener) { observers.put(key, it) }
    }

    private fun removeObserver(key: String, listener: Marker2) {
        dispatchIfAccepted(listener) { observers.remove(key, it) }
    }

    open fun onDialogChanged(dialogId: String, topicParent: Boolean) = Unit

    fun addFolderObserver(dialogId: String, folderKey: String, listener: Marker2) {
        addObserver(createKey(dialogId, folderKey), listener)
    }

    fun removeFolderObserver(dialogId: String, folderKey: String, listener: Marker2) {
        removeObserver(createKey(dialogId, folderKey), listener)
    }

    fun notifyFolderChanged(dialogId: String, folderKey: String, data: Any?) {
        val key = createKey(dialogId, folderKey)
        // This recovers the dialog id from the composite key. Folder notifications always look up
        // the conversation with topicParent set to true.
        val dialogId = getDialogIdFromKey(key)
        conversationManager.getConversation(dialogId, true)?.let { conversation ->
            // 只处理当前用户的会话
            if (conversationManager.userId != CurrentUser.getUserId()) {
                return
            }
            observers.notify(key) { listener ->
                notify(listener, key, conversation, data)
            }
        }
    }

    fun addDialogObserver(dialogId: String, topicParent: Boolean, listener: Marker2) {
        addObserver(resolveObserverKey(dialogId, topicParent), listener)
    }

    fun removeDialogObserver(dialogId: String, topicParent: Boolean, listener: Marker2) {
        removeObserver(resolveObserverKey(dialogId, topicParent), listener)
    }

    fun notifyDialogChanged(dialogId: String, topicParent: Boolean, data: Any?) {
        conversationManager.getConversation(dialogId, topicParent)?.let { conversation ->
            // 只处理当前用户的会话
            if (conversationManager.userId != CurrentUser.getUserId()) {
                return
            }
            // The parent is notified before this dialog, recursively with topicParent true. The
            // parent's own notifyParent result can chain the notification further up.
            if (notifyParent(conversation)) {
                notifyDialogChanged(conversation.parentDialogId, true, data)
            }
            onDialogChanged(dialogId, topicParent)
            observers.notify(resolveObserverKey(dialogId, topicParent)) { listener ->
                notify(listener, dialogId, conversation, data)
            }
        }
    }
}
