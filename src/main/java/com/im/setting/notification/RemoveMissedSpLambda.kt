/*
 * Ignores the incoming RequestResult and uploads a fixed list of shared preferences through the
 * SettingManager for impl's uid. The upload's own result goes to onResult.
 */
package com.im.setting.notification

import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.SettingManager
import im.SharedPreference

private class RemoveMissedSpLambda(
  private val impl: AppNotificationManagerImpl,
  private val missedToBeRemoveSpList: List<SharedPreference>,
  private val onResult: (RequestResult) -> Unit,
) : Function1<RequestResult, Unit> {
  override fun invoke(p1: RequestResult) {
    // The with block brings ImSharedPreferenceExt's extensions, such as uploadSharedPreferences,
    // into scope.
    with(ImSharedPreferenceExt) {
      SettingManager.getInstance(impl.uid)
          .uploadSharedPreferences(missedToBeRemoveSpList, onResult = onResult)
    }
  }
}
