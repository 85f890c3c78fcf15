/*
 * A ClickableSpan used only for styling. Clicking does nothing, and updateDrawState does not call
 * super, so the text is drawn white at alpha 0xB2 without the default link styling.
 */
package com.im.setting.dataManager

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

// 半透明文字颜色
class TranslucentSpan : ClickableSpan() {

    override fun onClick(widget: View) {}

    override fun updateDrawState(ds: TextPaint) {
        ds.setColor(0xB2FFFFFF.toInt())
    }
}
