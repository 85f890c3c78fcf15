/*
 * Posts an auto-cancelling notice that a file was saved; tapping it sends a broadcast to
 * NotificationClickReceiver carrying the file name and path. A fresh notify id serves as both the
 * PendingIntent request code and the notification id. The notice uses a channel on API 26 and
 * above, or high priority below that.
 */
package com.im.common.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.im.R;
import com.im.common.notice.util.NotificationHelper;
import com.im.setting.appearance.AppearanceManager;

public class SaveFileNotifier {
  /** 文件保存成功通知 */
  protected static void showSaveFileNotification(Context context, String fileName, String uri) {
    Intent intent = new Intent(context, NotificationClickReceiver.class);
    intent.setAction(NoticeConstants.ACTION_SAVE_FILE);
    intent.putExtra("type", "SAVE_FILE");
    intent.putExtra("path", uri);
    intent.putExtra("fileName", fileName);
    // Using this id as the request code gives each saved file its own PendingIntent, so
    // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notice that is still
    // visible.
    int NotifyId = NotificationHelper.nextNotifyId();
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context, NotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder notificationBuilder =
        new Notification.Builder(context)
            .setContentTitle(fileName)
            .setContentText(
                context.getResources().getString(R.string.media_save_pic_ok))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
    // 设置通知的可见性
    int apiVersion = android.os.Build.VERSION.SDK_INT;
    // Public visibility shows the full content on a secure lock screen.
    int notifyType = Notification.VISIBILITY_PUBLIC;
    notificationBuilder.setVisibility(notifyType);
    // 应用通知图标
    AppearanceManager.applyNotificationIcon(notificationBuilder);

    // 通知渠道
    if (apiVersion >= Build.VERSION_CODES.O) {
      String channelId =
          NotificationHelper.getMuteChannelId(
                  notificationManager, NoticeConstants.SAVE_FILE_CHANNEL_ID);
      notificationBuilder.setChannelId(channelId);
    } else {
      notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
    }
    Notification notification = notificationBuilder.build();

    NotificationHelper.notifySafely(notificationManager, NotifyId, notification);
  }
}
