/*
 * Reports ringtone uploads. Implementers must handle onUploaded, which is marked for the UI thread
 * and receives the new ringtone along with the full collection. onFailed has a default that shows
 * a short toast for each RingtoneUploadError code.
 */
package com.im.setting.notification

import androidx.annotation.UiThread
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.setting.notification.model.AppRingtone

interface RingtoneUploadCallback {
    @UiThread
    fun onUploaded(ringtone: AppRingtone, ringtones: Collection<AppRingtone>)

    // Codes are RingtoneUploadError values
    fun onFailed(@RingtoneUploadError errorCode: Int) {
        // 16386 and 16387 share one message, as do 16389 and 16391; any code not listed shows
        // nothing.
        when (errorCode) {
            16384 ->
                PopTipUtils.showShortToastRes(R.string.media_file_not_exist)
            16385 ->
                PopTipUtils.showShortToastRes(R.string.chat_unsupported_audio_type)
            16386, 16387 ->
                PopTipUtils.showShortToastRes(R.string.ringtone_add_tip)
            16388 ->
                PopTipUtils.showShortToastRes(R.string.reminderpop_upload_fail)
            16389 ->
                PopTipUtils.showShortToastRes(R.string.general_fail)
            16391 ->
                PopTipUtils.showShortToastRes(R.string.general_fail)
            16392 -> PopTipUtils.showShortToastRes(R.string.network_is_not_available)
        }
    }
}
