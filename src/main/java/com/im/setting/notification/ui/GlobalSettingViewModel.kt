/*
 * Binds three global toggles to the per-user AppNotificationManager. Each getter reads one manager
 * flag, and each setter compares against that flag, returns on no change and writes through a
 * manager setter.
 */
package com.im.setting.notification.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.im.chat.OverlayNoticeManager
import com.im.main.CurrentUser
import com.im.setting.notification.AppNotificationManager

class GlobalSettingViewModel(val uid:Long) : BaseObservable() {

    private val notificationManager: AppNotificationManager = AppNotificationManager.getInstance(uid)

    @get:Bindable
    var isNotifyEnabled: Boolean
        get() = notificationManager.isNotificationEnabled() && OverlayNoticeManager.getInstance().hasOverlayPermission()
        set(value) {

            // The change check looks only at isNotificationEnabled, so overlay permission does not
            // affect whether the write happens.
            if (notificationManager.isNotificationEnabled() == value) return
            notificationManager.setInAppPreviewEnabled(value)
            if (value) {

                // Turning the toggle on also asks OverlayNoticeManager to ensure the overlay
                // permission or prompt for it; the callback notifies binding id 36 so bound views
                // read the getter again.
                OverlayNoticeManager.getInstance().ensureOverlayPermissionOrPrompt(CurrentUser.getUserId(), false) {
                    notifyPropertyChanged(36)
                }

            }
        }

    @get:Bindable
    var isPreviewEnabled: Boolean
        get() = notificationManager.isShakeEnabled()
        set(value) {
            if (notificationManager.isShakeEnabled() == value) return
            // The change check uses the same manager call as the getter before writing.
            notificationManager.setShowDetailOnLockScreen(value)
        }

    @get:Bindable
    var isVibrateEnabled: Boolean
        get() = notificationManager.isLedEnabled()
        set(value) {
            if (notificationManager.isLedEnabled() == value) return
            notificationManager.setNotDisturbEnabled(value)
        }

}
