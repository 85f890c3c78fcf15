/*
 * Uploads every shared preference in requireUploadSpMap for impl's uid through SettingManager. The
 * upload's RequestResult goes to the latch. Only the map's values are sent; its keys play no part
 * here.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.SettingManager
import im.SharedPreference

private class ResetResponseLambda(
  private val impl: AppNotificationManagerImpl,
  private val requireUploadSpMap: Map<String, SharedPreference>
) : Function1<ValueLatch<RequestResult>, Unit> {
  override fun invoke(p1: ValueLatch<RequestResult>) {
    with(ImSharedPreferenceExt) {
      SettingManager.getInstance(impl.uid)
          .uploadSharedPreferences(requireUploadSpMap.values, onResult = p1::consume)
    }
  }
}
