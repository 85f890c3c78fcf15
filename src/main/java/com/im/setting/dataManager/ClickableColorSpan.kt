/*
 * Clickable span that only sets its text to one fixed ARGB color; clicks do nothing.
 */
package com.im.setting.dataManager

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickableColorSpan : ClickableSpan() {
    override fun updateDrawState(tp: TextPaint) {
        tp.setColor(0xB2FFFFFF.toInt())
    }

    override fun onClick(widget: View) {}
}
