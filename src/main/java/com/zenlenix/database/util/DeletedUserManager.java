/*
 * Caches, per owner userId, the deleted-user records from the contact database. They are held as a
 * list and as a map from account to its deletedAt values. The constructor queues a full load on a
 * task pool whose size is set to 1. Each public method first calls checkDb, which loads
 * synchronously if no load has succeeded yet. New records go into memory at once and are inserted
 * on the same pool, so inserts run in the order they are queued, after the initial load.
 */
package com.zenlenix.database.util;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.NonShowMsgDeletedUser;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNonShowMsgDeletedUserDao;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeletedUserManager {

    private static final String TAG_DELETE_USER_QUERY_TP = "TAG_DELETE_USER_QUERY_TP";

    static {
        // A pool size of 1 makes the initial load and each later insert run one after another.
        TaskRunner.setPoolSize(TAG_DELETE_USER_QUERY_TP, 1);
    }

    private static final ConcurrentHashMap<Long, DeletedUserManager> mInstanceMap = new ConcurrentHashMap<>();

    /**
     * Double-checked per userId. Each instance stays in the map for the life of the process.
     */
    public static DeletedUserManager getInstance(long userId) {
        if (!mInstanceMap.containsKey(userId)) {
            synchronized (DeletedUserManager.class) {
                if (!mInstanceMap.containsKey(userId)) {
                    mInstanceMap.put(userId, new DeletedUserManager(userId));
                }
            }
        }
        return mInstanceMap.get(userId);
    }

    /**
     * Maps an account to every deletedAt value recorded for it, keeping duplicates.
     */
    private final ConcurrentHashMap<String, List<Long>> mCacheMap = new ConcurrentHashMap<>();
    /**
     * The whole list is replaced on load. Adds and iterations synchronize on the list object that
     * is current at that moment.
     */
    private volatile List<NonShowMsgDeletedUser> mAllList = new ArrayList<>();
    /**
     * Set only after a load finishes without an exception, so a failed load is retried by the next
     * checkDb.
     */
    private volatile boolean mHashLoadedDB = false;
    private final long mUserId;
    private final RowNonShowMsgDeletedUserDao mDbDao;

    private DeletedUserManager(long userId) {
        mUserId = userId;
        String tag = DatabaseHelper.DBCategory.contact.name();
        DaoSession session = DatabaseHelper.getUserSession(userId, tag);
        mDbDao = session.getRowNonShowMsgDeletedUserDao();
        TaskRunner.execute(TAG_DELETE_USER_QUERY_TP, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                doReadAllDataFromDb();
            }
        });
    }

    /**
     * Records with a null or empty account are skipped. For example, two records for account "a"
     * with deletedAt 10 and 20 give "a" mapped to [10, 20].
     */
    private void addUser2Map(NonShowMsgDeletedUser user) {
        if (user == null || TextUtils.isEmpty(user.getAccount())) {
            return;
        }
        if (mCacheMap.containsKey(user.getAccount())) {
            List<Long> list = mCacheMap.get(user.getAccount());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(user.getDeletedAt());
            mCacheMap.put(user.getAccount(), list);
        } else {
            List<Long> list = new ArrayList<>();
            list.add(user.getDeletedAt());
            mCacheMap.put(user.getAccount(), list);
        }
    }

    /**
     * Runs on the caller's thread and may block, both on the database read and on the monitor held
     * by a load already running on the pool.
     */
    private void checkDb() {
        if (!mHashLoadedDB) {
            doReadAllDataFromDb();
        }
    }

    private void doAddNewDeletedUser2Memo(NonShowMsgDeletedUser user) {
        synchronized (mAllList) {
            mAllList.add(user);
        }
        addUser2Map(user);
    }

    /**
     * synchronized, so the constructor's pool load and a checkDb load never run together. The
     * second caller finds the flag set and skips the query. The map is cleared before it is
     * rebuilt, so it only mirrors the newly read list.
     */
    private synchronized void doReadAllDataFromDb() {
        try {
            if (!mHashLoadedDB) {
                mAllList = mDbDao.queryBuilder().list();
                mCacheMap.clear();
                for (NonShowMsgDeletedUser user : mAllList) {
                    addUser2Map(user);
                }
            }
            mHashLoadedDB = true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The callback gets a copy of the list. When data is already loaded, it runs on the caller's
     * thread. Otherwise it runs on the pool thread after the load.
     */
    private synchronized void queryAllFromDbAsync(final IUserCallback callback) {
        if (mHashLoadedDB) {
            List<NonShowMsgDeletedUser> allMentioned = new ArrayList<>();
            allMentioned.addAll(mAllList);
            callback.onSuccess(allMentioned);
        } else {
            TaskRunner.execute(TAG_DELETE_USER_QUERY_TP, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object data) throws InterruptedException {
                    try {
                        doReadAllDataFromDb();
                        List<NonShowMsgDeletedUser> allMentioned = new ArrayList<>();
                        allMentioned.addAll(mAllList);
                        callback.onSuccess(allMentioned);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        callback.onFailed(e);
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public void onInterrupted(Object e) {
                    callback.onFailed(new RuntimeException("Thread interrupted"));
                }
            });
        }
    }

    /**
     * Compares the argument with each record's deletedAt and returns true on the first match.
     */
    public boolean contains(long account) {
        checkDb();
        List<NonShowMsgDeletedUser> all = mAllList;
        synchronized (all) {
            for (NonShowMsgDeletedUser user : all) {
                if (user.getDeletedAt() == account) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取整个llist的user
     * @return
     */
    public List<Long> getAllUserList() {
        // Returns the distinct deletedAt values in first-seen order, so 5, 7, 5 gives [5, 7]. It
        // returns null if no load has succeeded.
        checkDb();
        List<Long> userList = null;
        if (mHashLoadedDB) {
            List<NonShowMsgDeletedUser> allMentioned = new ArrayList<>();
            userList = new ArrayList<>();
            allMentioned.addAll(mAllList);
            long uid;
            for (NonShowMsgDeletedUser item : allMentioned) {
                uid = item.getDeletedAt();
                if (!userList.contains(uid)) {
                    userList.add(uid);
                }
            }
        }
        return userList;
    }

    public void updateDeletedUser(final String account, long deletedAt) {
        checkDb();
        final NonShowMsgDeletedUser newDeletedUser = new NonShowMsgDeletedUser();
        newDeletedUser.setAccount(account);
        newDeletedUser.setDeletedAt(deletedAt);

        // Reached only when the load in checkDb has failed. The record then joins memory only
        // after an asynchronous reload succeeds.
        if (!mHashLoadedDB) {
            queryAllFromDbAsync(new IUserCallback() {
                @Override
                public void onSuccess(List<NonShowMsgDeletedUser> data) {
                    doAddNewDeletedUser2Memo(newDeletedUser);
                }

                @Override
                public void onFailed(Exception e) {
                    LogUtils.logException(e);
                }
            });
        } else {
            doAddNewDeletedUser2Memo(newDeletedUser);
        }

        // The database insert is queued after the memory update. A failed insert is only logged,
        // so memory can hold a record the database lacks.
        TaskRunner.execute(TAG_DELETE_USER_QUERY_TP, new TaskRunner.TaskCallback(null) {

            @Override
            public Object run(Object data) throws InterruptedException {
                try {
                    mDbDao.insertOrReplace(newDeletedUser);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onInterrupted(Object e) {

            }
        });
    }

    public interface IUserCallback {
        void onSuccess(List<NonShowMsgDeletedUser> meMentioned);

        void onFailed(Exception e);
    }
}
