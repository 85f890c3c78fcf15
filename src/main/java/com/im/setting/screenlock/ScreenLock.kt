/*
 * Keeps one user's screen-lock settings in SettingPreferenceManager: the passcode, auto-lock
 * interval, touch-id flag, incognito mode, notify mode and passcode style. It also lazily builds
 * the destruction and incognito password features. Unlock logging, preference export and reporting
 * are passed straight to the ScreenLockLoggerBase. onLogin registers an event observer that
 * republishes the two password features' state, and onLogout unregisters it, so the two calls must
 * be paired. The companion fetches the instance SettingManager holds for a uid.
 */
package com.im.setting.screenlock

import android.text.TextUtils
import com.zenlenix.database.RowReportBean
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.common.manager.AbstractManager
import com.im.main.CurrentUser
import com.im.setting.bean.ScreenLockLog
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager
import im.SharedPreference

/**
 * Screen lock entry point
 * maintain lock settings
 */
class ScreenLock @JvmOverloads constructor(private val settingPreference: SettingPreferenceManager,
                                           uid: Long,
                                           private val logger: ScreenLockLoggerBase = LockLoggerFactory.create(uid)) :
        AbstractManager(uid), ScreenLockRepository {

    /**
     * Non-null only between onLogin and onLogout, so that onLogout can unregister the same
     * observer it registered.
     */
    private var eventSubscription: EventActionManager.Observer? = null

    /**
     * Built on first access and reused afterwards.
     */
    val destructionPassword: DestructionPassword by lazy { DestructionPassword(settingPreference, uid) }
    val incognitoPassword: IncognitoPasswordFeature by lazy { IncognitoPasswordFeature(settingPreference, uid) }
    val password: PasscodeStore by lazy { PasscodeStore(settingPreference, "SETTING_SCREEN_LOCK") }

    /**
     * 0: no lock, 1: password, 2: password with touch id
     */
    val lockType: Int
        get() {
            // Whether any passcode string is stored decides whether a lock exists. Touch id only
            // raises an existing lock from 1 to 2, so an empty passcode yields 0 even with touch
            // id on.
            val lockTypeStr = settingPreference.getStringOrDefault("SETTING_SCREEN_LOCK", "")
            if (TextUtils.isEmpty(lockTypeStr)) return 0
            return when (isTouchIdEnabled) {
                true -> 2
                else -> if (!TextUtils.isEmpty(lockTypeStr)) 1 else 0
            }
        }

    /**
     * get auto lock interval
     */
    var autoLockInterval: Long
        get() = settingPreference.getLong2("SETTING_SCREEN_LOCK_AUTO_LOCK", 3600000L)
        set(value) = settingPreference.putLong("SETTING_SCREEN_LOCK_AUTO_LOCK", value)

    /**
     * whether unlocking with touch id is enabled
     */
    var isTouchIdEnabled: Boolean
        get() = settingPreference.getBoolean2("SETTING_SCREEN_LOCK_WITH_TOUCH_ID", LockManager.isFingerprintAvailable())
        set(value) = settingPreference.putBoolean("SETTING_SCREEN_LOCK_WITH_TOUCH_ID", value)

    /**
     * return whether in screen lock (incognito) mode.
     */
    val isIncognitoMode: Boolean
        get() = settingPreference.getBoolean2("SETTING_SCREEN_LOCK_INCOGNITO_MODE", false)

    /**
     * set incognito mode
     */
    fun setIncognitoMode(incognitoMode: Boolean) {
        // hasKey makes the very first call always store and broadcast, even when the value matches
        // the false fallback; later calls with an unchanged value do nothing.
        if (settingPreference.hasKey("SETTING_SCREEN_LOCK_INCOGNITO_MODE") && isIncognitoMode == incognitoMode) return
        settingPreference.putBoolean("SETTING_SCREEN_LOCK_INCOGNITO_MODE", incognitoMode)
        val eventName = if (incognitoMode) "SCREEN_LOCK_INCOGNITO_MODE_ON" else "SCREEN_LOCK_INCOGNITO_MODE_OFF"
        // Observers receive a separate event name for each direction rather than a flag.
        EventActionManager.sendEvent(EventActionManager.Event(uid, eventName))
    }

    /**
     * get notify mode
     */
    var notifyMode: Int
        get() = settingPreference.getInt2("SETTING_SCREEN_LOCK_NOTIFY_MODE", 0)
        set(mode) = settingPreference.putInt("SETTING_SCREEN_LOCK_NOTIFY_MODE", mode)

    /**
     * stored passcode style, [PasscodeStyle.Digit6] if none is stored
     */
    var passcodeStyle: PasscodeStyle
        get() = PasscodeStyle.values().getOrNull(settingPreference.getInt2("SETTING_SCREEN_LOCK_PASSCODE_STYLE", -1)) ?: PasscodeStyle.Digit6
        set(value) = settingPreference.putInt("SETTING_SCREEN_LOCK_PASSCODE_STYLE", value.ordinal)


    /**
     * disable destruction password and incognito password, return whether either of them was enabled
     */
    fun clearLocks(): Boolean {
        // Read before the two disable calls so the result reflects the state those calls change.
        val setIncognitoPasswordState = destructionPassword.isFunctionEnabled() || incognitoPassword.isFunctionEnabled()
        destructionPassword.setFunctionEnabled(false)
        incognitoPassword.setFunctionEnabled(false)
        return setIncognitoPasswordState
    }

    /**
     * reset all options
     */
    fun resetAll() {
        // After these removals the getters return their fallback arguments. The auto-lock interval
        // becomes 3600000 ms (one hour), and touch id follows
        // LockManager.isFingerprintAvailable(). The passcode style reads -1, which getOrNull maps
        // to null and then to Digit6. lockType becomes 0.
        try {
            settingPreference.remove("SETTING_SCREEN_LOCK_WITH_TOUCH_ID")
            settingPreference.remove("SETTING_SCREEN_LOCK")
            settingPreference.remove("SETTING_SCREEN_LOCK_AUTO_LOCK")
            settingPreference.remove("SETTING_SCREEN_LOCK_NOTIFY_MODE")
            settingPreference.remove("SETTING_SCREEN_LOCK_PASSCODE_STYLE")
            clearLocks()
        } catch (e: Exception) {
            // An exception stops the remaining removals and is only printed, so a reset can be
            // left partly done.
            e.printStackTrace()
        }
    }

    override val logs: List<ScreenLockLog?>?
        get() = logger.logs

    override fun recordUnlock(@ScreenLockLog.UnlockResult unlockResult: Int, @ScreenLockLog.UnlockType unlockType: String?) {
        logger.recordUnlock(unlockResult, unlockType)
    }

    override fun putPreferences(spMap: Map<String, SharedPreference>) {
        logger.putPreferences(spMap)
    }

    override fun reportTo(reportBean: RowReportBean) {
        logger.reportTo(reportBean)
    }

    override fun onLogin() {
        super.onLogin()
        logger.onLogin()
        eventSubscription = EventActionManager.Observer(Long.MIN_VALUE).also {
            it.addHandler("ANY_FEATURE_ENABLE_STATE_UPDATED", object : EventHandler(true) {
                        override fun handle(event: EventActionManager.Event?) {
                            val data = event?.data ?: return
                            // feature ids: 12 incognito password, 3 destruction password
                            if (data == 12) {
                                incognitoPassword.publishFunctionState()
                            } else if (data == 3) {
                                destructionPassword.publishFunctionState()
                            }
                        }
                    })
                    .addStickyHandler("EVENT_USER_LOGOUT", object : EventHandler(true) {
                        override fun handle(event: EventActionManager.Event?) {
                            // Republishes both features only when a different user logs out. This
                            // user's own logout is ignored, and a null event counts as another
                            // user.
                            val isThisUser = event != null && event.userId == uid
                            if (!isThisUser) {
                                destructionPassword.publishFunctionState()
                                incognitoPassword.publishFunctionState()
                            }
                        }
                    }).register()
        }
    }

    override fun onLogout() {
        super.onLogout()
        logger.onLogout()
        // Clearing the field makes a repeated onLogout do nothing beyond the logger call.
        eventSubscription?.unregister()
        eventSubscription = null
    }

    /**
     * Looks up the ScreenLock that SettingManager holds for the given uid, defaulting to the
     * current user.
     */
    companion object {
        @JvmOverloads
        @JvmStatic
        fun getInstanceForUid(uid: Long = CurrentUser.getUserId()): ScreenLock = SettingManager.getInstance(uid).screenLock
    }

}
