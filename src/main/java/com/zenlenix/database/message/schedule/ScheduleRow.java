/*
 * Carries the column values for one scheduled message together with its dialog id and client
 * message id, the pair the schedule table uses as its key.
 */
package com.zenlenix.database.message.schedule;

import android.content.ContentValues;
import android.text.TextUtils;

public class ScheduleRow {
    public String dialogId;
    public String msgClientId;
    public ContentValues values;

    public ScheduleRow(String dialogId, String msgClientId, ContentValues values) {
        // An empty id, null values or a ContentValues with no entries throws a RuntimeException.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(msgClientId) || values == null || values.size() <= 0) {
            throw new RuntimeException("bad params");
        }
        this.dialogId = dialogId;
        this.msgClientId = msgClientId;
        this.values = values;
    }
}
