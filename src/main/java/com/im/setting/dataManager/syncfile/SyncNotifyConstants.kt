/*
 * Holds the channel name and ID, notification ID, install-path extra key and log tag used by
 * SyncMsgNotifyHelper.
 */
package com.im.setting.dataManager.syncfile

object SyncNotifyConstants {
    const val CHANNEL_ID = "sync_msg_id"

    const val CHANNEL_NAME = "sync_msg_name"

    const val NOTIFY_ID = 6556

    /**
     * 安装路径的 extra 键
     */
    const val INSTALL_ACTION_EXTRA = "install_action"

    const val NOTIFY_TAG = "MSG_NOTIFY_TAG"
}
