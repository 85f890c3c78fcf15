/*
 * Pattern list item size, resolved once from the 80dp dimension.
 */
package com.im.setting.appearance.ui

import com.im.R
import com.im.common.ktx.dimenPx

val itemSize = R.dimen.dp_80.dimenPx()
