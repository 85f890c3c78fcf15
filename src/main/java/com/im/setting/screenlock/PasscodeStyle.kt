package com.im.setting.screenlock

import androidx.annotation.StringRes
import com.im.R

/**
 * define available options for user to set lock password
 */
enum class PasscodeStyle(val length: Int, @StringRes val nameRes: Int) {
    /**
     * The ordinal is what gets stored as the passcode style, so keep entry order stable.
     */
    Digit6(6, R.string.passcode_options_6_digit),
    Digit4(4, R.string.passcode_options_4_digit),
    Alphanumeric(99, R.string.passcode_options_custom)

}
