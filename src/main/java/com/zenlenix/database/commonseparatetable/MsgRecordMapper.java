/*
 * Converts message rows between MsgRecord objects and database form. fromCursor reads one cursor
 * row through MsgSyncDb's name-to-index map. toContentValues writes the same eight columns back,
 * and groupByDialog buckets records by dialog id.
 */
package com.zenlenix.database.commonseparatetable;

import android.content.ContentValues;

import com.zenlenix.database.commonseparatetable.realdb.MsgSyncDb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class MsgRecordMapper {

    public static Map<String, List<MsgRecord>> groupByDialog(Collection<MsgRecord> messages) {
        // Null or empty input returns null rather than an empty map, so callers must check for
        // null. Each list keeps the input's iteration order, and a null dialog id becomes its own
        // HashMap key.
        if (messages != null && messages.size() > 0) {
            Map<String, List<MsgRecord>> group = new HashMap<>();
            for (MsgRecord rec : messages) {
                List<MsgRecord> records;
                if (group.containsKey(rec.getDialogId())) {
                    records = group.get(rec.getDialogId());
                } else {
                    records = new ArrayList<>();
                    group.put(rec.getDialogId(), records);
                }
                records.add(rec);
            }
            return group;
        }
        return null;
    }

    public static MsgRecord fromCursor(Cursor cursor) {
        MsgRecord message = new MsgRecord();
        // Every column index comes from this shared map. A name missing from it yields null, and
        // unboxing that null to int throws NullPointerException.
        HashMap<String, Integer> indexes = MsgSyncDb.COLUMN_INDEXES;
        message.setId(cursor.getLong(indexes.get("msg_id")));
        message.setDialogId(cursor.getString(indexes.get("dialog_id")));
        message.setMsgTime(cursor.getLong(indexes.get("msg_time")));
        message.setContent(cursor.getString(indexes.get("content")));
        message.setMessage(cursor.getBlob(indexes.get("message")));
        // Any positive stored value counts as visible, which matches the 1 or 0 written by
        // toContentValues.
        message.setVisible(cursor.getInt(indexes.get("visible")) > 0);

        message.setTaskId(cursor.getString(indexes.get("task_id")));
        message.setSuccess(cursor.getInt(indexes.get("success")));
        return message;
    }

    public static ContentValues toContentValues(MsgRecord message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMsgId());
        values.put("dialog_id", message.getDialogId());
        values.put("msg_time", message.getMsgTime());
        values.put("content", message.getContent());
        values.put("message", message.getMessage());
        values.put("visible", message.isVisible() ? 1 : 0);
        values.put("task_id", message.getTaskId());
        values.put("success", message.getSuccess());
        return values;
    }
}
