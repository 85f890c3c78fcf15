package com.im.chat.topic.ui

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.im.main.CurrentUser
import com.im.setting.appearance.AppAppearance
import com.im.R
import com.zenlenix.database.Conversation
import com.lorrotor.ApplicationLoader

/**
 * Per-group topic list display state of the current user: whether archived (closed) topics are
 * shown in a topic group's list. Kept in the user's own preferences, so it survives restarts.
 */
object TopicColorHelper {

    private fun prefs() = ApplicationLoader.applicationContext.getSharedPreferences(
        "topic_group_state_" + CurrentUser.getUserId(), Context.MODE_PRIVATE
    )

    @JvmStatic
    fun isGroupClosed(groupId: Int): Boolean = prefs().getBoolean("show_closed_$groupId", false)

    @JvmStatic
    fun setGroupClosed(groupId: Int, closed: Boolean) {
        prefs().edit().putBoolean("show_closed_$groupId", closed).apply()
    }

    /**
     * Icon and background colour of a topic's round icon: the appearance's theme colour, grey
     * for a closed topic; the background is the same colour, faint.
     */
    @JvmStatic
    fun getIconColors(context: Context, conversation: Conversation, appearance: AppAppearance): Pair<Int, Int> =
        getThemeColors(context, conversation, appearance.colorTheme.getThemeColor())

    /** First: the colour for the topic's icon, second: its faint background colour. */
    @JvmStatic
    fun getThemeColors(context: Context, conversation: Conversation, themeColor: Int): Pair<Int, Int> {
        val color = if (conversation.isClosed()) {
            ContextCompat.getColor(context, R.color.title_font_secondary)
        } else {
            themeColor
        }
        return Pair(color, ColorUtils.setAlphaComponent(color, 0x26))
    }
}
