package com.im.setting.screenlock

import android.text.TextUtils
import com.im.common.string.PathHasher
import com.im.setting.manager.SettingPreferenceManager

/**
 * Stores an encoded passcode inside [SettingPreferenceManager].
 * Provides APIs for storing/removing the passcode and validating user input.
 */
open class PasscodeStore
/**
 * @param preferences Preference store hosting the passcode entry.
 * @param codeKey Key under which the encoded passcode is stored.
 */
    (protected val preferences: SettingPreferenceManager, private val codeKey: String) {
    val passcodeHash: String?
        /**
         * @return The stored encoded passcode, or `null` if none is set.
         */
        get() = preferences.getString4(codeKey)

    /**
     * Validates the supplied [passcode] against the stored value.
     *
     * @param passcode Plain-text passcode from user input.
     * @return `true` when the encoded input matches the stored value.
     */
    open fun checkPasscode(passcode: String?): Boolean {
        var passcode: String? = passcode
        // Newlines are removed before hashing, so "12\n34" matches a stored "1234". A null input,
        // or one that is empty after stripping, always fails, even when no passcode is stored.
        passcode = passcode?.replace("\n", "")
        if (TextUtils.isEmpty(passcode)) {
            return false
        }
        val hash: String? = PathHasher.hash(passcode)
        return TextUtils.equals(passcodeHash, hash)
    }

    /**
     * Persists (or clears) the passcode after encoding it with [PathHasher.hash].
     *
     * @param passcode Plain-text passcode or `null` to clear it.
     */
    fun setPasscode(passcode: String?) {
        // A null or empty input stores null instead of a hash, which is how the passcode is
        // cleared.
        val hash: String? = if (TextUtils.isEmpty(passcode)) null else PathHasher.hash(passcode)
        preferences.putString(codeKey, hash)
    }
}
