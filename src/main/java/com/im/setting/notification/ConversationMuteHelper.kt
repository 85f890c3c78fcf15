/*
 * Reads and writes the three mute flags (reply, at-you, at-all) stored as ints on an
 * ExceptionMention, and finds the mention's conversation by its dialogId through
 * ConversationRouter for a given uid. The plain getters and setters convert through
 * NotificationJsonHelper, so only the int 1 counts as muted. The uid-taking checks combine a topic
 * conversation's own flags with those of its root conversation's mention, fetched from
 * ExceptionMentionManager. The sound-override functions negate those checks.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation
import com.zenlenix.database.ExceptionMention
import com.im.R
import com.im.chat.group.model.IMTeam
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.resolveRootConversation
import com.im.contact.GroupManager
import com.im.main.MyApplication
import com.im.setting.notification.model.NotificationsSetting

/**
 * Extension helpers for [ExceptionMention] mute settings
 */
object ConversationMuteHelper {
    @JvmStatic
    fun ExceptionMention.getConversation(uid: Long): Conversation? =
        ConversationRouter.getInstance(uid)
            .getConversation(dialogId, true)


    /**
     * When the conversation is found, the display name comes from
     * NotificationsSetting.resolveName, given its readTime and group flag. An unknown dialogId
     * yields the str_undef string instead of null, so callers such as search always get text.
     */
    @JvmStatic
    fun ExceptionMention.getNotificationSummary(uid: Long): CharSequence {
        val conversation = getConversation(uid)
        return if (conversation != null)
            NotificationsSetting.resolveName(uid,
                conversation.readTime,
                conversation.isGroupChat,
                conversation)
        else MyApplication.getInstance4().getString(R.string.str_undef)
    }


    /**
     * Yields null both when the conversation is missing and when GroupManager returns no group;
     * the value handed to getGroupWithOption is the conversation's readTime.
     */
    @JvmStatic
    fun ExceptionMention.getGroupTeam(uid: Long): IMTeam? =
        getConversation(uid)?.let {
            GroupManager.getInstance()
                .getGroupWithOption(uid, it.readTime, true)
        }


    /**
     * Muted only when atAll equals 1; any other stored int, such as 0 or 2, reads as not muted.
     */
    @JvmStatic
    fun ExceptionMention.isMutedNoticeWhenAtAll() =
        NotificationJsonHelper.intToBoolean(this.atAll)

    /**
     * Writes 1 for true and 0 for false, so a value read back through the matching getter
     * round-trips.
     */
    @JvmStatic
    fun ExceptionMention.setMutedNoticeWhenAtAll(value : Boolean) {
        atAll = NotificationJsonHelper.booleanToInt(value)
    }

    @JvmStatic
    fun ExceptionMention.isMutedNoticeWhenAtYou() =
        NotificationJsonHelper.intToBoolean(this.at)

    @JvmStatic
    fun ExceptionMention.setMutedNoticeWhenAtYou(value : Boolean) {
        at = NotificationJsonHelper.booleanToInt(value)
    }

    @JvmStatic
    fun ExceptionMention.isMutedNoticeWhenReply() =
        NotificationJsonHelper.intToBoolean(this.reply)

    @JvmStatic
    fun ExceptionMention.setMutedNoticeWhenReply(value : Boolean) {
        reply = NotificationJsonHelper.booleanToInt(value)
    }

    /**
     * With a parent mention, at-all counts as muted only when both the topic and its parent mute
     * it; otherwise this mention's own flag decides alone. Example: parent atAll=1 and topic
     * atAll=0 give false.
     */
    fun ExceptionMention.isAtAllMuted(uid: Long) =
        findExceptionMentionParent(uid)
            ?.let { parent ->
                parent.isMutedNoticeWhenAtAll()
                        && this.isMutedNoticeWhenAtAll()
            } ?: this.isMutedNoticeWhenAtAll()
    /**
     * Same rule for at-you: parent at=0 and topic at=1 give false, so
     * shouldAtYouMutedSoundOverride returns true and the mention still sounds.
     */
    fun ExceptionMention.isAtYouMuted(uid: Long) =
        findExceptionMentionParent(uid)
            ?.let { parent ->
                parent.isMutedNoticeWhenAtYou()
                        && this.isMutedNoticeWhenAtYou()
            } ?: this.isMutedNoticeWhenAtYou()
    /**
     * A mention of the given kind sounds in a muted chat unless that kind is muted too.
     */
    fun shouldAtAllMutedSoundOverride(mention: ExceptionMention, uid: Long): Boolean = !mention.isAtAllMuted(uid)

    fun shouldAtYouMutedSoundOverride(mention: ExceptionMention, uid: Long): Boolean = !mention.isAtYouMuted(uid)

    fun shouldReplyMutedSoundOverride(mention: ExceptionMention, uid: Long): Boolean = !mention.isReplyMuted(uid)

    /**
     * Reply follows the same AND-with-parent rule as the other two kinds.
     */
    fun ExceptionMention.isReplyMuted(uid: Long) =
        findExceptionMentionParent(uid)
            ?.let { parent ->
                parent.isMutedNoticeWhenReply()
                        && this.isMutedNoticeWhenReply()
            } ?: this.isMutedNoticeWhenReply()


    /**
     * Returns a parent mention only for a topic conversation whose root conversation resolves; in
     * every other case it returns null, and the callers then use the mention's own flags. Each
     * is-muted check calls this, so each check looks up the conversation again.
     */
    private fun ExceptionMention.findExceptionMentionParent(uid: Long): ExceptionMention? {
        val conv = getConversation(uid)
        val parent = conv?.run {
            resolveRootConversation(this)
        }
        return if (conv?.isTopicConversation == true && parent != null) {
            // getOrCreateExceptionMention may return an unsaved copy built from the root's
            // settings or from the default when the root has no stored mention.
            ExceptionMentionManager.getManager(uid)
                .getOrCreateExceptionMention(parent)
        } else null
    }

    /**
     * Compares only reply, at and atAll, ignoring dialogId and lastUpdate. Two different chats
     * with equal flags therefore match, and a null target never does.
     */
    fun ExceptionMention.isSameDialog(target: ExceptionMention?): Boolean {
        if (target == null) return false
        return this.reply == target.reply
                && this.at == target.at
                && this.atAll == target.atAll
    }

    /**
     * Copies the three flags under a new dialogId with lastUpdate reset to 0.
     */
    fun ExceptionMention.copyWithDialogId(dialogId: String) =
        ExceptionMention(dialogId, reply, at, atAll, 0)

    /**
     * Apply BooleanArray for [reply, at, atAll]
     * Note: Does not directly save to database
     * @return is mute settings changed
     */
    fun ExceptionMention.applyMuteSettings(boolValues: BooleanArray): Boolean {
        // The array must hold exactly [reply, at, atAll]; any other length throws before any flag
        // is touched.
        if (boolValues.size != 3)
            throw IllegalArgumentException()
        // Counts only flags whose value actually differs. Example: stored reply=1, at=0, atAll=0
        // with input [true, true, false] changes only at, so the count is 1 and the result is
        // true. Identical input returns false.
        var changedItems = 0
        if (isMutedNoticeWhenReply() != boolValues[0]) {
            changedItems++
            setMutedNoticeWhenReply(boolValues[0])
        }
        if (isMutedNoticeWhenAtYou() != boolValues[1]) {
            changedItems++
            setMutedNoticeWhenAtYou(boolValues[1])
        }
        if (isMutedNoticeWhenAtAll() != boolValues[2]) {
            changedItems++
            setMutedNoticeWhenAtAll(boolValues[2])
        }
        return changedItems > 0
    }
}
