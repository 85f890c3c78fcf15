/*
 * Holds the bound settings object for one uid and resets every notification setting through
 * AppNotificationManager. A reset is refused with a toast while the TCP client is not connected.
 */
package com.im.setting.notification.ui

import androidx.lifecycle.ViewModel
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.common.network.tcp.TcpClient
import com.im.setting.notification.AppNotificationManager

class SettingNotificationModel(private val uid: Long) : ViewModel() {
	val settings = NotificationSettingsViewModel(uid)

	fun getUid() = uid

	fun resetAllNotifications() {
		if (TcpClient.getInstance(uid).connectState != TcpClient.ConnectState.connected) {
			PopTipUtils.showShortToastRes(R.string.network_is_not_available)
			return
		}
		// The loading dialog opens before the reset. Settings refresh only on a data result, and
		// showCurrentOptionDialog gets the success flag either way.
		PopTipUtils.showDefaultLoadingDialog()
		AppNotificationManager.getInstance(uid).reset { result ->
			if (result.isDataResult()) {
				settings.notifyChange()
			}
			PopTipUtils.showCurrentOptionDialog(result.isDataResult())
		}
	}
}
