/*
 * Turns a color resource into the same red, green and blue with a fixed alpha of 100 out of 255.
 */
package com.im.setting.appearance

import android.graphics.Color
import androidx.annotation.ColorRes
import com.im.common.ktx.getColorRes

fun getTranslucentColor(@ColorRes color: Int): Int{
    val alpha = 100
    val currentColor = getColorRes(color)
    return Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor))
}
