/*
 * Coordinates one user's full-text search store: a single SQLCipher file holding per-dialog data
 * tables with their FTS text tables, plus a rich-message data table with its own FTS text table.
 * Writes run in a transaction guarded by the shared primary handle and keep each data row's
 * virtual index pointing at its text row. Queries format table names into SQL from
 * SearchSqlBuilder and run on the secondary handle. The constructor opens both handles, builds the
 * four table wrappers over them, and loads existing per-dialog table names on a background task
 * after 500 ms.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.database.search.SearchSqlBuilder;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SearchFtsDb {

    public static final String TAG = "FTS_DB_TP";
    /**
     * Kept as a string; the builders that need a number get it through Long.valueOf, which throws
     * on a non-numeric id.
     */
    private final String userId;

    private final Context context;
    private final String dbPath;

    /**
     * volatile so loadExistingTables can test it without the lock; release clears it so the next
     * load rereads the table list.
     */
    private volatile boolean tablesLoaded = false;

    /**
     * All four wrappers share the same two database handles; only dialogDb and virtualIndexDb get
     * the reset listener and the existing table names.
     */
    private DialogFtsTable dialogDb;
    private DialogVirtualTable virtualIndexDb;
    private RichMsgSearchTable msgIndexDb;
    private RichMsgVirtualTable subIndexDb;

    public SearchFtsDb(String userID) {
        logStep("FtsDB 1. start construct");
        this.userId = userID;

        this.context = ApplicationLoader.getContext();
        // The file sits in a per-user folder under the app's databases directory, and its key is
        // also derived per user.
        dbPath = context.getDatabasePath(userID).getPath() + File.separator + "fts_search";

        String dbKey = DbUtil.getUserDbKey(userID, "fts_search");
        try {
            // Two separate handles on the same file: the primary also serves as the transaction
            // lock, the secondary runs the reads.
            SQLiteDatabase primaryDb = openDatabase(dbPath, dbKey, 1);
            SQLiteDatabase secondaryDb = openDatabase(dbPath, dbKey, 1);
            FtsDbBase.RefreshListener listener = new FtsDbBase.RefreshListener() {
                @Override
                public void onReset() {
                    loadExistingTables();
                }
            };

            logStep("FtsDB 2. new dbs");
            dialogDb = new DialogFtsTable(userID, primaryDb, secondaryDb, listener);

            virtualIndexDb = new DialogVirtualTable(userID, primaryDb, secondaryDb, listener);

            msgIndexDb = new RichMsgSearchTable(userID, primaryDb, secondaryDb);
            subIndexDb = new RichMsgVirtualTable(userID, primaryDb, secondaryDb);
            logStep("FtsDB 3. new members");

            // Deferred by 500 ms on a background task so construction returns without reading the
            // schema.
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    loadExistingTables();
                }
            }.setTag(TAG).delayStart(500);
            logStep("FtsDB 4. finish ftsDB");
        } catch (Exception e) {
            DbUtil.handleDbOpenException(userID, "fts_search", e, DbUtil.generateLogInfo(userID, dbPath, dbKey, e));
            LogUtils.logException(e);
        }
    }

    /**
     * Tries up to three times, sleeping 100 ms after each failure, and returns the first handle
     * that opened; if all tries fail it rethrows the last exception. getReadableDatabase with the
     * key opens the SQLCipher file, creating it if absent.
     */
    private SQLiteDatabase openDatabase(String path, String dbKey, int version) throws Exception {
        SQLiteDatabase ftsDb = null;
        final int maxTries = 3;
        Exception dbException = null;
        for (int i = 0; i < maxTries && (ftsDb == null); i++) {
            try {
                ftsDb = new FtsOpenHelper(ApplicationLoader.getContext(), path, version).getReadableDatabase(dbKey);
                break;
            } catch (Exception e) {
                dbException = e;
                LogUtils.logException(e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException igEx) {
                    igEx.printStackTrace();
                }
            }
        }

        if (ftsDb != null && ftsDb.isOpen()) {
            return ftsDb;
        } else {
            throw dbException;
        }
    }

    private void logStep(String message) {
        LogUtils.log("SearchDBLog", message);
    }

    /**
     * Double-checked locking: the volatile flag skips the lock once loaded, and the second check
     * stops two threads reading the schema twice. The table list comes from the secondary handle.
     * While the flag is true, a call from the reset listener returns at once.
     */
    private void loadExistingTables() {
        if (!tablesLoaded) {
            synchronized (this) {
                if (!tablesLoaded) {
                    List<String> existDbTables = DbUtil.getTables(getReadableDatabase2());
                    DbUtil.log("FtsDb has read exist fts db exist tables.");
                    dialogDb.loadTableNames(existDbTables);
                    virtualIndexDb.loadTableNames(existDbTables);
                    tablesLoaded = true;
                }
            }

        }
    }

    /**
     * Updates or fills in one message in its own transaction, rejecting data without dialog id or
     * UUID. The dialog text row is upserted at the stored virtual index and then the dialog row is
     * written; only afterwards is mVirtualIndex reused for the rich-message text row, so each
     * table keeps its own index. The result is that of the last row write, and any exception
     * yields false.
     */
    public boolean insert(SearchData data) {
        if (data == null || TextUtils.isEmpty(data.getDialogId()) || TextUtils.isEmpty(data.mUUID)) {
            return false;
        }

        try {
            DbUtil.beginTransaction(getTransactionLock());
            boolean result;
            if (!TextUtils.isEmpty(data.mInfo)) {
                long oldVirtualIndex = dialogDb.getVirtualIndex(data.getDialogId(), data.mUUID);
                long index = virtualIndexDb.upsertRow(data.getDialogId(), oldVirtualIndex, data.mSendTime, data.mInfo);
                // Only a changed positive index is copied in; for example old 7 and returned 7
                // leaves mVirtualIndex as the caller set it.
                if (oldVirtualIndex != index && index > 0) {
                    data.mVirtualIndex = index;
                }
            }

            result = dialogDb.updateData2(data.getDialogId(), data);

            // A caller may leave mType unset (0 or below); the type then comes from the stored
            // dialog row, so partial updates still reach the rich-message table.
            int innerType = data.mType;
            if (innerType <= 0) {
                innerType = dialogDb.getMsgType(data.getDialogId(), data.mUUID);
            }
            if (SearchSqlBuilder.isSearchableType(innerType)) {
                if (!TextUtils.isEmpty(data.mInfo)) {
                    long oldVirtualIndex = msgIndexDb.queryVirtualIndex(data.getDialogId(), data.mUUID);
                    long index;
                    // A positive stored index means a text row exists and is updated; otherwise a
                    // new text row is inserted.
                    if (oldVirtualIndex > 0) {
                        index = subIndexDb.upsertRow(oldVirtualIndex, data.mSendTime, data.mInfo);
                    } else {
                        index = subIndexDb.insertRow(data.mSendTime, data.mInfo);
                    }
                    if (index > 0) {
                        data.mVirtualIndex = index;
                    }
                }
                result = msgIndexDb.updateData3(data);
            }

            DbUtil.successTransaction(getTransactionLock());
            return result;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            DbUtil.endTransaction(getTransactionLock());
        }
        return false;
    }

    /**
     * Each record becomes a SearchData carrying one value field and goes through insert, so each
     * is its own transaction and sets only that field. Records without name or text are skipped;
     * an exception stops the rest of the list and is only logged.
     */
    public void insertConverted(List<ContentRecord.ColumnValues> list) {
        if (list != null && list.size() > 0) {
            try {
                for (ContentRecord.ColumnValues columnValues : list) {
                    if (!TextUtils.isEmpty(columnValues.name) && !TextUtils.isEmpty(columnValues.text)) {
                        SearchData searchData = SearchData.convert2SearchData(columnValues);
                        if (searchData != null) {
                            insert(searchData);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public boolean insertOne(SearchData searchData) {
        if (searchData != null) {
            List<SearchData> list = new ArrayList<>();
            list.add(searchData);
            return insertList(list);
        } else {
            return false;
        }
    }

    /**
     * Inserts new messages, all in one transaction. Text and rich-message rows are written only
     * when the dialog row insert reports success, so an item that is not inserted is skipped
     * quietly. The dialog row is first written without an index and updated once the text row's
     * index is known. Returns true whenever the transaction completes, even if some items were
     * skipped.
     */
    public boolean insertList(List<SearchData> list) {
        if (list != null && list.size() > 0) {
            try {
                DbUtil.beginTransaction(getTransactionLock());
                for (SearchData data : list) {
                    boolean dialogInsert = dialogDb.insertData(data.getDialogId(), data);
                    if (dialogInsert) {
                        if (!TextUtils.isEmpty(data.mInfo)) {
                            long index = virtualIndexDb.insertRow(data.getDialogId(), data.mSendTime, data.mInfo);
                            if (index > 0) {
                                data.mVirtualIndex = index;
                                dialogDb.updateData2(data.getDialogId(), data);
                            }
                        }
                        // The rich-message text index overwrites mVirtualIndex only after the
                        // dialog row has stored its own index.
                        if (SearchSqlBuilder.isSearchableType(data.mType)) {
                            if (!TextUtils.isEmpty(data.mInfo)) {
                                long index = subIndexDb.insertRow(data.mSendTime, data.mInfo);
                                if (index > 0) {
                                    data.mVirtualIndex = index;
                                }
                            }
                            msgIndexDb.insertData(data);
                        }
                    }
                }
                DbUtil.successTransaction(getTransactionLock());
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(getTransactionLock());
            }
        }
        return false;
    }

    /**
     * Same write path as insertList, but gathers every item's UUID, including those whose dialog
     * insert was skipped, and reports them with only the first item's dialog id. onFailed is
     * called on an exception; a null or empty list gets onResult(null, null).
     */
    public boolean insertWithCallback(List<SearchData> list, SearchApi.SearchCallback callback) {
        if (list != null && list.size() > 0) {
            try {
                List<String> uuidList = new ArrayList<>();
                DbUtil.beginTransaction(getTransactionLock());
                for (SearchData data : list) {
                    boolean dialogInsert = dialogDb.insertData(data.getDialogId(), data);
                    if (dialogInsert) {
                        if (!TextUtils.isEmpty(data.mInfo)) {
                            long index = virtualIndexDb.insertRow(data.getDialogId(), data.mSendTime, data.mInfo);
                            if (index > 0) {
                                data.mVirtualIndex = index;
                                dialogDb.updateData2(data.getDialogId(), data);
                            }
                        }
                        if (SearchSqlBuilder.isSearchableType(data.mType)) {
                            if (!TextUtils.isEmpty(data.mInfo)) {
                                long index = subIndexDb.insertRow(data.mSendTime, data.mInfo);
                                if (index > 0) {
                                    data.mVirtualIndex = index;
                                }
                            }
                            msgIndexDb.insertData(data);
                        }
                    }
                    uuidList.add(data.mUUID);
                }
                DbUtil.successTransaction(getTransactionLock());
                if (callback != null) {
                    callback.onResult(list.get(0).getDialogId(), uuidList);
                }
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
                if (callback != null) {
                    callback.onFailed();
                }
            } finally {
                DbUtil.endTransaction(getTransactionLock());
            }
        }
        if (callback != null) {
            callback.onResult(null, null);
        }
        return false;
    }

    /**
     * Closes the two per-dialog wrappers and clears tablesLoaded so the next load rereads the
     * table list; errors are only logged.
     */
    public void release() {
        try {
            if (null != dialogDb) {
                dialogDb.close();
            }
            if (null != virtualIndexDb) {
                virtualIndexDb.close();
            }
            tablesLoaded = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Removes each item's text rows before its data rows, because each text row is found through
     * the virtual index stored in its data row. Items without dialog id or UUID are skipped. When
     * the type stays unknown even after looking up the stored row, the rich-message rows are
     * deleted too. Returns true when the transaction completes.
     */
    public boolean deleteSearchData(List<SearchData> dataList) {
        if (dataList != null && dataList.size() > 0) {
            try {
                DbUtil.beginTransaction(getTransactionLock());
                for (SearchData data : dataList) {
                    if (TextUtils.isEmpty(data.getDialogId()) || TextUtils.isEmpty(data.mUUID)) {
                        continue;
                    }

                    int type = data.mType;
                    if (type <= 0) {
                        type = dialogDb.getMsgType(data.getDialogId(), data.mUUID);
                    }
                    if (type <= 0 || SearchSqlBuilder.isSearchableType(type)) {
                        long virIndex = msgIndexDb.queryVirtualIndex(data.getDialogId(), data.mUUID);
                        subIndexDb.deleteRow(virIndex);
                        msgIndexDb.deleteData(data.getDialogId(), data.mUUID);
                    }

                    long virIndex = dialogDb.getVirtualIndex(data.getDialogId(), data.mUUID);
                    virtualIndexDb.deleteRow(data.getDialogId(), virIndex);
                    dialogDb.deleteData(data.getDialogId(), data.mUUID);
                }
                DbUtil.successTransaction(getTransactionLock());
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                DbUtil.endTransaction(getTransactionLock());
            }
        }
        return false;
    }

    /**
     * With a positive cutoff, removes the dialog's rows before timestampBefore; the virtual
     * indexes are collected before the data rows go, since they are read from them. Otherwise both
     * per-dialog tables are dropped and the rich-message rows are deleted with -1L in place of a
     * cutoff. Returns false only on an exception.
     */
    public boolean deleteDialog(String dialogId, Long timestampBefore) {
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        try {
            DbUtil.beginTransaction(getTransactionLock());
            if (timestampBefore != null && timestampBefore > 0) {
                List<Long> virtualIndexes = dialogDb.getVirtualIndexes(dialogId, timestampBefore);
                if (virtualIndexes != null && virtualIndexes.size() > 0) {
                    virtualIndexDb.deleteRows(dialogId, virtualIndexes);
                }
                dialogDb.deleteBefore(dialogId, timestampBefore);

                List<Long> msgVirtualIndex = msgIndexDb.queryVirtualIndexes(dialogId, timestampBefore);
                subIndexDb.deleteRows(msgVirtualIndex);
                msgIndexDb.deleteByDialog(dialogId, timestampBefore);
            } else {
                dialogDb.dropTable(dialogId);
                virtualIndexDb.dropTable(dialogId);
                List<Long> msgVirtualIndex = msgIndexDb.queryVirtualIndexes(dialogId, -1L);
                subIndexDb.deleteRows(msgVirtualIndex);
                msgIndexDb.deleteByDialog(dialogId, -1L);
            }
            DbUtil.successTransaction(getTransactionLock());
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        } finally {
            DbUtil.endTransaction(getTransactionLock());
        }
        return true;
    }

    public Map<String, String> getDialogTableMap() {
        return dialogDb.getTableNames();
    }

    public Map<String, String> getVirtualIndexMap() {
        return virtualIndexDb.getTableNames();
    }

    /**
     * Builds a count query. A keyword with no other filter uses the match-count form on the
     * dialog's text table alone; otherwise the filtered count takes the data table, plus the text
     * table only when a keyword is given, to fill the builder's placeholders. For example keyword
     * "abc" with every filter null picks the match-count form. The emptiness check uses the raw
     * keyword, not the normalized one.
     */
    public Cursor queryMessages(String dialogId, String keyWord, Long userId, SearchApi.FtsMsgType type, Long startTime, Long endTime) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        String adjustedKeyword = SearchIndex.normalizeKeyword(keyWord);
        SearchSqlBuilder.SqlQuery ftsQuery;
        String sql;
        if (!TextUtils.isEmpty(keyWord)
                && userId == null && type == null && startTime == null && endTime == null) {
            ftsQuery = SearchSqlBuilder.buildMatchCountQuery(adjustedKeyword);
            sql = String.format(ftsQuery.sqlText, virtualIndexDb.getTableName(dialogId));
        } else {
            ftsQuery = SearchSqlBuilder.buildCountQuery(this.userId, adjustedKeyword, userId, type, startTime, endTime);
            if (!TextUtils.isEmpty(keyWord)) {
                sql = String.format(ftsQuery.sqlText, dialogDb.getTableName(dialogId), virtualIndexDb.getTableName(dialogId));
            } else {
                sql = String.format(ftsQuery.sqlText, dialogDb.getTableName(dialogId));
            }
        }

        try {
            // Runs on the secondary handle; the caller owns the returned cursor and must close it.
            // Null on any error.
            return dialogDb.secondaryDb.rawQuery(sql, ftsQuery.argValues);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * The secondary handle, the same object every wrapper was given.
     */
    public SQLiteDatabase getFtsDatabase() {
        return virtualIndexDb.secondaryDb;
    }

    /**
     * The dialog id goes to the builder rather than into a formatted table name, and the user id
     * is parsed to a number.
     */
    public SearchSqlBuilder.SqlQuery buildQuery(String dialogId, List<SearchApi.FtsMsgType> types,
                                                List<Long> senders, List<Long> atUids, Long startTime, Long endTime) {
        return SearchSqlBuilder.buildCountAndIndexQuery(Long.valueOf(this.userId), dialogId, types, senders, atUids, startTime, endTime);
    }

    public SearchSqlBuilder.SqlQuery buildQueryWithText(String dialogId, List<String> keywordList,
                                                        List<SearchApi.FtsMsgType> types, List<Long> senders, List<Long> atUids, Long startTime, Long endTime) {
        return SearchSqlBuilder.buildRichMsgCountQuery(Long.valueOf(this.userId), dialogId, keywordList, types, senders, atUids, startTime, endTime);
    }

    public SQLiteDatabase getReadableDatabase2() {
        return dialogDb.getSecondaryDb();
    }

    public Map<String, String> getDialogTextMap(List<String> dialogIds) {
        Map<String, String> map = new HashMap<>();
        if (dialogIds != null && dialogIds.size() > 0) {
            for (String dialogId : dialogIds) {
                map.put(dialogId, dialogDb.getTableName(dialogId));
            }
        }
        return map;
    }

    public Map<String, String> getVirtualTextMap(List<String> dialogIds) {
        Map<String, String> map = new HashMap<>();
        if (dialogIds != null && dialogIds.size() > 0) {
            for (String dialogId : dialogIds) {
                map.put(dialogId, virtualIndexDb.getTableName(dialogId));
            }
        }
        return map;
    }

    /**
     * The primary handle is the lock object passed to begin, success and end of every transaction
     * in this class.
     */
    public Object getTransactionLock() {
        return dialogDb.getPrimaryDb();
    }

    /**
     * The long named uuid is passed on as a virtual index to getDataByVirtualIndex.
     */
    public SearchData getSearchData(String dialogId, long uuid) {
        SearchData data = dialogDb.getDataByVirtualIndex(dialogId, uuid);
        return data;
    }

    public Cursor query(String dialogId, String keyword, List<SearchApi.FtsMsgType> msgTypes, List<Long> senderList, List<Long> atUidList, Long startTime, Long endTime, Integer limit) {
        return queryFull(dialogId, keyword, msgTypes, senderList, atUidList, startTime, endTime, limit, false);
    }

    /**
     * Creation and upgrade callbacks are empty; the helper is used only to open the keyed
     * SQLCipher file.
     */
    private class FtsOpenHelper extends SQLiteOpenHelper {

        public FtsOpenHelper(Context context, String path, int dbVersion) {
            super(context, path, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    /**
     * Returns null for an empty dialog id, for a dialog SearchApi reports as a search dialog, and
     * for a limit of 0 or below; a null limit passes. A keyword adds the dialog's text table as a
     * second format argument. exceptCombineMessage is handed to the builder.
     */
    public Cursor queryFull(String dialogId, String keyword, List<SearchApi.FtsMsgType> msgTypes, List<Long> senderList, List<Long> atUidList, Long startTime, Long endTime, Integer limit, boolean exceptCombineMessage) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        if (SearchApi.getInstance(Long.valueOf(userId)).isSearchDialog(dialogId)) {
            return null;
        }
        if (limit != null && limit <= 0) {
            return null;
        }
        try {
            SearchSqlBuilder.SqlQuery ftsQuery = SearchSqlBuilder.buildSearchQuery(Long.valueOf(userId), keyword, msgTypes, senderList, atUidList, startTime, endTime, limit, exceptCombineMessage);
            String sql;
            if (!TextUtils.isEmpty(keyword)) {
                sql = String.format(ftsQuery.sqlText, dialogDb.getTableName(dialogId), virtualIndexDb.getTableName(dialogId));
            } else {
                sql = String.format(ftsQuery.sqlText, dialogDb.getTableName(dialogId));
            }
            return dialogDb.secondaryDb.rawQuery(sql, ftsQuery.argValues);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Needs at least one message type, a start time and a positive limit, else null. The
     * rich-message table names are taken with an empty dialog id. Unlike queryMessages, the
     * keyword is normalized before its emptiness check.
     */
    public Cursor queryByMsgIds(List<String> msgUuidList, List<SearchApi.FtsMsgType> msgTypeList, List<Long> senderList, List<Long> atUidList, String keyword, Long startTime, Long endTime, Integer limit) {
        if (msgTypeList == null || msgTypeList.size() <= 0 || startTime == null || limit == null || limit <= 0) {
            return null;
        }
        try {
            keyword = SearchIndex.normalizeKeyword(keyword);
            SearchSqlBuilder.SqlQuery ftsQuery = null;
            ftsQuery = SearchSqlBuilder.buildRichMsgSearchQuery(userId, msgUuidList, msgTypeList,
                    senderList, atUidList, keyword,
                    startTime,
                    endTime, limit);
            String sql;
            if (!TextUtils.isEmpty(keyword)) {
                sql = String.format(ftsQuery.sqlText, msgIndexDb.getTableName(""), subIndexDb.getTableName(""));
            } else {
                sql = String.format(ftsQuery.sqlText, msgIndexDb.getTableName(""));
            }

            return dialogDb.secondaryDb.rawQuery(sql, ftsQuery.argValues);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public Cursor queryByDialog(String dialogId) {
        return dialogDb.queryMediaFirstPerDay(dialogId);
    }

    /**
     * The uuid goes straight to queryFirstPerDay on the dialog table wrapper.
     */
    public Cursor queryByUuid(String uuid) {
        return dialogDb.queryFirstPerDay(uuid);
    }
}
