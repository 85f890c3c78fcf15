/*
 * Stores mention messages in the mention_msgs table of an SQLCipher database, creating the table
 * and its four indexes on construction when dbHelper reports it missing. init wires a
 * MentionMessageWriter whose callbacks filter and index messages through the search store and
 * persist batches through writeMessages. Once a batch has inserted rows, their server ids leave
 * the shared pendingMsgIds list after a one-second delay on the delCacheTag executor.
 * nextFreeMsgId reads that list under the lock to hand out message ids that are neither stored nor
 * pending. Queries other than the max-id lookup add whereClause, so soft-deleted rows stay hidden.
 */
package com.zenlenix.database.message.mention;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.HistoryMessageTable;
import com.zenlenix.database.message.ImMessageCursorParser;
import com.zenlenix.database.message.MessageUpdate;
import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sqlcipher.database.SQLiteDatabase;

public class MentionMessageDao<T extends RowImMessage> {

    /**
     * Reads and writes go through this SQLCipher handle, while batch transactions are begun and
     * ended through dbHelper.
     */
    private final SQLiteDatabase database;
    private final String tableName;
    private final long ownerId;
    private final HistoryMessageTable dbHelper;
    private static final String indexMsgId = "index_msgid";
    private static final String combIndexMsgidDeleted = "comb_index_msgid_deleted";
    private static final String combIndexMsgidSubId = "comb_index_msgid_subid";
    private static final String indexUuid = "index_uuid";
    /**
     * queryRange and queryFrom append this to their queries, but queryMaxMsgId does not, so
     * deleted rows still count when nextFreeMsgId picks an id.
     */
    private String whereClause;
    private MentionMessageWriter writer;
    private MessageSearchStore messageStore = null;
    static String delCacheTag = "DEL_CACHE_MENTION_DIALOG_MSG_ID"; //延时删除的TAG
    List<Long> pendingMsgIds = new ArrayList<Long>(); //已生成，但未写入数据库的msgId列表
    /**
     * Guards pendingMsgIds. Only the write lock is used, including for the contains scan in
     * nextFreeMsgId.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    static {
        // Runs once when the class loads, so the executor under delCacheTag is registered before
        // any scheduleRemovePending task is tagged with it.
        ExecutorsManager.preloadExecutor(delCacheTag, 1);
    }

    public MentionMessageDao(long ownerId, final HistoryMessageTable dbHelper) {
        this.ownerId = ownerId;
        this.dbHelper = dbHelper;
        this.database = (SQLiteDatabase) dbHelper.getDatabase();
        this.tableName = "mention_msgs";

        if (!dbHelper.hasTable(tableName)) {
            createTable();
        }

        whereClause = "deleted=0 ";
    }

    private void createTable() {
        final String tableName = this.tableName;
        StringBuilder indexUuidBuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        indexUuidBuilder.append(indexUuid).append(" ON ").append(this.tableName).append("(").append("client_message_id").append(")");

        StringBuilder indexMsgIdBuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        indexMsgIdBuilder.append(indexMsgId).append(" ON ").append(this.tableName).append("(").append("message_id").append(")");

        StringBuilder combDeletedBuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        combDeletedBuilder.append(combIndexMsgidDeleted).append(" ON ").append(this.tableName).append("(").append("message_id").append(",").append("deleted").append(")");

        StringBuilder combSubIdBuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        combSubIdBuilder.append(combIndexMsgidSubId).append(" ON ").append(this.tableName).append("(").append("message_id").append(",").append("sub_id").append(")");

        // The primary key is (reference_dialog_id, reference_msg_id), so a second insert with the
        // same pair fails and writeMessages falls back to an update by client_message_id. The
        // indexes serve the client_message_id lookups and the message_id range queries.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (local_id INTEGER, client_message_id TEXT, message_id INTEGER, sub_id INTEGER, origin_message_id INTEGER, origin_sub_id INTEGER, dialog_id TEXT, sender_id TEXT, session_id TEXT, content TEXT, origin_server_content TEXT, send_time INTEGER, session_type INTEGER, state INTEGER, type INTEGER, direct INTEGER, attach TEXT, attach_status INTEGER, card_nick TEXT, card_portrait TEXT, card_uid TEXT, remote_read_num INTEGER, has_url_link_info INTEGER, url_link TEXT, url_link_title TEXT, url_link_intro TEXT, url_link_cover_url TEXT, msg_signal_state_enum INTEGER, reply_orign_msg_signal_state_enum INTEGER, reply_orign_msg_id INTEGER, reply_orign_user_id INTEGER, reply_orign_content TEXT, reply_origin_server_content TEXT, reply_orign_dialog_key_ver INTEGER, reply_orign_dialog_key_iter INTEGER, reply_orign_sender_device_id INTEGER, reply_orign_iver INTEGER, source_data TEXT, server_type TEXT, related_message_id INTEGER, quote_message_id INTEGER, deleted INTEGER, dialog_key_ver INTEGER, dialog_key_iter INTEGER, sender_device_id INTEGER, iver INTEGER, not_show_in_ui INTEGER, edit_msg_id INTEGER, is_music_file INTEGER, content_format_ver INTEGER, clip_info TEXT, caption_json TEXT, ttl INTEGER, trigger_ttl_time INTEGER, related_system_ids TEXT, related_extend_data TEXT, bundle_id TEXT, is_mute INTEGER, ACK_BY_PEER INTEGER, discussion_id INTEGER, show_in_discussion_only INTEGER, discussion_seq INTEGER, is_receipt INTEGER, had_receipt INTEGER, reply_origin_msg_pb BLOB, reference_dialog_id TEXT, reference_msg_id INTEGER, extra_common_json TEXT, scheduled_status INTEGER, msg_client_id TEXT,  PRIMARY KEY(reference_dialog_id, reference_msg_id))");

        database.execSQL(indexUuidBuilder.toString());
        database.execSQL(indexMsgIdBuilder.toString());
        database.execSQL(combDeletedBuilder.toString());
        database.execSQL(combSubIdBuilder.toString());
    }

    // 返回值中 0：未写入，1：插入，2：更新
    private List<Integer> writeMessages(List<MessageWrapper> list, boolean useTransaction) {
        // The result runs parallel to the input list, where element i is 0 (nothing written), 1
        // (inserted) or 2 (updated) for wrapper i. For example, a pending wrapper whose insert
        // hits an existing key pair but whose uuid matches a row yields 2.
        List<Integer> result = new ArrayList<Integer>();
        try {
            if (useTransaction) {
                dbHelper.beginTransaction(null);
            }

            for (MessageWrapper mw : list) {
                // A 0 is pushed first and replaced later, so the list stays index-aligned even
                // when neither write touches a row.
                result.add(0);

                RowImMessage imMessage = mw.getMessage();
                ContentValues values = imMessage.getContentValues();
                // The update paths use these values, so an update never changes the matched row's
                // message_id.
                values.remove("message_id");
                // Pending wrappers try an insert first and fall back to an update by uuid, while
                // the others try an update first and fall back to an insert.
                if (mw.isPending()) {
                    // insert
                    if (database.insert(tableName, null, imMessage.getContentValues()) < 0) {
                        if (database.update(tableName, values, "client_message_id=? ", new String[]{imMessage.getUuid()}) > 0) {
                            result.remove(result.size() - 1);
                            result.add(2);
                        }
                    } else {
                        result.remove(result.size() - 1);
                        result.add(1);
                    }
                } else {
                    // update
                    if (database.update(tableName, values, "client_message_id=? ", new String[]{imMessage.getUuid()}) <= 0) {
                        // insert
                        if (database.insert(tableName, null, imMessage.getContentValues()) > 0) {
                            result.remove(result.size() - 1);
                            result.add(1);
                        }
                    } else {
                        result.remove(result.size() - 1);
                        result.add(2);
                    }
                }
            }

            if (useTransaction) {
                dbHelper.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // With a transaction, the exception is rethrown after logging and
            // setTransactionSuccessful is skipped before endTransaction runs. Without one, the
            // error is swallowed and the list covers only the wrappers handled before the failure.
            LogUtils.logException(e);
            if (useTransaction) {
                throw new RuntimeException(e);
            }
        } finally {
            if (useTransaction) {
                dbHelper.endTransaction();
            }
        }
        return result;
    }

    /**
     * Records an id that has been handed out but not yet written, so nextFreeMsgId skips it until
     * it is removed.
     */
    public void addPendingMsgId(long msgId) {
        lock.writeLock().lock();
        try {
            pendingMsgIds.add(msgId);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removal is delayed by 1000 ms on the delCacheTag executor, and a null or empty list
     * schedules nothing.
     */
    public void scheduleRemovePending(final List<Long> msgIds) {
        if (msgIds == null || msgIds.size() == 0) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                removePendingMsgIds(msgIds);
            }
        }.setTag(delCacheTag).delayStart(1000);
    }

    //delete pending msg id
    public void removePendingMsgIds(List<Long> msgIds) {
        if (msgIds == null || msgIds.size() == 0) return;
        lock.writeLock().lock();
        try {
            // removeAll drops every occurrence of each given id, so an id added twice is cleared
            // in one call.
            pendingMsgIds.removeAll(msgIds);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The id selects a block of 256 message ids, [id << 8, (id + 1) << 8). For example, id 5 gives
     * 1280 to 1535. If the largest stored id in that block is 1290 the candidate becomes 1291, and
     * if 1291 and 1292 are pending the result is 1293. An empty block starts at 1280.
     */
    public long nextFreeMsgId(long id) {
        long beginId = (id << 8);
        long endId = ((id + 1) << 8);
        // The database query runs before the lock is taken, so only the scan of the pending list
        // is locked.
        long maxId = queryMaxMsgId(beginId, endId);
        lock.writeLock().lock();
        if (maxId >= 0) {
            beginId = (maxId + 1);
        }
        try {
            // 跳过已生成但未写入数据库的 messageId
            while (pendingMsgIds != null && pendingMsgIds.contains(beginId)) {
                beginId++;
            }
        } finally {
            lock.writeLock().unlock();
        }
        return beginId;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * init must run before the writer's callbacks fire, since they read messageStore. Each call
     * replaces both the writer and the store.
     */
    public void init(final MessageSearchStore messageStore, Map<String, List<MessageMappingEntry>> tables) {
        this.messageStore = messageStore;
        this.writer = new MentionMessageWriter(ownerId, tables, new MentionMessageWriter.Callback() {
            @Override
            public List<MessageWrapper> filter(List<MessageWrapper> wrappers) {
                return MentionMessageDao.this.messageStore.filterMessages(wrappers);
            }

            @Override
            public void onMessage(RowImMessage imMessage) {
                // Messages without a dialog id are not handed to the search store.
                if (imMessage == null || TextUtils.isEmpty(imMessage.getDialogId())) return;

                MentionMessageDao.this.messageStore.insert(imMessage);
            }

            @Override
            public boolean onBatch(List<MessageWrapper> messageWrappers) {
                try {
                    // With a transaction, a write failure surfaces here as a RuntimeException, is
                    // caught below, and makes onBatch return false.
                    List<Integer> ret = writeMessages(messageWrappers, true);
                    if (ret != null) {
                        List<Long> removeIds = new ArrayList<Long>();
                        for (int i = 0; i < ret.size(); i++) {
                            int actionType = ret.get(i);
                            // Only rows newly inserted (code 1) have their server ids scheduled to
                            // leave the pending list, while updated or unwritten ones stay
                            // pending.
                            if (actionType == 1
                                    && messageWrappers.size() > i && messageWrappers.get(i) != null
                                    && messageWrappers.get(i).getMessage() != null) {
                                removeIds.add(messageWrappers.get(i).getMessage().getMsgServerId());
                            }
                        }

                        scheduleRemovePending(removeIds);
                    }

                    return true;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return false;
            }
        });
    }

    /***
     * 根据
     * WHERE client_message_id=?
     */
    public boolean deleteByUuid(final String uuid) {
        // Returns true whenever uuid is non-empty, whether or not a row matched.
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        database.delete(tableName, "client_message_id=?", new String[]{uuid});
        return true;
    }

    /***
     * 删除指定语句
     */
    public boolean deleteWhere(String where, String[] args) {
        // The caller's clause and args go to delete unchanged, and true means only that the delete
        // was issued.
        if (TextUtils.isEmpty(where)) {
            return false;
        }
        database.delete(tableName, where, args);
        return true;
    }

    public List<Integer> insertMessages(final List<MessageWrapper> wrappers) {


        // Uses the same per-row insert-or-update as a batch but without a transaction, so errors
        // are logged and shorten the result instead of throwing.
        return writeMessages(wrappers, false);
    }

    /**
     * 按 reference_dialog_id 和 reference_msg_id 更新记录
     */
    public List<Integer> updateReferences(List<MessageUpdate> msgs) {
        List<Integer> result = new ArrayList<Integer>();

        // Each MessageUpdate's uuid is used as reference_dialog_id and its timestamp as
        // reference_msg_id.
        StringBuilder sb = new StringBuilder("reference_dialog_id");
        sb.append("=? AND ").append("reference_msg_id").append("=?");

        for (int i = 0; i < msgs.size(); i++) {
            result.add(0);
            MessageUpdate m = msgs.get(i);
            String did = m.uuid;
            long msgId = m.timestamp;
            ContentValues mValues = m.values;

            // An update is skipped when the dialog id is empty, the msg id is not positive, or
            // there are no values.
            if (!TextUtils.isEmpty(did) && msgId > 0 && mValues != null && mValues.size() > 0) {
                database.update(tableName, mValues, sb.toString(), new String[]{did, msgId + ""});
            }
            // remove(i) takes the int index overload and drops the placeholder just added at
            // position i.
            result.remove(i);
            result.add(2);
        }
        return result;
    }


    public boolean updateWhere(ContentValues cv, String where, String[] args) {
        // Returns true whenever cv is non-null and where is non-empty, without checking how many
        // rows changed.
        if (cv == null || TextUtils.isEmpty(where)) {
            return false;
        }
        database.update(tableName, cv, where, args);
        return true;
    }

    public List<T> queryRange(long idFrom, long idTo) {
        Cursor cursor = null;
        try {
            // Both bounds are inclusive. The method returns null for non-positive or reversed
            // bounds, for no matching rows, or on error, and never returns an empty list.
            if (idFrom <= 0 || idTo <= 0 || idFrom > idTo) {
                return null;
            }
            List<Object> para = new ArrayList<Object>();

            final String table = tableName;
            final String where = whereClause;
            String limitation = "message_id >=? AND message_id<=?";
            para.add(idFrom);
            para.add(idTo);
            cursor = database.rawQuery(
                    "SELECT * FROM " + table + " WHERE " + limitation + " AND " + where + " ORDER BY message_id ASC", para.toArray(new Object[para.size()]));

            if (cursor != null && cursor.getCount() > 0) {
                List<T> ret = new ArrayList<T>();
                cursor.moveToFirst();
                do {
                    // readMessageChecked's result is cast unchecked to T.
                    ret.add((T) ImMessageCursorParser.readMessageChecked(ownerId, cursor, true));
                } while (cursor.moveToNext());
                return ret;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    public List<T> queryFrom(long id, boolean isEarlier, int maxCount) {
        Cursor cursor = null;
        try {
            if (id <= 0) {
                return null;
            }
            List<Object> para = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            // isEarlier selects message_id <= id, otherwise >= id. Rows come back in ascending
            // order, a positive maxCount adds a LIMIT, and zero or less leaves the query
            // unlimited.
            sb.append("SELECT * FROM ").append(tableName).append(" WHERE ").append("message_id").append(isEarlier ? " <=? AND " : " >=? AND ").append(whereClause).append(" ORDER BY ")
                    .append("message_id").append(" ASC");
            if (maxCount > 0) {
                sb.append(" LIMIT " + maxCount);
            }
            para.add(id);
            cursor = database.rawQuery(sb.toString(), para.toArray(new Object[para.size()]));
            if (cursor != null && cursor.getCount() > 0) {

                List<T> ret = new ArrayList<T>();
                cursor.moveToFirst();
                do {
                    ret.add((T) ImMessageCursorParser.readMessageChecked(ownerId, cursor, true));
                } while (cursor.moveToNext());
                return ret;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    public long queryMaxMsgId(long idFrom, long idTo) {
        // The range is half-open, [idFrom, idTo), and deleted rows count. For example, with rows
        // 1280 and 1290 and a range of [1280, 1536), the result is 1290. Invalid bounds or errors
        // give -1.
        if (idFrom < 0 || idTo < 0 || idTo < idFrom) {
            return -1;
        }
        Cursor cursor = null;
        long maxMsgid = -1;
        try {
            List<Object> para = new ArrayList<Object>();
            final String table = tableName;
            String condition = "message_id>=? AND message_id<?";
            para.add(idFrom);
            para.add(idTo);
            cursor = database.rawQuery("SELECT MAX(message_id) FROM " + table + " WHERE " + condition, para.toArray(new Object[para.size()]));
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long ret = cursor.getLong(0);
                // A maximum that does not read as a positive value is reported as -1, which
                // nextFreeMsgId treats as an empty block.
                if (ret > 0) {
                    maxMsgid = ret;
                }
                return maxMsgid;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return -1;
    }
}
