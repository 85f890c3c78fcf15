/*
 * Keeps one range manager per user id and forwards range storage and queries to a
 * MessageRangeManager engine. Callers get an instance from getInstance and must call ensureEngine
 * before the other methods do anything. Ranges are validated before they reach the engine. Calls
 * that reach the engine log their elapsed time through DbUtil. removeInstance drops the user's
 * instance and closes its engine.
 */
package com.zenlenix.database.message.msgstatistic;

import android.text.TextUtils;

import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRangeManager;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MsgRangeManager {

    /**
     * One instance per user id, shared across threads.
     */
    private static final ConcurrentHashMap<Long, MsgRangeManager> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Created only by ensureEngine; while it is null, every API call does nothing and returns
     * false, an empty list or null.
     */
    private MessageRangeManager dbEngine = null;
    private final long userId;

    private MsgRangeManager(long uid) {
        this.userId = uid;
    }

    private boolean isValidRange(MessageRange2 rb) {
        if (rb != null) {
            List<MessageRange2> rangeList = new ArrayList<>();
            rangeList.add(rb);
            return areValidRanges(rangeList);
        }
        return false;
    }

    /**
     * A range is valid when both ids are positive and start is not after end: (3,5) and (7,7)
     * pass, (5,3) and (0,4) fail. An empty list passes.
     */
    private boolean areValidRanges(List<MessageRange2> rangeList) {
        if(rangeList == null || rangeList.size() < 0) return false;
        for(MessageRange2 rb : rangeList){
            long startId = rb.startId;
            long endId = rb.endId;
            if(startId > endId || startId <= 0|| endId <= 0){
                return false;
            }
        }
        return true;
    }

    private void release() {
        if (dbEngine != null) dbEngine.close();
    }

    /*--------------------------------------------------------- API Section -------------------------------------------------*/
    public static MsgRangeManager getInstance(long uid) {
        // Non-positive ids get null instead of an instance.
        if(uid <= 0){
            LogUtils.error("database", "UserId is" + uid);
            return null;
        }
        // Double-checked creation under the class lock, so concurrent callers for a new uid end up
        // sharing one instance.
        if (!INSTANCES.containsKey(uid)) {
            synchronized (MsgRangeManager.class) {
                if (!INSTANCES.containsKey(uid)) {
                    INSTANCES.put(uid, new MsgRangeManager(uid));
                }
            }
        }
        return INSTANCES.get(uid);
    }

    private void logCost(long start, String prefix) {
        long end = System.currentTimeMillis();
        long cost = end - start;
        DbUtil.logRangeDb("user=" + userId + ", cost:" + cost + " --- " + prefix);
    }

    /**
     * Removes the instance and closes its engine; a later getInstance for this uid builds a fresh
     * instance with no engine until ensureEngine runs.
     */
    public static void removeInstance(long uid){
        if(INSTANCES.containsKey(uid)){
            MsgRangeManager rm = INSTANCES.remove(uid);
            rm.release();
        }
    }

    /**
     * Returns false without touching the engine when it is missing or the range is invalid;
     * otherwise returns the engine's result.
     */
    public boolean addRange(String serverIdPlusNO, MessageRange2 range){
        if(dbEngine != null && isValidRange(range)){
            long start = System.currentTimeMillis();
            boolean result = dbEngine.add(serverIdPlusNO, range);
            logCost(start, "add() cost " + (System.currentTimeMillis()-start));
            return result;
        }

        return false;
    }

    /**
     * One invalid range rejects the whole list, and nothing is added.
     */
    public boolean addRanges(String serverIdPlusNO, List<MessageRange2> rangeList){

        long start = System.currentTimeMillis();
        if (dbEngine != null && areValidRanges(rangeList)) {
            boolean result = dbEngine.addAll(serverIdPlusNO, rangeList);
            logCost(start, "addBatch() cost " + (System.currentTimeMillis()-start) + ", addTotal=" + rangeList.size() );
            return result;
        }

        return false;
    }



    /**
     * An empty key is ignored, so nothing is cleared for a blank table name.
     */
    public void clearTable(String serverIdPlusNO){
        long start = System.currentTimeMillis();
        if (dbEngine != null) {
            if(!TextUtils.isEmpty(serverIdPlusNO)) {
                dbEngine.delete(serverIdPlusNO);
                logCost(start, "clearTableFor() cost " + (System.currentTimeMillis()-start));
            }
        } else {
            return;
        }
    }

    /**
     * query existence
     */
    public List<MessageRange2> getExistRange(String serverIdPlusNO, MessageRange2 rb) {
        // Returns the stored ranges for the key that overlap rb; an invalid rb or a missing engine
        // gives an immutable empty list rather than null.
        long start = System.currentTimeMillis();
        if (dbEngine != null && isValidRange(rb)) {
            List<MessageRange2> rangeList = dbEngine.getOverlapping(serverIdPlusNO, rb);
            logCost(start, "getMsgExistRange() cost " + (System.currentTimeMillis() - start) + ", resultSize=" + (rangeList == null ? 0 : rangeList.size()));
            return rangeList;
        }
        return Collections.emptyList();
    }

    /**
     * Repeated calls keep the first engine.
     */
    public void ensureEngine(){
        if(dbEngine == null){
            dbEngine = new MessageRangeManager(userId);
        }
    }

    public boolean isMsgExist(String serverIdPlusNO, long msgId) {


        long start = System.currentTimeMillis();
        // Non-positive ids count as absent without a query.
        if (dbEngine != null && 0l < msgId) {
            boolean result = dbEngine.contains(serverIdPlusNO, msgId);
            logCost(start, "isMsgExistLocal() cost " + (System.currentTimeMillis() - start));
            return result;
        } else {
            return false;
        }
    }

    /**
     * Logs every stored range for the key, one line each, only when the engine exists and returns
     * a list.
     */
    public void dumpRanges(String serverIdPlusNO) {
        if (dbEngine != null) {
            List<MessageRange2> rangeList = dbEngine.getAll(serverIdPlusNO);
            if (rangeList != null) {
                LogUtils.error("msgRangeDB"," ***********All datas in " + serverIdPlusNO + " ***********" );
                for(MessageRange2 range : rangeList){

                    LogUtils.error("msgRangeDB", range.startId + " <---> " + range.endId);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when the engine is missing, the key is empty or no ids are
     * given; otherwise returns the engine's filtering of serverIds.
     */
    public List<Long> filterExisting(String serverIdPlusNO, List<Long> serverIds) {
        if (dbEngine != null){
            if(!TextUtils.isEmpty(serverIdPlusNO) && serverIds != null && serverIds.size() > 0) {
                return dbEngine.filterExisting(serverIdPlusNO, serverIds);
            }
        }
        return null;
    }

    public List<List<Long>> queryExistence(String serverIdPlusNO, MessageRange2 rb){
        long start = System.currentTimeMillis();
        // Null when the engine is missing or rb is invalid; otherwise the engine's split of rb
        // into id lists.
        if (dbEngine != null && isValidRange(rb)) {
            List<List<Long>> rangeList = dbEngine.getSplitIds(serverIdPlusNO, rb);
            logCost(start, "queryMsgsExistOrNot() cost " + (System.currentTimeMillis() - start) + ", resultSize=" + (rangeList == null ? 0 : rangeList.size()));
            return rangeList;
        }
        return null;
    }

    /**<i> query the stored range for the specified message </i>*/
    public MessageRange2 queryRange(String serverIdPlusNO, long srvId) {
        long start = System.currentTimeMillis();
        // Non-positive server ids and a missing engine give null.
        if (dbEngine != null && srvId > 0l) {
            MessageRange2 rb = dbEngine.getSingle(serverIdPlusNO, srvId);
            logCost(start, "querySpecifiedMsgRangeBean() cost " + (System.currentTimeMillis() - start));
            return rb;
        }else {
            return null;
        }
    }



}
