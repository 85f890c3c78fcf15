package com.im.setting.screenlock

import android.text.TextUtils
import com.zenlenix.utils.event.EventActionManager
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.setting.laboratory.UserFeatures
import com.im.setting.manager.SettingPreferenceManager
import im.feature.Feature

/**
 * Ties an IM feature gate ([Feature]) to passcode persistence for a specific user.
 *
 * @param sp Preference store backing passcode and enable flags.
 * @param userId Target account identifier.
 * @param feature Feature this passcode belongs to (must be destruction/incognito password).
 * @param codeKey Preference key for the encoded passcode.
 * @param enableKey Preference key for the on/off toggle.
 */
sealed class PasswordFeature protected constructor(
    sp: SettingPreferenceManager,
    userId: Long,
    feature: Feature,
    codeKey: String,
    enableKey: String
) : PasscodeStore(sp, codeKey) {

    private val userId: Long
    private val feature: Feature
    private val enableKey: String

    init {
        // Only the two password features are accepted. Any other feature throws before a field is
        // set, so no instance can exist for another feature.
        if (feature !== Feature.DESTRUCTION_PASSWORD && feature !== Feature.INCOGNITO_PASSWORD) {
            throw IllegalArgumentException()
        }
        this.userId = userId
        this.feature = feature
        this.enableKey = enableKey
    }

    private val isFeatureAvailable: Boolean
        /**
         * @return `true` if the feature is enabled for this user or through the global check.
         */
        get() = isLabFeatureEnabled() || UserFeatures.isEnabledForAnyUser(feature)

    override fun checkPasscode(passcode: String?): Boolean {
        // An inactive function rejects every input, even one matching the stored hash, so a
        // passcode kept after the feature was withdrawn cannot unlock.
        if (!isPasswordActive) {
            return false
        }
        return super.checkPasscode(passcode)
    }

    /**
     * Turns the function off when the feature is unavailable but still enabled or holding a
     * stored passcode, then posts a state update event.
     */
    fun publishFunctionState() {
        // Switching off also clears the stored passcode through setFunctionEnabled(false). The
        // state event below is sent on every call, even when nothing changed.
        if (!isFeatureAvailable && (isFunctionEnabled() || !TextUtils.isEmpty(passcodeHash))) {
            setFunctionEnabled(false)
        }
        val event: EventActionManager.Event = EventActionManager.Event(userId, "FEATURE_PASSWORD_FUNCTION_STATE_UPDATED")
        event.setData(feature)
        EventActionManager.sendEvent(event)
    }

    /**
     * @return `true` when the feature is available and toggled on inside settings.
     */
    val isPasswordActive: Boolean
        get() = isFeatureAvailable && isFunctionEnabled()

    /**
     * Whether the feature is enabled for this user in the laboratory settings.
     */
    fun isLabFeatureEnabled(): Boolean {
        return UserFeatures.forUser(userId).isEnabled(feature)
    }

    /**
     * Reads the stored on/off flag of the function.
     */
    open fun isFunctionEnabled(): Boolean {
        return preferences.getBoolean2(enableKey, false)
    }

    /**
     * Enables or disables the function; disabling clears the passcode. Posts a change event afterwards.
     *
     * @param enabled Desired toggle state for the destruction / incognito passcode.
     */
    open fun setFunctionEnabled(enabled: Boolean) {
        if (enabled) {
            // The passcode and touch ID are never enabled together by this path. When disabling,
            // the passcode is cleared before the flag is written.
            ScreenLock.getInstanceForUid(userId).isTouchIdEnabled = false
        } else {
            setPasscode(null)
        }
        preferences.putBoolean(enableKey, enabled)
        // Posted on every call, including repeated calls with the same state.
        AppEventPoster.postNamedEvent(userId, "FEATURE_PASSCODE_STATE_CHANGED", feature)
    }
}
