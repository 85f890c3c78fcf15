/*
 * Small helpers for custom views: converting dp and sp to pixels with the system display metrics
 * rather than a context's, unpacking MeasureSpec ints, and wrapping a context in a theme.
 */
package com.im.common.calendar

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper

fun Int.dpToPx(): Int {
    // toInt truncates, so 1dp at density 1.5 gives 1px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().getDisplayMetrics()
    ).toInt()
}

fun Int.getMeasureSpecMode():Int {
    return View.MeasureSpec.getMode(this)
}
fun Int.getMeasureSpecSize():Int {
    return View.MeasureSpec.getSize(this)
}
fun Float.spToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().getDisplayMetrics()
    )
}

fun Context.createThemeContext(@StyleRes style: Int): ContextThemeWrapper {
    return ContextThemeWrapper(this, style)
}
