/*
 * Keeps two kinds of deletion marks for rows of the old full-text database: exact message uuids
 * per dialog, and a per-dialog smallest message id below which messages count as deleted. Each
 * mark is written to its own table in the database handed in and mirrored in a concurrent map, and
 * isFiltered answers only from the maps. The maps are filled from the tables once, in the
 * constructor, and close shuts the database the store was given.
 */
package com.zenlenix.database.search.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

class DeleteRecordStore {
    public static final String DELETED_MSG_RECORD_TABLE = "deleted_msg_record_table";
    public static final String DIALOG_SMALLEST_MSGID_TABLE = "dialog_smallest_msgid_table";
    private static final String DIALOG_ID_COLUMN = "dialogId";
    private static final String UUID_COLUMN = "uuid";
    private static final String SMALLEST_MSGID_COLUMN = "smallest_msgid";
    /**
     * Shared with the caller, which reads the old rows through the same object; close on this
     * store closes it too.
     */
    private final SQLiteDatabase database;
    //key格式为dialogId@uuid
    private final ConcurrentHashMap<String, Integer> deletedMsgUuidMap;
    /**
     * Maps a dialog id to its message id threshold; a positive message id below it in that dialog
     * is filtered.
     */
    private final ConcurrentHashMap<String, Long> dialogSmallestMsgIdMap;

    public DeleteRecordStore(SQLiteDatabase database) {
        this.database = database;
        deletedMsgUuidMap = new ConcurrentHashMap<>();
        dialogSmallestMsgIdMap = new ConcurrentHashMap<>();
        loadRecords();
    }

    private void log(String txt) {
        LogUtils.error(FtsMigrator.LOG_TAG, txt);
    }

    /**
     * Copies every row of both tables into the maps by column position, so it relies on the column
     * order from createTables, with dialog id first. If a table is missing, the query throws and
     * the exception is logged. The maps keep whatever was read before that, so both stay empty
     * when the first table is absent.
     */
    private void loadRecords() {
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        try {
            cursor1 = database.rawQuery("SELECT * FROM " + DELETED_MSG_RECORD_TABLE, null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                do {
                    String dialogid = cursor1.getString(0);
                    String uuid = cursor1.getString(1);
                    // The stored 1 only marks presence; lookups use containsKey.
                    deletedMsgUuidMap.put(dialogid + "@" + uuid, 1);
                } while (cursor1.moveToNext());
            }

            cursor2 = database.rawQuery("SELECT * FROM " + DIALOG_SMALLEST_MSGID_TABLE, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                do {
                    String dialogid = cursor2.getString(0);
                    long msgid = cursor2.getLong(1);
                    dialogSmallestMsgIdMap.put(dialogid, msgid);
                } while (cursor2.moveToNext());
            }
            log("DeleteRecord: read local db datas success, mDeletedMsgUUIDMap.size()="
                    + deletedMsgUuidMap.size() + ", mDialogSmallestMsgIdMap.size()=" + dialogSmallestMsgIdMap.size());
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

    /**
     * Records one mark. A non-empty uuid wins and smallestMsgId is then ignored. With an empty
     * uuid, a non-null smallestMsgId is stored. An empty dialog id, or neither value given,
     * records nothing. Errors are logged, not thrown.
     */
    public void addDeleteRecord(String dialogId, String uuid, Long smallestMsgId) {
        try {
            if (!TextUtils.isEmpty(dialogId)) {
                if (!TextUtils.isEmpty(uuid)) {
                    ContentValues values = new ContentValues();
                    values.put(DIALOG_ID_COLUMN, dialogId);
                    values.put(UUID_COLUMN, uuid);
                    // replace inserts or overwrites the row with the same primary key, so
                    // repeating a mark leaves a single row.
                    database.replace(DELETED_MSG_RECORD_TABLE, null, values);
                    // The map is updated after the database write, so a throw from replace leaves
                    // the map unchanged.
                    deletedMsgUuidMap.put(dialogId + "@" + uuid, 1);
                    log("DeleteRecord: Add delete msg uuid success， uuid=" + uuid);
                } else if (smallestMsgId != null) {
                    ContentValues values = new ContentValues();
                    values.put(DIALOG_ID_COLUMN, dialogId);
                    values.put(SMALLEST_MSGID_COLUMN, smallestMsgId);
                    // The key here is the dialog id alone, so a later call overwrites the
                    // threshold: storing 500 and then 200 leaves 200.
                    database.replace(DIALOG_SMALLEST_MSGID_TABLE, null, values);
                    dialogSmallestMsgIdMap.put(dialogId, smallestMsgId);
                    log("DeleteRecord: Add dialog smallest msgId success, smallestId=" + smallestMsgId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Closes the database that FtsMigrator also uses. The isOpen check skips that step when it is
     * already closed, and the maps are emptied either way.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        deletedMsgUuidMap.clear();
        dialogSmallestMsgIdMap.clear();
    }

    /**
     * Each CREATE runs in its own try, so a failure on the first table still lets the second be
     * created. IF NOT EXISTS makes repeated calls harmless, and a null or closed database is left
     * alone.
     */
    public void createTables() {
        if (database != null && database.isOpen()) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE TABLE IF NOT EXISTS ").append(DELETED_MSG_RECORD_TABLE)
                        .append("(").append(DIALOG_ID_COLUMN).append(" TEXT, ")
                        .append(UUID_COLUMN).append(" TEXT, ")
                        .append("PRIMARY KEY(").append(DIALOG_ID_COLUMN)
                        .append(", ").append(UUID_COLUMN).append("))");
                database.execSQL(sb.toString());
                log("DeleteRecord: create uuid Deleted tables success");
            } catch (Exception ee) {
                LogUtils.logException(ee);
            }

            try {
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE TABLE IF NOT EXISTS ").append(DIALOG_SMALLEST_MSGID_TABLE)
                        .append("(").append(DIALOG_ID_COLUMN).append(" TEXT, ")
                        .append(SMALLEST_MSGID_COLUMN).append(" INTEGER, ")
                        .append("PRIMARY KEY( ").append(DIALOG_ID_COLUMN).append("))");
                database.execSQL(sb.toString());
                log("DeleteRecord: create dialog smallest msgid tables success");
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }
    }

    /**
     * A row is filtered when its dialogId@uuid key was recorded, or when its msgid is positive and
     * below the dialog's threshold. With threshold 500 for a dialog, msgid 300 is filtered, 500 is
     * kept, and 0 is kept because of the positive check. An empty dialog id is not filtered.
     */
    public boolean isFiltered(String dialogId, String uuid, long msgid) {
        if (!TextUtils.isEmpty(dialogId)) {
            if (!TextUtils.isEmpty(uuid) && deletedMsgUuidMap.containsKey(dialogId + "@" + uuid)) {
                return true;
            }
            return msgid > 0 && dialogSmallestMsgIdMap.containsKey(dialogId) && msgid < dialogSmallestMsgIdMap.get(dialogId);
        }
        return false;
    }
}
