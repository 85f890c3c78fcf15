/*
 * Sizes for sticker dialogs, computed once on first use: two thirds of screen width, 50dp and
 * 200dp.
 */
package com.im.chat.emot.widget

import com.im.common.util.ChatViewUtilities
import com.lorrotor.utilities.BaseAndroidUtilities

object DialogDimens {
    val dialogHeight: Int = (ChatViewUtilities.getScreenWidth() * 2 / 3f).toInt()
    val itemHeight: Int = BaseAndroidUtilities.dp(50f)
    val maxHeight: Int = BaseAndroidUtilities.dp(200f)
}
