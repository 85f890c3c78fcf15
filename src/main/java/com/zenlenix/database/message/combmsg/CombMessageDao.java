/*
 * Keeps one DAO per positive user id in a static registry and forwards every message query,
 * insert, update and delete to a CombMessageStore that the DAO opens lazily, named after that user
 * id. Callers first obtain a DAO through getInstance. Each data call then goes through getStore,
 * which builds the store on first use. The DAO and its store live until releaseExcept drops them.
 * Release closes the store and removes the DAO from the registry, so a later getInstance for that
 * id starts over with a new DAO.
 */
package com.zenlenix.database.message.combmsg;

import android.content.ContentValues;
import android.util.Pair;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息s的db
 */
public class CombMessageDao<T extends RowImMessage> {


    /**
     * Volatile so the double-checked creation in getStore publishes a fully built store to other
     * threads; release resets it to null.
     */
    private volatile CombMessageStore<T> store;// 所有T类型对应的表
    /**
     * Turned into its decimal string to name the store, e.g. user 42 opens store "42".
     */
    private long userId;
    // 单例模式，在使用过程中不释放，直到释放
    private final static ConcurrentHashMap<Long, CombMessageDao> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Private so instances come only from getInstance, which keeps at most one per user id in the
     * registry.
     */
    private CombMessageDao(long userId) {
        this.userId = userId;
    }

    /**
     * Locks on this DAO rather than the class, so opening one user's store does not block another
     * user's; after release a new store is built here on the next call.
     */
    private CombMessageStore<T> getStore() {
        if (store == null) {
            synchronized (this) {
                if (store == null) {
                    store = new CombMessageStore<>(userId + "");
                }
            }
        }
        return store;
    }

    /**
     * 单例模式
     * @param userId 用户id，必须大于0
     * @return 对应的实例，userId无效时返回null
     */
    public static CombMessageDao getInstance(long userId) {
        // Zero or negative ids are logged and yield null, so callers must check the result before
        // use.
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            return null;
        }
        // The unlocked check keeps the class lock off the common path; the second check under the
        // lock stops two threads from each putting a new DAO for the same id.
        if (!INSTANCES.containsKey(userId)) {
            synchronized (CombMessageDao.class) {
                if (!INSTANCES.containsKey(userId)) {
                    CombMessageDao manager = new CombMessageDao(userId);
                    INSTANCES.put(userId, manager);
                }
            }
        }
        return INSTANCES.get(userId);
    }

    /**
     * 释放所有除了指定userId相关的db
     * @param userIds 指定的userId
     */
    public static void releaseExcept(List<Long> userIds) {
        // ConcurrentHashMap iteration tolerates the removals that release makes during this loop.
        for (Map.Entry<Long, CombMessageDao> entry : INSTANCES.entrySet()) {
            // A null list keeps nothing: with DAOs for users 1, 2 and 3 and a list of [2], users 1
            // and 3 are released, while null releases all three.
            boolean isExcept = userIds != null && userIds.contains(entry.getKey());
            if (!isExcept) {
                CombMessageDao dao = getInstance(entry.getKey());
                dao.release();
            }
        }
    }

    /**
     * Closes the store only if one was opened, but always removes the DAO from the registry, so
     * later getInstance calls build a fresh DAO.
     */
    private void release() {
        if (store != null) {
            store.close();
            store = null;
        }
        INSTANCES.remove(userId);
    }


    /**
     * @param dialogId
     */
    public boolean deleteByKey(String dialogId) {
        // Drops the dialog's whole table rather than deleting rows from it.
        return getStore().dropDialogTable(dialogId);
    }

    /**
     * @param dialogId
     * @param messageId
     */
    public boolean deleteByIds(String dialogId, List<Long> messageId) {
        return getStore().deleteByMessageIds(dialogId,messageId);
    }

    /**
     * @param dialogId
     * @param messageId
     */
    public boolean deleteBefore(String dialogId, long messageId) {
        return getStore().deleteUpToMessageId(dialogId, messageId);
    }


    /**
     * 通过客户端序列号删除
     */
    public boolean deleteByUuids(String dialogId, List<String> clientSeq) {
        return getStore().deleteByReferenceDialogIds(dialogId, clientSeq);
    }

    /**
     * 更新
     *
     * @param userId
     * @param dialogIds
     */
    public boolean updateMessages(String userId, List<String> dialogIds, List<Integer> readTypes, Boolean readStatus, boolean b) {
        // Passes every argument unchanged to the store's hasMessages and returns its boolean.
        return getStore().hasMessages(userId,dialogIds,readTypes,readStatus,b);
    }

    /**
     * 查询
     *
     * @param userId
     * @param dialogIds
     */
    public Set<String> queryIds(String userId, List<String> dialogIds, List<Integer> status, Boolean isFiltered, boolean isNeedGroup) {

        return getStore().queryDialogIds(userId,dialogIds,status,isFiltered,isNeedGroup);
    }


    /**
     * 从某条消息起查询对话中的消息
     *
     * @param userId
     * @param dialogId
     * @param messageId
     * @param limit
     * @return
     */
    public List<T> queryMessages(String userId, String dialogId, long messageId, int limit) {
        // False requests the forward direction. queryMessagesReversed makes the same paging call
        // with true.
        return getStore().queryPaged(userId, dialogId, messageId, limit, false);
    }


    public List<T> queryMessagesReversed(String userId, String dialogId, long messageId, int limit) {
        return getStore().queryPaged(userId, dialogId, messageId, limit, true);
    }

    /**
     * 将消息存入消息表.
     *
     * @param userId      自身userId
     * @param storeMessages 要保存的消息
     */
    public boolean saveMessages(String userId, List<T> storeMessages) {
        return getStore().insertMessages(userId, storeMessages);
    }



    /**
     * @param endPointId
     * @param queryDialogIdScopes
     * @return
     */
    public Map<Pair<Long, Long>, List<T>> queryByRanges(String endPointId, List<Pair<Long, Long>> queryDialogIdScopes) {
        // The result map is keyed by the same id pairs that the caller passes as ranges.
        return getStore().queryMessageMap(endPointId, queryDialogIdScopes);
    }


    /**
     * 通过客户端序列号查询消息
     *
     * @param dialogId
     * @param userId
     * @param mClientReferences
     * @return
     */

    public List<T> queryByUuids(String dialogId, String userId, List<String> mClientReferences) {
        return getStore().queryMessagesByClientIds(dialogId, userId, mClientReferences);
    }


    /**
     * 查询一条记录
     *
     * @param userId
     * @param userId2
     * @param id
     */
    public T queryMessage(String userId, long userId2, long id) {
        // Arguments pass through in order, so the second id argument is a long here while the
        // first is a string.
        return getStore().findMessage(userId, userId2, id);
    }


    /**
     * 按查询条件查询消息
     *
     * @param userId    本地用户userId
     * @param dialogId    对话对象的的userId
     */
    public List<T> queryFiltered(String userId, String dialogId, QueryOptions queryOptions) {
        return getStore().queryMessagesWithFilter(userId,dialogId,queryOptions);
    }

    /**
     * 更新
     *
     * @param userId
     * @param dialogId
     * @param values
     * @param selectionArgs
     */
    public boolean updateMessage(String userId, String dialogId, ContentValues values, Map<Long, Map<String,String>> selectionArgs) {
        // The update values and the per-message selection map go to the store as given, and its
        // boolean is returned.
        return getStore().updateMessages(userId, dialogId, values, selectionArgs);
    }





    /**
     * Plain holder of public fields, handed unchanged to the store's filtered query.
     */
    public static class QueryOptions {
        public List<Integer> types;
        public Boolean sortDesc;
        public boolean flagged;

        public QueryOptions(List<Integer> types, Boolean isFiltered, boolean sortDesc) {
            this.types = types;
            this.sortDesc = isFiltered;
            this.flagged = sortDesc;
        }
    }
    /**
     * 共享资源的查询类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareMediaQueryType {
        /**
         * Source retention means only these int values, 1 to 5, reach compiled code; the
         * annotation itself is dropped.
         */
        int Media = 1;
        int File = 2;
        int Link = 3;
        int Music = 4;
        int Audio = 5;
    }

    public static final String SEPARATOR = "::";


}
