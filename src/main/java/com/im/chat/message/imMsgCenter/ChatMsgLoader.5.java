package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.CustomException.InvalidResultException;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.LastSeenManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps per-dialog bookkeeping for message load tasks. Each collection has its own
 * ReentrantReadWriteLock: cachedFlags uses cachedFlagsLock, loadingTasksByDialog uses
 * loadingTasksLock, dialogTaskQueues uses chatLock, pendingTasksByDialog uses pendingTasksLock,
 * both pre-load lists use currExecutingPreLoadLock, and dialogIds2 uses currExecutingLock.
 */
public class ChatMsgLoader {
    public static String TAG = "e";

    long userId;
    private String preLoadPoolName = "PRE_LOAD_MSG_THREAD_POOL";//预加载 pool name
    private String loadMsgFromWindowPoolName = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";//打开会话加载消息 pool name
    private String loadScheduleMsgsPoolName = "LOAD_SCHEDULE_MSGS_THREAD_POOL";//加载定时消息 pool name

    private String putLoadTaskPoolName = "PUT_LOAD_TASK_POOL";

    public static String LD_PREFIX = "LD-";
    public static String LSCD_PREFIX = "LSCD-";
    public static String PRE_PREFIX = "PRE-";
    public static String W_PREFIX = "W-";

    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<>();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<>();
    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();

    public void clearCachedFlags() {
        cachedFlagsLock.writeLock().lock();
        try{
            cachedFlags.clear();
        }finally {
            cachedFlagsLock.writeLock().unlock();
        }
    }
    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    private final HashMap<String,Boolean> cachedFlags = new HashMap<>();
    /**
     * Tells a stored false apart from a missing entry, which getCachedFlag reports the same way.
     */
    public boolean containsCachedFlag(String dialogId) {
        cachedFlagsLock.readLock().lock();
        try {
            return cachedFlags.containsKey(dialogId);
        }catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.readLock().unlock();
        }
        return false;
    }
    /**
     * An empty id, a missing entry or an exception all give false.
     */
    public boolean getCachedFlag(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return false;
        }
        cachedFlagsLock.readLock().lock();
        try {
            Boolean flag = cachedFlags.get(dialogId);
            if(flag == null){
                return false;
            }
            return flag;
        }catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            cachedFlagsLock.readLock().unlock();
        }
        return false;
    }

    private final Map<String, HashSet<DecryptFuture>> decryptFutures = new HashMap<>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    public void clearDecryptFutures() {
        decryptFuturesLock.writeLock().lock();
        try{
            decryptFutures.clear();
        }finally {
            decryptFuturesLock.writeLock().unlock();
        }
    }

    static final int FIRST_PRIORITY = 1;
    static final int SECOND_PRIORITY = 2;
    private final List<LoadMsgFromChatWindowTask> currExecutingLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock chatLock = new ReentrantReadWriteLock();
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues = new LinkedHashMap<>();
    private final ReentrantReadWriteLock pendingTasksLock = new ReentrantReadWriteLock();
    private final HashMap<String,HashMap<Long, LoadMsgFromChatWindowTask>> pendingTasksByDialog = new LinkedHashMap<>();

    public void removeSyncedConversation(String dialogId) {
        if(TextUtils.isEmpty(dialogId)){
            return;
        }
        discussionSeqsByDialog.remove(dialogId);
    }

    public HashMap<String,Pair<Long,Boolean>> conversationLastTimes = new HashMap<>();
    private final ReentrantReadWriteLock conversationTimesLock = new ReentrantReadWriteLock();

    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    public void updateReadPosition(final String dialogId, final long msgId, final long fileReadTime) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if(conversation != null){
            // Finds the first message not yet read out. With no recorded read-out id, this is
            // nextMessageId. Otherwise it is lastReadOut+1, so a lastReadOut of 40 gives 41.
            long lastRead = conversation.getLastReadOutMessageId() <= 0 ? conversation.getNextMessageId():conversation.getLastReadOutMessageId()+1;
            // Last-seen is updated only for one-to-one chats, and only when msgId reaches at least
            // that first unread id.
            if(lastRead <= msgId){
                boolean isGroup = conversation.isGroupChat();
                if (!isGroup) {
                    // The cast keeps only the low 32 bits of getReadTime.
                    LastSeenManager.getInstance(userId).onConversationOpened((int)conversation.getReadTime(), fileReadTime,conversation);
                }
            }
        }
        // Runs even when the conversation is not found, so the read position is still forwarded.
        ChatMsgLoader.getInstance(userId).markConversationRead(dialogId, msgId);
    }

    public void markConversationRead(final String dialogId, final long msgId) {
        ConversationManager.getInstance(userId,false).notifyLastOutReadMsgIdUpdate(dialogId, msgId);
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        // The TTL range is processed only while unread mentions remain. It covers the ids from the
        // first unread out-message to msgId inclusive, so lastReadOut 40 and msgId 45 give 41..45.
        if(conversation != null && conversation.getUnreadMentionCount() > 0){
            long lastOutReadId = conversation.getLastReadOutMessageId() ;
            long nextLastOutReadId = lastOutReadId <= 0 ? conversation.getNextMessageId() : lastOutReadId+1;
            if(nextLastOutReadId <= msgId){
                MessageTtlManager.getInstance(userId).processTtlRange(dialogId,nextLastOutReadId,msgId, TcpClient.getInstance(userId).getServerTime(),true,false);
            }
        }
        ConversationRouter.getInstance(userId).setLastTime(dialogId, msgId);
    }

    public void removeMsgsBefore(String dialogId, long msgId, boolean removeThread) {
        // Records msgId as the latest in-read position and marks unread locally before the mention
        // TTL range is checked.
        ConversationManager.getInstance(userId,MsgManager.isOversizedMsgId(dialogId,msgId)).notifyLastInReadMsgUpdate(dialogId,msgId);
        UnreadManager.getInstance(userId).markReadLocal(dialogId, msgId);
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        if(conversation != null && conversation.getUnreadMentionCount() > 0){
            long lastInReadId = conversation.getLastReadInMessageIdAdjusted();
            // Same range rule as for out-reads, but based on the adjusted in-read id.
            long nextLastInReadId = lastInReadId <= 0 ? conversation.getNextMessageId() : lastInReadId+1;
            if(nextLastInReadId<=msgId) {
                MessageTtlManager.getInstance(userId).processTtlRange(dialogId,nextLastInReadId,msgId, TcpClient.getInstance(userId).getServerTime(),false,false);
            }
        }
    }

    public void removeConversationMsgs(final String dialogId,long upToMsgSeqId){
        ConversationManager.getInstance(userId,MsgManager.isOversizedMsgId(dialogId,upToMsgSeqId)).notifyMessageAcked(dialogId,upToMsgSeqId);
        ImMessageCache.getInstance(userId).markAckByPeer(dialogId,upToMsgSeqId);
        // The cast keeps only the low 32 bits of upToMsgSeqId.
        MsgManager.getInstance(userId).updateConversationUnread(dialogId,(int)upToMsgSeqId);
    }

    public String addSyncAfterLoginTaskName = "ADD_SYNC_AFTER_LOGIN_TASK";
    boolean executing;
    private String syncMsgPoolName = "SYNC_MSG_POOL";
    private final LinkedHashSet<RangeSyncTask> listeners = new LinkedHashSet<>();
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();

    FetchResult loadMsgAroundLocalId(Conversation conversation, RowDiscussion discussion, long quotedMsgId, String senderLongImId, int upNum, int downNum,int loadNumPerRequest,boolean congisSeq, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType){
            // Looks up the local message by its uuid and sender, then loads around its server id.
            // Returns null when the message is not in the cache. conversation must not be null.
            DefaultImplMessage message =  ImMessageCache.getInstance(userId).getMsgByUuid(conversation.getNormalizedDialogId(),quotedMsgId,senderLongImId);
            if(message != null){
                long msgServerId = message.getMsgServerId();
                return loadWindowMessagesRetry(conversation,discussion,msgServerId,message.getSubId(),upNum,downNum,loadNumPerRequest,congisSeq,loadMsgFromChatWindowType);
            }
            return null;
    }

    FetchResult loadMsgsAroundMessage(Conversation conversation,long quotedMsgId, String senderLongImId, int upNum, int downNum, boolean congisSeq, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType){
        DefaultImplMessage message =  ImMessageCache.getInstance(userId).getMsgByUuid(conversation.getNormalizedDialogId(),quotedMsgId,senderLongImId);
        if(message != null){
            long msgServerId = message.getMsgServerId();
            return loadHistoryMessages(conversation,msgServerId,message.getSubId(),upNum,downNum,congisSeq,loadMsgFromChatWindowType);
        }
        return null;
    }

    public void cancelAllTasks() {
        // Queued work is dropped on the calling thread, before the state is cleared, so nothing
        // still waiting in these pools starts on the old state. Tasks already running are not
        // stopped.
        ExecutorsManager.clearQueue(preLoadPoolName);
        ExecutorsManager.clearQueue(loadMsgFromWindowPoolName);
        ExecutorsManager.clearQueue(syncMsgPoolName);
        ExecutorsManager.clearQueue(addSyncAfterLoginTaskName);
        ExecutorsManager.clearQueue(putLoadTaskPoolName);
        ExecutorsManager.clearQueue(loadScheduleMsgsPoolName);
        // The in-memory state is cleared on a separate thread, so this method returns before that
        // clearing is done.
        new TaskRunner.ThreadTask(){

            @Override
            public void run() {
                clearLoadedConversations();
                clearCachedFlags();
                clearWindowTasksByKey();
                clearPendingTasks();
                clearPreLoadQueues();
                clearWindowTasksByMsgId();
                clearDecryptFutures();
                clearExecutingPreLoadTasks();
                clearExecutingLoadTasks();
                clearConversationStates();
                clearSyncPairs();
                clearSyncListeners();
                // These three are reset without any of the class locks.
                dialogIds.clear();
                discussionSeqsByDialog.clear();
                counter.set(0);
            }
        }.setNeedCheckUser(false).start();
    }

    public boolean running= false;
    public void clearConversationStates() {
        conversationCachesLock.writeLock().lock();
        try{
            conversationCaches.clear();
        }finally {
            conversationCachesLock.writeLock().unlock();
        }
    }

    public void clearSyncListeners() {
        listenerLock.writeLock().lock();
        try{
            listeners.clear();
        }finally {
            listenerLock.writeLock().unlock();
        }
    }

    public void clearWindowTasksByKey() {
        loadingTasksLock.writeLock().lock();
        try{
            loadingTasksByDialog.clear();
        }finally {
            loadingTasksLock.writeLock().unlock();
        }
    }

    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();


    public boolean containCurrExecutingPreLoadTask(LoadMsgFromChatWindowTask loadMsgFromChatWindowTask) {
        LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask(),loadMsgFromChatWindowTask:"+loadMsgFromChatWindowTask);
        if(loadMsgFromChatWindowTask == null){
            return false;
        }
        boolean res = false;
        // Takes the write lock, not the read lock, because a match calls addRepeatLoadTask while
        // the lock is held. Returns on the first match.
        currExecutingPreLoadLock.writeLock().lock();
        try{
            if (currExecutingPreLoadTasks != null && !currExecutingPreLoadTasks.isEmpty()) {
                Iterator iterator = currExecutingPreLoadTasks.iterator();

                while(iterator.hasNext()) {
                    LoadMsgFromChatWindowTask task = (LoadMsgFromChatWindowTask)iterator.next();
                    if (loadMsgFromChatWindowTask.isSameTask(task)) {
                        this.addRepeatLoadTask(loadMsgFromChatWindowTask);
                        res = true;
                        LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask:" + true);
                        return res;
                    }
                }
            }
            LogUtils.debug(TAG, "containCurrExecutingPreLoadMsgFromChatWindowTask:" + false);
            return res;
        }catch(Exception e){
            LogUtils.logException(e);
            return res;
        }finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
    }

    public boolean isIdle() {
        return this.getPreloadTaskCount() <= 0 && this.getLoadTaskCount() <= 0;
    }

    List<String> dialogIds2 = new ArrayList<>();
    private final ReentrantReadWriteLock currExecutingLock = new ReentrantReadWriteLock();

    public boolean containsSyncedConversation(String dialogId) {
        currExecutingLock.readLock().lock();
        try{
               return dialogIds2.contains(dialogId);
        }finally {
            currExecutingLock.readLock().unlock();
        }
    }

    /**
     * Each structure is checked under its own lock, one after another, so the answer is not atomic
     * across them. If none has entries, the executing flag decides.
     */
    public boolean hasPendingTasks() {
        currExecutingPreLoadLock.readLock().lock();
        try {
            if(pendingPreLoadTasks != null && !pendingPreLoadTasks.isEmpty()){
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.readLock().unlock();
        }
        chatLock.readLock().lock();
        try {
            if(dialogTaskQueues != null && !dialogTaskQueues.isEmpty()){
                return true;
            }
        } finally {
            chatLock.readLock().unlock();
        }

        pendingTasksLock.readLock().lock();
        try {
            if (pendingTasksByDialog != null && !pendingTasksByDialog.isEmpty()) {
                return true;
            }
        } finally {
            pendingTasksLock.readLock().unlock();
        }


        chatWindowTasksLock.readLock().lock();
        try {
            if(currExecutingLoadTasks != null && !currExecutingLoadTasks.isEmpty()){
                return true;
            }
        } finally {
            chatWindowTasksLock.readLock().unlock();
        }
        return executing;
    }

    public void putChatWindowTask(String dialogId, LoadMsgFromChatWindowTask loadMsgFromChatWindowTask, boolean isNew) {
            if(!TextUtils.isEmpty(dialogId) && loadMsgFromChatWindowTask != null){
                dialogFutureLock.writeLock().lock();
                try {
                    // A dialog goes into lastMsgTasksByKey when it has no entry in
                    // loadTasksByDialog and the task is new. Once it is there, every later task
                    // for that dialog also goes there. Either map keeps only the latest task per
                    // dialog.
                    if((!loadTasksByDialog.containsKey(dialogId) && isNew) || lastMsgTasksByKey.containsKey(dialogId)){
                        lastMsgTasksByKey.put(dialogId,loadMsgFromChatWindowTask);
                    }else{
                        loadTasksByDialog.put(dialogId,loadMsgFromChatWindowTask);
                    }
                } finally {
                    dialogFutureLock.writeLock().unlock();
                }
            }
    }

    /**
     * An empty dialog id, or a dialog with no recorded seqs, gives false.
     */
    public boolean containsLoadedMsg(String dialogId, long msgId) {
        if(TextUtils.isEmpty(dialogId)){
            return false;
        }
        HashSet<Long> msgIds = discussionSeqsByDialog.get(dialogId);
        if(msgIds != null && msgIds.contains(msgId)){
            return true;
        }
        return false;
    }

    public HashMap<String, HashSet<Long>> discussionSeqsByDialog = new HashMap<>();
    public LinkedHashSet<String> dialogIds = new LinkedHashSet<String>();
    AtomicInteger counter = new AtomicInteger(0);

    public void clearLoadedConversations() {
        currExecutingLock.writeLock().lock();
        try{
            if (dialogIds2 != null && !dialogIds2.isEmpty()) {
                dialogIds2.clear();
            }
        }finally {
            currExecutingLock.writeLock().unlock();
        }
    }

    public FetchResult loadMentionDialogMsgs(Conversation conversation, long startMsgId, int ltCount, int gtCount, LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType, MsgManager.GetMsgFromServerType source){
        String tag = LD_PREFIX+"mentionDialogMsgLoad";
        // Rejects a start id outside nextMessageId..lastMessageIdMax, or a request with no
        // positive count. It returns an error result instead of throwing.
        if(conversation == null
                || startMsgId <  conversation.getNextMessageId()
                || startMsgId > conversation.getLastMessageIdMax()
                || (ltCount<=0 && gtCount<=0)){
            FetchResult errorFetchResult = new FetchResult(false);
            errorFetchResult.error = new InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode.loadParamError);
            String info = "param error," +
                    "conversation:"+conversation+","+
                    "startMsgId:"+startMsgId+","+
                    "ltCount:"+ltCount+","+
                    "gtCount:"+gtCount;
            LogUtils.error2(tag,info);
            return errorFetchResult;
        }
        FetchResult fetchResult = new FetchResult(false);
        // A side with a count of zero or less stays 0, so that side is neither queried nor
        // trimmed. A positive count gets one extra slot.
        int ltCount2 = ltCount > 0 ? ltCount + 1 : 0;
        int gtCount2 = gtCount > 0 ? gtCount + 1 : 0;
        Pair<ArrayList<DefaultImplMessage>,ArrayList<DefaultImplMessage>> pair = null;
        try{
            ArrayList<DefaultImplMessage> leftList = new ArrayList<>();
            ArrayList<DefaultImplMessage> rightList = new ArrayList<>();
            pair = new Pair<>(leftList, rightList);
            // Asks the cache for 9 rows more than will be kept on each side. The trim below can
            // then keep messages that share a bundle across the cut. For example, ltCount 20 gives
            // ltCount2 21 and limitUp 30.
            int limitUp = ltCount2 > 0 ? ltCount2+9 : 0;
            int limitDown = gtCount2 > 0 ? gtCount2+9 : 0;
            long start = System.currentTimeMillis();
            pair = (Pair<ArrayList<DefaultImplMessage>, ArrayList<DefaultImplMessage>>) ImMessageCache.getInstance(userId).queryPagedMsgs(conversation.getNormalizedDialogId(),startMsgId,limitUp,limitDown);
            long end = System.currentTimeMillis();
            LogUtils.debug(tag,"loadMentionDialogMsgs cost:"+(end-start));
            for(int i=0;i<2;i++){
                List<DefaultImplMessage> list = i ==0?pair.first:pair.second;
                int limit = i ==0?ltCount2:gtCount2;
                // Keeps the first limit entries. Beyond that, an entry survives only if it has the
                // same non-empty bundleId as the entry at limit-1. With 30 rows and limit 21, rows
                // 22 to 30 are dropped unless they are in row 21's bundle.
                if(list != null && list.size()>limit){//需要截取可见内容
                    DefaultImplMessage last = list.get(limit - 1);
                    // Walks from the end so that remove(j) does not shift the indices still to be
                    // visited.
                    for (int j = list.size() -1 ; j >= limit; j--) {
                        DefaultImplMessage message = list.get(j);
                        if (!TextUtils.isEmpty(last.getBundleId()) && message != null && last.getBundleId().equals(message.getBundleId())) {
                            continue;
                        }
                        list.remove(j);
                    }
                }
            }
            // Merging through a HashSet collapses a message found in both lists, as far as
            // DefaultImplMessage equality allows. The sort restores the order the set loses.
            HashSet<DefaultImplMessage> messageSet = new HashSet<>();
            if(pair.first != null && pair.first.size() > 0){
                messageSet.addAll(pair.first);
                // Compares against the caller's ltCount, not ltCount2, so a side is marked
                // complete only when it returned fewer rows than asked for. The log reports
                // finished as beginLoaded.
                fetchResult.finished = (pair.first.size() < ltCount);
            }else{
                // An empty side is marked complete only when that side was requested. A zero count
                // leaves the flag false.
                if(ltCount>0){
                    fetchResult.finished = true;
                }
            }
            if(pair.second != null && pair.second.size() > 0){
                messageSet.addAll(pair.second);
                // cancelled carries the lower-side end marker, which the log reports as
                // lastLoaded.
                fetchResult.cancelled = (pair.second.size() < gtCount);
            }else{
                if(gtCount>0){
                    fetchResult.cancelled = true;
                }
            }
            fetchResult.messages.addAll(messageSet);
            Collections.sort(fetchResult.messages,(message,t1)->compareMessages(message,t1));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LogUtils.debug(ImMessageCache.mentionLogTag,
                "mentionDialogMsgLoad,"+
                        "startMsgId:"+startMsgId+","+
                        "ltCount:"+ltCount+","+
                        "gtCount:"+gtCount+","+
                        "loadMsgFromChatWindowType:"+loadMsgFromChatWindowType+","+
                        "size:"+fetchResult.messages.size()+","+
                        "beginLoaded:"+fetchResult.finished+","+
                        "lastLoaded:"+fetchResult.cancelled+","+
                        "throwable:"+fetchResult.error+
                        (fetchResult.messages.size()>0 ? (",firstMsgId:"+fetchResult.messages.get(0).getMsgServerId())+",endMsgid:"+fetchResult.messages.get(fetchResult.messages.size()-1).getMsgServerId():"")
        );
        return fetchResult;
    }

    FetchResult loadMsgsByRange(Conversation conversation, long startMsgId,long endMsgId, MsgManager.GetMsgFromServerType source){
        // Both ids must be positive and start must not exceed end. Otherwise an error result is
        // returned without contacting the server.
        if(conversation == null ||  startMsgId <=0 || endMsgId <= 0 || startMsgId > endMsgId){
            FetchResult errorFetchResult = new FetchResult(false);
            errorFetchResult.error = new Exception("load param error");
            return errorFetchResult;
        }
        FetchResult fetchResult = new FetchResult(false);
        running = true;
        MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
        sessionKey.dialogId = conversation.getNormalizedDialogId();
        // The session id is built from the conversation's read time, and group chats use the Team
        // session type.
        sessionKey.sessionId = String.valueOf(conversation.getReadTime());
        sessionKey.sessionType = conversation.isGroupChat()? SessionTypeEnum.Team:SessionTypeEnum.P2P;
        MsgManager.GetMsgParams params = new MsgManager.GetMsgParams();
        params.fetchType = source;
        params.beginMsgId = startMsgId;
        params.beginTime = endMsgId;
        DecryptFuture future   = new DecryptFuture(userId, conversation.getNormalizedDialogId(), new LinkedHashSet<Long>(), source);
        params.decryptFuture  = future;
        FetchResult loadResult = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(sessionKey, params);
        // Called only after getMsgFromServer returns, so decrypt counting is closed once the fetch
        // is done.
        future.finishCountDecrptNum();
        if (loadResult != null) {
            fetchResult.error = loadResult.error;
        }
        return fetchResult;
    }

    public void clearPreLoadQueues() {
        chatLock.writeLock().lock();
        try{
            dialogTaskQueues.clear();
        }finally {
            chatLock.writeLock().unlock();
        }
    }

    public void clearSyncPairs() {
        conversationTimesLock.writeLock().lock();
        try{
            conversationLastTimes.clear();
        }finally {
            conversationTimesLock.writeLock().unlock();
        }
    }

    public void clearWindowTasksByMsgId() {
        pendingTasksLock.writeLock().lock();
        try{
            pendingTasksByDialog.clear();
        }finally {
            pendingTasksLock.writeLock().unlock();
        }
    }

    public void clearExecutingLoadTasks() {
        LogUtils.debug(TAG, "clearCurrExecutingLoadMsgFromChatWindowTasks()");
        chatWindowTasksLock.writeLock().lock();
        try{
            currExecutingLoadTasks.clear();
        }catch(Exception e) {
            LogUtils.logException(e);
        }finally {
            chatWindowTasksLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "clearCurrExecutingLoadMsgFromChatWindowTasks() finish");
    }

    public void clearExecutingPreLoadTasks() {
        LogUtils.debug(TAG, "clearCurrExecutingPreLoadMsgFromChatWindowTasks()");
        currExecutingPreLoadLock.writeLock().lock();
        try{
            // Executing and pending pre-load tasks are cleared together under one lock, so neither
            // list is observed half-cleared.
            currExecutingPreLoadTasks.clear();
            pendingPreLoadTasks.clear();
        }catch(Exception e) {
            LogUtils.logException(e);
        } finally {
            currExecutingPreLoadLock.writeLock().unlock();
        }
        LogUtils.debug(TAG, "clearCurrExecutingPreLoadMsgFromChatWindowTasks() finish");
    }

}
