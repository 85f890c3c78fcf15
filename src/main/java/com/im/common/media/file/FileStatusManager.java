/*
 * Keeps the set of file ids marked invalid, held in memory and mirrored in the current user's file
 * database. The singleton's constructor starts three things: a background load of stored ids into
 * the list, a bus subscription that marks each id arriving as a NamedFlag payload, and a delayed
 * purge of records older than one month. Marking adds the id to memory at once and writes its
 * record on a task thread. Lookups read only the memory list, so an id stored in an earlier
 * session is reported only after the load finishes. The list is guarded by the instance monitor.
 */
package com.im.common.media.file;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.FileInvalid;
import com.zenlenix.greendaogen.RowFileInvalidDao;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.EventBus;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class FileStatusManager {

    /**
     * 失效的文件id（内存缓存）
     */
    private List<String> invalidFileIds;

    private static final String TAG = "c";

    /**
     * 删除早于指定时间的失效文件记录（数据库对应记录）
     *
     * @param timeMills 小于该时间戳
     */
    private void deleteOverdueRecords(long timeMills) {
        // The DAO is fetched on each call from the signed-in user's file session, so rows are
        // purged for whoever is current when the task runs.
        AbstractDao dao = DatabaseHelper.getUserSession(CurrentUser.getUserId(),
                DatabaseHelper.DBCategory.file.name()).getRowFileInvalidDao();
        // The comparison is strictly less than, so a row stamped exactly at the cutoff survives.
        // Only database rows go; the memory list keeps those ids for the life of this instance.
        List<FileInvalid> list = dao.queryBuilder().where(
                RowFileInvalidDao.Properties.Timestamp.lt(timeMills)).list();
        dao.deleteInTx(list);
    }

    /**
     * 延迟删除、清理一个月前的无效file id
     */
    private void scheduleDeleteOverdue() {
        class FileInvalidDelTask extends TaskRunner.ThreadTask {
            @Override
            public void onInterrupted(Object param) {
                LogUtils.error(TAG, "deleteDBOverdue onInterrupted ");
            }

            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // Calendar clamps the day when stepping back a month, e.g. a run on March 31 gives
                // a cutoff on the last day of February at the same time of day.
                calendar.add(Calendar.MONTH, -1);
                long timeMills = calendar.getTimeInMillis();
                deleteOverdueRecords(timeMills);
                LogUtils.error(TAG, "deleteDBOverdue complete ");
            }
        }

        FileInvalidDelTask task = new FileInvalidDelTask();
        task.setName("deleteDBOverdue");
        // 2 * 60 * 1000 = 120000 ms, so the purge starts two minutes after the manager is built.
        task.delayStart(2 * 60 * 1000);
    }

    private static class SingletonHolder {
        /**
         * Built when getInstance first touches the holder class, and class initialization makes
         * that happen once.
         */
        private final static FileStatusManager instance = new FileStatusManager();
    }

    public static FileStatusManager getInstance() {
        return SingletonHolder.instance;
    }

    private FileStatusManager() {
        // The load runs asynchronously, so a bus event may mark ids before it completes;
        // loadInvalidFiles merges rather than replaces for that reason.
        readDataFromDbAsync();
        subscribeInvalidFileEvent();
        scheduleDeleteOverdue();
    }

    private void insertRecord(FileInvalid invali) {
        DatabaseHelper.getUserSession(CurrentUser.getUserId(), DatabaseHelper.DBCategory.file.name()).getRowFileInvalidDao().insert(invali);
    }

    private void insertFileRecord(String path) {
        FileInvalid invali = new FileInvalid();
        invali.setPath(path);
        // Insert time, which the monthly purge compares against.
        invali.setTimestamp(System.currentTimeMillis());
        insertRecord(invali);
    }

    private void loadInvalidFiles() {
        AbstractDao dao = DatabaseHelper.getUserSession(CurrentUser.getUserId(), DatabaseHelper.DBCategory.file.name()).getRowFileInvalidDao();
        List<FileInvalid> list = dao.queryBuilder().list();
        // An empty table leaves the list null, which isInvalidFile treats as no invalid ids.
        if (list == null || list.isEmpty()) {
            LogUtils.error(TAG, "readDataFromDB list is empty!!!");
            return;
        }
        // The query runs outside the lock, so marks and lookups are not blocked during the read;
        // only the merge is locked.
        synchronized (this) {
            if (invalidFileIds == null) {
                invalidFileIds = new ArrayList<>();
            }
            // Merge with ids marked while the load was running, so none are lost.
            for (FileInvalid invalid : list) {
                if (!invalidFileIds.contains(invalid.getPath())) {
                    invalidFileIds.add(invalid.getPath());
                }
            }
        }
    }

    //异步从数据库读取失效文件id
    private void readDataFromDbAsync() {
        class FileInvalidReadTask extends TaskRunner.TaskCallback {

            public FileInvalidReadTask(Object taskId) {
                super(taskId);
            }

            @Override
            public void onInterrupted(Object taskData) {
                LogUtils.error(TAG, "readDataFromDBSync fail onInterrupted " + taskData);
            }

            @Override
            public void onResult(Object result) {
                LogUtils.error(TAG, "readDataFromDBSync success");
            }

            @Override
            public Object run(Object inputData) {
                loadInvalidFiles();
                return null;
            }
        }
        FileInvalidReadTask task = new FileInvalidReadTask(null);
        task.setName("readDataFromDBSync");
        TaskRunner.execute(task);
    }

    private void subscribeInvalidFileEvent() {
        EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event action) {
                Object data = action.payload;
                // Any other payload type is ignored; the flag's name is taken as the file id.
                if (data instanceof MessageEventData.NamedFlag) {
                    MessageEventData.NamedFlag namedFlag = (MessageEventData.NamedFlag) data;
                    markInvalidFile(namedFlag.name);
                }
            }

            @Override
            public void onObserverException(String errMsg) {
                LogUtils.error(TAG, "event observer exception " + errMsg);
            }
        };
        String observerKey = EventBus.makeKey(FileStatusManager.class, "registerEventObserver");
        EventBus.getInstance().subscribe(MessageEventData.NamedFlag.class.getName(), observerKey,
                true, eventObserver);
    }

    private void saveToDb(final String path) {
        class SaveDbTask extends TaskRunner.TaskCallback {

            public SaveDbTask(Object taskId) {
                super(taskId);
            }

            @Override
            public void onInterrupted(Object taskData) {
                LogUtils.error(TAG, "saveToDB fail onInterrupted " + taskData);
            }

            @Override
            public void onResult(Object result) {
                LogUtils.debug(TAG, "saveToDB success");
            }

            @Override
            public Object run(Object inputData) {
                // Runs off the caller's thread, after markInvalidFile has already released its
                // lock.
                insertFileRecord(path);
                return null;
            }
        }
        SaveDbTask task = new SaveDbTask(null);
        task.setName("saveToDB");
        TaskRunner.execute(task);
    }

    /**
     * Empty or null ids are ignored. The id enters memory before the database write is queued, so
     * isInvalidFile returns true immediately.
     */
    private synchronized void markInvalidFile(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        LogUtils.debug(TAG, "setInvalidFile fileId = " + fileId);
        if (invalidFileIds == null) {
            invalidFileIds = new ArrayList<>();
        }
        if (invalidFileIds.contains(fileId)) {
            return;
        }
        //内存级
        invalidFileIds.add(fileId);
        //本地化
        saveToDb(fileId);
    }

    /**
     * The body only logs; reaching it needs getInstance, which builds the manager on first use.
     */
    public void init() {
        LogUtils.debug(TAG, "===FileStatusManager init===");
    }

    public boolean isInvalidFile(String fileId) {
        synchronized (this) {
            // Scanned under the lock because marks and the load change the list from other
            // threads.
            List<String> ids = invalidFileIds;
            if (ids == null || ids.isEmpty()) {
                return false;
            }
            for (String invalidId : ids) {
                if (TextUtils.equals(fileId, invalidId)) {
                    return true;
                }
            }
            return false;
        }
    }
}
