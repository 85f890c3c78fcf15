package com.im.common.notice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.chatwindow.base.Pair2;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.notice.util.NotificationHelper;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.ui.ReminderAllActivity;
import com.im.setting.reminder.utils.ReminderUtils;
import com.im.user.UserIntentHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reminder notices: shows them, acts on their buttons (complete, remind later) and tells the
 * listeners how many reminders are unread.
 */
public class NoticeManager {
    public interface NoticeNumListener {
        void onNumUpdated(long updateId, int channelType, int num);
    }

    private static final NoticeManager INSTANCE = new NoticeManager();
    private final List<NoticeNumListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The reminder ids whose notice is showing, per user.
     */
    private final Map<Long, Set<String>> shown = new ConcurrentHashMap<>();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public void registerNotifyListener(NoticeNumListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterNotifyListener(NoticeNumListener listener) {
        listeners.remove(listener);
    }

    /**
     * (unread reminders, other reminders) of the user at the current server time.
     */
    public Pair2<Integer, Integer> getCounts(long uid) {
        return ReminderManager.getInstance().obtainUnReadCount(uid, TcpClient.getInstance(uid).getServerTime());
    }

    public void updateReminderCount(long uid) {
        int unread = getCounts(uid).first;
        // The listeners redraw screens; the reminder threads count too.
        ApplicationUtil.runOnMain(() -> {
            for (NoticeNumListener listener : listeners) {
                listener.onNumUpdated(uid, 0, unread);
            }
        });
    }

    /**
     * Shows the reminder's notice with its complete and remind-later buttons: the reminder's text
     * (as the reminders list labels it) under the name of its chat ("" for a reminder made outside
     * a chat). False when notices are off for now (incognito mode, no-disturb time).
     */
    public boolean showReminderNotification(ReminderData reminderData, long uid, String dialogName) {
        String reminderId = reminderData.getRemind_id();
        Integer notifyId = NotificationHelper.getNotifyId(uid, reminderId);
        if (notifyId == null) {
            notifyId = NotificationHelper.nextNotifyId();
            NotificationHelper.putNotifyId(uid, reminderId, notifyId);
        }
        NoticeBuilder builder = NoticeBuilder.create()
                .setTitle(dialogName)
                .setContentTitle(ReminderUtils.buildUIData(uid, reminderData).getLabel())
                .setSubText(dialogName)
                .setWhen(TcpClient.getInstance(uid).getServerTime())
                .setImportance(notifyId);
        // Swiping the notice away tells NotificationClearReceiver, which forgets it.
        Context context = ApplicationUtil.getContext();
        Intent removed = new Intent(context, NotificationClearReceiver.class).setAction(NoticeConstants.ACTION_REMINDER)
                .putExtra(NoticeConstants.REMINDER_ID, reminderId).putExtra(NoticeConstants.USER_ID_KEY, uid)
                .putExtra(NoticeConstants.REMINDER_TYPE, reminderData.getRemindType());
        builder.setFullScreenIntent(PendingIntent.getBroadcast(context, notifyId, removed, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // A tap opens the reminders at this one.
        Intent open = UserIntentHelper.buildMainIntent(context, uid, ReminderAllActivity.createTargetIntent(context, reminderId, uid));
        builder.setContentIntent(PendingIntent.getActivity(context, notifyId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        boolean showing = NoticeManager3.getInstance(uid).showDialogNotice(uid, reminderId, builder, true, reminderData.getRemindType()) >= 0;
        if (showing) {
            shownOf(uid).add(reminderId);
            updateReminderCount(uid);
        }
        return showing;
    }

    public void cancelNotification(long uid, String reminderId, int reminderType) {
        Integer notifyId = NotificationHelper.getNotifyId(uid, reminderId);
        if (notifyId != null) {
            notificationManager().cancel(notifyId);
            NotificationHelper.removeNotifyId(uid, reminderId);
        }
        shownOf(uid).remove(reminderId);
    }

    /**
     * The notice was swiped away, or its reminder was changed or deleted.
     */
    public void onNoticeRemoved(long uid, String reminderId, int reminderType) {
        cancelNotification(uid, reminderId, reminderType);
        updateReminderCount(uid);
    }

    /**
     * A notice button: 0 complete, 1 to 4 the remind-later choices.
     */
    public void operateFromNotification(long uid, String reminderId, int operation) {
        ReminderManager.getInstance().operateFromNotification(uid, reminderId, operation);
        onNoticeRemoved(uid, reminderId, -1);
    }

    /**
     * Unread counts depend on the time, so they are told again every minute.
     */
    public void onMinuteTick(long uid, long time) {
        updateReminderCount(uid);
    }

    public void refreshNoticeOnVersionChange(long uid) {
        updateReminderCount(uid);
    }

    public void clearUserNotifications(long uid) {
        for (String reminderId : shownOf(uid).toArray(new String[0])) {
            cancelNotification(uid, reminderId, -1);
        }
        updateReminderCount(uid);
    }

    private Set<String> shownOf(long uid) {
        Set<String> ids = shown.get(uid);
        if (ids == null) {
            ids = ConcurrentHashMap.newKeySet();
            shown.put(uid, ids);
        }
        return ids;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
