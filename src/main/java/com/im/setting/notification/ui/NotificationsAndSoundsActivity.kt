/*
 * Runs the notification and sound settings screen. It inflates a data-binding layout and binds to
 * it both the settings object of a SettingNotificationModel and the activity itself. The bound
 * settings are refreshed by notifying them in three cases: when a ringtone picker returns
 * RESULT_OK, on every resume, and when one of three subscribed event targets arrives. The time
 * picker and reset dialogs are kept in fields so that a replacement or onDestroy can dismiss them.
 * Ringtone previews go through a lazily built RingtonePlayHelper that is tied to this activity's
 * lifecycle.
 */
package com.im.setting.notification.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.KeyboardUtils
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.group.activity.GroupSelectActivity
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.observeEvents
import com.im.common.ktx.setupToolBarFull
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.notice.NoticeManager3
import com.im.contact.model.IContact
import com.im.databinding.NotificationsAndSoundsBinding
import com.im.main.CurrentUser
import com.im.search.ContactPickerView
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.ExceptionMentionManager
import com.im.setting.search.ViewIdSearchableSettingsActivity

class NotificationsAndSoundsActivity : ViewIdSearchableSettingsActivity() {
	/**
	 * Read once when the activity is constructed. The view model, every manager lookup and the
	 * exception screens all use this same value.
	 */
	private val uid = CurrentUser.getUserId()
	private lateinit var binding: NotificationsAndSoundsBinding
	private lateinit var model: SettingNotificationModel
	private var timePickerDialog: TimePickerDialog? = null
	private var resetDialog: Dialog? = null
	/**
	 * Built on the first call to getRingtonePlayHelper. Construction registers the helper as an
	 * observer of this activity's lifecycle, so any preview stops on pause and on destroy.
	 */
	private val _ringtonePlayHelper by lazy {
		RingtonePlayHelper(this)
	}

	companion object {
		/**
		 * Passed to SettingRingtoneActivity and matched again in onActivityResult to choose which
		 * bound settings group to refresh.
		 */
		private const val REQUEST_PRIVATE_RINGTONE = 0x110
		private const val REQUEST_GROUP_RINGTONE = 0x111
		private const val REQUEST_GROUP_MENTION_RINGTONE = 0x112
		fun canNotify(uid: Long): Boolean {
			return (!NoticeManager3.isNotificationPermissionGranted()) &&
					AppNotificationManager.getInstance(uid).isRingtoneEnabled()
		}
	}

	override fun getScrollContainer(): ViewGroup = findViewById(R.id.settingLayout)

	fun getRingtonePlayHelper(): RingtonePlayHelper = _ringtonePlayHelper

	fun openSettings() {
		NoticeManager3.getInstance(uid).openAppSettings(this)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled picker refreshes nothing. Only RESULT_OK leads to the log line and a notify.
		if (resultCode == RESULT_OK) {
			// Logs the at-sound tone title of the private default, whichever request came back.
			LogUtils.info("BF109", "ringtone-->" +
					AppNotificationManager.getInstance(uid)
						.getDefaultNotificationSetting(RowNotificationSetting.Type.PrivateDefault)
						.getTone(isAtSound = true).title
			)
			// data-binding property ids
			when (requestCode) {
				// The private ringtone refreshes generalSettings. Both group requests refresh
				// groupSettings, each with its own property id. Any other request code does
				// nothing.
				REQUEST_PRIVATE_RINGTONE -> {
					model.settings.generalSettings
						.notifyPropertyChanged(42)
				}
				REQUEST_GROUP_RINGTONE -> {
					model.settings.groupSettings
						.notifyPropertyChanged(42)
				}
				REQUEST_GROUP_MENTION_RINGTONE -> {
					model.settings.groupSettings
						.notifyPropertyChanged(5)
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Closes any dialog still showing so its window does not outlive the activity.
		timePickerDialog?.dismiss()
		resetDialog?.dismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = NotificationsAndSoundsBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setupToolBarFull(R.string.setting_notification)
		binding.lifecycleOwner = this@NotificationsAndSoundsActivity
		// A custom factory is used so the model receives uid. Any other class falls back to the
		// default create. ViewModelProvider returns the same model across configuration changes,
		// so uid is only passed in when the model is first created.
		model =
			ViewModelProvider(this, object : ViewModelProvider.Factory {
				override fun <T : ViewModel> create(modelClass: Class<T>): T {
					if (modelClass == SettingNotificationModel::class.java) {
						@Suppress("UNCHECKED_CAST")
						return SettingNotificationModel(uid) as T
					} else {
						return super.create(modelClass)
					}
				}
			})[SettingNotificationModel::class.java]
		binding.notificationViewModel = model.settings
		binding.notificationsActivity = this@NotificationsAndSoundsActivity
		// The subscription is removed in onDestroy through unregisterOnDestroy. The handler
		// returns false for every event.
		observeEvents(
			uid,
			listOf(
				"SET-UPDT-NTFC",
				"SET-UPDT-NTFY-SETTING-UPDATED",
				"EXCEPTION_MENTION_UPDATE"
			)
		) { event ->
			LogUtils.verbose("BF109", "on event: " + event.target)
			when (event.target) {
				"SET-UPDT-NTFC" -> {
					// Refreshes the whole settings object. The next two branches refresh only the
					// general and group sections, or only the chats section.
					model.settings.notifyChange()
				}
				"SET-UPDT-NTFY-SETTING-UPDATED" -> {
					model.settings.generalSettings.notifyChange()
					model.settings.groupSettings.notifyChange()
				}
				"EXCEPTION_MENTION_UPDATE" -> {
					model.settings.chatsSettings.notifyChange()
				}
			}
			false
		}.unregisterOnDestroy(this@NotificationsAndSoundsActivity)
	}

	override fun onResume() {
		super.onResume()
		// Re-reads this one bound property on every resume, including the first.
		model.settings.notifyPropertyChanged(50)
	}

	fun pickTime(v: View) {
		// Only the end-time view edits endTime; every other view edits startTime. Example: tapping
		// doNotDisturb_endTime while endTime is (22, 30) opens a 24-hour picker at 22:30, and
		// choosing 7:05 stores Pair(7, 5) into endTime.
		val isDoNotDisturbEnd = (v.id == R.id.doNotDisturb_endTime)
		val settings = model.settings.noDisturbSettings
		val picked = if (isDoNotDisturbEnd) settings.endTime else settings.startTime
		val listener =
			TimePickerDialog.OnTimeSetListener { _, hour: Int, minute: Int ->
				val p = Pair(hour, minute)
				if (isDoNotDisturbEnd) {
					settings.endTime = p
				} else {
					settings.startTime = p
				}
			}
		// The previous picker is dismissed before the field is replaced, so at most one picker is
		// open and onDestroy can reach it.
		timePickerDialog?.dismiss()
		timePickerDialog =
			TimePickerDialog(
				this, listener, picked.first, picked.second, true
			).apply {
				// On dismissal the keyboard is hidden using the dialog window's token, but only if
				// that window and token exist.
				setOnDismissListener { dialog ->
					if (dialog is TimePickerDialog) {
						dialog.window?.decorView?.windowToken?.let {
							KeyboardUtils.hideKeyboard(it)
						}
					}
				}
			}
		timePickerDialog?.show()
	}

	fun showResetDialog() {
		resetDialog =
			CommonDialog.Builder(this@NotificationsAndSoundsActivity)
				.setMessageRes(R.string.setting_reset_dialog)
				.setLeftButtonTextRes(R.string.cancel)
				.setRightButtonRes(R.string.ok)
				.setRightListener { dialog, _ ->
					dialog.dismiss()
					// The reset starts after the dialog closes. The model itself first checks the
					// connection.
					model.resetAllNotifications()
				}
				.build()
		resetDialog?.show()
	}

	fun setExceptions(v: View) {
		// The groupNotificationsExceptions view opens the group list; any other view opens the
		// private list.
		val isGroupType = (v.id == R.id.groupNotificationsExceptions)
		NotificationExceptionListActivity.start(uid, this, isGroupType)
	}

	fun setRingtone(v: View) {
		val isGroupType = (v.id == R.id.groupNotificationsRingtone)
		// The request code and the type are chosen together. The group view gets GroupDefault with
		// REQUEST_GROUP_RINGTONE; any other view gets PrivateDefault with
		// REQUEST_PRIVATE_RINGTONE. setMentionRingtone instead passes true with GroupDefault.
		val requestCode = if (isGroupType) REQUEST_GROUP_RINGTONE else REQUEST_PRIVATE_RINGTONE
		val type =
			if (isGroupType)
				RowNotificationSetting.Type.GroupDefault
			else
				RowNotificationSetting.Type.PrivateDefault
		SettingRingtoneActivity
			.start(this, type, false, requestCode)
	}

	fun setMentionRingtone() {
		SettingRingtoneActivity.start(
			this,
			RowNotificationSetting.Type.GroupDefault,
			true,
			REQUEST_GROUP_MENTION_RINGTONE
		)
	}

	fun openMutedGroupExceptions() {
		// If the filtered exception list already has entries, the existing list screen opens.
		// Otherwise a single-group picker opens so the first exception can be added.
		ExceptionMentionManager.getManager(uid)
			.exceptionMentions.filterConversations(
			uid
		).let {
			if (it.isNotEmpty()) {
				ExceptionMentionListActivity.start(this)
				return
			}
			startActivity(
				GroupSelectActivity.getSingleSelectIntent(
					this,
					null,
					false,
					getString(R.string.setting_add_exception),
					1,
					null,
					object : GroupSelectActivity.SelectListener {
						override fun onConfirmed(
							p: ContactPickerView?,
							searchStr: String?,
							uidList: List<IContact>?
						) {

						}

						override fun onCompleted(
							p: ContactPickerView?,
							searchStr: String?,
							uidList: List<IContact>?
						) {
							// Without a picker there is no context to start from, so nothing
							// happens.
							if (p == null) {
								return
							}
							// Only the first selected contact is used, and its contactId is
							// converted to Long. A null or empty list ends silently.
							uidList?.getOrNull(0)?.let {
								ExceptionMentionActivity
									.start(p.context, uid, it.contactId.toLong())
							}
						}
					},
					true
				)
			)
		}
	}

	fun openTroubleshooting() {
		NotificationTroubleshootingActivity.start(this)
	}
}
