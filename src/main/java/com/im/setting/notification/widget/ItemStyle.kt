/*
 * Exposes read-only resource ids for the row icon size and background color; callers must resolve
 * them to pixels and colors.
 */
package com.im.setting.notification.widget

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.im.R

@DimenRes
private val iconSizeRes: Int = R.dimen.dp_19

@ColorRes
private val backgroundColorRes: Int = R.color.white

val backgroundColor: Int
    get() = backgroundColorRes

val iconSize: Int
    get() = iconSizeRes
