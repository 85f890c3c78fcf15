/*
 * Gathers notification settings and dialog ringtone keys. Settings come from the store in a fixed
 * order. Ringtone keys come from the server through blocking, offset-paged requests that collect
 * only dialog-ringtone preferences. Network or parsing errors end the paging early and return
 * whatever was collected up to that point.
 */
package com.im.setting.notification

import androidx.annotation.WorkerThread
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.im.common.network.tcp.ReqManager
import com.im.common.pbManageCenter.Packet
import com.im.setting.notification.model.NotificationsSetting
import im.SharedPreference
import im.misc.ListSharedPreferencesReq
import im.misc.ListSharedPreferencesResp

fun loadNotificationSettings(settings2: NotificationSettingStore2): List<NotificationsSetting> {
	return collectNotificationSettings(settings2)
}

fun loadDialogRingtones(uid: Long): Collection<String> {
	return fetchDialogRingtoneKeys(uid)
}

/**
 * Blocks on sendSync once per page, so it must run on a worker thread.
 */
@WorkerThread
private fun fetchDialogRingtoneKeys(uid: Long): Collection<String> {
	val timestamp = System.currentTimeMillis()
	// The LinkedHashSet drops keys that repeat across pages and keeps them in first-seen order.
	val keys = LinkedHashSet<String>()
	var cursor = 0L
	var hasMore = false
	// Each pass sends the offset returned by the previous response. It stops when hasRemaining is
	// false, or stops early on an error, a null packet or an exception.
	do {
		try {
			val request = ListSharedPreferencesReq.newBuilder().setOffset(cursor).build()
			val pair = ReqManager.getInstance(uid).sendSync(Packet(178.toShort(), request))
			val error = pair.error
			if (error != null) {
				LogUtils.errorWithThrowable("BF109_Ntfy", "failed to load all dialog ringtones", error)
				// Breaking here returns the keys from earlier pages instead of failing the whole
				// load.
				break
			}
			val packet = pair.packet ?: break

			val response = ListSharedPreferencesResp.parseFrom(packet.content)
			cursor = response.offset
			hasMore = response.hasRemaining
			for (preference in response.preferencesList) {
				if (preference.type == SharedPreference.Type.DIALOG_RINGTONE) {
					val key = preference.key
					keys.add(key)
				}
			}
		} catch (error: Exception) {
			LogUtils.errorWithThrowable("BF109_Ntfy", "failed to load all dialog ringtones", error)
			// Clearing hasMore ends the loop, so a parse failure is not retried with the same
			// cursor.
			hasMore = false
		}
	} while (hasMore)
	LogUtils.verbose("BF109_Ntfy", "load all dialog ringtones size:" + keys.size + ", cost:" + (System.currentTimeMillis() - timestamp) + " ms")
	return keys
}

/**
 * Order is group default, private default, all group exceptions, then all private exceptions. This
 * gives two default entries plus one entry per exception.
 */
private fun collectNotificationSettings(settings2: NotificationSettingStore2): List<NotificationsSetting> {
	val settings = arrayListOf<NotificationsSetting>()
	settings.add(settings2.getDefaultNotificationSetting(RowNotificationSetting.Type.GroupDefault))
	settings.add(settings2.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault))
	settings.addAll(settings2.getNotificationSettings(RowNotificationSetting.Type.GroupException))
	settings.addAll(settings2.getNotificationSettings(RowNotificationSetting.Type.PrivateException))
	return settings
}
