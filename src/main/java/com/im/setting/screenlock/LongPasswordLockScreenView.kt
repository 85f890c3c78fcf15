/*
 * Provides the lock-screen view for free-text passwords: it inflates its layout, restricts what
 * can be typed, and passes a finished password to the LockListener when Enter is released. The
 * lock flow then drives it through the ScreenLockCallback methods. onLocked shakes the field and
 * clears it after a failure. onUnlockFailed shows or hides a wait hint. onUnlocked picks which
 * biometric icon, if any, to show.
 */
package com.im.setting.screenlock

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.KeyboardUtils
import com.im.R
import com.im.common.util.VibratorUtils
import com.im.common.util.ViewAnimationUtils2

/**
 * A [android.widget.RelativeLayout] for user to input long password to verify
 */
class LongPasswordLockScreenView(context: Context, private val listener: LockListener) : RelativeLayout(context), ScreenLockCallback {

    /**
     * The layout must be inflated in this first init block, because the property initializers
     * below run findViewById and would fail on an empty view.
     */
    init {
        @Suppress("LeakingThis")
        LayoutInflater.from(context).inflate(R.layout.long_password_lock_view_layout, this)
    }

    private val passwordInput: EditText = findViewById(R.id.password_v)
    private val waitHint: TextView = findViewById(R.id.unlock_wait_hint)
    private val otherUnlockIcon: ImageView = findViewById(R.id.other_unlock_iv)

    init {
        // Caps input at the Alphanumeric style's 99 characters and drops any inserted chunk that
        // is exactly one space or one newline; pasted text that merely contains spaces passes
        // through unchanged.
        passwordInput.filters = arrayOf(
                InputFilter.LengthFilter(PasscodeStyle.Alphanumeric.length),
                InputFilter { source, _, _, _, _, _ -> filterSpaces(source) })
        passwordInput.setOnKeyListener { _, keyCode, event -> onEnterKey(passwordInput, this, keyCode, event) }

        otherUnlockIcon.setOnClickListener(this::onOtherUnlockClick)
    }

    override fun onLocked() {
        ViewAnimationUtils2.shakeView(passwordInput, 2f, 0)
        VibratorUtils.vibrate(200)
        // The 500 ms delay keeps the wrong entry visible while the field shakes, then empties it.
        ApplicationUtil.getMainHandler().postDelayed({ clearInput(this) }, 500)
    }

    override fun onUnlockFailed(unlockFailed: Int) {
        // A count of zero or less hides the hint. A positive count, for example 3, fills the
        // plural string with 3, shows it, and tells the listener that a wait has started.
        if (unlockFailed <= 0) {
            waitHint.visibility = View.GONE
        } else {
            waitHint.visibility = View.VISIBLE
            waitHint.text = ApplicationUtil.getResources2().getQuantityString(R.plurals.str_lock_error_wait, unlockFailed, unlockFailed)
            listener.onErrorWaitStarted()
        }
    }

    override fun onUnlocked() {
        when (listener.getBiometricType()) {
            OtherUnlockType.FINGER_PRINT -> {
                otherUnlockIcon.setImageResource(R.drawable.fingerprint)
                otherUnlockIcon.visibility = if (listener.isFingerprintDisabled()) View.INVISIBLE else View.VISIBLE
            }
            OtherUnlockType.FACE_ID -> {
                otherUnlockIcon.setImageResource(R.drawable.face_id)
                otherUnlockIcon.visibility = View.VISIBLE
            }
            else -> {
                otherUnlockIcon.visibility = View.GONE
            }
        }
    }

    private fun onOtherUnlockClick(v: View) {
        when (listener.getBiometricType()) {
            OtherUnlockType.FINGER_PRINT -> listener.onFingerprintRequested()
        }
    }

    private fun filterSpaces(source: CharSequence?): CharSequence? {
        return if (TextUtils.equals(source, " ") || TextUtils.equals(source, "\n") || source == null) "" else source
    }

    private fun onEnterKey(input: EditText, lockView: LongPasswordLockScreenView, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // An empty field consumes the Enter release without submitting; all other keys,
                // and a submitted Enter, return false so default key handling still runs.
                if (input.text.isEmpty()) return true
                KeyboardUtils.hideKeyboard(input)
                lockView.listener.onPasswordComplete(input.text.toString())
            }
        }

        return false
    }

    private fun clearInput(lockView: LongPasswordLockScreenView) {
        lockView.passwordInput.setText("")
    }
}
