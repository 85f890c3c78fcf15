/*
 * Builds and posts the app's chat and reminder notifications from a NoticeBuilder. Chat notices go
 * through showNotification, which first loads an avatar when no large icon is set and a sort key
 * exists, then through buildNotification. Reminders go through showReminderNotification and
 * buildReminderNotification, which can add custom RemoteViews with action buttons. Both builders
 * take their NotificationCompat.Builder from createBuilder, which picks a channel on Android O and
 * later, or sets priority, sound and vibration directly on older versions. Posting is done by
 * notifySafely with the builder's importance value.
 */
package com.im.common.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.util.DeviceUtils;
import com.im.setting.appearance.AppearanceManager;

import app.util.CooldownFormatter;

public class NotificationHelper {

	/**
	 * Each reminder button gets a broadcast to NotificationClickReceiver carrying the reminder id
	 * and uid. All five buttons share one request code, but PendingIntent matching compares
	 * actions, so the five stay separate. FLAG_UPDATE_CURRENT replaces the extras of an existing
	 * match, and FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
	 */
	private static PendingIntent createReminderPendingIntent(Context context, long uid, String reminderId, int id, String action){
		Intent intent = new Intent(context, NotificationClickReceiver.class);
		intent.setAction(action);
		intent.putExtra("reminder_id", reminderId);
		intent.putExtra(NoticeConstants.USER_ID_KEY, uid);
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Auto-cancel removes the notice when it is tapped. The expanded style repeats the title and
	 * uses the posting time as HH:mm for its summary, and the light blinks green, one second on
	 * and one second off.
	 */
	private static Notification buildNotification(NotificationManager notificationManager, Context context, NoticeBuilder builder) {
		NotificationCompat.Builder compatBuilder = createBuilder(context, notificationManager, builder);
		compatBuilder
				.setContentText(builder.subText)
				.setContentTitle(builder.getContentTitle())
				.setAutoCancel(true)
				.setFullScreenIntent(builder.getActionIntent(), builder.isAlertable())
				.setDeleteIntent(builder.getFullScreenIntent())
				.setWhen(builder.getWhen())
				.setCategory(builder.getCategory())
				.setLargeIcon(builder.getLargeIcon())
				.setStyle(new NotificationCompat.BigTextStyle()
						.setBigContentTitle(builder.getContentTitle())
						.setSummaryText(CooldownFormatter.format(builder.getWhen(), "HH:mm")))
                .setLights(0xFF00FF00, 1000, 1000)
				.setNumber(builder.getNumber())
				.setContentIntent(builder.getContentIntent());
		AppearanceManager.applyCompatNotificationIcon(compatBuilder);
		// Public visibility shows the full content on the lock screen.
		compatBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		return compatBuilder.build();
	}

	/**
	 * Example on Android O or later: a normal notice outside a call with onlyAlertOnce false goes
	 * to the default channel. The same notice during a call (audio mode MODE_IN_CALL) goes to the
	 * low channel. A high-priority notice uses the public channel whatever the audio mode.
	 */
	private static NotificationCompat.Builder createBuilder(Context context, NotificationManager notificationManager, NoticeBuilder builder) {
		boolean isMuteCalling = AudioFocusManager.getAudioMode() == AudioManager.MODE_IN_CALL;
		NotificationCompat.Builder compatBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId;
			if (builder.isHighPriority()) {
				channelId = com.im.common.notice.util.NotificationHelper.getPublicChannelId(notificationManager, builder.getContentInfo());
			} else {
				if(!isMuteCalling && !builder.isOnlyAlertOnce()){
					channelId = com.im.common.notice.util.NotificationHelper.getDefaultChannelId(notificationManager);
				}else {
					channelId = com.im.common.notice.util.NotificationHelper.getLowChannelId(notificationManager, builder.getContentInfo());
				}
			}
			compatBuilder = new NotificationCompat.Builder(context, channelId);
		} else {
			// Before O there are no channels, so only the call state and onlyAlertOnce decide. The
			// result is either high priority with default sound, vibration and lights, or low
			// priority with a zero vibration pattern and no sound.
			compatBuilder = new NotificationCompat.Builder(context);
			if (!isMuteCalling && !builder.isOnlyAlertOnce()) {
				compatBuilder.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL);
			} else {
				compatBuilder.setVibrate(new long[]{0L}).setSound(null).setPriority(Notification.PRIORITY_LOW);
			}
		}
		return compatBuilder;
	}

	private static Notification buildReminderNotification(long uid, String reminderId, NotificationManager notificationManager, Context context, NoticeBuilder builder, boolean showButton, int reminderType) {
		RemoteViews contentView = null;
		RemoteViews bigContentView;
		// With the custom layout, both the collapsed view and the "special" expanded view come
		// from app layouts. Otherwise only the expanded view is custom, and the collapsed view is
		// built from the standard title and text.
		boolean customLayout = DeviceUtils.useCustomReminderLayout();
        if(customLayout){
			contentView = new RemoteViews(context.getPackageName(), R.layout.notification_reminder);
			contentView.setTextViewText(com.dorlalor.im.R.id.tv_title, builder.getTitle());
			contentView.setTextViewText(R.id.tv_content, builder.getContentTitle());
			contentView.setTextViewText(R.id.tv_time, CooldownFormatter.format(builder.getWhen(), "HH:mm"));
			contentView.setImageViewResource(R.id.iv_logo, AppearanceManager.getAppIconDrawableRes());
			bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_reminder_expaned_special);
		} else {
			bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_reminder_expaned);
		}

        bigContentView.setImageViewResource(R.id.iv_logo, AppearanceManager.getAppIconDrawableRes());

		// On devices flagged by limitsNotificationActions, buttons are dropped below Android N,
		// and the reminder then gets no custom expanded view.
		if(DeviceUtils.limitsNotificationActions() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			showButton = false;
		}

		if(showButton){
			bigContentView.setTextViewText(com.dorlalor.im.R.id.tv_title, builder.getTitle());
			bigContentView.setTextViewText(R.id.tv_time, CooldownFormatter.format(builder.getWhen(), "HH:mm"));
			bigContentView.setTextViewText(R.id.tv_content, builder.getContentTitle());
			bigContentView.setTextViewText(R.id.tv_completed, context.getString(R.string.reminder_mark_completed));
			bigContentView.setTextViewText(R.id.tv_reminder_me_later1, context.getString(R.string.reminder_me_after_5min));
			bigContentView.setTextViewText(R.id.tv_reminder_me_later2, context.getString(R.string.reminder_me_after_1hour));
			bigContentView.setTextViewText(R.id.tv_reminder_me_later3, context.getString(R.string.reminder_me_tomorrow));
			// Only reminder type 2 shows the fourth button. For other types it is hidden, though
			// its click intent is still attached.
			if(reminderType == 2){
				bigContentView.setTextViewText(R.id.tv_reminder_me_later4, context.getString(R.string.reminder_turn_off_task));
			} else {
				bigContentView.setViewVisibility(R.id.tv_reminder_me_later4, View.GONE);
			}
			// Raises the expanded view's minimum height to the dp_400 dimension by having
			// RemoteViews call setMinimumHeight on the root view.
			bigContentView.setInt(R.id.vg_root, "setMinimumHeight", context.getResources().getDimensionPixelSize(R.dimen.dp_400));
			bigContentView.setOnClickPendingIntent(R.id.tv_completed, createReminderPendingIntent(context, uid, reminderId, builder.getImportance(), "action_reminder_complete"));
			bigContentView.setOnClickPendingIntent(R.id.tv_reminder_me_later1, createReminderPendingIntent(context, uid, reminderId, builder.getImportance(), "action_reminder_later1"));
			bigContentView.setOnClickPendingIntent(R.id.tv_reminder_me_later2, createReminderPendingIntent(context, uid, reminderId, builder.getImportance(), "action_reminder_later2"));
			bigContentView.setOnClickPendingIntent(R.id.tv_reminder_me_later3, createReminderPendingIntent(context, uid, reminderId, builder.getImportance(), "action_reminder_later3"));
			bigContentView.setOnClickPendingIntent(R.id.tv_reminder_me_later4, createReminderPendingIntent(context, uid, reminderId, builder.getImportance(), "action_reminder_later4"));
		}

		NotificationCompat.Builder compatBuilder;
		if(customLayout){
			compatBuilder = createBuilder(context, notificationManager, builder)
					.setAutoCancel(true)
					.setCustomContentView(contentView)
					.setFullScreenIntent(null, true)
					.setWhen(builder.getWhen())
					.setStyle(new NotificationCompat.BigTextStyle()
							.setBigContentTitle(builder.getContentTitle())
							.setSummaryText(CooldownFormatter.format(builder.getWhen(), "HH:mm")))
					.setLights(0xFF00FF00, 1000, 1000)
					.setNumber(builder.getNumber())
					.setContentIntent(builder.getContentIntent());
			AppearanceManager.applyCompatNotificationIcon(compatBuilder);
		}else {
			compatBuilder = createBuilder(context, notificationManager, builder)
					.setAutoCancel(true)
					.setContentText(builder.subText)
					.setContentTitle(builder.getContentTitle())
					.setFullScreenIntent(null, true)
					.setWhen(builder.getWhen())
					.setStyle(new NotificationCompat.BigTextStyle()
							.setBigContentTitle(builder.getContentTitle())
							.setSummaryText(CooldownFormatter.format(builder.getWhen(), "HH:mm")))
					.setLights(0xFF00FF00, 1000, 1000)
					.setNumber(builder.getNumber())
					.setContentIntent(builder.getContentIntent());
			AppearanceManager.applyCompatNotificationIcon(compatBuilder);
		}
		// Without buttons, the BigTextStyle set above serves as the expanded view.
		if(showButton){
			compatBuilder.setCustomBigContentView(bigContentView);
		}
		compatBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// The large icon is set only when present, so a null icon leaves the builder unchanged.
		if(builder.getLargeIcon() != null) {
			compatBuilder.setLargeIcon(builder.getLargeIcon());
		}
		Notification notification = compatBuilder.build();
		// The delete intent is written directly on the built Notification, taken from
		// getFullScreenIntent as in buildNotification, and only when it is non-null.
		if(builder.getFullScreenIntent() != null){
			notification.deleteIntent = builder.getFullScreenIntent();
		}
		return notification;
	}

	private static void sendNotificationLater(NotificationManager notificationManager, NoticeBuilder builder){
		sendNotification(notificationManager, builder);
	}

	protected static void showNotification(NotificationManager notificationManager, NoticeBuilder builder) {
		// A notice that already has a large icon, or has no sort key, is posted at once. Otherwise
		// loadAvatarThenRun runs first and posts it from its callback through
		// sendNotificationLater.
		if(builder.getLargeIcon() != null || TextUtils.isEmpty(builder.getSortKey())){
			sendNotification(notificationManager, builder);
		} else {
			com.im.common.notice.util.NotificationHelper.loadAvatarThenRun(builder, false,
					() -> sendNotificationLater(notificationManager, builder));
		}
	}

	private static void sendNotification(NotificationManager notificationManager, NoticeBuilder builder) {
		Notification notification = buildNotification(notificationManager, ApplicationUtil.getContext(), builder);
		com.im.common.notice.util.NotificationHelper.notifySafely(notificationManager, builder.getImportance(), notification);
	}

	/**
	 * Reminders are posted at once, without the avatar wait used by showNotification.
	 */
	protected static void showReminderNotification(long uid, String reminderId, NotificationManager notificationManager, NoticeBuilder builder, boolean showButton, int reminderType) {
		Notification notification = buildReminderNotification(uid, reminderId, notificationManager, ApplicationUtil.getContext(), builder, showButton, reminderType);
		com.im.common.notice.util.NotificationHelper.notifySafely(notificationManager, builder.getImportance(), notification);
	}
	
}
