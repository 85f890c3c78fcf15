/*
 * Clickable span that only draws its text in fake bold; clicks do nothing.
 */
package com.im.setting.dataManager

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class BoldTitleSpan : ClickableSpan() {
    override fun updateDrawState(tp: TextPaint) {
        tp.setFakeBoldText(true)
    }

    override fun onClick(widget: View) {}
}
