/*
 * Handles broadcasts sent when notifications are dismissed, branching on the intent action. The
 * install-cancel action turns off sync notifications. The "action_reminder" action reports the
 * removed reminder's id and type to NoticeManager. Any other action is treated as a chat notice
 * event for the user in the "user_id" extra: cancel_all dismisses all of that user's notices, and
 * otherwise a non-empty dialog_id is passed to showPendingNotice with 0.
 */
package com.im.common.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.setting.dataManager.syncfile.SyncMsgNotifyHelper;

public class NotificationClearReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationClearReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(intent.getAction(), NoticeConstants.ACTION_INSTALL_APK_CANCEL)){
            SyncMsgNotifyHelper.INSTANCE.disableNotify();
            return;
        }

        if(TextUtils.equals(intent.getAction(), "action_reminder")){
            String reminderId = intent.getStringExtra("reminder_id");
            long uid = intent.getLongExtra(NoticeConstants.USER_ID_KEY, -1);
            int reminderType = intent.getIntExtra("reminder_type", -1);
            if(TextUtils.isEmpty(reminderId)){
                LogUtils.error(TAG, "onReceive: error TextUtils.isEmpty(reminderId)");
            } else {
                NoticeManager.getInstance().onNoticeRemoved(uid, reminderId, reminderType);
            }
            return;
        }

        long uid = intent.getLongExtra("user_id", -1);
        // Without a user id there is no per-user NoticeManager3 to address, so the broadcast is
        // ignored.
        if (uid == -1) {
            return;
        }
        String dialogId = intent.getStringExtra("dialog_id");
        boolean cancelAll = intent.getBooleanExtra("cancel_all", false);
        if (cancelAll) {
            NoticeManager3.getInstance(uid).dismissNotifications();
        } else if (!TextUtils.isEmpty(dialogId)) {
            NoticeManager3.getInstance(uid).showPendingNotice(dialogId, 0);
        }
    }

}
