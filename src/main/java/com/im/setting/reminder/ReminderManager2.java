/*
 * Keeps one user's reminders in an in-memory cache, persists them with greenDAO, pushes local
 * changes to the server and raises notifications when reminders fall due. The constructor
 * registers a minute-tick receiver and a TCP-connected subscriber, then loads the database on a
 * background task; dbReady stays false until that load or wipe finishes. Local add, update and
 * delete calls mark cached items needSync or needWriteDb and wake a sync thread, which sends them
 * to the server in one batch and writes them to the database. Remote changes enter through
 * updateReminderFromNet, which skips echoes of recent local deletions using a small persisted LRU.
 * Each minute tick moves due active reminders into notifyReminders and wakes a notify thread that
 * shows and reschedules them; logout stops both threads.
 */
package com.im.setting.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.base.mannotation.Logout;
import com.base.mannotation.Module;
import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.ReminderRow;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowReminderDao;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.EventBus;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.util.DateTimeUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.notice.NoticeManager;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.reminder.utils.ReminderUtils;

import im.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/** 内部提醒数据管理 */
@Module(moduleDef = 1)
public class ReminderManager2
{
    private static final String DB_ACTION_TAG = "ReminderManager-DbAction";
    /**
     * Upper bound for deletedLruMap: addDeletedToLruMap evicts the oldest inserted key whenever
     * the size has reached 30 before inserting, so the map holds at most 30 keys after each
     * insert.
     */
    private static final int MAX_DELETED_LRU_SIZE = 30;
    /**
     * The field is static, so each construction overwrites it. registerEvents uses whatever value
     * was set last, while unRegisterEvents builds this instance's key from userId.
     */
    private static String eventKey;
    /**
     * Registered for ACTION_TIME_TICK in the constructor and unregistered in unRegisterEvents; it
     * drives onMinuteTick once a minute.
     */
    private TimeTickReceiver timeTickReceiver;
    /**
     * True while SyncRunnable should keep looping. wakeSyncThread sets it before starting the
     * thread, the thread clears it on exit, and logout clears it to stop the loop.
     */
    private volatile boolean syncRunning;
    /**
     * Same contract as syncRunning, but for NotifyRunnable: set by wakeNotifyThread, cleared by
     * the thread on exit and by logout.
     */
    private volatile boolean notifyRunning;
    /**
     * Becomes true once dbQueryReminders or dbDeleteAllReminders has finished, including when no
     * DaoSession was available. Until then updateReminderFromNet does not add new remote reminders
     * directly; it queues a retry instead.
     */
    private volatile boolean dbReady;
    /**
     * In-memory device counters keyed "userId-loginTime"; obtainNewDeviceNum synchronizes on this
     * map while it reads and bumps the counter and mirrors it into prefs.
     */
    private Map<String, Integer> deviceNums;
    /**
     * Master cache keyed by remind id. Locally deleted items stay here, flagged deleted, until
     * onDeletedSyncSuccess removes them after the server accepts the batch. ConcurrentHashMap lets
     * the sync and notify threads iterate while other threads edit it.
     */
    private Map<String, ReminderData> reminders;
    /**
     * Listeners keyed by their hashCode, so two listeners with equal hash codes replace each
     * other.
     */
    private Map<Integer, ReminderManager.ReminderChangeListener> callbacks;
    /**
     * Filled by updateActiveMapsFromList with reminders that ReminderUtils.canRemind2 accepts;
     * onMinuteTick removes each one it moves to notifyReminders or finds no longer remindable.
     */
    private Map<String, ReminderData> activeReminders;// 可提醒事项列表
    /**
     * Written by onMinuteTick and drained by NotifyRunnable, which removes each entry after
     * notifying it or after finding its remindType is -1.
     */
    private Map<String, ReminderData> notifyReminders;// 到提醒时间，正在通知事项列表
    private final String tag;
    /**
     * Monitor used only for wait and notifyAll between wakeSyncThread or logout and SyncRunnable's
     * 20-minute wait.
     */
    private Object syncLock;
    /**
     * Monitor used only for wait and notifyAll between wakeNotifyThread or logout and
     * NotifyRunnable's 10-minute wait.
     */
    private Object notifyLock;
    /**
     * Counts empty passes of SyncRunnable since work was last seen; once it is above zero, the
     * next call to waitForNetwork refuses to wait and the loop exits.
     */
    private int syncWaitCount;
    /**
     * Counts empty passes of NotifyRunnable; the second empty pass in a row ends the thread.
     */
    private int notifyWaitCount;
    private SharedPreferences prefs;
    /**
     * Insertion-ordered map of keys "remindId:lastUpdated" for reminders deleted on this device.
     * It is guarded by lock and mirrored into prefs as a string set, so the entries survive a
     * restart.
     */
    private LinkedHashMap<String, Boolean> deletedLruMap;
    /**
     * Guards deletedLruMap only: writers take the write lock, and isInDeletedLruMap2 and
     * updateSpDeletedMap take the read lock.
     */
    private ReadWriteLock lock;
    /**
     * Holds per-reminder file data and uploads; the delete paths and remote updates clear a
     * reminder's file data here.
     */
    private ReminderFileManager reminderStore;
    /**
     * Reused by onMinuteTick alone, which runs on the receiver's thread, so no other method
     * touches this instance.
     */
    private Calendar calendar;
    private int userId;
    /**
     * Taken from CurrentUser.getUserSid and used as the second half of the device-number key, so
     * each login session gets its own counter.
     */
    private long loginTime;

    /**
     * Builds the per-user state, registers the time-tick receiver and TCP event, then starts an
     * asynchronous database load or wipe. userId is cast to int for the tag, keys and storage.
     * Callers must not rely on reminders being loaded when the constructor returns, because
     * dbReady flips later on a TaskRunner thread.
     */
    protected ReminderManager2(long userId)
    {
        this.deviceNums = new ConcurrentHashMap<>();
        this.reminders = new ConcurrentHashMap<>();
        this.callbacks = new ConcurrentHashMap<>();
        this.activeReminders = new ConcurrentHashMap<>();
        this.notifyReminders = new ConcurrentHashMap<>();
        this.syncLock = new Object();
        this.notifyLock = new Object();
        this.deletedLruMap = new LinkedHashMap<>(64);
        this.lock = new ReentrantReadWriteLock();
        this.calendar = Calendar.getInstance();
        // The long id is truncated to int here and below; for example, user 10025 gives the tag
        // "10025-ReminderManager2".
        this.tag = (int) userId + "-" + ReminderManager2.class.getSimpleName();
        eventKey = ReminderManager2.class.getSimpleName() + "-" + (int) userId;
        this.prefs = BaseApplication.getInstance().getSharedPreferences("reminder_device", Context.MODE_PRIVATE);
        this.timeTickReceiver = new TimeTickReceiver();
        this.reminderStore = new ReminderFileManager(this, (int) userId);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        MyApplication.getInstance4().registerReceiver(this.timeTickReceiver,
                filter);
        this.userId = (int) userId;
        this.loginTime = CurrentUser.getUserSid();
        // lastStatus selects the one-time cleanup below; 0 or any value of 2224 or more leads
        // straight to a normal database load.
        int lastStatus = MyApplication.getInstance4().lastStatus;
        // Loads the persisted deletion keys first; the branch below may clear them again.
        initDeletedMapFromSp();
        registerEvents();
        // For lastStatus from 1 to 2223, the whole "reminder_device" prefs file and the deletion
        // LRU are cleared. Below 2213 the reminder table is also wiped and nothing is loaded; from
        // 2213 up, the table is loaded. For example, 2215 clears prefs and loads, while 2200
        // clears prefs and deletes every row.
        if (lastStatus > 0 && lastStatus < 2224)
        {
            spDeleteAllData();
            // 低于 2213 时清空数据库，否则从数据库加载
            if (lastStatus < 2213) dbDeleteAllReminders();
            else dbQueryReminders();
        } else dbQueryReminders();
    }

    /**
     * Records reminders deleted locally, so that a server echo of the same change is ignored by
     * updateReminderFromNet. Each reminder keeps at most one key, holding its latest lastUpdated,
     * and the map is persisted after the lock is released.
     */
    private void addDeletedToLruMap(List<ReminderData> dataList)
    {
        if (dataList == null || dataList.isEmpty()) return;
        try
        {
            this.lock.writeLock().lock();
            for (ReminderData reminderData : dataList)
            {

                // Evicts the first key in insertion order. For example, with 30 keys present, the
                // oldest one is dropped before the new key is added.
                if (this.deletedLruMap.size() >= MAX_DELETED_LRU_SIZE)
                {
                    String key = this.deletedLruMap.entrySet().iterator().next().getKey();
                    this.deletedLruMap.remove(key);
                }
                // Drops any earlier key for the same id. The ":" suffix keeps id "12" from
                // matching a key for "123". The loop breaks right after remove, so the iterator is
                // not advanced over a changed map.
                for (String key : deletedLruMap.keySet())
                {
                    if (key.startsWith(reminderData.getRemind_id() + ":"))
                    {
                        this.deletedLruMap.remove(key);
                        break;
                    }
                }
                // 键格式: remindId:lastUpdated
                this.deletedLruMap.put(reminderData.getRemind_id() + ":" + reminderData.getLast_updated(), true)
                ;
            }
        } catch (Exception exception)
        {
            LogUtils.e(tag, "addDeletedToLruMap: lock exception: " + exception.getMessage());
        } finally
        {
            this.lock.writeLock().unlock();
        }
        // Persisted outside the write lock because updateSpDeletedMap takes the read lock itself.
        updateSpDeletedMap();
    }

    // 查询提醒事项
    private void onMinuteTick() {
        // Rounds server time to a whole minute, rounding up only when seconds exceed 50. For
        // example, 10:04:55.300 becomes 10:05:00.000, while 10:04:50 becomes 10:04:00.000, which
        // keeps a slightly early tick from landing on the previous minute.
        long serverTime = ReminderUtils.getServerTime(userId);
        Calendar calendar = this.calendar;
        calendar.setTimeInMillis(serverTime);
        int i = calendar.get(Calendar.SECOND);
        if (i > 50) {
            calendar.add(Calendar.MINUTE, 1);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        serverTime = calendar.getTimeInMillis();

        // NoticeManager receives the rounded minute even when no reminders are active, because the
        // early return comes after this call.
        NoticeManager.getInstance().onMinuteTick(userId, serverTime);
        if (activeReminders.isEmpty()) return;
        // Ids are collected and removed after the loop rather than inside it, so activeReminders
        // is not changed while its values are being walked.
        List<String> removeIds = new ArrayList<>(activeReminders.size());

        for (ReminderData reminderData : activeReminders.values()) {
            // Reminders without a positive remind time are skipped and stay in activeReminders.
            if (reminderData.getRemind_time() <= 0) continue;
            // When canRemind2 passes, getNotifyState's result becomes remindType. A value of -1
            // means not due this minute, so the reminder stays active. Any other value moves it
            // into notifyReminders and out of activeReminders. When canRemind2 fails, the reminder
            // leaves both maps.
            if (ReminderUtils.canRemind2(userId, reminderData)) {
                i = ReminderUtils.getNotifyState(userId, reminderData, serverTime, calendar);
                reminderData.setRemindType(i);
                if (i != -1) {
                    this.notifyReminders.put(reminderData.getRemind_id(), reminderData);
                    removeIds.add(reminderData.getRemind_id());
                } else {
                    this.notifyReminders.remove(reminderData.getRemind_id());
                }
            } else {
                this.notifyReminders.remove(reminderData.getRemind_id());
                removeIds.add(reminderData.getRemind_id());
            }
        }
        // The notify thread is woken only when at least one reminder changed state this minute;
        // wakeNotifyThread itself does nothing if notifyReminders is empty.
        if (!removeIds.isEmpty()) {
            wakeNotifyThread();
            for (String remindId : removeIds) this.activeReminders.remove(remindId);
        }
    }

    /**
     * Removes only this user's deletion set from prefs; logout calls it as its last step.
     */
    private void removeDeletedIdsFromSp()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(deletedSpKey());
        editor.apply();
    }

    /**
     * Writes changed reminders to the database on a TaskRunner thread, never overwriting a stored
     * row whose last_updated is newer. Returns immediately, so callers cannot assume the rows
     * exist afterwards.
     */
    private void dbAddOrUpdateReminders(List<ReminderData> dataList)
    {
        if (dataList == null || dataList.isEmpty()) return;
        TaskRunner.execute("ReminderManager-DbAction", new TaskRunner.TaskCallback(null)
        {
            @Override
            public void onInterrupted(Object o)
            {

            }

            @Override
            public void onResult(Object o)
            {

            }

            @Override
            public Object run(Object o) throws InterruptedException
            {
                List rowReminderList = new ArrayList(dataList.size());
                DaoSession daoSession = obtainDaoSession(userId);
                if (daoSession == null) return null;
                // Keeps the last last_updated per id. If the list holds id A twice, with 5 and
                // then 7, the map holds A=7, so only the entry with 7 passes the check below.
                Map<String, Long> map = new HashMap<>(dataList.size());
                for (ReminderData reminderData : dataList) {
                    map.put(reminderData.getRemind_id(), reminderData.getLast_updated());
                }
                AbstractDao rowReminderDao = daoSession.getRowReminderDao();
                for (ReminderData reminderData : dataList)
                {
                    // The Long from the map is unboxed for this comparison; entries that do not
                    // match keep their needWriteDb flag.
                    if (map.get(reminderData.getRemind_id()) == reminderData.getLast_updated())
                    {
                        // The flag is cleared before the write is attempted; a failed query below
                        // still leads to a write of a new row.
                        reminderData.setNeedWriteDb(false);
                        QueryBuilder builder;
                        ReminderRow rowReminder = null;
                        try {
                            // If the query throws, for example because unique() finds more than
                            // one row, the error is logged and the code continues as if no row
                            // existed.
                            builder = rowReminderDao.queryBuilder().where(RowReminderDao.Properties.Remind_id.eq(reminderData.getRemind_id()));
                            rowReminder = (ReminderRow) builder.unique();
                        } catch (Exception exception)
                        {
                            LogUtils.e(tag, "dbAddUpdateReminders run: query error, reminder_id: " + reminderData.getRemind_id() + ", exception " + exception.getMessage());
                        }
                        if (rowReminder == null)
                        {
                            // A new row gets the remind id in its title; dbQueryReminders reads
                            // the id back from getTitle.
                            rowReminder = new ReminderRow();
                            rowReminder.setTitle(reminderData.getRemind_id());
                        } else
                        {
                            ReminderData storedData = new ReminderData();
                            ReminderDataUtils.rowReminder2ReminderData(userId, rowReminder, storedData);
                            // The database never moves backwards. A stored row at 200 beats an
                            // incoming copy at 150, which is skipped.
                            if (storedData.getLast_updated() > reminderData.getLast_updated())
                                continue;
                        }
                        ReminderDataUtils.reminderData2RowReminder(userId, reminderData, rowReminder);
                        rowReminderList.add(rowReminder);
                    }
                }
                if (!rowReminderList.isEmpty()) {
                    // All surviving rows are written in one transaction, replacing rows with the
                    // same key.
                    daoSession.getRowReminderDao().insertOrReplaceInTx(rowReminderList);
                }
                return null;
            }
        });
    }

    /**
     * Deletes every reminder row and then marks the database ready without loading anything, so
     * the in-memory cache starts from whatever the constructor had. dbReady is set even when no
     * session exists, so updateReminderFromNet does not retry forever.
     */
    private void dbDeleteAllReminders() {
        TaskRunner.execute("ReminderManager-DbAction",
                new TaskRunner.TaskCallback(
                        null) {
                    public void onResult(Object o) {
                    }

                    public void onInterrupted(Object o) {
                        LogUtils.e(tag, "dbDeleteAllReminders onInterrupted");
                    }

                    public Object run(Object o) throws InterruptedException {
                        DaoSession daoSession = obtainDaoSession(userId);
                        if (daoSession == null) {
                            LogUtils.e(tag, "dbQueryReminders run: reminderDaoSession == null");
                            dbReady = true;
                            return null;
                        } else {
                            daoSession.getRowReminderDao().deleteAll();
                            dbReady = true;
                            return null;
                        }
                    }
                });
    }

    /**
     * Removes rows by remind id in a single delete statement on a TaskRunner thread. Local deletes
     * (isFromNet false) are first added to the deletion LRU, synchronously, so a remote echo
     * arriving before the task runs is already filtered. Server-driven deletes skip the LRU.
     */
    private void dbDeleteReminders(List<ReminderData> dataList, boolean isFromNet)
    {
        if (!(dataList == null || dataList.isEmpty()))
        {
            if(!isFromNet) {
                addDeletedToLruMap(dataList);
            }
            TaskRunner.execute("ReminderManager-DbAction", new TaskRunner.TaskCallback(null)
            {
                @Override
                public void onInterrupted(Object o)
                {

                }

                @Override
                public void onResult(Object o)
                {

                }

                @Override
                public Object run(Object o) throws InterruptedException
                {
                    List<String> deleteList = new ArrayList(dataList.size());
                    for (ReminderData reminderData : dataList)
                    {
                        deleteList.add(reminderData.getRemind_id());
                    }
                    DaoSession daoSession = obtainDaoSession(userId);
                    if (daoSession == null) return null;
                    // executeDeleteWithoutDetachingEntities issues the delete without touching
                    // entities already held in the session's identity scope.
                    daoSession.getRowReminderDao().queryBuilder().where(RowReminderDao.Properties.Remind_id.in(deleteList)).buildDelete().executeDeleteWithoutDetachingEntities();
                    return null;
                }
            });
        }
    }

    /**
     * Loads all stored rows, rebuilds the schedule fields from current server time, merges the
     * rows into the cache and then marks the database ready. Reminders whose snooze is already
     * overdue are notified immediately.
     */
    private void dbQueryReminders() {
        TaskRunner.execute("ReminderManager-DbAction",
                new TaskRunner.TaskCallback(
                        null) {
                    public void onResult(Object o) {
                    }

                    public void onInterrupted(Object o) {
                        LogUtils.e(tag, "dbQueryReminders onInterrupted");
                    }

                    public Object run(Object o) throws InterruptedException {
                        DaoSession daoSession = obtainDaoSession(userId);
                        if (daoSession == null) {
                            LogUtils.e(tag, "dbQueryReminders run: reminderDaoSession == null");
                            dbReady = true;
                            return null;
                        } else {
                            List<ReminderRow> rowReminderList = daoSession.getRowReminderDao().queryBuilder().list();
                            long curServerTime = ReminderUtils.getServerTime(userId);
                            if (rowReminderList != null && !rowReminderList.isEmpty()) {
                                List<ReminderData> dataList = new ArrayList(rowReminderList.size());

                                for (ReminderRow rowReminder : rowReminderList) {
                                    ReminderData reminderData = new ReminderData();
                                    reminderData.setRemind_id(rowReminder.getTitle());
                                    ReminderDataUtils.rowReminder2ReminderData(userId, rowReminder, reminderData);
                                    // Remaining repeats are recomputed only for reminders that
                                    // have a repeat count; others keep the stored value.
                                    if (reminderData.getRepeatCount() > 0) {
                                        reminderData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(reminderData, curServerTime));
                                    }

                                    // Both next times are cleared before recomputing, so the two
                                    // helpers are called with them at 0 instead of the values read
                                    // from the row.
                                    reminderData.setNextRepeatTime(0L);
                                    reminderData.setNextSnoozeTime(0L);
                                    reminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(reminderData, curServerTime));
                                    reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, curServerTime));
                                    // A snooze that lands on the same instant as the next repeat
                                    // is pushed one snooze period later, or dropped when snooze is
                                    // not positive. For example, with repeat and snooze both at
                                    // 09:00 and snooze=10, the snooze moves to 09:10.
                                    if (reminderData.getNextSnoozeTime() != 0L && reminderData.getNextRepeatTime() == reminderData.getNextSnoozeTime()) {
                                        if (reminderData.getSnooze() > 0) {
                                            reminderData.setNextSnoozeTime(reminderData.getNextSnoozeTime() + reminderData.getSnooze() * 60 * 1000);
                                        } else {
                                            reminderData.setNextSnoozeTime(0L);
                                        }
                                    }
                                    dataList.add(reminderData);
                                }

                                List<ReminderData> addList = new ArrayList(dataList.size());

                                for (ReminderData reminderData : dataList) {
                                    ReminderData reminderData2 = reminders.get(reminderData.getRemind_id());
                                    // The cached copy wins only when it is strictly newer. On
                                    // equal last_updated values the database copy replaces it; for
                                    // example, cache 100 and row 100 leads to the row being used.
                                    if (reminderData2 == null || reminderData2.getLast_updated() <= reminderData.getLast_updated()) {
                                        reminders.put(reminderData.getRemind_id(), reminderData);
                                        addList.add(reminderData);
                                        // needsNotify decides from current server time whether a
                                        // notification was missed while the app was not running;
                                        // sendSnoozeNotifyNow then shows it at once.
                                        if (ReminderUtils.needsNotify(reminderData, curServerTime)) {
                                            sendSnoozeNotifyNow(reminderData);
                                        }
                                    }
                                }

                                NoticeManager.getInstance().updateReminderCount(userId);
                                // Only reminders that replaced or filled a cache slot are checked
                                // for the active map.
                                updateActiveMapsFromList(addList);
                            }
                            // Set after the merge, so a remote update waiting on dbReady always
                            // sees the loaded rows in the cache.
                            dbReady = true;
                            return null;
                        }
                    }
                });
    }

    /**
     * Starts NotifyRunnable when none is running, otherwise wakes its wait. Does nothing when
     * notifyReminders is empty, so callers fill the map first.
     */
    private void wakeNotifyThread()
    {
        if (this.notifyReminders.size() > 0)
        {
            if (!notifyRunning)
            {
                notifyRunning = true;
                new Thread(new NotifyRunnable(), tag + "-NotifyRunnable").start();
            } else
            {
                synchronized (notifyLock)
                {
                    notifyLock.notifyAll();
                }
            }
        }
    }

    /**
     * After a failed upload, flags the reminders again for the next sync pass and saves them.
     * needSyncIdAndTimes holds the last_updated each reminder had when it was sent; every id in
     * dataList is present because both come from the same list.
     */
    private void restoreSyncNeeded(List<ReminderData> dataList, Map<String, Long> needSyncIdAndTimes)
    {
        if (dataList == null || dataList.isEmpty() || needSyncIdAndTimes == null || needSyncIdAndTimes.isEmpty())
            return;
        List<ReminderData> restoreList = new ArrayList<>(dataList.size());
        for (ReminderData reminderData : dataList)
        {
            ReminderData cachedData = this.reminders.get(reminderData.getRemind_id());
            // Only reminders not edited since sending are restored. For example, if one was sent
            // at 100 and edited to 120 meanwhile, 120 <= 100 fails and it is skipped, because that
            // edit already set needSync again.
            if (cachedData != null && cachedData.getLast_updated() <= needSyncIdAndTimes.get(reminderData.getRemind_id()))
            {
                cachedData.setNeedSync(true);
                restoreList.add(cachedData);
            }
        }
        if (!restoreList.isEmpty())
        {
            dbAddOrUpdateReminders(restoreList);
        }
    }

    /**
     * After the server accepts a batch, removes from cache and database only the deleted reminders
     * that were not changed while the request was in flight. Non-deleted reminders need nothing
     * more. For example, a reminder sent at 100 and still at 100 is dropped; one edited to 130
     * stays.
     */
    private void onDeletedSyncSuccess(List<ReminderData> reminderDataList, Map<String, Long> needSyncMap)
    {
        if (reminderDataList == null || reminderDataList.isEmpty() || needSyncMap == null || needSyncMap.isEmpty())
            return;
        List<ReminderData> deleteList = new ArrayList<>(reminderDataList.size());
        for (ReminderData toDeleteData : reminderDataList)
        {
            ReminderData remote = reminders.get(toDeleteData.getRemind_id());
            if (remote != null && remote.getLast_updated() <= needSyncMap.get(toDeleteData.getRemind_id())
                    && remote.isDeleted())
            {
                deleteList.add(remote);
                reminders.remove(toDeleteData.getRemind_id());
                NoticeManager.getInstance().updateReminderCount(userId);
            }
        }
        if (!deleteList.isEmpty())
        {
            // Passing false also records these deletions in the LRU, which is already up to date
            // for reminders that went through deleteReminders.
            dbDeleteReminders(deleteList, false);
        }

    }

    /**
     * Restores persisted deletion keys into the LRU. The keys come from a set, so after a restart
     * the eviction order follows the set's iteration order rather than the original deletion
     * order.
     */
    private void initDeletedMapFromSp()
    {
        Set set = prefs.getStringSet(deletedSpKey(), null);
        if (set == null)
        {
            LogUtils.w(tag, "initDeletedMapFromSp: ids == null, no deleted ids in this device");
            return;
        }
        try
        {
            this.lock.writeLock().lock();

            String key;
            // The loop's update clause puts each key with value true after the body reads it.
            for (Iterator iterator = set.iterator(); iterator.hasNext(); this.deletedLruMap.put(key, true))
            {
                key = (String) iterator.next();
            }
        } catch (Exception exception)
        {
            LogUtils.e(tag, "initDeletedMapFromSp: lock exception: " + exception.getMessage());
        } finally
        {
            this.lock.writeLock().unlock();
        }
    }


    /**
     * Tells whether a remote update is an echo of a local deletion. The answer is true only when a
     * key for the same id exists and the remote last_updated is less than five minutes (300000 ms)
     * past the recorded one. For example, recorded 1,000,000 with remote 1,200,000 gives a gap of
     * 200,000, so the update is ignored.
     */
    private boolean isInDeletedLruMap2(ReminderData reminderData)
    {
        if (reminderData == null) return false;
        boolean found = false;
        long tempLastUpdate = 0;
        try
        {
            this.lock.readLock().lock();
            for (String key : deletedLruMap.keySet()) {
                // Keys are split into id and time; Long.parseLong throws on a malformed time, and
                // the catch below then returns false.
                if (key.contains(":")) {
                    String[] parts = key.split(":");
                    key = parts[0];
                    tempLastUpdate = Long.parseLong(parts[1]);
                }
                if (key.equals(reminderData.getRemind_id())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // A gap of five minutes or more means a genuinely newer remote change, which is
                // applied. A remote time older than the recorded one gives a negative gap and is
                // also treated as an echo.
                if (tempLastUpdate > 0 && reminderData.getLast_updated() - tempLastUpdate < 5 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception exception) {
            LogUtils.e(tag, "isInDeletedLruMap: lock exception: " + exception.getMessage());
            return false;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Copies the listeners so the posted main-thread loop walks a fixed list even if listeners
     * register or unregister meanwhile.
     */
    private List<ReminderManager.ReminderChangeListener> snapshotCallbacks() {
        List<ReminderManager.ReminderChangeListener> list = new ArrayList(callbacks.size());

        for (ReminderManager.ReminderChangeListener callback : callbacks.values()) {
            list.add(callback);
        }
        return list;
    }

    /**
     * Looks up the user-category database session for this manager's userId. A null result is
     * logged and returned, and each caller then skips its database work.
     */
    private DaoSession obtainDaoSession(int id) {
        DaoSession daoSession = DatabaseHelper.getDaoSession(userId, DatabaseHelper.DBCategory.user.name());
        if (daoSession == null) {
            LogUtils.e(tag, "obtainDaoSessionerror reminderDaoSession == null");
        }
        return daoSession;
    }

    /**
     * Per-user prefs key for the deletion set, so users sharing the "reminder_device" file keep
     * separate sets.
     */
    private String deletedSpKey()
    {
        return ReminderUtils.appendIndex("lrudeleted-", userId);
    }

    /**
     * Subscribes to TCP-CONNECTED under the static eventKey. Events whose delay field differs from
     * this userId are ignored. On reconnect the sync thread is woken, so uploads that waited for
     * the network resume; nothing happens if the user is not accessible.
     */
    private void registerEvents()
    {
        EventBus.EventObserver observer = new EventBus.EventObserver() {
            public void onEvent(EventBus.Event event) throws InterruptedException
            {
                if (event.delay != userId) return;
                String eventName = String.valueOf(event.target);
                switch (eventName)
                {
                    case "TCP-CONNECTED":
                        if (!CurrentUser.isUserAccessible(userId))
                        {
                            LogUtils.e(tag, "registerEvents onEvent: Constant.KTcpConnected error !AppCache.isLogin()");
                            return;
                        }
                        wakeSyncThread();
                        break;
                    default:
                        LogUtils.e(tag, "registerEvents onEvent: no support event " + eventName);
                }
            }

            public void onObserverException(String error) {
                LogUtils.e(tag, "registerEvents onObserverException: " + error);
            }
        };
        EventBus.getInstance().subscribe("TCP-CONNECTED", eventKey, false, observer);
    }

    /**
     * Shows a snooze notification at once, for reminders found overdue while loading, then
     * advances the snooze schedule and queues a database write. remindType is 2 only for the
     * duration of the showReminderNotification call.
     */
    private void sendSnoozeNotifyNow(ReminderData reminderData)
    {
        String dialogName = "";
        reminderData.setRemindType(2);
        if (!TextUtils.isEmpty(reminderData.getDialog_id()))
        {
            // The notification title falls back to an empty name when the reminder has no dialog
            // or the conversation is not found.
            Conversation conversation = ConversationRouter.getInstance(this.userId).queryConversation(reminderData.getDialog_id(), false);
            if (conversation != null)
            {
                dialogName = conversation.getDisplayName();
                if (!conversation.isGroupChat())
                {

                    // For one-to-one chats the contact's display name replaces the conversation's;
                    // the lookup key passed is conversation.getReadTime().
                    ContactBean contactBean = ContactManager.getInstance(this.userId).getContactByUserId(conversation.getReadTime());
                    if (contactBean == null)
                    {
                        LogUtils.w(this.tag, "sendSnoozeNotifyNow: not found friend, conversation.getTargetId(): " + conversation.getReadTime());
                    } else
                    {
                        dialogName = contactBean.getDisplayName();
                    }
                }
            } else
            {
                LogUtils.e(this.tag, "sendSnoozeNotifyNow error run: can't find conversation, dialogId: " + reminderData.getDialog_id());
            }
        }
        reminderData.setNotifyUnRead(true);
        NoticeManager.getInstance().showReminderNotification(reminderData, this.userId, dialogName);
        // Type 2 is put back to -1 after the call, so onMinuteTick computes a fresh state next
        // minute.
        if (reminderData.getRemindType() == 2)
        {
            reminderData.setRemindType(-1);
        }
        long nowServerTime = ReminderUtils.getServerTime(this.userId);
        reminderData.setLastSnoozeNotifyTime(nowServerTime);
        // Only a snooze time already in the past is advanced; a future snooze is left as
        // scheduled.
        if (reminderData.getNextSnoozeTime() <= nowServerTime)
        {
            reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, nowServerTime));
        }
        reminderData.setLastNotifyTime(nowServerTime);
        // Only needWriteDb is set, not needSync, so the sync thread writes the new times to the
        // database without sending them to the server.
        reminderData.setNeedWriteDb(true);
        wakeSyncThread();
    }

    /**
     * Empties the deletion LRU and clears every key in the shared "reminder_device" prefs file,
     * including device-number counters and other users' deletion sets.
     */
    private void spDeleteAllData()
    {
            try
            {
                lock.writeLock().lock();
                this.deletedLruMap.clear();
            } catch (Exception exception)
            {
                LogUtils.e(tag, "spDeleteAllData: lock exception: " + exception.getMessage());
            } finally
            {
                this.lock.writeLock().unlock();
            }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Sends every flagged reminder to the server in one batch request. The last_updated of each
     * reminder is snapshotted first, so the callbacks can tell whether it changed while the
     * request was in flight. needSync is cleared before sending; edits made during the request set
     * it again.
     */
    private void syncReminderToNet(List<ReminderData> finalNeedSyncList)
    {
        if (finalNeedSyncList == null || finalNeedSyncList.isEmpty()) return;
        Map<String, Long> needSyncIdAndTimes = new HashMap(finalNeedSyncList.size());
        List<SharedPreference> spList = new ArrayList<>(finalNeedSyncList.size());

        SharedPreference sharedPreference;
        for (ReminderData reminderData : finalNeedSyncList) {
            // Every reminder sent is marked as supporting repeats before conversion.
            reminderData.setSupportRepeat(true);
            needSyncIdAndTimes.put(reminderData.getRemind_id(), reminderData.getLast_updated());
            sharedPreference = ReminderDataUtils.reminderData2Sp(userId, reminderData);
            // A reminder that converts to null is left out of the request but still has needSync
            // cleared.
            if (sharedPreference != null) {
                spList.add(sharedPreference);
            }

            reminderData.setNeedSync(false);
        }

        LogUtils.log(tag, "syncReminderToNet: spList.size: " + spList.size());
        // When nothing converted, no request is made and the cleared flags stay cleared.
        if (spList.isEmpty()) {
            LogUtils.e(tag, "syncReminderToNet: spList.isEmpty()");
        } else {
            ReqManager.getInstance(userId).updateSharedPreferencesBatch(spList, new TcpReqObserver(false) {
                public void onSuccess(Object result) {
                    // Success leads only to cleanup of deleted reminders; live reminders need no
                    // further step.
                    onDeletedSyncSuccess(finalNeedSyncList, needSyncIdAndTimes);
                }

                public void onError(int errorCode, Packet packet) {
                    super.onError(errorCode, packet);
                    LogUtils.e(tag, "syncReminderToNet onError " + errorCode);
                    // Errors and exceptions both restore needSync on unchanged reminders, so the
                    // next sync pass retries them.
                    restoreSyncNeeded(finalNeedSyncList, needSyncIdAndTimes);
                }

                public void onException(Throwable throwable, boolean showToast) {
                    super.onException(throwable, showToast);
                    LogUtils.logException(throwable);
                    restoreSyncNeeded(finalNeedSyncList, needSyncIdAndTimes);
                }

                // The reply body is not parsed; only success or failure matters here.
                public Object parseFromPB(Packet packet) {
                    return null;
                }
            });
        }
    }

    /**
     * Undoes the constructor's registrations; the event key is rebuilt from this instance's
     * userId.
     */
    private void unRegisterEvents()
    {
        MyApplication.getInstance4().unregisterReceiver(this.timeTickReceiver);
        try
        {
            EventBus.getInstance().unsubscribe("TCP-CONNECTED", ReminderManager2.class.getSimpleName() + "-" + userId);
        } catch (Exception exception)
        {
            LogUtils.e(tag, "unRegisterEvents: exception " + exception.getMessage());
        }
    }

    /**
     * Snapshots the keys under the read lock and writes them with apply() outside it, so the disk
     * write is asynchronous. On a lock error it returns without writing.
     */
    private void updateSpDeletedMap()
    {
        Set<String> stringSet = new HashSet<>();
        try
        {
            this.lock.readLock().lock();
            for (String key : deletedLruMap.keySet()) {
                stringSet.add(key);
            }
        } catch (Exception exception)
        {
            LogUtils.e(tag, "updateSpDeletedMap: lock exception: " + exception.getMessage());
            return;
        } finally
        {
            this.lock.readLock().unlock();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(deletedSpKey(), stringSet);
        editor.apply();
    }

    /**
     * Wraps a single reminder in a list for updateActiveMapsFromList; null is ignored.
     */
    private void updateActiveMaps(ReminderData reminderData)
    {
        if (reminderData == null) return;
        List<ReminderData> list = new ArrayList(1);
        list.add(reminderData);
        updateActiveMapsFromList(list);
    }

    /**
     * Reminders that can no longer remind are removed from both maps. Remindable ones are only put
     * in activeReminders; whether they are due is left to onMinuteTick.
     */
    private void updateActiveMapsFromList(List<ReminderData> dataList)
    {
        if (dataList == null || dataList.isEmpty()) return;
        for (ReminderData reminderData : dataList)
        {
            if (!ReminderUtils.canRemind2(this.userId, reminderData))
            {
                activeReminders.remove(reminderData.getRemind_id());
                notifyReminders.remove(reminderData.getRemind_id());
            } else {
                activeReminders.put(reminderData.getRemind_id(), reminderData);
            }
        }
    }

    /**
     * Caches a new reminder, refreshes counts and the active map, reports success, wakes sync and
     * optionally tells listeners on the main thread. No sync flags are set here, so the sync
     * thread picks the item up only if the passed object already has needSync or needWriteDb set.
     */
    public void addReminder(@NonNull final ReminderData reminderData, final boolean notifyChange, final ReminderManager.OnReminderSavedListener listener)
    {
        if (reminderData == null) {
            return;
        }

        // 1. 内存缓存
        this.reminders.put(reminderData.getRemind_id(), reminderData);

        // 2. 内存缓存总结记录
        NoticeManager.getInstance().updateReminderCount(this.userId);

        // 3. 当前内存提醒状态处理
        updateActiveMaps(reminderData);

        // 4. 回调保存结果
        if (listener != null) listener.onSaved(reminderData);

        // 5. 通知同步数据
        wakeSyncThread();

        // 6. 通知UI更新
        if (notifyChange) {
            // Listeners always run on the main thread, through a Handler on the main Looper.
            final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();

            if (finalListenerList != null && !finalListenerList.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (ReminderManager.ReminderChangeListener listener : finalListenerList) {
                            listener.onReminderAdded(reminderData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Soft-deletes each cached reminder by flagging it deleted, needSync and needWriteDb with the
     * caller's last_updated. The cache entry is removed only after the server accepts the
     * deletion. Database rows and file data go at once, and the caller's list is recorded in the
     * deletion LRU.
     */
    public void deleteReminders(@NonNull final List<ReminderData> dataList, boolean notifyChange, ReminderManager.OnReminderSavedListener listener)
    {
        if (dataList == null || dataList.isEmpty()) return;
        for(ReminderData reminderData : dataList) {
            // 1. 文件缓存删除
            reminderStore.removeFileData(reminderData.getRemind_id(), null);

            // 2. 内存缓存删除
            ReminderData cachedData = this.reminders.get(reminderData.getRemind_id());
            if (cachedData != null) {
                // The caller's last_updated becomes the reminder's, which is the value the sync
                // snapshot and the LRU key both use.
                cachedData.setLast_updated(reminderData.getLast_updated());
                cachedData.setNeedSync(true);
                cachedData.setNeedWriteDb(true);
                cachedData.setDeleted(true);

                // 3. 删除后内存未读
                NoticeManager.getInstance().cancelNotification(this.userId, cachedData.getRemind_id(), -1);

                // 4. 当前内存提醒状态处理
                updateActiveMaps(cachedData);
            }
        }

        // 5. 回调并删除本地数据库记录
        if (listener != null) listener.onSaved(null);
        // Receives the caller's list, not the cached copies, so LRU keys carry the caller's
        // last_updated values.
        dbDeleteReminders(dataList, false);

        // 6. 通知服务器
        wakeSyncThread();

        // 7. 通知本地UI
        NoticeManager.getInstance().updateReminderCount(this.userId);
        if (notifyChange) {
            final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();

            if (finalListenerList != null && !finalListenerList.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (ReminderManager.ReminderChangeListener listener : finalListenerList) {
                            listener.onRemindersDeleted(dataList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onRemindersChanged(List<ReminderData> reminders) {
    }

    /**
     * Applies a deletion pushed from the server: the reminder leaves the cache immediately and is
     * not sent back, since nothing is flagged for sync. The deletion is also not recorded in the
     * LRU, because dbDeleteReminders is called with isFromNet true.
     */
    public void deleteReminderFromNet(String reminder_id, long lastUpdate)
    {
        if (TextUtils.isEmpty(reminder_id)) {
            LogUtils.e(this.tag, "deleteDataFromNet: error TextUtils.isEmpty(reminderId)");
            return;
        }

        // 1. 内存缓存删除
        ReminderData reminderData = this.reminders.remove(reminder_id);

        // 2. 内存总结记录
        NoticeManager.getInstance().updateReminderCount(this.userId);

        // 3. 文件缓存删除
        reminderStore.removeFileData(reminder_id, null);

        // 4. 通知UI更新
        if (reminderData == null) {
            reminderData = new ReminderData();
            reminderData.setRemind_id(reminder_id);
        }
        reminderData.setDeleted(true);

        // 5. 删除后内存未读
        NoticeManager.getInstance().cancelNotification(this.userId, reminder_id, -1);

        final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();
        if (finalListenerList != null && !finalListenerList.isEmpty()) {
            final ReminderData finalReminderData = reminderData;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ReminderManager.ReminderChangeListener listener : finalListenerList) {
                        listener.onRemindersDeleted(Arrays.asList(finalReminderData));
                    }
                }
            });
        }

        // 6. 删除本地数据库记录
        dbDeleteReminders(Arrays.asList(reminderData), true);

        // 7. 当前内存提醒状态处理
        updateActiveMaps(reminderData);
    }

    /**
     * Starts SyncRunnable when none is running, otherwise wakes its wait. Does nothing while the
     * cache is empty.
     */
    protected void wakeSyncThread()
    {
        if (this.reminders.size() > 0)
        {
            if (!syncRunning)
            {
                syncRunning = true;
                new Thread(new SyncRunnable(), tag + "-SyncRunnable").start();
            } else
            {
                synchronized (syncLock)
                {
                    syncLock.notifyAll();
                }
            }
        }
    }

    /**
     * Returns the cached object itself, including reminders flagged deleted but not yet synced; an
     * empty id is logged and yields null.
     */
    protected ReminderData findReminderData(String reminderId)
    {
        if (TextUtils.isEmpty(reminderId)) {
            LogUtils.e(this.tag, "findReminderData: TextUtils.isEmpty(reminderId)");
            return null;
        }
        return this.reminders.get(reminderId);
    }

    /**
     * Tears down this user's state: receiver and event subscription, caches, uploads and
     * notifications. Both worker threads are stopped by clearing their run flags and notifying
     * their monitors, so a thread in wait leaves its loop at once instead of after its timeout.
     */
    @Logout
    public void logout()
    {
        unRegisterEvents();
        this.activeReminders.clear();
        this.deviceNums.clear();
        this.reminders.clear();
        this.reminderStore.cancelAllFileUploads();
        NoticeManager.getInstance().clearUserNotifications(this.userId);
        try
        {
            notifyRunning = false;
            synchronized (notifyLock)
            {
                notifyLock.notifyAll();
            }
        } catch (Exception exception)
        {
            LogUtils.e(tag, "logout: 1 exception " + exception.getMessage());
        }
        try
        {
            syncRunning = false;
            synchronized (syncLock)
            {
                syncLock.notifyAll();
            }
        } catch (Exception exception)
        {
            LogUtils.e(tag, "logout: 2 exception " + exception.getMessage());
        }
        removeDeletedIdsFromSp();
    }

    /**
     * Returns a new list of cached reminders, leaving out those flagged deleted.
     */
    public List<ReminderData> getReminderList()
    {
        List<ReminderData> list = new ArrayList<ReminderData>(this.reminders.size());

        for (ReminderData reminderData : this.reminders.values()) {
            if (reminderData.isDeleted()) continue;
            list.add(reminderData);
        }
        return list;
    }

    /**
     * Returns an increasing number per login session, persisted in prefs under "userId-loginTime".
     * The first call of a session reads the stored value and adds one; later calls bump the
     * in-memory value. For example, stored "3" gives 4, then 5. When nothing is stored or it does
     * not parse, 0 is used.
     */
    public int obtainNewDeviceNum() {
        synchronized (this.deviceNums) {
            String key = this.userId + "-" + this.loginTime;
            Integer deviceNum = this.deviceNums.get(key);
            List<String> cacheKeyList = new ArrayList<>();
            Map<String, ?> mapCache = null;
            if (deviceNum == null) {
                mapCache = this.prefs.getAll();
                // The value is stored as a string; a non-numeric value is logged and the counter
                // restarts at 0.
                if (mapCache != null && !mapCache.isEmpty() && mapCache.get(key) != null) {
                    try {
                        int storedNum = Integer.parseInt((String) mapCache.get(key));
                        deviceNum = new Integer(storedNum + 1);
                    } catch (Exception e) {
                        LogUtils.e(this.tag, "obtainNewDeviceNum: parse int error exception " + e.getMessage());
                    }
                }
                // Keys of the form "<this userId>-<other loginTime>" are collected, so older
                // sessions' counters are removed in the same edit; keys not split into exactly two
                // parts by "-" are kept.
                Set<String> cacheKeys = mapCache.keySet();
                for (String cacheKey : cacheKeys) {
                    String[] parts = cacheKey.split("-");
                    if (parts != null && parts.length == 2) {
                        String userIdPart = parts[0];
                        if (userIdPart != null && userIdPart.equals("" + this.userId)) {
                            String loginTimePart = parts[1];
                            if (loginTimePart != null && !loginTimePart.equals("" + this.loginTime)) {
                                cacheKeyList.add(cacheKey);
                            }
                        }
                    }
                }
            } else {
                deviceNum = deviceNum.intValue() + 1;
            }
            if (deviceNum == null) {
                deviceNum = new Integer(0);
            }
            this.deviceNums.put(key, deviceNum);
            SharedPreferences.Editor edit = this.prefs.edit();
            if (!cacheKeyList.isEmpty()) {
                for (String staleKey : cacheKeyList) edit.remove(staleKey);
            }
            edit.putString(key, "" + deviceNum);
            edit.apply();
            return deviceNum.intValue();
        }
    }

    /**
     * Counts open reminders (not completed, not deleted) and, among them, those due by the given
     * time. Returns the pair in the order due count, then open count.
     */
    protected Pair2<Integer, Integer> countReminders(long time) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        Calendar itemCal = Calendar.getInstance();
        int openCount = 0;
        int dueCount = 0;

        for (ReminderData reminderData : this.reminders.values()) {
            if (!reminderData.isCompleted() && !reminderData.isDeleted()) {
                ++openCount;
                // The displayed time is preferred; remind_time is used only when no display time
                // is set, and reminders with neither are counted as open but never due.
                long itemTime = reminderData.getShowReminderTime();
                if (itemTime == 0) {
                    itemTime = reminderData.getRemind_time();
                }
                if (itemTime > 0L) {
                    itemCal.setTimeInMillis(itemTime);
                    // A reminder counts as due when the seconds-insensitive difference of its time
                    // against the given time is zero or negative, so one due at 10:05:40 counts at
                    // 10:05:00.
                    if (DateTimeUtils.getMillisDiffIgnoringSeconds(itemCal, timeCal) <= 0L) {
                        ++dueCount;
                    }
                }
            }
        }
        return new Pair2<>(Integer.valueOf(dueCount), Integer.valueOf(openCount));
    }

    /**
     * Applies an action chosen from a notification to a cached reminder, then saves it through
     * updateReminder so it is synced, written and redrawn. Types 0 to 4 are handled; any other
     * type is logged and nothing changes.
     */
    protected void operateFromNotification(String reminder_id, int kRemindType)
    {
        if (TextUtils.isEmpty(reminder_id)) {
            LogUtils.e(this.tag, "operateFromNotification: TextUtils.isEmpty(reminderId)");
            return;
        }
        ReminderData data = this.reminders.get(reminder_id);
        if (data == null) {
            LogUtils.e(this.tag, "operateFromNotification: data == null, reminderId: " + reminder_id);
            return;
        }
        boolean handled = true;
        long nowSvrTime = ReminderUtils.getServerTime(userId);
        // Schedule fields use ReminderUtils server time, while orderTime and last_updated use the
        // TCP client's server time.
        long tcpTime = TcpClient.getInstance(userId).getServerTime();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowSvrTime);
        long nextRepeatTime = data.getNextRepeatTime();
        Calendar nextRepeatTimeCal = Calendar.getInstance();
        if (nextRepeatTime > 0L) nextRepeatTimeCal.setTimeInMillis(nextRepeatTime);
        // When the next repeat falls on today, a later occurrence is computed for this local
        // value, which only type 3 reads.
        if (nextRepeatTime > 0L && DateTimeUtils.isSameDay(nextRepeatTimeCal, nowCal))
        {
            nextRepeatTime = ReminderUtils.computeNextRepeatTime(data, nowSvrTime, true);
            nextRepeatTimeCal.setTimeInMillis(nextRepeatTime);
        }

        Calendar tomorrow;
        switch (kRemindType)
        {
            // Advances a repeating reminder to its next occurrence, or marks it completed when
            // none remains. For example, with the next repeat at 09:00 tomorrow and snooze=10,
            // show and valid times become 09:00 and the next snooze becomes 09:10.
            case 0:
                if (data.getNextRepeatTime() > 0L) {
                    // If the displayed occurrence is the pending repeat, the repeat is advanced
                    // first, so the reminder does not land on the same time again.
                    if (data.getShowReminderTime() == data.getNextRepeatTime()) {
                        data.setNextRepeatTime(ReminderUtils.getNextRepeatTime(data, nowSvrTime));
                    }

                    if (data.getNextRepeatTime() > 0L) {
                        data.setShowReminderTime(data.getNextRepeatTime());
                        data.setValidTime(data.getNextRepeatTime());
                        if (data.getShowReminderTime() > nowSvrTime) {
                            data.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(data, nowSvrTime));
                        }
                        if (data.getSnooze() > 0) {
                            data.setNextSnoozeTime(data.getValidTime() + data.getSnooze() * 60 * 1000);
                        } else {
                            data.setNextSnoozeTime(0L);
                        }
                    } else {
                        data.setCompleted(true);
                    }
                } else {
                    data.setCompleted(true);
                }

                // Completion clears the valid time and snooze and stamps orderTime with TCP server
                // time.
                if (data.isCompleted()) {
                    data.setValidTime(0L);
                    data.setCompleted(true);
                    data.setNextSnoozeTime(0L);
                    data.setSnooze(-1);
                    data.setOrderTime(tcpTime);
                }
                break;
            case 1:
                // Postpones by five minutes (300000 ms); for example, at 10:00 the valid time
                // becomes 10:05. A future display time that differs from remind_time is kept
                // instead.
                if (data.getShowReminderTime() > nowSvrTime && data.getShowReminderTime() != data.getRemind_time()) {
                    data.setValidTime(data.getShowReminderTime());
                } else {
                    data.setValidTime(nowSvrTime + 300000L);
                }
                data.setNextSnoozeTime(data.getValidTime());
                break;
            case 2:
                // Same rule as type 1, with one hour (3600000 ms).
                if (data.getShowReminderTime() > nowSvrTime && data.getShowReminderTime() != data.getRemind_time()) {
                    data.setValidTime(data.getShowReminderTime());
                } else {
                    data.setValidTime(nowSvrTime + 3600000L);
                }
                data.setNextSnoozeTime(data.getValidTime());
                break;
            case 3:
                // Postpones to 09:00 tomorrow in local time zone; seconds are zeroed but
                // milliseconds keep the current value. For example, Tuesday 22:30 gives Wednesday
                // 09:00. A repeat due no later than that is used instead, with the snooze
                // recomputed from it.
                tomorrow = Calendar.getInstance();
                tomorrow.setTimeInMillis(nowSvrTime);
                tomorrow.set(Calendar.HOUR_OF_DAY, 9);
                tomorrow.set(Calendar.MINUTE, 0);
                tomorrow.set(Calendar.SECOND, 0);
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                if (nextRepeatTime > 0L && nextRepeatTime <= tomorrow.getTimeInMillis()) {
                    data.setValidTime(nextRepeatTime);
                    data.setNextSnoozeTime(0L);
                    data.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(data, nowSvrTime));
                } else {
                    data.setValidTime(tomorrow.getTimeInMillis());
                    data.setNextSnoozeTime(data.getValidTime());
                }
                break;
            case 4:
                // Clears snooze and valid time, so no follow-up is scheduled.
                data.setSnooze(-1);
                data.setNextSnoozeTime(0L);
                data.setValidTime(0L);
                break;
            default:
                LogUtils.e(this.tag, "operateFromNotification: not support operate type: " + kRemindType);
                handled = false;
        }
        // Clears the unread flag and stamps TCP time, so the change wins over older copies on the
        // server and in the database.
        if (handled) {
            data.setNotifyUnRead(false);
            data.setLast_updated(tcpTime);
            updateReminder(data, true, true, null);
        }
    }

    /**
     * Delegates to reminderStore; returns whatever file data it holds for the reminder.
     */
    protected ReminderFileManager.FileData getReminderSchedule(@NonNull String reminderId) {
        return this.reminderStore.findFileDataByReminderId(reminderId);
    }

    /**
     * Stores the listener under its hashCode; a null listener is logged and ignored.
     */
    public void registerCallback(@NonNull ReminderManager.ReminderChangeListener reminderChangeListener) {
        if (reminderChangeListener == null) {
            LogUtils.e(this.tag, "registerCallback: error callback == null");
            return;
        }
        this.callbacks.put(reminderChangeListener.hashCode(), reminderChangeListener);
    }

    /**
     * Delegates to reminderStore.removeFileData with the given value instead of null.
     */
    protected void setRemindRecord(String remind_id, String value)
    {
        this.reminderStore.removeFileData(remind_id, value);
    }

    /**
     * Marks every unread-notified reminder as read, stamped with TCP server time, and saves them
     * in one batch; with none unread, updateReminders returns early.
     */
    public void notifyUnReadReminders() {
        List<ReminderData> dataList = new ArrayList<>();
        long curServerTime = TcpClient.getInstance(this.userId).getServerTime();

        for (ReminderData reminderData : reminders.values()) {
            if (reminderData.isNotifyUnRead()) {
                reminderData.setNotifyUnRead(false);
                reminderData.setLast_updated(curServerTime);
                dataList.add(reminderData);
            }
        }
        updateReminders(dataList, true, true, null);
    }

    /**
     * Posts a full refresh, with a null argument, to every listener on the main thread.
     */
    protected void notifyCallbacksRefresh()
    {
        final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();
        if (finalListenerList == null || finalListenerList.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (ReminderManager.ReminderChangeListener listener : finalListenerList)
                {
                    listener.onRemindersUpdated(null);
                }
            }
        });
    }

    /**
     * Removes whichever listener is stored under this listener's hashCode.
     */
    public void unregisterCallback(@NonNull ReminderManager.ReminderChangeListener reminderChangeListener) {
        if (reminderChangeListener == null || callbacks.isEmpty()) {
            return;
        }
        callbacks.remove(reminderChangeListener.hashCode());
    }

    /**
     * These wrappers forward to reminderStore without touching the cache.
     */
    protected void saveRecordWithTime(@NonNull String reminderId, @NonNull String lastUpdate, long notifyTime) {
        this.reminderStore.updateLastUpdate(reminderId, lastUpdate, notifyTime);
    }

    protected void getRecordCallback(String reminderId, String uuid, ReminderFileManager.UploadCallback fileListener) {
        this.reminderStore.updateListener(reminderId, uuid, fileListener);
    }

    protected void removeRecord(@NonNull String reminderId, @NonNull String ownerId) {
        this.reminderStore.updateReminderId(reminderId, ownerId);
    }

    /**
     * Wraps one reminder for updateReminders; null reports onError with an empty message.
     */
    public void updateReminder(@NonNull ReminderData updateData, final boolean notifyChange, boolean needDeserve, ReminderManager.OnReminderSavedListener listener) {
        if (updateData == null) {
            if (listener != null) listener.onError("");
            return;
        }
        List<ReminderData> list = new ArrayList(1);
        list.add(updateData);
        updateReminders(list, notifyChange, needDeserve, listener);
    }

    /**
     * Copies each update into the cached object with the same id, flags it for sync and database
     * write, then refreshes the active map, counts and listeners. Ids not in the cache are
     * ignored, but the listener still gets onSaved and the sync thread is still woken.
     */
    public void updateReminders(@NonNull final List<ReminderData> updateDataList, final boolean notifyChange, boolean needReserver, ReminderManager.OnReminderSavedListener listener) {
        if (updateDataList == null || updateDataList.isEmpty()) {
            if (listener != null) listener.onError("");
            return;
        }
        List<ReminderData> changedList = new ArrayList(updateDataList.size());
        boolean hasNeedUpdate = false;
        for(ReminderData updateData : updateDataList) {
            ReminderData prevOriData = this.reminders.get(updateData.getRemind_id());
            // Only cached reminders are updated; an update for an unknown id leaves hasNeedUpdate
            // false unless another entry matched.
            if (prevOriData != null && updateData.getRemind_id().equals(prevOriData.getRemind_id())) {
                hasNeedUpdate = true;

                // 1. internal cache update
                boolean remindChange = updateData.getRemind_time() != prevOriData.getRemind_time();
                boolean snoozeChange = ReminderUtils.isSnoozeChanged(updateData, prevOriData);
                boolean onceTimeChange = updateData.getValidTime() != prevOriData.getValidTime();
                boolean showTimeChange = updateData.getShowReminderTime() != prevOriData.getShowReminderTime();
                // Any time change, or a deletion, cancels the shown notification, so an outdated
                // alert does not stay visible.
                if (remindChange || snoozeChange || onceTimeChange || showTimeChange || updateData.isDeleted()) {
                    NoticeManager.getInstance().cancelNotification(this.userId, updateData.getRemind_id(), -1);
                }
                // Fields are copied into the cached object, so the cache keeps the same instance
                // that the sync and notify threads hold.
                ReminderDataUtils.copyReminderData(updateData, prevOriData, false);
                prevOriData.setNeedSync(true);
                prevOriData.setNeedWriteDb(true);
                changedList.add(prevOriData);
            }
        }

        // cache active reminders
        updateActiveMapsFromList(changedList);

        // 3. internal cache record
        if (hasNeedUpdate && needReserver) NoticeManager.getInstance().updateReminderCount(this.userId);

        // 4. callback
        if (listener != null) listener.onSaved(null);

        // 5. notify sync
        wakeSyncThread();

        // 6. refresh data
        if (!notifyChange) return;
        // Listeners are notified only when notifyChange is true and at least one is registered.
        final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();
        if (finalListenerList == null || finalListenerList.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (ReminderManager.ReminderChangeListener listener : finalListenerList)
                {
                    listener.onRemindersUpdated(null);
                }
            }
        });
    }

    /**
     * Applies a reminder pushed from the server. Echoes of recent local deletions are dropped. A
     * cached reminder is merged only when the remote copy is strictly newer, and its schedule is
     * recomputed. An unknown reminder is added once the database has loaded; before that the call
     * is retried on a TaskRunner thread.
     */
    public void updateReminderFromNet(@NonNull ReminderData remoteData, long lastUpdate)
    {
        boolean syncOp = false;
        boolean inited = false;
        if (remoteData == null) {
            LogUtils.e(this.tag, "updateDataFromNet: error data == null");
            return;
        }
        if (isInDeletedLruMap2(remoteData)) {
            LogUtils.e(this.tag, "updateReminderFromNet: isInDeletedLruMap(data), no need update, id: " + remoteData.getRemind_id());
            return;
        }
        boolean remindChange = false;
        boolean snoozeChange = false;
        boolean onceTimeChange = false;
        boolean showTimeChange = false;
        boolean timeChanged_1 = false;
        long curSvrTime = 0;
        ReminderData cachedReminderData = this.reminders.get(remoteData.getRemind_id());
        if (cachedReminderData != null) {
            inited = true;
            // Equal or older remote copies are logged and ignored, so a local edit waiting to sync
            // is not overwritten.
            if (cachedReminderData.getLast_updated() < remoteData.getLast_updated()) {

                // 1. reminders file - remove
                this.reminderStore.removeFileData(cachedReminderData.getRemind_id(), null);

                // 2. update internal cache
                remindChange = remoteData.getRemind_time() != cachedReminderData.getRemind_time();
                timeChanged_1 = ReminderUtils.isReminderChanged(remoteData, cachedReminderData);
                snoozeChange = ReminderUtils.isSnoozeChanged(remoteData, cachedReminderData);
                onceTimeChange = remoteData.getValidTime() != cachedReminderData.getValidTime();
                showTimeChange = remoteData.getShowReminderTime() != cachedReminderData.getShowReminderTime();
                curSvrTime = ReminderUtils.getServerTime(userId);
                // Changes are computed before the copy, because afterwards the cached object
                // already holds the remote values.
                ReminderDataUtils.copyReminderData(remoteData, cachedReminderData, true);// 更新内部缓存数据字段
                // For a non-repeating reminder whose remind time moved, the display time follows
                // the new remind time; showTimeChange is recomputed so the cancel and snooze logic
                // below see the move.
                if (remindChange && !remoteData.isSupportRepeat())
                {
                    showTimeChange = cachedReminderData.getShowReminderTime() != remoteData.getRemind_time();
                    cachedReminderData.setShowReminderTime(remoteData.getRemind_time());
                }
                if (remindChange || snoozeChange || onceTimeChange || showTimeChange || remoteData.isDeleted()) {
                    // 3. internal cache record
                    NoticeManager.getInstance().cancelNotification(this.userId, remoteData.getRemind_id(), -1);
                }
                // A new remind time resets all notification state and recomputes remaining
                // repeats, next repeat and next snooze from current server time.
                if (remindChange)// remindTime 改动
                {
                    cachedReminderData.setRemindType(-1);
                    cachedReminderData.setNextRepeatTime(0L);
                    cachedReminderData.setNextSnoozeTime(0L);
                    cachedReminderData.setLastSnoozeNotifyTime(0L);
                    cachedReminderData.setLastNotifyTime(0L);
                    cachedReminderData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(cachedReminderData, curSvrTime));
                    cachedReminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(cachedReminderData, curSvrTime));
                    cachedReminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(cachedReminderData, curSvrTime));
                } else {
                    // Without a remind-time change, only the parts affected are rebuilt. Repeat
                    // state is rebuilt when the display time or the reminder itself changed; a
                    // pending type 1 is cancelled by setting -1.
                    if (showTimeChange || timeChanged_1) {
                        if (cachedReminderData.getRemindType() == 1) {
                            cachedReminderData.setRemindType(-1);
                        }
                        cachedReminderData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(cachedReminderData, curSvrTime));
                        cachedReminderData.setNextRepeatTime(0L);
                        cachedReminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(cachedReminderData, curSvrTime));
                    }

                    // Snooze state is rebuilt when the display, snooze or valid time changed; a
                    // pending type 2 is cancelled.
                    if (showTimeChange || snoozeChange || onceTimeChange) {
                        if (cachedReminderData.getRemindType() == 2) {
                            cachedReminderData.setRemindType(-1);
                        }
                        cachedReminderData.setLastSnoozeNotifyTime(0L);
                        cachedReminderData.setNextSnoozeTime(0L);
                        cachedReminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(cachedReminderData, curSvrTime));
                    }

                    if (showTimeChange && remoteData.getShowReminderTime() > curSvrTime) {
                        remoteData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(cachedReminderData, curSvrTime));
                    }
                }
                // Same rule as in dbQueryReminders: a snooze falling exactly on the next repeat
                // moves one snooze period later, or is dropped when snooze is not positive.
                if (cachedReminderData.getNextRepeatTime() == cachedReminderData.getNextSnoozeTime()) {
                    if (cachedReminderData.getSnooze() > 0) {
                        cachedReminderData.setNextSnoozeTime(cachedReminderData.getNextSnoozeTime() + cachedReminderData.getSnooze() * 60 * 1000);
                    } else {
                        cachedReminderData.setNextSnoozeTime(0L);
                    }
                }
                cachedReminderData.setNeedWriteDb(true);
                // The deleted reminder leaves the cache here, but the local reference is still
                // used below for the database delete and the active map.
                if (remoteData.isDeleted()) this.reminders.remove(cachedReminderData.getRemind_id());
                syncOp = true;
            } else {
                LogUtils.w(this.tag, "updateReminderFromNet: reminderData.getLast_updated() > data.getLast_updated(), no need to update, id: " + remoteData.getRemind_id() + ", reminderData.getLast_updated(): " + cachedReminderData.getLast_updated() + ", data.getLast_updated(): " + remoteData.getLast_updated());
            }
        }
        // 5. refresh data
        if (syncOp) {
            final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();
            if (finalListenerList != null && !finalListenerList.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (ReminderManager.ReminderChangeListener listener : finalListenerList)
                        {
                            listener.onRemindersUpdated(null);
                        }
                    }
                });
            }
            if (remoteData.isDeleted())
            {
                // Passing true keeps server-driven deletions out of the LRU.
                dbDeleteReminders(Arrays.asList(cachedReminderData), true);
            } else {
                dbAddOrUpdateReminders(Arrays.asList(cachedReminderData));
            }

            // cache active reminders
            updateActiveMaps(cachedReminderData);
            NoticeManager.getInstance().updateReminderCount(this.userId);
        } else {
            if (!inited) {
                // Before the database has loaded, adding directly could be overwritten by the
                // load, or could hide a newer stored row, so the add waits.
                if (dbReady) {
                if (!remoteData.isDeleted()) {
                    this.reminders.put(remoteData.getRemind_id(), remoteData);
                    NoticeManager.getInstance().updateReminderCount(this.userId);// cache statistics records
                    long curServerTime = ReminderUtils.getServerTime(userId);
                    remoteData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(remoteData, curServerTime));
                    remoteData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(remoteData, curServerTime));

                    // 5. refresh data // 在线数据添加
                    final List<ReminderManager.ReminderChangeListener> finalListenerList = snapshotCallbacks();
                    if (finalListenerList != null && !finalListenerList.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                for (ReminderManager.ReminderChangeListener listener : finalListenerList) {
                                    listener.onReminderAdded(remoteData);
                                }
                            }
                        });
                    }
                }
                // The row is saved through dbAddOrUpdateReminders, which still refuses to replace
                // a stored row with a newer last_updated.
                remoteData.setNeedWriteDb(true);
                dbAddOrUpdateReminders(Arrays.asList(remoteData));// 新增
                updateActiveMaps(remoteData);
                }else{
                    LogUtils.w(this.tag, "updateReminderFromNet: !initedFromDb, will retry");
                    // The retry runs on the database TaskRunner tag. If the database is still not
                    // ready it only starts another load; once ready, it replays this call.
                    TaskRunner.execute("ReminderManager-DbAction", new TaskRunner.TaskCallback(null)
                    {
                        @Override
                        public void onInterrupted(Object paramObject)
                        {
                            LogUtils.e(tag, "updateReminderFromNet runner onInterrupted");
                        }

                        @Override
                        public void onResult(Object paramObject)
                        {
                        }

                        @Override
                        public Object run(Object param) throws InterruptedException
                        {
                            if (!dbReady)
                            {
                                dbQueryReminders();
                            } else
                            {
                                updateReminderFromNet(remoteData, lastUpdate);// 数据库已就绪，重新处理
                            }
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Delegates the upload to reminderStore and returns its result string.
     */
    protected String buildRemindMessage(@NonNull ReminderData data, int messageType, @NonNull String messageContent, ReminderFileManager.UploadCallback callback) {
        return this.reminderStore.uploadFile(data, messageType, messageContent, callback);
    }

    /**
     * Receives the system ACTION_TIME_TICK broadcast, sent once a minute to receivers registered
     * at runtime; onReceive runs on the main thread.
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        private TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                onMinuteTick();
            }
        }
    }

    /**
     * Worker that shows notifications for reminders in notifyReminders and reschedules them. It
     * loops while notifyRunning is true and ends on its own after a second empty pass in a row;
     * wakeNotifyThread starts a new one when needed.
     */
    private class NotifyRunnable implements Runnable {
        public void run() {
            while (notifyRunning) {
                if (!notifyReminders.isEmpty()) {
                    List<ReminderData> dataList = new ArrayList<>(notifyReminders.size());
                    Iterator iterator = notifyReminders.values().iterator();

                    ReminderData data = null;
                    while (iterator.hasNext()) {
                        data = (ReminderData) iterator.next();
                        dataList.add(data);
                    }
                    // Reminders are handled in ascending remind_time order, so earlier ones alert
                    // first.
                    Collections.sort(dataList, new Comparator<ReminderData>() {
                        @Override
                        public int compare(ReminderData o1, ReminderData o2) {
                            if (o1.getRemind_time() > o2.getRemind_time()) {
                                return 1;
                            } else if (o1.getRemind_time() < o2.getRemind_time()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    for (ReminderData reminderData : dataList) {
                        // Type -1 means the reminder was reset since it was queued, for example by
                        // an update from the server, so it is dropped without a notification.
                        if (reminderData.getRemindType() == -1) {
                            notifyReminders.remove(reminderData.getRemind_id());
                        } else {
                            String dialogName = "";
                            if (!TextUtils.isEmpty(reminderData.getDialog_id())) {
                                Conversation conversation = ConversationRouter.getInstance(userId).queryConversation(reminderData.getDialog_id(), false);
                                if (conversation != null) {
                                    dialogName = conversation.getDisplayName();
                                    if (!conversation.isGroupChat()) {
                                        ContactBean contactBean = ContactManager.getInstance(userId).getContactByUserId(conversation.getReadTime());
                                        if (contactBean == null) {
                                            LogUtils.w(tag, "NotifyRunnable run: not found friend, conversation.getTargetId(): " + conversation.getReadTime());
                                        } else {
                                            dialogName = contactBean.getDisplayName();
                                        }
                                    }
                                } else {
                                    LogUtils.e(tag, "NotifyRunnable error run: can't find conversation, dialogId: " + reminderData.getDialog_id());
                                }
                            }

                            reminderData.setNotifyUnRead(true);
                            // showReminderNotification reports whether a notification was shown;
                            // on failure the unread flag is reverted and reminded stays unchanged.
                            if (NoticeManager.getInstance().showReminderNotification(reminderData, userId, dialogName)) {
                                reminderData.setReminded(true);
                            } else {
                                reminderData.setNotifyUnRead(false);
                            }

                            long curServerTime = ReminderUtils.getServerTime(userId);
                            long curTcpServerTime = TcpClient.getInstance((long) userId).getServerTime();
                            int remaining;
                            // Type 1 consumes one occurrence. With no end date and a repeat count,
                            // the remaining count drops by one; for example, 3 becomes 2.
                            if (reminderData.getRemindType() == 1) {
                                if (reminderData.getEndDate() == 0L && reminderData.getRepeatCount() > 0) {
                                    remaining = reminderData.getRemainingRepeatCount();
                                    reminderData.setRemainingRepeatCount(remaining - 1);
                                } else {
                                    reminderData.getEndDate();
                                }

                                // With a snooze configured, the repeat just shown becomes the
                                // valid time and the snooze base before the next repeat is
                                // computed.
                                if (reminderData.getNextRepeatTime() > 0L && reminderData.getSnooze() > 0) {
                                    reminderData.setValidTime(reminderData.getNextRepeatTime());
                                    reminderData.setLastSnoozeNotifyTime(reminderData.getNextRepeatTime());
                                    reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, curServerTime));
                                }
                                reminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(reminderData, curServerTime));
                            } else if (reminderData.getRemindType() == 2) {
                                // Type 2 records the snooze just shown and schedules the next one
                                // from current server time.
                                reminderData.setLastSnoozeNotifyTime(reminderData.getNextSnoozeTime());
                                reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, curServerTime));
                            }
                            // Last notify time is set two seconds after current server time.
                            reminderData.setLastNotifyTime(curServerTime + 2000L);
                            reminderData.setRemindType(-1);
                            reminderData.setLast_updated(curTcpServerTime);
                            // Resetting remindType to -1 and saving through updateReminder flags
                            // the reminder for sync and database write and posts a refresh to
                            // listeners.
                            updateReminder(reminderData, true, true, null);
                            notifyReminders.remove(reminderData.getRemind_id());
                        }
                    }
                    // Work was found, so the empty-pass count starts over.
                    notifyWaitCount = 0;
                } else {
                    // The first empty pass waits up to ten minutes; the second in a row ends the
                    // thread.
                    if (notifyWaitCount > 0) {
                        break;
                    }
                    notifyWaitCount++;

                    synchronized (notifyLock) {
                        try {
                            // Checked again under the lock: a reminder queued since the check above has
                            // already sent its notifyAll, which a wait begun now would miss for 10 minutes.
                            if (notifyReminders.isEmpty()) notifyLock.wait(10 * 60 * 1000);// 睡眠10分钟
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Clears the run flag on exit, so the next wakeNotifyThread starts a fresh thread.
            notifyWaitCount = 0;
            notifyRunning = false;
        }
    }

    /**
     * Worker that sends flagged reminders to the server and writes flagged ones to the database.
     * It loops while syncRunning is true and exits after an idle wait that brings no new work;
     * wakeSyncThread and TCP-CONNECTED wake or restart it.
     */
    private class SyncRunnable implements Runnable
    {
        /**
         * Waits up to twenty minutes on syncLock, but only when no wait has happened since the
         * count was last reset. Returns false without waiting when one has, which the caller
         * treats as a reason to exit.
         */
        private boolean waitForNetwork()
        {
            if (syncWaitCount > 0) return false;

            syncWaitCount++;
            synchronized (syncLock)
            {
                try
                {
                    syncLock.wait(20 * 60 * 1000);//睡眠20分钟
                } catch (InterruptedException e)
                {
                    LogUtils.e(tag, "run: wait exception " + e.getMessage());
                }
            }
            return true;
        }
        @Override
        public void run()
        {
            while (syncRunning)
            {
                List<ReminderData> finalNeedSyncList = new ArrayList<>();
                List<ReminderData> needDbList = new ArrayList<>();
                // The ConcurrentHashMap is walked while other threads edit it; changes made during
                // the walk may or may not be seen until the next pass.
                for (ReminderData data : reminders.values())
                {
                    if (data.isNeedSync()) finalNeedSyncList.add(data);
                    if (data.isNeedWriteDb())
                        needDbList.add(data);
                }
                // With nothing to do, the thread waits once; a second idle pass ends it.
                if ((finalNeedSyncList.isEmpty() && needDbList.isEmpty()))
                {
                    if (!waitForNetwork()) break;
                } else {
                    boolean connected = TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected;
                    // When only server work remains and TCP is not connected, the thread waits for
                    // a wake-up such as TCP-CONNECTED. The count is reset, so it keeps waiting
                    // pass after pass instead of exiting.
                    if (needDbList.isEmpty() && !finalNeedSyncList.isEmpty() && !connected) {
                        syncWaitCount = 0;
                        waitForNetwork();
                    } else {
                        // Any database work, or a live connection, lets this pass proceed; server
                        // work is sent even if only the database part made the pass proceed.
                        syncWaitCount = 0;
                        if (!finalNeedSyncList.isEmpty()) syncReminderToNet(finalNeedSyncList);
                        if (!needDbList.isEmpty())
                        {
                            for (ReminderData reminderData : needDbList)
                            {
                                // Flags are cleared before the write is queued, so the next pass
                                // does not collect these reminders again while the TaskRunner task
                                // is pending.
                                reminderData.setNeedWriteDb(false);
                            }
                            dbAddOrUpdateReminders(needDbList);
                        }
                    }
                }
            }
            // Clears the run flag on exit, so the next wakeSyncThread starts a fresh thread.
            syncWaitCount = 0;
            syncRunning = false;
        }
    }
}
