/*
 * Shows and removes the foreground playback notification for a Service. startNotification first
 * builds the content intent that reopens MainActivity with dialogShowAction, then calls
 * showNotification. That method fills a small and a big custom layout with the item's name,
 * singer, cover and a play or pause button, wires their buttons to broadcasts for
 * AudioPlayerReceiver, and calls startForeground. The id 0x2537 is shared by startForeground and
 * cancelNotification, and after release clears the service, showNotification and
 * cancelNotification do nothing.
 */
package com.im.common.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.receiver.AudioPlayerReceiver;
import com.im.main.MainActivity;
import com.im.setting.appearance.AppearanceManager;

public class PlayerNotification {
    /**
     * Set as the action of the intent that opens MainActivity when the notification body is
     * tapped.
     */
    public static final String dialogShowAction = "com.im.audio_palyer_dialog_show";
    private Service service;
    private Notification notification;
    /**
     * Built in startNotification and read in showNotification, so showing without
     * startNotification leaves the notification with no content intent.
     */
    private PendingIntent contentIntent;

    /**
     * The same channel id is used when creating the channel and when building the notification; on
     * Android 8 and later the two must match.
     */
    private final String channelId = "com.msg.audio";
    private final String channelName = "COM_IM_NOTIFY_AUDIO";

    public PlayerNotification(@NonNull Service service) {
        this.service = service;
    }

    private Intent createActionIntent(String action) {
        final Intent intent = new Intent(ApplicationUtil.getContext(), AudioPlayerReceiver.class);
        intent.setAction(action);
        return intent;
    }

    private void bindControlButtons(RemoteViews views) {
        final BaseApplication app = ApplicationUtil.getContext();
        // An SDK above R means Android 12 or later, where the logo and app name views in the
        // custom layouts are hidden.
        final boolean isAndroid12 = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
        if (isAndroid12) {
            views.setViewVisibility(R.id.iv_logo, View.INVISIBLE);
            views.setViewVisibility(R.id.app_name, View.INVISIBLE);
        }
        // All five PendingIntents use request code 0 and FLAG_UPDATE_CURRENT; they stay separate
        // only because each intent carries a different action.
        views.setOnClickPendingIntent(
                R.id.player_previous,
                PendingIntent.getBroadcast(app, 0,
                        createActionIntent(AudioConstant.actionPrevious),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setOnClickPendingIntent(
                R.id.player_pause,
                PendingIntent.getBroadcast(app, 0,
                        createActionIntent(AudioConstant.actionPause),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setOnClickPendingIntent(
                R.id.player_next,
                PendingIntent.getBroadcast(app, 0,
                        createActionIntent(AudioConstant.actionNext),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setOnClickPendingIntent(
                R.id.player_play,
                PendingIntent.getBroadcast(app, 0,
                        createActionIntent(AudioConstant.actionPlay),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setOnClickPendingIntent(
                R.id.player_close,
                PendingIntent.getBroadcast(app, 0,
                        createActionIntent(AudioConstant.actionCloseByPreview),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private void setAlbumArt(AudioPlayItem audioPlayItem) {
        // Falls back to the bundled default image when the item has no cover; both layouts get the
        // same image, so notification must already be built.
        if (audioPlayItem.getMusic_cover() == null) {
            notification.contentView.setImageViewResource(R.id.player_album_art, R.drawable.music_default);
            notification.bigContentView.setImageViewResource(R.id.player_album_art, R.drawable.music_default);
        } else {
            final Bitmap bitmap = audioPlayItem.getMusic_cover();
            notification.contentView.setImageViewBitmap(R.id.player_album_art, bitmap);
            notification.bigContentView.setImageViewBitmap(R.id.player_album_art, bitmap);
        }
    }


    private void updatePlayPauseButton(AudioPlayItem audioPlayItem) {
        // While the item is playing only the pause button shows, otherwise only the play button,
        // in both layouts.
        if (audioPlayItem.isPlaying()) {
            showPauseButton();
        } else {
            showPlayButton();
        }
    }

    private void showPlayButton() {
        notification.contentView.setViewVisibility(R.id.player_pause, View.GONE);
        notification.contentView.setViewVisibility(R.id.player_play, View.VISIBLE);

        notification.bigContentView.setViewVisibility(R.id.player_pause, View.GONE);
        notification.bigContentView.setViewVisibility(R.id.player_play, View.VISIBLE);
    }

    private void showPauseButton() {
        notification.contentView.setViewVisibility(R.id.player_pause, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.player_play, View.GONE);

        notification.bigContentView.setViewVisibility(R.id.player_pause, View.VISIBLE);
        notification.bigContentView.setViewVisibility(R.id.player_play, View.GONE);
    }


    private void showNotification(AudioPlayItem audioPlayItem) {
        // Nothing is shown when the service has been released or when the item's play status
        // equals AudioConstant.typeLocal.
        if (this.service != null && audioPlayItem.getPlayStatus() != AudioConstant.typeLocal) {

            final RemoteViews smallRemoteViews = new RemoteViews(
                    ApplicationUtil.getContext().getPackageName(),
                    R.layout.player_small_notification);

            final RemoteViews notificationLayout = new RemoteViews(
                    ApplicationUtil.getContext().getPackageName(),
                    R.layout.player_big_notification);

            // 创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Created on every call with low importance, so it makes no sound; re-creating an
                // existing channel with the same id does not create a second one.
                final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The custom layouts assigned below replace the builder's content views, so the text
            // in the visible rows comes from the setTextViewText calls.
            notification = new NotificationCompat.Builder(ApplicationUtil.getContext())
                    .setSmallIcon(R.drawable.audio_notice)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setChannelId(channelId)
                    .setContentTitle(audioPlayItem.getName()).build();

            // 设置小视图
            notification.contentView = smallRemoteViews;

            // 设置大视图
            notification.bigContentView = notificationLayout;

            // The small layout's logo is set through the local RemoteViews and the big one's
            // through the notification field; both refer to the same objects at this point.
            smallRemoteViews.setImageViewResource(R.id.iv_logo, AppearanceManager.getAppIconDrawableRes());

            notification.contentView.setTextViewText(R.id.player_song_name, audioPlayItem.getName());
            notification.contentView.setTextViewText(R.id.player_author_name, audioPlayItem.getSinger());

            notification.bigContentView.setImageViewResource(R.id.iv_logo, AppearanceManager.getAppIconDrawableRes());
            notification.bigContentView.setTextViewText(R.id.player_song_name, audioPlayItem.getName());
            notification.bigContentView.setTextViewText(R.id.player_author_name, audioPlayItem.getSinger());

            // 设置专辑封面和播放/暂停按钮
            setAlbumArt(audioPlayItem);
            // Like setAlbumArt just above, the button state is applied only after both layouts are
            // attached, because these helpers write through notification.contentView and
            // bigContentView.
            updatePlayPauseButton(audioPlayItem);

            // Marked ongoing both by the builder and by this flag, so the user cannot swipe it
            // away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            if (this.service == null) {
                return;
            }

            // 绑定点击事件
            bindControlButtons(smallRemoteViews);
            bindControlButtons(notificationLayout);

            // startForeground requires a non-zero id; cancelNotification removes the same 0x2537.
            service.startForeground(0x2537, notification);
        }
    }


    public void cancelNotification() {
        if (this.service != null) {
            final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0x2537);
            // Passing true both leaves the foreground state and removes the notification.
            this.service.stopForeground(true);
        }
    }

    public void release() {
        this.cancelNotification();
        // Clearing service makes later show and cancel calls no-ops until a new PlayerNotification
        // is made.
        this.notification = null;
        this.service = null;
    }

    public void startNotification(AudioPlayItem audioPlayItem) {
        final Intent intent = new Intent(ApplicationUtil.getContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(dialogShowAction);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.contentIntent = PendingIntent.getActivity(
                ApplicationUtil.getContext(),
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        showNotification(audioPlayItem);
    }
}
