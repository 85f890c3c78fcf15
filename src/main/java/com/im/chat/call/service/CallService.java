/*
 * Keeps a call running as a foreground service. On Android 8.0 and later, creation registers a
 * low-importance, silent notification channel and posts an ongoing notification through
 * startForeground. Binding returns no binder, so the service is only started. When the user
 * removes the app task, it asks CallManager to resume the current call and then stops itself.
 * Destruction cancels the notification.
 */
package com.im.chat.call.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zenlenix.utils.LogUtils;
import com.im.chat.call.CallManager;

public class CallService extends Service {
    private static final String channelId = "av_call_notification";
    private static final String logTag = "CALL_DEBUG_TAG_" + CallService.class.getSimpleName();
    private static final int notificationId = 1000;
    private NotificationManager notificationManager;
    private boolean channelCreated;
    /**
     * The channelCreated flag lets the body run at most once per service instance. IMPORTANCE_LOW,
     * with lights, vibration and badge turned off, keeps the notification from making a sound or
     * drawing attention.
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (!channelCreated) {
            channelCreated=true;
        }else {
            return;
        }
        LogUtils.debug(logTag, "createNotificationChannel and show notification");
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "CALL",
                importance);
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setDescription("CALL");
        notificationManager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setOngoing(true);
        builder.setContentTitle("call");
        builder.setContentText("call is running");
        // Id 1000 differs from ScreenRecordService's 1001, so the two foreground notifications can
        // exist side by side.
        startForeground(notificationId, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(logTag, "onCreate");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android 8.0 no channel is created and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(logTag, "onDestroy");
        // Cancels by the same id that was passed to startForeground.
        notificationManager.cancel(notificationId);
        notificationManager=null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtils.debug(logTag, "onTaskRemoved");
        // The call is resumed before stopSelf, so it continues after the task is swiped away.
        CallManager.getInstance().resumeCurrentCall();
        stopSelf();
    }
}
