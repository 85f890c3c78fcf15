/*
 * Loads one page of messages for a chat window and hands it back to the caller. execute first
 * checks login and clamps the start id, then treats a positive lastSyncTime as a discussion load.
 * It picks a ChatMsgLoader call by loadType and discussion, chaining fallbacks until one returns
 * messages, and shouldRetryLoad can run the whole pass once more after a network error.
 * deliverResult applies the messages on a worker thread and may add a top message. It then either
 * keeps the result in lastResult and Depot (preload) or posts it through notifyResult to
 * historyCallback on the main thread. Early failures go through failLoad, which follows the same
 * preload split.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.BuildConfig2;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.CustomException.InvalidResultException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口相关接口提交的拉取消息请求任务
 */
public class LoadMsgFromChatWindowTask extends SyncTask {

    /**
     * Variant with no top message id or seq: lastSyncTime and retries keep whatever SyncTask
     * initialized them to. conversation must be non-null, since its user id is read at once.
     */
    public LoadMsgFromChatWindowTask(ChatWindowLoadType loadType, Conversation conversation, long lastSeq, long fromSubId, String localId, int lessThanCount, int maxLoadNum, boolean forwardLoad, boolean onlyLoadLocal, Object tag, MsgCenter.HistoryMsgCallback callback) {
        this.userId = conversation.getUserId();
        this.loadType = loadType;
        this.conversation = conversation;
        this.lastSeq = lastSeq;
        this.fromSubId = fromSubId;
        this.localId = localId;
        this.lessThanCount = lessThanCount;
        this.maxLoadNum = maxLoadNum;
        this.forwardLoad = forwardLoad;
        this.onlyLoadLocal = onlyLoadLocal;
        this.tag = tag;
        this.historyCallback = callback;
    }

    /**
     * Builds a comma-separated list of "serverId-subId" pairs; for messages 10/0 and 11/2 it logs
     * "10-0,11-2", and an empty list logs an empty string. Does nothing unless one of the two
     * logging flags is on.
     */
    private void logMsgIds(List<DefaultImplMessage> msgs) {
        if (!BaseApplication.sLogEnabled && !BuildConfig2.DEBUG_BOXED) {return;}
        StringBuilder sb = null;
        for (DefaultImplMessage m : msgs) {
            String s = m.getMsgServerId() + "-" + m.getSubId();
            if (sb == null) {
                sb = new StringBuilder();
            } else {
                sb.append(",");
            }
            sb.append(s);
        }
        LogUtils.debug(ChatMsgLoader.LOG_PREFIX + ChatMsgLoader.WINDOW_PREFIX + "ids", sb == null ? "" : sb.toString());
    }

    /**
     * 窗口类型，区分各种功能性的拉取消息请求
     *
     */
    public enum ChatWindowLoadType {
        /**
         * 常规加载
         */
        commonLoad,
        /**
         * 跳转到指定消息
         */
        commonJump,
        /**
         * 搜索结果跳转，按localId定位
         */
        searchJump,
        /**
         * 加载聊天窗口尾部的第一屏
         */
        loadLast,
    }

    /**
     * 异常状态，由于“拿不到消息”以外的因素导致的拉取消息失败
     *
     */
    public enum InvalidResultCode {
        /**
         * 用户没有登录
         */
        userIdNotLogIn,
        /**
         * topMsgId对应的讨论不存在
         */
        topMsgIdNotFindDsicussion,
        /**
         * 会话中没有消息
         */
        emptyDialog,
        /**
         * 结果的状态组合无效
         */
        invalidResultCombine,
        /**
         * 请求时填的参数错误
         */
        loadParamError,
    }

    /**
     * Opaque caller object passed back unchanged to historyCallback and to Depot.addMessages.
     */
    private final Object tag;

    public ChatWindowLoadType loadType;

    /**
     * Notified only on the preload path, after the result has been stored in lastResult.
     */
    MsgCenter.CompletionCallback listener;


    /**
     * Gets the final result on the main thread through notifyResult; it is called without a null
     * check on every non-preload delivery.
     */
    MsgCenter.HistoryMsgCallback historyCallback;

    /**
     * Where a preload task leaves its outcome, set by deliverResult or failLoad instead of posting
     * to historyCallback.
     */
    FetchResult lastResult;

    /**
     * 起始消息的subId
     */
    public long fromSubId;

    /**
     * 本地消息id
     */
    public String localId;

    /**
     * 日志中的ltNum
     */
    public int lessThanCount;

    /**
     * 拉取的条数
     */
    public int maxLoadNum;

    /**
     * 加载方向
     */
    public boolean forwardLoad;

    /**
     * 只拉取本地数据。
     */
    public boolean onlyLoadLocal;

    /**
     * Switches delivery between storing (true) and posting (false). In commonJump it also enables
     * the fallback load from the last read message, and in shouldRetryLoad it lets a task that
     * gave up be re-queued.
     */
    public boolean preLoad;


    /**
     * Public with no setter. Read only by the loadLast discussion branch and by isSameTask.
     */
    public boolean preferServer;

    /**
     * Passes granted by shouldRetryLoad; with maxAttemptCount at 1 the load loop in execute runs
     * at most twice.
     */
    int attemptCount = 0;

    /**
     * Stores topMsgId in lastSyncTime, seq in retries, fromMsgId in lastSeq and lastSubId in
     * fromSubId. A positive topMsgId makes execute take the discussion path.
     */
    public LoadMsgFromChatWindowTask(ChatWindowLoadType loadType, Conversation conversation,
                                     long topMsgId, int seq, long fromMsgId, long lastSubId,
                                     String localId, int lessThanCount, int maxLoadNum,
                                     boolean forwardLoad, boolean onlyLoadLocal, Object tag,
                                     MsgCenter.HistoryMsgCallback callback) {
        this.userId = conversation.getUserId();
        this.loadType = loadType;
        this.conversation = conversation;
        this.lastSyncTime = topMsgId;
        this.retries = seq;
        this.lastSeq = fromMsgId;
        this.fromSubId = lastSubId;
        this.localId = localId;
        this.lessThanCount = lessThanCount;
        this.maxLoadNum = maxLoadNum;
        this.forwardLoad = forwardLoad;
        this.onlyLoadLocal = onlyLoadLocal;
        this.tag = tag;
        this.historyCallback = callback;
    }

    @Override
    public void execute() {
        // Nothing is loaded for a user whose session is offline; the caller gets userIdNotLogIn.
        if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
            failLoad(InvalidResultCode.userIdNotLogIn);
            return;
        }
        // The start id is raised to at least the conversation's next message id; for example
        // lastSeq 0 with next id 120 becomes 120.
        long nextMessageId = conversation.getNextMessageId();
        if (lastSeq < nextMessageId) {
            lastSeq = nextMessageId;
        }
        RowDiscussion discussion = null;
        // A positive lastSyncTime marks a discussion load anchored on that message.
        if (lastSyncTime > 0) {
            discussion = DiscussionManager.getInstance(userId).getDiscussion(conversation.getNormalizedDialogId(), lastSyncTime);
            // Discussion not found: whatever discussion messages are cached are delivered as a
            // complete page (finished and cancelled both true), and no loader runs. The wider
            // getDiscussionMsgs lookup is used only when fromSubId is positive and the
            // conversation reports a send-failed message at lastSeq/fromSubId.
            if (discussion == null) {
                List<DefaultImplMessage> discussionMsgs = ImMessageCache.getInstance(userId).getDiscussionMsgsWithSub(conversation.getNormalizedDialogId(), lastSyncTime);
                if (discussionMsgs == null || discussionMsgs.size() == 0) {
                    if (fromSubId > 0) {
                        if (conversation.hasSendFailMessage(lastSeq, fromSubId)) {
                            discussionMsgs = ImMessageCache.getInstance(userId).getDiscussionMsgs(conversation.getNormalizedDialogId(), lastSyncTime);
                        }
                    }
                }
                if (discussionMsgs == null) {
                    discussionMsgs = new ArrayList<>();
                }
                FetchResult ret = new FetchResult(true);
                ret.messages = discussionMsgs;
                ret.finished = true;
                ret.cancelled = true;
                deliverResult(ret);
                return;
            }
            // Keeps the start id inside the discussion, for example lastSeq 900 with discussion
            // last id 850 becomes 850.
            if (lastSeq > discussion.getLastMessageId()) {
                lastSeq = discussion.getLastMessageId();
            }
            // Without a seq from the caller, the seq is taken from the message at lastSeq, looked
            // up in cache or database first and then on the server. If both miss, retries stays as
            // it was.
            if (retries <= 0) {
                RowImMessage message = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(conversation.getNormalizedDialogId(), lastSeq);
                if (message == null) {
                    message = MsgManager.getInstance(userId).fetchMessageFromServer(conversation.getNormalizedDialogId(), lastSeq, null, MsgManager.GetMsgFromServerType.common);
                }
                if (message != null) {
                    retries = message.getDiscussionSeq();
                }
            }
        }
        String logTag = ChatMsgLoader.LOG_PREFIX + "run";
        LogUtils.debug(logTag, "dialogName:" +
                (conversation == null ? "" : TextUtils.isEmpty(conversation.getDisplayName()) ? conversation.getNormalizedDialogId() : conversation.getDisplayName())
                + ",preLoad:" + preLoad
                + ",topMsgId:" + lastSyncTime
                + ",fromMsgId:" + lastSeq
                + ",fromSubId:" + fromSubId
                + ",localId:" + localId
                + ",fromSeq:" + retries
                + ",forwardLoad:" + forwardLoad
                + ",ltNum:" + lessThanCount
                + ",maxLoadNum:" + maxLoadNum
                + ",windowLoadType:" + loadType
                + ",onlyLoadLocal:" + onlyLoadLocal
                + ",loadTaskHash:" + hashCode());
        // Only runs when the conversation has messages (next id not past the max id); otherwise
        // the caller gets emptyDialog.
        if (conversation.getNextMessageId() <= conversation.getLastMessageIdMax()) {
            // For example next 100, max 150, lastSeq 200: the start is pulled down to 150.
            if (lastSeq > conversation.getLastMessageIdMax()) {
                lastSeq = conversation.getLastMessageIdMax();
            }
            FetchResult result = null;
            boolean retry = false;
            do {
                // Login is checked again on each pass, because a retry pass follows a wait for the
                // connection.
                if (!UserAccountManager2.getInstance().isSessionOnlineById(userId)) {
                    failLoad(InvalidResultCode.userIdNotLogIn);
                    return;
                }
                switch (loadType) {
                    case commonLoad:
                        if (discussion != null) {
                            result = ChatMsgLoader.getInstance(userId).loadMessagesAround(conversation,
                                    discussion, lastSeq, fromSubId, retries, maxLoadNum, forwardLoad, onlyLoadLocal,
                                    loadType, MsgManager.GetMsgFromServerType.common);
                        } else if (conversation.isChannelC5()) {
                            // For this channel the loader takes two counts instead of a direction.
                            // forwardLoad sends (0, maxLoadNum), otherwise (maxLoadNum, 0).
                            result = ChatMsgLoader.getInstance(userId).loadMentionDialogMsgs(conversation, lastSeq,
                                    forwardLoad ? 0 : maxLoadNum, forwardLoad ? maxLoadNum : 0, loadType, MsgManager.GetMsgFromServerType.common);
                        } else {
                            result = ChatMsgLoader.getInstance(userId).loadMessages(conversation, lastSeq,
                                    fromSubId, maxLoadNum, forwardLoad, onlyLoadLocal, loadType, MsgManager.GetMsgFromServerType.common);
                        }
                        break;
                    case commonJump:
                        if (discussion != null) {
                            result = ChatMsgLoader.getInstance(userId).loadWindowMessagesRetry(conversation, discussion, lastSeq,
                                    fromSubId, retries, lessThanCount, maxLoadNum, onlyLoadLocal, loadType);
                            // The anchor loaded nothing, so the newest cached discussion message
                            // before lastSeq (bounded by the min read id) becomes the anchor for a
                            // backward load. hasMore is flagged because the page does not sit on
                            // the requested message.
                            if (result.messages.size() == 0) {
                                //大群正常的拉取消息没有拉到
                                DefaultImplMessage tempMsg = ImMessageCache.getInstance(userId).getLatestDiscussionMsgBefore(conversation.getNormalizedDialogId(), lastSeq, discussion.getMinReadMessageId());
                                if (tempMsg != null) {
                                    result = ChatMsgLoader.getInstance(userId).loadMessagesAround(conversation, discussion, tempMsg.getMsgServerId(),
                                            tempMsg.getSubId(), retries, maxLoadNum, false, onlyLoadLocal,
                                            loadType, MsgManager.GetMsgFromServerType.common);
                                    result.hasMore = true;
                                }
                            }
                            // This replaces the earlier result with a server request for the same
                            // range.
                            if (result.messages.size() == 0 && onlyLoadLocal) {
                                //本地没有那么向服务器拉取
                                result = ChatMsgLoader.getInstance(userId).loadWindowMessagesRetry(conversation, discussion, lastSeq,
                                        fromSubId, retries, lessThanCount, maxLoadNum, false, loadType);
                            }
                            // A preload that found nothing without an error falls back to the page
                            // around the adjusted last-read message as a commonLoad.
                            if (preLoad && result.messages.size() == 0 && result.error == null) {
                                //预加载，正常的预加载逻辑
                                result = ChatMsgLoader.getInstance(userId).loadMessagesAround(conversation, discussion,
                                        conversation.getLastReadInMessageIdAdjusted(), 0, retries, maxLoadNum,
                                        false, false, ChatWindowLoadType.commonLoad, MsgManager.GetMsgFromServerType.common);
                                result.hasMore = true;
                            }
                        } else {
                            // With onlyLoadLocal and no first message time, no local load is tried
                            // and result can still be null below, which is why the later checks
                            // test for null.
                            if (!onlyLoadLocal || conversation.getFirstMessageTime() > 0) {
                                if (conversation.isChannelC5()) {
                                    result = ChatMsgLoader.getInstance(userId).loadMentionDialogMsgs(conversation, lastSeq, lessThanCount,
                                            maxLoadNum, loadType, MsgManager.GetMsgFromServerType.common);
                                } else {
                                    result = ChatMsgLoader.getInstance(userId).loadHistoryMessages(conversation, lastSeq,
                                            fromSubId, lessThanCount, maxLoadNum, onlyLoadLocal, loadType);
                                }
                                // Same anchoring fallback as the discussion branch, using the
                                // newest cached message before lastSeq.
                                if (result.messages.size() == 0) {
                                    DefaultImplMessage tempMsg = ImMessageCache.getInstance(userId).getLatestMsgBefore(conversation.getNormalizedDialogId(), lastSeq);
                                    if (tempMsg != null) {
                                        if (conversation.isChannelC5()) {
                                            result = ChatMsgLoader.getInstance(userId).loadMentionDialogMsgs(conversation,
                                                    tempMsg.getMsgServerId(),
                                                    maxLoadNum, 0,
                                                    loadType, MsgManager.GetMsgFromServerType.common);
                                        } else {
                                            result = ChatMsgLoader.getInstance(userId).loadMessages(conversation, tempMsg.getMsgServerId(),
                                                    tempMsg.getSubId(), maxLoadNum,
                                                    false, onlyLoadLocal,
                                                    loadType, MsgManager.GetMsgFromServerType.common);
                                        }
                                        result.hasMore = true;
                                    }
                                }
                            }
                            // Channel-C5 conversations never get this server retry or the preload
                            // fallback below.
                            if ((result == null || result.messages.size() == 0)
                                    && onlyLoadLocal && !conversation.isChannelC5()) {
                                //本地没有那么向服务器拉取
                                result = ChatMsgLoader.getInstance(userId).loadHistoryMessages(conversation, lastSeq,
                                        fromSubId, lessThanCount, maxLoadNum, false, loadType);
                            }
                            if (preLoad && (result == null || (result.messages.size() == 0 && result.error == null))
                                    && !conversation.isChannelC5()) {

                                result = ChatMsgLoader.getInstance(userId).loadMessages(conversation,
                                        conversation.getLastReadInMessageIdAdjusted(), 0, maxLoadNum,
                                        false, false, ChatWindowLoadType.commonLoad, MsgManager.GetMsgFromServerType.common);

                                result.hasMore = true;
                            }

                        }
                        break;
                    case searchJump:
                        // Locates the searched message by localId.
                        if (discussion != null) {
                            result = ChatMsgLoader.getInstance(userId).loadMsgAroundLocalId(conversation, discussion, lastSeq,
                                    localId, retries, lessThanCount, maxLoadNum, onlyLoadLocal, loadType
                            );
                            if (result == null || result.messages.size() == 0) {
                                if (fromSubId <= 0) {
                                    //没有拉到，而且不是subId联系的消息，向服务器尝试拉取
                                    result = ChatMsgLoader.getInstance(userId).loadWindowMessagesRetry(conversation, discussion, lastSeq,
                                            0, retries, lessThanCount, maxLoadNum, false, loadType
                                    );
                                }
                                // If still empty, anchors on the newest cached discussion message
                                // before lastSeq and marks hasMore.
                                if (result == null || result.messages.size() == 0) {
                                    DefaultImplMessage tempMsg = ImMessageCache.getInstance(userId).getLatestDiscussionMsgBefore(conversation.getNormalizedDialogId(), lastSeq, discussion.getMinReadMessageId());
                                    if (tempMsg != null) {
                                        result = ChatMsgLoader.getInstance(userId).loadMessagesAround(conversation, discussion, tempMsg.getMsgServerId(),
                                                tempMsg.getSubId(), retries, maxLoadNum, false, onlyLoadLocal,
                                                loadType, MsgManager.GetMsgFromServerType.common);
                                        result.hasMore = true;
                                    }
                                }
                            }
                        } else {
                            // Same order as the discussion case: local search by localId, server
                            // history when fromSubId is not positive, then the newest cached
                            // message before lastSeq.
                            result = ChatMsgLoader.getInstance(userId).loadMsgsAroundMessage(conversation, lastSeq,
                                    localId, lessThanCount, maxLoadNum, onlyLoadLocal, loadType);
                            if (result == null || result.messages.size() == 0) {
                                if (fromSubId <= 0) {
                                    result = ChatMsgLoader.getInstance(userId).loadHistoryMessages(conversation, lastSeq,
                                            0, lessThanCount, maxLoadNum, false, loadType);
                                }
                                if (result == null || result.messages.size() == 0) {
                                    DefaultImplMessage tempMsg = ImMessageCache.getInstance(userId).getLatestMsgBefore(conversation.getNormalizedDialogId(), lastSeq);
                                    if (tempMsg != null) {
                                        result = ChatMsgLoader.getInstance(userId).loadMessages(conversation,
                                                tempMsg.getMsgServerId(), tempMsg.getSubId(),
                                                maxLoadNum, false, onlyLoadLocal,
                                                loadType, MsgManager.GetMsgFromServerType.common
                                        );
                                        result.hasMore = true;
                                    }
                                }
                            }
                        }
                        break;
                    case loadLast:
                        // Records that the server was already asked for the tail, which stops the
                        // final loadMessagesAround fallback.
                        boolean remoteLastRequested = false;
                        if (discussion != null) {
                            boolean askLastMessageFromServer = true;
                            // With preferServer and a live network, the tail is requested from the
                            // max message id. The local start below is needed only if that returns
                            // nothing.
                            if (preferServer && NetworkUtils.isConnected()) {
                                result = ChatMsgLoader.getInstance(userId).buildLoadTask(conversation,
                                        discussion, preferServer, conversation.getLastMessageIdMax(), 0,
                                        retries, maxLoadNum, false, false,
                                        ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                askLastMessageFromServer = result == null || result.messages.size() == 0;
                                remoteLastRequested = true;
                            }
                            if (askLastMessageFromServer) {
                                //没有拉到消息时，从本地最晚的一条消息开始加载
                                DefaultImplMessage latestMsg = ImMessageCache.getInstance(userId).getLatestDiscussionMsg(conversation.getNormalizedDialogId(), discussion.getMinReadMessageId());
                                if (latestMsg != null) {
                                    // Loads from the newest cached discussion message and marks
                                    // the page cancelled, which the logs report as lastloaded.
                                    result = ChatMsgLoader.getInstance(userId).buildLoadTask(conversation,
                                            discussion, preferServer, latestMsg.getMsgServerId(), latestMsg.getSubId(),
                                            retries, maxLoadNum, false, true,
                                            ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                    if (result != null) {
                                        result.cancelled = true;
                                    }
                                }
                            }
                            if (!remoteLastRequested) {
                                if (result == null || result.messages.size() == 0) {
                                    result = ChatMsgLoader.getInstance(userId).loadMessagesAround(conversation, discussion, conversation.getLastMessageIdMax(),
                                            0, retries, maxLoadNum, false, false,
                                            ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                }
                            }
                        } else {
                            // For dialog-tag and C5 conversations the last message id is realigned
                            // to the newest visible cached message, or 0 when there is none. An
                            // empty C5 conversation gets a preset empty page, flagged finished and
                            // cancelled.
                            if (QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId()) || conversation.isChannelC5()) {
                                RowImMessage latestMsg = ImMessageCache.getInstance(userId).getLatestVisibleMsg(conversation.getNormalizedDialogId());
                                if (latestMsg != null) {
                                    conversation.updateLastMessageId(latestMsg.getMsgServerId());
                                } else {
                                    //本地没有消息，重置为0
                                    conversation.updateLastMessageId(0);
                                    if (conversation.isChannelC5()) {
                                        result = new FetchResult(false);
                                        result.cancelled = true;
                                        result.finished = true;
                                    }
                                }
                            }
                            // With local history, the newest visible message is recorded in Depot
                            // and a local-only page is loaded from it and flagged cancelled.
                            if (conversation.getFirstMessageTime() > 0) {
                                DefaultImplMessage latestMsg = ImMessageCache.getInstance(userId).getLatestVisibleMsg(conversation.getNormalizedDialogId());
                                if (latestMsg != null) {
                                    Depot.addPreLoadLocalLastMsgId((int) userId, conversation.getNormalizedDialogId(), latestMsg);
                                    if (conversation.isChannelC5()) {
                                        result = ChatMsgLoader.getInstance(userId).loadMentionDialogMsgs(conversation,
                                                latestMsg.getMsgServerId(), maxLoadNum,
                                                0, ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                    } else {
                                        result = ChatMsgLoader.getInstance(userId).loadMessages(conversation,
                                                latestMsg.getMsgServerId(), latestMsg.getSubId(), maxLoadNum,
                                                false, true, ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                    }
                                    if (result != null) {
                                        result.cancelled = true;
                                    }
                                }
                            }
                            // Still empty (not C5): loads the tail from the server from the max
                            // id. Only an error-free result registers the dialog as a pending key.
                            if ((result == null || result.messages.size() == 0)
                                    && !conversation.isChannelC5()) {
                                result = ChatMsgLoader.getInstance(userId).loadMessages(conversation,
                                        conversation.getLastMessageIdMax(), 0, maxLoadNum,
                                        false, false, ChatWindowLoadType.loadLast, MsgManager.GetMsgFromServerType.common);
                                if (result != null && result.error == null) {
                                    ChatMsgLoader.getInstance(userId).addPendingKey(conversation.getNormalizedDialogId());
                                }
                            }
                        }
                        break;
                }
                // Each pass overwrites result, so only the last pass's outcome reaches the code
                // below.
                retry = shouldRetryLoad(result);
            } while (retry);
            // For a cancelled, non-discussion, non-dialog-tag page with local bounds, its newest
            // message may need to be joined to the conversation's recorded tail.
            if (result != null && conversation.getLastMessageTimeLocal() > 0 && conversation.getFirstMessageTime() > 0 && result.cancelled &&
                    discussion == null && !QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())) {
                //缓存有最后一条的情况下，返回取消拉取状态，并且不是小群消息的拉取时候，需要好好和最后一条消息链接上
                if (result.messages != null && result.messages.size() > 0) {
                    // The page's last element is compared as a (server id, sub id) pair. With
                    // first time 500 and local last 3, a tail of 500/1 passes (500 == 500 and 3 >
                    // 1), but 501/0 does not.
                    DefaultImplMessage tempMsg = result.messages.get(result.messages.size() - 1);
                    if (conversation.getFirstMessageTime() > tempMsg.getMsgServerId() || (conversation.getFirstMessageTime() == tempMsg.getMsgServerId() &&
                            conversation.getLastMessageTimeLocal() > tempMsg.getSubId())) {
                        ConversationRouter.getInstance(userId).insertMessages(conversation.getNormalizedDialogId(), false, tempMsg, null);
                        DefaultImplMessage tmpMsg = ImMessageCache.getInstance(userId).getLatestMainMsg(conversation.getNormalizedDialogId());
                        // The range is inserted from the latest main message instead when it shows
                        // as deleted and its server type is not REFERENCE; otherwise the page's
                        // tail is used.
                        if (tmpMsg != null && tmpMsg.showDeleted() &&
                                !"REFERENCE".equals(tmpMsg.getServerType())) {
                            ConversationRouter.getInstance(userId).insertMessageWithRange(conversation.getNormalizedDialogId(), false, tmpMsg, -1, -1);
                        } else {
                            ConversationRouter.getInstance(userId).insertMessageWithRange(conversation.getNormalizedDialogId(), false, tempMsg, -1, -1);
                        }
                    }
                } else if (conversation.getFirstMessageTime() > 0) {
                    // Empty cancelled page with local history: the conversation is refreshed on a
                    // background thread.
                    new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            ChatMsgLoader.getInstance(userId).refreshConversation(conversation.getNormalizedDialogId());
                        }
                    }.setNeedCheckUser(true).start();
                }
            }
            // The caller always gets a non-null result, flagged as a discussion result when
            // lastSyncTime is positive.
            if (result == null) {
                result = new FetchResult(lastSyncTime > 0);
            }
            deliverResult(result);
        } else {
            failLoad(InvalidResultCode.emptyDialog);
        }
    }

    /**
     * A null result means failLoad sent only a code. An error result is built, and finished and
     * cancelled are both true only when the conversation is empty (next id past max). The callback
     * always runs on the main thread.
     */
    public void notifyResult(FetchResult result, InvalidResultCode resultCode) {
        if (result == null) {
            result = new FetchResult(lastSyncTime > 0);
            if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {
                result.finished = true;
                result.cancelled = true;
            } else {
                result.finished = false;
                result.cancelled = false;
            }
            result.error = new InvalidResultException(resultCode);
        }
        final FetchResult fetched = result;
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String logTag = ChatMsgLoader.LOG_PREFIX + ChatMsgLoader.WINDOW_PREFIX + "back";
                LogUtils.debug(logTag, "hashcode:" + LoadMsgFromChatWindowTask.this.hashCode()
                        + ",msg-size:" + (fetched.messages == null ? "null" : fetched.messages.size())
                        + ",beginloaded:" + fetched.finished
                        + ",lastloaded:" + fetched.cancelled
                        + ",provideAdjacentData:" + fetched.hasMore
                        + ",throw:" + fetched.error);
                // Message ids are logged only when a list exists.
                if (fetched.messages != null){
                    logMsgIds(fetched.messages);
                }
                // An empty page with neither end reached and no error would look like a silent
                // success, so it is turned into an invalidResultCombine error. This check runs
                // only for results that have a message list.
                if (!fetched.finished && !fetched.cancelled && fetched.messages.size() == 0
                        && fetched.error == null) {
                    fetched.error = new InvalidResultException(InvalidResultCode.invalidResultCombine);
                }
                historyCallback.onLoadHistoryMsg(tag, fetched.hasMore, fetched.finished, fetched.cancelled,
                        fetched.messages, fetched.error);
            }
        });
    }

    /**
     * applyLoadedMessages runs on its own thread, while this thread goes on to add the top message,
     * store or post the result, and schedule sync.
     */
    public void deliverResult(FetchResult result) {
        String logTag = ChatMsgLoader.LOG_PREFIX + "out";
        LogUtils.debug(logTag, "hashcode:" + hashCode()
                + ",msg-size:" + (result.messages == null ? "null" : result.messages.size())
                + ",beginloaded:" + result.finished
                + ",lastloaded:" + result.cancelled
                + ",provideAdjacentData:" + result.hasMore
                + ",throw:" + result.error);
        // applyLoadedMessages runs on its own thread, locked on the result. The top-message insert
        // below takes the same lock, so the list is never changed by both at once.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (result) {
                    ChatMsgLoader.getInstance(userId).applyLoadedMessages(conversation, result);
                }
            }
        }.start();
        // A top message is added only for discussion loads that reached the start.
        if (lastSyncTime > 0 && result.finished) {
            DefaultImplMessage topMsg;
            // When the next message id is past lastSyncTime, a deleted placeholder top message is
            // built locally with server id lastSyncTime and success status. Otherwise the real
            // message is fetched from local storage or the server.
            if (conversation.getNextMessageId() > lastSyncTime) {
                topMsg = MessageBuilder.getInstance(userId).createMessage(conversation.getNormalizedDialogId(), "-" + 123, userId + "", SessionTypeEnum.Team, "Normal", false);
                topMsg.setDeleted(true);
                topMsg.setMsgServerId(lastSyncTime);
                topMsg.setIsTopMsg();
                topMsg.setMsgStatusEnum(MsgStatusEnum.success);
                MsgManager.getInstance(userId).assignUuid(topMsg, lastSyncTime, 0);
            } else {
                topMsg = MsgManager.getInstance(userId).fetchMessageOrLocal(conversation.getNormalizedDialogId(), lastSyncTime, null, MsgManager.GetMsgFromServerType.common);
            }
            if (topMsg != null) {
                // 只有加载到最后一页的时候才显示这个条目
                synchronized (result) {
                    result.messages.add(0, topMsg);
                }
            }
        }
        // A preload keeps its result in Depot only when it has messages and no error, but
        // lastResult is always set and the listener is always called.
        if (preLoad) {
            if (result.error == null && result.messages.size() > 0) {
                Depot.getInstance(userId).addMessages(tag, result.hasMore, result.finished, result.cancelled,
                        result.messages, result.error);
            }
            if (listener != null) { listener.onComplete(); }
            lastResult = result;
        } else {
            notifyResult(result, null);
        }
        // Non-discussion loads also start a sync check when the loader is idle with conversations
        // scheduled. They request the last message for a conversation not yet synced.
        if (lastSyncTime <= 0) {
            if (ChatMsgLoader.getInstance(userId).isIdle() && ChatMsgLoader.getInstance(userId).hasScheduleConversations()) {
                ChatMsgLoader.getInstance(userId).startSyncCheck();
            }
            if (!ChatMsgLoader.getInstance(userId).containsSyncedConversation(conversation.getNormalizedDialogId())) {
                ChatMsgLoader.getInstance(userId).loadLastMessages(conversation, 1);
            }
        }
    }

    /**
     * Upper bound on retry passes granted by shouldRetryLoad.
     */
    static final int maxAttemptCount = 1;

    /**
     * 检查消息加载是否需要重试。
     */
    public boolean shouldRetryLoad(FetchResult result) {
        // No retry when the conversation is empty, the limit is reached, or the error is not a
        // network exception. A null result passes the error check.
        if (conversation.getNextMessageId() > conversation.getLastMessageIdMax()) {
            return false;
        }
        if (attemptCount >= maxAttemptCount) {return false;}
        if (result != null) {
            if (!ReqManager.getInstance(userId).isNetworkException(result.error)) {
                return false;
            }
        }
        int cnt = 0;
        // Waits for the TCP connection at most once. The first failed check sleeps 200 ms and the
        // second gives up; an interrupt only ends the sleep early.
        while (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            cnt++;
            if (cnt < 2) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
            } else {
                if (preLoad) {
                    // A preload that gives up is handed back to the loader for this dialog so it
                    // can be run later.
                    ChatMsgLoader.getInstance(userId).putChatWindowTask(conversation.getNormalizedDialogId(), this, false);
                }
                return false;
            }
        }
        // Counted only when a retry is actually granted.
        attemptCount++;
        return true;
    }

    /**
     * Preload tasks keep the failure in lastResult, with finished and cancelled set true only for
     * an empty conversation. Other tasks report it through notifyResult.
     */
    public void failLoad(InvalidResultCode resultCode) {
        if (preLoad) {
            boolean finished = conversation.getNextMessageId() > conversation.getLastMessageIdMax();
            lastResult = new FetchResult(lastSyncTime > 0);
            lastResult.finished = finished;
            lastResult.cancelled = finished;
            lastResult.error = new InvalidResultException(resultCode);
        } else {
            notifyResult(null, resultCode);
        }
    }

    /**
     * Equal when the dialog id and every load parameter match, with two null localIds counting as
     * equal. tag, callback and preLoad are not compared.
     */
    public boolean isSameTask(LoadMsgFromChatWindowTask task) {
        if (task == null) {return false;}
        boolean isSame = conversation.getNormalizedDialogId().equals(task.conversation.getNormalizedDialogId());
        isSame = isSame && this.lastSyncTime == task.lastSyncTime;
        isSame = isSame && this.retries == task.retries;
        isSame = isSame && this.lastSeq == task.lastSeq;
        isSame = isSame && this.fromSubId == task.fromSubId;
        isSame = isSame && this.forwardLoad == task.forwardLoad;
        isSame = isSame && this.lessThanCount == task.lessThanCount;
        isSame = isSame && this.maxLoadNum == task.maxLoadNum;
        isSame = isSame && ((this.localId == null && task.localId == null) ||
                (this.localId != null && this.localId.equals(task.localId)));
        isSame = isSame && this.loadType == task.loadType;
        isSame = isSame && this.onlyLoadLocal == task.onlyLoadLocal;
        isSame = isSame && this.preferServer == task.preferServer;
        return isSame;
    }

    /**
     * Must be set before execute, because delivery, fallbacks and retry all read it.
     */
    public void setPreLoad(boolean preLoad) {
        this.preLoad = preLoad;
    }
}
