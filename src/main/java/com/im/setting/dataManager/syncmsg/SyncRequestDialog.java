/*
 * Shows one prompt asking whether to sync chat records, and only while the account's session is
 * online; the prompt is kept in static state. Confirming resets the account's sync state, opens
 * SyncMsgActivity and dismisses the prompt; cancelling only dismisses it. While the prompt is
 * shown, a logout subscription forwards events through SyncRequestListener to dismissOnEvent. That
 * method dismisses the prompt when the event's delay value matches the account id. Dismissal
 * unsubscribes and clears the field, and releaseIfOwnerDestroyed does the same cleanup when the
 * owning Activity died without dismissing it.
 */
package com.im.setting.dataManager.syncmsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.setting.dataManager.DataManagerConfig;
import com.im.user.uinfo.UserAccountManager2;

/**
 * Holds at most one sync prompt in a static field. The field is cleared when the prompt is
 * dismissed or the screen that showed it is destroyed.
 */
public class SyncRequestDialog {

    private static Dialog requestDialog;

    /**
     * Subscription key of the prompt now held, so releaseIfOwnerDestroyed can unsubscribe without
     * the dismiss listener's captured copy.
     */
    private static String requestKey;

    /**
     * Forgets a prompt whose Activity is gone, without dismissing it. The dismiss listener is
     * removed first, so a late dismiss callback can no longer unsubscribe or clear the field after
     * a new prompt is stored there.
     */
    private static void releaseIfOwnerDestroyed() {
        if (requestDialog == null) {
            return;
        }
        Activity owner = requestDialog.getOwnerActivity();
        // A prompt built from a non-Activity context has no owner, so this check never releases
        // it.
        if (owner != null && owner.isDestroyed()) {
            requestDialog.setOnDismissListener(null);
            EventBus.getInstance().unsubscribe("EVENT_USER_LOGOUT", requestKey);
            requestDialog = null;
        }
    }

    public static void showSyncRequest(final Context context, final long accountId) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        final String title = resources
                .getString(R.string.setting_data_sync_chat_record);
        final String content = resources
                .getString(R.string.setting_sync_msg_ask_content);
        final String cancel = resources
                .getString(R.string.setting_sync_msg_ask_negative);
        final String sure = resources
                .getString(R.string.setting_sync_msg_ask_positive);

        // An offline session gets no prompt, and existing state is left untouched.
        if (!UserAccountManager2.getInstance().isSessionOnlineById(accountId)) {
            return;
        }
        releaseIfOwnerDestroyed();
        // An existing prompt makes the call a no-op, even for a different account id.
        if (requestDialog == null) {
            requestDialog = new CommonDialog.Builder(context)
                    .setMessageText(content)
                    .setTitleText(title)
                    .setRightButtonAction(sure, (dialog, which) -> confirmSync(accountId, context, dialog, which))
                    .setLeftButtonText(cancel, (dialog, which) -> cancelSync(dialog, which))
                    .setCancelable3(false)
                    .build();
            // The builder sets no owner, and releaseIfOwnerDestroyed reads it.
            if (context instanceof Activity) {
                requestDialog.setOwnerActivity((Activity) context);
            }

            requestDialog.show();

            // For example, account 42 subscribes under the key "42SyncMsgRequestDialog".
            final String subscribeKey = accountId + "SyncMsgRequestDialog";
            requestKey = subscribeKey;
            EventBus.getInstance().subscribe("EVENT_USER_LOGOUT",
                    subscribeKey, false, new SyncRequestListener(accountId));

            requestDialog.setOnDismissListener(dialog -> {
                //每次dismiss完要移除掉订阅
                EventBus.getInstance().unsubscribe("EVENT_USER_LOGOUT",
                        subscribeKey);
                requestDialog = null;
            });
        }
    }

    /**
     * 确定离线同步聊天记录
     */
    private static void confirmSync(long accountId, Context context, DialogInterface dialog, int which) {
        // The sync state is reset before the sync screen starts.
        DataManagerConfig.getInstance().resetSyncState(accountId);
        SyncMsgActivity.startFromLogin(context, true);
        dialog.dismiss();
    }

    /**
     * 取消离线同步聊天记录
     */
    private static void cancelSync(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /*EVENT_USER_LOGOUT*/
    public static void onSyncEvent(long accountId, EventBus.Event event) {
        // Entry point for SyncRequestListener when the logout event arrives.
        dismissOnEvent(accountId, event);
    }

    private static void dismissOnEvent(long accountId, EventBus.Event event) {
        releaseIfOwnerDestroyed();
        // A logout carrying another account's id leaves the prompt open. dismiss() runs the
        // dismiss listener, which unsubscribes and nulls the field.
        if (requestDialog != null && event.delay == accountId) {
            requestDialog.dismiss();
        }
    }
}
