/*
 * Creates a history message table for one user id and index in a SQLCipher database, and returns
 * its name only once the table is confirmed to exist. tableNameFor builds the name and runs
 * createTableAndIndexes. It then re-reads the table list through DbUtil.getTables to check the
 * result, retrying a bounded number of times. The handle comes from the inherited db field, which
 * must be non-null and a SQLiteDatabase. Every table gets the same column list,
 * CREATE_TABLE_COLUMNS.
 */
package com.zenlenix.database.message;

import com.zenlenix.database.message.base.BaseMessageDb;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class HistoryMessageTable extends BaseMessageDb {
    /**
     * Column list appended straight after the quoted table name. Rows are keyed by the pair
     * (origin_message_id, origin_sub_id), so two rows with the same pair cannot coexist.
     * message_id and sub_id are the columns the range and key conditions in this package filter
     * and sort on.
     */
    private static final String CREATE_TABLE_COLUMNS
            = " (local_id INTEGER, client_message_id TEXT, message_id INTEGER, sub_id INTEGER, origin_message_id INTEGER, origin_sub_id INTEGER, dialog_id TEXT, sender_id TEXT, session_id TEXT, content TEXT, origin_server_content TEXT, "
            + "send_time INTEGER, session_type INTEGER, state INTEGER, type INTEGER, direct INTEGER, attach TEXT, attach_status INTEGER,"
            + " card_nick TEXT, card_portrait TEXT, card_uid TEXT, remote_read_num INTEGER, has_url_link_info INTEGER, url_link TEXT, url_link_title TEXT,"
            + " url_link_intro TEXT, url_link_cover_url TEXT, msg_signal_state_enum INTEGER, reply_orign_msg_signal_state_enum INTEGER,"
            + " reply_orign_msg_id INTEGER, reply_orign_user_id INTEGER, reply_orign_content TEXT, reply_origin_server_content TEXT, reply_orign_dialog_key_ver INTEGER, reply_orign_dialog_key_iter INTEGER, "
            + "reply_orign_sender_device_id INTEGER, reply_orign_iver INTEGER, source_data TEXT, server_type TEXT, related_message_id INTEGER, "
            + "quote_message_id INTEGER, deleted INTEGER, dialog_key_ver INTEGER, dialog_key_iter INTEGER, sender_device_id INTEGER, iver INTEGER, not_show_in_ui INTEGER,"
            + " edit_msg_id INTEGER, is_music_file INTEGER, content_format_ver INTEGER, clip_info TEXT, caption_json TEXT, ttl INTEGER, trigger_ttl_time INTEGER,"
            + " related_system_ids TEXT, related_extend_data TEXT, bundle_id TEXT, is_mute INTEGER, ACK_BY_PEER INTEGER, discussion_id INTEGER, "
            + "show_in_discussion_only INTEGER, discussion_seq INTEGER, is_receipt INTEGER, had_receipt INTEGER, reply_origin_msg_pb BLOB, "
            + "reference_dialog_id TEXT, reference_msg_id INTEGER, extra_common_json TEXT, scheduled_status INTEGER, msg_client_id TEXT, PRIMARY KEY(origin_message_id,origin_sub_id))";

    public HistoryMessageTable(String accountUserId, String dbPath) {
        super(accountUserId, dbPath);
    }

    /**
     * Each statement uses IF NOT EXISTS, so running this again on every retry only adds what is
     * missing. The index statements rebuild the table name from userId and index instead of
     * reusing tableName, so they target the same table only while tableName follows the
     * history_message_store_<userId>_<index> pattern, as tableNameFor's does.
     */
    private void createTableAndIndexes(SQLiteDatabase db, String tableName, String userId, int index) {
        String createTableSql = "CREATE TABLE IF NOT EXISTS '" + tableName + "'" +
                              CREATE_TABLE_COLUMNS;
        db.execSQL(createTableSql);
        //消息id索引
        db.execSQL("CREATE INDEX IF NOT EXISTS '" + userId + "_" + index + "_msgId_idx' ON 'history_message_store_" + userId + "_" + index
                           + "'(message_id)");
        //消息uuid索引
        db.execSQL("CREATE INDEX IF NOT EXISTS '" + userId + "_" + index + "_uuid_idx' ON 'history_message_store_" + userId + "_" + index
                           + "'(client_message_id)");

        //消息类型索引
        db.execSQL("CREATE INDEX IF NOT EXISTS '" + tableName + "_type_idx' ON 'history_message_store_" + userId + "_" + index
                + "'(type)");
    }

    @Override
    public String tableNameFor(String userId, int index) {
        // With no database handle nothing can be created, so null is returned, the same result as
        // a failed creation.
        if (db == null) {
            return null;
        }
        String tableName = "history_message_store_" + userId + "_" + index;
        SQLiteDatabase database = (SQLiteDatabase) db;
        // 最多尝试建表3次，每次失败后等待500ms
        for (int i = 0; i < 3; i++) {
            createTableAndIndexes(database, tableName, userId, index);
            List<String> tables = DbUtil.getTables(database);
            if (tables != null && tables.contains(tableName)) {
                return tableName;
            } else {
                try {
                    // No pause follows the third attempt because the loop ends there, so at most
                    // two sleeps, about 1000 ms in all.
                    if (i < 2) {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    LogUtils.logException(e);
                    // Restores the interrupt flag that catching the exception cleared, then stops
                    // retrying and falls through to the error log and a null result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        LogUtils.error("database", "has tried to create table:" + tableName + " 3 time, but still failed.");
        return null;
    }

    @Override
    public boolean checkTable(String tableName) {
        return false;
    }
}
