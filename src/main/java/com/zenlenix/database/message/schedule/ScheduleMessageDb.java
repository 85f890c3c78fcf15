/*
 * Stores and reads scheduled messages for one user in a "schedule_msg" table of an SQLCipher
 * database reached through ScheduleMessageDao. getInstance creates one instance per positive user
 * id and caches it in a shared static map. closeInstancesExcept closes the other instances and
 * removes them from that map. Private builders return parameterized SqlCondition queries, which
 * the public read methods run with rawQuery; each row becomes a message through
 * ImMessageCursorParser, tagged with the owning user id. Read and batch methods catch exceptions,
 * log them, and return null, 0, false or partial results instead of throwing.
 */
package com.zenlenix.database.message.schedule;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.message.ImMessageCursorParser;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.SqlCondition;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class ScheduleMessageDb<T extends RowImMessage> {
    /**
     * Shared cache keyed by user id. getInstance adds entries and close removes them, so each user
     * id maps to at most one open database.
     */
    public static ConcurrentHashMap<Long, ScheduleMessageDb> instances = new ConcurrentHashMap<>();

    private long userId;
    private final ScheduleMessageDao database;
    private final String tableName = "schedule_msg";

    private ScheduleMessageDb(long userId) {
        this.userId = userId;
        long begin = System.currentTimeMillis();
        database = new ScheduleMessageDao<>(String.valueOf(userId), "Schedule");
        DbUtil.log("ImScheduleMessageDb: db init cost =" + (System.currentTimeMillis() - begin));
        // Table creation runs before the constructor returns, so later statements do not race it.
        // Creation errors are only logged.
        database.checkTable(tableName);

    }

    /**
     * Every builder quotes the table name and passes values as bind arguments, so dialog and
     * client ids are never spliced into the SQL text. Rows with content_format_ver=3 and ttl<=0
     * are excluded from this count.
     */
    private SqlCondition buildMaxOriginSubIdQuery(final String dialogId, long messageId) {
        String table = "'" + tableName + "'";
        // An aggregate like MAX returns exactly one row even when nothing matches, with NULL as
        // its value, so callers always see a row here.
        String sql = "SELECT MAX(origin_sub_id) FROM " + table + " WHERE dialog_id=? AND origin_message_id=? AND not (content_format_ver=3 and ttl<=0)";
        String[] params = new String[] { dialogId, messageId + "" };
        return new SqlCondition(sql, params);
    }
    private SqlCondition buildMaxSubIdQuery(final String dialogId, long messageId) {
        String table = "'" + tableName + "'";
        String sql = "SELECT MAX(sub_id) FROM " + table + " WHERE dialog_id=? AND message_id=? AND not (content_format_ver=3 and ttl<=0)";
        String[] params = new String[] { dialogId, messageId + "" };
        return new SqlCondition(sql, params);
    }
    /**
     * Pages forward from the position (messageId, oldSubId), excluding it. For messageId=100 and
     * oldSubId=2, rows come back as (100,3), (100,4), (101,0), (102,…) in ascending order, capped
     * at limit.
     */
    private SqlCondition buildNewerMessagesQuery(final String dialogId, long messageId, long oldSubId, int limit) {
        String table = "'" + tableName + "'";
        String limitStr = " limit " + limit;
        String sql = "SELECT * FROM " + table + " WHERE dialog_id=? AND "
                + "type In(1, 3)" +
                " AND ((message_id=? AND sub_id>?) OR (message_id>?) )"
                + " AND server_type='Normal' AND state not in(0, 2)" + " ORDER BY message_id ASC, sub_id ASC" + limitStr;
        // The order of the arguments follows the placeholders: dialog, message id for the equality
        // test, sub id, then message id again for the greater-than test.
        String[] params = new String[]{ dialogId, messageId + "", oldSubId + "", messageId + ""};
        return new SqlCondition(sql, params);
    }
    /**
     * This mirrors the newer-page query but sorts descending, so the row nearest the position
     * comes first. For (100,2), rows come back as (100,1), (100,0), (99,…), and so on.
     */
    private SqlCondition buildOlderMessagesQuery(final String dialogId, long messageId, long oldSubId, int limit) {
        String table = "'" + tableName + "'";
        String limitStr = " limit " + limit;
        String sql = "SELECT * FROM " + table + " WHERE dialog_id=? AND "
                + "type In(1, 3)" +
                " AND ((message_id=? AND sub_id<?) OR (message_id<?) ) "
                + " AND server_type='Normal' AND state not in(0, 2)" + " ORDER BY message_id DESC, sub_id DESC" + limitStr;
        String[] params = new String[]{ dialogId, messageId + "", oldSubId + "", messageId + "" };
        return new SqlCondition(sql, params);
    }
    private SqlCondition buildRepliesQuery(final String dialogId, long messageId) {
        String table = "'" + tableName + "'";
        String sql = "SELECT * FROM " + table + " WHERE dialog_id=? AND "
                + "reply_orign_msg_id=?" + " AND not (content_format_ver=3 and ttl<=0)";
        String[] params = new String[]{ dialogId, messageId + "" };
        return new SqlCondition(sql, params);
    }
    private SqlCondition buildByClientIdQuery(final String dialogId, String msgClientId) {
        String table = "'" + tableName + "'";
        String sql = "SELECT * FROM " + table + " WHERE dialog_id=? AND "
                + "msg_client_id=?" + " AND not (content_format_ver=3 and ttl<=0)";
        String[] params = new String[]{ dialogId, msgClientId };
        return new SqlCondition(sql, params);
    }
    private SqlCondition buildByClientMessageIdQuery(final String dialogId, String clientMessageId) {
        String table = "'" + tableName + "'";
        String sql = "SELECT * FROM " + table + " WHERE dialog_id=? AND "
                + "client_message_id=?" + " AND not (content_format_ver=3 and ttl<=0)";
        String[] params = new String[]{ dialogId, clientMessageId };
        return new SqlCondition(sql, params);
    }



    /**
     * Returns null for ids of 0 or below. The unlocked containsKey is a fast path. The second
     * check inside the class lock stops two threads from both building an instance for the same
     * user. Construction, including the table check, runs while the lock is held, which blocks
     * instance creation for every other user.
     */
    public static ScheduleMessageDb getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            return null;
        }
        if (!instances.containsKey(userId)) {
            synchronized (ScheduleMessageDb.class) {
                if (!instances.containsKey(userId)) {
                    ScheduleMessageDb db = new ScheduleMessageDb(userId);
                    instances.put(userId, db);
                }
            }
            return instances.get(userId);
        }
        return instances.get(userId);
    }
    /**
     * A null exclude list closes every cached instance. The iterator of a ConcurrentHashMap
     * tolerates the removals that close makes during the loop.
     */
    public static void closeInstancesExcept(List<Long> exclude) {
        for(Map.Entry<Long, ScheduleMessageDb> entry : instances.entrySet()) {
            boolean needClose = true;
            if (exclude != null && exclude.contains(entry.getKey()))
                needClose = false;
            if (needClose) {
                ScheduleMessageDb db = getInstance(entry.getKey());
                db.close();
            }
        }
    }
    /**
     * Removing the entry from the map means the next getInstance for this user opens a new dao
     * instead of returning the closed one.
     */
    private void close() {
        if (database != null)
            database.close();
        instances.remove(this.userId);
    }

    /**
     * Returns one flag per key in list order, true when at least one row was deleted. Returns null
     * for a null or empty list. If a delete throws, the transaction is not marked successful, and
     * the list holds false for each key processed before the failure.
     */
    public List<Boolean> deleteMessages(List<ScheduleKey> list){
        if(null != list && list.size() > 0){
            List<Boolean> result = new ArrayList<>();
            try {
                DbUtil.beginTransaction(database.getDatabase());
                for(ScheduleKey key : list){
                    String dialogId = key.dialogId;
                    String clientId = key.msgClientId;
                    // The key matches on dialog_id together with msg_client_id, so one key can
                    // remove several rows; any count above zero reports true.
                    int updateRows = ((SQLiteDatabase) database.getDatabase()).delete(tableName, "dialog_id=? and msg_client_id = ?", new String[] { dialogId, clientId });
                    result.add(updateRows > 0 ? true : false);
                }
                DbUtil.successTransaction(database.getDatabase());
            } catch (Exception e) {
                LogUtils.logException(e);
                Collections.fill(result, false);
            } finally {
                DbUtil.endTransaction(database.getDatabase());
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null for an empty dialog id, for a non-positive messageId or limit, for a negative
     * oldSubId, when no rows match, or on error. Otherwise the list keeps the query's order:
     * ascending for newer pages and descending for older ones. An oldSubId of 0 is accepted.
     */
    public List<T> getMessagesPage(final String dialogId, long messageId, long oldSubId, int limit, boolean older) {
        if (TextUtils.isEmpty(dialogId) || messageId <= 0 || oldSubId < 0 || limit <= 0)
            return null;
        List<T> messages = null;
        Cursor cursor = null;
        try {
            SqlCondition sqlCondition = older ? buildOlderMessagesQuery(dialogId,
                    messageId, oldSubId, limit) : buildNewerMessagesQuery(dialogId, messageId, oldSubId, limit);
            cursor = ((SQLiteDatabase) database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
            if (cursor != null && cursor.getCount() > 0) {
                messages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // The parser builds the row for this instance's user id. The unchecked cast
                    // assumes the parser returns the caller's T.
                    T row = (T) ImMessageCursorParser.readMessageChecked(userId, cursor, true);
                    messages.add(row);
                }
                return messages;
            }
            return null;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void insertMessage(T message) {
        database.insert(message, "schedule_msg");
    }


    public void insertMessages(List<T> messages) {
        database.insertMessages("schedule_msg", messages);
    }

    /**
     * Returns one status per input message, in order: 1 when no row matched the update and the
     * message was inserted, 2 when an existing row was updated, and 0 when that message threw. A
     * failed message does not stop the loop, and the transaction is still marked successful.
     */
    public List<Integer> updateOrInsertMessages(List<T> messages) {
        SQLiteDatabase db = (SQLiteDatabase) database.getDatabase();
        List<Integer> result = new ArrayList<>();
        try {
            DbUtil.beginTransaction(db);
            for (T t : messages) {
                try {
                    // An update is tried first, keyed on dialog id and msg client id. An insert
                    // happens only when zero rows changed, so a message already present is
                    // overwritten rather than duplicated.
                    int updateRows = db.update("'schedule_msg'", t.getContentValues(), "dialog_id=? and msg_client_id = ?", new String[] { t.getDialogId(), t.getMsgClientId() });
                    if (updateRows <= 0) {
                        // The insert goes through the dao's insert helper rather than the db
                        // handle used for the update.
                        insertMessage(t);
                        result.add(1);
                    } else {
                        result.add(2);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    result.add(0);
                }
            }
            DbUtil.successTransaction(db);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            DbUtil.endTransaction(db);
        }
        // If messages is null, the loop throws, the outer catch logs the exception, and an empty
        // list comes back.
        return result;
    }

    /**
     * Unlike the other reads, this one applies no content_format_ver/ttl exclusion and no ORDER
     * BY, so it returns every row of the dialog in whatever order the database yields.
     */
    public List<T> getMessagesByDialog(String dialogId) {
        if (TextUtils.isEmpty(dialogId))
            return null;
        List<T> messages = null;
        Cursor cursor = null;
        try {
            cursor = ((SQLiteDatabase) database.getDatabase()).query(tableName, null, "dialog_id=?", new String[] { dialogId }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                messages = new ArrayList<>();
                while (cursor.moveToNext()) {
                    T row = (T) ImMessageCursorParser.readMessageChecked(userId, cursor, true);
                    messages.add(row);
                }
                return messages;
            }
            return null;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns the largest origin_sub_id stored for the given dialog and origin message, or 0.
     */
    public int getMaxOriginSubId(final String dialogId, long messageId) {
        if (!TextUtils.isEmpty(dialogId) && messageId > 0) {
            Cursor cursor = null;
            try {
                SqlCondition sqlCondition = buildMaxOriginSubIdQuery(dialogId, messageId);
                cursor = ((SQLiteDatabase)database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
                // moveToNext on a fresh cursor positions it on the single aggregate row.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return 0;
    }

    /**
     * Works like getMaxOriginSubId but takes MAX(sub_id) over rows whose message_id matches. It
     * returns 0 for an empty dialog id, a non-positive message id, or an error.
     */
    public int getMaxSubId(final String dialogId, long messageId) {
        if (!TextUtils.isEmpty(dialogId) && messageId > 0) {
            Cursor cursor = null;
            try {
                SqlCondition sqlCondition = buildMaxSubIdQuery(dialogId, messageId);
                cursor = ((SQLiteDatabase)database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return 0;
    }

    /**
     * Collects the rows whose reply_orign_msg_id equals msgId in this dialog. It returns null for
     * invalid arguments, when nothing matches, or on error.
     */
    public List<T> getReplies(final String dialogId, long msgId) {
        if (TextUtils.isEmpty(dialogId) || msgId <= 0)
            return null;
        Cursor cursor = null;
        List<T> messages = null;
        try {
            SqlCondition sqlCondition = buildRepliesQuery(dialogId, msgId);
            cursor = ((SQLiteDatabase) database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
            // moveToFirst already places the cursor on the first row, so a do-while is used. A
            // plain while(moveToNext) loop would skip that row.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                messages = new ArrayList<>();
                do {
                    T msg = (T) ImMessageCursorParser.readMessageChecked(userId, cursor, true);
                    messages.add(msg);
                } while (cursor.moveToNext());
                return messages;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Only the first matching row is parsed. With no ORDER BY, it is not defined which row is
     * returned when several share the client id.
     */
    public T getMessageByClientId(String dialogId, String clientId) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(clientId))
            return null;
        T message = null;
        Cursor cursor = null;
        try {
            SqlCondition sqlCondition = buildByClientIdQuery(dialogId, clientId);
            cursor = ((SQLiteDatabase) database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                message = (T) ImMessageCursorParser.readMessageChecked(userId, cursor, true);
                return message;
            }
        } catch(Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Works like getMessageByClientId but matches on the client_message_id column.
     */
    public T getMessageByClientMessageId(String dialogId, String clientMessageId) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(clientMessageId))
            return null;
        T message = null;
        Cursor cursor = null;
        try {
            SqlCondition sqlCondition = buildByClientMessageIdQuery(dialogId, clientMessageId);
            cursor = ((SQLiteDatabase) database.getDatabase()).rawQuery(sqlCondition.sql, sqlCondition.args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                message = (T) ImMessageCursorParser.readMessageChecked(userId, cursor, true);
                return message;
            }
        } catch(Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }
}
