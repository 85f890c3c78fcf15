/*
 * Maps a notification setting to the DIALOG_RINGTONE preference to upload for it. Returns null
 * when the setting has no sp key.
 */
package com.im.setting.notification

import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.notification.model.NotificationsSetting
import im.SharedPreference

private object RequireUploadSpMapLambda : Function1<NotificationsSetting, SharedPreference?> {
  override fun invoke(p1: NotificationsSetting): SharedPreference? =
      p1.getSpKey()?.let { spKey ->
        // Exception types upload an empty value
        val value = if (p1.type.isException) "" else p1.getV3SharedPreferenceValue()
        with(ImSharedPreferenceExt) {
          // Exception types always send an empty value. Other types send their V3 value, and an
          // empty value when that is null.
          SharedPreference.Type.DIALOG_RINGTONE.buildSharedPreference(spKey, value ?: "")
        }
      }
}
