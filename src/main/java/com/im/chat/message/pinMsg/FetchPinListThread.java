/*
 * Loads one dialog's pin record off the UI thread and replaces that dialog's cache entry in the
 * manager with the parsed ids. It then hands the id count to the listener on the UI thread through
 * NotifyCountRunnable.
 */
package com.im.chat.message.pinMsg;

import com.zenlenix.database.RowDialogPinMsg;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

class FetchPinListThread extends Thread {
    final PinMsgManager manager;
    final String dialogId;
    final PinMsgManager.PinCountListener listener;

    FetchPinListThread(PinMsgManager pinMsgManager, String str, PinMsgManager.PinCountListener pinCountListener) {
        this.manager = pinMsgManager;
        this.dialogId = str;
        this.listener = pinCountListener;
    }

    public void run() {
        RowDialogPinMsg queryRecord = this.manager.queryRecord(this.dialogId);
        // The count stays 0 when no row exists, and the cache is then left alone, so the next
        // fetchPinCount for that dialog queries the database again.
        int i = 0;
        if (queryRecord != null) {
            String messageId = queryRecord.getMessageId();
            List parsePinIds = this.manager.parsePinIds(messageId);
            this.manager.pinnedListCache.remove(this.dialogId);
            this.manager.pinnedListCache.put(this.dialogId, parsePinIds);
            if (parsePinIds != null) {
                i = parsePinIds.size();
            }
        }
        if (this.listener != null) {
            BaseAndroidUtilities.runOnUiThread(new NotifyCountRunnable(this, i));
        }
    }
}
