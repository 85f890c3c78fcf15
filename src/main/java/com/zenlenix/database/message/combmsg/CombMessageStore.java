/*
 * Keeps message rows in one SQLCipher database, with a separate table per dialog id; each row also
 * carries a reference dialog id and a reference message id. Each query, insert, update and delete
 * starts from getTableName. That method fills a shared cache from the existing tables on first
 * use, creates a missing table with its two indexes, and returns a quoted name that the other
 * methods put straight into SQL. Queries build parameterised SQL and pass the cursor to
 * parseCursor, which turns rows into message objects and closes it. Inserts, most deletes and
 * per-message updates run inside a DbUtil transaction, and most failures are logged and returned
 * as false or null.
 */
package com.zenlenix.database.message.combmsg;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.message.ImMessageCursorParser;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.SqlCondition;
import com.zenlenix.database.message.base.BaseMessageDb;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

class CombMessageStore<T extends RowImMessage> extends BaseMessageDb {
    /**
     * Largest reference-id list that queryDialogIds puts into an SQL IN() clause; longer lists are
     * filtered in memory instead.
     */
    private final static int MAX_IN_SIZE = 100;
    private static final String DB_NAME = "comb_message_db";
    /**
     * Each dialog's table is named this prefix plus the dialog id, and initTableCache recovers the
     * dialog id by stripping exactly this many characters.
     */
    private final static String TABLE_PREFIX = "dialog_msg_for_";
    /**
     * Column list appended after the quoted table name in createDialogTable. The primary key
     * (reference_dialog_id, client_message_id) means insertMessages' replace overwrites any row
     * with the same pair instead of adding a duplicate.
     */
    private final static String CREATE_TABLE_SQL =
            " (local_id INTEGER, client_message_id TEXT, message_id INTEGER, sub_id INTEGER, origin_message_id INTEGER, origin_sub_id INTEGER, " +
                    "dialog_id TEXT, sender_id TEXT, session_id TEXT, content TEXT, origin_server_content TEXT, send_time INTEGER, session_type INTEGER, " +
                    "state INTEGER, type INTEGER, direct INTEGER, attach TEXT, attach_status INTEGER, card_nick TEXT, card_portrait TEXT, card_uid TEXT, " +
                    "remote_read_num INTEGER, has_url_link_info INTEGER, url_link TEXT, url_link_title TEXT, url_link_intro TEXT, url_link_cover_url TEXT, " +
                    "msg_signal_state_enum INTEGER, reply_orign_msg_signal_state_enum INTEGER, reply_orign_msg_id INTEGER, reply_orign_user_id INTEGER, " +
                    "reply_orign_content TEXT, reply_origin_server_content TEXT, reply_orign_dialog_key_ver INTEGER, reply_orign_dialog_key_iter INTEGER, " +
                    "reply_orign_sender_device_id INTEGER, reply_orign_iver INTEGER, source_data TEXT, server_type TEXT, related_message_id INTEGER, " +
                    "quote_message_id INTEGER, deleted INTEGER, dialog_key_ver INTEGER, dialog_key_iter INTEGER, sender_device_id INTEGER, iver INTEGER, " +
                    "not_show_in_ui INTEGER, edit_msg_id INTEGER, is_music_file INTEGER, content_format_ver INTEGER, clip_info TEXT, caption_json TEXT, " +
                    "ttl INTEGER, trigger_ttl_time INTEGER, related_system_ids TEXT, related_extend_data TEXT, bundle_id TEXT, is_mute INTEGER, " +
                    "ACK_BY_PEER INTEGER, discussion_id INTEGER, show_in_discussion_only INTEGER, discussion_seq INTEGER, is_receipt INTEGER, " +
                    "had_receipt INTEGER, reply_origin_msg_pb BLOB, reference_dialog_id TEXT, reference_msg_id INTEGER, extra_common_json TEXT, " +
                    "scheduled_status INTEGER, msg_client_id TEXT, " +
                    "PRIMARY KEY(reference_dialog_id, client_message_id))";
    /**
     * Maps a dialog id to its unquoted table name; built lazily by initTableCache, grown by
     * getTableName and shrunk by dropDialogTable.
     */
    protected ConcurrentHashMap<String, String> dialogTableCache;

    protected CombMessageStore(String userId) {
        super(userId, DB_NAME);
    }

    /**
     * Builds one page of visible messages next to the anchor (messageId, subId). Only types 1 and
     * 3, server_type 'Normal' and states other than 0 and 2 qualify, newest first. The five
     * arguments fill the placeholders in order: dialog, reference dialog, message id, sub id,
     * message id.
     */
    private SqlCondition buildPagedQuery(
            String dialogId, String referenceDialogId, long messageId, long subId, int limit, boolean forward) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(getTableName(dialogId)).append(" WHERE ");
        sb.append("dialog_id").append("=? AND ");
        sb.append("reference_dialog_id").append("=? AND ");
        sb.append("type In(1, 3) AND ");
        // Forward selects rows strictly older than the anchor. For example, with anchor (50, 0) it
        // matches message 50 with sub_id below 0, or any message_id below 50.
        if (forward) {
            sb.append("(");
            sb.append("(").append("message_id").append("=? AND ").append("sub_id").append("<?) OR ");
            sb.append("(").append("message_id").append("<?) ");
            sb.append(")  AND ");
        } else {
            // Backward selects rows strictly newer than the anchor. They are still sorted DESC, so
            // the limit keeps the newest of them.
            sb.append("(");
            sb.append("(").append("message_id").append("=? AND ").append("sub_id").append(">?) OR ");
            sb.append("(").append("message_id").append(">?) ");
            sb.append(") AND ");
        }
        sb.append("server_type='Normal' AND ").append("state not in(0, 2)");
        sb.append(" ORDER BY ").append("message_id").append(" DESC, ").append("sub_id").append(" DESC");
        // The limit is concatenated rather than bound; callers such as queryPaged reject values of
        // zero or less first.
        sb.append(" limit " + limit);
        String[] args = {dialogId, referenceDialogId, messageId + "", subId + "", messageId + ""};
        return new SqlCondition(sb.toString(), args);
    }

    private String orderAscClause() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ORDER BY ").append("message_id").append(" ASC, ").append("sub_id").append(" ASC");
        return sb.toString();
    }

    /**
     * Wraps a reference_dialog_id equality test with its single argument, ready to join into a
     * larger WHERE clause.
     */
    private SqlClause buildReferenceClause(String referenceDialogId) {
        StringBuilder sb = new StringBuilder(" ").append("reference_dialog_id").append("= ? ");
        return new SqlClause(sb.toString(), new Object[]{referenceDialogId});
    }

    private String buildClientIdLikeClause() {
        StringBuilder sb = new StringBuilder(" ").append("client_message_id").append(" LIKE ? ");
        return sb.toString();
    }

    /**
     * For example, "42" gives "42::%", which matches values starting with "42::" when bound to a
     * LIKE placeholder.
     */
    private String buildDialogLikePattern(String dialogId) {
        return dialogId + "::%";
    }

    /**
     * Double-checked locking on this lets only one thread fill the cache from the table names
     * reported by DbUtil. Later callers skip the lock once the map exists.
     */
    private void initTableCache() {
        if (dialogTableCache == null) {
            synchronized (this) {
                if (dialogTableCache == null) {
                    dialogTableCache = new ConcurrentHashMap<>();
                    for (String table : DbUtil.getTables(db)) {
                        // Assumes every name returned carries TABLE_PREFIX; the dialog id is
                        // whatever follows those characters.
                        String dialogId = table.substring(TABLE_PREFIX.length());
                        dialogTableCache.put(dialogId, table);
                    }
                }
            }
        }
    }

    private void logInfo(String str) {
        LogUtils.debug(getClass().getSimpleName(), str);
    }

    /**
     * Creates the table and its indexes, using IF NOT EXISTS so a table that is already there is
     * left alone. Returns the unquoted name, or null on a missing database, an empty id or any SQL
     * error.
     */
    private String createDialogTable(String dialogId) {
        if (db == null || TextUtils.isEmpty(dialogId)) {
            return null;
        }
        String tableName = TABLE_PREFIX + dialogId;
        try {
            String sql = "CREATE TABLE IF NOT EXISTS '" + tableName + "' " + CREATE_TABLE_SQL;
            // Index names are built from the dialog id, so "42" gives 42_msgId_idx on
            // reference_msg_id and 42_type_idx on type, one pair per table.
            String sqlIdx1 = "CREATE INDEX IF NOT EXISTS '" + dialogId + "_msgId_idx' ON '" + tableName + "'(" + "reference_msg_id" + ")";
            String sqlIdx2 = "CREATE INDEX IF NOT EXISTS '" + dialogId + "_type_idx' ON '" + tableName + "'(" + "type" + ")";
            SQLiteDatabase database = (SQLiteDatabase) this.db;
            database.execSQL(sql);
            database.execSQL(sqlIdx1);
            database.execSQL(sqlIdx2);
            return tableName;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Resolving the name through getTableName creates the table first if it is missing, and it is
     * then dropped. The drop and the cache removal share the lock used for creation, so the next
     * getTableName rebuilds a fresh empty table.
     */
    boolean dropDialogTable(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        String tableName = getTableName(dialogId);
        if (!TextUtils.isEmpty(tableName)) {
            try {
                synchronized (this) {
                    String sql = "drop table if exists " + tableName;
                    ((SQLiteDatabase) db).execSQL(sql);
                    dialogTableCache.remove(dialogId);
                }
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * Removes every row whose reference_msg_id appears in the list. The placeholders are generated
     * one per id, and the ids are bound as strings in the same order.
     */
    boolean deleteByMessageIds(String dialogId, List<Long> messageIds) {
        String tableName = getTableName(dialogId);
        if (!TextUtils.isEmpty(tableName) && messageIds != null && messageIds.size() > 0) {
            StringBuilder sb = new StringBuilder("reference_msg_id");
            sb.append(" IN(");
            for (Long id : messageIds) {
                sb.append("?,");
            }
            // Drops the trailing comma from the last "?,". The same step follows every placeholder
            // loop in this class.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            try {
                String[] args = new String[messageIds.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = "" + messageIds.get(i);
                }
                return delete(tableName, sb.toString(), new String[][]{args});
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * Removes all rows with reference_msg_id up to and including messageId, across every reference
     * dialog in the table. It returns true only when at least one row went, and messageId must be
     * positive.
     */
    boolean deleteUpToMessageId(String dialogId, long messageId) {
        String tableName = getTableName(dialogId);
        if (!TextUtils.isEmpty(tableName) && messageId > 0) {
            StringBuilder sb = new StringBuilder("reference_msg_id").append("<=?");
            try {
                DbUtil.beginTransaction(getDatabase());
                int n = ((SQLiteDatabase) db).delete(tableName, sb.toString(), new String[]{messageId + ""});
                // successTransaction is reached only after the delete returns; an exception skips
                // it, and endTransaction in finally closes the transaction either way.
                DbUtil.successTransaction(getDatabase());
                return n > 0;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(getDatabase());
            }
        }
        return false;
    }

    /**
     * Removes every row belonging to the listed reference dialogs in one statement. It reports
     * true only when at least one row was deleted.
     */
    public boolean deleteByReferenceDialogIds(String dialogId, List<String> referenceDialogIds) {
        String tableName = getTableName(dialogId);
        if (!TextUtils.isEmpty(tableName) && referenceDialogIds != null && referenceDialogIds.size() > 0) {
            StringBuilder sb = new StringBuilder("reference_dialog_id");
            sb.append(" IN(");
            for (String id : referenceDialogIds) {
                sb.append("?,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            try {
                DbUtil.beginTransaction(getDatabase());
                int n = ((SQLiteDatabase) db).delete(tableName, sb.toString(), referenceDialogIds.toArray(new String[referenceDialogIds.size()]));
                DbUtil.successTransaction(getDatabase());
                return n > 0;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(getDatabase());
            }
        }
        return false;
    }

    /**
     * Tells whether any listed reference dialog has a matching row, fetching at most one row. When
     * flagged is true, only has_url_link_info=1 is tested and the type and music filters are
     * ignored. A null isMusic means no music filter; true or false is bound as "1" or "0".
     */
    public boolean hasMessages(String dialogId, List<String> referenceDialogIds, List<Integer> typesFilter, Boolean isMusic, boolean flagged) {
        String tableName = getTableName(dialogId);
        if (!TextUtils.isEmpty(tableName) && referenceDialogIds != null && referenceDialogIds.size() > 0) {
            List<String> params = new ArrayList<>();
            StringBuilder sb = new StringBuilder("SELECT 1 FROM ");
            sb.append(tableName).append(" WHERE ").append("reference_dialog_id").append(" IN(");
            for (String id : referenceDialogIds) {
                sb.append("?,");
                params.add(id);
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") ");
            if (flagged) {
                sb.append(" AND ").append("has_url_link_info").append("=1");
            } else {
                if (typesFilter != null && typesFilter.size() > 0) {
                    sb.append(" AND ").append("type").append(" IN( ");
                    for (Integer type : typesFilter) {
                        sb.append("?,");
                        params.add(type + "");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(" ) ");
                }
                if (isMusic != null) {
                    sb.append(" AND ").append("is_music_file").append("=? ");
                    params.add(isMusic ? "1" : "0");
                }
            }
            sb.append(" LIMIT 1");
            Cursor cursor = null;
            try {
                cursor = queryWithArgs(sb.toString(), params.toArray(new String[params.size()]));
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Always returns null; table names in this class come from getTableName instead.
     */
    @Override
    protected String tableNameFor(String dialogId, int dialogType) {
        return null;
    }

    /**
     * Creates the dialog's table on first use. The result is wrapped in single quotes, for
     * example "42" gives 'dialog_msg_for_42', so it can be put straight into SQL. It is null when
     * the table could not be created.
     */
    public String getTableName(String dialogId) {
        if (dialogTableCache == null) {
            initTableCache();
        }
        if (!dialogTableCache.containsKey(dialogId)) {
            synchronized (this) {
                if (!dialogTableCache.containsKey(dialogId)) {
                    String tableName = createDialogTable(dialogId);
                    if (tableName != null) {
                        dialogTableCache.put(dialogId, tableName);
                    }
                }
            }
        }
        String cachedName = dialogTableCache.get(dialogId);
        return cachedName == null ? null : "'" + cachedName + "'";
    }

    /**
     * Always returns false, whatever the dialog id.
     */
    @Override
    public boolean checkTable(String dialogId) {
        return false;
    }

    /**
     * Returns the distinct reference dialog ids that have rows passing the same flagged, type and
     * music filters as hasMessages. A null or empty list means no restriction on reference dialog.
     * It returns an empty set when the table cannot be resolved or the query fails.
     */
    public Set<String> queryDialogIds(String dialogId, List<String> referenceDialogIds, List<Integer> typesFilter, Boolean isMusic, boolean flagged) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(tableName)) {
            return new HashSet<>();
        }
        List<String> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT DISTINCT ");
        sb.append("reference_dialog_id").append(" FROM ").append(tableName).append(" WHERE 1=1 ");
        // Up to MAX_IN_SIZE ids go into the IN() clause. For example, with 150 ids the clause is
        // left out, every distinct id is read, and the loop below keeps only those in the set.
        if (referenceDialogIds != null && referenceDialogIds.size() > 0 && referenceDialogIds.size() <= MAX_IN_SIZE) {
            sb.append(" AND ").append("reference_dialog_id").append(" IN(");
            for (String id : referenceDialogIds) {
                sb.append("?,");
                params.add(id);
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") ");
        }
        if (flagged) {
            sb.append(" AND ").append("has_url_link_info").append("=1");
        } else {
            if (typesFilter != null && typesFilter.size() > 0) {
                sb.append(" AND ").append("type").append(" IN( ");
                for (Integer type : typesFilter) {
                    sb.append("?,");
                    params.add(type + "");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(" ) ");
            }
            if (isMusic != null) {
                sb.append(" AND ").append("is_music_file").append("=? ");
                params.add(isMusic ? "1" : "0");
            }
        }
        Set<String> result = new HashSet<>();
        Cursor cursor = null;
        Set<String> referenceSetForLargeSize = null;
        // Lists larger than MAX_IN_SIZE are not put into the IN() clause but filtered in memory.
        if (referenceDialogIds != null && referenceDialogIds.size() > MAX_IN_SIZE) {
            referenceSetForLargeSize = new HashSet<>();
            referenceSetForLargeSize.addAll(referenceDialogIds);
        }
        try {
            cursor = queryWithArgs(sb.toString(), params.toArray(new String[params.size()]));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // referenceSetForLargeSize is non-null only for lists above MAX_IN_SIZE, so
                    // smaller lists are already filtered by SQL and pass straight through.
                    if (referenceSetForLargeSize != null && !referenceSetForLargeSize.contains(id)) {
                        continue;
                    }
                    result.add(id);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes all messages with replace inside one transaction, so a row with the same reference
     * dialog and client message id is overwritten. It returns true only if every write got through
     * without an exception.
     */
    boolean insertMessages(String dialogId, List<T> messages) {
        if (!TextUtils.isEmpty(dialogId) && messages != null && messages.size() > 0) {
            String tableName;
            try {
                tableName = getTableName(dialogId);
                DbUtil.beginTransaction(db);
                for (T message : messages) {
                    ((SQLiteDatabase) db).replace(tableName, null, message.getContentValues());
                }
                DbUtil.successTransaction(db);
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(db);
            }
        }
        return false;
    }

    /**
     * Turns each row into a message with ImMessageCursorParser, skipping rows it returns null for.
     * It always closes the cursor. It gives an empty list for zero rows, and null for a null
     * cursor or when parsing throws.
     */
    public List<T> parseCursor(Cursor cursor) {
        if (cursor != null) {
            List<T> messages = new ArrayList<>();
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        T item = (T) ImMessageCursorParser.readMessageChecked(Long.valueOf(userId), cursor, true);
                        if (item != null) {
                            messages.add(item);
                        }
                    }
                }
                return messages;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs one ascending query per pair, matching first against reference_msg_id and second
     * against sub_id, keyed by the pair. Duplicate pairs overwrite the same key. A value can be
     * null if parsing that query failed, and the whole map is null on bad input or an exception.
     */
    Map<Pair<Long, Long>, List<T>> queryMessageMap(String dialogId, List<Pair<Long, Long>> referenceIds) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(tableName) || referenceIds == null || referenceIds.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(tableName).append(" WHERE ");
        sb.append("reference_msg_id").append("=? ").append("AND ");
        sb.append("sub_id").append("=?").append(orderAscClause());
        try {
            Map<Pair<Long, Long>, List<T>> result = new HashMap<>();
            for (Pair<Long, Long> idPair : referenceIds) {
                List<T> messages = parseCursor(queryWithArgs(sb.toString(), new String[]{idPair.first + "", idPair.second + ""}));
                result.put(idPair, messages);
            }
            return result;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Pages from messageId with sub id 0, so in the forward direction every row of that message_id
     * is excluded. Any empty id, non-positive messageId or limit gives null.
     */
    public List<T> queryPaged(String dialogId, String referenceDialogId, long messageId, int limit, boolean isForward) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(referenceDialogId) || messageId <= 0 || limit <= 0) {
            return null;
        }
        try {
            SqlCondition condition = buildPagedQuery(dialogId, referenceDialogId, messageId, 0, limit, isForward);
            return parseCursor(queryWithArgs(condition.sql, condition.args));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Fetches rows of one reference dialog whose client_message_id is in the list. The argument
     * list starts with the reference dialog id so it lines up with the first placeholder, followed
     * by the client ids in placeholder order.
     */
    List<T> queryMessagesByClientIds(String dialogId, String referenceDialogId, List<String> clientIds) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(referenceDialogId) || clientIds == null || clientIds.size() <= 0) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ");
        sql.append(tableName);
        sql.append(" WHERE ");
        sql.append("reference_dialog_id").append("=? ").append("AND ");
        sql.append("client_message_id").append(" IN(");
        for (String clientId : clientIds) {
            sql.append("?,");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        List<String> args = new ArrayList<>();
        args.add(referenceDialogId);
        args.addAll(clientIds);
        List<T> results = new ArrayList<>();
        try {
            results = parseCursor(queryWithArgs(sql.toString(), args.toArray(new String[args.size()])));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
        return results;
    }

    /**
     * Always returns null, whatever the arguments.
     */
    T findMessage(String reference, long session, long id) {
        return null;
    }

    /**
     * Lists a reference dialog's rows in ascending message and sub id order. A null options means
     * no further filter. flagged limits to has_url_link_info=1, and otherwise types restricts
     * type.
     */
    public List<T> queryMessagesWithFilter(String dialogId, String referenceId, CombMessageDao.QueryOptions options) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(referenceId)) {
            return null;
        }
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append(tableName).append(" WHERE ");
        sb.append("reference_dialog_id").append("=?");
        args.add(referenceId);
        if (options != null) {
            if (options.flagged) {
                sb.append(" AND ").append("has_url_link_info").append("=1");
            } else {
                if (options.types != null && options.types.size() > 0) {
                    sb.append(" AND ").append("type").append(" IN(");
                    for (int type : options.types) {
                        sb.append("?,");
                        args.add(type + "");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(") ");
                }
                // When options.sortDesc is non-null it is bound as "1" or "0" against
                // is_music_file, not used for ordering; the order stays ascending either way.
                if (options.sortDesc != null) {
                    sb.append(" AND ").append("is_music_file").append("=?");
                    args.add(options.sortDesc ? "1" : "0");
                }
            }
        }
        sb.append(orderAscClause());
        try {
            List<T> messages = parseCursor(queryWithArgs(sb.toString(), args.toArray(new String[args.size()])));
            return messages;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Keys of messageValues are message_id values, and each inner map becomes the column values
     * for that one message within the reference dialog. n is overwritten on each loop, so the
     * result reflects only the last entry updated. An exception resets it to 0.
     */
    boolean updateMessageValues(String dialogId, String referenceId, Map<Long, Map<String, String>> messageValues) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(tableName)
                || TextUtils.isEmpty(referenceId) || messageValues == null || messageValues.size() <= 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("reference_dialog_id").append("=? AND ");
        sb.append("message_id").append("=?");
        int n = 0;
        String where = sb.toString();
        try {
            DbUtil.beginTransaction(db);
            for (Map.Entry<Long, Map<String, String>> entry : messageValues.entrySet()) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, String> valueMap : entry.getValue().entrySet()) {
                    values.put(valueMap.getKey(), valueMap.getValue());
                }
                n = ((SQLiteDatabase) db).update(tableName, values, where
                        , new String[]{referenceId, entry.getKey() + ""});
            }
            DbUtil.successTransaction(db);
        } catch (Exception e) {
            n = 0;
            LogUtils.logException(e);
        } finally {
            DbUtil.endTransaction(db);
        }
        return n > 0;
    }

    /**
     * First applies values to every row of the reference dialog, then the per-message values
     * through updateMessageValues in its own transaction. The result depends only on the first
     * bulk update; the second call's outcome is not checked.
     */
    boolean updateMessages(String dialogId, String referenceId, ContentValues values, Map<Long, Map<String, String>> messageValues) {
        String tableName = getTableName(dialogId);
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(referenceId) || values == null || values.size() <= 0) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("reference_dialog_id").append("=?");
        String where = sb.toString();
        int n = 0;
        try {
            n = ((SQLiteDatabase) db).update(tableName, values, where, new String[]{referenceId});
            updateMessageValues(dialogId, referenceId, messageValues);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return n > 0;
    }

    /**
     * Pairs a WHERE fragment with its bind arguments in placeholder order, as produced by
     * buildReferenceClause.
     */
    public static class SqlClause {
        public String sql;
        public Object[] args;

        public SqlClause(String sql, Object[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
