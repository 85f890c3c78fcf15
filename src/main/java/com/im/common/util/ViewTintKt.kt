/*
 * Kotlin extensions for tinting images and for turning off fake-bold text.
 */
package com.im.common.util

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

/**
 * Tints the image; Int.MAX_VALUE removes the tint.
 */
fun ImageView.setImageTint(color: Int) = TintUtils.setImageTint(this, color)

/**
 * Turns off fake bold on the view's paint and redraws it so the change shows.
 */
fun TextView.clearFakeBold() {
    paint.isFakeBoldText = false
    paint.flags = paint.flags and Paint.FAKE_BOLD_TEXT_FLAG.inv()
    invalidate()
}
