/*
 * Draws a static notice: an icon above one block of text, both centered horizontally, with the
 * pair centered vertically and a 4dp gap between them. The drawable and the text Layout are built
 * once in init, so onDraw only positions and paints them.
 */
package com.im.chat.chatwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout

class QRForbidView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val icon: Drawable
    private val textLayout: Layout

    init {
        icon = context.resources.getDrawable(R.drawable.send_not_permission)
        // The bounds stay at the origin; onDraw moves the canvas to place the icon rather than
        // changing its bounds.
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)

        textLayout = TextLayoutBuilder().setTextSpacingMultiplier(1f)
            .setTextSpacingExtra(0f)
            .setIncludeFontPadding(false)
            .setText(context.getText(R.string.quick_reply_full_tip))
            .setTextColor(context.resources.getColor(R.color.color_ff909399_ff909399))
            .setTextSize(BaseLayout.getDp14())
            .build()!!
        setBackgroundColor(resources.getColor(R.color.white))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // This is the top of the icon, gap and text block, and it splits the leftover height
        // evenly. For a height of 400px, an icon of 100, a gap of 12 and text of 60, y is 114, the
        // text starts at 226 and ends at 286, which leaves 114 below.
        val y = (measuredHeight - icon.intrinsicHeight - BaseLayout.getDp4() - textLayout.height) / 2f
        canvas.save() // 图标
        canvas.translate((measuredWidth - icon.intrinsicWidth) / 2f, y)
        icon.draw(canvas)
        canvas.restore()

        canvas.save() // 描述
        canvas.translate((measuredWidth - textLayout.width) / 2f, y + icon.intrinsicHeight + BaseLayout.getDp4())
        textLayout.draw(canvas)
        canvas.restore()
    }
}
