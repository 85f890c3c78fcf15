/*
 * Creates and fills SQLCipher tables of scheduled messages, each row keyed by dialog id plus
 * client message id. checkTable creates a named table and its dialog_id index if they are absent.
 * The insert methods then write a list of messages into a named table inside one transaction,
 * through the inherited insert.
 */
package com.zenlenix.database.message.schedule;

import android.text.TextUtils;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.base.BaseMessageDb;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ScheduleMessageDao<T extends RowImMessage> extends BaseMessageDb {
    /**
     * Column list appended after the table name; the composite primary key makes each (dialog_id,
     * msg_client_id) pair unique within a table.
     */
    private static final String CREATE_TABLE_COLUMNS = " (local_id INTEGER, client_message_id TEXT, message_id INTEGER, sub_id INTEGER, origin_message_id INTEGER, origin_sub_id INTEGER, dialog_id TEXT, sender_id TEXT, session_id TEXT, content TEXT, origin_server_content TEXT, send_time INTEGER, session_type INTEGER, state INTEGER, type INTEGER, direct INTEGER, attach TEXT, attach_status INTEGER, card_nick TEXT, card_portrait TEXT, card_uid TEXT, remote_read_num INTEGER, has_url_link_info INTEGER, url_link TEXT, url_link_title TEXT, url_link_intro TEXT, url_link_cover_url TEXT, msg_signal_state_enum INTEGER, reply_orign_msg_signal_state_enum INTEGER, reply_orign_msg_id INTEGER, reply_orign_user_id INTEGER, reply_orign_content TEXT, reply_origin_server_content TEXT, reply_orign_dialog_key_ver INTEGER, reply_orign_dialog_key_iter INTEGER, reply_orign_sender_device_id INTEGER, reply_orign_iver INTEGER, source_data TEXT, server_type TEXT, related_message_id INTEGER, quote_message_id INTEGER, deleted INTEGER, dialog_key_ver INTEGER, dialog_key_iter INTEGER, sender_device_id INTEGER, iver INTEGER, not_show_in_ui INTEGER, edit_msg_id INTEGER, is_music_file INTEGER, content_format_ver INTEGER, clip_info TEXT, caption_json TEXT, ttl INTEGER, trigger_ttl_time INTEGER, related_system_ids TEXT, related_extend_data TEXT, bundle_id TEXT, is_mute INTEGER, ACK_BY_PEER INTEGER, discussion_id INTEGER, show_in_discussion_only INTEGER, discussion_seq INTEGER, is_receipt INTEGER, had_receipt INTEGER, reply_origin_msg_pb BLOB, reference_dialog_id TEXT, reference_msg_id INTEGER, extra_common_json TEXT, scheduled_status INTEGER, msg_client_id TEXT, PRIMARY KEY(dialog_id,msg_client_id))";

    public ScheduleMessageDao(String userId, String dbPath) {
        super(userId, dbPath);
    }

    @Override
    public String tableNameFor(String dialogId, int sessionType) {
        // Gives no table name for any dialog or session type; the methods here take the table name
        // as an argument instead.
        return null;
    }

    @Override
    public boolean checkTable(String tableName) {
        // Returns false without touching the database when db is unset or the name is null or
        // empty.
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        try {
            // The inherited db field is cast to the SQLCipher database; any other object throws
            // ClassCastException, which is logged and answered with false.
            SQLiteDatabase encDb = (SQLiteDatabase) db;
            // IF NOT EXISTS lets this run repeatedly: an existing table and index are left as they
            // are, and true is still returned.
            encDb.execSQL("CREATE TABLE IF NOT EXISTS '" + tableName + "'" + CREATE_TABLE_COLUMNS);
            encDb.execSQL("CREATE INDEX IF NOT EXISTS 'dialogId_idx' ON '" + tableName + "'(dialog_id)");
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public void insertMessages(String tableName, List<T> messages) {
        // A null or empty list opens no transaction and writes nothing.
        if (messages != null && messages.size() > 0) {
            try {
                DbUtil.beginTransaction(db);
                for (T r : messages) {
                    insert(r, tableName);
                }
                // Reached only when every insert returned normally; if one throws, the exception
                // is logged, this line is skipped and endTransaction still runs in finally.
                DbUtil.successTransaction(db);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(db);
            }
        }
    }

    /**
     * Takes the same steps as insertMessages: one transaction around one insert call per message.
     */
    public void insertMessagesBatch(String tableName, List<T> messages) {
        if (messages != null && messages.size() > 0) {
            try {
                DbUtil.beginTransaction(db);
                for (T r : messages) {
                    insert(r, tableName);
                }
                DbUtil.successTransaction(db);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(db);
            }
        }
    }
}
