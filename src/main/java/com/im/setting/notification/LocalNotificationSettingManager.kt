/*
 * Keeps one user's notification settings in a local database. On construction it writes a default
 * row for each non-exception type not yet stored, then builds one exception repository per
 * exception type. Each public method maps the given type to its related exception type and passes
 * the call to that repository. Writes go through doDatabaseWork, which schedules them only for the
 * current user and, if the database is not ready, waits for a one-shot init event first. Reads
 * call the repository directly on the caller's thread.
 */
package com.im.setting.notification

import android.text.TextUtils
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.EventCompat
import com.im.common.manager.AbstractManager
import com.im.main.CurrentUser
import com.im.user.uinfo.UserAccountManager2
import com.im.setting.notification.model.NotificationsSetting

class LocalNotificationSettingManager(uid: Long, private val dao: RowNotificationSettingDao) : AbstractManager(uid),
    NotificationSettingStore2 {

    private val logTag = "BF109_NtfyLocal[${uid}]"

    /**
     * Keyed by exception type only. getExceptionRepo looks up through relateExceptionType, so a
     * related type missing from this map makes the !! lookup throw.
     */
    private val exceptionRepos: MutableMap<RowNotificationSetting.Type, NotificationSettingStore>

    /**
     * Subtracts the types already stored (matched by ordinal) from all non-exception types, and
     * takeIf turns an empty difference into null so nothing is written. For example, with three
     * non-exception types and one already stored, two rows are inserted.
     */
    init {
        // 预存入非例外列表的单条通知设置信息
        with((RowNotificationSetting.Type.values().filter { !it.isException() } - this.dao.queryBuilder()
            .where(
                RowNotificationSettingDao.Properties.Type.`in`(
                    RowNotificationSetting.Type.values().filter { !it.isException() }.map { it.ordinal }
                )
            ).list()
            ?.map { it.type2 }.orEmpty().toSet()).takeIf { it.isNotEmpty() }
        ) {
            if (this != null) {
                LogUtils.verbose(logTag, "require insert $this settings when instantiate")
                dao.insertOrReplaceInTx(
                    this.map {
                        // Each seeded row is created for this uid with 0L as its id argument.
                        NotificationsSetting.create(uid, it, 0L).databaseEntry
                    }
                )
            }
        }

        // One repository per exception type, all sharing this dao and uid.
        this.exceptionRepos = RowNotificationSetting.Type.values().filter { it.isException() }.associateWithTo(mutableMapOf()) {
            ExceptionNotificationRepository(it, uid, this.dao)
        }
        LogUtils.error(logTag, "[INITIALIZED] $this")
    }

    private fun doDatabaseWork(
        onResult: ((RequestResult) -> Unit)?,
        work: TaskRunner.TaskCallback.() -> Boolean
    ) {
        val uid = this.uid
        val eventTag = createLogTag()
        // When uid is not the current user, the work is dropped and onResult is never called.
        if (UserAccountManager2.getInstance().isCurrentUser(uid)) {
            if (DatabaseHelper.isDatabaseReady(uid)) {
                scheduleWork {
                    val result = work()
                    // onResult receives the Boolean returned by work, wrapped in DataResult.
                    onResult?.invoke(RequestResult.DataResult(result))
                }
            } else {
                // 等待数据库初始化完成后再执行
                EventCompat.createEventObserver(uid, listOf("database_init_done"), eventTag, oneShot = true) {
                    scheduleWork {
                        val result = work()
                        onResult?.invoke(RequestResult.DataResult(result))
                    }
                    true
                }
            }
        }
    }

    private fun resolveDialogId(type: RowNotificationSetting.Type, refId: Long, dialogId: String?): String {
        // A non-empty dialogId is used as is. Otherwise the conversation is looked up by refId and
        // the type's group flag, and an unknown conversation gives an empty string.
        return if (!TextUtils.isEmpty(dialogId)) dialogId!! else
            ConversationRouter.getInstance(uid).findByIdOrNull(
                refId, type.isGroup()
            )?.normalizedDialogId.orEmpty()
    }

    private fun getExceptionRepo(type: RowNotificationSetting.Type): NotificationSettingStore {
        return exceptionRepos[type.relateExceptionType]!!
    }

    override fun setNotificationSetting(
        type: RowNotificationSetting.Type,
        notification: NotificationsSetting,
        onResult: ((RequestResult) -> Unit)?
    ) {
        doDatabaseWork(
            onResult,
            {
                getExceptionRepo(
                    type
                ).saveSetting(notification)
            }
        )
    }

    override fun containsNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String?): Boolean {
        // refId 0 means the type-wide setting. The result is true for non-exception types, whose
        // rows init seeds, and false for exception types.
        return if (refId == 0L) {
            !type.isException()
        } else {
            getExceptionRepo(type).isMuted(this.resolveDialogId(type, refId, dialogId))
        }
    }

    override fun updateNotificationSettings(
        type: RowNotificationSetting.Type,
        list: List<NotificationsSetting>,
        onResult: ((RequestResult) -> Unit)?
    ) {
        doDatabaseWork(onResult, {
            getExceptionRepo(type).replaceSettings(list, false)
        })
    }

    override fun obtainNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String?): NotificationsSetting {
        return if (refId == 0L) {
            // Type-wide lookups key the repository by the related exception type's name instead of
            // a dialog id.
            this.getExceptionRepo(type).getSetting(type.relateExceptionType.name)
        } else this.getExceptionRepo(type).getSetting(this.resolveDialogId(type, refId, dialogId))
    }

    override fun removeNotificationSettings(
        type: RowNotificationSetting.Type,
        notificationSettings: List<NotificationsSetting>,
        onResult: ((RequestResult) -> Unit)?
    ) {
        doDatabaseWork(onResult, {
            getExceptionRepo(type).saveSettings(notificationSettings)
        })
    }

    override fun removeNotificationSettings(type: RowNotificationSetting.Type, onResult: ((RequestResult) -> Unit)?) {
        doDatabaseWork(onResult, {
            getExceptionRepo(type).isDefaultMuted()
        })
    }

    /**
     * Reads straight from the repository, skipping the current-user and database-ready checks that
     * writes pass through.
     */
    override fun getNotificationSettings(type: RowNotificationSetting.Type): List<NotificationsSetting> {
        return getExceptionRepo(type).getAllSettings()
    }
}
