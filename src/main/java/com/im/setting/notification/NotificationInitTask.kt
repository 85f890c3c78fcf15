/*
 * Initialization job run through TaskRunner for one user's notification manager. It opens the
 * user's notification-setting DAO and migrates the two preference stores and the DAO. It then
 * starts the exception mention manager and creates and starts the local setting manager. The
 * finally block always marks the owner initialized, clears its task reference, drains the pending
 * server queue and posts the init event, even when setup threw.
 */
package com.im.setting.notification

import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.util.DbManager
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster

internal class NotificationInitTask(private val owner: AppNotificationManagerImpl) :
  (TaskRunner.TaskCallback) -> Unit {
  override fun invoke(done: TaskRunner.TaskCallback) {
    try {
      var daoSession: RowNotificationSettingDao? = null
      try {
        daoSession = DbManager.getInstance().getUserDaoSession(
          owner.uid.toString(),
          DatabaseHelper.DBCategory.user.name
        ).rowNotificationSettingDao
        val ntfySp = owner.ntfySp
        val globalSp = owner.globalSp
        // Migration runs before either manager's onLogin, so both start only after it finishes.
        NotificationMigrationRunner.migrate(ntfySp, globalSp, daoSession)
        owner.exceptionMentionManager
          .onLogin()
        owner.localSettingManager = LocalNotificationSettingManager(
          owner.uid,
          daoSession
        )
        owner.localSettingManager?.onLogin()
      } catch (e: Exception) {
        LogUtils.errorWithThrowable(owner.logTag, "failed to initialize database", e)
      }
    } finally {
      owner.initialized =
        true
      owner.initializeTask =
        null
      // The queue is drained only after initialized is set to true.
      owner.serverSpManager.pollPendingQueue()
      LogUtils.error(owner.logTag, "[INITIALIZED] $owner")
      AppEventPoster.postNamedEvent(
        owner.uid,
        "SET-NOTIFICATION-SETTING-INIT",
        Unit
      )
    }
  }
}
