/*
 * Exercises the database layer by hand rather than through a test framework. runAll currently
 * starts only the concurrent sticker-packet workload. That workload fans 100 tasks over a
 * 20-thread pool. Each task reads the sticker packet table through the shared global session and
 * then queues a five-row insert-or-replace. testMessageConfig drives MessageConfigDb through a
 * fixed sequence of reset, six inserts, an update and a delete, reloading all mappings after each
 * change so the effect of each step can be observed. buildMessage produces a sample RowImMessage
 * whose fields are all derived from the clock.
 */
package com.zenlenix.database;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.config.MessageConfigDb;
import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 测试多线程场景下的数据库访问。
 */

public class DatabaseTest {

    /**
     * Size of the fixed thread pool; with 100 tasks and 20 threads, each thread runs five tasks on
     * average, so several tasks run at once against the same global session.
     */
    private static int threadCount = 20;

    /**
     * Counts submitted tasks, not rows: each task queues five sticker packets, so one run submits
     * 500.
     */
    private static int insertCount = 100;

    private static final String[] dialogNames = new String[]{
        "TestDialog1",
        "TestDialog2",
        "TestDialog3",
        "TestDialog4"
    };

    private static RowImMessage buildMessage() {
        RowImMessage msg = new RowImMessage();
        long now = System.currentTimeMillis();
        msg.setTime(now);
        // Server id and origin id come from two separate nanoTime calls, so they normally differ
        // and neither is tied to the time field.
        msg.setMsgServerId(System.nanoTime());

        msg.setOriginMsgId(System.nanoTime());
        msg.setSubId(0L);
        // The dialog is picked from the current millisecond modulo the four names, e.g. now = 1003
        // gives 1003 % 4 = 3 and "TestDialog4"; messages built within the same millisecond land in
        // the same dialog.
        int i = (int) (now % dialogNames.length);
        msg.setDialogId(dialogNames[i]);

        // The uuid and content share the millisecond suffix, so two messages built in the same
        // millisecond get identical uuids.
        msg.setUuid("uuidTest-" + now);

        msg.setContent("contentSD3" + now);

        return msg;
    }

    private static void testMessageConfig() {
        MessageConfigDb messageConfigDb = new MessageConfigDb("12345", "message_config.db");
        // Reset precedes the six inserts, which use four history keys and two dialogs;
        // history_1984 with dialog13-213 receives two entries with adjacent id ranges 2 to 4 and 4
        // to 6.
        messageConfigDb.resetTable();

        MessageMappingEntry entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog13-213_1";
        entry.idFrom = 2;
        entry.idTo = 4;
        entry.timeFrom = 22;
        entry.timeTo = 444;
        entry.remark = "asdsa";
        messageConfigDb.insertRecord("history_1984", "dialog13-213", entry);

        entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog13-213_2";
        entry.idFrom = 4;
        entry.idTo = 6;
        entry.timeFrom = 232;
        entry.timeTo = 4444;
        entry.remark = "887";
        messageConfigDb.insertRecord("history_1984", "dialog13-213", entry);

        entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog13-213_3";
        entry.idFrom = 2;
        entry.idTo = 4;
        entry.timeFrom = 22;
        entry.timeTo = 444;
        entry.remark = "l;l";
        messageConfigDb.insertRecord("history_1986", "dialog13-213", entry);

        entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog33-553_1";
        entry.idFrom = 2;
        entry.idTo = 4;
        entry.timeFrom = 22;
        entry.timeTo = 444;
        entry.remark = "kk";
        messageConfigDb.insertRecord("history_1984", "dialog33-553", entry);

        entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog33-553_3";
        entry.idFrom = 23;
        entry.idTo = 46;
        entry.timeFrom = 222;
        entry.timeTo = 5444;
        entry.remark = "qwe";
        messageConfigDb.insertRecord("history_1985", "dialog33-553", entry);

        entry = new MessageMappingEntry();
        entry.tableName = "history_message_store_dialog33-553_5";
        entry.idFrom = 2;
        entry.idTo = 4;
        entry.timeFrom = 22;
        entry.timeTo = 444;
        entry.remark = "hj";
        messageConfigDb.insertRecord("history_2008", "dialog33-553", entry);

        // First load, taken after all six inserts and before any change.
        messageConfigDb.loadAllMappings();

        // test update
        entry.idFrom = 3;
        entry.remark = "14123412";
        // updateRecord receives the same object that was inserted last, now with idFrom 3 and a
        // new remark, so it addresses the history_2008 / dialog33-553 row for table
        // history_message_store_dialog33-553_5.
        messageConfigDb.updateRecord("history_2008", "dialog33-553", entry);

        messageConfigDb.loadAllMappings();

        // test delete
        messageConfigDb.deleteRecord("history_2008", "dialog33-553", "history_message_store_dialog33-553_5");

        // The delete names that same _5 table directly instead of passing an entry; this last load
        // reflects the state after it.
        messageConfigDb.loadAllMappings();
    }

    private static void reserved() {
    }

    public static void runAll() {
        runConcurrentInserts();
    }

    public static void runConcurrentInserts() {
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        for (int i = 0; i < insertCount; i++) {
            // The loop index is copied into threadId because the anonymous Runnable may only
            // capture effectively final locals.
            int threadId = i;
            // do insert with threads
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each task first reads all sticker packet rows through the global session, so
                    // reads and queued writes from different tasks interleave.
                    DatabaseHelper.getGlobalSession().getRowStickerPacketDao().queryBuilder().list();
                    LogUtils.debug("dbtest", threadId + "::: queryBuilder done.  ,Thread=" + Thread.currentThread().getName());

                    StickerPacket[] rs = new StickerPacket[5];
                    for (int k = 0; k < 5; k++) {
                        StickerPacket t = new StickerPacket();
                        // The cover URL and the download time come from separate currentTimeMillis
                        // calls, and the five packets built in one task often share the same
                        // value.
                        t.setCoverUrl("name" + System.currentTimeMillis());
                        t.setDownloadTime(System.currentTimeMillis());
                        rs[k] = t;
                    }
                    // The write goes through a new async session, which queues the batch for
                    // background execution, so the log line that follows records submission rather
                    // than a finished write.
                    DatabaseHelper.getGlobalSession().startAsyncSession().insertOrReplaceInTx(StickerPacket.class, rs);
                    LogUtils.debug("dbtest", threadId + "::: insertOrReplaceInTx done.  ,Thread=" + Thread.currentThread().getName());
                }
            });
        }
        // shutdown stops new submissions and lets queued tasks run, but it returns at once, so
        // runConcurrentInserts returns before the tasks finish.
        executor.shutdown();
    }
}
