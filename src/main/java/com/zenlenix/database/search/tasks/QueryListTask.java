/*
 * Runs a message search and returns the matching rows as a list of SearchData. The constructor
 * picks a path. A single dialog id searches that dialog. Otherwise a non-empty type list searches
 * across dialogs, and anything else is rejected right away. execute dispatches on that choice, and
 * each handler runs one query, converts the cursor, closes it and reports through the callback.
 */
package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchSqlBuilder;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.search.tasks.Task2.Callback2;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.List;

/**
 * Searches a single dialog, or across dialogs by message type.
 */
public class QueryListTask extends QueryTask<List<SearchData>> {

    /**
     * Set once in the constructor to MODE_SINGLE or MODE_MULTI, since the constructor throws in
     * every other case.
     */
    private int mode = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;

    public QueryListTask(List<String> dialogIds,
                         String match,
                         List<SearchApi.FtsMsgType> msgTypes,
                         List<Long> senderIds,
                         List<Long> dialogSubIds,
                         Long startTime,
                         Long endTime,
                         Integer limit,
                         Callback2<List<SearchData>> callback) {
        super(dialogIds, match, msgTypes, senderIds, dialogSubIds, startTime, endTime, limit, callback);
        // A single dialog id takes priority, so one id plus some types still takes the
        // single-dialog path. Two ids with types go multi, while two ids with no types, or null
        // for both, throw.
        if (dialogIds != null && dialogIds.size() == 1) {
            mode = MODE_SINGLE;
        } else if (msgTypes != null && msgTypes.size() > 0) {
            mode = MODE_MULTI;
        } else {
            throw new RuntimeException("bad params");
        }
    }

    /**
     * Passes every filter, including the whole dialog id list, to one query across dialogs. A null
     * cursor is reported as an error, not as an empty list.
     */
    private void handleRichMsgTableQuery(SearchFtsDb ftsDb) {
        long queryStart = System.currentTimeMillis();
        DbUtil.logSearchForQuery("******************* QueryListTask (handleRichMsgTableQuery) start: key=" + keyword
                + ", startTime=" + startTime + " *******************");
        net.sqlcipher.Cursor cursor = null;
        try {
            cursor = ftsDb.queryByMsgIds(dialogIds, msgTypes, senderIds, chatIds, keyword, startTime, endTime, limit);
            if (cursor != null) {
                DbUtil.logSearchForQuery("QueryListTask (handleRichMsgTableQuery) 1 --- query cost:" + (System.currentTimeMillis() - queryStart));
                List<SearchData> list = SearchSqlBuilder.readSearchDataList(cursor);
                DbUtil.logSearchForQuery("QueryListTask (handleRichMsgTableQuery) 3 --- total cost:" + (System.currentTimeMillis() - queryStart));
                if (callback != null) callback.onSuccess(list);
            } else {
                if (callback != null) callback.onError();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            if (callback != null) callback.onError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queries only the first dialog id and parses the rows with that id, so each SearchData is
     * tied to its dialog.
     */
    private void handleSingleDialogTableQuery(SearchFtsDb ftsDb) {
        long queryStart = System.currentTimeMillis();
        DbUtil.logSearchForQuery("******************* QueryListTask (handleSingleDialogTableQuery) start: key=" + keyword
                + ", startTime=" + startTime + " *******************");
        if (dialogIds == null || dialogIds.size() <= 0) {
            if (callback != null) {
                callback.onError();
            }
        }
        final String dialogId = dialogIds.get(0);
        net.sqlcipher.Cursor cursor = null;
        try {
            cursor = ftsDb.query(dialogId, keyword, msgTypes, senderIds, chatIds, startTime, endTime, limit);
            if (cursor != null) {
                DbUtil.logSearchForQuery("QueryListTask (handleSingleDialogTableQuery) 1 --- query cost:" + (System.currentTimeMillis() - queryStart));
                List<SearchData> list = SearchSqlBuilder.readDialogSearchData(dialogId, cursor);
                DbUtil.logSearchForQuery("QueryListTask (handleSingleDialogTableQuery) 3 --- total cost:" + (System.currentTimeMillis() - queryStart));
                if (callback != null) callback.onSuccess(list);
            } else {
                if (callback != null) callback.onError();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            if (callback != null) {
                callback.onError();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void execute(SearchFtsDb ftsDb) {
        if (ftsDb == null || cancelled) {
            if (callback != null) callback.onError();
            return;
        }

        // MODE_MULTI has no break, but it falls into the empty default branch, so nothing else
        // runs.
        switch (mode) {
            case MODE_SINGLE:
                handleSingleDialogTableQuery(ftsDb);
                break;
            case MODE_MULTI:
                handleRichMsgTableQuery(ftsDb);
            default:
                break;
        }
    }
}
