/*
 * Shows sync progress in one low-importance notification and, once done, replaces it with a
 * completion notice whose tap starts an install flow for a path. Both states are posted under the
 * same NOTIFY_ID, so each post replaces the one before it and a cancel removes whichever is
 * showing. The manager, its channel and the progress RemoteViews are created lazily on first use
 * and then shared by every later call. Callers go through showSyncNotice. After disableNotify,
 * progress posts are dropped but completion posts still appear.
 */
package com.im.setting.dataManager.syncfile

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.common.notice.NoticeConstants
import com.im.common.notice.NotificationClearReceiver
import com.im.common.notice.util.NotificationHelper
import com.im.main.ExtShareBridgeActivity
import com.im.main.MyApplication
import com.im.setting.SettingMoreActivity

/**
 * 同步消息通知帮助类
 */
object SyncMsgNotifyHelper {

    /**
     * The channel is created inside the lazy block, so it exists on Android O and later before the
     * first post or cancel, and it is created only once.
     */
    private val managerLazy = lazy {
        val manager =
            ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    SyncNotifyConstants.CHANNEL_ID,
                    SyncNotifyConstants.CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        manager
    }

    private val manager by managerLazy

    /**
     * All progress updates share this one RemoteViews; notifyProgress rewrites its text and bar
     * before each repost.
     */
    private val remoteViewsLazy = lazy {
        RemoteViews(
            ApplicationUtil.getContext().packageName,
            com.im.R.layout.data_settings_sync_msg_notify
        )
    }

    private val remoteViews by remoteViewsLazy
    /**
     * 进度通知
     */
    private var progressNotification: Notification? = null

    /**
     * Only disableNotify changes this, setting it to false, and nothing here sets it back, so
     * progress posts stay off from then on.
     */
    private var notifyEnabled = true

    private fun getNotificationBuilder2() =
        NotificationCompat.Builder(ApplicationUtil.getContext(), SyncNotifyConstants.CHANNEL_ID)
            .also {
                // Below O there are no channels, so a low builder priority stands in for
                // IMPORTANCE_LOW.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    it.priority = Notification.PRIORITY_LOW
                }
            }

    /**
     * 生成安装的意图
     */
    fun getInstallIntent2(path: String): Intent {
        return SettingMoreActivity.createInstallIntent(ApplicationUtil.getContext(), path)
    }

    /**
     * A tap starts ExtShareBridgeActivity with the update_app_request action and the path under
     * INSTALL_ACTION_EXTRA. Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses this
     * PendingIntent and only replaces its path.
     */
    private fun createInstallPendingIntent(path: String): PendingIntent {
        val intent = Intent()
        intent.putExtra(SyncNotifyConstants.INSTALL_ACTION_EXTRA, path)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.action = "update_app_request"
        intent.setClass(MyApplication.getInstance4(), ExtShareBridgeActivity::class.java)
        return PendingIntent.getActivity(
            MyApplication.getInstance4(), 0,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Used as the progress notice's delete intent, so swiping it away broadcasts
     * ACTION_INSTALL_APK_CANCEL to NotificationClearReceiver.
     */
    private fun createClearIntent(): PendingIntent {
        val clearIntent = Intent(ApplicationUtil.getContext(), NotificationClearReceiver::class.java)
        clearIntent.action = NoticeConstants.ACTION_INSTALL_APK_CANCEL
        val requestCode = 6556
        val clearPendingIntent = PendingIntent
            .getBroadcast(
                ApplicationUtil.getContext(),
                requestCode,
                clearIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        return clearPendingIntent
    }

    /**
     * 通知同步完成
     */
    private fun notifyCompleted(path: String) {
        // An empty path, including a null one passed in by showSyncNotice, posts nothing, so any
        // progress notice stays on screen.
        if (path.isEmpty()) return
        val completeRemoteViews = RemoteViews(
            ApplicationUtil.getContext().packageName,
            com.im.R.layout.data_settings_sync_msg_notify_ok
        )
        // Auto-cancel removes the notice once it is tapped, and posting under NOTIFY_ID replaces
        // the progress notice.
        val notification = getNotificationBuilder2()
            .setContentIntent(createInstallPendingIntent(path))
            .setAutoCancel(true)
            .setSmallIcon(com.im.R.drawable.logo)
            .setChannelId(SyncNotifyConstants.CHANNEL_ID)
            .setCustomContentView(completeRemoteViews)
            .build()
        NotificationHelper.notifySafely(manager, SyncNotifyConstants.NOTIFY_ID, notification)
        LogUtils.debug(SyncNotifyConstants.NOTIFY_TAG, "notifyCompleted")
    }

    /**
     * 更新进度通知
     */
    private fun notifyProgress(progress: Int) {
        // The notification is built only once and then reposted; between calls only the shared
        // remoteViews changes.
        if (progressNotification == null) {
            progressNotification = getNotificationBuilder2()
                .setAutoCancel(false)
                .setSmallIcon(com.im.R.drawable.logo)
                .setChannelId(SyncNotifyConstants.CHANNEL_ID)
                .setCustomContentView(remoteViews)
                .setDeleteIntent(createClearIntent())
                .build()
        }
        // The bar has a fixed max of 100 and the value is not clamped: 42 shows "42%" and a bar at
        // 42/100.
        remoteViews.setTextViewText(com.im.R.id.tv_progress, "$progress%")
        remoteViews.setProgressBar(com.im.R.id.pb_sync, 100, progress, false)
        NotificationHelper.notifySafely(manager, SyncNotifyConstants.NOTIFY_ID, progressNotification!!)
        LogUtils.debug(SyncNotifyConstants.NOTIFY_TAG, "notifyProgress $progress")
    }

    /**
     * 更新 notify
     */
    fun showSyncNotice(progress: Int, completed: Boolean, path: String?) {
        // notifyEnabled gates only progress updates, so a completion still shows after
        // disableNotify.
        if (!completed && !notifyEnabled) {
            return
        }
        if (completed) {
            notifyCompleted(path ?: "")
        } else {
            notifyProgress(progress)
        }
    }

    /**
     * 取消 notify
     */
    fun cancelNotice() {
        // Unlike disableNotify, this leaves progress updates on, so the next progress call posts
        // the notice again.
        manager.cancel(SyncNotifyConstants.NOTIFY_ID)
        LogUtils.debug(SyncNotifyConstants.NOTIFY_TAG, "cancelNotice")
    }

    /**
     * 清除通知，并停止后续的进度通知
     */
    fun disableNotify() {
        manager.cancel(SyncNotifyConstants.NOTIFY_ID)
        notifyEnabled = false
        LogUtils.debug(SyncNotifyConstants.NOTIFY_TAG, "clearNotify")
    }
}
