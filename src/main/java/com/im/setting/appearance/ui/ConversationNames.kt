/*
 * Resolves the menu's default name string, or the "none" setting label when the menu is null.
 */
package com.im.setting.appearance.ui

import android.content.Context
import com.im.R
import com.im.chat.recent.ConversationOptionMenu

fun ConversationOptionMenu?.getDefaultConversationName(context: Context): String = if (this != null){
    context.getString(defaultNameRes)
} else {
    context.getString(R.string.setting_none)
}
