/*
 * Declares the per-user notification manager contract. Subclasses supply the local mention switch,
 * per-page exception mentions with an optional result callback, and a settings refresh that must
 * run off the main thread.
 */
package com.im.setting.notification

import androidx.annotation.WorkerThread
import com.zenlenix.database.ExceptionMention
import com.im.common.manager.AbstractManager

/**
 * 提醒管理
 */
abstract class BaseNotificationManager(uid: Long) : AbstractManager(uid), ExceptionMentionManager {
    /**
     * 本地消息提醒设置
     */
    abstract fun isLocalMentionsEnabled(): Boolean

    abstract fun setLocalExceptionMentions(
      mentionIds: Collection<ExceptionMention>,
      page: Long,
      localNotificationEnabled: Boolean,
      requestCallback: ((RequestResult) -> Unit)? = null
    )

    @WorkerThread
    abstract fun refreshSettings()

    protected abstract fun setLocalMentions(localNotificationMentions: Boolean)
}
