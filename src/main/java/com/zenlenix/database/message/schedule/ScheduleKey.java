/*
 * Identifies a scheduled message by dialog id and client message id, the same pair that forms the
 * primary key of the schedule table.
 */
package com.zenlenix.database.message.schedule;

import android.text.TextUtils;

public class ScheduleKey {
    public String dialogId;
    public String msgClientId;

    public ScheduleKey(String dialogId, String msgClientId) {
        // A null or empty id is rejected with a RuntimeException.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(msgClientId)) {
            throw new RuntimeException("bad params");
        }
        this.dialogId = dialogId;
        this.msgClientId = msgClientId;
    }
}
