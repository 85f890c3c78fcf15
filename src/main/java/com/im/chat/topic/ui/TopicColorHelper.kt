package com.im.chat.topic.ui

import android.content.Context
import com.im.main.CurrentUser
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
}
