/*
 * Carries one message update: which message (dialog, uuid, msgId), a timestamp, and the column
 * values to write.
 */
package com.zenlenix.database.message;

import android.content.ContentValues;

public class MessageUpdate {
    public String uuid;
    public long timestamp;
    public ContentValues values;
    public String dialogId;
    public long msgId;
}
