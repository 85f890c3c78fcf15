/*
 * Keeps per-dialog notification exceptions for one exception type and user, mirrored between a
 * concurrent in-memory map keyed by dialog id and the greenDAO table behind dao. The constructor
 * loads the related default row and all exception rows once. After that, reads are served from
 * memory, and each write updates the map and then issues the matching delete or insert on the
 * table. Dialogs without an entry fall back to a setting derived from their conversation and the
 * default. Settings handed out by getAllSettings and getSetting are clones.
 */
package com.im.setting.notification

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.LogUtils
import com.im.chat.recent.ConversationRouter
import com.im.setting.notification.AppNotificationManager.Companion.describeCollection
import com.im.setting.notification.AppNotificationManager.Companion.describeSettings
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.NotificationsSetting
import com.im.setting.notification.model.SettingDiff
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition

class ExceptionNotificationRepository(
    type: RowNotificationSetting.Type,
    uid: Long,
    dao: RowNotificationSettingDao
) : NotificationSettingStore(type, uid, dao) {

    private val exceptionType = type.relateExceptionType
    private val logTag: String
    private var defaultSetting: NotificationsSetting
    /**
     * Keyed by dialog id and backed by a ConcurrentHashMap, so concurrent reads and writes do not
     * corrupt it.
     */
    private val exceptionMap: MutableMap<String, NotificationsSetting>

    init {
        logTag = "BF109_Ntfy($type)[$uid]"
        // Checked before any query runs, so a non-exception type fails before touching the
        // database.
        require(type.isException) { "type must be a exception type" }
        val defaultDBSetting = dao.queryBuilder().where(
            RowNotificationSettingDao.Properties.Type.eq(type.relateDefaultType.ordinal)
        ).unique()
        // The default setting is created with tid 0, and storeSetting relies on that to route a
        // tid-0 setting here rather than into the map.
        defaultSetting =
            NotificationsSetting.create(uid, type.relateDefaultType, 0L, defaultDBSetting)
        exceptionMap = dao.queryBuilder()
            .where(exceptionTypeCondition()).list()?.mapNotNull { exDb ->
                if (exDb.tid >= 0) {
                    NotificationsSetting.create(uid, type, exDb.tid, exDb).takeIf {
                        !it.dialogId.isNullOrEmpty()
                    }
                } else {
                    null
                }
            }?.associateBy {
                it.dialogId!!
            }.orEmpty().toMutableMap().let { ex ->
                ConcurrentHashMap(ex)
            }
        LogUtils.verbose(logTag, "queried ${exceptionMap.size} exceptions at $type")
    }

    private fun deleteAndCount(builder: QueryBuilder<RowNotificationSetting>): Long {
        val count = builder.count()
        builder.buildDelete().executeDeleteWithoutDetachingEntities()
        return count
    }

    /**
     * Returns a clone for the default case but the live cached object for an exception, so
     * getSetting clones the result before handing it out.
     */
    private fun findSetting(dialogId: String?): NotificationsSetting? {
        return if (dialogId.isNullOrEmpty() || TextUtils.equals(dialogId, type.relateExceptionType.name)) {
            defaultSetting.clone()
        } else {
            exceptionMap[dialogId]
        }
    }

    private fun exceptionTypeCondition(): WhereCondition =
        RowNotificationSettingDao.Properties.Type.eq(exceptionType.ordinal)

    @WorkerThread
    private fun storeSetting(
        dao: RowNotificationSettingDao,
        setting: NotificationsSetting
    ) {
        // A tid of 0 marks the default setting; any other tid needs a non-null dialogId, or the !!
        // throws.
        if (setting.tid == 0L) {
            defaultSetting = setting
        } else {
            exceptionMap[setting.dialogId!!] = setting
        }
        dao.insertOrReplace(setting.databaseEntry)
    }

    /**
     * True for any dialog that has an exception entry, whatever that entry's enable flag says.
     */
    override fun isMuted(dialogId: String): Boolean {
        return exceptionMap.containsKey(dialogId)
    }

    override fun getAllSettings(): MutableList<NotificationsSetting> {
        return exceptionMap.values.mapTo(mutableListOf()) { it.clone() }
    }

    override fun getSetting(dialogId: String): NotificationsSetting {
        if (dialogId.isNotEmpty() && !TextUtils.equals(dialogId, type.name)) {
            findSetting(dialogId)?.let { return it.clone() }
            // With no cached exception, a setting is derived from the conversation; an unknown
            // conversation gets the default.
            val conversation =
                ConversationRouter.getInstance(uid).getConversation(dialogId, true)
                    ?: return defaultSetting.clone()
            // Topic conversations inherit from their parent dialog's setting.
            var parentSetting: NotificationsSetting? =
                if (conversation.isTopicConversation) {
                    // A topic whose parent dialog id is null or empty gets a clone of the default
                    // through findSetting.
                    findSetting(conversation.parentDialogId)
                } else null
            parentSetting = parentSetting ?: defaultSetting
            return NotificationsSetting.create(
                uid, type.relateExceptionType, conversation.readTime, dId = dialogId
            ).apply {
                // Both must allow it: for example, an unmuted topic under a disabled parent ends
                // up disabled. The derived setting is returned but never stored.
                enable = !conversation.isMuted && parentSetting.enable
                preview = parentSetting.preview
                // The tone is reset to the type's default ringtone rather than inherited from the
                // parent.
                setTone(false, AppRingtone.getDefaultRingtoneByType(type))
            }
        } else {
            return defaultSetting.clone()
        }
    }

    override fun isDefaultMuted(): Boolean {
        // With no cached exceptions nothing happens and the result is false; otherwise all
        // exceptions of the type are cleared from memory and from the table, and the result is
        // true.
        return if (exceptionMap.isEmpty()) {
            false
        } else {
            exceptionMap.clear()
            val builder = dao.queryBuilder().where(
                exceptionTypeCondition()
            )
            val k = deleteAndCount(builder)
            LogUtils.verbose(logTag, "(DBRemoveAllNotices)deleted:$k")
            true
        }
    }

    override fun saveSettings(list: List<NotificationsSetting>): Boolean {
        // Nothing is touched unless at least one listed dialog has a cached exception; in that
        // case every listed dialog is dropped from the map, cached or not.
        return if (list.none { exceptionMap.containsKey(it.dialogId) }) {
            false
        } else {
            var total = 0L
            val uids = mutableListOf<Long>()
            val keys = mutableListOf<String>()
            list.forEach {
                // Rows are matched by spKey when one exists, otherwise by a positive tid; a
                // setting with neither is removed from memory only.
                if (!it.getSpKey().isNullOrEmpty()) {
                    keys.add(it.getSpKey()!!)
                } else if (it.tid > 0L) {
                    uids.add(it.tid)
                }
                exceptionMap.remove(it.dialogId)
            }
            if (keys.isNotEmpty()) {
                val builder = dao.queryBuilder().where(
                    RowNotificationSettingDao.Properties.SpKey.`in`(keys),
                    exceptionTypeCondition()
                )
                total += deleteAndCount(builder)
            }
            if (uids.isNotEmpty()) {
                val builder = dao.queryBuilder().where(
                    RowNotificationSettingDao.Properties.Tid.`in`(uids), exceptionTypeCondition()
                )
                total += deleteAndCount(builder)
            }
            LogUtils.verbose(
                logTag,
                "(DBRemoveNotices)require delete ${list.describeSettings()}, deleted:$total"
            )
            true
        }
    }

    override fun replaceSettings(
        value: List<NotificationsSetting>,
        withClear: Boolean
    ): Boolean {
        // Only settings of this exception type with a positive tid take part; the rest of value is
        // ignored.
        val subValue =
            value.filter { s -> s.type == exceptionType && s.tid > 0L }
        if (subValue.isEmpty()) {
            return if (exceptionMap.isEmpty()) {
                false
            } else if (withClear) {
                LogUtils.warn(logTag, "(DBSetNotices)value is empty, but should clear local")
                exceptionMap.clear()
                // Deletes every non-default row of the type, matching the cleared map.
                dao.queryBuilder().where(
                    RowNotificationSettingDao.Properties.Tid.notEq(0L),
                    exceptionTypeCondition()
                ).buildDelete().executeDeleteWithoutDetachingEntities()
                true
            } else {
                // Nothing to do.
                false
            }
        }
        // With clear, local exceptions missing from the new value are deleted.
        val deleteDialogIds: MutableSet<String?>?
        if (withClear) {
            // For example, cached {A, B, C} and incoming {B, D} give {A, C}. Without withClear the
            // set is null and no exception is deleted.
            deleteDialogIds =
                (exceptionMap.keys - subValue.mapTo(mutableSetOf()) { it.dialogId }).toMutableSet()
        } else deleteDialogIds = null
        if (deleteDialogIds != null) {
            LogUtils.verbose(
                logTag,
                "[DBSetNotices]initial require delete dialog ids:${
                    deleteDialogIds.describeCollection()
                }"
            )
        }
        // Incoming settings lacking a dialog id or spKey, or strictly unchanged from the cached
        // one, are skipped. A changed one is cached and its row queued. If it has no
        // databaseEntry, it is marked for deletion instead, which only takes effect when withClear
        // made the set non-null.
        val inserts = subValue.mapNotNull { setting ->
            if (!setting.dialogId.isNullOrEmpty() && !setting.getSpKey().isNullOrEmpty()) {
                val local = exceptionMap[setting.dialogId]
                if (SettingDiff.hasSettingChangedStrict(setting, local)) {
                    setting.databaseEntry?.apply {
                        exceptionMap[setting.dialogId!!] = setting
                    } ?: let {
                        deleteDialogIds?.add(setting.dialogId)
                        null
                    }
                } else {
                    null
                }
            } else null
        }
        return if (deleteDialogIds.isNullOrEmpty() && inserts.isEmpty()) {
            false
        } else {
            if (!deleteDialogIds.isNullOrEmpty()) {
                val keys = deleteDialogIds.mapNotNull {
                    // Deletion goes by the cached entry's spKey, so ids with no cached entry or an
                    // empty key delete no row.
                    exceptionMap.remove(it)?.getSpKey()?.takeIf { key -> key.isNotEmpty() }
                }
                val builder = dao.queryBuilder()
                    .where(
                        RowNotificationSettingDao.Properties.SpKey.`in`(keys),
                        exceptionTypeCondition()
                    )
                val k = deleteAndCount(builder)
                LogUtils.warn(
                    logTag,
                    "(DBSetNotices)deleted $k $exceptionType: ${deleteDialogIds.describeCollection()}"
                )
            }
            if (inserts.isNotEmpty()) {
                LogUtils.warn(
                    logTag,
                    "(DBSetNotices)insert or replace: ${inserts.describeCollection()}"
                )
                // All changed rows are written in one transaction.
                dao.insertOrReplaceInTx(inserts)
            }
            true
        }
    }

    override fun saveSetting(notification: NotificationsSetting): Boolean {
        // Negative tids are rejected without any lookup or write.
        if (notification.tid < 0) {
            return false
        }
        // local is null when the dialog has no exception yet, and the comparison below uses the
        // setting's equals.
        val local = findSetting(notification.dialogId)
        // Any difference is stored. The result is true for a new entry or a change that the server
        // copy carries (enable, preview, silence or a custom tone).
        return if (local != notification) {
            storeSetting(dao, notification)
            local?.let {
                SettingDiff.hasSettingChanged(notification, it)
            } ?: true
        } else {
            false
        }
    }

    override fun toString(): String {
        return "[TypeRepo($exceptionType,$uid)]"
    }
}
