package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.RowDiscussionMapper;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.discussion.DiscussionStore;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.loader.LoaderService;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.ImLogger;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgLoader {
    private String putLoadTaskPoolName = "PUT_LOAD_TASK_POOL";
    private String preLoadPoolName = "PRE_LOAD_MSG_THREAD_POOL";
    private String loadMsgFromWindowPoolName = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    public String loadLastMsgPoolName = "LOAD_LAST_MSG_THREAD_POOL";
    private String syncMsgPoolName = "SYNC_MSG_POOL";
    public String addSyncAfterLoginTaskName = "ADD_SYNC_AFTER_LOGIN_TASK";
    public String checkMsgUpdatingName = "CHECK_MSG_UPDATING";
    private String loadScheduleMsgsPoolName = "LOAD_SCHEDULE_MSGS_THREAD_POOL";

    public boolean running = false;
    List<String> dialogIds2 = new ArrayList<>();

    private final ReentrantReadWriteLock chatWindowTasksLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> currExecutingPreLoadTasks = new ArrayList<LoadMsgFromChatWindowTask>();
    private final List<LoadMsgFromChatWindowTask> pendingPreLoadTasks = new ArrayList<LoadMsgFromChatWindowTask>();

    private final ReentrantReadWriteLock currExecutingPreLoadLock = new ReentrantReadWriteLock();
    CountDownLatch loadLatch = null;

    private final ReentrantReadWriteLock loadingTasksLock = new ReentrantReadWriteLock();

    private final ReentrantReadWriteLock cachedFlagsLock = new ReentrantReadWriteLock();
    private final HashMap<String, Boolean> cachedFlags = new HashMap<String, Boolean>();
    private final ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> dialogTaskQueues = new LinkedHashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>>();

    private final LinkedHashMap<String, MsgSyncTask> conversationCaches = new LinkedHashMap<String, MsgSyncTask>();
    private final ReentrantReadWriteLock conversationCachesLock = new ReentrantReadWriteLock();

    long userId;

    /**
     * Loads one page of discussion messages by walking sequence windows, combining the local
     * cache, sync data and the server. Invalid arguments return a result whose error reads "load
     * param error". On success the messages come back in ascending order.
     */
    FetchResult loadDiscussionMsg(Conversation conversation, RowDiscussion discussion,
                                  boolean expand, long beginMsgId, long beginSubId, int startSeq,
                                  int maxNum, boolean forward, boolean notNetWork,
                                  LoadMsgFromChatWindowTask.ChatWindowLoadType loadMsgFromChatWindowType,
                                  MsgManager.GetMsgFromServerType getMsgFromServerType, boolean excludeSub) {
        if (conversation == null || discussion == null || startSeq < 0 || maxNum <= 0) {
            FetchResult fetchResult = new FetchResult(true);
            fetchResult.error = new Exception("load param error");
            LogUtils.error2("handleLoadDiscussionMsg load param error,conversation:" + conversation + ",discussion:" + discussion + ",startSeq:"
                    + startSeq + ",maxNum:" + maxNum);
            return fetchResult;
        }
        int originalMaxNum = -1;
        if (expand) {
            // originalMaxNum keeps the requested count. A backward load decrements it once per
            // message that is not in the same bundle as the oldest one kept, and stops when it
            // reaches 0. The tenfold maxNum therefore only widens the window and the cap, as with
            // maxNum 20 giving a 200-row window but still about 20 messages.
            originalMaxNum = maxNum;
            // an expanded load scans ten times as many rows
            maxNum = 10 * maxNum;
        }
        if (beginMsgId < 0) {
            beginMsgId = 1;
        }
        if (beginSubId < 0) {
            beginSubId = 0;
        }
        if (startSeq < 1) {
            startSeq = 1;
        }
        int fromSeq = -1;
        int toSeq = -1;
        Throwable error = null;
        long lastMessageSequenceNo = 0;
        boolean isFinished = false;
        boolean isCancelled = false;
        boolean result = true;

        List<DefaultImplMessage> retMessages = new ArrayList<DefaultImplMessage>();
        FetchResult fetchResultFinal = new FetchResult(true);
        LinkedHashSet<DefaultImplMessage> relatedMsgList = new LinkedHashSet<>();
        DecryptFuture decryptFuture = new DecryptFuture(userId, conversation.getNormalizedDialogId(), relatedMsgList, getMsgFromServerType);
        Exception loadException = null;
        // Each round covers one sequence window. The loop ends when the session goes offline, the
        // end of the discussion or sequence 1 is reached, a gap is found, the page fills, or the
        // fetched messages do not cover both edges of the window.
        while (result) {
            try {
                if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                    break;
                }
                if (forward) {
                    // From the second round on, fromSeq holds the previous toSeq because of the
                    // swap at the end of the round, so adding 1 starts just past it. For example,
                    // startSeq 5 and maxNum 10 give a first window of 5..35 (capped at the total
                    // count) and a second starting at 36.
                    if (fromSeq > 0) {
                        if (fromSeq >= discussion.getTotalCount()) {
                            break;
                        } else {
                            fromSeq = fromSeq + 1;
                        }
                    } else {
                        fromSeq = startSeq;
                    }
                    // read some extra sequences beyond the requested count
                    toSeq = fromSeq + maxNum + 20;
                    if (toSeq > discussion.getTotalCount()) {
                        toSeq = discussion.getTotalCount();
                    }
                } else {
                    // From the second round on, toSeq holds the previous fromSeq, so subtracting 1
                    // steps just below it. For example, startSeq 100 and maxNum 10 give 70..100,
                    // then 39..69.
                    if (toSeq > 0) {
                        toSeq = toSeq - 1;
                    } else {
                        toSeq = startSeq;
                    }
                    fromSeq = toSeq - maxNum - 20;
                    if (fromSeq < 1) {
                        fromSeq = 1;
                    }
                    // A window that reaches sequence 1 makes this the last round.
                    if (fromSeq == 1) {
                        result = false;
                    }
                }
                List<DefaultImplMessage> cacheMessages = new ArrayList<DefaultImplMessage>();
                List<DefaultImplMessage> dbMessages = new ArrayList<>();
                List<RowDiscussionMapper> versions = DiscussionStore.getStore(userId).queryDiscussionRows(conversation.getNormalizedDialogId(), discussion.getMinReadMessageId(), fromSeq, toSeq);
                if (versions != null && versions.size() > 0) {
                    List<Pair<Long, Long>> ranges = new ArrayList<>();
                    for (RowDiscussionMapper rowDiscussionRelation : versions) {
                        // An expanded load keeps only rows whose sequenceNo is 0 or below.
                        if (expand && rowDiscussionRelation.sequenceNo > 0) {
                            continue;
                        }
                        ranges.add(new Pair<Long, Long>(rowDiscussionRelation.updateTime, rowDiscussionRelation.sequenceNo));
                    }
                    dbMessages = MsgCenterHelper.getMessageCache(userId).loadCachedDiscussionMsgs(conversation.getNormalizedDialogId(), ranges, null);
                    List<Long> blocks = new ArrayList<>();
                    // blocks starts as the ids that the range manager reports in this time span.
                    // Ids already found in the cache are removed, so queryByIds reads only the
                    // missing ones.
                    if (LoaderService.isDialogLoaded(userId, conversation.getNormalizedDialogId())) {
                        long messageTimeStampMin = versions.get(0).updateTime;
                        long messageTimeStampMax = versions.get(versions.size() - 1).updateTime;
                        List<List<Long>> list = MsgRangeManager.getInstance(userId).queryExistence(conversation.getNormalizedDialogId(), new MessageRange2(messageTimeStampMin, messageTimeStampMax));
                        if (list != null && list.size() >= 1) {
                            blocks = list.get(1);
                        }
                        if (dbMessages != null && dbMessages.size() > 0) {
                            for (DefaultImplMessage m : dbMessages) {
                                // Only top-level cache hits (subId 0 or below) are removed from
                                // blocks.
                                if (m.getSubId() <= 0) {
                                    blocks.remove(Long.valueOf(m.getMsgServerId()));
                                }
                            }
                        }
                    }
                    List<MsgRecord> dbMessages2 = null;
                    if (blocks != null && blocks.size() > 0) {
                        dbMessages2 = LoaderService.queryByIds(userId, conversation.getNormalizedDialogId(), blocks);
                    }
                    // first holds the messages to merge into this page, and second holds the
                    // entries to drop from the loader. Both are persisted off this thread.
                    Pair<List<DefaultImplMessage>, List<DefaultImplMessage>> fromSyncMessages = MsgManager.getInstance(userId).bindSyncDataToMsgs(conversation, dbMessages2, decryptFuture, false, false);
                    if (fromSyncMessages != null && fromSyncMessages.first.size() > 0) {
                        final Pair<List<DefaultImplMessage>, List<DefaultImplMessage>> pair = fromSyncMessages;
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                if (pair.second.size() > 0) {
                                    LoaderService.removeDialogs(userId, conversation.getNormalizedDialogId(), pair.second);
                                }
                                List<DefaultImplMessage> first = new ArrayList<DefaultImplMessage>(pair.first);
                                if (first.size() > 0) {
                                    // The loop walks backwards so that removing an item does not
                                    // shift the ones not yet checked. Only messages with a
                                    // positive sync id are saved.
                                    for (int i = first.size() - 1; i >= 0; i--) {
                                        DefaultImplMessage message = first.get(i);
                                        if (message.getSyncMsgId() <= 0) {
                                            first.remove(message);
                                        }
                                    }
                                }
                                if (first.size() > 0) {
                                    ImMessageCache.getInstance(userId).saveMsgsInternal(first, true, false);
                                }
                            }
                        }.setTag(MsgManager.getInstance(userId).moveSyncMsgThreadTag).start();
                        // The HashSet merge drops duplicates by DefaultImplMessage equality, and
                        // the original order is not kept. Sorting happens later.
                        Set<DefaultImplMessage> messages = new HashSet<DefaultImplMessage>(fromSyncMessages.first);
                        if (dbMessages != null && dbMessages.size() > 0) {
                            messages.addAll(dbMessages);
                        }
                        dbMessages = new ArrayList<DefaultImplMessage>(messages);
                    }
                }
                if (dbMessages != null && dbMessages.size() > 0) {
                    // The loop walks backwards because items are removed in place. Top-level
                    // messages are added to the decrypt set before excluded sub messages leave the
                    // list.
                    for (int i = dbMessages.size() - 1; i >= 0; i--) {
                        DefaultImplMessage message = dbMessages.get(i);
                        if (message.getSubId() <= 0) {
                            decryptFuture.relatedMsgList.add(message);
                        }
                        if (excludeSub && message.getSubId() > 0) {
                            dbMessages.remove(message);
                        }
                    }
                    processMessages(dbMessages, decryptFuture, notNetWork);
                }

                // sequences of this range that are missing locally and must come from the server
                int serverFromSeq;
                int serverToSeq;
                if (!notNetWork) {
                    if (versions != null && versions.size() > 0) {
                        Map<Object, Object> sequenceNOs = new HashMap<>();
                        if (dbMessages != null) {
                            for (DefaultImplMessage m : dbMessages) {
                                sequenceNOs.put(m.getDiscussionSeq(), null);
                            }
                        }
                        serverFromSeq = -1;
                        serverToSeq = -1;
                        for (int i = fromSeq; i <= toSeq; i++) {
                            if (!sequenceNOs.containsKey(i)) {
                                if (serverFromSeq < 0 || i < serverFromSeq) {
                                    serverFromSeq = i;
                                }
                                if (i > serverToSeq) {
                                    serverToSeq = i;
                                }
                            }
                        }
                    } else {
                        serverFromSeq = fromSeq;
                        serverToSeq = toSeq;
                    }
                } else {
                    serverFromSeq = -1;
                    serverToSeq = -1;
                }

                List<DefaultImplMessage> serverMessages = null;
                if (serverFromSeq > 0 && !notNetWork) {
                    if (serverToSeq < serverFromSeq) {
                        serverToSeq = serverFromSeq;
                    }

                    MsgManager.SessionKey sessionKey = new MsgManager.SessionKey();
                    sessionKey.dialogId = conversation.getNormalizedDialogId();
                    sessionKey.sessionId = String.valueOf(conversation.getReadTime());
                    sessionKey.sessionType = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
                    MsgManager.GetMsgParams getMsgParams = new MsgManager.GetMsgParams();
                    getMsgParams.fetchType = getMsgFromServerType;
                    getMsgParams.dialogMsgId = discussion.getMinReadMessageId();
                    // limit and direction carry the from and to sequences of the server request as
                    // the fields stand.
                    getMsgParams.limit = serverFromSeq;
                    getMsgParams.direction = serverToSeq;
                    getMsgParams.decryptFuture = decryptFuture;
                    ImLogger.log("2-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",fromseq:" + serverFromSeq + ",toseq:" + serverToSeq + ",decryptFuture:" + decryptFuture, false);
                    // The decrypt future is registered before the server call. Every exit path
                    // below saves it again with false.
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), getMsgParams.decryptFuture, true);
                    FetchResult serverResult = IncomingMsgProcessor.getInstance(userId).listDiscussionMessages(sessionKey, getMsgParams);
                    if (serverResult != null) {
                        serverMessages = serverResult.messages;
                        error = serverResult.error;
                    }
                }

                if (dbMessages != null) {
                    cacheMessages.addAll(dbMessages);
                }
                if (serverMessages != null) {
                    cacheMessages.addAll(serverMessages);
                }
                // A window with no local or server messages returns immediately, skipping the
                // decrypt wait.
                if (cacheMessages.size() == 0) {
                    ImLogger.log("1-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",fromSeq:" +
                            serverFromSeq + ",toSeq:" + serverToSeq + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
                    if (notNetWork) {
                        LogUtils.error2("handleLoadDiscussionMsg only load local but load msg size 0");
                    }
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
                    fetchResultFinal.error = error;
                    return fetchResultFinal;
                }

                // remove duplicate records and sort
                Set<DefaultImplMessage> msgSet = new HashSet<DefaultImplMessage>(cacheMessages);
                List<DefaultImplMessage> sortedMsgs = new ArrayList<DefaultImplMessage>(msgSet);
                // Messages are ordered by server id, and by sub id when the server ids match. For
                // example, (7,0), (7,2) and (8,0) sort in that order.
                Collections.sort(sortedMsgs, new Comparator<DefaultImplMessage>() {

                    @Override
                    public int compare(DefaultImplMessage leftMsg, DefaultImplMessage rightMsg) {
                        long v1 = 0;
                        long v2 = 0;
                        if (leftMsg.getMsgServerId() == rightMsg.getMsgServerId()) {
                            v1 = leftMsg.getSubId();
                            v2 = rightMsg.getSubId();
                        } else {
                            v1 = leftMsg.getMsgServerId();
                            v2 = rightMsg.getMsgServerId();
                        }
                        return Long.compare(v1, v2);
                    }
                });
                final int sortedMsgsSize = sortedMsgs.size();
                if (sortedMsgsSize > 0) {
                    DefaultImplMessage msg1 = sortedMsgs.get(0);
                    DefaultImplMessage msg2 = sortedMsgs.get(sortedMsgs.size() - 1);
                    // When the fetched messages do not reach both edges of the window, this is the
                    // last round.
                    if (msg1.getDiscussionSeq() > fromSeq || msg2.getDiscussionSeq() < toSeq) {
                        result = false;
                    }
                }
                if (forward) {
                    for (int i = 0; i < sortedMsgs.size(); i++) {
                        DefaultImplMessage msg = sortedMsgs.get(i);
                        long appendTime = msg.getMsgServerId();
                        // Messages before the (beginMsgId, beginSubId) point are skipped in a
                        // forward load.
                        if (!((appendTime == beginMsgId && msg.getSubId() < beginSubId) || msg.getMsgServerId() < beginMsgId)) {
                            // For a jump to a bundled sub message, the earlier members of the same
                            // bundle are collected into the lazy messages, stopping at the first
                            // different bundle id.
                            if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadMsgFromChatWindowType && beginSubId > 0 && (msg.getMsgServerId() == beginMsgId && msg.getSubId() == beginSubId && !TextUtils.isEmpty(msg.getBundleId()))) {
                                for (int k = i - 1; k >= 0; k--) {
                                    RowImMessage sub = sortedMsgs.get(k);
                                    if (msg.getBundleId().equals(sub.getBundleId())) {
                                        ((List) fetchResultFinal.getLazyMessages()).add(sub);
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // When the server failed or only local data is used, a first message
                            // past the begin point means the start is not available, so the load
                            // stops.
                            if (lastMessageSequenceNo <= 0 && (error != null || notNetWork)) {
                                if (msg.getMsgServerId() > beginMsgId
                                        || (appendTime == beginMsgId && msg.getSubId() > beginSubId)) {
                                    result = false;
                                    break;
                                }
                            }
                            // Sequences must rise by at most 1 per message, as in 5, 6, 6, 7. A
                            // jump such as 5 to 8 ends the load.
                            if (lastMessageSequenceNo <= 0 || msg.getDiscussionSeq() <= lastMessageSequenceNo + 1) {
                                lastMessageSequenceNo = msg.getDiscussionSeq();
                            } else {
                                // a gap in the sequence numbers ends this load
                                result = false;
                                break;
                            }

                            // Hidden messages, System messages when sub messages are excluded, and
                            // messages of another discussion are not returned. Those of this
                            // discussion still update the finished and cancelled flags.
                            if (msg.isNotVisible(false) ||
                                    (excludeSub && "System".equals(msg.getServerType())) ||
                                    msg.getDiscussionId() != discussion.getMinReadMessageId()) {
                                if (msg.getDiscussionId() == discussion.getMinReadMessageId()) {
                                    // finished becomes true when the message is at sequence 1 or
                                    // below, or its server id does not exceed the conversation's
                                    // next message id. cancelled becomes true once the total count
                                    // is reached.
                                    isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                                    isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                                }
                                continue;
                            }

                            boolean bundleIdIsEqual = (!TextUtils.isEmpty(msg.getBundleId()) && retMessages.size() > 0 && msg.getBundleId().equals(retMessages.get(retMessages.size() - 1).getBundleId())) ? true : false;
                            // A full page stops the load unless the message continues the bundle
                            // of the last one added. Bundles are never split, so a page can exceed
                            // maxNum.
                            if (retMessages.size() < maxNum || bundleIdIsEqual) {

                            } else {
                                result = false;
                                break;
                            }

                            retMessages.add(msg);

                            isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                            isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                        }
                    }
                } else {
                    // A backward load walks from the newest message. A loadLast load ignores the
                    // begin point.
                    for (int i = sortedMsgs.size() - 1; i >= 0; i--) {
                        DefaultImplMessage msg = sortedMsgs.get(i);
                        if (LoadMsgFromChatWindowTask.ChatWindowLoadType.loadLast == loadMsgFromChatWindowType || !((msg.getMsgServerId() == beginMsgId && msg.getSubId() > beginSubId) || msg.getMsgServerId() > beginMsgId)) {

                        } else {
                            continue;
                        }
                        // The later members of the same bundle are collected for a jump to a
                        // bundled sub message, mirroring the forward case.
                        if (LoadMsgFromChatWindowTask.ChatWindowLoadType.commonJump == loadMsgFromChatWindowType && beginSubId > 0 && (msg.getMsgServerId() == beginMsgId && msg.getSubId() == beginSubId && !TextUtils.isEmpty(msg.getBundleId()))) {
                            for (int k = i + 1; k < sortedMsgs.size(); k++) {
                                RowImMessage sub = sortedMsgs.get(k);
                                if (msg.getBundleId().equals(sub.getBundleId())) {
                                    ((List) fetchResultFinal.getLazyMessages()).add(sub);
                                } else {
                                    break;
                                }
                            }
                        }
                        if (lastMessageSequenceNo <= 0 && (error != null || notNetWork)) {
                            if (msg.getMsgServerId() < beginMsgId
                                    || (msg.getMsgServerId() == beginMsgId && msg.getSubId() < beginSubId)) {
                                result = false;
                                break;
                            }
                        }
                        // Going backward, each sequence must be at least the previous one minus 1.
                        // A larger drop ends the load.
                        if (lastMessageSequenceNo <= 0 || msg.getDiscussionSeq() >= lastMessageSequenceNo - 1) {
                            lastMessageSequenceNo = msg.getDiscussionSeq();
                        } else {
                            // a gap in the sequence numbers ends this load
                            result = false;
                            break;
                        }
                        boolean isHiddenMessage = msg.isNotVisible(false);
                        if (isHiddenMessage ||
                                (excludeSub && "System".equals(msg.getServerType())) ||
                                msg.getDiscussionId() != discussion.getMinReadMessageId()) {

                            if (msg.getDiscussionId() == discussion.getMinReadMessageId()) {
                                isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                                isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                            }
                            continue;
                        }
                        boolean bundleIdIsEqual = false;
                        // The bundle is compared with the oldest message kept, since messages are
                        // prepended.
                        if (!TextUtils.isEmpty(msg.getBundleId()) && retMessages.size() > 0 && msg.getBundleId().equals(retMessages.get(0).getBundleId())) {
                            bundleIdIsEqual = true;
                        }

                        // The page is full when an expanded load has used up its original count,
                        // or when maxNum messages are already kept.
                        boolean needReturn = (expand && originalMaxNum <= 0) || retMessages.size() >= maxNum ? true : false;
                        if (needReturn && !bundleIdIsEqual) {
                            result = false;
                            break;
                        }

                        retMessages.add(0, msg);
                        if (expand && !bundleIdIsEqual) {
                            originalMaxNum = originalMaxNum - 1;
                        }

                        isFinished = (!(msg.getDiscussionSeq() > 1 && msg.getMsgServerId() > conversation.getNextMessageId()));
                        isCancelled = msg.getDiscussionSeq() >= discussion.getTotalCount();
                    }
                }
                // the next round continues from the far end of this range
                int previousFromSeq = fromSeq;
                fromSeq = toSeq;
                toSeq = previousFromSeq;
            } catch (Exception e) {
                loadException = e;
                break;
            }
        }

        if (loadException == null) {
            try {
                // The load waits up to 3 seconds for decryption. A timeout returns the result with
                // no messages.
                decryptFuture.finishCountDecrptNum();
                boolean bFullMsgDecrypt = decryptFuture.get(3, TimeUnit.SECONDS);
                if (!bFullMsgDecrypt) {
                    ImLogger.log("3-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
                    LogUtils.error2("load discussion msg but wait msg decrypt timeout");
                    MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
                    fetchResultFinal.error = error;
                    return fetchResultFinal;
                }

                boolean indexListComplete = true;
                if (!forward) {
                    for (int i = retMessages.size() - 1; i >= 0; i--) {
                        DefaultImplMessage msg = retMessages.get(i);
                        // A message that cannot be shown is tolerated only when it has no bundle
                        // and is one of the two newest. Otherwise copying stops there and finished
                        // is cleared.
                        if (!msg.msgCanShowForSignal()) {
                            indexListComplete = TextUtils.isEmpty(msg.getBundleId()) && (i >= (retMessages.size() - 2)) ? true : false;
                            if (!indexListComplete) {
                                isFinished = false;
                                break;
                            }
                        }
                        fetchResultFinal.messages.add(0, msg);
                    }
                } else {
                    for (int i = 0; i < retMessages.size(); i++) {
                        DefaultImplMessage msg = retMessages.get(i);
                        // Going forward, a message that cannot be shown is tolerated only when it
                        // has no bundle and is one of the two oldest. Otherwise copying stops and
                        // cancelled is cleared.
                        if (!msg.msgCanShowForSignal()) {
                            indexListComplete = TextUtils.isEmpty(msg.getBundleId()) && i <= 1 ? true : false;
                            if (!indexListComplete) {
                                isCancelled = false;
                                break;
                            }
                        }
                        fetchResultFinal.messages.add(msg);
                    }
                }

                fetchResultFinal.error = error;
                fetchResultFinal.finished = isFinished;
                fetchResultFinal.cancelled = isCancelled;
                // An empty, error-free online result means no more messages in that direction. A
                // forward load marks it cancelled and a backward load marks it finished.
                if (fetchResultFinal.error == null && (fetchResultFinal.messages == null || fetchResultFinal.messages.size() <= 0) && indexListComplete && !notNetWork && forward) {
                    fetchResultFinal.cancelled = true;
                }
                if (fetchResultFinal.error == null && (fetchResultFinal.messages == null || fetchResultFinal.messages.size() <= 0) && indexListComplete && !notNetWork && !forward) {
                    fetchResultFinal.finished = true;
                }
                return fetchResultFinal;
            } catch (Exception e) {
                loadException = e;
            }
        }

        // After an exception the failure is logged, the decrypt future is saved with false, and
        // whatever the result already holds is returned.
        LogUtils.logException(loadException);
        ImLogger.log("4-getMsgFromServerType:" + getMsgFromServerType + ",loadMsgFromChatWindowType:" + loadMsgFromChatWindowType + ",decryptFuture:" + decryptFuture + ",update:" + false, false);
        MsgManager.getInstance(userId).saveDecryptFuture(conversation.getNormalizedDialogId(), decryptFuture, false);
        return fetchResultFinal;
    }
}
