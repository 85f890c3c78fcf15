/*
 * Removes the notification settings of one type, after checking for dialog-ringtone preference
 * keys of the uid that no longer resolve to a local setting. If there are none, removal goes to
 * callSuperRemoveNotificationSettings. Otherwise the orphans are logged, the type's settings are
 * overwritten with those of its related exception type, and empty-valued preferences for the
 * orphaned keys are uploaded. The TaskRunner callback argument is never used; completion is
 * reported only through onResult.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.SettingManager
import com.im.setting.notification.AppNotificationManager.Companion.describeCollection
import im.SharedPreference

private class RemoveNotificationSettingsLambda(
  private val type: RowNotificationSetting.Type,
  private val impl: AppNotificationManagerImpl,
  private val onResult: (RequestResult) -> Unit,
) : Function1<TaskRunner.TaskCallback, Unit> {
  override fun invoke(p1: TaskRunner.TaskCallback) {
    val relateExceptionType = type.relateExceptionType

    // Dialog ringtone sp whose setting no longer exists locally, to be removed by hand
    val missedToBeRemoveSpList =
        loadDialogRingtones(impl.uid).mapNotNull { spKey: String ->
          when (impl.getSettingBySpKey(spKey)) {
            // A key with no matching setting becomes a DIALOG_RINGTONE preference with an empty
            // value. Keys that still resolve give null, and mapNotNull drops them.
            null ->
                with(ImSharedPreferenceExt) {
                  SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(spKey, "")
                }
            else -> null
          }
        }
    if (missedToBeRemoveSpList.isEmpty()) {
      impl.callSuperRemoveNotificationSettings(type, onResult)
    } else {
      LogUtils.verbose(
          impl.logTag,
          "removeNotificationSettings at type: $type, missed to be remove sp list:${missedToBeRemoveSpList.describeCollection()}, manually remove it")
      val exceptionSettings = impl.getNotificationSettings(relateExceptionType)
      // The upload is started only from this completion callback, so it follows the local write.
      // onResult therefore reports the upload's result, not the local write's.
      impl.internalSetNotificationSettings(type, exceptionSettings, true) {
        with(ImSharedPreferenceExt) {
          SettingManager.getInstance(impl.uid)
              .uploadSharedPreferences(missedToBeRemoveSpList, onResult = onResult)
        }
      }
    }
  }
}
