/*
 * Runs one message query on the search database for a dialog, with a keyword and optional type,
 * time range and sender filters, and reports a single number from it through the callback. That
 * number is the first column of the first row, and stays 0 when the query yields no row. A missing
 * database, a missing readable database, or cancellation before the start reports onError.
 * Cancellation after the query returns without calling the callback at all.
 */
package com.zenlenix.database.search.tasks;

import android.database.Cursor;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.search.tasks.Task2.Callback2;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

public class QueryDialogCountTask extends SearchTask<Long> {

    public QueryDialogCountTask(String key,
                                String dialogId,
                                SearchApi.FtsMsgType ftsMsgType,
                                Long startTime,
                                Long endTime,
                                Long senderId,
                                Integer limit,
                                Callback2<Long> callback) {
        super(key, null, dialogId, ftsMsgType, startTime, endTime, senderId, limit, callback);
    }

    @Override
    public void execute(SearchFtsDb ftsDb) {
        if (ftsDb == null || ftsDb.getReadableDatabase2() == null || cancelled) {
            if (callback != null) callback.onError();
            return;
        }

        try {
            DbUtil.logSearchForQuery("******************* QueryDialogCountTask start, key=" + filter + " *******************");
            long queryStart = System.currentTimeMillis();

            Long result = 0L;
            Cursor cursor = ftsDb.queryMessages(keyword, filter,
                    startTime, msgType, endTime, senderId);
            if (cursor != null) {
                try {
                    // Returning here still closes the cursor in the finally block, but no callback
                    // fires, so the caller gets neither onSuccess nor onError.
                    if (cancelled) return;
                    if (cursor.moveToFirst()) {
                        long queryEnd = System.currentTimeMillis();
                        DbUtil.logSearchForQuery("QueryDialogCountTask() 1 --- query cost:" + (queryEnd - queryStart));

                        // cancelled after the query: finish without reporting
                        if (cancelled) return;
                        result = cursor.getLong(0);
                        DbUtil.logSearchForQuery("QueryDialogCountTask() 2 --- read cost:" + (System.currentTimeMillis() - queryEnd));
                    }
                } catch (Exception e) {
                    // A read failure is only logged and execution carries on, so onSuccess still
                    // runs with 0 unless the value was already read.
                    LogUtils.logException(e);
                } finally {
                    cursor.close();
                }
            }
            DbUtil.logSearchForQuery("QueryDialogCountTask() 3 --- total cost:" + (System.currentTimeMillis() - queryStart));
            if (callback != null) callback.onSuccess(result);
        } catch (Exception e) {
            LogUtils.logException(e);
            if (callback != null) callback.onError();
        }
    }

}
