/*
 * Runs search-index writes and queries for one user on background loops. Writes become typed tasks
 * (1 insert, 2 update, 3 delete, 4 column update, 5 dialog delete, plus callback DataTasks of type
 * 1) queued on a TaskDispatcher. The dispatcher hands batches to a callback that applies them to
 * SearchFtsDb. Queries go to a TaskLoop under a caller tag, and the count, date-map and list
 * queries block the caller on a CountDownLatch until the task's callback fires. Deletions are also
 * recorded in FtsMigrator while its database is open, and release tears everything down.
 */
package com.zenlenix.database.search;

import android.text.TextUtils;

import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.search.data.DialogCountResultBean;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.ftsdb.SearchFtsDb;
import com.zenlenix.database.search.migration.FtsMigrator;
import com.zenlenix.database.search.taskloop.TaskDispatcher;
import com.zenlenix.database.search.taskloop.TaskLoop;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.zenlenix.database.search.tasks.DataTask;
import com.zenlenix.database.search.tasks.KeyedTask;
import com.zenlenix.database.search.tasks.QueryAllDialogCountMapTask;
import com.zenlenix.database.search.tasks.QueryDialogCountTask;
import com.zenlenix.database.search.tasks.QueryExistMsgDateMapTask;
import com.zenlenix.database.search.tasks.QueryListTask;
import com.zenlenix.database.search.tasks.SearchRecord;
import com.zenlenix.database.search.tasks.Task2;
import com.zenlenix.database.search.tasks.WriteTask;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.im.BuildConfig;

public class SearchEngine {
    /**
     * Write queue; also the lock object that makes processWriteTasks run one batch at a time.
     */
    private TaskDispatcher writeLoop;
    /**
     * Query loop built over ftsDb; queries are submitted to it under a caller tag.
     */
    private TaskLoop       queryLoop;
    private SearchFtsDb    ftsDb;
    private String         userId;
    /**
     * Records deletions for migration while its database is open; release closes it first.
     */
    private final FtsMigrator migrator;

    public SearchEngine( String userId) {
        this.writeLoop = null;
        this.queryLoop = null;
        this.userId = userId;
        // The database is created before queryLoop, which receives it.
        this.ftsDb = new SearchFtsDb(userId);
        this.writeLoop = new TaskDispatcher("FtsWriteLoopThread-", new TaskDispatcher.BatchCallback() {
            @Override
            public void onBatch( List<WriteTask> tasks) {
                if (tasks != null && tasks.size() > 0) {
                    List<DataTask> dataTasks = null;
                    List<WriteTask> otherTasks = null;
                    Iterator<WriteTask> iterator = tasks.iterator();

                    while(iterator.hasNext()) {
                        WriteTask task = iterator.next();
                        if (task instanceof DataTask) {
                            if (dataTasks == null) {
                                dataTasks = new ArrayList();
                            }

                            dataTasks.add((DataTask)task);
                        } else {
                            if (otherTasks == null) {
                                otherTasks = new ArrayList();
                            }

                            otherTasks.add(task);
                        }
                    }

                    // Plain writes run before callback inserts, so within one batch any delete or
                    // update is applied before that batch's DataTask items, whatever their queue
                    // order.
                    if (otherTasks != null) {
                        SearchEngine.this.processWriteTasks(otherTasks);
                    }

                    if (dataTasks != null) {
                        SearchEngine.this.processDataTasks(dataTasks);
                    }

                }
            }
        });
        this.queryLoop = new TaskLoop("FtsQuery", 1, this.ftsDb);
        // userId must parse as a decimal long, or Long.valueOf throws NumberFormatException here.
        this.migrator = new FtsMigrator(Long.valueOf(userId));
    }

    /**
     * Holds the writeLoop lock for the whole batch. Types 1 and 3 are applied in bulk first,
     * inserts before deletes, and then types 2, 4 and 5 one by one in queue order. For example,
     * the batch [delete A, update B, insert A] inserts A, deletes A, then updates B.
     */
    private void processWriteTasks( List<WriteTask> tasks) {
        long ms = System.currentTimeMillis();
        synchronized(this.writeLoop) {
            if (tasks.isEmpty()) {
                return;
            }
            try {
                List<SearchData> insertList = null;
                List<SearchData> deleteList = null;

                Iterator<WriteTask> iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    WriteTask task = iterator.next();
                    if (task.type == 1) {
                        if (insertList == null) {
                            insertList = new ArrayList();
                        }
                        insertList.add(((SearchRecord)task).searchData);
                    } else if (task.type == 3) {
                        if (deleteList == null) {
                            deleteList = new ArrayList();
                        }

                        deleteList.add(((SearchRecord)task).searchData);
                    }
                }

                if (insertList != null && insertList.size() > 0) {
                    this.ftsDb.insertList(insertList);
                }

                if (deleteList != null && deleteList.size() > 0) {
                    this.ftsDb.deleteSearchData(deleteList);
                }

                // Second pass: types 1 and 3 are skipped here because the bulk calls already wrote
                // them.
                Iterator<WriteTask> writeIterator = tasks.iterator();

                // The outer loop body runs once: the inner loop drains the iterator, and the break
                // below exits.
                while(true) {
                    while(writeIterator.hasNext()) {
                        WriteTask task = writeIterator.next();
                        switch(task.type) {
                            case 1:
                                break;
                            case 2:
                                this.ftsDb.insert(((SearchRecord)task).searchData);
                                break;
                            case 3:
                                break;
                            case 4:
                                // A column update is wrapped in a one-element list for
                                // insertConverted.
                                ContentRecord contentRecord = (ContentRecord)task;
                                List<ContentRecord.ColumnValues> list = new ArrayList();
                                list.add(contentRecord.values);
                                this.ftsDb.insertConverted(list);
                                break;
                            case 5:
                                KeyedTask keyedTask = (KeyedTask)task;
                                KeyedTask.SearchKey key = keyedTask.key;
                                this.ftsDb.deleteDialog(key.text,  key.id);
                        }
                    }
                    // Debug-only summary: type 1 counts as insert, 2 and 4 as update, 3 and 5 as
                    // delete; for example, types [1, 1, 2, 5] log insert:2, update:1, delete:1.
                    if (BuildConfig.DEBUG) {
                        int src = 0;
                        int update = 0;
                        int delete = 0;
                        Iterator<WriteTask> it = tasks.iterator();

                        while(it.hasNext()) {
                            WriteTask t = (WriteTask)it.next();
                            switch(t.type) {
                                case 1:
                                    ++src;
                                    break;
                                case 2:
                                case 4:
                                    ++update;
                                    break;
                                case 3:
                                case 5:
                                    ++delete;
                            }
                        }

                        String log = "";
                        // maxId is taken from the last type-1 record in queue order.
                        if (insertList != null && insertList.size() > 0) {
                            SearchData last = insertList.get(insertList.size() - 1);
                            log = ", maxId=(" + last.mRowIndex + ", " + last.mVirtualIndex + ")";
                        }

                        DbUtil.logSearchForWrite("search handled " + tasks.size() + " items(insert:" + src + log + ", update:" + update + ", delete:" + delete + "), cost time:" + (System.currentTimeMillis() - ms) + ", items in normalQueue=" + this.writeLoop.getNormalSize() + ", items in lowPriorityQueue=" + this.writeLoop.getBatchSize());
                    }
                    break;
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }
    }

    /**
     * Inserts each DataTask's items together with its listener, outside the writeLoop lock. An
     * exception on one task is logged, and the tasks after it are skipped.
     */
    private void processDataTasks( List<DataTask> tasks) {
        long ms = System.currentTimeMillis();
        if (tasks != null && !tasks.isEmpty()) {
            try {
                Iterator<DataTask> iterator = tasks.iterator();

                while(iterator.hasNext()) {
                    DataTask task = iterator.next();
                    this.ftsDb.insertWithCallback(task.results, task.listener);
                    // The debug sum covers every type-1 task in the list and is logged again after
                    // each task; three tasks of 5 items each log 15 three times.
                    if (BuildConfig.DEBUG) {
                        int sum = 0;
                        Iterator<DataTask> it = tasks.iterator();

                        while(it.hasNext()) {
                            DataTask t = it.next();
                            if (t.type == 1) {
                                sum += t.results != null ? t.results.size() : 0;
                            }
                        }

                        DbUtil.logSearchForWrite("search batch handled " + sum + ", items in normalQueue=" + this.writeLoop.getNormalSize() + ", items in lowPriorityQueue=" + this.writeLoop.getBatchSize());
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Dropped silently when the dialog id, UUID or column is empty; value may be any object,
     * including null.
     */
    public void addContentRecord( String dialogId,  String uuid,  String column,  Object value, boolean lowPriority) {
        if (!TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(column)) {
            ContentRecord record = new ContentRecord(4, dialogId, uuid, column, value);
            this.writeLoop.add(record, lowPriority);
        }
    }

    public void addSearchRecord(SearchData searchData, boolean isLowPriorityData) {
        SearchRecord searchRecord = new SearchRecord(1, searchData);
        this.writeLoop.add(searchRecord, isLowPriorityData);
    }

    /**
     * Queues one type-1 record per item, each taking the bulk insert path; a null list throws
     * NullPointerException.
     */
    public void addSearchRecords(List<SearchData> list, boolean isLowPriorityData) {
        Iterator<SearchData> iterator = list.iterator();

        while(iterator.hasNext()) {
            SearchData data = iterator.next();
            SearchRecord searchRecord = new SearchRecord(1, data);
            this.writeLoop.add(searchRecord, isLowPriorityData);
        }

    }

    /**
     * Always normal priority; for a null or empty list no task is queued, so the listener is never
     * called.
     */
    public void addDataTask( List<SearchData> list,  SearchApi.SearchCallback listener) {
        if (list != null && list.size() > 0) {
            DataTask task = new DataTask(1, list, listener);
            this.writeLoop.add(task, false);
        }
    }

    /**
     * Cancels query-loop work filed under taskId, the key that queries are submitted with as from.
     */
    public void cancel( String taskId) {
        this.queryLoop.cancel(taskId);
    }

    public void deleteSearchRecord(SearchData searchData, boolean isLowPriorityData) {
        SearchRecord searchRecord = new SearchRecord(3, searchData);
        this.writeLoop.add(searchRecord, isLowPriorityData);
        // The migrator record carries the dialog id and UUID with no time, unlike deleteDialog.
        if (migrator.isDatabaseOpen()) {
            migrator.recordDeletedMsg(searchData.getDialogId(), searchData.mUUID, null);
        }
    }

    public void deleteDialog( String dialogId, Long lowerTime) {
        KeyedTask task = new KeyedTask(5, dialogId, lowerTime);
        this.writeLoop.add(task, false);
        if (migrator.isDatabaseOpen()) {
            // The queued task keeps lowerTime as given, but a null value is recorded for the
            // migrator as Long.MAX_VALUE.
            migrator.recordDeletedMsg(dialogId, null, lowerTime == null ? Long.MAX_VALUE : lowerTime);
        }
    }

    public void queryDialogCounts(long ownerId,  String from,  String key,  List<String> dialogIds, Long lowerTime, Long upperTime, List<Long> senderIds, List<Long> escapedIds, List<SearchApi.FtsMsgType> msgType, Task2.CompleteCallback<List<DialogCountResultBean>> listener) {
        QueryAllDialogCountMapTask task = new QueryAllDialogCountMapTask(ownerId, key, dialogIds, lowerTime, upperTime, senderIds, escapedIds, msgType, listener);
        // The task id and the submit key are both from, the key that cancel takes.
        task.taskId = from;
        this.queryLoop.submit(from, task);
    }

    /**
     * Blocking wrapper: either callback releases the latch, so the call returns once the task
     * reports. ret starts at 0, so onError yields 0; an interrupt is logged, and the value held at
     * that moment is returned.
     */
    public long countByDialog( String from,  String dialogId,  String key, Long lowerTime, SearchApi.FtsMsgType msgType, Long upperTime, Long senderId) {
        final Long[] ret = new Long[]{0L};
        final CountDownLatch lock = new CountDownLatch(1);
        QueryDialogCountTask task = new QueryDialogCountTask(dialogId, key, msgType, lowerTime, upperTime, senderId, null, new Task2.Callback2<Long>() {
            @Override
            public void onSuccess( Long result) {
                ret[0] = result;
                lock.countDown();
            }

            @Override
            public void onError() {
                lock.countDown();
            }
        });
        task.taskId = from;
        this.queryLoop.submit(from, task);

        try {
            lock.await();
        } catch (InterruptedException ex) {
            LogUtils.logException(ex);
        }

        DbUtil.logSearchForQuery("getCountByDialogSync returns size: " + (ret[0] != null ? ret[0] : 0) + ", key=" + key);
        return ret[0];
    }

    public void updateSearchRecord(SearchData searchData, boolean isLowPriorityData) {
        SearchRecord searchRecord = new SearchRecord(2, searchData);
        this.writeLoop.add(searchRecord, isLowPriorityData);
    }

    /**
     * Returns null for an empty dialog id, and an empty map when the task reports an error,
     * because ret starts with a new HashMap.
     */
    public Map<String, MsgBeanForTime> queryMsgExistDateMap( String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        final Map<String, MsgBeanForTime>[] ret = new Map[]{new HashMap()};
        final CountDownLatch lock = new CountDownLatch(1);
        QueryExistMsgDateMapTask task = new QueryExistMsgDateMapTask(dialogId, new Task2.Callback2<Map<String, MsgBeanForTime>>() {
            @Override
            public void onSuccess( Map<String, MsgBeanForTime> result) {
                ret[0] = result;
                lock.countDown();
            }

            @Override
            public void onError() {
                lock.countDown();
            }
        });
        // Submitted under a null key rather than a caller tag.
        this.queryLoop.submit((String)null, task);

        try {
            lock.await();
        } catch (InterruptedException ex) {
            LogUtils.logException(ex);
        }

        DbUtil.logSearchForQuery("queryMsgExistDateMap returns size: " + (ret[0] != null ? ret[0].size() : 0) + ", dialogId=" + dialogId);
        return ret[0];
    }

    /**
     * Uses the same latch pattern as countByDialog, but ret starts as null, so an error, or an
     * interrupt before completion, returns null rather than an empty list.
     */
    public List<SearchData> searchInternal( String from,  List<String> dialogIds,  String key,  List<SearchApi.FtsMsgType> msgType,  List<Long> senderIds,  List<Long> escapedIds, Long lowerTime, Long upperTime,  Integer limit) {
        final List[] ret = new List[]{null};
        final CountDownLatch lock = new CountDownLatch(1);
        QueryListTask task = new QueryListTask(dialogIds, key, msgType, senderIds, escapedIds, lowerTime, upperTime, limit, new Task2.Callback2<List<SearchData>>() {
            @Override
            public void onSuccess( List<SearchData> result) {
                ret[0] = result;
                lock.countDown();
            }

            @Override
            public void onError() {
                lock.countDown();
            }
        });
        this.queryLoop.submit(from, task);

        try {
            lock.await();
        } catch (InterruptedException ex) {
            LogUtils.logException(ex);
        }

        DbUtil.logSearchForQuery("queryWithTimeSync returns size: " + (ret[0] != null ? ret[0].size() : 0) + ", key=" + key);
        return (List)ret[0];
    }

    /**
     * The migrator is closed and both loops, which use the database, are stopped before ftsDb is
     * released and nulled.
     */
    public void release() {
        if (this.migrator != null){
            this.migrator.close();
        }

        if (this.writeLoop != null) {
            this.writeLoop.stop();
        }

        if (this.queryLoop != null) {
            this.queryLoop.shutdown();
        }

        if (this.ftsDb != null) {
            // Nulling after release makes a second release call skip this step.
            this.ftsDb.release();
            this.ftsDb = null;
        }

        this.userId = null;
    }
}
