/*
 * Keeps one account's per-dialog mention settings in a concurrent map that mirrors the
 * exception_mention table, plus an in-memory flag for local mentions. Login reloads the map from
 * the database as scheduled work, and logout only clears the map. Each change runs through
 * scheduleWork, which updates the map, writes or deletes rows, then posts an update event. For
 * changes made locally it also asks the notification manager to send the settings to the server.
 * Single lookups return clones, so editing a returned object changes nothing until it is saved.
 */
package com.im.setting.notification

import androidx.annotation.WorkerThread
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.util.DbManager
import com.zenlenix.greendaogen.ExceptionMentionDao
import com.zenlenix.utils.LogUtils
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.setting.notification.ExceptionMentionManager.ExceptionMentionConversation
import java.util.concurrent.ConcurrentHashMap

/**
 * The mention exceptions of one account, kept in memory and in the exception_mention table. The
 * account-wide default is the row stored under [ExceptionMentionManager.tag].
 */
class InternalExceptionMentionManagerImpl(uid: Long) : BaseNotificationManager(uid) {

    private val logTag = "BF109_NtfyMention[$uid]"
    private val mentions = ConcurrentHashMap<String, ExceptionMention>()
    /**
     * Held only in memory. Logout does not reset it.
     */
    private var localMentionsEnabled = false

    private fun getDao(): ExceptionMentionDao? =
        DbManager.getInstance().getUserDaoSession(uid.toString(), DatabaseHelper.DBCategory.user.name)?.exceptionMentionDao

    override fun onLogin() {
        super.onLogin()
        scheduleWork { refreshSettings() }
    }

    override fun onLogout() {
        super.onLogout()
        mentions.clear()
    }

    @WorkerThread
    override fun refreshSettings() {
        val rows = getDao()?.loadAll().orEmpty()
        mentions.clear()
        // Rows without a dialog id are skipped.
        rows.forEach { row -> row.dialogId?.let { mentions[it] = row } }
        LogUtils.info(logTag, "load ${rows.size} mentions")
    }

    override fun isLocalMentionsEnabled(): Boolean = localMentionsEnabled

    override fun setLocalMentions(localNotificationMentions: Boolean) {
        localMentionsEnabled = localNotificationMentions
    }

    /**
     * Stores mentions that came from the server: they are stamped with [page] and not uploaded
     * again.
     */
    override fun setLocalExceptionMentions(
        mentionIds: Collection<ExceptionMention>,
        page: Long,
        localNotificationEnabled: Boolean,
        requestCallback: ((RequestResult) -> Unit)?
    ) {
        setLocalMentions(localNotificationEnabled)
        // Stamping each row with page and saving with upload off keeps rows that came from the
        // server from being sent back to it.
        mentionIds.forEach { it.lastUpdate = page }
        save(mentionIds, false, requestCallback)
    }

    override val exceptionMentions: List<ExceptionMentionConversation>
        get() = mentions.values
            .filter { it.dialogId != ExceptionMentionManager.tag }
            .map { ExceptionMentionConversation(it) }

    override val defaultDialog: ExceptionMention
        get() = mentions[ExceptionMentionManager.tag]?.clone()
            ?: ExceptionMention(ExceptionMentionManager.tag, 1, 1, 1, 0)

    override fun findExceptionMention(dialogId: String): ExceptionMention? = mentions[dialogId]?.clone()

    override fun removeExceptionMentions(dialogIds: Collection<String>, callback: ((RequestResult) -> Unit)?) {
        scheduleWork {
            // Only ids found in the map are deleted from the table. The callback gets true if at
            // least one was removed.
            val ids = dialogIds.filter { mentions.remove(it) != null }
            if (ids.isNotEmpty()) {
                getDao()?.deleteByKeyInTx(ids)
                onChanged(true)
            }
            RequestResult.dispatch(callback, RequestResult.DataResult(ids.isNotEmpty()))
        }
    }

    override fun addExceptionMention(mention: ExceptionMention, callback: ((RequestResult) -> Unit)?) {
        save(listOf(mention), true, callback)
    }

    override fun setExceptionMention(mention: ExceptionMention, callback: ((RequestResult) -> Unit)?) {
        save(listOf(mention), true, callback)
    }

    override fun setDefaultExceptionMention(mention: ExceptionMention, isAdd: Boolean, callback: ((RequestResult) -> Unit)?) {
        // This overwrites the dialog id on the caller's own object before save clones it.
        mention.dialogId = ExceptionMentionManager.tag
        save(listOf(mention), isAdd, callback)
    }

    private fun save(list: Collection<ExceptionMention>, upload: Boolean, callback: ((RequestResult) -> Unit)?) {
        scheduleWork {
            // Entries with a null or empty dialog id are dropped. Clones are stored, so the map
            // and the table do not share objects with the caller.
            val rows = list.filter { !it.dialogId.isNullOrEmpty() }.map { it.clone() }
            rows.forEach { mentions[it.dialogId] = it }
            if (rows.isNotEmpty()) {
                getDao()?.insertOrReplaceInTx(rows)
                onChanged(upload)
            }
            RequestResult.dispatch(callback, RequestResult.DataResult(rows.isNotEmpty()))
        }
    }

    private fun onChanged(upload: Boolean) {
        if (upload) {
            // The server submission runs before the update event is posted.
            AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
        }
        AppEventPoster.postNamedEvent(uid, "EXCEPTION_MENTION_UPDATE", null)
    }
}
