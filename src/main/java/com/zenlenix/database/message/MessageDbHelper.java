/*
 * Opens a per-user SQLCipher message database and upgrades its schema step by step to the
 * requested version. onCreate does nothing, so all tables come from elsewhere, and onUpgrade only
 * changes them. Each step asks DbUpdateUtils for the current table names and runs the same ALTER
 * TABLE or CREATE INDEX on every one, so every table gains the same columns at the same time.
 * userKey is used only to tag timing log lines. Steps run strictly in version order, and each one
 * assumes the previous steps have already run.
 */
package com.zenlenix.database.message;

import android.content.Context;

import com.zenlenix.database.message.dbupdate.DbUpdateUtils;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * Appears only in log lines, so the timing messages from different users' upgrades can be told
     * apart.
     */
    private final String userKey;

    /**
     * The null argument is the cursor factory, so the library's default cursors are used.
     */
    public MessageDbHelper(Context context, String name, int version, String userKey) {
        super(context, name, null, version);
        this.userKey = userKey;
    }

    /**
     * Left empty, so a brand-new file gets no tables here; the upgrade steps alter only tables
     * that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * The loop runs one step for each version from oldVersion up to newVersion minus one. For
     * example, oldVersion 5 and newVersion 8 run cases 5, 6 and 7, which add clip_info, then
     * caption_json, then ttl and trigger_ttl_time. Versions below 3, or 19 and above, match no
     * case and change nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 按照版本号递增的顺序更新数据库
        for (int version = oldVersion; version < newVersion; version++) {
            // Each case takes the schema from version N to N+1, so a new step goes in as the next
            // case number and the database version passed to the constructor must be raised by
            // one.
            switch (version) {
                case 3:
                    createTypeIndex(db);
                    break;
                case 4:
                    addContentFormatVerColumn(db);
                    break;
                case 5:
                    addClipInfoColumn(db);
                    break;
                case 6:
                    addCaptionJsonColumn(db);
                    break;
                case 7:
                    addTtlColumns(db);
                    break;
                case 8:
                    addRelatedSystemIdsColumn(db);
                    break;
                case 9:
                    addRelatedExtendDataColumn(db);
                    break;
                case 10:
                    addBundleIdColumn(db);
                    break;
                case 11:
                    addIsMuteColumn(db);
                    break;
                case 12:
                    addAckByPeerColumn(db);
                    break;
                case 13:
                    addDiscussionColumns(db);
                    break;
                case 14:
                    addReceiptColumns(db);
                    break;
                case 15:
                    addReplyOriginColumn(db);
                    break;
                case 16:
                    addReferenceColumns(db);
                    break;
                case 17:
                    addExtraCommonJsonColumn(db);
                    break;
                case 18:
                    addScheduledStatusColumns(db);
                    break;

            }
        }
    }


    /**
     * Every step below first calls DbUpdateUtils.getTableNames, so tables that are added later are
     * not altered by a step that has already run. A null list skips the step without error.
     */
    private void addBundleIdColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);

        if (tableNames != null) {
            for (String tn : tableNames) {
                // SQLite refuses to add a column that already exists, and because this call is not
                // caught, that error ends the whole upgrade.
                db.execSQL("ALTER TABLE '" + tn
                        + "' ADD COLUMN 'bundle_id' TEXT");
            }
        }
    }

    /**
     * Existing rows read 0 for is_mute because of the default; columns added without a default
     * read NULL in old rows.
     */
    private void addIsMuteColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);

        if (tableNames != null) {
            for (String tn : tableNames) {
                db.execSQL("ALTER TABLE '" + tn
                        + "' ADD COLUMN 'is_mute' INT default 0");
            }
        }
    }

    private void addAckByPeerColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);

        if (tableNames != null) {
            for (String tn : tableNames) {
                db.execSQL("ALTER TABLE '" + tn
                        + "' ADD COLUMN 'ACK_BY_PEER' INT default 0");
            }
        }
    }

    /**
     * All three discussion columns are added to a table before the loop moves to the next table,
     * so a failure partway can leave a table with only some of them.
     */
    private void addDiscussionColumns(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            for (String tn:tableNames){
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'discussion_id' INT");
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'show_in_discussion_only' INT");
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'discussion_seq' INT");
            }
        }
    }

    private void addReceiptColumns(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            // The elapsed time covers every table in the loop, and it is logged only when the
            // table list is not null.
            long start = System.currentTimeMillis();
            DbUtil.log("db update("+userKey+"): 14-15 started");
            for (String tn:tableNames){
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'is_receipt' INT ");
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'had_receipt' INT ");
            }
            DbUtil.log("db update("+userKey+"): 14-15 cost:"+(System.currentTimeMillis()-start));
        }
    }

    private void addReplyOriginColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            long start = System.currentTimeMillis();
            DbUtil.log("db update("+userKey+"): 15-16 started");
            for (String tn:tableNames){
                // A BLOB column, so the stored value is raw bytes rather than text.
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'reply_origin_msg_pb' BLOB ");
            }
            DbUtil.log("db update("+userKey+"): 15-16 cost:"+(System.currentTimeMillis()-start));
        }
    }

    private void addReferenceColumns(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            long start = System.currentTimeMillis();
            DbUtil.log("db update("+userKey+"): 16-17 started");
            for (String tn : tableNames) {
                // The dialog id is stored as TEXT and the message id as INT, which matches the
                // types used elsewhere for the same kind of value.
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'reference_dialog_id' TEXT");
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'reference_msg_id' INT");
            }
            DbUtil.log("db update("+userKey+"): 16-17 cost:"+(System.currentTimeMillis()-start));
        }
    }

    private void addExtraCommonJsonColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            long start = System.currentTimeMillis();
            DbUtil.log("db update("+userKey+"): 17-18 started");
            for (String tn:tableNames){
                // This is the only step whose ALTER is wrapped in a try block: a failure on one
                // table is logged, and the loop goes on with the remaining tables instead of
                // stopping the upgrade.
                try {
                    db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'extra_common_json' TEXT");
                }catch (Exception e){
                    LogUtils.logException(e);
                }

            }
            DbUtil.log("db update("+userKey+"): 17-18 cost:"+(System.currentTimeMillis()-start));
        }
    }

    /**
     * This runs as case 18, taking the schema from version 18 to 19, and it adds two columns per
     * table.
     */
    private void addScheduledStatusColumns(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);
        if(tableNames!=null){
            long start = System.currentTimeMillis();
            DbUtil.log("db update("+userKey+"): 17-18 started");
            for (String tn:tableNames){
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'scheduled_status' INT");
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'msg_client_id' TEXT");
            }
            DbUtil.log("db update("+userKey+"): 17-18 cost:"+(System.currentTimeMillis()-start));
        }
    }

    private void createTypeIndex(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);

        if (tableNames != null) {
            for (String tn : tableNames) {
                // IF NOT EXISTS makes this step harmless to repeat. Each index is named after its
                // table, for example table t gets the index t_type_idx.
                db.execSQL("CREATE INDEX IF NOT EXISTS '" + tn + "_type_idx' ON '" + tn + "'(type)");
            }
        }
    }



    private void addContentFormatVerColumn(SQLiteDatabase db) {
        List<String> tableNames = DbUpdateUtils.getTableNames(db);

        if (tableNames != null) {
            for (String tn : tableNames) {
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'content_format_ver' INT default 0");
            }
        }
    }




    private void addClipInfoColumn(SQLiteDatabase db) {
        List<String> tables = DbUpdateUtils.getTableNames(db);
        if (tables != null) {
            for (String name : tables) {
                // VARCHAR(20) does not limit length in SQLite; the column simply takes text
                // affinity.
                db.execSQL("ALTER TABLE '" + name + "' ADD COLUMN 'clip_info' VARCHAR(20)");
            }
        }
    }

    private void addCaptionJsonColumn(SQLiteDatabase db) {
        List<String> tables = DbUpdateUtils.getTableNames(db);
        if (tables != null) {
            for (String name : tables) {
                db.execSQL("ALTER TABLE '" + name + "' ADD COLUMN 'caption_json' TEXT");
            }
        }
    }

    /**
     * Both TTL columns default to 0, so messages that existed before the upgrade start with ttl 0
     * and trigger time 0.
     */
    private void addTtlColumns(SQLiteDatabase db) {
        List<String> tables = DbUpdateUtils.getTableNames(db);
        if (tables != null) {
            for (String name : tables) {
                db.execSQL("ALTER TABLE '" + name + "' ADD COLUMN 'ttl' INT default 0");
                db.execSQL("ALTER TABLE '" + name + "' ADD COLUMN 'trigger_ttl_time' INT default 0");
            }
        }
    }

    private void addRelatedSystemIdsColumn(SQLiteDatabase db) {
        List<String> tables = DbUpdateUtils.getTableNames(db);
        if (tables != null) {
            for (String tn : tables) {
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'related_system_ids' TEXT");
            }
        }
    }

    private void addRelatedExtendDataColumn(SQLiteDatabase db) {
        List<String> tables = DbUpdateUtils.getTableNames(db);
        if (tables != null) {
            for (String tn : tables) {
                db.execSQL("ALTER TABLE '" + tn + "' ADD COLUMN 'related_extend_data' TEXT");
            }
        }
    }


}
