/*
 * Copies search rows from an old per-user SQLCipher full-text database into the store behind
 * SearchApi, on a background thread started by the constructor. The worker picks the numbered
 * sub-tables and walks each one in rowid ranges. It turns the rows into SearchData, drops rows
 * marked deleted in DeleteRecordStore and inserts the rest. After every batch the next position is
 * saved through SpUtil as "tableIndex@rowid", so a restarted migration resumes there. Deletions
 * reported through recordDeletedMsg are stored in the same old database, and when every sub-table
 * is done the databases are closed and the old files deleted.
 */
package com.zenlenix.database.search.migration;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class FtsMigrator {
    public static final String LOG_TAG = "FTS_MIGRATION_TP";
    public static final String DELETE_RECORD_LOG_TAG = "FTS_MIGRATION_DELETE_RECORD_TP";
    private static final String FTS_CONFIG_DB_NAME = "fts_config.db";
    private static final String FTS_MSG_DB_NAME = "fts_msg";
    private static final String TABLE_PREFIX = "search_vtable_";

    /**
     * Width of each rowid range read per query, not a row count, since rowids may have gaps.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Set by oldFileExists and read by openFtsDatabase, so those two must run in that order.
     */
    private String ftsFilePath;
    private SQLiteDatabase ftsDatabase;
    private DeleteRecordStore deleteRecordStore;

    private long userId = 0;
    /**
     * Volatile because it is written on the worker thread; the loop in migrateTable runs only
     * while it is true.
     */
    private volatile boolean migrating = false;
    /**
     * Suffix number of the sub-table to resume from, paired with pos, the rowid to start at in it;
     * 1 and 0 mean start from the beginning.
     */
    private int tableIndex = 1;
    private long pos = 0;
    private final boolean resumed = false;

    //记录子表序号及对应下一批需要读取的rowid位置，需要迁移哪些子表，及起始位置
    private void restorePosition(int tableCount) {
        // A saved value such as "3@200" sets tableIndex to 3 and pos to 200, and a value without
        // "@" leaves the defaults. Both parts are parsed as int, so a part that is not an int
        // throws NumberFormatException, which the catch in the worker logs, ending that run.
        String lastposition = SpUtil.getFtsMigrateLastPosition(userId);
        if (!TextUtils.isEmpty(lastposition)) {
            String[] indexPos = lastposition.split("@");
            if (indexPos != null && indexPos.length >= 2) {
                tableIndex = Integer.valueOf(indexPos[0]);
                pos = Integer.valueOf(indexPos[1]);
            }
        } else {
            //从第一张子表开始
            saveLastPosition(1, 0);
        }
    }

    /**
     * Updates the in-memory position and persists it for this user, so the fields and the stored
     * value match after each call.
     */
    private void saveLastPosition(int index, long position) {
        log("set current need read position: " + index + "@" + position);
        this.tableIndex = index;
        this.pos = position;
        SpUtil.setFtsMigrateLastPosition(userId, String.valueOf(tableIndex + "@" + pos));
    }

    /**
     * Starts the background migration at once; recordDeletedMsg has an effect only after the
     * worker has opened the database and built the store.
     */
    public FtsMigrator(long uid) {
        this.userId = uid;
        startMigration();
    }

    private void startMigration() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    // oldFileExists must run first because it sets ftsFilePath, which
                    // openFtsDatabase opens; if either returns false nothing is migrated.
                    if (oldFileExists() && openFtsDatabase()) {
                        List<String> tables = DbUtil.getTables(ftsDatabase);
                        if (tables != null && tables.size() > 0) {
                            List<String> subTables = new ArrayList<>();
                            for (String table : tables) {
                                // Keeps prefixed tables but drops the FTS5 shadow tables ending in
                                // _config, _content, _data, _docsize and _idx, leaving the virtual
                                // tables that hold the rows.
                                if (table.startsWith(TABLE_PREFIX) && !table.endsWith("_config")
                                        && !table.endsWith("_content") && !table.endsWith("_data")
                                        && !table.endsWith("_docsize") && !table.endsWith("_idx")) {
                                    subTables.add(table);
                                }
                            }
                            if (subTables.size() > 0) {
                                // Shorter names sort first, so numeric suffixes order by value:
                                // search_vtable_9 comes before search_vtable_10, which a plain
                                // string compare would reverse.
                                Collections.sort(subTables, new Comparator<String>() {
                                    @Override
                                    public int compare(String t1, String t2) {
                                        if (t1.length() > t2.length()) {
                                            return 1;
                                        } else if (t1.length() < t2.length()) {
                                            return -1;
                                        }
                                        return t1.compareTo(t2);
                                    }
                                });
                                migrating = true;
                                log("SubTables count=" + subTables.size());

                                //恢复上次记录的迁移位置
                                restorePosition(subTables.size());
                                log("Current need read position in SP, tableIndex=" + tableIndex + ", rowId=" + pos);

                                //先检测已删除消息UUID表是否存在，不存在再创建
                                deleteRecordStore = new DeleteRecordStore(ftsDatabase);
                                // The store reads its tables in its constructor, before they are
                                // created here, so on a first run its query fails, is logged, and
                                // it starts with empty maps.
                                if (!tables.contains(DeleteRecordStore.DELETED_MSG_RECORD_TABLE)
                                        || !tables.contains(DeleteRecordStore.DIALOG_SMALLEST_MSGID_TABLE)) {
                                    deleteRecordStore.createTables();
                                }
                                Thread.sleep(3000);

                                for (String curTable : subTables) {
                                    log("************************** " + curTable + " migrate start **********************");
                                    // The number after the last underscore is the sub-table index,
                                    // and a name without a numeric suffix throws into the catch
                                    // below. With a saved "2@300", table _1 is skipped, _2 starts
                                    // at rowid 300, and _3 and later start at 0.
                                    int tableIdx = Integer.valueOf(curTable.substring(curTable.lastIndexOf("_") + 1));
                                    //从序号>=指定序号的子表开始读老库中消息
                                    if (tableIdx >= tableIndex) {
                                        //序号=指定序号，从指定position开始读
                                        //序号>指定序号，从头开始读
                                        migrateTable(curTable, tableIdx, tableIdx > tableIndex ? 0 : pos);
                                    }
                                }
                                // Reached only when every sub-table finished without throwing. A
                                // failed batch skips close and file deletion, so the old files
                                // stay and the saved position lets the next start continue.
                                migrating = false;
                                close();
                                deleteOldFiles();
                            }
                        }
                    } else {
                        log("Old fts file not exist, Migration is done.");
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    log("exception: " + e);
                }
            }
        }.setTag(LOG_TAG).start();
    }

    /**
     * Deletes the SQLite -shm and -wal companions before each main file, for both fts_msg and
     * fts_config.db in the user's database folder; missing files are skipped.
     */
    private void deleteOldFiles() {
        try {
            File dir = BaseApplication.getInstance().getDatabasePath(userId + "");
            if (dir != null && dir.exists()) {
                File oldFts = new File(dir.getAbsolutePath() + File.separator + FTS_MSG_DB_NAME);
                if (oldFts.exists()) {
                    File shm = new File(oldFts.getAbsolutePath() + "-shm");
                    File wal = new File(oldFts.getAbsolutePath() + "-wal");
                    if (shm.exists()) {
                        shm.delete();
                    }
                    if (wal.exists()) {
                        wal.delete();
                    }
                    oldFts.delete();
                }
                File oldFtsConfig = new File(dir.getAbsolutePath() + File.separator + FTS_CONFIG_DB_NAME);
                if (oldFtsConfig.exists()) {
                    File shm = new File(oldFtsConfig.getAbsolutePath() + "-shm");
                    File wal = new File(oldFtsConfig.getAbsolutePath() + "-wal");
                    if (shm.exists()) {
                        shm.delete();
                    }
                    if (wal.exists()) {
                        wal.delete();
                    }
                    oldFtsConfig.delete();
                }
            }
            log("****************** Migration is done, old files be deleted ******************");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reads the half-open range [tmpid, endId) per query until the start passes the table's
     * largest rowid. With position 0 and a largest rowid of 250, it reads [0,100), [100,200) and
     * [200,300), then 300 > 250 stops the loop. An empty table gives 0, so one range [0,100) is
     * still read from position 0.
     */
    private void migrateTable(String tableName, int tableIdx, long tablePosition) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        log("start migrate table, tableIndex=" + tableIdx + ", position=" + tablePosition);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(tableName);
        sb.append(" WHERE rowid>=? AND rowid<?");

        int maxId = queryMaxRowId(tableName);
        long tmpid = tablePosition;
        long endId = tmpid + BATCH_SIZE;
        while (tmpid <= maxId && migrating) {
            try {
                log("read table '" + tableName + "' range= [" + tmpid + ", " + endId + "]");
                Cursor cursor = ftsDatabase.rawQuery(sb.toString(), new Object[]{tmpid, endId});
                List<SearchData> datas = readSearchDataList(cursor);
                //过滤掉被删除的数据
                List<SearchData> searchDatas = filterDeleted(datas);
                insertBatch(searchDatas);
                log("Insert above range success, total=" + (datas != null ? datas.size() : 0));
                //每插入一批数据，记录该子表的起始迁移结束位置，恢复时继续从本次结束位置开始迁移
                saveLastPosition(tableIdx, endId);
                tmpid = endId;
                endId = endId + BATCH_SIZE;
            } catch (Exception e) {
                // Rethrowing ends the whole run. Because a batch's position is saved only after
                // its insert, the next start repeats this range instead of skipping it.
                LogUtils.logException(e);
                throw new RuntimeException(e);
            }
        }
        //当前子表读完，记录下一张子表，并从0位置开始读
        if (endId >= maxId) {
            // With the example above, endId 300 >= 250, so the next sub-table is saved at rowid 0
            // and a later start skips this one.
            saveLastPosition(tableIdx + 1, 0);
        }
    }

    private void checkDatabaseOpen(String method) {
        try {
            if (!TextUtils.isEmpty(method) && ftsDatabase != null) {
                boolean open = ftsDatabase.isOpen();
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }

    /**
     * Removes matching rows from the given list in place and returns that same list; a null list,
     * or no store yet, passes through unchanged.
     */
    private List<SearchData> filterDeleted(List<SearchData> datas) {
        if (datas != null && deleteRecordStore != null) {
            Iterator<SearchData> iterator = datas.iterator();
            while (iterator.hasNext()) {
                SearchData data = iterator.next();
                if (deleteRecordStore.isFiltered(data.getDialogId(), data.mUUID, data.mMsgId)) {
                    iterator.remove();
                    log("DeleteRecord: Searchdata be filtered, dialog=" + data.getDialogId()
                            + ", uuid=" + data.mUUID + ", msgid=" + data.mMsgId);
                }
            }
        }
        return datas;
    }

    /**
     * Maps each row by column position: 0 uuid, 1 message id, 2 dialog id, 3 send time, 4 text, 6
     * old type, 7 sender; column 5 is not read. Returns null for a null or empty cursor, which
     * filterDeleted and insertBatch accept, and closes any non-null cursor before returning or
     * throwing.
     */
    private List<SearchData> readSearchDataList(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                List<SearchData> datas = new ArrayList<>();
                do {
                    SearchData data = new SearchData();
                    data.mUUID = cursor.getString(0);
                    data.mMsgId = cursor.getLong(1);
                    data.mMsgSubId = 0;
                    data.setDialogId(cursor.getString(2));
                    data.mSendTime = cursor.getLong(3);
                    // Divides by the milliseconds in a day, so a send time of 172800000 gives day
                    // 2.
                    data.mSendDayTime = data.mSendTime / 86400000;
                    data.mInfo = cursor.getString(4);
                    data.mType = convertMsgType(cursor.getInt(6));
                    String sender = cursor.getString(7);
                    if (!TextUtils.isEmpty(sender)) {
                        try {
                            // A sender that is not a number is logged and left unset, and the row
                            // is still kept.
                            data.mSender = Long.valueOf(sender);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    // Types that convertMsgType does not handle come back as 0, and the row is
                    // dropped.
                    if (data.mType > 0) {
                        datas.add(data);
                    }
                } while (cursor.moveToNext());

                return datas;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns 0 when the table has no rows or the query fails. From a saved position above 0,
     * migrateTable then reads nothing and moves on to the next table.
     */
    private int queryMaxRowId(String tableName) {
        Cursor cursor = null;
        try {
            cursor = ftsDatabase.rawQuery("SELECT MAX(rowid) FROM " + tableName, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Does nothing for a null or empty list, and rethrows a failure so migrateTable stops before
     * saving that batch's position.
     */
    private void insertBatch(List<SearchData> datas) {
        if (datas != null && datas.size() > 0) {
            try {
                SearchApi api = SearchApi.getInstance(userId);
                api.addSearchDataList(datas, true);
            } catch (Exception e) {
                LogUtils.logException(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Besides answering, records the old file's path in ftsFilePath for openFtsDatabase.
     */
    private boolean oldFileExists() {
        File dir = BaseApplication.getInstance().getDatabasePath(userId + "");
        if (dir != null && dir.exists()) {
            File oldFts = new File(dir.getAbsolutePath() + File.separator + FTS_MSG_DB_NAME);
            if (oldFts.exists()) {
                ftsFilePath = oldFts.getAbsolutePath();
                return true;
            }
        }
        return false;
    }

    //老库消息类型转换为新库消息类型，不支持的返回0
    private int convertMsgType(int msgType) {
        // Old type 11 and any value not listed map to 0.
        switch (msgType) {
            case 1:
                return SearchApi.FtsMsgType.text.getValue();
            case 2:
                return SearchApi.FtsMsgType.music.getValue();
            case 3:
                return SearchApi.FtsMsgType.file.getValue();
            case 4:
                return SearchApi.FtsMsgType.text_link.getValue();
            case 5:
                return SearchApi.FtsMsgType.location.getValue();
            case 6:
                return SearchApi.FtsMsgType.businessCard.getValue();
            case 7:
                return SearchApi.FtsMsgType.image.getValue();
            case 8:
                return SearchApi.FtsMsgType.video.getValue();
            case 9:
                return SearchApi.FtsMsgType.image_link.getValue();
            case 10:
                return SearchApi.FtsMsgType.video_link.getValue();
            case 12:
                return SearchApi.FtsMsgType.audio.getValue();
            case 13:
                return SearchApi.FtsMsgType.poll.getValue();
            case 14:
                return SearchApi.FtsMsgType.lottery.getValue();
            case 15:
                return SearchApi.FtsMsgType.combined.getValue();
            case 16:
                return SearchApi.FtsMsgType.system.getValue();
            default:
                return 0;
        }
    }

    /**
     * Opens the old file with the per-user key from DbUtil; a failure is logged and returns false,
     * which skips migration for this start.
     */
    private boolean openFtsDatabase() {
        try {
            FtsDatabaseHelper helper = new FtsDatabaseHelper(ApplicationLoader.getContext(), ftsFilePath, 1);
            ftsDatabase = helper.getWritableDatabase(DbUtil.getUserDbKey(userId + "", FTS_MSG_DB_NAME));
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * onCreate and onUpgrade are empty, so opening adds no tables to the old file and changes
     * none.
     */
    private class FtsDatabaseHelper extends SQLiteOpenHelper {

        public FtsDatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private void log(String msg) {
        LogUtils.error(LOG_TAG, msg);
    }

    /**
     * Has an effect only while the old database is open and the store exists, that is, after the
     * worker set them up and before close; otherwise the call is dropped. The write runs on its
     * own thread.
     */
    public void recordDeletedMsg(final String dialogId, final String uuid, final Long smallestMsgId) {
        if (ftsDatabase != null && ftsDatabase.isOpen() && deleteRecordStore != null) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    deleteRecordStore.addDeleteRecord(dialogId, uuid, smallestMsgId);
                }
            }.setTag(DELETE_RECORD_LOG_TAG).start();
        }
    }

    /**
     * Closes the old database before the store, so the store finds it closed, skips closing it
     * again and only clears its maps. Setting ftsDatabase to null makes isDatabaseOpen false and
     * makes recordDeletedMsg ignore later calls.
     */
    public void close() {
        if (ftsDatabase != null) {
            ftsDatabase.close();
            ftsDatabase = null;
        }
        if (deleteRecordStore != null) {
            deleteRecordStore.close();
        }
    }

    public boolean isDatabaseOpen() {
        return (ftsDatabase != null && ftsDatabase.isOpen());
    }
}
