/*
 * Turns a battery threshold into display text: 0 and 100 map to fixed "always off" and "always on"
 * strings. Any other value gives a "below N%" sentence ending in a spanned placeholder character.
 * A single BatterySpan is kept at file level and reused across calls, and setCurrentSpan can
 * replace it.
 */
package com.im.setting

import android.text.Spannable
import android.text.SpannableString
import com.im.R
import com.im.common.ktx.getStringWithArgs

private var spanPS: BatterySpan? = null

fun describeThreshold(threshold: Int): CharSequence {
    return buildThresholdText(threshold)
}

internal fun setCurrentSpan(span: BatterySpan?) {
    spanPS = span
}

private fun buildThresholdText(threshold: Int): CharSequence {
    return when (threshold) {
        0 -> getStringWithArgs(R.string.setting_always_off)
        100 -> getStringWithArgs(R.string.setting_always_on)
        else -> {
            val thresholdText = getStringWithArgs(R.string.set_power_when_below, formatPercent(threshold))
            // The trailing "$" is the only character the span covers. For threshold 20, the text
            // is the formatted sentence, a space, then "$", and the span's level becomes 20.
            val ssb = SpannableString("$thresholdText $")
            val span = spanPS ?: BatterySpan()
            spanPS = span
            span.level = threshold
            ssb.setSpan(span, ssb.length - 1, ssb.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            ssb
        }
    }
}

private fun formatPercent(value: Int): String = "%d%%".format(value)
