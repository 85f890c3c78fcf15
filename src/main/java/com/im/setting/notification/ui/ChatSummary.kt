/*
 * Turns a list into a settings summary: an add label when the list is empty, otherwise the plural
 * chats string chosen by the list size.
 */
package com.im.setting.notification.ui

import com.im.R
import com.im.common.ktx.getResQuantityString
import com.im.common.ktx.getResString

internal fun <T> List<T>.chatSummary(): CharSequence {
    if (isEmpty()) {
        return getResString(R.string.add)
    } else {
        return getResQuantityString(R.plurals.setting_chats, size)
    }
}
