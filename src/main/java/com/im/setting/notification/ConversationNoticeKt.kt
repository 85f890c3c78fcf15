/*
 * Maps a conversation to its group or private exception type, and defines NO_VALUE as zero.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting

val Conversation.noticeType: RowNotificationSetting.Type
	get() = if (isGroupChat) RowNotificationSetting.Type.GroupException else RowNotificationSetting.Type.PrivateException

const val NO_VALUE = 0L
