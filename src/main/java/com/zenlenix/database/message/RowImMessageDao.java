/*
 * Gives one cached data-access object per user id over two MessageUserDb stores: a main one, and a
 * separate one for dialog ids that start with QUICK_REPLY_DIALOG_ID_PREFIX. Most methods check
 * their arguments, pick a store with getDb, delegate to MessageUserDb, and log the elapsed time
 * and a running call count through logCost. release closes both stores and drops the cached
 * instance, so the next getInstance call for that user builds a new one. A few methods always use
 * the main store, whatever the dialog.
 */
package com.zenlenix.database.message;

import ttl.TtlMessage;
import ttl.TtlSqlHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RowImMessageDao<T extends RowImMessage> {
    /**
     * Shared cache keyed by user id; getInstance fills it, and release and closeUnlisted empty it.
     */
    public static ConcurrentHashMap<Long, RowImMessageDao> instances = new ConcurrentHashMap<>();
    private Long userId = null;
    private String logPrefix = null;


    /**
     * Counts the calls logged for this instance only; it is reported in each cost line.
     */
    private volatile int queryCount = 0;

    /**
     * getDb checks for this prefix to send a dialog's reads and writes to the quick-reply store.
     */
    public static final String QUICK_REPLY_DIALOG_ID_PREFIX = "quick_reply_dialogid_";

    /**
     * Both stores are created together in the constructor and closed together in release.
     */
    private volatile MessageUserDb mainDb = null;
    private volatile MessageUserDb quickReplyDb = null;

    public RowImMessageDao(long userId) {
        this.userId = userId;
        logPrefix = "RowImMessageDao(" + userId + "): ";
        // Instance fields start out null, so this branch always runs in a new object and opens
        // both stores for the user.
        if (mainDb == null) {
            mainDb = new MessageUserDb(userId + "", MessageDbConstants.MESSAGE_TABLE, MessageDbConstants.MESSAGE_DB_FILE);
            quickReplyDb = new MessageUserDb(userId+"",MessageDbConstants.QR_MESSAGE_TABLE,MessageDbConstants.QR_MESSAGE_DB_FILE);
        }
    }

    /**
     * Returns null for a user id of 0 or below, so callers must check for null. Otherwise it
     * returns the cached instance, creating it at most once per user.
     */
    public static RowImMessageDao getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            return null;
        }
        // The second containsKey check inside the lock stops two threads that both missed the
        // first check from each building an instance for the same user.
        if (!instances.containsKey(userId)) {
            synchronized (RowImMessageDao.class) {
                if (!instances.containsKey(userId)) {
                    RowImMessageDao dao = new RowImMessageDao(userId);
                    instances.put(userId, dao);
                }
            }
        }
        return instances.get(userId);
    }

    // quick reply 会话使用单独的数据库
    private MessageUserDb getDb(String dialogId) {
        // Null, empty and unprefixed ids all fall through to the main store. For example,
        // "quick_reply_dialogid_7" goes to quickReplyDb and "chatDialog" goes to mainDb.
        MessageUserDb db = mainDb;
        if (!TextUtils.isEmpty(dialogId) && dialogId.startsWith(QUICK_REPLY_DIALOG_ID_PREFIX)){
            db = quickReplyDb;
        }
        return db;
    }

    /**
     * Releases every cached instance whose user id is not in userIds. A null list keeps none of
     * them, so every cached instance is released.
     */
    public static void closeUnlisted(List<Long> userIds) {
        for (Map.Entry<Long, RowImMessageDao> entry : instances.entrySet()) {
            boolean closed = true;
            if (userIds != null && userIds.contains(entry.getKey()))
                closed = false;
            if (closed)
                getInstance(entry.getKey()).release();
        }
    }

    /**
     * 打印出每次查询的调用次数和执行时间
     *
     * @param startTS
     * @param methodName
     */
    private void logCost(long startTS, String methodName) {
        // queryCount is counted before the elapsed time is computed, so the first logged call
        // reports a total of 1.
        queryCount++;
        long ts = System.currentTimeMillis() - startTS;
        DbUtil.log(logPrefix + "cost:" + ts + " --- " + methodName + ", total times:" + queryCount);
    }


    /**
     * This always reads mainDb, with no dialog routing.
     */
    public List<T> queryRecentMessages(long interval, boolean isClosePair, int maxCount) {
        return mainDb.queryMentionsByTime(interval, isClosePair, maxCount);
    }

    /**
     * 查询一个Message
     *
     * @param dialogId 会话id
     * @param uuid     消息的uuid
     * @param serverId 消息的msgId
     * @return 返回Messag对象
     */
    public T queryMessageByUuid(String dialogId, String uuid, long serverId) {
        // The timer starts before the argument check, but nothing is logged when the check fails
        // and null is returned.
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid) || serverId <= 0) {
            return null;
        }
        RowImMessage ret = getDb(dialogId).queryMessage2(dialogId, uuid, serverId);
        logCost(time, "queryMessageByUuid");
        return (T) ret;
    }

    /**
     * 查询list
     *
     * @param rangeSql       ID区间
     * @param dialogId       会话d
     * @param isAscendingSql 升序or降序
     * @return 返回Messag对象表的
     */
    public List<T> queryMessageList(String dialogId, String additionalSql, MessageRangeQuery rangeSql, IdSort isAscendingSql) {
        if (!TextUtils.isEmpty(dialogId)) {
            long time = System.currentTimeMillis();
            // Passing Integer.MAX_VALUE as the limit gives no practical cap on the number of rows,
            // and null means no bind arguments.
            List<T> list = getDb(dialogId).queryMessageList(dialogId, additionalSql, null, rangeSql, isAscendingSql, Integer.MAX_VALUE);
            logCost(time, "queryMessageList");
            return list;
        }
        return new ArrayList<>();
    }


    /**
     * 查询list, 可以指定返回数量上限
     *
     * @param rangeSql       ID区间
     * @param dialogId       会话id
     * @param isAscendingSql 升序or降序
     * @param maxCount       最大返回数量
     * @return 返回Message对象表的
     */
    public List<T> queryMessageListWithLimit(String dialogId, String additionalSql, MessageRangeQuery rangeSql, IdSort isAscendingSql, int maxCount) {
        // This is the same as queryMessageList except that the caller sets the row cap.
        if (!TextUtils.isEmpty(dialogId)) {
            long time = System.currentTimeMillis();
            List<T> list = getDb(dialogId).queryMessageList(dialogId, additionalSql, null, rangeSql, isAscendingSql, maxCount);
            logCost(time, "queryMessageList");
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * 查询list, 可以传入args
     *
     * @param rangeSql       ID区间
     * @param dialogId       会话id
     * @param isAscendingSql 升序or降序
     * @param args           args
     * @return 返回Message对象表的
     */
    public List<T> queryMessageListWithArgs(String dialogId, String additionalSql, String[] args, MessageRangeQuery rangeSql, IdSort isAscendingSql) {
        // The args bind to the placeholders in additionalSql; there is no row cap.
        if (!TextUtils.isEmpty(dialogId)) {
            long time = System.currentTimeMillis();
            List<T> list = getDb(dialogId).queryMessageList(dialogId, additionalSql, args, rangeSql, isAscendingSql, Integer.MAX_VALUE);
            logCost(time, "queryMessageList");
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * 查询list, 可以传入args。 可指定返回数量上限
     *
     * @param rangeSql       ID区间
     * @param dialogId       会话id
     * @param isAscendingSql 升序or降序
     * @param args           args
     * @param maxCount       最大返回数量
     * @return 返回Message对象表的
     */
    public List<T> queryMessageListWithArgsAndLimit(String dialogId, String additionalSql, String[] args, MessageRangeQuery rangeSql, IdSort isAscendingSql, int maxCount) {
        // An empty dialog id gives a new empty list, not null.
        if (TextUtils.isEmpty(dialogId)) {
            return new ArrayList<>();
        }
        long time = System.currentTimeMillis();
        List<T> list = getDb(dialogId).queryMessageList(dialogId, additionalSql, args, rangeSql, isAscendingSql, maxCount);
        logCost(time, "queryMessageList");
        return list;
    }

    /**
     * 用uuids查询m，如果存在，返回m
     *
     * @param dialogId 会话id
     * @param uuids    uuid
     */
    public List<T> queryMessageListByUuids(String dialogId, List<Pair<Long, String>> uuids) {
        long time = System.currentTimeMillis();
        List m = null;
        // Unlike the list queries above, this returns null, not an empty list, when the dialog id
        // is empty or there are no uuid pairs.
        if (!TextUtils.isEmpty(dialogId) && uuids != null && uuids.size() != 0) {
            m = getDb(dialogId).queryMessagesByClientIds(dialogId, uuids, true);
            logCost(time, "queryMessageListByUuids");
            return m;
        }
        return m;
    }

    /**
     * 查询list, 可以传入多个ID区间
     *
     * @param dialogId
     * @param msgBodyRangeList
     * @param isAscendingSql
     * @param maxCount
     * @return
     */
    public List<T> queryMessageListWithMultiIdRanges(String dialogId, String additionalSql, List<MessageRangeQuery> msgBodyRangeList, IdSort isAscendingSql, int maxCount) {
        // The ranges and the row cap are passed to the store unchanged; the only check here is
        // that the dialog id is not empty.
        if (TextUtils.isEmpty(dialogId)) {
            return new ArrayList<>();
        }
        long time = System.currentTimeMillis();
        List list = getDb(dialogId).queryMessageListMultiRanges(dialogId, additionalSql, msgBodyRangeList, isAscendingSql, maxCount);
        logCost(time, "queryMessageListWithMultiIdRanges");
        return list;
    }

    /**
     * msgIds and sqlCondition are handed over without checks; only an empty dialog id short-cuts,
     * to an empty list.
     */
    public List<T> queryMessageWithMsgIdList(String dialogId,List<Long> msgIds,SqlCondition sqlCondition,IdSort idSort){
        if(TextUtils.isEmpty(dialogId)){
            return new ArrayList<>();
        }
        long time = System.currentTimeMillis();
        List result = getDb(dialogId).queryMessagesByIds(dialogId,msgIds,sqlCondition,idSort);
        logCost(time,"queryMessageWithMsgIdList");
        return result;
    }

    public List<TtlMessage> queryMsgBeanListForTtl(String dialogId, long startTs, long endTs, String limit) {
        // Returns null when either timestamp is 0 or below, or when the range is reversed. For
        // example, startTs 100 and endTs 50 give null, while equal values are allowed through.
        if (TextUtils.isEmpty(dialogId) || startTs <= 0 || endTs <= 0 || endTs < startTs) {
            return null;
        }

        long time = System.currentTimeMillis();
        List<TtlMessage> list = getDb(dialogId).queryMsgInfos(dialogId, startTs, endTs, limit);
        logCost(time, "queryMsgBeanListForTtl");
        return list;

    }

    /**
     * 通过时间来定位msgId
     *
     * @param dialogId
     * @return
     */
    public Map<String, MsgBeanForTime> queryMsgTimeMap(String dialogId) {

        // No cost is logged here, and an empty dialog id gives null.
        if (!TextUtils.isEmpty(dialogId)) {

            return getDb(dialogId).queryDayFirstMsgs(dialogId);
        }

        return null;
    }


    public List<T> queryMsgsWithIdList(String dialogId, List<Long> msgIds, int isAscending, String limit) {
        long time = System.currentTimeMillis();
        // There is no dialog id check, so a null or empty id reaches the main store through getDb.
        List<T> list = getDb(dialogId).queryMessagesByRange(dialogId, msgIds, isAscending, limit);
        logCost(time, "queryMsgsWithIdList");
        return list;
    }

    public List<T> queryMsgsWithPairIds(String dialogId, List<Pair<Long, Long>> msgIdList, String limit) {
        if (TextUtils.isEmpty(dialogId)) {
            return new ArrayList<>();
        }
        long time = System.currentTimeMillis();
        List list = getDb(dialogId).queryMessagesByIdPairs(dialogId, msgIdList, limit);
        logCost(time, "queryMsgsWithPairIds");
        return list;
    }

    /**
     * 按msgId查询相邻位置的数据
     *
     * @param dialogId
     * @param col
     * @param msgId
     * @param isAsc
     * @return
     */
    public <U> U queryMessageAt(String dialogId, String col, long msgId, int isAsc) {

        // Rejects an empty id or column, a msgId of 0 or below, and a negative isAsc, returning
        // null for any of them.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(col) || msgId <= 0 || isAsc < 0) {
            return null;
        }

        // The unchecked cast lets the caller choose the result type; if it does not match the
        // column's stored value, the error shows up at the caller's use site, not here.
        U o = (U) getDb(dialogId).queryColumnValue(dialogId,col, msgId, isAsc);
        if (o != null) {
            return o;
        }

        return null;
    }

    public List<T> querySpecifyTableMsgs(String dialogId, String pagerSql, long beginId, int isAscending) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(pagerSql)) {
            return null;
        }
        long time = System.currentTimeMillis();
        // This always uses mainDb, even for quick-reply dialog ids.
        List<T> list = mainDb.queryFirstSubMsgsBefore(dialogId, pagerSql, beginId, isAscending);
        logCost(time, "querySpecifyTableMsgs");
        return list;
    }

    /**
     * Both stores are closed before the cache entry is removed. After this, the object should not
     * be used; call getInstance to get a fresh one.
     */
    public void release() {

        if (mainDb != null) {
            mainDb.close();
        }

        if(quickReplyDb!=null){
            quickReplyDb.close();
        }


        instances.remove(userId);
    }

    /***
     * 只用来更新message表中的特定列
     * @param dialogId
     * @param u
     * @return
     */
    public List<Integer> updateMsgSpecifiedColumns(String dialogId, MessageUpdate u, Runnable blockingAction) {
        // A null update or an empty dialog id gives null. Otherwise the single update is wrapped
        // in a one-item list, because the store's method works on batches.
        if (TextUtils.isEmpty(dialogId) || u == null) {
            return null;
        }
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        List<MessageUpdate> ul = new ArrayList<>();
        ul.add(u);
        List<Integer> l = db.updateMessagesByUuid(dialogId, ul, blockingAction);
        logCost(time, "udpateMsgSpecifiedColumns");
        return l;
    }

    /**
     * Returns without doing anything unless both the dialog id and pagerSql are non-empty;
     * blockingAction is handed to the store.
     */
    public void updateMessageSpecifyCols(String dialogId, final ContentValues c, MessageRangeQuery range, final String pagerSql, final Runnable blockingAction) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(pagerSql)) {
            return;
        }
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        db.updateMessageSpecifyCols(dialogId, c, range, pagerSql, blockingAction);
        logCost(time, "updateMessageSpecifyCols");
    }

    /**
     * This is the same as updateMessageSpecifyCols, with selectionArgs bound to the placeholders
     * in pagerSql.
     */
    public void updateMessageSpecifyColsWithArgs(String dialogId, final ContentValues c, MessageRangeQuery range, final String pagerSql, String[] selectionArgs, final Runnable blockingAction) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(pagerSql)) {
            return;
        }
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        db.updateMessageSpecifyColsWithArgs(dialogId, c, range, pagerSql, selectionArgs, blockingAction);
        logCost(time, "updateMessageSpecifyCols");
    }


    /**
     * There is no argument check, so a null or empty dialog id goes to the main store.
     */
    public void updateMsgTtlTriggerTime(String dialogId, List<TtlSqlHelper.MessageIdRange> ranges, long triggerTtlTime) {
        long time = System.currentTimeMillis();
        getDb(dialogId).updateTriggerTtlTime(dialogId, ranges, triggerTtlTime);
        logCost(time, "updateMsgTtlTriggerTime");
    }

    /**
     * Both this method and deleteMessagesByIds act only on mainDb.
     */
    public void clearUserMessages(long userId) {
        mainDb.removeMention(userId);
    }

    public void deleteMessagesByIds(List<Long> userIds) {
        mainDb.removeMentionList(userIds);
    }

    /**
     * getDb("") always resolves to mainDb, so this never touches the quick-reply store.
     */
    public void cancelAllQueries(String destId) {
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb("");
        db.cancelQuery(destId);
        logCost(time, "cancelQueryAllMsgWithCondition");
    }

    public void cancelQueryByCondition(String tag) {
        MessageUserDb db = getDb("");
        db.clearNormalDialog(tag);
    }

    /**
     * Does nothing when the dialog id is empty or the listener is null.
     */
    public void countMessagesAsync(final String dialogId, final String additionalCondition, final app.callback.ProgressListener listener) {
        if (TextUtils.isEmpty(dialogId) || listener == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Each call starts a new thread, and the count runs on it, so this method returns before
        // any progress reaches the listener.
        new Thread() {
            @Override
            public void run() {
                MessageUserDb db = getDb(dialogId);
                db.countMessagesWithProgress(dialogId, additionalCondition, listener);
            }
        }.start();
        // The logged cost covers only starting the thread, not the count itself.
        logCost(now, "countMessagesAsync async");
    }

    /**
     * 同步删除列表中的消息
     *
     * @param dialogId
     */
    public void deleteDialogMessages(String dialogId, Runnable blockingAction) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        db.deleteDialogMessages(dialogId, blockingAction);
        logCost(now, "deleteDialogMessages");
    }

    public void deleteMessage(String id, String uuid, long msgId, Runnable blockingAction) {
        // All three identifiers are required; an empty id or uuid, or a msgId of 0 or below, makes
        // this a no-op.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uuid) || msgId <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(id);
        db.deleteMessage(id, uuid, msgId, blockingAction);
        logCost(now, "deleteMessage");
    }

    /**
     * 删除指定ID区间消息
     *
     * @param dialogId
     * @param additionalSql
     * @param rangeSql
     */
    public void deleteMessages(String dialogId, String additionalSql, MessageRangeQuery rangeSql, Runnable blockingAction) {
        // A null or empty rangeSql is passed through to the store as is; only the dialog id is
        // checked here.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        db.deleteMessages(dialogId, additionalSql, rangeSql, blockingAction);
        logCost(now, "deleteMessages");
    }

    /**
     * 获取最后一个消息ID
     *
     * @param userId
     * @return
     */
    public long getLatestMsgId(long userId) {
        // The value comes from mainDb.queryMentionCount for the given user id, not for this
        // instance's own user id.
        return mainDb.queryMentionCount(userId);
    }

    /**
     * 同步获取指定会话数据库消息数量总和
     * @param dialogId 会话ID
     * @return 包含数量的int值
     */
    public int countDialogMessages(String dialogId){
        // Returns 0 for an empty dialog id, which cannot be told apart from an empty dialog.
        int count = 0;
        if (!TextUtils.isEmpty(dialogId)) {
            MessageUserDb db = getDb(dialogId);
            count = db.countMessages(dialogId);
        }
        return count;
    }

    /**
     * @param msg 消息
     */
    public void insertMessage(MessageSearchStore msg) {
        // This always writes to mainDb.
        mainDb.setMentionConfig(msg);
    }

    /**
     * The store is chosen from the first wrapper's dialog id, so the whole batch goes to that one
     * store; a batch that mixes quick-reply and other dialogs therefore lands in a single store.
     * The first wrapper's message must not be null.
     */
    public List<Integer> insertOrUpdateInTx(List<MessageWrapper> mb, Runnable r) {
        if (mb != null && mb.size() > 0) {
            long time = System.currentTimeMillis();
            String id = mb.get(0).getMessage().getDialogId();
            MessageUserDb db = getDb(id);
            List<Integer> ret = db.insertOrUpdateBatch(mb, r);
            logCost(time, "insertOrUpdateInTx");
            return ret;
        }
        // A null or empty batch returns the one-item list [0] instead of calling the store.
        List<Integer> ret = new ArrayList<>();
        ret.add(0);
        return ret;
    }




    /**
     * Returns false for an empty dialog id without querying the store.
     */
    public boolean isMessageExist(String dialogId, String refreshTableName, MessageRangeQuery rangeSql) {

        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        boolean exist = db.isMsgExist(dialogId, rangeSql, refreshTableName);
        logCost(time, "isMessageExist async");
        return exist;

    }

    /**
     * Callbacks for queryAllMsgWithConditionInbg; each one carries the tag passed to that query,
     * so the caller can match results to a request.
     */
    public interface MsgQueryCallback<P> {
        public void onCancelled(String tag);

        public void onMsgLoaded(String tag, String dialogId, List<P> msgs);

        public void onFinish(String tag);

        public void onFailed(String tag, Exception e);
    }



    public Map<String, List<Cursor>> queryAllMessage(List<String> tables, boolean isAsc) {

        long time = System.currentTimeMillis();
        // "chatDialog" has no quick-reply prefix, so this reads mainDb.
        MessageUserDb db = getDb("chatDialog");
        Map<String, List<Cursor>> m = db.queryFirstSubCursors(tables);
        logCost(time, "queryAllMessage");
        return m;
    }

    /**
     * 查询所有的对话，根据sql查主表
     *
     * @param pagerSql pagerSql
     * @param execList execList
     * @return
     */
    public String queryAllMsgWithConditionInbg(String pagerSql, List<String> execList, String tag, MsgQueryCallback<T> queryCallback) {

        long time = System.currentTimeMillis();
        // The store is picked by passing pagerSql to getDb. The returned string is whatever
        // MessageUserDb.queryMsgsAsync gives back, and results arrive through queryCallback.
        MessageUserDb db = getDb(pagerSql);
        String id = db.queryMsgsAsync(pagerSql, execList, tag, queryCallback);
        logCost(time, "queryAllMsgWithConditionInbg");
        return id;
    }


    /**
     * Returns null for an empty dialog id; otherwise it returns the store's list of messages
     * around msgId.
     */
    public List<T> queryBundleMsgList(String dialogId, String refreshTableName, long msgId){
        if(TextUtils.isEmpty(dialogId)){
            return null;
        }

        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        List<T> msgs = db.queryMsgsAround(dialogId,refreshTableName,msgId);
        logCost(now, "queryBundleMsgList");
        return msgs;
    }

    /**
     * 根据时间分组，得到每一天的消息数
     *
     * @param dialogId
     * @param startTime
     * @param timeArray
     * @return
     */
    public Map<String, MsgBeanForTime> queryCountAllDay(String dialogId, long startTime, int[] timeArray) {

        // There is no argument check; startTime and timeArray go to the store unchanged.
        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        Map<String, MsgBeanForTime> countMap = db.queryCountPerDay(dialogId, startTime, timeArray);
        logCost(now, "queryCountAllDay");
        return countMap;
    }

    /**
     * There is no argument check, so an empty dialog id is routed to the main store.
     */
    public int queryCountOfMediaBundle(String dialogId, String refreshTableName, long msgId){

        long now = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        int count = db.countMsgsAround(dialogId,refreshTableName,msgId);
        logCost(now, "queryCountOfMediaBundle");
        return count;
    }



    //表示会话中比msgId更新的消息数量
    public int queryCountAfter(String dialogId, long msgId) {

        // Returns -1 for bad input, so that it is not confused with a real count of 0.
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return -1;
        }

        MessageUserDb db = getDb(dialogId);
        // The count comes from the store's queryMaxSubId for this dialog and msgId, and no cost is
        // logged.
        int msgCount = db.queryMaxSubId(dialogId, msgId);
        return msgCount;
    }


    /**
     * The per-day map comes from the store's queryCountPerDayAll, with no argument check.
     */
    public Map<String, MsgBeanForTime> queryMediasCountAllDay(String dialogId) {
        long time = System.currentTimeMillis();
        MessageUserDb db = getDb(dialogId);
        Map<String, MsgBeanForTime> bean = db.queryCountPerDayAll(dialogId);
        logCost(time, "queryMediasCountAllDay");
        return bean;
    }

    /**
     * This always reads mainDb and passes userId and id through unchanged.
     */
    public List<T> queryMessagesBetween(long userId, long id) {
        return mainDb.queryMentions(userId, id);
    }

}
