/*
 * Remembers which folder and conversation are open for one user and answers whether a given folder
 * or conversation is the open one. Every query passes through isValid, which clears the record
 * when the current user differs.
 */
package com.im.main

import android.text.TextUtils
import com.zenlenix.database.Conversation

data class OpenedTopicData(
    var userId: Long = 0L,
    var folderId: String? = null,
    var conversation: Conversation? = null
) {

    fun clear() {
        userId = 0L
        folderId = ""
        conversation = null
    }

    fun isValid() =
        if (CurrentUser.getUserId() != userId) {
            clear()
            false
        } else {
            conversation != null
        }

    fun isFolderOpened(folderId: String?) =
        if (isValid()) {
            TextUtils.equals(this.folderId, folderId)
        } else {
            false
        }

    fun isConversationOpened(folderId: String?, conversation: Conversation?) =
        if (isFolderOpened(folderId)) {
            // Compares by normalizedDialogId, so distinct Conversation objects for one dialog
            // match, and two null ids match too.
            TextUtils.equals(
                this.conversation?.normalizedDialogId,
                conversation?.normalizedDialogId
            )
        } else {
            false
        }

    fun update(userId: Long, folderId: String, conversation: Conversation) {
        this.userId = userId
        this.folderId = folderId
        this.conversation = conversation
    }
}
