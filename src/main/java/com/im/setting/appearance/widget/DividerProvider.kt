/*
 * Supplies an optional horizontal divider line for setting widgets. Divider holds the line's
 * insets, colour and visibility, read from a TypedArray or from default resources, and draws the
 * line with a Paint the caller passes in.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import com.im.R

interface DividerProvider {
    val divider: Divider?

    class Divider(
        context: Context,
        a: TypedArray? = null,
    ) {
        @Px
        var startInset: Int = 0

        @Px
        var endInset: Int = 0

        @ColorInt
        var color: Int = 0

        var visible: Boolean = true

        init {
            val defaultInset = context.resources.getDimensionPixelSize(R.dimen.dp_16)
            val defaultColor = ContextCompat.getColor(context, R.color.gray_line)

            // With a TypedArray, unset insets default to 0 and the colour to the gray line colour.
            // Without one, the start inset is the 16dp dimension and the end inset stays 0.
            if (a != null) {
                startInset = a.getDimensionPixelSize(3, 0)
                endInset = a.getDimensionPixelSize(2, 0)
                color = a.getColor(0, defaultColor)
                visible = a.getBoolean(1, true)
            } else {
                startInset = defaultInset
                color = defaultColor
            }
        }

        fun draw(
            canvas: Canvas,
            viewLeft: Int,
            viewRight: Int,
            bottomOffset: Int,
            paint: Paint,
        ) {
            // Overwrites the caller's paint colour. The line is drawn at y = bottomOffset; for
            // example, bounds 0..400 with insets 48 and 0 span x = 48..400.
            paint.color = color
            canvas.drawLine(
                (viewLeft + startInset).toFloat(),
                bottomOffset.toFloat(),
                (viewRight - endInset).toFloat(),
                bottomOffset.toFloat(),
                paint
            )
        }
    }
}
