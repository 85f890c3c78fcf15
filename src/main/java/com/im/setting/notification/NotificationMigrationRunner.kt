/*
 * Runs every notification migrator in order for one user, then forces a full reload of remote
 * preferences when any migrator changed data or when the app version has changed. The reload
 * resets SettingManager's offset to zero and records the current version code first. It is marked
 * as worker-thread code because the migrators and the reload touch storage.
 */
package com.im.setting.notification

import androidx.annotation.WorkerThread
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.AppUtils
import com.zenlenix.utils.LogUtils
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager

object NotificationMigrationRunner {

	/**
	@see NoDisturbSettingMigrator
	@see V4MigrationStep
	 */
	@WorkerThread
	fun migrate(ntfySp: NoticeSettingStore, globalSp: SettingPreferenceManager, dao: RowNotificationSettingDao) {
		val uid = ntfySp.userId
		val tag = "BF109_NtfyMigrate[$uid]"
		var updated = false

		listOf(
			NoDisturbSettingMigrator,
			V4MigrationStep      // 会话群的 reply、at、at all 版本迁移
		).forEach {
			// Every migrator runs, even after an earlier one has reported changes.
			val dirty = it.migrate(uid, ntfySp, globalSp, dao)
			if (dirty) {
				updated = true
				LogUtils.verbose(tag, "----- migration invoked: ${it::class.java.simpleName} -----")
			}
		}
		// 检查判断， 强制更新 sp
		val versionCode = AppUtils.getVersionCode()
		// The default of -1 makes a first run with no stored version code take this branch.
		if (globalSp.getInt("SHAREPREFERENCE_OFFSET_VERSION_CODE", -1) != versionCode || updated) {
			LogUtils.warn(tag, "reset sp offset to 0L, original:${SettingManager.getInstance(uid).sharedPreferencesOffset}, manually trigger sp update")
			SettingManager.getInstance(uid).sharedPreferencesOffset = 0L
			// The version is stored before the reload, so a later call with the same version and
			// no migration skips it.
			globalSp.putInt("SHAREPREFERENCE_OFFSET_VERSION_CODE", versionCode)
			SettingManager.getInstance(uid).loadRemoteSharePreferences()
		}
	}
}
