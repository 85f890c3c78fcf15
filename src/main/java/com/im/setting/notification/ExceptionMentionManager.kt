/*
 * Defines the per-user store of per-dialog mute exceptions, obtained through getManager from that
 * user's SettingManager. Implementations supply the list, the lookup, the default, and the add,
 * set and remove operations, which report through an optional RequestResult callback. On top of
 * these, the interface adds a full reset and a lookup that builds a mention for dialogs with no
 * stored exception. ExceptionMentionConversation wraps a stored mention so it can feed search
 * terms.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation
import com.zenlenix.database.ExceptionMention
import com.im.search.SearchHelper.SearchTerm
import com.im.search.Searchable
import com.im.setting.manager.SettingManager

interface ExceptionMentionManager {
    val exceptionMentions: List<ExceptionMentionConversation>
    val defaultDialog: ExceptionMention

    /**
     * Clears every current exception by passing all their dialogIds to removeExceptionMentions;
     * the callback is passed through unchanged.
     */
    fun refreshExceptionMentions(callback: ((RequestResult) -> Unit)?) {
        removeExceptionMentions(exceptionMentions.map { it.dialogId }, callback)
    }

    fun findExceptionMention(dialogId: String): ExceptionMention?

    fun getOrCreateExceptionMention(conversation: Conversation): ExceptionMention {
        // correctDialogId, not dialogId, is the key used both for the lookup and for the built
        // copy.
        val dialogId = conversation.correctDialogId
        // A stored mention wins; otherwise the result is a new copy with lastUpdate 0 that is not
        // added to the store.
        return findExceptionMention(dialogId) ?: with(ConversationMuteHelper) {

            val parentDialog = this@ExceptionMentionManager.defaultDialog
            // Topic conversations fall back to their parent dialog's setting
            val isParentSet = if (conversation.isTopicConversation)
                findExceptionMention(conversation.parentDialogId) else null
            (isParentSet ?: parentDialog).copyWithDialogId(dialogId)
        }
    }

    fun removeExceptionMentions(dialogIds: Collection<String>, callback: ((RequestResult) -> Unit)? = null)

    fun addExceptionMention(mention: ExceptionMention, callback: ((RequestResult) -> Unit)? = null)
    fun setExceptionMention(mention: ExceptionMention, callback: ((RequestResult) -> Unit)? = null)

    fun setDefaultExceptionMention(mention: ExceptionMention, isAdd: Boolean, callback: ((RequestResult) -> Unit)? = null)

    companion object {
        val tag: String = ExceptionMention::class.java.simpleName

        fun getManager(uid: Long): ExceptionMentionManager =
            SettingManager.getInstance(uid).notificationManager
    }

    /**
     * Copies the source's fields at construction, so later changes to the source are not
     * reflected.
     */
    class ExceptionMentionConversation(src: ExceptionMention) :
        ExceptionMention(
            src.dialogId, src.reply, src.at, src.atAll, src.lastUpdate
        ), Searchable {
        /**
         * A group with a non-empty name adds its name as a SearchTerm with first argument 3. A
         * conversation with no group adds the summary text with Int.MAX_VALUE. A group with an
         * empty name adds nothing.
         */
        override fun appendPendingSearchObjects(uid: Long, dest: MutableList<SearchTerm>) {
            with(ConversationMuteHelper) {
                val soundName = getNotificationSummary(uid).toString()
                val team = getGroupTeam(uid)
                if (team != null) {
                    if (!team.name.isNullOrEmpty())
                        dest.add(SearchTerm(3, team.name))
                } else dest.add(SearchTerm(Int.MAX_VALUE, soundName))
            }
        }
    }


}
