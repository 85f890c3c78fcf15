/*
 * Implements NoticeGlobalSettingManager over two stores, the per-user ntfySp and the shared
 * globalSp, by reading and writing fixed boolean keys and the two do-not-disturb time strings.
 * Most ntfySp writes then call submitMobileNotificationToServer for this uid; setShowDetail is the
 * exception. globalSp writes to the badge-counter keys report K_CONVERSATION_UNREAD_MODE_CHANGE,
 * and the other globalSp writes do neither. Several keys are shared by differently named methods,
 * so renaming or re-defaulting a key changes more than one getter or setter.
 */
package com.im.setting.notification

import android.util.Pair
import com.zenlenix.utils.ApplicationUtil
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingPreferenceManager
import com.im.setting.notification.NoticeGlobalSettingManager.NotDisturbTime
import java.security.InvalidParameterException

internal class NoticeSettingManagerImpl(
	private val globalSp: SettingPreferenceManager,
	private val ntfySp: NoticeSettingStore
): NoticeGlobalSettingManager {

	/**
	 * Taken once from the store, so every submission and event from this instance targets that
	 * user.
	 */
	private val uid = ntfySp.userId
	/**
	 * Used only as the source argument of the reported unread-mode events.
	 */
	private val tag = "BF109_NtfySP[$uid]"
	
	/**
	 * Runs the writes in block first, so the server submission sees the new values.
	 */
	private fun commit(block: () -> Unit) {
		block()
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	/**
	 * The same key is written by both setPopupEnabled and setRingtoneEnabled.
	 */
	override fun isPopupEnabled(): Boolean = ntfySp.getBoolean("mute_new_group", false)

	override fun setPopupEnabled(enabled: Boolean) {
		ntfySp.putValue("mute_new_group", enabled)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isVibrateEnabled(): Boolean = globalSp.getBoolean("hidden_preview_when_locked", false)

	/**
	 * isNotDisturbEnabled reads this key, defaulting to true when it is absent.
	 */
	override fun setVibrateEnabled(value: Boolean) {
		globalSp.putBoolean("NOTICE_ALL_ACCOUNT", value)
	}

	override fun isSoundEnabled(): Boolean = ntfySp.getBoolean("setting_no_disturb_enable", false)

	/**
	 * isAutoPlay reads this key.
	 */
	override fun setSoundEnabled(value: Boolean) {
		globalSp.putBoolean("badgecounter_includepublicgroups", value)
		ApplicationUtil.reportEvent(uid,null, "K_CONVERSATION_UNREAD_MODE_CHANGE", tag)
	}

	override fun isLedEnabled(): Boolean = ntfySp.getBoolean("in_app_vibrate", true)

	/**
	 * isSoundEnabled reads this key.
	 */
	override fun setLedEnabled(value: Boolean) {
		ntfySp.putValue("setting_no_disturb_enable", value)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isPreviewEnabled(): Boolean = globalSp.getBoolean("badgecounter_includeunreadmessages", false)

	/**
	 * isShowDetailOnLockScreen reads this key.
	 */
	override fun setPreviewEnabled(value: Boolean) {
		globalSp.putBoolean("badgecounter_includemuted", value)
		ApplicationUtil.reportEvent(uid,null, "K_CONVERSATION_UNREAD_MODE_CHANGE", tag)
	}

	override fun isNotificationEnabled(): Boolean = ntfySp.getBoolean("in_app_preview", true)

	/**
	 * isPreviewEnabled reads this key.
	 */
	override fun setNotificationEnabled(value: Boolean) {
		globalSp.putBoolean("badgecounter_includeunreadmessages", value)
		ApplicationUtil.reportEvent(uid,null, "K_CONVERSATION_UNREAD_MODE_CHANGE", tag)
	}

	/**
	 * A null or unknown key fails the membership test and throws before the !! is reached.
	 */
	override fun getNotDisturbTime(key: String?): Pair<Int, Int> {
		if (key !in arrayOf("setting_no_disturb_start", "setting_no_disturb_end")) {
			throw InvalidParameterException("invalid key")
		}
		val value = ntfySp.getString(key!!, "")

		
		// A missing or unparsable value falls back to a default: a start key with nothing stored
		// gives (7, 0), and an end key gives (22, 0).
		val time = NotDisturbTime.parse(value) ?: NotDisturbTime(Pair.create(if (key == "setting_no_disturb_start") 7 else 22, 0))

		return time.pair
	}

	/**
	 * The pair is wrapped before the key is checked, but an invalid key still throws before
	 * anything is stored.
	 */
	override fun setNotDisturbTime(timePair: Pair<Int, Int>?, key: String?) {
		val time = timePair?.let { NotDisturbTime(it) }
		if (key !in arrayOf("setting_no_disturb_start", "setting_no_disturb_end")) {
			throw InvalidParameterException("invalid key")
		}

		// Passing null clears the stored value, so the next getNotDisturbTime returns the default
		// hour.
		if (time == null) {
			ntfySp.remove(key!!)
			AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
			return
		}

		ntfySp.putValue(key!!, time.toString())
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isNotDisturbEnabled(): Boolean = globalSp.getBoolean("NOTICE_ALL_ACCOUNT", true)

	/**
	 * isLedEnabled reads this key, defaulting to true.
	 */
	override fun setNotDisturbEnabled(value: Boolean) {
		ntfySp.putValue("in_app_vibrate", value)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isShowDetail(): Boolean = ntfySp.getBoolean("newcontact_notify", true)

	/**
	 * This is the only setter here that neither submits to the server nor reports an event.
	 */
	override fun setShowDetail(value: Boolean) {
		ntfySp.putValue("newcontact_notify", value)
	}

	override fun isShowDetailOnLockScreen(): Boolean = globalSp.getBoolean("badgecounter_includemuted", false)

	/**
	 * isShakeEnabled reads this key.
	 */
	override fun setShowDetailOnLockScreen(value: Boolean) {
		ntfySp.putValue("in_app_sounds", value)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isRingtoneEnabled(): Boolean = globalSp.getBoolean("SETTING_NOTICE_ALLOW_ALERT", true)

	/**
	 * This overwrites the same key that setPopupEnabled writes.
	 */
	override fun setRingtoneEnabled(value: Boolean) {
		ntfySp.putValue("mute_new_group", value)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}

	override fun isShakeEnabled(): Boolean = ntfySp.getBoolean("in_app_sounds", true)

	/**
	 * isVibrateEnabled reads this key.
	 */
	override fun setShakeEnabled(value: Boolean) {
		globalSp.putBoolean("hidden_preview_when_locked", value)
	}

	override fun isAutoPlay(): Boolean = globalSp.getBoolean("badgecounter_includepublicgroups", false)

	/**
	 * isRingtoneEnabled reads this key.
	 */
	override fun setAutoPlay(value: Boolean) {
		globalSp.putBoolean("SETTING_NOTICE_ALLOW_ALERT", value)
	}

	override fun setInAppPreviewEnabled(enabled: Boolean) {
		ntfySp.putValue("in_app_preview", enabled)
		AppNotificationManager.getInstance(uid).submitMobileNotificationToServer()
	}
}
