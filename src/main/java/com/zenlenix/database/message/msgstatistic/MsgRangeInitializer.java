/*
 * Builds the per-user message-range store from the message ids already in the database. initRanges
 * reads the message_id column of every message table and gathers each table's ids. It then queues
 * one saveRanges task per table on a single-thread executor, so tables are saved one after
 * another, after initRanges has returned. saveRanges posts a progress tip to the search store and
 * collapses the sorted ids into ranges of consecutive ids, stored through MsgRangeManager.
 */
package com.zenlenix.database.message.msgstatistic;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.R;
import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgRangeInitializer {


    /**
     * This counter is static, so all instances share it. Each initRanges call resets it to 1,
     * and it is incremented once per saveRanges call.
     */
    static int progress = 1;
    /**
     * Table count shown in the progress tip, set before any task is queued.
     */
    private int totalTables = 0;
    private void saveRanges(final long userId, final String tableName, List<Long> ids, MessageSearchStore messageSearchStore) {

        // Appends the counter to the initializing text, giving "(2/5)" for the second table saved
        // out of five.
        String progressTip = BaseApplication.getInstance().getResources().getString(R.string.initializing) + "("+ progress++ +"/"+totalTables+")";
        messageSearchStore.addKeyword(progressTip);

        if(!TextUtils.isEmpty(tableName) && ids != null && ids.size() > 0) {
            // collapse the sorted ids into ranges of consecutive ids
            Collections.sort(ids);
            long startId = ids.get(0);
            long endId = 0l;
            // Ids 3,4,5,9,10 add the range 3–5 when 9 breaks the run; the run 9–10 is added after
            // the loop.
            for (int i = 1; i < ids.size(); i++) {
                long currentId = ids.get(i);
                if (currentId != ids.get(i - 1) + 1) {
                    endId = ids.get(i - 1);
                    MsgRangeManager.getInstance(userId).addRange(tableName, new MessageRange2(startId, endId));
                    startId = ids.get(i);
                    continue;
                }
            }

            // The final run is added here; a single id such as 7 gives the range 7–7. Ranges with
            // non-positive ids are rejected by addRange anyway.
            if (startId > 0) {
                endId = ids.get(ids.size() - 1);
                MsgRangeManager.getInstance(userId).addRange(tableName, new MessageRange2(startId, endId));
            }

            MsgRangeManager.getInstance(userId).dumpRanges(tableName);
        }

    }

    /**
     * synchronized serializes whole calls on this instance, but it covers only the reading and
     * queuing; saving continues after return.
     */
    public synchronized void initRanges(final Long userId, final MessageSearchStore messageSearchStore) {

        String sqlListDatas = BaseApplication.getInstance().getResources().getString(R.string.initializing);
        messageSearchStore.addKeyword(sqlListDatas);

        RowImMessageDao.getInstance(userId);
        RowImMessageDao dao = RowImMessageDao.getInstance(userId);
        List<String> columns = new ArrayList<>();
        columns.add("message_id");
        Map<String, List<Cursor>> cursors = dao.queryAllMessage(columns, true);

        if (cursors != null) {
            // The engine must exist before saveRanges runs, since addRange returns false while it
            // is null.
            MsgRangeManager.getInstance(userId).ensureEngine();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            totalTables = cursors.size();
            // Reset here so the tip counts from 1 for this pass.
            progress = 1;
            for (Map.Entry<String, List<Cursor>> subCursors : cursors.entrySet()) {
                List<Cursor> realCursors = subCursors.getValue();
                final String tableName = subCursors.getKey();
                final List<Long> ids = new ArrayList<Long>();

                for (Cursor c : realCursors) {
                    try {
                        // Any exception while reading ends this cursor's read and is logged; ids
                        // already read are kept, and the cursor is closed in finally.
                        c.moveToFirst();
                        do {
                            long cId = c.getLong(0);
                            ids.add(cId);
                        } while (c.moveToNext());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
                // tableName and ids are captured per table; the task runs later on the executor
                // thread.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveRanges(userId, tableName, ids, messageSearchStore);
                    }
                });
            }
            // Shutdown refuses new submissions but lets already queued tasks finish.
            executorService.shutdown();
        }
    }

}
