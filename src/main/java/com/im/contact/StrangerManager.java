/*
 * Stores profiles of users as ContactBean records with contact type 2, in an LRU memory cache
 * backed by the stranger table of the account's contact database. Every write first passes through
 * putAllToMemory, which drops stale or unchanged beans and merges changes into cached entries.
 * Only the beans it accepts are written to the database, mostly as tasks on the DB_ACTION_THREAD
 * queue. Reads check the cache first and fall back to the database, caching what they load. The
 * single-bean path also feeds ScamChecker and trims the table once it reaches MAX_STRANGER_ROWS.
 */
package com.im.contact;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;
import android.util.Pair;

import com.zenlenix.BuildConfig2;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.Stranger;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowStrangerDao;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactMapper;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

import im.BotCommands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class StrangerManager {
    private static final String TAG = "u";
    private static final String DB_ACTION_THREAD = "StrangerManager-DbAction";
    private static final int LOGGED_IN_CACHE_SIZE = 1200;
    /**
     * An update time of -1 carries no ordering, so putAllToMemory and addStrangerToDB2 accept such
     * a bean whatever time is cached or stored.
     */
    public static final int INVALID_TIME = -1;
    // The maximum number of rows at Table stranger_info_store
    private static final int MAX_STRANGER_ROWS = 500 * 1000;
    // Once detect too many rows, remove a group of old rows
    private static final int TRIM_BATCH_SIZE = 500;

    /**
     * Keyed by contact id, holding up to 1200 entries for an accessible account and 3 otherwise.
     */
    private final LruCache<Long, ContactBean> memoryCache;
    private final long accountId;

    public StrangerManager(long accountId) {
        this.accountId = accountId;
        if (CurrentUser.isUserAccessible(accountId)) {
            memoryCache = new LruCache<>(LOGGED_IN_CACHE_SIZE);
            // The worker pool size is set only for an accessible account; the add and delete entry
            // points return early for other accounts.
            TaskRunner.setPoolSize(DB_ACTION_THREAD, 2);
        } else {
            // Small cache when the account is not accessible
            memoryCache = new LruCache<>(3);
        }
    }

    private void clearMemory() {
        memoryCache.evictAll();
        // Clear pending DB actions
        ExecutorsManager.clearQueue(DB_ACTION_THREAD);
    }

    private ContactBean toContactBean(Stranger row) {
        if (row == null) {
            return null;
        }
        // Columns map as follows: rank holds the contact id, signature the user name, nickname the
        // nick, lastActive the update time, blocked the deleted flag, gender the user type, age
        // the certified value, and city the bio.
        ContactBean contactBean = new ContactBean(accountId);
        // Any exception during mapping is logged, and the partly filled bean is still returned.
        try {
            contactBean.setContactId(row.getRank());
            contactBean.setContactType(2);
            contactBean.setUserName(row.getSignature());
            contactBean.setNick(row.getNickname());
            contactBean.setUpdateTime(row.getLastActive());
            contactBean.setUserDeleted(row.getBlocked());
            contactBean.setUserType(row.getGender());
            contactBean.setCertified(row.getAge());
            contactBean.setBio(row.getCity());

            ContactMapper.setStrangerStatusFromRow(contactBean, row);
            if (!TextUtils.isEmpty(row.getAlias())) {
                try {
                    // alias holds the BotCommands message as Base64 without line wraps. A parse
                    // failure is logged and the rest of the mapping goes on.
                    contactBean.setBotCommands(BotCommands.parseFrom(Base64.decode(row.getAlias(), Base64.NO_WRAP)));
                } catch (Exception e) {
                    LogUtils.error(TAG, "convert RowStranger to ContactBean: setBotCommands error " + e.getMessage());
                }
            }

            // The updateTime column holds suspiciousUntil and score holds focusUntil, matching how
            // addStrangerToDB2 writes them.
            contactBean.setSuspiciousUntil(row.getUpdateTime());
            contactBean.setFocusUntil(row.getScore());
            ContactUtils.fillPhotoFromJson(contactBean, row.getAvatarUrl(), row.getRemark());
            if (!TextUtils.isEmpty(row.getAvatarUrl())) {
                // The decrypted avatar is expected at the contact's photo path plus ".dec".
                String normalPhotoPath = ContactManager.getInstance(accountId).getPhotoPath(row.getRank(), contactBean.getPhotoFileId()) + ".dec";
                // Without a file id or decrypt key no local file can be used, so the new photo
                // path stays null.
                if (contactBean.getPhotoFileId() == null || contactBean.getPhotoFileDecryptKey() == null) {
                    contactBean.setNewPhotoFilePath(accountId, null);
                } else {
                    File normalPhotoFile = new File(normalPhotoPath);
                    if (!normalPhotoFile.exists() || !normalPhotoFile.isFile()) {
                        // Avatar file doesn't exist
                        contactBean.setNewPhotoFilePath(accountId, null);
                    } else {
                        // The file exists, so photoFilePath points at the decrypted file while the
                        // new photo path is cleared.
                        contactBean.setNewPhotoFilePath(accountId, null);
                        contactBean.setPhotoFilePath(normalPhotoPath);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return contactBean;
    }

    public static StrangerManager getInstance(long accountId) {
        ContactManager contactManager = ContactManager.getInstance(accountId);
        // The instance is owned by the account's ContactManager and reached through
        // getContactCache.
        return contactManager.getContactCache();
    }

    /**
     * Returns the accepted beans in input order and caches each one; a null or empty input gives
     * an empty list.
     */
    private List<ContactBean> putAllToMemory(List<ContactBean> list, boolean dispatchEvents) {
        List<ContactBean> filteredList = new ArrayList<>();
        if (list == null || list.isEmpty()) return filteredList;
        ContactUpdateComparator captor = new ContactUpdateComparator(accountId);
        for (ContactBean contactBean : list) {
            // The stranger can't be the current user
            if (contactBean.getContactIdL() == accountId) continue;
            // Deleted users may have an empty nick, but a non-deleted bean without a nick is
            // rejected.
            if (!contactBean.isUserDeleted() && TextUtils.isEmpty(contactBean.getNick())) {
                LogUtils.error("putStrangerToMemory(): contactBean nick is null");
                continue;
            }

            if (contactBean.isUserDeleted()) {
                // If contact is deleted, clear properties:
                // - photoFileId
                // - photoFilePath
                // - photoFileChecksum
                // - photoFileDecryptKey
                // - photoFileType
                // - highPhotoFile
                // - bio
                // - userStatus
                contactBean.setPhotoFileId(null);
                contactBean.setPhotoFilePath(null);
                contactBean.setPhotoFileChecksum(null);
                contactBean.setPhotoFileDecryptKey(null);
                contactBean.setPhotoFileType(null);
                contactBean.setHighPhotoFile(null);
                contactBean.setBio(null);
                contactBean.setUserStatus(null);
            }

            // changeBits stays 0 for a bean with no cached entry, and such a bean is always
            // accepted.
            int changeBits = 0;
            // Directly get memory data, don't use getStranger
            ContactBean cachedContact = memoryCache.get(contactBean.getContactIdL());
            if (cachedContact != null) {
                long updateTime = contactBean.getUpdateTime();
                long invalidTime = StrangerManager.INVALID_TIME;
                // Only update memory and DB if contactBean.getUpdateTime() >= cached contact updateTime
                if (updateTime == invalidTime || updateTime >= cachedContact.getUpdateTime()) {
                    changeBits = captor.applyContactChanges(cachedContact, contactBean);
                    // The same timestamp with no changed fields means nothing new, so the bean is
                    // neither cached again nor returned.
                    if (updateTime == cachedContact.getUpdateTime() && changeBits == 0) continue;
                } else {
                    continue;
                }
            }

            filteredList.add(contactBean);
            // The incoming bean replaces the cached object, after applyContactChanges compared the
            // two.
            memoryCache.put(contactBean.getContactIdL(), contactBean);
        }
        // Change events gathered by the comparator go out only when asked for.
        if (dispatchEvents) captor.dispatchEvents();
        return filteredList;
    }

    private boolean putToMemory(ContactBean contactBean, boolean dispatchEvents) {
        if (contactBean == null) return false;
        List<ContactBean> list = new ArrayList<>(1);
        list.add(contactBean);
        // True only if putAllToMemory accepted the bean.
        return !putAllToMemory(list, dispatchEvents).isEmpty();
    }

    /**
     * Runs on the caller's thread; addStrangerToDBAsync2 queues it on the worker pool.
     */
    public void addStrangerToDB2(ContactBean contactBean) {
        if (contactBean == null) return;
        if (!CurrentUser.isUserAccessible(accountId)) return;

        // The stranger can't be the current user
        if (contactBean.getContactIdL() == accountId) return;

        // Logging only, in debug builds; the bean is still processed.
        if (BuildConfig2.DEBUG_BOXED && !contactBean.isUserDeleted() && TextUtils.isEmpty(contactBean.getDisplayName())) {
            LogUtils.error("addStrangerToDB(): contactBean nick is null");
        }

        // The memory filter runs first and always dispatches events. A bean it rejects never
        // reaches the database.
        if (!putToMemory(contactBean, true)) return;

        DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "addStrangerToDB: error userDaoSession == null");
            return;
        }

        AbstractDao<Stranger, Long> dao = userDaoSession.getRowStrangerDao();

        final Stranger newRow;
        final Pair<String, String> photoPair;
        Stranger oldRow = dao.queryBuilder().where(RowStrangerDao.Properties.UserId.eq(contactBean.getContactId())).unique();
        if (oldRow == null) {
            // New Stranger
            newRow = new Stranger();
            photoPair = ContactUtils.getContactPhotoPair(contactBean);
        } else {
            // Update Stranger
            long updateTime = contactBean.getUpdateTime();
            // Ignore the new parsed contactBean if it doesn't follow the updateTime
            if (updateTime != INVALID_TIME && updateTime < oldRow.getLastActive()) {
                // The stored row is newer, for example lastActive 200 against a bean at 150. The
                // cached bean is evicted so the next getStranger reloads the stored row, though
                // events from putToMemory were already sent.
                memoryCache.remove(contactBean.getContactIdL());
                return;
            }
            newRow = oldRow;
            photoPair = ContactUtils.getContactPhotoPair(contactBean);
        }
        // The contact id is narrowed to int for the rank column.
        newRow.setRank((int) contactBean.getContactIdL());
        newRow.setSignature(contactBean.getUserName());
        newRow.setNickname(contactBean.getNick());
        newRow.setLastActive(contactBean.getUpdateTime());
        newRow.setBlocked(contactBean.isUserDeleted());
        newRow.setGender(contactBean.getUserType());
        newRow.setAge(contactBean.getCertified());
        newRow.setCity(contactBean.getBio());
        ContactMapper.fillStrangerRowFromStatus(newRow, contactBean.getUserStatus());
        newRow.setUpdateTime(contactBean.getSuspiciousUntil());
        newRow.setScore(contactBean.getFocusUntil());
        if (contactBean.getBotCommands() != null) {
            try {
                newRow.setAlias(Base64.encodeToString(contactBean.getBotCommands().toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.error(TAG, "convert ContactBean to RowContact: setBotCommands error " + e.getMessage());
            }
        } else {
            // The column is cleared when the bean has no commands, so commands from an older row
            // do not survive the update.
            newRow.setAlias(null);
        }
        if (photoPair == null) {
            newRow.setAvatarUrl(null);
            newRow.setRemark(null);
        } else {
            newRow.setAvatarUrl(photoPair.first);
            newRow.setRemark(photoPair.second);
        }
        // The returned row id drives the trim below.
        long rowNo = dao.insertOrReplace(newRow);
        long rowCount = 0;
        Cursor cursor = null;
        try {
            // If the count query fails, rowCount stays 0 and no trim happens.
            cursor = userDaoSession.getDatabase().rawQuery("select count(*) from 'stranger_info_store'", null);
            cursor.moveToFirst();
            rowCount = cursor.getInt(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        if (rowCount >= MAX_STRANGER_ROWS) {
            // Example: with rowNo 600000 the result is 600000 - 500000 + 500 = 100500, so rows
            // with id below 100500 are deleted, which leaves room before the limit is reached
            // again.
            long minValidRowNo = rowNo - MAX_STRANGER_ROWS + TRIM_BATCH_SIZE;
            WhereCondition idCondition = RowStrangerDao.Properties.Id.lt(minValidRowNo);
            // The rows are deleted without detaching entities from the DAO's session.
            dao.queryBuilder().where(idCondition).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void addStranger(ContactBean contactBean) {
        // The write is only queued, while checkSuspicious runs at once on the caller's thread.
        addStrangerToDBAsync2(contactBean, true);
        // Track whether the stranger is suspicious or not
        ScamChecker.getInstance(accountId).checkSuspicious(contactBean);
    }

    public void addStrangerToDBAsync2(final ContactBean contactBean, final boolean dispatchEvents) {
        if (contactBean == null) return;
        if (!CurrentUser.isUserAccessible(accountId)) {
            LogUtils.debug(TAG, "StrangerManager --> addStrangerToDBAsync(): !AppCache.isLogin(ACCOUNT_ID)");
            return;
        }

        // The stranger can't be the current user
        if (contactBean.getContactIdL() == accountId) {
            LogUtils.debug(TAG, "StrangerManager --> addStrangerToDBAsync(): contactBean.getContactIdL() == ACCOUNT_ID");
            return;
        }

        // The bean travels as task data and is written by addStrangerToDB2 on the worker pool.
        TaskRunner.execute(DB_ACTION_THREAD, new TaskRunner.TaskCallback(contactBean) {
            @Override
            public Object run(Object data) throws InterruptedException {
                ContactBean contactBean = (ContactBean) data;
                addStrangerToDB2(contactBean);
                return null;
            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onInterrupted(Object data) {

            }
        });
    }

    public void addStrangerToDBAsync(final List<ContactBean> contactBeanList, final boolean dispatchEvents) {
        if (contactBeanList == null || contactBeanList.isEmpty()) return;
        if (!CurrentUser.isUserAccessible(accountId)) {
            LogUtils.debug(TAG, "StrangerManager --> addStrangerToDBAsync(): !AppCache.isLogin(ACCOUNT_ID)");
            return;
        }

        // A single bean goes through addStranger, so it gets the stored-time check, the row trim
        // and scam tracking. Larger batches skip all three.
        if (contactBeanList.size() == 1) {
            addStranger(contactBeanList.get(0));
            return;
        }

        // Filtering and caching happen on the caller's thread; only accepted beans are handed to
        // the worker.
        final List<ContactBean> list = putAllToMemory(contactBeanList, dispatchEvents);
        if (list.isEmpty()) return;

        TaskRunner.execute(DB_ACTION_THREAD, new TaskRunner.TaskCallback(list) {
            @Override
            public Object run(Object data) throws InterruptedException {
                List<ContactBean> list = (List<ContactBean>) data;
                if (list == null) return null;

                // Checked again because the task may run after the account stopped being
                // accessible.
                if (!CurrentUser.isUserAccessible(accountId)) return null;

                DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
                if (userDaoSession == null) {
                    LogUtils.error(TAG, "addStrangersToDB: error userDaoSession == null");
                    return null;
                }

                List<Stranger> newRows = new ArrayList<>(list.size());
                for (ContactBean contactBean : list) {
                    // The stranger can't be the current user
                    if (contactBean.getContactIdL() == accountId) continue;

                    // A fresh row is built for each bean, with no comparison against the stored
                    // row's time.
                    Stranger newRow = new Stranger();
                    newRow.setRank((int) contactBean.getContactIdL());
                    newRow.setSignature(contactBean.getUserName());
                    newRow.setNickname(contactBean.getNick());
                    newRow.setLastActive(contactBean.getUpdateTime());
                    newRow.setBlocked(contactBean.isUserDeleted());
                    newRow.setGender(contactBean.getUserType());
                    newRow.setAge(contactBean.getCertified());
                    newRow.setCity(contactBean.getBio());
                    ContactMapper.fillStrangerRowFromStatus(newRow, contactBean.getUserStatus());
                    newRow.setUpdateTime(contactBean.getSuspiciousUntil());
                    newRow.setScore(contactBean.getFocusUntil());
                    if (contactBean.getBotCommands() != null) {
                        try {
                            newRow.setAlias(Base64.encodeToString(contactBean.getBotCommands().toByteArray(), Base64.NO_WRAP));
                        } catch (Exception e) {
                            LogUtils.error(TAG, "convert ContactBean to RowContact: setBotCommands error " + e.getMessage());
                        }
                    } else {
                        newRow.setAlias(null);
                    }

                    Pair<String, String> photoPair = ContactUtils.getContactPhotoPair(contactBean);
                    if (photoPair == null) {
                        newRow.setAvatarUrl(null);
                        newRow.setRemark(null);
                    } else {
                        newRow.setAvatarUrl(photoPair.first);
                        newRow.setRemark(photoPair.second);
                    }

                    newRows.add(newRow);
                }
                if (newRows.size() > 0) {
                    // All rows are written in one transaction.
                    userDaoSession.getRowStrangerDao().insertOrReplaceInTx(newRows);
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                // Nothing to do after write cache to DB
            }

            @Override
            public void onInterrupted(Object data) {

            }
        });
    }

    public void clear() {
        clearMemory();
    }

    public void deleteStrangerFromDB(long userId) {
        if (!CurrentUser.isUserAccessible(accountId)) return;

        // The bean is removed from memory first, so reads miss it even if the database session is
        // unavailable.
        memoryCache.remove(userId);

        DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "deleteStranger: error userDaoSession == null");
            return;
        }
        Stranger row = userDaoSession.getRowStrangerDao().queryBuilder().where(RowStrangerDao.Properties.UserId.eq(userId)).unique();
        if (row != null) {
            userDaoSession.getRowStrangerDao().delete(row);
        }
    }

    public void deleteStrangerFromDBAsync(long userId) {
        if (!CurrentUser.isUserAccessible(accountId)) return;

        // The bean leaves memory at once; the database row is removed later on the worker, which
        // removes the memory entry again.
        memoryCache.remove(userId);

        TaskRunner.execute(DB_ACTION_THREAD, new TaskRunner.TaskCallback(userId) {
            @Override
            public Object run(Object data) throws InterruptedException {
                // The boxed task data is unboxed back to the user id.
                long userId = (long) data;
                deleteStrangerFromDB(userId);
                return null;
            }

            @Override
            public void onResult(Object result) {
                // Nothing to do after write cache to DB
            }

            @Override
            public void onInterrupted(Object data) {

            }
        }
        );
    }


    public ContactBean getStrangerFromMemory(long userId) {
        // Memory only; a miss returns null without touching the database.
        return memoryCache.get(userId);
    }

    public ContactBean getStrangerFromDB(long userId) {
        DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "getStrangerInDB: error userDaoSession == null");
            return null;
        }
        Stranger row = userDaoSession.getRowStrangerDao().queryBuilder().where(RowStrangerDao.Properties.UserId.eq(userId)).unique();
        if (row == null) return null;

        ContactBean contact = toContactBean(row);
        ContactBean validContact = null;
        // Filter contact with deleted or non-empty nick
        if (contact != null && (contact.isUserDeleted() || !TextUtils.isEmpty(contact.getNick()))) {
            validContact = contact;
        }

        if (validContact != null) {
            // Only a bean that passed the nick filter is cached and returned; otherwise the result
            // is null.
            memoryCache.put(validContact.getContactIdL(), validContact);
        }
        return validContact;
    }

    /**
     * Returns null rather than an empty list when the session is missing or no rows match. Unlike
     * getStrangerFromDB, there is no nick filter.
     */
    public List<ContactBean> getStrangersFromDB(List<Integer> userIdList) {
        DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "getStrangersInDB: error userDaoSession == null");
            return null;
        }

        List<Stranger> rowList = userDaoSession.getRowStrangerDao().queryBuilder().where(RowStrangerDao.Properties.UserId.in(userIdList)).list();
        if (rowList == null || rowList.isEmpty()) return null;

        List<ContactBean> contactBeanList = new ArrayList<>(rowList.size());
        for (Stranger row : rowList) {
            ContactBean contactBean = toContactBean(row);
            if (contactBean != null) {
                memoryCache.put(contactBean.getContactIdL(), contactBean);
                contactBeanList.add(contactBean);
            }
        }
        return contactBeanList;
    }

    public ContactBean getStranger(long userId) {
        // A cache hit avoids the database; a miss goes through getStrangerFromDB, which caches
        // what it loads.
        ContactBean stranger = memoryCache.get(userId);
        if (stranger != null) return stranger;

        return getStrangerFromDB(userId);
    }

    /**
     * Loads every row marked as deleted, caches each bean and returns their ids. The result is
     * empty when the session is missing or nothing matches.
     */
    public List<Long> loadDeletedContacts() {
        List<Long> deletedIds = new ArrayList<>();
        DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(TAG, "loadDeletedContact: error userDaoSession == null");
            return deletedIds;
        }

        List<Stranger> rowList = userDaoSession.getRowStrangerDao().queryBuilder().where(RowStrangerDao.Properties.IsUserDeleted.eq(true)).list();
        if (rowList == null || rowList.isEmpty()) return deletedIds;

        for (Stranger row : rowList) {
            ContactBean contactBean = toContactBean(row);
            if (contactBean != null) {
                memoryCache.put(contactBean.getContactIdL(), contactBean);
                deletedIds.add(contactBean.getContactIdL());
            }
        }

        return deletedIds;
    }
}
