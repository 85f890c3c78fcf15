/*
 * Moves message rows from the old "history_" databases into target tables opened through a
 * HistoryMessageTable named "message". migrate reads every mapping list from history_mapping.db,
 * queries each listed source table, and turns each row into a message with cursorToMessage.
 * findOrCreateTable then picks a target table for each message, recording any new mapping both in
 * message_config.db and in a map held only for that call, and saveMessage updates or inserts the
 * message. Only when failed stays false does migrate clear the source mappings and delete the
 * history files. The single instance comes from getInstance, and migrate and
 * deleteHistoryFilesAsync both lock on it.
 */
package com.zenlenix.database.message.dbupdate;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlenix.R;
import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.HistoryMessageTable;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.MessageDbAccessorHolder;
import com.zenlenix.database.message.RangeUtil;
import com.zenlenix.database.message.config.MessageConfigDb;
import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/*
 * Moves messages from the old "history_" databases into the current message tables.
 */
public class MessageDbMigrator<T extends RowImMessage>
{
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static MessageDbMigrator instance;
    /**
     * Fixed cursor positions used by cursorToMessage in place of getColumnIndex, so a source
     * table's "select *" must return its columns in exactly this order or fields are read from the
     * wrong column.
     */
    public static final HashMap<String, Integer> columnIndexes;
    static
    {
        columnIndexes = new HashMap<>();
        // idx is post-incremented, so local_id gets 0, client_message_id 1, and so on through
        // content_format_ver at 47, for 48 columns in all.
        int idx = 0;
        columnIndexes.put("local_id", Integer.valueOf(idx++));
        columnIndexes.put("client_message_id", idx++);
        columnIndexes.put("message_id", idx++);
        columnIndexes.put("sub_id", idx++);
        columnIndexes.put("dialog_id", idx++);
        columnIndexes.put("sender_id", idx++);
        columnIndexes.put("session_id", idx++);
        columnIndexes.put("content", idx++);
        columnIndexes.put("origin_server_content", idx++);
        columnIndexes.put("send_time", idx++);
        columnIndexes.put("session_type", idx++);
        columnIndexes.put("state", idx++);
        columnIndexes.put("type", idx++);
        columnIndexes.put("direct", idx++);
        columnIndexes.put("attach", idx++);
        columnIndexes.put("attach_status", idx++);
        columnIndexes.put("card_nick", idx++);
        columnIndexes.put("card_portrait", idx++);
        columnIndexes.put("card_uid", idx++);
        columnIndexes.put("remote_read_num", idx++);
        columnIndexes.put("has_url_link_info", idx++);
        columnIndexes.put("url_link", idx++);
        columnIndexes.put("url_link_title", idx++);
        columnIndexes.put("url_link_intro", idx++);
        columnIndexes.put("url_link_cover_url", idx++);
        columnIndexes.put("msg_signal_state_enum", idx++);
        columnIndexes.put("reply_orign_msg_signal_state_enum", idx++);
        columnIndexes.put("reply_orign_msg_id", idx++);
        columnIndexes.put("reply_orign_user_id", idx++);
        columnIndexes.put("reply_orign_content", idx++);
        columnIndexes.put("reply_origin_server_content", idx++);
        columnIndexes.put("reply_orign_dialog_key_ver", idx++);
        columnIndexes.put("reply_orign_dialog_key_iter", idx++);
        columnIndexes.put("reply_orign_sender_device_id", idx++);
        columnIndexes.put("reply_orign_iver", idx++);
        columnIndexes.put("source_data", idx++);
        columnIndexes.put("server_type", idx++);
        columnIndexes.put("related_message_id", idx++);
        columnIndexes.put("quote_message_id", idx++);
        columnIndexes.put("deleted", idx++);
        columnIndexes.put("dialog_key_ver", idx++);
        columnIndexes.put("dialog_key_iter", idx++);
        columnIndexes.put("sender_device_id", idx++);
        columnIndexes.put("iver", idx++);
        columnIndexes.put("not_show_in_ui", idx++);
        columnIndexes.put("edit_msg_id", idx++);
        columnIndexes.put("is_music_file", idx++);
        columnIndexes.put("content_format_ver", idx++);
    }
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private MessageDbMigrator()
    {

    }

    /**
     * Returns the first mapping of the message's dialog whose inclusive [idFrom, idTo] range
     * holds the server id. Returns null when the dialog has no mappings or no range covers the id.
     */
    private String findTableName(Map<String, List<MessageMappingEntry>> entries, RowImMessage message)
    {
        List<MessageMappingEntry> entryList = entries.get(message.getDialogId());
        long msgServerId = message.getMsgServerId();
        if (entryList != null) {
            for (MessageMappingEntry entry : entryList) {
                // Both bounds are inclusive: an entry covering 1000 to 1999 matches ids 1000 and
                // 1999. If ranges overlap, the earlier entry in the list wins.
                if (entry.idFrom <= msgServerId && entry.idTo >= msgServerId) {
                    return entry.tableName;
                }
            }
        }
        return null;
    }

    /**
     * Deletes every regular file in the uid's database directory whose name starts with
     * "history_", skipping subdirectories and ignoring each delete's result; nothing happens if
     * the path is not a directory.
     */
    private void deleteHistoryFiles(String uid)
    {
        BaseApplication ctx = BaseApplication.getInstance();
        File sqlDir = ctx.getDatabasePath(uid);
        if (sqlDir.isDirectory()) {
            for (File file : sqlDir.listFiles()) {
                if (file.isFile() && file.getName().startsWith("history_")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Builds one message from the cursor's current row using the fixed positions in columnIndexes.
     * When an accessor is registered, the object comes from accessor.createMessage and is handed back to
     * accessor.onLoaded only after every field is set.
     */
    public static <T extends RowImMessage> T cursorToMessage(String uid, Cursor cursor)
    {
        MessageDbAccessorHolder.RowMessageAccessor accessor = MessageDbAccessorHolder.accessor;
        RowImMessage message;
        if (accessor != null) {
            // Long.valueOf throws NumberFormatException for a uid that is not a decimal number, so
            // uid must be numeric whenever an accessor is set.
            message = accessor.createMessage(Long.valueOf(uid));
        } else {
            message = new RowImMessage();
        }
        message.setId(cursor.getLong(columnIndexes.get("local_id")));
        message.setUuid(cursor.getString(columnIndexes.get("client_message_id")));
        message.setMsgServerId(cursor.getLong(columnIndexes.get("message_id")));
        message.setSubId(cursor.getLong(columnIndexes.get("sub_id")));
        message.setDialogId(cursor.getString(columnIndexes.get("dialog_id")));
        message.setFromUserId(cursor.getString(columnIndexes.get("sender_id")));
        message.setSessionId(cursor.getString(columnIndexes.get("session_id")));
        message.setContent(cursor.getString(columnIndexes.get("content")));
        message.setOriginServerContent(cursor.getString(columnIndexes.get(("origin_server_content"))));
        message.setTime(cursor.getLong(columnIndexes.get("send_time")));
        message.setSessionType(cursor.getInt(columnIndexes.get("session_type")));
        message.setMsgStatus(cursor.getInt(columnIndexes.get("state")));
        message.setMsgType(cursor.getInt(columnIndexes.get("type")));
        message.setDirect(cursor.getInt(columnIndexes.get("direct")));
        message.setAttach(cursor.getString(columnIndexes.get("attach")));
        message.setAttachStatus(cursor.getInt(columnIndexes.get("attach_status")));
        message.setCardNick(cursor.getString(columnIndexes.get("card_nick")));
        message.setCardPortrait(cursor.getString(columnIndexes.get("card_portrait")));
        message.setCardUid(cursor.getString(columnIndexes.get("card_uid")));
        message.setRemoteReadNum(cursor.getInt(columnIndexes.get("remote_read_num")));
        // Only the stored value 1 becomes true; 0, 2 or any other value gives false, and the same
        // holds for deleted, not_show_in_ui and is_music_file.
        message.setHasUrlLinkInfo(cursor.getInt(columnIndexes.get("has_url_link_info")) == 1);
        message.setUrlLink(cursor.getString(columnIndexes.get("url_link")));
        message.setUrlLinkTitle(cursor.getString(columnIndexes.get("url_link_title")));
        message.setUrlLinkIntro(cursor.getString(columnIndexes.get("url_link_intro")));
        message.setUrlLinkCoverUrl(cursor.getString(columnIndexes.get("url_link_cover_url")));
        message.setMsgSignalStateEnum(cursor.getInt(columnIndexes.get("msg_signal_state_enum")));
        message.setReplyOrignmsgSignalStateEnum(cursor.getInt(columnIndexes.get("reply_orign_msg_signal_state_enum")));
        message.setReplyOrignMsgId(cursor.getLong(columnIndexes.get("reply_orign_msg_id")));
        message.setReplyOrignUserId(cursor.getInt(columnIndexes.get("reply_orign_user_id")));
        message.setReplyOrignContent(cursor.getString(columnIndexes.get("reply_orign_content")));
        message.setReplyOriginServerContent(cursor.getString(columnIndexes.get("reply_origin_server_content")));
        message.setReplyOrignDialogKeyVer(cursor.getInt(columnIndexes.get("reply_orign_dialog_key_ver")));
        message.setReplyOrignDialogKeyIter(cursor.getInt(columnIndexes.get("reply_orign_dialog_key_iter")));
        message.setReplyOrignSenderDeviceId(cursor.getLong(columnIndexes.get("reply_orign_sender_device_id")));
        message.setReplyOrignIver(cursor.getLong(columnIndexes.get("reply_orign_iver")));
        message.setSourceData(cursor.getString(columnIndexes.get("source_data")));
        message.setServerType(cursor.getString(columnIndexes.get("server_type")));
        message.setRelated_message_id(cursor.getLong(columnIndexes.get("related_message_id")));
        message.setQuote_message_id(cursor.getLong(columnIndexes.get("quote_message_id")));
        message.setDeleted(cursor.getInt(columnIndexes.get("deleted")) == 1);
        message.setDialogKeyVer(cursor.getInt(columnIndexes.get("dialog_key_ver")));
        message.setDialogKeyIter(cursor.getInt(columnIndexes.get("dialog_key_iter")));
        message.setSenderDeviceId(cursor.getLong(columnIndexes.get("sender_device_id")));
        message.setIver(cursor.getLong(columnIndexes.get("iver")));
        message.setNotShowInUi(cursor.getInt(columnIndexes.get("not_show_in_ui"))==1);
        message.setEditMsgId(cursor.getLong(columnIndexes.get("edit_msg_id")));
        message.setMusicFile(cursor.getInt(columnIndexes.get("is_music_file")) == 1);
        message.setContentFormatVer(cursor.getInt(columnIndexes.get("content_format_ver")));
        MessageDbAccessorHolder.RowMessageAccessor accessor2 = MessageDbAccessorHolder.accessor;
        if (accessor2 != null) {
            accessor2.onLoaded(Long.valueOf(uid), message);
        }
        // Unchecked cast: a caller that picks a T other than the runtime class of the created
        // object gets a ClassCastException where the result is used.
        return (T) message;
    }

    /**
     * Returns the mapped table whose id range holds the message, or otherwise gets a new name from
     * hm.tableNameFor and records it. Lookup uses getDialogId, but the new name is built from
     * getServerDialogId. A null result means no table could be named, and migrate then skips the
     * message.
     */
    private String findOrCreateTable(HistoryMessageTable hm, Map<String, List<MessageMappingEntry>> entries,
            MessageConfigDb configDb, RowImMessage message)
    {
        String tableName = findTableName(entries, message);
        if (tableName == null) {
            tableName = hm.tableNameFor(message.getServerDialogId(),
                    entries.get(message.getDialogId()) != null ? entries.get(message.getDialogId()).size() + 1 : 1);
            if (tableName != null) {
                MessageMappingEntry entry = new MessageMappingEntry();
                entry.dbName = "message";
                // The trailing digits of the name are parsed. A name ending in "table12" yields 12,
                // and a non-digit ending throws NumberFormatException.
                entry.tableIndex = Integer.valueOf(tableName.replaceAll("^.*\\D", ""));
                entry.tableName = tableName;
                entry.timeFrom = message.getTime();
                entry.timeTo = message.getTime();
                // The new entry's id range comes from RangeUtil.bucketRange rather than from the
                // single message, so later messages whose ids fall in the same bucket are found by
                // findTableName and reuse this table.
                long[] range = RangeUtil.bucketRange(message.getMsgServerId());
                if (range == null || range.length < 2) {
                    // Not caught here; in migrate it reaches the catch around the row loop, which
                    // sets failed and rolls back the current source table's writes.
                    throw new RuntimeException("idRange for new Table " + tableName + "(msgId:" + message.getMsgServerId()
                            + ") is invalid, should be between ");
                }
                entry.idFrom = range[0];
                entry.idTo = range[1];
                // Persisted before the in-memory list is updated, so if saveRecord throws, the
                // entries map is left unchanged.
                configDb.saveRecord("message", message.getDialogId(), entry);
                List<MessageMappingEntry> mappingEntries = entries.get(message.getDialogId());
                if (mappingEntries == null) {
                    mappingEntries = new ArrayList<>();
                    entries.put(message.getDialogId(), mappingEntries);
                }
                mappingEntries.add(entry);
            }
        }
        return tableName;
    }

    /**
     * Updates the row that matches the message's origin id and origin sub id, and inserts only
     * when updateByOriginId returns false. Any exception is logged and reported as false, so
     * migrate marks the run failed but keeps going with the next row.
     */
    private boolean saveMessage(HistoryMessageTable manager, String tableName, T m)
    {
        try {
            if (!manager.updateByOriginId(m, tableName, m.getOriginMsgId(), m.getOriginSubId())) {
                manager.insert(m, tableName);
            }
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public synchronized void migrate(String uid, MessageSearchStore progressNotify, boolean mergeTable)
    {
        // Counts every message that got a target table, whether or not its save succeeded.
        long total = 0;
        boolean failed = false;
        long startTime = System.currentTimeMillis();
        // Returns before opening any database when no history file exists.
        if (!hasHistoryFiles(uid)) {
            LogUtils.error("dblog", "old db isn't exist, no need data transfer");
            return;
        }
        HistoryMessageTable hm = null;
        MessageConfigDb messageConfig = null;
        MessageConfigDb mappingConfig = null;
        try {
            hm = new HistoryMessageTable(uid, "message");
            mappingConfig = new MessageConfigDb(uid, "history_mapping.db");
            Map<String, List<MessageMappingEntry>> entries = mappingConfig.loadAllMappings();
            messageConfig = new MessageConfigDb(uid, "message_config.db");

            // Target mappings start empty and are filled only by findOrCreateTable during this
            // call.
            Map<String, List<MessageMappingEntry>> mapping = new HashMap<>();
            List<MessageMappingEntry> entryList;
            Iterator<Map.Entry<String, List<MessageMappingEntry>>> iterator = entries.entrySet().iterator();
            // Caches one source HistoryMessageTable per dbName while one mapping list is
            // processed; the cache is closed and cleared after each list.
            Map<String, HistoryMessageTable> tableMap = new HashMap<>();
            // index is the 1-based number of the source table being queried, and total_index is
            // the number of mapping entries across all lists; together they form the first half of
            // the progress text.
            int index = 0,total_index = 0;
            for (Map.Entry<String, List<MessageMappingEntry>> entry : entries.entrySet()) {
                total_index+=entry.getValue().size();
            }
            while (iterator.hasNext()) {
                entryList = iterator.next().getValue();
                Iterator<MessageMappingEntry> it = entryList.iterator();
                while (it.hasNext()) {
                    MessageMappingEntry mappingEntry = it.next();
                    Cursor cursor = null;
                    try {
                        HistoryMessageTable table = tableMap.get(mappingEntry.dbName);
                        if(table==null){
                            table = new HistoryMessageTable(uid, mappingEntry.dbName);
                            tableMap.put(mappingEntry.dbName,table);
                        }
                        // With mergeTable set, only rows whose sub_id is above 0 are copied;
                        // otherwise every row of the source table is copied.
                        String sql = mergeTable?"select * from '" + mappingEntry.tableName + "' where "+"sub_id"+">0":
                                "select * from '" + mappingEntry.tableName + "'";
                        cursor = table.query(sql);
                        // Incremented only after the query returns, so a table whose query throws
                        // does not advance the progress count.
                        index += 1;
                        long mLai = cursor.getCount();
                        ContentValues values = new ContentValues();
                        // The transaction is on the target database, so all writes for one source
                        // table commit or roll back together.
                        SQLiteDatabase sqlbase = (SQLiteDatabase) hm.getDatabase();
                        try {
                            sqlbase.beginTransaction();
                            long tmp = 0;
                            while (cursor.moveToNext()) {
                                values.clear();
                                RowImMessage m = cursorToMessage(uid, cursor);
                                // The origin ids are taken from the values just read, so
                                // saveMessage matches any existing target row by the source's
                                // server id and sub id.
                                m.setOriginMsgId(m.getMsgServerId());
                                m.setOriginSubId(m.getSubId());
                                String tableName = findOrCreateTable(hm, mapping, messageConfig, m);
                                if (tableName != null) {
                                    // A failed save only sets failed; since saveMessage catches
                                    // its own exceptions, the transaction still commits the other
                                    // rows of this table.
                                    if (!saveMessage(hm, tableName, (T) m)) {
                                        failed = true;
                                    }
                                    total+=1;
                                    if(progressNotify!=null) {
                                        // Example text: the "initializing" string followed by
                                        // "3/10,250/17" for the third of 10 tables and the 17th
                                        // reported row of 250. tmp advances only when
                                        // progressNotify is set.
                                        progressNotify.addKeyword(BaseApplication.getInstance().getResources()
                                                .getString(R.string.initializing) + index + "/" + total_index + "," + mLai + "/" + (tmp += 1));
                                    }
                                }

                            }
                            // Reached only if no row threw; endTransaction without this call rolls
                            // back the table's writes.
                            sqlbase.setTransactionSuccessful();
                        } catch (Exception e) {
                            failed = true;
                            LogUtils.logException(e);
                        } finally {
                            sqlbase.endTransaction();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        if(cursor!=null) {
                            cursor.close();
                        }
                    }
                }
                // Source databases are closed after each mapping list, so only the databases named
                // by one list stay open at a time.
                for (HistoryMessageTable tab : tableMap.values()) {
                    tab.close();
                }
                tableMap.clear();
            }
            if (!failed) {
                // Source mappings are cleared only after a run without failures; otherwise they
                // stay, so a later call can work from the same mappings again.
                mappingConfig.resetTable();
            }
            mappingConfig.close();
            // Each handle is set to null after closing so that the finally block does not close it
            // a second time.
            mappingConfig = null;
            messageConfig.close();
            messageConfig = null;
            hm.close();
            hm = null;

            // The history files are removed only when no exception reached the outer catch.
            // Failures inside single tables or single messages also keep the files and mappings.
            if (!failed) {
                deleteHistoryFiles(uid);
            }
        } catch (Exception e) {
            // Logged and not rethrown, so the caller cannot tell that the migration stopped; the
            // history files are not deleted on this path.
            LogUtils.logException(e);
        } finally {
            if (mappingConfig != null) {
                mappingConfig.close();
            }
            if (messageConfig != null) {
                messageConfig.close();
            }
            if (hm != null) {
                hm.close();
            }
        }
        // Logged on every path except the early return for missing history files.
        long costTime = System.currentTimeMillis()-startTime;
        LogUtils.error("dblog", "datas transfer cost time : " + costTime+"  total datas:"+total);
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the
     * volatile field makes the assignment visible to other threads.
     */
    public static MessageDbMigrator getInstance()
    {
        if (instance == null) {
            synchronized (MessageDbMigrator.class) {
                if (instance == null) {
                    instance = new MessageDbMigrator();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true at the first regular file whose name starts with "history_", and false when
     * none is found or the uid path is not a directory.
     */
    public boolean hasHistoryFiles(String uid)
    {
        BaseApplication ctx = BaseApplication.getInstance();
        File f = ctx.getDatabasePath(uid);
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                if (file.isFile() && file.getName().startsWith("history_")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does the same deletion as deleteHistoryFiles, but through TaskRunner. The lock covers only
     * the call to TaskRunner.execute, not the run body, so it waits for a running migrate only
     * before the task is handed over.
     */
    public synchronized void deleteHistoryFilesAsync(final String uid)
    {
        // uid is passed as the callback argument, but run uses the captured final uid and ignores
        // arg.
        TaskRunner.execute(new TaskRunner.TaskCallback(uid) {
            @Override
            public Object run(Object arg) throws InterruptedException
            {
                BaseApplication ctx = BaseApplication.getInstance();
                File f = ctx.getDatabasePath(uid);
                if (f.isDirectory()) {
                    for (File file : f.listFiles()) {
                        if (file.isFile() && file.getName().startsWith("history_")) {
                            file.delete();
                        }
                    }
                }
                return null;
            }

            // Nothing is done with the result or on interruption; the deletion gives no feedback
            // to the caller.
            @Override
            public void onResult(Object result)
            {

            }

            @Override
            public void onInterrupted(Object arg) {

            }
        });
    }

}
