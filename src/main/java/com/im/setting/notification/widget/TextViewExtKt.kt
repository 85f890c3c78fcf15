/*
 * Sets the text, text color, text size, compound drawables and drawable tint of a TextView in one
 * call; DefaultItemViewFactory styles entity rows with it. resolveDrawable turns a resource id
 * into a drawable, and applyTextStyle builds on it.
 */
package com.im.setting.notification.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.im.R
import com.im.common.ktx.getViewColor

/**
 * 快捷设置TextView样式
 */

internal fun TextView.resolveDrawable(@DrawableRes res: Int): Drawable? {
    // 0 means no drawable; applyTextStyle defaults both drawable slots to 0.
    return if (res == 0) null else ContextCompat.getDrawable(context, res)
}

internal fun TextView.applyTextStyle(
    text: String,
    @ColorInt textColor: Int? = null,
    allCaps: Boolean = false,
    @Px textSize: Int? = null,
    @DrawableRes drawableStartRes: Int = 0,
    @DrawableRes drawableEndRes: Int = 0,
    @ColorInt drawableTint: Int? = null,
    drawableSize: Int? = null,
    enable: Boolean = true
) {
    setText(text)
    this.setAllCaps(allCaps)
    // A disabled row gets the btn_text_disable color, overriding textColor.
    if (enable.not()) {
        this.setTextColor(this.getViewColor(R.color.btn_text_disable))
    } else if (textColor != null) {
        this.setTextColor(textColor)
    }
    if (textSize != null && textSize > 0) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }
    val drawableStart = resolveDrawable(drawableStartRes)
    val drawableEnd = resolveDrawable(drawableEndRes)
    // With drawableSize, each drawable becomes a square, so 40 px gives bounds (0, 0, 40, 40),
    // placed in the left and right slots; without it, the drawables keep their intrinsic size in
    // the start and end slots.
    if (drawableStart == null && drawableEnd == null) {
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, 0, 0, 0, 0)
    } else if (drawableSize != null) {
        drawableStart?.setBounds(0, 0, drawableSize, drawableSize)
        drawableEnd?.setBounds(0, 0, drawableSize, drawableSize)
        setCompoundDrawables(drawableStart, null, drawableEnd, null)
    } else {
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawableStart, null, drawableEnd, null)
    }
    // A null tint clears any earlier tint, so a reused view does not keep the last row's color.
    if (drawableTint != null) {
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(drawableTint))
    } else {
        TextViewCompat.setCompoundDrawableTintList(this, null)
    }
}
