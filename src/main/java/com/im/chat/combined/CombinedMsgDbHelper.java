/*
 * Per-user store for combined messages. Task records (DialogMessage rows) live in a table reached
 * through the user's "combined" database session, and a map keyed by dialog id and uuid mirrors
 * them in memory. Inner messages are read and written through CombMessageDao. Most public methods
 * first check that the user's session is online and, if it is not, return an empty list, false or
 * null without touching storage. loadAllTasks fills the map under the instance lock and then sets
 * cacheReady; getTaskData takes the same lock while that flag is unset, so a lookup made during a
 * load waits for the load to finish.
 */
package com.im.chat.combined;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.database.message.combmsg.CombMessageDao;
import com.zenlenix.greendaogen.CombinedMsgTaskDataDao;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.user.uinfo.UserAccountManager2;

import im.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CombinedMsgDbHelper {
    private static final String TAG = "CombinedMsgDbHelper";
    private long userId;
    /**
     * Keys have the form "dialogId_uuid", e.g. dialog "d1" and uuid "u9" give "d1_u9". A
     * concurrent map is used because addTask, updateTask and the getters read and write it without
     * the instance lock.
     */
    private ConcurrentHashMap<String, DialogMessage> taskCache = new ConcurrentHashMap<>();
    /**
     * Volatile so that getTaskData sees, without locking, the flag that loadAllTasks sets on
     * another thread.
     */
    private volatile boolean cacheReady;

    protected CombinedMsgDbHelper(long userId) {
        this.userId = userId;
    }

    private CombinedMsgTaskDataDao getTaskDataDao() {
        // The DAO is fetched from the user's "combined" session on every call rather than kept in
        // a field.
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.combined.name()).getCombinedMsgTaskDataDao();
    }

    /**
     * Must build keys in the same format as buildKey, or getTaskData and getTaskMessages will miss
     * entries that this method stored.
     */
    private String taskKey(DialogMessage taskData) {
        return taskData.getDialogId() + "_" + taskData.getUuid();
    }

    private String buildKey(String dialogId, String uuid) {
        return dialogId + "_" + uuid;
    }

    /**
     * The gate used by most methods: all storage work is skipped while this user's session is not
     * online.
     */
    private boolean isEnabled() {
        return UserAccountManager2.getInstance().isSessionOnlineById(userId);
    }

    public void addTask(DialogMessage taskData) {
        if (!isEnabled()) {
            return;
        }
        LogUtils.debug(TAG, "addTask2Db:" + taskData.getUuid());
        // Uses insertOrReplace, so adding a task that already has a row overwrites it. The cache
        // entry for the same dialog and uuid is replaced right after.
        getTaskDataDao().insertOrReplace(taskData);
        taskCache.put(taskKey(taskData), taskData);
    }

    public void updateTask(DialogMessage taskData) {
        if (!isEnabled()) {
            return;
        }
        getTaskDataDao().update(taskData);
        taskCache.put(taskKey(taskData), taskData);
    }

    public boolean removeMessage(String uuid) {
        if (!isEnabled()) {
            return false;
        }
        return CombMessageDao.getInstance(userId).deleteByKey(uuid);
    }

    public boolean removeMessageByServerId(String dialogId, long serverId) {
        if (!isEnabled()) {
            return false;
        }
        return CombMessageDao.getInstance(userId).deleteBefore(dialogId, serverId);
    }

    public boolean removeMessages(String dialogId, List<String> uuids) {
        if (!isEnabled()) {
            return false;
        }
        return CombMessageDao.getInstance(userId).deleteByUuids(dialogId, uuids);
    }

    public void removeTask(DialogMessage taskData) {
        if (!isEnabled()) {
            return;
        }
        // The cached instance, which may be a different object from taskData, is removed from the
        // map and deleted through its own delete(). The row is then deleted by taskData's id as
        // well.
        DialogMessage cached = taskCache.remove(taskKey(taskData));
        if (cached != null) {
            cached.delete();
        }
        LogUtils.debug(TAG, "deleteTaskData:" + taskData.getUuid());
        getTaskDataDao().deleteByKey(taskData.getId());
    }

    /**
     * Deletes rows by primary key in one transaction. taskCache is left unchanged, so entries for
     * these ids can still be returned by getTaskData.
     */
    public void removeTasks(List<Long> dbIds) {
        if (!isEnabled()) {
            return;
        }
        LogUtils.debug(TAG, "deleteTaskData:" + dbIds);
        getTaskDataDao().deleteByKeyInTx(dbIds);
    }

    public boolean updateMessageStatus(String dialogId, List<String> uuids, List<Integer> status, Boolean read, boolean isInInnerUseOnly) {
        if (!isEnabled()) {
            return false;
        }
        return CombMessageDao.getInstance(userId).updateMessages(dialogId, uuids, status, read, isInInnerUseOnly);
    }

    public List<DialogMessage> loadAllTasks() {
        if (!isEnabled()) {
            return new ArrayList<>();
        }
        // The lock is held for the whole load so that a getTaskData call that finds cacheReady
        // unset blocks until the map is filled.
        synchronized (this) {
            List<DialogMessage> tasks = getTaskDataDao().queryBuilder().build().list();
            for (DialogMessage task : tasks) {
                // An entry already in the cache, such as one put by addTask while this load ran,
                // is kept and not replaced by the row just read.
                if (taskCache.containsKey(taskKey(task))) {
                    continue;
                }
                taskCache.put(taskKey(task), task);
            }
            // Set only after every row has been put, so readers that see true get a complete map.
            cacheReady = true;
            return tasks;
        }
    }

    /**
     * Sends a single (max, min) pair to queryByRanges. When the query returns no entries, the
     * result is null rather than an empty list.
     */
    public List<DefaultImplMessage> getMessagesByIdPair(String dialogId, long maxClientIdExclude, long minClientIdExclude) {
        if (!isEnabled()) {
            return new ArrayList<>();
        }
        CombMessageDao dao = CombMessageDao.getInstance(userId);

        List<Pair<Long, Long>> pairList = new ArrayList<>();
        pairList.add(new Pair<>(maxClientIdExclude, minClientIdExclude));
        Map<Pair<Long, Long>, List<DefaultImplMessage>> result = dao.queryByRanges(dialogId, pairList);

        List<DefaultImplMessage> messages = null;
        if (result != null && result.size() > 0) {
            // Only one pair was queried, so the first map entry holds its messages.
            messages = result.entrySet().iterator().next().getValue();
            if (messages != null) {
                for (DefaultImplMessage subMsg : messages) {
                    subMsg.setCombinedInnerMessage(true);
                }
            }
        }
        return messages;
    }

    public List<DefaultImplMessage> getCombinedInnerMessages(String dialogId, String parentUUID) {
        // Returns an empty list when either id is empty. Unlike queryCombinedMessages, it passes
        // null instead of query options.
        if (!isEnabled() || TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(parentUUID)) {
            return new ArrayList<>();
        }
        List<DefaultImplMessage> messageList = CombMessageDao.getInstance(userId).queryFiltered(dialogId, parentUUID, null);
        if (messageList != null) {
            for (DefaultImplMessage message : messageList) {
                message.setCombinedInnerMessage(true);
            }
        }
        // Logs a size of 0 when the DAO returned null.
        LogUtils.debug(TAG, "getCombinedInnerMessages: dialogId" + dialogId + " ,parentUuid:" + parentUUID + " ,size:" + (messageList == null ? 0 : messageList.size()));
        return messageList;
    }

    public List<DefaultImplMessage> getInnerMessagesByIds(String dialogId, String parentUUID, List<String> innerUUIDS) {
        if (!isEnabled()) {
            return new ArrayList<>();
        }
        // Unlike getCombinedInnerMessages, there is no empty-argument check, so the ids go to the
        // DAO as given.
        List<DefaultImplMessage> msgList = CombMessageDao.getInstance(userId).queryByUuids(dialogId, parentUUID, innerUUIDS);
        if (msgList != null) {
            for (DefaultImplMessage m : msgList) {
                m.setCombinedInnerMessage(true);
            }
        }
        return msgList;
    }

    public List<DefaultImplMessage> queryCombinedMessages(String dialogId, String parentUuid, List<Integer> types, Boolean read, boolean isInInnerUseOnly) {
        if (!isEnabled() || TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(parentUuid)) {
            return new ArrayList<>();
        }
        List<DefaultImplMessage> messageList = CombMessageDao.getInstance(userId).queryFiltered(dialogId, parentUuid, new CombMessageDao.QueryOptions(types, read, isInInnerUseOnly));
        if (messageList != null) {
            for (DefaultImplMessage message : messageList) {
                message.setCombinedInnerMessage(true);
            }
        }
        return messageList;
    }

    /**
     * Has no session check and always queries the DAO.
     */
    public Set<String> getMessageUuids(String dialogId, List<String> uuidList, List<Integer> types, Boolean read, boolean isInInnerUseOnly) {
        return CombMessageDao.getInstance(userId).queryIds(dialogId, uuidList, types, read, isInInnerUseOnly);
    }

    /**
     * If the cache is not ready, this enters and leaves the lock, which blocks while a
     * loadAllTasks call holds it. If no load has started, it goes on at once and may return null
     * for a task that exists only in the table.
     */
    public DialogMessage getTaskData(String dialogId, String messageUUID) {
        if (!isEnabled()) {
            return null;
        }
        if (!cacheReady) {
            synchronized (this) {
                LogUtils.debug(TAG, "getTaskData wait until cache init success");
            }
        }
        return taskCache.get(buildKey(dialogId, messageUUID));
    }

    /**
     * Reads the cache with no session check and no readiness wait. It returns a new list copied
     * from the decoded task content, or null when no task is cached or its content decodes to no
     * messages.
     */
    public List<Message> getTaskMessages(String dialogId, String uuid) {
        DialogMessage taskData = taskCache.get(buildKey(dialogId, uuid));
        if (taskData != null) {
            List<Message> msgList = CombinedMsgUtils.getMessageList(taskData);
            if (msgList != null && msgList.size() > 0) {
                List<Message> result = new ArrayList<>();
                result.addAll(msgList);
                return result;
            }
        }
        return null;
    }

    public boolean saveCombinedMessages(String dialogId, List<DefaultImplMessage> messageList) {
        if (!isEnabled()) {
            return false;
        }
        // A null or empty list returns false without any database access.
        if (messageList == null || messageList.size() == 0) {
            return false;
        }

        // The first message's combined uuid is used only in the log line.
        LogUtils.debug(TAG, "insertOrUpdateCombinedMsg: dialogId" + dialogId + " ,parentUuid:" + messageList.get(0).getCombinedMsgUuid() + " ,size:" + messageList.size());

        CombMessageDao dao = CombMessageDao.getInstance(userId);
        return dao.saveMessages(dialogId, messageList);
    }

    public boolean updateReferenceMessage(String dialogId, String combinedMsgUuid, long realMsgId, Map<Long, Map<String, String>> datadiff) {
        if (!isEnabled()) {
            return false;
        }
        LogUtils.debug(TAG, "updateCombinedMsg: dialogId" + dialogId + " ,parentUuid:" + combinedMsgUuid + " ,realMsgId:" + realMsgId);
        ContentValues contentValues = new ContentValues();
        // Links the combined message to its server message id and resets sub_id to 0. These values
        // are passed to updateMessage together with datadiff.
        contentValues.put("reference_msg_id", realMsgId);
        contentValues.put("sub_id", 0);
        return CombMessageDao.getInstance(userId).updateMessage(dialogId, combinedMsgUuid, contentValues, datadiff);
    }
}
