package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.CustomException.DecryptTimeoutException;
import com.im.common.CustomException.InvalidResultException;
import com.im.common.util.ImLogger;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgLoader {
    public String ADD_SYNC_AFTER_LOGIN_TASK = "ADD_SYNC_AFTER_LOGIN_TASK";
    private String PRE_LOAD_MSG_THREAD_POOL = "PRE_LOAD_MSG_THREAD_POOL";
    private String LOAD_MSG_FROM_WINDOW_THREAD_POOL = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    private String PUT_LOAD_TASK_POOL = "PUT_LOAD_TASK_POOL";
    public String LOAD_LAST_MSG_THREAD_POOL = "LOAD_LAST_MSG_THREAD_POOL";
    private String SYNC_MSG_POOL = "SYNC_MSG_POOL";
    private String LOAD_SCHEDULE_MSGS_THREAD_POOL = "LOAD_SCHEDULE_MSGS_THREAD_POOL";
    public String CHECK_MSG_UPDATING = "CHECK_MSG_UPDATING";

    public static String LOG_PREFIX = "LD-";
    public boolean running = false;
    AtomicInteger counter = new AtomicInteger(0);
    long userId;

    private final ReentrantReadWriteLock conversationLastTimesLock = new ReentrantReadWriteLock();
    public HashMap<String, Pair<Long, Boolean>> conversationLastTimes = new HashMap<>();
    CountDownLatch latch = null;

    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<>();
    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadingTasksByDialog = new LinkedHashMap<>();
    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> loadTasksByDialog = new LinkedHashMap<>();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> lastMsgTasksByKey = new LinkedHashMap<>();
    private final ReentrantReadWriteLock dialogFutureLock = new ReentrantReadWriteLock();

    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    private final HashMap<String, Boolean> cachedFlags = new HashMap<>();

    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    public LinkedHashSet<String> dialogIds = new LinkedHashSet<>();

    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues = new LinkedHashMap<>();

    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    // Runs the next sync task when the loader is idle and no sync task is counted as running.
    void startSyncCheck() {
        // The check runs on its own thread task tagged ADD_SYNC_AFTER_LOGIN_TASK, so the caller
        // never waits on isIdle or on the sync task itself.
        new TaskRunner.ThreadTask()
        {
            @Override
            public void run() {
                if (ChatMsgLoader.getInstance(userId).isIdle()) {
                    // A counter of one or more means a sync task is already counted as running, so
                    // no second one is started.
                    if (1 <= counter.get()) {
                        return;
                    }
                    runNextSyncTask();
                }
            }
        }.setTag(getInstance(userId).ADD_SYNC_AFTER_LOGIN_TASK).start();
    }

    /**
     * Short form of loadMessagesFull: the start message is not forced into the window, sub
     * messages are not filtered, and -1 for endMaxMsgId means the conversation's own last message
     * id is the upper bound.
     */
    public FetchResult loadMessages(Conversation conversation, long startMsgId, long startSubId, int maxNum, boolean forward, boolean localonly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadMessagesFull(conversation, startMsgId, startSubId, maxNum, forward, localonly, loadType, getMsgFromServerType, false, false, -1L);
    }

    /**
     * Only the two pending-task maps are cleared under dialogFutureLock; tasks already loading or
     * executing are left in place.
     */
    public void clearPendingTasks()
    {
        dialogFutureLock.writeLock().lock();
        try {
        loadTasksByDialog.clear();
        lastMsgTasksByKey.clear();
        }finally {
            dialogFutureLock.writeLock().unlock();
        }
    }

    // Loads a page of messages starting at startMsgId: local messages first, missing ids from the server,
    // then waits for decryption before filling the result.
    public FetchResult loadMessagesFull(Conversation conversation, long startMsgId, long startSubId, int maxNum, boolean forward, boolean localonly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType, boolean includeStartMsgId, boolean getAllSubMsgs, long endMaxMsgId){
        // Every path except the quick-reply one returns this object, so errors and lazy messages
        // collected during the loop end up here.
        FetchResult handleResult=new FetchResult(false);
        long entertime = System.currentTimeMillis();
        // startMsgId 0 is accepted; a negative start or a maxNum of zero or less fails at once
        // with loadParamError and nothing is loaded.
        if(conversation==null||startMsgId<0||maxNum<=0){
            handleResult.error=new InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode.loadParamError);
            LogUtils.warn(LOG_PREFIX,"handleLoadMsg param error,conversation"+conversation+",startMsgId:"+startMsgId+",maxNum:"+maxNum);
            return handleResult;
        }

        // Quick-reply dialogs only return the reply messages and sub messages
        if(QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
            List<DefaultImplMessage> messages= new ArrayList<>();
            List<DefaultImplMessage> quickMsgs= ImMessageCache.getInstance(userId).getQuickReplyMsgs(conversation.getNormalizedDialogId());
            if(quickMsgs!=null&&quickMsgs.size()>0){
                List<Long> ids= QuickReplyMan.getInstance(userId).getReplyIds(QuickReplyHelper.fromDialogTag(conversation.getNormalizedDialogId()));
                for(DefaultImplMessage msg:quickMsgs){
                    // The && binds tighter than ||, so sub messages (subId > 0) are kept even when
                    // no reply id list exists.
                    if(ids!=null&&ids.contains(msg.getMsgServerId())||msg.getSubId()>0){
                        messages.add(msg);
                    }
                }
            }
            // Quick-reply results are marked both finished and cancelled, so paging stops in both
            // directions after this single page.
            FetchResult result=new FetchResult(false);
            result.messages=messages;
            result.finished=true;
            result.cancelled=true;
            return result;
        }

        // A negative sub id is treated as 0, the main message of the start id.
        if(startSubId<0)
            startSubId=0;
        final long finalStartMsgId = startMsgId;

        // A positive endMaxMsgId overrides the conversation's last message id as the forward
        // limit.
        long lastMsgIdMax=endMaxMsgId>0?endMaxMsgId:conversation.getLastMessageIdMax();

        final List<DefaultImplMessage> result=new ArrayList<>();
        // One decrypt future is shared by every window of this call; all local and server messages
        // register on it, and the final wait covers them all.
        final DecryptFuture finalDecryptFuture = new DecryptFuture(userId, conversation.getNormalizedDialogId(), new LinkedHashSet<>(), getMsgFromServerType);

            long minSeq=-1;
            long lastMsgIdInterval=0;
            long begin=-1;
            long end = -1;
            long minstartId = -1;
            long maxendId = -1;
            boolean finished = false;
            boolean canceled = false;
            Throwable error = null;
            String beginTaskId = null;
            boolean needLoadMore=true;

        // Only an existing entry is refreshed, to one below the conversation's next message id;
        // dialogs without an entry are not added.
        if(ImMessageCache.getInstance(userId).dialogMaxIds.containsKey(conversation.getNormalizedDialogId())){
            ImMessageCache.getInstance(userId).dialogMaxIds.put(conversation.getNormalizedDialogId(),conversation.getNextMessageId()-1);
        }
        // Each pass loads one id window and returns here through continue. The loop ends only by
        // break or return; messages gathered in result carry over between passes.
        while (true) {
                try{
                    load:
                    if(needLoadMore && UserAccountManager2.getInstance().isSessionOnlineById(userId)){
                        if(forward){
                            // Forward windows move up from the start. With start 100, maxNum 20
                            // and includeStartMsgId false, the first window is 100..135 (15 extra
                            // ids) and the next starts at 136. Both are clipped to lastMsgIdMax.
                            if(end>0){
                                if(end>=lastMsgIdMax){
                                    break load;
                                }else{
                                    begin=end+1;
                                }
                            }else{
                                begin=finalStartMsgId;
                            }
                            if(includeStartMsgId) {
                                end=begin+maxNum;
                            } else {
                                end=begin+maxNum+15;
                            }
                            if(end>lastMsgIdMax){
                                end=lastMsgIdMax;
                            }
                        }else{
                            // Backward windows move down. With start 100 and maxNum 20, the first
                            // window is 65..100 without includeStartMsgId and 80..100 with it. The
                            // next window ends at begin - 1.
                            if(begin>0){
                                end=begin-1;
                            }else{
                                end=finalStartMsgId;
                            }
                            if(includeStartMsgId) {
                                begin = end - maxNum;
                            } else {
                                begin = end - maxNum - 15;
                            }
                            long userNextMessageId = conversation.getNextMessageId();
                            // The window never goes below the conversation's next message id.
                            // Reaching that id exactly, whether clipped or not, makes this the
                            // last window.
                            if (begin < userNextMessageId) {
                                begin = userNextMessageId;
                            }
                            if (begin == userNextMessageId) {
                                needLoadMore = false;
                            }
                        }

                        long start=System.currentTimeMillis();
                        List<DefaultImplMessage> restlt=new ArrayList<>();
                        List<DefaultImplMessage> localResult=null;

                        if(conversation.getFirstMessageTime()>0||QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
                            start=System.currentTimeMillis();
                            localResult=ImMessageCache.getInstance(userId).getMsgsInServerIdRange(conversation.getNormalizedDialogId(), begin, end);
                            LogUtils.debug(LOG_PREFIX+"cost","handleloadmsg getMsgs local cost:"+(System.currentTimeMillis()-start)+",fromid toId:"+begin+"-"+end+",dialogid:"+conversation.getNormalizedDialogId());
                        }
                        if(!QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())){
                            List<Long> ids=new ArrayList<>();
                            // The range manager lists the ids known to exist in the window. Ids of
                            // main messages already found locally are removed, so only the missing
                            // ones are read from the local record store.
                            if(LoaderService.isDialogLoaded(userId,conversation.getNormalizedDialogId())){
                                MessageRange2 range2=new MessageRange2(begin,end);
                                List<List<Long>> lists= MsgRangeManager.getInstance(userId).queryExistence(conversation.getNormalizedDialogId(),range2);
                                if(lists!=null&&lists.size()>=1){
                                    ids=lists.get(1);
                                }

                                if(localResult!=null&&localResult.size()>0){
                                    for(DefaultImplMessage msg:localResult){
                                        if(msg.getSubId()<=0){
                                            ids.remove(Long.valueOf(msg.getMsgServerId()));
                                        }
                                    }
                                }
                            }
                            List<MsgRecord> chatHistorys= null;
                            if(ids!=null&&ids.size()>0) {
                                chatHistorys = LoaderService.queryByIds(userId, conversation.getNormalizedDialogId(), ids);
                            }
                            final Pair pair = MsgManager.getInstance(userId).bindSyncDataToMsgs(conversation, chatHistorys, finalDecryptFuture, false, false);
                            if (pair != null && ((List) pair.first).size() > 0) {
                                // Removing synced records and saving bound messages runs on a
                                // separate thread. Only messages with a positive sync id are
                                // saved; the list is walked backwards so removals do not shift the
                                // indices still to visit.
                                new TaskRunner.ThreadTask() {
                                    @Override
                                    public void run() {
                                        if (((List) pair.second).size() > 0) {
                                            LoaderService.removeDialogs(userId, conversation.getNormalizedDialogId(), (Collection) pair.second);
                                        }
                                        List<DefaultImplMessage> saveMsgs = new ArrayList<>((Collection) pair.first);
                                        if (saveMsgs.size() > 0) {
                                            for (int index = saveMsgs.size() - 1; index >= 0; index--) {
                                                DefaultImplMessage msg = saveMsgs.get(index);
                                                if (msg.getSyncMsgId() <= 0) {
                                                    saveMsgs.remove(msg);
                                                }
                                            }
                                        }
                                        if (saveMsgs.size() > 0) {
                                            ImMessageCache.getInstance(userId).saveMsgsInternal(saveMsgs, true, false);
                                        }
                                    }
                                }.setTag(MsgManager.getInstance(userId).moveSyncMsgThreadTag).start();
                                // Bound and local messages are merged through a HashSet, so a
                                // message present in both appears once according to
                                // DefaultImplMessage's equals and hashCode.
                                Collection<DefaultImplMessage> uniques = new HashSet<>((Collection) pair.first);
                                if (localResult != null && localResult.size() > 0) {
                                    uniques.addAll(localResult);
                                }
                                localResult = new ArrayList<>(uniques);
                            }
                        }
                        if (localResult != null && localResult.size() > 0) {
                            // The walk goes backwards because sub messages may be removed in
                            // place. Only main messages are attached to the decrypt future; with
                            // getAllSubMsgs, sub messages are dropped from the local result.
                            for (int idx = localResult.size() - 1;idx >= 0;idx--) {
                                DefaultImplMessage rowImMessage = localResult.get(idx);
                                if (rowImMessage.getSubId() <= 0) {
                                    finalDecryptFuture.relatedMsgList.add(rowImMessage);
                                }
                                if (getAllSubMsgs && rowImMessage.getSubId() > 0) {
                                    localResult.remove(rowImMessage);
                                }
                            }
                            processMessages(localResult,finalDecryptFuture,localonly);
                        }
                        long fromId=-1;
                        long toId=-1;
                        if(!localonly){
                            if(localResult!=null&& localResult.size()>0){
                                Map<Long,DefaultImplMessage> localmap=new HashMap<>();
                                for(DefaultImplMessage msg:localResult){
                                    localmap.put(msg.getMsgServerId(),null);
                                }
                                // the server range spans the ids missing locally
                                for(long id=begin;id<=end;id++){
                                    if(!localmap.containsKey(id)){
                                        if(fromId<0||id<fromId){
                                            fromId=id;
                                        }
                                        if(id>toId){
                                            toId=id;
                                        }
                                    }
                                }
                            }else{
                                fromId=begin;
                                toId=end;
                            }
                        }

                        List<DefaultImplMessage> serverResult=null;
                        FetchResult rst = null;
                        // fromId must be positive, so id 0 is never requested from the server.
                        if(fromId>0&&fromId<=toId&&!localonly){

                            MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
                            sessionKey.dialogId = conversation.getNormalizedDialogId();
                            sessionKey.sessionId=String.valueOf(conversation.getReadTime());
                            sessionKey.sessionType = (conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
                            MsgManager.GetMsgParams getMsgParams = new MsgManager.GetMsgParams();
                            getMsgParams.fetchType = getMsgFromServerType;
                            getMsgParams.beginMsgId = fromId;
                            getMsgParams.endMsgId = toId;
                            getMsgParams.decryptFuture = finalDecryptFuture;

                            ImLogger.log("2-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",fromId:"+fromId+",toId:"+toId+",decryptFuture:"+finalDecryptFuture, false);

                            // The decrypt future is registered only when the start message is not
                            // forced into the window. Later save calls on the failure paths pass
                            // false instead of true.
                            if (!includeStartMsgId) {
                                MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), getMsgParams.decryptFuture, true);
                            }
                            start = System.currentTimeMillis();
                            rst = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(sessionKey, getMsgParams);
                            LogUtils.debug(LOG_PREFIX+"cost","handleloadmsg load server cost:"+(System.currentTimeMillis()-start)+",dialogid:"+conversation.getNormalizedDialogId());
                            if (rst != null) {
                                serverResult = rst.messages;
                                error = rst.error;
                            }
                        }
                        if(localResult!=null){
                            restlt.addAll(localResult);
                        }
                        if(serverResult!=null){
                            restlt.addAll(serverResult);
                        }
                        //去重排序
                        if(restlt.size()>0){
                            // The HashSet removes duplicates between local and server results. The
                            // sort orders by server id, and by sub id within the same server id.
                            ArrayList<DefaultImplMessage> list = new ArrayList<>(new HashSet<>(restlt));
                            Collections.sort(list, new Comparator<DefaultImplMessage>() {
                                @Override
                                public int compare(final DefaultImplMessage o1, final DefaultImplMessage o2) {
                                    final long id1 = o1.getMsgServerId() == o2.getMsgServerId() ? o1.getSubId() : o1.getMsgServerId();
                                    final long id2 = o1.getMsgServerId() == o2.getMsgServerId() ? o2.getSubId() : o2.getMsgServerId();
                                    return (int) (id1 - id2);
                                }
                            });

                            // If the sorted messages do not reach both ends of the window, no
                            // further window is loaded.
                            if (list.size() > 0){
                                if (list.get(0).getMsgServerId() > begin
                                        || list.get(list.size() - 1).getMsgServerId() < end) {
                                    needLoadMore = false;
                                }
                            }
                            String visibleIds = "";
                            String notvisibleIds = "";
                            if(forward){
                                for (int i = 0; i< list.size(); i++) {
                                    DefaultImplMessage vmsg= list.get(i);
                                    // In the forward direction, sub messages of the start message
                                    // that come before startSubId are skipped.
                                    if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() < startSubId) {
                                        continue;
                                    }
                                    // jumping to a sub message: collect the preceding messages of its bundle
                                    if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadType && startSubId > 0
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == startSubId && !TextUtils.isEmpty(vmsg.getBundleId())) {
                                        for (int k = i - 1; k >= 0; k--) {
                                            DefaultImplMessage vmsgextend = list.get(k);
                                            if (vmsg.getBundleId().equals(vmsgextend.getBundleId())) {
                                                ((List)handleResult.getLazyMessages()).add(vmsgextend);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    if(vmsg.getMsgServerId()==finalStartMsgId&&vmsg.getSubId()==0){
                                        beginTaskId=vmsg.getBundleId();
                                    }
                                    // Until the first message is accepted, a local-only or failed
                                    // load that already starts past the start position means the
                                    // start is missing, so loading stops.
                                    if (lastMsgIdInterval <= 0 && (localonly || error != null)) {
                                        if (vmsg.getMsgServerId() > finalStartMsgId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                        if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > startSubId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }

                                    // Server ids must rise by at most 1 from one message to the
                                    // next. A larger jump is a gap, and everything from it on is
                                    // dropped. lastMsgIdInterval persists across windows, so the
                                    // check also spans window borders.
                                    if(lastMsgIdInterval > 0 && vmsg.getMsgServerId() > lastMsgIdInterval+1){//断层
                                        needLoadMore=false;
                                        break;
                                    }
                                    lastMsgIdInterval = vmsg.getMsgServerId();
                                    if(vmsg.isNotVisible(true)){
                                        notvisibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }else{
                                        visibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }
                                    // Hidden messages, and System messages when getAllSubMsgs is
                                    // set, are not added to result. They still advance the gap
                                    // check and the min/max bounds.
                                    if (!vmsg.isNotVisible(!includeStartMsgId) && (!getAllSubMsgs || !"System".equals(vmsg.getServerType()))) {
                                        boolean skipForMsgWindow = false;
                                        // With includeStartMsgId, messages after the start are
                                        // skipped unless they share the start message's bundle id.
                                        if (includeStartMsgId
                                                && (vmsg.getMsgServerId() > finalStartMsgId || (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > 0))
                                                && (TextUtils.isEmpty(beginTaskId) || !beginTaskId.equals(vmsg.getBundleId()))) {
                                            skipForMsgWindow = true;
                                        }

                                        boolean isworked = false;
                                        if(!TextUtils.isEmpty(vmsg.getBundleId())){
                                            if(result.size()>0&&vmsg.getBundleId().equals(result.get(result.size() - 1).getBundleId())){
                                                isworked = true;
                                            }
                                        }
                                        boolean isNotDuplicate = false;
                                        if (result.size() > 0 && vmsg.getMsgServerId() == result.get(result.size() - 1).getMsgServerId()) {
                                            isNotDuplicate = true;
                                        }
                                        // maxNum may be exceeded to keep a bundle together with
                                        // the last added message, or to keep all sub messages of
                                        // the same server id (isNotDuplicate).
                                        if (!skipForMsgWindow && (result.size() < maxNum || isworked||isNotDuplicate)) {
                                            result.add(vmsg);
                                        } else {
                                            needLoadMore=false;
                                            break;
                                        }
                                    }
                                    // finished and canceled are overwritten for each examined
                                    // message, so they describe the last one: at or below the next
                                    // message id, or at or above lastMsgIdMax.
                                    finished=vmsg.getMsgServerId()<=conversation.getNextMessageId();
                                    canceled=vmsg.getMsgServerId()>=lastMsgIdMax;
                                    if(minstartId<0){
                                        minstartId =vmsg.getMsgServerId();
                                    } else{
                                        minstartId=Math.min(minstartId,vmsg.getMsgServerId());
                                    }
                                    maxendId = maxendId < 0 ? vmsg.getMsgServerId() : Math.max(maxendId, vmsg.getMsgServerId());
                                }
                            }else{
                                // In the backward direction the list is walked from the newest
                                // message, and each message is inserted at the front so result
                                // stays in ascending order.
                                for (int index = list.size() - 1; index >= 0; index--) {
                                    DefaultImplMessage vmsg= list.get(index);
                                    if (LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast != loadType
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() > startSubId) {
                                        continue;
                                    }
                                    // jumping to a sub message: collect the following messages of its bundle
                                    if(LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadType && startSubId > 0
                                            && vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == startSubId && !TextUtils.isEmpty(vmsg.getBundleId())){
                                        for(int k=index + 1;k < list.size();k++){
                                            DefaultImplMessage vmsgextend = list.get(k);
                                            if(vmsg.getBundleId().equals(vmsgextend.getBundleId())){
                                                ((List)handleResult.getLazyMessages()).add(vmsgextend);
                                            }else{
                                                break;
                                            }
                                        }
                                    }
                                    if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() == 0) {
                                        beginTaskId = vmsg.getBundleId();
                                    }
                                    if (lastMsgIdInterval <= 0 && (localonly || error != null)) {
                                        if (vmsg.getMsgServerId() < finalStartMsgId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                        if (vmsg.getMsgServerId() == finalStartMsgId && vmsg.getSubId() < startSubId) {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }

                                    // A backward step of more than 1 id is a gap; loading stops
                                    // there.
                                    if (lastMsgIdInterval > 0
                                            && vmsg.getMsgServerId() < lastMsgIdInterval - 1) {//断层
                                        needLoadMore = false;
                                        break;
                                    }
                                    lastMsgIdInterval = vmsg.getMsgServerId();
                                    if(vmsg.isNotVisible(true)){
                                        notvisibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }else{
                                        visibleIds += "," + vmsg.getMsgServerId() + "-" + vmsg.getSubId();
                                    }

                                    if (!vmsg.isNotVisible(!includeStartMsgId) && (!getAllSubMsgs || !"System".equals(vmsg.getServerType()))) {
                                        boolean skipForMsgWindow = false;
                                        // With includeStartMsgId, messages older than the start
                                        // are skipped unless they are in the start message's
                                        // bundle.
                                        if (includeStartMsgId && vmsg.getMsgServerId() < finalStartMsgId
                                                && (TextUtils.isEmpty(beginTaskId) || !beginTaskId.equals(vmsg.getBundleId()))) {
                                            skipForMsgWindow = true;
                                        }

                                        boolean isworked = false;
                                        if(!TextUtils.isEmpty(vmsg.getBundleId())){
                                            if (result.size() > 0&&vmsg.getBundleId().equals(result.get(0).getBundleId())) {
                                                isworked=true;
                                            }
                                        }

                                        boolean isNotDuplicate = false;
                                        if (result.size() > 0&&vmsg.getMsgServerId()== result.get(0).getMsgServerId()) {
                                            isNotDuplicate = true;
                                        }
                                        if (!skipForMsgWindow && (result.size() < maxNum || isworked|| isNotDuplicate)) {
                                            result.add(0,vmsg);
                                        } else {
                                            needLoadMore = false;
                                            break;
                                        }
                                    }
                                    finished=vmsg.getMsgServerId()<=conversation.getNextMessageId();
                                    canceled=vmsg.getMsgServerId()>=lastMsgIdMax;
                                    if(minstartId<0){
                                        minstartId =vmsg.getMsgServerId();
                                    }else{
                                        minstartId=Math.min(minstartId,vmsg.getMsgServerId());
                                    }
                                    maxendId = maxendId < 0 ? vmsg.getMsgServerId() : Math.max(maxendId, vmsg.getMsgServerId());
                                }
                            }
                            LogUtils.debug(LOG_PREFIX,"handleloadmsg forearch load,visibleIds:"+visibleIds);
                            LogUtils.debug(LOG_PREFIX,"handleloadmsg forearch load,notvisibleIds:"+notvisibleIds);
                            // Goes back for another window. Whether the loop loads again depends
                            // on needLoadMore and on the forward end limit.
                            continue;
                        }
                        // An empty window returns at once without waiting for decryption. If the
                        // server answered without error, an empty forward load marks cancelled and
                        // an empty backward load marks finished.
                        ImLogger.log("1-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",fromId:"+fromId+",toId:"+toId+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                        if(localonly){
                            LogUtils.warn("handleLoadMsg only load local but load msg size 0");
                        }
                        if (!includeStartMsgId) {
                            MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                        }
                        handleResult.error=error;
                        LogUtils.debug(LOG_PREFIX+"handleLoad-size0","dialogName:"+ (TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName()));
                        if (rst != null && handleResult.error == null) {
                            if (forward) {
                                handleResult.cancelled = true;
                            } else {
                                handleResult.finished = true;
                            }
                        }
                        return handleResult;
                    }
                    finalDecryptFuture.finishCountDecrptNum();
                    long currentTimeMillis = System.currentTimeMillis();
                    // wait until decryption finished
                    boolean decrypted = finalDecryptFuture.get(20L, TimeUnit.SECONDS);
                    LogUtils.debug(LOG_PREFIX+"cost","dialogName:"+(TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName())+",decryptFuture cost:"+(System.currentTimeMillis()-currentTimeMillis));
                    if(decrypted){
                        // copy messages until the first one that cannot be shown
                        boolean stopped;
                        if(forward){
                            int index = 0;
                            while (true) {
                                if (index >= result.size()) {
                                    minSeq = minstartId;
                                    stopped = false;
                                    break;
                                }
                                DefaultImplMessage msg = result.get(index);
                                // Copying stops at the first message that cannot be shown. A
                                // message without a bundle id in the first two positions is copied
                                // anyway. The max bound is pulled below a stopping message that
                                // was the highest.
                                if (!msg.msgCanShowForSignal() && !(TextUtils.isEmpty(msg.getBundleId()) && index <= 1)) {
                                    if (maxendId == msg.getMsgServerId()) {
                                        maxendId -= 1;
                                    }
                                    if (minstartId != msg.getMsgServerId()) {
                                        minSeq = minstartId;
                                    }
                                    stopped = true;
                                    canceled = false;
                                    break;
                                }
                                handleResult.messages.add(msg);
                                index++;
                            }
                        }else{
                            int index = result.size() - 1;
                            while (true) {
                                if (index < 0) {
                                    minSeq = minstartId;
                                    stopped = false;
                                    break;
                                }
                                DefaultImplMessage msg = result.get(index);
                                // Mirror of the forward case from the newest end. A message
                                // without a bundle id in the last two positions is tolerated.
                                // Stopping clears finished, because older messages were not
                                // delivered.
                                if (!msg.msgCanShowForSignal() && !(TextUtils.isEmpty(msg.getBundleId()) && index >= result.size() - 2)) {
                                    if (minstartId == msg.getMsgServerId()) {
                                        minstartId += 1;
                                    }
                                    if (maxendId == msg.getMsgServerId()) {
                                        maxendId = -1;
                                    }
                                    minSeq = minstartId;
                                    stopped = true;
                                    finished = false;
                                    break;
                                }
                                handleResult.messages.add(0, msg);
                                index--;
                            }
                        }
                        handleResult.error=error;
                        handleResult.finished=finished;
                        handleResult.cancelled=canceled;
                        handleResult.minSeq=minSeq;
                        handleResult.maxSeq=maxendId;
                        if (error == null) {
                            List<DefaultImplMessage> messages = handleResult.messages;
                            // An empty result that was not cut short and did not come from a
                            // local-only load means nothing newer (forward, cancelled) or nothing
                            // older (backward, finished) exists.
                            if ((messages == null || messages.size() <= 0) && !stopped && !localonly && forward) {
                                handleResult.cancelled = true;
                            }
                        }
                        if (handleResult.error == null) {
                            List<DefaultImplMessage> messages = handleResult.messages;
                            if ((messages == null || messages.size() <= 0) && !stopped && !localonly && !forward) {
                                handleResult.finished = true;
                            }
                        }
                        break;
                    }else{
                        ImLogger.log("3-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                        LogUtils.warn("load msg but wait msg decrypt timeout");
                        if (!includeStartMsgId) {
                            MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                        }
                        // Only chat-record export turns a timeout without another error into a
                        // DecryptTimeoutException. Other callers get no messages and whatever
                        // error was already set.
                        if(MsgManager.GetMsgFromServerType.exportChatRecords == getMsgFromServerType && error == null) {
                            error = new DecryptTimeoutException();
                        }
                        handleResult.error=error;
                        return handleResult;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    ImLogger.log("4-getMsgFromServerType:"+getMsgFromServerType+",loadMsgFromChatWindowType:"+loadType+",decryptFuture:"+finalDecryptFuture+",update:false", false);
                    if (!includeStartMsgId) {
                        MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), finalDecryptFuture, false);
                    }
                    break;
                }
            }
            LogUtils.debug(LOG_PREFIX+"handleLoad-final_return","dialogName:"+(TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName())+",cost:"+(System.currentTimeMillis() - entertime));
        return handleResult;
    }

}
