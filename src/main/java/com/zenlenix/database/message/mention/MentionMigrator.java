/*
 * Resumes or starts a background migration of stored messages for one user, with progress kept as
 * JSON in preferences keyed by user id. The constructor loads that progress, or builds it from the
 * dialog-table mapping and saves it. Unless the progress is marked finished, it schedules
 * runMigration after a delay on a named executor. runMigration walks dialogs and their tables, and
 * migrateTable pages each table in batches through the callback to be processed and saved.
 * Progress is rewritten after every batch, so an interrupted run resumes from the last saved
 * position.
 */
package com.zenlenix.database.message.mention;

import android.text.TextUtils;

import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.message.config.MessageMappingEntry;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Migrates stored messages table by table through a callback in the background,
 * persisting the migration progress after every batch.
 */
public class MentionMigrator{

    private static final String MIG_THREAD_NAME = "mention_mig_thread";
    /**
     * Rows read per query; a batch shorter than this marks the table as fully migrated.
     */
    private static final int BATCH_SIZE = 30;
    /**
     * Hooks called per batch: process receives the wrapped rows and its returned list is what gets
     * saved, and updateLastId gets the first message of the first non-empty processed batch in
     * each dialog.
     */
    public static interface MigrationCallback {
        List<MessageWrapper> process(List<MessageWrapper> originMsgList);
        boolean saveMessages(List<MessageWrapper> wrappedMsgList);
        void updateLastId(RowImMessage lastMsg);
    }

    /**
     * Progress state read when scheduling and changed by the migration thread, re-serialized to
     * preferences after every batch.
     */
    private MentionMigInfo migInfo;
    private long userId;
    private MigrationCallback callback;
    private int delayMs = 3000; // delay before the migration starts; 10 seconds on first init

    public MentionMigrator(long uid, Map<String, List<MessageMappingEntry>> mapping, MigrationCallback callback) {
        this.userId = uid;
        this.callback = callback;
        initMigration(mapping);
    }

    private void initMigration(final Map<String, List<MessageMappingEntry>> mapping) {
        final String migInfoStr = SpUtil.getMentionMigInfo(userId);
        // No saved progress means a first run for this user: progress is built from the mapping
        // and persisted at once, so a later construction restores it instead of rebuilding.
        if(TextUtils.isEmpty(migInfoStr)){
            migInfo = new MentionMigInfo();
            migInfo.initDataFromDialogTables(mapping);
            SpUtil.setMentionMigInfo(userId, migInfo.getJsonStr());
            log("First time init and save migInfo : " + migInfo.getJsonStr());
            delayMs = 10000;
        }else {
            migInfo = MentionMigInfo.createFromJsonStr(migInfoStr);
            log("Build migInfo obejct from sp : " + migInfoStr);
        }

        // Nothing is scheduled once the progress is marked finished.
        if(migInfo.mHasFinish) return;
        ExecutorsManager.preloadExecutor(MIG_THREAD_NAME, 1);
        // The delay runs on the background handler, then the work is handed to the executor named
        // by MIG_THREAD_NAME; any exception from runMigration is logged rather than propagated.
        ApplicationUtil.postToBgDelayed(new Runnable() {
            @Override
            public void run() {
                ExecutorsManager.submitSingleRunnable(MIG_THREAD_NAME, new Runnable() {
                    @Override
                    public void run() {
                        try{
                            runMigration();
                        }catch (Exception e){
                            LogUtils.logException(e);
                        }
                    }
                });
            }
        }, delayMs);
    }


    /**
     * Wraps each row with the same fixed arguments; a null list yields null and an empty list an
     * empty one.
     */
    private List<MessageWrapper> wrapMessages(List<RowImMessage> msgList){
        if(msgList != null){
            List<MessageWrapper> wrappedList = new ArrayList<>();
            for(RowImMessage e : msgList){
                wrappedList.add(new MessageWrapper(0L, e, true));
            }
            return wrappedList;
        }
        return null;
    }

    private void runMigration(){
        List<MentionMigInfo.MentionMigDialogInfo> migDialogList = migInfo.getMigTableList();
        if(migDialogList != null){
            for(MentionMigInfo.MentionMigDialogInfo deta : migDialogList) {
                String dialogId = deta.dialogId;
                List<MentionMigInfo.MentionMigTableInfo> tableInfoList = deta.mMigTableList;
                log("\n-------------------------- start dialog: " + dialogId + "----------------------------");
                if (tableInfoList != null) {
                    // Reset for each dialog, so updateLastId fires at most once per dialog, for
                    // the first table that yields processed messages; migrateTable returns the
                    // flag so later tables see it.
                    boolean lastIdUpdated = false; // init Status
                    for (MentionMigInfo.MentionMigTableInfo stData : tableInfoList) {
                        lastIdUpdated = migrateTable(dialogId, stData.mTableName, stData.mStartMaxId, lastIdUpdated);
                    }
                }
            }
            log("------------------------ Migration Done --------------------------");
        }
    }

    private void log(final String s) {
        LogUtils.error("MentionMig", s);
    }

    /**
     * return lastIdUpdated;
     */
    private boolean migrateTable(final String dialogId, final String tableName, long startMaxSrvId, boolean lastIdUpdated) {
        List<RowImMessage> oriMsgList;
        List<MessageWrapper> wrapList = null;
        boolean moreData = true;

        while(moreData){
            // An empty dialog id or table name ends the loop before any query, leaving that
            // table's saved progress untouched.
            if(TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(tableName)) break;
            oriMsgList = RowImMessageDao.getInstance(userId).querySpecifyTableMsgs(dialogId, tableName, startMaxSrvId, BATCH_SIZE);

            if(oriMsgList != null && oriMsgList.size() > 0) {
                wrapList = callback.process(wrapMessages(oriMsgList));
                if(wrapList !=null && wrapList.size() > 0) {
                    callback.saveMessages(wrapList);
                    if(!lastIdUpdated){
                        callback.updateLastId(wrapList.get(0).getMessage());
                        log("---- Update LastId:" + wrapList.get(0).getMessage().getMsgServerId() + " From: " + dialogId + " -----");
                        lastIdUpdated = true;
                    }
                }
            }

            // The table suffix is taken from the last underscore, inclusive: a table named msg_12
            // logs as no-_12.
            log("\n" + "Migrating table: no-" + (tableName.contains("_") ? tableName.substring(tableName.lastIndexOf("_")) : "unkonwnNo")
                    + "\nFromMsgId:" + startMaxSrvId
                    + "\nOriMsgNum:" + (oriMsgList != null ? oriMsgList.size() : 0)
                    + "\nMenMsgNum:" + (wrapList != null ? wrapList.size() : 0));

            // A full batch means more rows may follow, so the last row's server id becomes the
            // next query start and is recorded; 30 rows ending at id 5000 resume from 5000. A
            // shorter batch removes the table from the progress and stops.
            if(oriMsgList != null && oriMsgList.size() >= BATCH_SIZE){
                startMaxSrvId = oriMsgList.get(oriMsgList.size()-1).getMsgServerId(); // compute next loop update
                migInfo.updateTableInfo(dialogId, tableName, startMaxSrvId);
            }else {
                migInfo.removeTable(dialogId, tableName);
                moreData = false; // complete
            }
            // Persisting after every batch lets a restart continue from the recorded position.
            SpUtil.setMentionMigInfo(userId, migInfo.getJsonStr());

            try{
                // Short pause between batches; an interrupt becomes a RuntimeException, which the
                // executor task catches and logs, ending the whole run.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return lastIdUpdated;
    }

}
