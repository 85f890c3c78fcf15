/*
 * Base class for a per-user SQLCipher message store: it names every message column, builds the
 * shared column list used to create tables, and maps each column to its position. The constructor
 * opens a file under the user's database directory with a key from DbUtil; if opening fails, db
 * may stay null, and most methods check for that first and return false, 0, -1 or null. The other
 * methods are thin wrappers that run deletes, inserts, updates, counts and raw queries against a
 * table the caller names, matched by server ids, origin ids or client message id. Transactions are
 * driven by calling beginTransaction, setTransactionSuccessful and endTransaction in that order.
 */
package com.zenlenix.database.message.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseMessageDb {
    public static final String REMOTE_READ_NUM = "remote_read_num";
    public static final String HAS_URL_LINK_INFO = "has_url_link_info";
    public static final String URL_LINK = "url_link";
    public static final String URL_LINK_TITLE = "url_link_title";
    public static final String URL_LINK_INTRO = "url_link_intro";
    public static final String URL_LINK_COVER_URL = "url_link_cover_url";
    public static final String MSG_SIGNAL_STATE_ENUM = "msg_signal_state_enum";
    public static final String REPLY_ORIGN_MSG_SIGNAL_STATE_ENUM = "reply_orign_msg_signal_state_enum";

    public static final String REPLY_ORIGN_MSG_ID = "reply_orign_msg_id";
    public static final String REPLY_ORIGN_USER_ID = "reply_orign_user_id";
    public static final String REPLY_ORIGN_CONTENT = "reply_orign_content";
    public static final String REPLY_ORIGIN_SERVER_CONTENT = "reply_origin_server_content";
    public static final String REPLY_ORIGN_DIALOG_KEY_VER = "reply_orign_dialog_key_ver";
    public static final String REPLY_ORIGN_DIALOG_KEY_ITER = "reply_orign_dialog_key_iter";
    public static final String REPLY_ORIGN_SENDER_DEVICE_ID = "reply_orign_sender_device_id";
    public static final String REPLY_ORIGN_IVER = "reply_orign_iver";
    public static final String SOURCE_DATA = "source_data";
    public static final String SERVER_TYPE = "server_type";
    public static final String RELATED_MESSAGE_ID = "related_message_id";
    public static final String QUOTE_MESSAGE_ID = "quote_message_id";
    public static final String DELETED = "deleted";
    public static final String DIALOG_KEY_VER = "dialog_key_ver";
    public static final String DIALOG_KEY_ITER = "dialog_key_iter";
    public static final String SENDER_DEVICE_ID = "sender_device_id";
    public static final String IVER = "iver";
    public static final String NOT_SHOW_IN_UI = "not_show_in_ui";
    public static final String EDIT_MSG_ID = "edit_msg_id";
    public static final String IS_MUSIC_FILE = "is_music_file";
    public static final String CONTENT_FORMAT_VER = "content_format_ver";
    public static final String CLIP_INFO = "clip_info";
    public static final String CAPTION_JSON = "caption_json";
    public static final String TTL = "ttl";//阅后即焚时间
    public static final String TRIGGER_TTL_TIME = "trigger_ttl_time";//点击阅后即焚触发的时间时间戳
    public static final String RELATED_SYSTEM_IDS = "related_system_ids";
    public static final String RELATED_EXTEND_DATA = "related_extend_data";
    public static final String BUNDLE_ID = "bundle_id";
    public static final String IS_MUTE = "is_mute";
    public static final String ACK_BY_PEER = "ACK_BY_PEER";
    public static final String DISCUSSION_ID = "discussion_id";
    public static final String SHOW_IN_DISCUSSION_ONLY = "show_in_discussion_only";
    public static final String DISCUSSION_SEQ = "discussion_seq";
    public static final String HAD_RECEIPT = "had_receipt";
    public static final String REPLY_ORIGIN_MSG_PB = "reply_origin_msg_pb";
    public static final String REFERENCE_DIALOG_ID = "reference_dialog_id";
    public static final String REFERENCE_MSG_ID = "reference_msg_id";
    public static final String EXTRA_COMMON_JSON = "extra_common_json";
    public static final String SCHEDULED_STATUS = "scheduled_status";
    public static final String MSG_CLIENT_ID = "msg_client_id";
    // 各字段的列索引
    public static final HashMap<String, Integer> COLUMN_INDEXES = new HashMap<>();
    private static final String TAG = "BaseMessageDb";
    public static final String LOCAL_ID = "local_id";
    public static final String IS_RECEIPT = "is_receipt";
    public static final String CLIENT_MESSAGE_ID = "client_message_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String SUB_ID = "sub_id";
    public static final String ORIGIN_MESSAGE_ID = "origin_message_id";
    public static final String ORIGIN_SUB_ID = "origin_sub_id";
    public static final String DIALOG_ID = "dialog_id";
    public static final String SENDER_ID = "sender_id";
    public static final String SESSION_ID = "session_id";
    public static final String CONTENT = "content";
    public static final String ORIGIN_SERVER_CONTENT = "origin_server_content";
    public static final String SEND_TIME = "send_time";
    public static final String SESSION_TYPE = "session_type";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String DIRECT = "direct";
    public static final String ATTACH = "attach";
    public static final String ATTACH_STATUS = "attach_status";
    public static final String CARD_NICK = "card_nick";
    public static final String CARD_PORTRAIT = "card_portrait";
    public static final String CARD_UID = "card_uid";
    /**
     * Opens with a parenthesis and ends with "TEXT, " and no closing parenthesis, so it is only a
     * prefix: more text must be appended to finish a CREATE TABLE statement. Its column order is
     * the same as the positions in COLUMN_INDEXES, so a column added here needs the matching place
     * there to keep the two in step.
     */
    public static final String CREATE_COLUMNS_SQL =
        " (" + LOCAL_ID + " INTEGER, " +
            CLIENT_MESSAGE_ID + " TEXT, " +
            MESSAGE_ID + " INTEGER, " +
            SUB_ID + " INTEGER, " +
            ORIGIN_MESSAGE_ID + " INTEGER, " +
            ORIGIN_SUB_ID + " INTEGER, " +
            DIALOG_ID + " TEXT, " +
            SENDER_ID + " TEXT, " +
            SESSION_ID + " TEXT, " +
            CONTENT + " TEXT, " +
            ORIGIN_SERVER_CONTENT + " TEXT, " +
            SEND_TIME + " INTEGER, " +
            SESSION_TYPE + " INTEGER, " +
            STATE + " INTEGER, " +
            TYPE + " INTEGER, " +
            DIRECT + " INTEGER, " +
            ATTACH + " TEXT, " +
            ATTACH_STATUS + " INTEGER, " +
            CARD_NICK + " TEXT, " +
            CARD_PORTRAIT + " TEXT, " +
            CARD_UID + " TEXT, " +
            REMOTE_READ_NUM + " INTEGER, " +
            HAS_URL_LINK_INFO + " INTEGER, " +
            URL_LINK + " TEXT, " +
            URL_LINK_TITLE + " TEXT, " +
            URL_LINK_INTRO + " TEXT, " +
            URL_LINK_COVER_URL + " TEXT, " +
            MSG_SIGNAL_STATE_ENUM + " INTEGER, " +
            REPLY_ORIGN_MSG_SIGNAL_STATE_ENUM + " INTEGER, " +
            REPLY_ORIGN_MSG_ID + " INTEGER, " +
            REPLY_ORIGN_USER_ID + " INTEGER, " +
            REPLY_ORIGN_CONTENT + " TEXT, " +
            REPLY_ORIGIN_SERVER_CONTENT + " TEXT, " +
            REPLY_ORIGN_DIALOG_KEY_VER + " INTEGER, " +
            REPLY_ORIGN_DIALOG_KEY_ITER + " INTEGER, " +
            REPLY_ORIGN_SENDER_DEVICE_ID + " INTEGER, " +
            REPLY_ORIGN_IVER + " INTEGER, " +
            SOURCE_DATA + " TEXT, " +
            SERVER_TYPE + " TEXT, " +
            RELATED_MESSAGE_ID + " INTEGER, " +
            QUOTE_MESSAGE_ID + " INTEGER, " +
            DELETED + " INTEGER, " +
            DIALOG_KEY_VER + " INTEGER, " +
            DIALOG_KEY_ITER + " INTEGER, " +
            SENDER_DEVICE_ID + " INTEGER, " +
            IVER + " INTEGER, " +
            NOT_SHOW_IN_UI + " INTEGER, " +
            EDIT_MSG_ID + " INTEGER, " +
            IS_MUSIC_FILE + " INTEGER, " +
            CONTENT_FORMAT_VER + " INTEGER, " +
            CLIP_INFO + " TEXT, " +
            CAPTION_JSON + " TEXT, " +
            TTL + " INTEGER, " +
            TRIGGER_TTL_TIME + " INTEGER, " +
            RELATED_SYSTEM_IDS + " TEXT, " +
            RELATED_EXTEND_DATA + " TEXT, " +
            BUNDLE_ID + " TEXT, " +
            IS_MUTE + " INTEGER, " +
            ACK_BY_PEER + " INTEGER, " +
            DISCUSSION_ID + " INTEGER, " +
            SHOW_IN_DISCUSSION_ONLY + " INTEGER, " +
            DISCUSSION_SEQ + " INTEGER, " +
            IS_RECEIPT + " INTEGER, " +
            HAD_RECEIPT + " INTEGER, " +
            REPLY_ORIGIN_MSG_PB + " BLOB, " +
            REFERENCE_DIALOG_ID + " TEXT, " +
            REFERENCE_MSG_ID + " INTEGER, " +
            EXTRA_COMMON_JSON + " TEXT, " +
            SCHEDULED_STATUS + " INTEGER, " +
            MSG_CLIENT_ID + " TEXT, ";

    protected String userId;
    /**
     * Held as Object and cast to SQLCipher's SQLiteDatabase on every use; it stays null when the
     * open in the constructor threw.
     */
    protected Object db;
    /**
     * Field initializers run before the constructor body, so context is already set when the
     * constructor resolves the database path.
     */
    protected Context context = ApplicationLoader.getContext();
    private final String dbFileName;

    static {
        // Gives each column name its position, counting up from 0 in the same order as
        // CREATE_COLUMNS_SQL: LOCAL_ID is 0, MESSAGE_ID is 2, and MSG_CLIENT_ID, the 70th entry,
        // is 69. These positions only line up with a cursor whose columns come in this order.
        int i = 0;
        COLUMN_INDEXES.put(LOCAL_ID, i++);
        COLUMN_INDEXES.put(CLIENT_MESSAGE_ID, i++);
        COLUMN_INDEXES.put(MESSAGE_ID, i++);
        COLUMN_INDEXES.put(SUB_ID, i++);
        COLUMN_INDEXES.put(ORIGIN_MESSAGE_ID, i++);
        COLUMN_INDEXES.put(ORIGIN_SUB_ID, i++);
        COLUMN_INDEXES.put(DIALOG_ID, i++);
        COLUMN_INDEXES.put(SENDER_ID, i++);
        COLUMN_INDEXES.put(SESSION_ID, i++);
        COLUMN_INDEXES.put(CONTENT, i++);
        COLUMN_INDEXES.put(ORIGIN_SERVER_CONTENT, i++);
        COLUMN_INDEXES.put(SEND_TIME, i++);
        COLUMN_INDEXES.put(SESSION_TYPE, i++);
        COLUMN_INDEXES.put(STATE, i++);
        COLUMN_INDEXES.put(TYPE, i++);
        COLUMN_INDEXES.put(DIRECT, i++);
        COLUMN_INDEXES.put(ATTACH, i++);
        COLUMN_INDEXES.put(ATTACH_STATUS, i++);
        COLUMN_INDEXES.put(CARD_NICK, i++);
        COLUMN_INDEXES.put(CARD_PORTRAIT, i++);
        COLUMN_INDEXES.put(CARD_UID, i++);
        COLUMN_INDEXES.put(REMOTE_READ_NUM, i++);
        COLUMN_INDEXES.put(HAS_URL_LINK_INFO, i++);
        COLUMN_INDEXES.put(URL_LINK, i++);
        COLUMN_INDEXES.put(URL_LINK_TITLE, i++);
        COLUMN_INDEXES.put(URL_LINK_INTRO, i++);
        COLUMN_INDEXES.put(URL_LINK_COVER_URL, i++);
        COLUMN_INDEXES.put(MSG_SIGNAL_STATE_ENUM, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_MSG_SIGNAL_STATE_ENUM, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_MSG_ID, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_USER_ID, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_CONTENT, i++);
        COLUMN_INDEXES.put(REPLY_ORIGIN_SERVER_CONTENT, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_DIALOG_KEY_VER, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_DIALOG_KEY_ITER, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_SENDER_DEVICE_ID, i++);
        COLUMN_INDEXES.put(REPLY_ORIGN_IVER, i++);
        COLUMN_INDEXES.put(SOURCE_DATA, i++);
        COLUMN_INDEXES.put(SERVER_TYPE, i++);
        COLUMN_INDEXES.put(RELATED_MESSAGE_ID, i++);
        COLUMN_INDEXES.put(QUOTE_MESSAGE_ID, i++);
        COLUMN_INDEXES.put(DELETED, i++);
        COLUMN_INDEXES.put(DIALOG_KEY_VER, i++);
        COLUMN_INDEXES.put(DIALOG_KEY_ITER, i++);
        COLUMN_INDEXES.put(SENDER_DEVICE_ID, i++);
        COLUMN_INDEXES.put(IVER, i++);
        COLUMN_INDEXES.put(NOT_SHOW_IN_UI, i++);
        COLUMN_INDEXES.put(EDIT_MSG_ID, i++);
        COLUMN_INDEXES.put(IS_MUSIC_FILE, i++);
        COLUMN_INDEXES.put(CONTENT_FORMAT_VER, i++);
        COLUMN_INDEXES.put(CLIP_INFO, i++);
        COLUMN_INDEXES.put(CAPTION_JSON, i++);
        COLUMN_INDEXES.put(TTL, i++);
        COLUMN_INDEXES.put(TRIGGER_TTL_TIME, i++);
        COLUMN_INDEXES.put(RELATED_SYSTEM_IDS, i++);
        COLUMN_INDEXES.put(RELATED_EXTEND_DATA, i++);
        COLUMN_INDEXES.put(BUNDLE_ID, i++);
        COLUMN_INDEXES.put(IS_MUTE, i++);
        COLUMN_INDEXES.put(ACK_BY_PEER, i++);
        COLUMN_INDEXES.put(DISCUSSION_ID, i++);
        COLUMN_INDEXES.put(SHOW_IN_DISCUSSION_ONLY, i++);
        COLUMN_INDEXES.put(DISCUSSION_SEQ, i++);
        COLUMN_INDEXES.put(IS_RECEIPT, i++);
        COLUMN_INDEXES.put(HAD_RECEIPT, i++);
        COLUMN_INDEXES.put(REPLY_ORIGIN_MSG_PB, i++);
        COLUMN_INDEXES.put(REFERENCE_DIALOG_ID, i++);
        COLUMN_INDEXES.put(REFERENCE_MSG_ID, i++);
        COLUMN_INDEXES.put(EXTRA_COMMON_JSON, i++);
        COLUMN_INDEXES.put(SCHEDULED_STATUS, i++);
        COLUMN_INDEXES.put(MSG_CLIENT_ID, i++);
    }

    public BaseMessageDb(String userId, String dbFileName) {
        this.dbFileName = dbFileName;
        this.userId = userId;
        // The file sits in a directory named after the user id under the app's database path, so
        // user id u1 and file name m.db give a path ending in u1/m.db.
        String dbPath = context.getDatabasePath(userId).getPath() + File.separator + this.dbFileName;
        // The key is looked up from both the user id and the file name.
        String key = DbUtil.getUserDbKey(userId, this.dbFileName);
        try {
            this.db = DbUtil.openDb(userId, dbPath, key, 19, true);
        } catch (Exception e) {
            LogUtils.logException(e);
            // Because the assignment above never completed, db is still null here, so
            // handleDbOpenException runs for any exception from openDb, and the object is still
            // built with db null.
            if (this.db == null || !((SQLiteDatabase)this.db).isOpen()) {
                DbUtil.handleDbOpenException(userId, dbFileName, e, DbUtil.generateLogInfo(userId, dbFileName, key, e));
            }
        }
    }

    /**
     * Only begins the transaction and runs the work; the caller must still call
     * setTransactionSuccessful and endTransaction. A null runnable still opens a transaction, and
     * an exception from run() leaves it open.
     */
    public void beginTransaction(Runnable runnable) {
        DbUtil.beginTransaction((SQLiteDatabase) db);
        if (runnable != null) {
            runnable.run();
        }
    }

    protected abstract boolean checkTable(String tableName);

    protected abstract String tableNameFor(String prefix, int dialogId);

    /**
     * Looks the name up in sqlite_master, limited to type 'table', so a view or an index with that
     * name gives false. The name is bound as an argument and matched as given. Returns false when
     * db is null, and a query error propagates after the cursor is closed.
     */
    public boolean hasTable(String tableName) {
        Cursor cursor = null;
        if (db != null) {
            boolean ret;
            try {
                cursor = ((SQLiteDatabase) db).rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{tableName});
                ret = (cursor.getCount() > 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ret;
        }
        return false;
    }

    public void close() {
        // Does nothing when the open failed; otherwise it closes the handle that every other
        // method here shares.
        if (db == null) {
            return;
        }
        ((SQLiteDatabase) db).close();
    }

    /**
     * byMessageId picks the column pair: true matches message_id and sub_id, false matches
     * origin_message_id and origin_sub_id. The ids are bound as strings, so msgId 1001 and subId 0
     * give the args {"1001", "0"}. Returns true when at least one row was removed.
     */
    public boolean deleteMessage(String tableName, long msgId, long subId, boolean byMessageId) {
        if (db == null) {
            return false;
        }
        String whereClause = byMessageId ? MESSAGE_ID + "=?  AND " + SUB_ID + "=?" : ORIGIN_MESSAGE_ID + "=?  AND " + ORIGIN_SUB_ID + "=?";
        // The table name is wrapped in single quotes, which SQLite accepts as the table's name in
        // this position, so names that are not plain identifiers still resolve; the same quoting
        // is used wherever a table name is written into SQL in this class.
        int count = ((SQLiteDatabase) db).delete("'" + tableName + "'", whereClause, new String[]{msgId + "", subId + ""});
        return count > 0;
    }

    /**
     * Removes every row whose client_message_id equals msgId, whatever its sub_id. Note that the
     * id comes first and the table second, the reverse of the other delete methods.
     */
    public boolean deleteByUuid(String msgId,String tableName) {
        if (db == null) {
            return false;
        }
        String whereClause = CLIENT_MESSAGE_ID + " = ?";
        int count = ((SQLiteDatabase) db).delete("'" + tableName + "'", whereClause, new String[]{msgId});
        if (count > 0) {
            LogUtils.error(TAG, "delete from " + tableName + " count " + count);
            return true;
        }
        return false;
    }

    /**
     * Only the first array in args is bound and any further arrays are ignored; passing none means
     * whereClause must hold no placeholders. A null whereClause is passed through to
     * SQLiteDatabase.delete, which then removes all rows.
     */
    public boolean delete(String tableName, String whereClause, String[]... args) {
        if (db == null) {
            return false;
        }
        String[] realArgs = null;
        if (args != null && args.length >= 1) {
            realArgs = args[0];
        }
        int count = ((SQLiteDatabase) db).delete("'" + tableName + "'", whereClause, realArgs);
        if (count > 0) {
            LogUtils.error(TAG, "delete from " + tableName + " count " + count);
            return true;
        }
        return false;
    }

    public void dropTable(String tableName) {
        if (db == null) {
            return;
        }
        // The msgId and uuid index names are built from the table name with the
        // history_message_store_ prefix removed, while the type index keeps the full name: table
        // history_message_store_42 gives 42msgId_idx, 42uuid_idx and
        // history_message_store_42_type_idx. "if exists" lets each statement succeed when that
        // index or table is absent.
        String tempTableName = tableName.replace("history_message_store_", "");
        ((SQLiteDatabase) db).execSQL("drop index if exists '" + tempTableName + "msgId_idx'");
        ((SQLiteDatabase) db).execSQL("drop index if exists '" + tempTableName + "uuid_idx'");
        ((SQLiteDatabase) db).execSQL("drop index if exists '" + tableName + "_type_idx'");
        ((SQLiteDatabase) db).execSQL("drop table if exists '" + tableName + "'");
    }

    /**
     * Closes the transaction opened by beginTransaction; call it once for each beginTransaction,
     * after setTransactionSuccessful when the work succeeded.
     */
    public void endTransaction() {
        DbUtil.endTransaction((SQLiteDatabase) db);
    }

    /**
     * Runs sql as given, with no bound arguments, so any values must already be written into the
     * string; does nothing when db is null.
     */
    public void execSql(String sql) {
        if (db == null) {
            return;
        }
        ((SQLiteDatabase) db).execSQL(sql);
    }

    public long countMessages(String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        long num = 0;
        try {
            // count('client_message_id') counts a quoted string constant, which is never null, so
            // the result is the total number of rows rather than the number of non-null ids.
            cursor = ((SQLiteDatabase) db).rawQuery(String.format("select count('%s') from '%s'", CLIENT_MESSAGE_ID, tableName), null);
            cursor.moveToFirst();
            // getInt reads the count as an int before it widens to long. Any error, such as a
            // missing table, is logged and the method returns 0.
            num = cursor.getInt(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Returns the raw handle as Object, or null if opening failed; callers cast it to
     * SQLiteDatabase, as this class does.
     */
    public Object getDatabase() {
        return db;
    }

    /**
     * Columns and values come from rowImMessage.getContentValues(). The result is the new row id,
     * or -1 both when db is null and when SQLiteDatabase.insert reports a failure.
     */
    public long insert(RowImMessage rowImMessage, String tableName) {
        if (db == null) {
            return -1;
        }
        return ((SQLiteDatabase) db).insert("'" + tableName + "'", null, rowImMessage.getContentValues());
    }

    /**
     * Checks for any row that matches both origin_message_id and origin_sub_id. The table name is
     * written into the SQL while the ids are bound. An exception, such as a missing table, is
     * logged and gives false, as does a null db.
     */
    public boolean hasOriginMessage(String tableName, long msgId, long subId) {
        if (db == null) {
            return false;
        }
        boolean exists;
        Cursor cursor = null;
        try {
            cursor = ((SQLiteDatabase)db).rawQuery("SELECT * from '" + tableName + "' WHERE " + ORIGIN_MESSAGE_ID + "=? and " + ORIGIN_SUB_ID + "=?", new String[]{"" + msgId, "" + subId});
            exists = cursor.getCount() > 0;
            return exists;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the open cursor, which the caller must close; it is null when db is null, so callers
     * need a null check before reading.
     */
    public Cursor queryWithArgs(String sql, String[] selectionArgs) {
        if (db == null) {
            return null;
        }
        return ((SQLiteDatabase)db).rawQuery(sql, selectionArgs);
    }

    /**
     * Works like queryWithArgs, but only the first args array is used; passing none means no bound
     * arguments.
     */
    public net.sqlcipher.Cursor query(String sql, String[]... selectionArgs) {
        // Returns null when the database never opened; otherwise the caller owns the returned
        // cursor and must close it.
        if (db == null) {
            return null;
        }
        String[] realSelectionArgs = null;
        if (selectionArgs != null && selectionArgs.length >= 1) {
            realSelectionArgs = selectionArgs[0];
        }
        return ((SQLiteDatabase) db).rawQuery(sql, realSelectionArgs);
    }

    /**
     * Delegates to DbUtil for the current transaction; call it after beginTransaction, once the
     * work has succeeded, and before endTransaction.
     */
    public void setTransactionSuccessful() {
        DbUtil.successTransaction((SQLiteDatabase) db);
    }

    /**
     * Overwrites the row found by origin_message_id and origin_sub_id with every value from
     * rowImMessage.getContentValues(); when the message's own subId is positive, subIdClause also
     * requires the stored sub_id to be above 0. msgId and subId are unboxed while the arguments
     * are built, so a null Long throws NullPointerException before the update runs.
     */
    public boolean updateByOriginId(RowImMessage rowImMessage, String tableName, Long msgId, Long subId) {
        if (db == null) {
            return false;
        }
        String whereClause = ORIGIN_MESSAGE_ID + " = ? and " + ORIGIN_SUB_ID + " = ? " + subIdClause(rowImMessage);
        int count = ((SQLiteDatabase) db).update("'" + tableName + "'", rowImMessage.getContentValues(), whereClause, new String[]{String.valueOf(msgId.longValue()), String.valueOf(subId.longValue())});
        return count > 0;
    }

    /**
     * Changes only the columns in values, matched on message_id and sub_id. Returns false when db
     * or values is null, or when no row matched.
     */
    public boolean updateByMessageId(String tableName, long msgId, long subId, ContentValues values) {
        if (db == null || values == null) {
            return false;
        }
        String whereClause = MESSAGE_ID + "=? and " + SUB_ID + " = ?";
        return ((SQLiteDatabase) db).update("'" + tableName + "'", values, whereClause, new String[]{msgId + "", subId + ""}) > 0;
    }

    /**
     * Matches on client_message_id, narrowed by subIdClause the same way as in updateByOriginId.
     */
    public boolean updateByUuid(String clientId, RowImMessage rowImMessage, String tableName) {
        if (db == null) {
            return false;
        }
        String whereClause = CLIENT_MESSAGE_ID + "=? " + subIdClause(rowImMessage);
        int count = ((SQLiteDatabase) db).update("'" + tableName + "'", rowImMessage.getContentValues(), whereClause, new String[]{clientId});
        return count > 0;
    }

    /**
     * Unlike updateByUuid, this applies only the given columns and adds no sub_id filter, so every
     * row with that client_message_id is updated.
     */
    public boolean updateColumnsByUuid(String tableName, String clientMessageId, ContentValues contentValues) {
        if (db == null || contentValues == null) {
            return false;
        }
        String whereClause = CLIENT_MESSAGE_ID + "=? ";
        return ((SQLiteDatabase) db).update("'" + tableName + "'", contentValues, whereClause, new String[]{clientMessageId}) > 0;
    }

    /**
     * whereClause and whereArgs are passed through unchanged, so the placeholders in the clause
     * must match whereArgs in number and order.
     */
    public boolean updateWhere(String tableName, String whereClause, String[] whereArgs, ContentValues values) {
        if (db == null || values == null) {
            return false;
        }
        return ((SQLiteDatabase) db).update("'" + tableName + "'", values, whereClause, whereArgs) > 0;
    }

    /**
     * Builds an extra condition to append after a where clause. For a message with subId 3 it
     * returns " and sub_id>0 ", so only stored rows with a positive sub_id can match. For subId 0
     * or below it returns an empty string and sub_id is not checked. Because it starts with "and",
     * it only fits after an existing condition.
     */
    public String subIdClause(RowImMessage rowImMessage) {
        if (rowImMessage.getSubId() > 0) {
            return " and " + SUB_ID + ">0 ";
        }

        return "";
    }

    /**
     * Works like updateWhere, except that a null values map is not rejected here and is passed on
     * to SQLiteDatabase.update.
     */
    public boolean update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        if (db == null) {
            return false;
        }

        int num = ((SQLiteDatabase) db).update("'"+ tableName +"'", values, selection, selectionArgs);
        return num > 0;
    }
}
