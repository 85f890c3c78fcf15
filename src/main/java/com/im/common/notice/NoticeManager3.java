/*
 * Keeps one notice controller per user id and sends message, reminder and file-save notifications
 * through it to the system NotificationManager. Show requests first pass an incognito screen-lock
 * check and, for most of them, a no-disturb check. They then go either to a NoticeManager2 for
 * immediate notices or to a DelayNoticeManager for deferred ones. A single static
 * NotificationManager is shared by all instances and fetched again when it is found null. While
 * the user's session is online, each instance listens for screen and lock changes and refreshes
 * its notices; release tears down the listeners, the notices and the map entry.
 */
package com.im.common.notice;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.RecentBundle;
import com.im.common.dialog.CommonDialog;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.notice.util.NotificationHelper;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.permission.PermissionOptions;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息通知管理
 *
 */
public class NoticeManager3 {
  private static final String LOG_TAG = "NoticeManager";
  /**
   * Shared by every instance; getSystemService can return null, which is why most methods check it
   * and getInstance fetches it again.
   */
  private static NotificationManager notificationManager =
          (NotificationManager)
                  ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
  /**
   * Keyed by user id; ConcurrentHashMap lets getInstance read without a lock, while creation is
   * serialized by locking the map itself.
   */
  private static final Map<Long, NoticeManager3> instances = new ConcurrentHashMap<>();

  /**
   * Takes recent bundles for delayed noticing; showRecentNotice falls back to notifier when it
   * declines one.
   */
  private final DelayNoticeManager messageNotifier;
  /**
   * Posts, refreshes and cancels the visible notices through the shared NotificationManager.
   */
  private final NoticeManager2 notifier;
  private BroadcastReceiver screenReceiver;
  private LockManager.LockStatusListener screenLockListener;

  private final long userId;
  /**
   * Set once the permission dialog is shown; after that, prompts from this instance that are not
   * required are skipped.
   */
  private boolean dialogShowing;

  private NoticeManager3(long userId) {
    this.userId = userId;
    // notificationManager 为空时重新获取
    if (notificationManager == null) {
      notificationManager =
              (NotificationManager)
                      ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
    notifier = new NoticeManager2(this, notificationManager);
    messageNotifier = new DelayNoticeManager(userId, this);

    // Runs last, after both notifiers exist, because the screen and lock callbacks call
    // refreshNotifications on notifier.
    registerScreenListeners();
  }

  /**
   * Removes listeners, clears this user's visible notices and summary state, then drops the map
   * entry so the next getInstance builds a fresh instance with new listeners.
   */
  public static void release(long userId) {
    getInstance(userId).unregisterListeners();
    getInstance(userId).cancelNotifications();
    getInstance(userId).clearNotices();
    instances.remove(userId);
  }

  /**
   * Each field is nulled after it is unregistered, so a second call does nothing instead of
   * unregistering the receiver twice, which Android rejects with an exception.
   */
  private void unregisterListeners() {
    if (screenLockListener != null) {
      LockManager.unregisterListener(screenLockListener);
      screenLockListener = null;
    }
    if (screenReceiver != null) {
      ApplicationUtil.getContext().unregisterReceiver(screenReceiver);
      screenReceiver = null;
    }
  }

  public static void requestNotificationPermission(Context context) {
    // Android 8.0 以下不处理
    int apiVersion = android.os.Build.VERSION.SDK_INT;
    // Below API 26 the method returns without doing anything.
    if (apiVersion < Build.VERSION_CODES.O) {
      return;
    }
    boolean isPermissionGranted = isNotificationPermissionGranted();
    if (!isPermissionGranted) {
      // 权限没有授权的时候，去申请权限
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        AndroidMPermissionHelper.dispatchRequest(new PermissionOptions(ApplicationUtil.getContext(), false, false,null),
                Manifest.permission.POST_NOTIFICATIONS);
      } else {
        NotificationManager notificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.getMuteChannelId(notificationManager, NoticeConstants.USER_CHANNEL_ID);
      }
    }
  }

  /**
   * Forces a reshow for each account's instance and creates instances for accounts that have none
   * yet.
   */
  public static void refreshAllNotices() {
    List<UserInfo> userInfos = UserAccountManager.getInstance().getAccounts();
    for (UserInfo ui : userInfos) {
      NoticeManager3.getInstance(ui.getUserId()).refreshNotifications(true);
    }
  }

  private void registerScreenListeners() {
    // Offline sessions get no screen or lock listeners; unregisterListeners copes with both fields
    // staying null.
    if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
      return;
    }
    if (screenLockListener == null) {
      // postScreenUnlock does not read the status, so every lock change schedules a refresh.
      screenLockListener = status -> postScreenUnlock(status);
    }

    LockManager.registerListener(screenLockListener);

    // 监听屏幕锁定/解锁
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    if (screenReceiver == null) {
      screenReceiver =
              new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                  // Screen on, screen off and user present broadcasts each trigger a non-forced
                  // refresh, unless notifications are disabled for the app.
                  if (!NotificationHelper.isNotificationEnabled()) {
                    return;
                  }
                  refreshNotifications(false);
                }
              };
    }

    ApplicationUtil.getContext().registerReceiver(screenReceiver, filter);
  }

  /**
   * Static, so it cancels the id on the shared manager no matter which user's instance posted it;
   * it does nothing when the manager is null.
   */
  public static void cancelNotification(int messageId) {
    if (notificationManager == null) {
      return;
    }
    notificationManager.cancel(messageId);
  }

  /**
   * Fetches the shared manager again and hands it to notifier so both hold the same reference;
   * returns this so getInstance can chain the call.
   */
  private NoticeManager3 ensureNotificationManager() {
    // notificationManager 为空时重新获取
    if (notificationManager == null) {
      notificationManager =
              (NotificationManager)
                      ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      notifier.setNotificationManager(notificationManager);
    }
    return this;
  }

  /**
   * Cancels all of the app's notifications across all users, then clears the ids tracked by
   * NotificationHelper.
   */
  public static void cancelAllNotifications() {
    if (notificationManager != null) {
      notificationManager.cancelAll();
    }
    NotificationHelper.clearNotifyIds();
  }

  /**
   * Double-checked creation: the unlocked get serves the common case, and the second get inside
   * the lock stops two threads from each building an instance for the same id and registering
   * listeners twice.
   */
  public static NoticeManager3 getInstance(long userId) {
    NoticeManager3 instance = instances.get(userId);
    if (instance == null) {
      synchronized (instances) {
        instance = instances.get(userId);
        if (instance == null) {
          instance = new NoticeManager3(userId);
          instances.put(userId, instance);
        }
      }
    }
    return instance.ensureNotificationManager();
  }

  /**
   * Returns false when the check throws, so callers treat an error as not granted.
   */
  public static boolean isNotificationPermissionGranted() {
    boolean isPermissionGranted = false;
    try {
      Context context = ApplicationUtil.getContext();
      NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
      isPermissionGranted = notificationManagerCompat.areNotificationsEnabled();
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    return isPermissionGranted;
  }

  /**
   * Runs 200 ms after a lock change, on the main thread: a non-forced refresh, then
   * NoticeManager's version-change refresh for this user.
   */
  private void onScreenUnlocked() {
    refreshNotifications(false);
    NoticeManager.getInstance().refreshNoticeOnVersionChange(userId);
  }

  private void postScreenUnlock(boolean unlock) {
    // 延迟 200ms 后刷新
    ApplicationUtil.postToMainDelayed(() -> onScreenUnlocked(), 200);
  }


  /** 打开应用详情设置页 */
  private static void openSettingsOnClick(
          Activity activity, DialogInterface dialogInterface, int i) {
    // Opens this app's details page in system settings, started from the dialog's context with
    // NEW_TASK; the DialogInterface must be a CommonDialog, as it is for the dialog built in
    // promptNotificationPermission.
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    intent.setData(uri);
    ((CommonDialog) dialogInterface).getContext().startActivity(intent);
  }

  public void notifyMessages(String dialogId, long peerId,
                             long groupChatId, List<String> list) {
    notifier.onGroupMessage(dialogId, peerId, groupChatId, list);
  }

  /**
   * Resets only the summary state, and only when the shared manager exists.
   */
  public void clearNotices(){
    if (notificationManager != null) {
      notifier.resetSummaryHelper();
    }
  }


  /**
   * Returns the builder's importance when the notice is posted, or -1 when incognito mode,
   * no-disturb time or a null manager suppresses it. Incognito is read from CurrentUser's screen
   * lock and also clears this instance's notices, while ongoing notices bypass no-disturb.
   */
  public int showNotice(NoticeBuilder noticeBuilder) {
    ScreenLock screenLock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
    if (screenLock.isIncognitoMode()) {
      dismissNotifications();
      return -1;
    }

    if (notificationManager != null) {
      if (!noticeBuilder.isOngoing() && AppNotificationManager.getInstance(userId).isInNoDisturbTime()) {
        // 处于消息免打扰时间，则不显示通知
        return -1;
      }

      // Written with the full name because the simple name NotificationHelper refers to the class
      // imported from the util package, which is a different class.
      com.im.common.notice.NotificationHelper.showNotification(notificationManager, noticeBuilder);
      return noticeBuilder.getImportance();
    }
    return -1;
  }

  public void showRecentNotice(RecentBundle recentBundle) {
    ScreenLock screenLock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
    if (screenLock.isIncognitoMode()) {
      dismissNotifications();
      return;
    }

    // When the delay manager does not accept the bundle, its main message is sent at once together
    // with its thumbnail count.
    if (!messageNotifier.startDelayNotice(recentBundle)) {
      notifier.sendMessageNotice(recentBundle.getMainMessage(),
          recentBundle.getThumbnailCount());
    }
  }

  /**
   * Uses the same gates and return values as showNotice, but posts through
   * showReminderNotification with the dialog id, title, realRemind flag and tone type.
   */
  public int showDialogNotice(long dialogId, String title, NoticeBuilder noticeBuilder,
                               boolean realRemind, int toneType) {
    ScreenLock screenLock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
    if (screenLock.isIncognitoMode()) {
      dismissNotifications();
      return -1;
    }

    if (notificationManager != null) {
      if (!noticeBuilder.isOngoing() && AppNotificationManager.getInstance(userId).isInNoDisturbTime()) {
        // 处于消息免打扰时间，则不显示通知
        return -1;
      }

      com.im.common.notice.NotificationHelper.showReminderNotification(dialogId, title, notificationManager,
          noticeBuilder, realRemind, toneType);
      return noticeBuilder.getImportance();
    }
    return -1;
  }

  public void showSaveFileNotice(Context context, String name, String path) {
    ScreenLock screenLock = ScreenLock.getInstanceForUid(CurrentUser.getUserId());
    if (screenLock.isIncognitoMode()) {
      dismissNotifications();
      return;
    }

    // Unlike the other show methods, this one has no exception for ongoing notices: any no-disturb
    // time suppresses the save-file notice.
    if (!AppNotificationManager.getInstance(userId).isInNoDisturbTime()) {
      SaveFileNotifier.showSaveFileNotification(context, name, path);
    }
  }

  public void openAppSettings(Activity activity) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    intent.setData(uri);
    activity.startActivity(intent);
  }

  /**
   * forceReshow is true when called from refreshAllNotices and false when called from screen and
   * lock events.
   */
  public void refreshNotifications(boolean forceReshow) {
    if (notificationManager == null) {
      return;
    }
    notifier.refresh(forceReshow);
  }

  /**
   * Queues the message with the delay manager instead of posting it.
   */
  public void addMessage(DefaultImplMessage bean, long peerId) {
    messageNotifier.addDelayNotice(bean, peerId);
  }

  public void addIgnoredNotice(DefaultImplMessage message) {
    LogUtils.debug(
        LOG_TAG,
        "addIgnoreNotice dialogId:" + message.getDialogId()
            + ",messageId:" + message.getMsgServerId());
    notifier.onMessage(message);
  }

  public void dismissNotifications() {
    if (notificationManager == null) {
      return;
    }
    notifier.clearAll();
  }

  public void removeNotice(String dialogId) {
    notifier.cancelGroupNotice(dialogId);
  }

  public void clearMessageNotices() {
    messageNotifier.cancelAll();
  }

  /**
   * Calls notifier.cancelNotice with the flag set to true; this method itself posts nothing.
   */
  public void showPendingNotice(String noticeId, int messageId) {
    if (notificationManager == null) {
      return;
    }

    notifier.cancelNotice(noticeId, messageId, true);
  }

  public void cancelNotice(String noticeId) {
    if (notificationManager == null) {
      return;
    }

    notifier.dismissSingleNotice(noticeId);
  }

  public void updateNotices(String dialogId, long peerId,
                            long groupChatId, List<String> list) {
    notifier.cancelIfMemberRemoved(dialogId, peerId, groupChatId, list);
  }

  public void removeNoticeIds(String dialog, List<Integer> list) {
    notifier.cancelIfMessagesDeleted(dialog, list);
  }

  /**
   * A prompt that is not required is skipped while a dialog is already showing or when the
   * ringtone setting is off; a required prompt ignores both. No dialog appears once permission is
   * granted.
   */
  public void promptNotificationPermission(Activity activity, boolean required, CallbackUtils.VoidCallback callback) {
    if (!required && (dialogShowing || !AppNotificationManager.getInstance(userId).isRingtoneEnabled())) {
      return;
    }

    if (!isNotificationPermissionGranted()) {
      // The right button opens app settings; the left button's label depends on required, and its
      // handler is handleNoPermissionChoice.
      CommonDialog commonDialog =
              new CommonDialog.Builder(activity)
                      .setMessageRes(R.string.str_notice_no_premission)
                      .setRightButtonAction(R.string.ok, (di, i) -> openSettingsOnClick(activity, di, i))
                      .setLeftButtonRes(
                              required ? R.string.cancel : R.string.setting_not_alert,
                              (di, i) -> handleNoPermissionChoice(required, callback, di, i))
                      .build();
      commonDialog.show();
      dialogShowing = true;
    }
  }

  /**
   * Declining an optional prompt turns off auto play for this user; in both cases the callback
   * runs if one was given.
   */
  private void handleNoPermissionChoice(boolean required, CallbackUtils.VoidCallback callback, DialogInterface dialogInterface, int i) {
    if (!required) {
      AppNotificationManager.getInstance(userId).setAutoPlay(false);
    }
    if (callback != null) {
      callback.run2();
    }
  }

  public void removeNoticesFor(String dialogId) {
    notifier.cancelIfNotInConversation(dialogId);
  }

  /**
   * Has the same effect as dismissNotifications; release calls it after removing the listeners.
   */
  public void cancelNotifications() {
    if (notificationManager != null) {
      notifier.clearAll();
    }
  }

  public long getUserId() {
    return userId;
  }
}
