/*
 * Runs as a TaskRunner job. It looks up each setting's group for the activity's uid and sets aside
 * the settings whose group has a positive leftTime. It then gives the caller the remaining list,
 * passed through ExceptionUITool's excludeTopicSettings, and deletes the set-aside ones from the
 * GroupException store.
 */
package com.im.setting.notification.ui

import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.contact.GroupManager
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.model.NotificationsSetting

/**
 * Drops the settings of groups that were left and hands the rest to [onLoadCallback].
 */
internal class LoadFullExceptionTask(private val settings: List<NotificationsSetting>, private val onLoadCallback: CallbackUtils.Callback2<List<NotificationsSetting>>,
    private val activity: NotificationExceptionListActivity) : (TaskRunner.TaskCallback) -> Unit {

    override fun invoke(cb: TaskRunner.TaskCallback) {
        val groupManager = GroupManager.getInstance()
        val removeSettings = ArrayList<NotificationsSetting>()
        for (setting in settings) {
            // A missing group (null) keeps its setting; only a found group with leftTime above
            // zero marks it for removal.
            val group = groupManager.getGroupWithOption(activity.uid, setting.tid, true)
            // leaved related group
            if (group != null && group.leftTime > 0) removeSettings.add(setting)
        }

        if (removeSettings.isNotEmpty()) {
            // Example: for settings A, B and C where B's group was left, the callback gets A and
            // C. The callback runs before B is removed from storage.
            onLoadCallback.onCallBack(with(ExceptionUITool) { (settings - removeSettings.toSet()).excludeTopicSettings() })
            LogUtils.info("BF109", "remove ${removeSettings.size} settings when we leaved related group")
            AppNotificationManager.getInstance(activity.uid).removeNotificationSettings(RowNotificationSetting.Type.GroupException,
                removeSettings)
        } else onLoadCallback.onCallBack(with(ExceptionUITool) { settings.excludeTopicSettings() })
    }
}
