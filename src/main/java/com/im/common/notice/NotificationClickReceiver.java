/*
 * Receives taps and inline replies from the app's notifications and routes each by intent action.
 * The actions cover saving a file, replying to a chat, opening a chat from an incoming-call
 * notice, starting an APK install, and acting on a reminder. Reply text is sent on the background
 * handler, or carried in a MainActivity intent that LockManager opens after unlock when the lock
 * must be shown first. The five reminder actions match those NotificationHelper attaches to
 * reminder buttons. Each maps to an operation code from 0 to 4 for
 * NoticeManager.operateFromNotification, after the reminder id and user id are checked.
 */
package com.im.common.notice;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.msg.TextMessageSender;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.SettingMoreActivity;
import com.im.setting.screenlock.LockManager;

public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationClickReceiver.class.getSimpleName();

    /**
     * The conversation's read time is passed to the sender as a decimal string, together with the
     * session type derived from the conversation.
     */
    private static void sendReplyToConversation(long uid, String dialogId, Conversation conversationById, String replyStr) {
        TextMessageSender.sendTextMessages(uid, dialogId,
                "" + conversationById.getReadTime(),
                ConversationManager.getSessionType(conversationById),
                replyStr);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (NoticeConstants.ACTION_SAVE_FILE.equals(action)) {
            String type = intent.getStringExtra("type");
            // Both the "SAVE_FILE" type and a non-empty path are required; fileName is passed on
            // even when null.
            if (!TextUtils.isEmpty(type) && type.equals("SAVE_FILE")) {
                String path = intent.getStringExtra("path");
                String fileName = intent.getStringExtra("fileName");
                if (!TextUtils.isEmpty(path)) {
                    FileOpenUtil.saveFile(path, fileName);
                }
            }
        } else if (NoticeConstants.ACTION_REPLY_MESSAGE.equals(action)) {
            String dialogId = intent.getStringExtra(NoticeConstants.DIALOG_ID_KEY);
            long uid = intent.getLongExtra("user_id", -1);
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // RemoteInput.getResultsFromIntent returns null when the intent carries no reply
            // results. Such broadcasts are dropped, as are those without a positive uid or a
            // dialog id.
            if (remoteInput == null || uid <= 0 || TextUtils.isEmpty(dialogId)) {
                return;
            }
            String replyStr = remoteInput.getCharSequence(NoticeConstants.REPLY_KEY).toString();
            Conversation conversationById = ConversationHelper.getConversationManager(uid).getConversation(dialogId, false);
            // The chat notice is cancelled before the conversation lookup, so it disappears even
            // when the conversation is not found and nothing is sent.
            NoticeManager3.getInstance(uid).cancelNotice(dialogId);
            if (conversationById != null) {
                // When the app lock applies, the reply is not sent here. It travels in the
                // MainActivity intent handed to LockManager.lockOnBack, and the status bar is
                // collapsed so the lock screen can be seen.
                if (LockManager.getInstance().shouldLock()) {
                    Intent mainIntent = MainActivity.createNotificationIntent(context, uid, dialogId, replyStr);
                    mainIntent.putExtra("fromNotice", true);
                    LockManager.getInstance().lockOnBack(context, mainIntent);
                    com.im.common.notice.util.NotificationHelper.collapseStatusBar(context);
                } else {
                    // onReceive runs on the main thread, so sending is posted to the background
                    // handler. The lambda captures the effectively final uid, dialogId,
                    // conversation and reply text.
                    ApplicationUtil.getBgHandler().post(() -> sendReplyToConversation(uid, dialogId, conversationById, replyStr));
                }
            }
        } else if (!NoticeConstants.ACTION_INCOMING_CALL_DELETE.equals(action)) {
            // ACTION_INCOMING_CALL_DELETE fails the outer check, so that action is received and
            // ignored.
            if (NoticeConstants.ACTION_CHAT_ENTER_INCALL.equals(action)) {
                // This action reads the key "dialogid", not DIALOG_ID_KEY, and opens the chat for
                // CurrentUser rather than for a uid from the intent.
                String dialogId = intent.getStringExtra("dialogid");
                if (!TextUtils.isEmpty(dialogId)) {
                    Intent dialogIntent = MainActivity.createSessionIntent(context, CurrentUser.getUserId(), dialogId);
                    if (dialogIntent != null) {
                        // A live activity can start the chat in its own task. Starting from the
                        // application context needs FLAG_ACTIVITY_NEW_TASK, which Android requires
                        // when an activity is started from outside an activity.
                        Context currentActivity = BaseActivity.instance;
                        if (currentActivity != null) {
                            currentActivity.startActivity(dialogIntent);
                        } else {
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.getInstance().startActivity(dialogIntent);
                        }
                    } else {
                        LogUtils.error(TAG, "ACTION_CHAT_ENTER_INCALL onReceive: error dialogIntent == null, dialogId: " + dialogId);
                    }
                } else {
                    LogUtils.error(TAG, "ACTION_CHAT_ENTER_INCALL onReceive: error TextUtils.isEmpty(dialogId)");
                }
            } else if (NoticeConstants.ACTION_INSTALL_APK.equals(action)) {
                String apkPathStr = intent.getStringExtra("apkPath");
                if (!TextUtils.isEmpty(apkPathStr)) {
                    context.startActivity(SettingMoreActivity.createInstallIntent(context, apkPathStr));
                }
            } else if ("action_reminder_complete".equals(action)) {
                String reminderId = intent.getStringExtra("reminder_id");
                if(TextUtils.isEmpty(reminderId)){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_COMPLETE TextUtils.isEmpty(reminderId)");
                    return;
                }

                long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
                if(uid <= 0){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_COMPLETE uid <= 0, uid: " +uid);
                    return;
                }
                // Code 0 marks the reminder completed. later1 to later3 send 1 to 3 and belong to
                // the buttons labelled by reminder_me_after_5min, reminder_me_after_1hour and
                // reminder_me_tomorrow. later4 sends 4, the button shown only for reminder type 2.
                NoticeManager.getInstance().operateFromNotification(uid, reminderId, 0);
            } else if("action_reminder_later1".equals(action)){
                String reminderId = intent.getStringExtra("reminder_id");
                if(TextUtils.isEmpty(reminderId)){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER1 TextUtils.isEmpty(reminderId)");
                    return;
                }

                long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
                if(uid <= 0){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER1 uid <= 0, uid: " +uid);
                    return;
                }
                NoticeManager.getInstance().operateFromNotification(uid, reminderId, 1);
            } else if("action_reminder_later2".equals(action)){
                String reminderId = intent.getStringExtra("reminder_id");
                if(TextUtils.isEmpty(reminderId)){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER2 TextUtils.isEmpty(reminderId)");
                    return;
                }

                long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
                if(uid <= 0){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER2 uid <= 0, uid: " +uid);
                    return;
                }

                NoticeManager.getInstance().operateFromNotification(uid, reminderId, 2);
            } else if("action_reminder_later3".equals(action)){
                String reminderId = intent.getStringExtra("reminder_id");
                if(TextUtils.isEmpty(reminderId)){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER3 TextUtils.isEmpty(reminderId)");
                    return;
                }

                long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
                if(uid <= 0){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER3 uid <= 0, uid: " +uid);
                    return;
                }

                NoticeManager.getInstance().operateFromNotification(uid, reminderId, 3);
            } else if("action_reminder_later4".equals(action)){
                String reminderId = intent.getStringExtra("reminder_id");
                if(TextUtils.isEmpty(reminderId)){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER4 TextUtils.isEmpty(reminderId)");
                    return;
                }

                long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
                if(uid <= 0){
                    LogUtils.error(TAG, "onReceive: ACTION_REMINDER_LATER4 uid <= 0, uid: " +uid);
                    return;
                }
                NoticeManager.getInstance().operateFromNotification(uid, reminderId, 4);
            }
        }
    }
}
