/*
 * Converts density-independent pixels to screen pixels using the display metrics of a Context,
 * directly or through a View's context.
 */
package com.im.common.ktx

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.Px

object DpConverter {

    @Px
    @JvmStatic
    fun Context.dpToPx(dp: Number) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics,
    )

    @Px
    @JvmStatic
    fun View.dp2Px(dp: Number) = context.dpToPx(dp)
}
