/*
 * Holds the log tag, notification channel ids, notification click actions, intent extra keys and
 * reminder keys shared across the notice package, plus a ringtone duration value. Only TAG and the
 * REMINDER_* and ACTION_REMINDER* strings are final; the other fields are plain statics that can
 * be reassigned at run time.
 */
package com.im.common.notice;

public class NoticeConstants {
  public static final String TAG = "Notice";

  public static long RINGTONE_DURATION = 5000;

  // 通知渠道id
  public static String GROUP_CHANNEL_ID = "group_message_channel";
  /**
   * NoticeManager3 passes USER_CHANNEL_ID to getMuteChannelId when it asks for notification
   * permission on API 26 to 32.
   */
  public static String USER_CHANNEL_ID = "user_message_channel";
  /**
   * SaveFileNotifier looks up its channel through getMuteChannelId with this id on API 26 and
   * above.
   */
  public static String SAVE_FILE_CHANNEL_ID = "save_file_message_channel";
  public static String OTHER_CHANNEL_ID = "other_message_channel";

  // 通知点击 action
  public static String ACTION_SAVE_FILE = "action_save_file";
  public static String ACTION_REPLY_MESSAGE = "action_reply_message";
  public static String ACTION_INCOMING_CALL_DELETE = "action_incomming_call_delete";
  public static String ACTION_CHAT_ENTER_INCALL = "action_chat_enter_incall";
  public static String ACTION_INSTALL_APK = "action_install_apk";
  public static String ACTION_INSTALL_APK_CANCEL = "action_install_apk_canel";
  public static String REPLY_KEY = "reply_key";
  public static String DIALOG_ID_KEY = "dialog_id";
  public static String USER_ID_KEY = "user_id";

  // reminder/alarm
  public static final String REMINDER_ID = "reminder_id";
  public static final String REMINDER_TYPE = "reminder_type";

  public static final String ACTION_REMINDER = "action_reminder";
  public static final String ACTION_REMINDER_COMPLETE = "action_reminder_complete";
  public static final String ACTION_REMINDER_LATER1 = "action_reminder_later1";
  public static final String ACTION_REMINDER_LATER2 = "action_reminder_later2";
  public static final String ACTION_REMINDER_LATER3 = "action_reminder_later3";
  public static final String ACTION_REMINDER_LATER4 = "action_reminder_later4";
}
