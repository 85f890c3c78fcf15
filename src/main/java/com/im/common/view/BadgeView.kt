/*
 * Badge text view that paints itself as a pill whose corner radius is half its measured height. It
 * uses the brand color in the layout preview and the theme's chat background color otherwise.
 * Measuring widens it to at least its height, so short text gives a circle. When it has no
 * horizontal padding, a one-shot layout listener adds side padding of a quarter of its height.
 */
package com.im.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.im.R
import com.im.common.view.tintview.TintTextView
import com.im.setting.appearance.AppearanceManager

class BadgeView(context: Context?, attrs: AttributeSet?) :
    TintTextView(context, attrs) {

    init {
        background = BadgeDrawable()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Measure a second time with height as the fixed parameter
        if (measuredWidth < measuredHeight) {
            // Passing the height as an exact width turns, for example, an 18 by 24 measure into 24
            // by 24.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY),
                heightMeasureSpec
            )
        }

        // The listener's setPadding triggers a new measure with nonzero side padding when the
        // height is 4 px or more, so this check then stops adding listeners.
        if (paddingLeft + paddingRight == 0 && viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(PaddingLayoutListener(this, this))
        }
    }

    private inner class BadgeDrawable : Drawable() {
        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val bounds = RectF()
        override fun draw(canvas: Canvas) {
            bounds.set(getBounds())
            val radius = measuredHeight / 2F
            if (isInEditMode) {
                paint.color = ContextCompat.getColor(context, R.color.brand)
            } else {
                paint.color = AppearanceManager.getChatBackgroundColor(themeId)
            }
            canvas.drawRoundRect(bounds, radius, radius, paint)
        }

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

        /**
         * Tint only forces a redraw; draw looks up the color again each time.
         */
        override fun setTintList(tint: ColorStateList?) {
            invalidateSelf()
        }
    }
}
