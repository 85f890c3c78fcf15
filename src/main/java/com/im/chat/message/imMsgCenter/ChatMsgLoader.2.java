package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.util.GsonHelper;

import im.Message;
import im.content.TextEntity;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgLoader {

    public static String LD_PREFIX = "LD-";
    public static String LSCD_PREFIX = "LSCD-";
    public static String PRE_PREFIX = "PRE-";
    /**
     * 线程池名称
     */
    private String putLoadTaskPool = "PUT_LOAD_TASK_POOL";
    private String preLoadMsgThreadPool = "PRE_LOAD_MSG_THREAD_POOL";
    private String loadMsgFromWindowThreadPool = "LOAD_MSG_FROM_WINDOW_THREAD_POOL";
    public String loadLastMsgThreadPool = "LOAD_LAST_MSG_THREAD_POOL";
    private final ReentrantReadWriteLock taskListLock = new ReentrantReadWriteLock();
    private final List<LoadMsgFromChatWindowTask> taskList = new ArrayList<>();
    private final ReentrantReadWriteLock latchLock = new ReentrantReadWriteLock();
    CountDownLatch countDownLatch = null;
    private final ReentrantReadWriteLock runningTaskLock = new ReentrantReadWriteLock();
    private final LinkedHashMap<String, LoadMsgFromChatWindowTask> runningTaskMap = new LinkedHashMap<>();
    private final ReentrantReadWriteLock loadStateLock = new ReentrantReadWriteLock();
    private final HashMap<String, Boolean> loadStateMap = new HashMap<>();
    private final Map<String, HashSet<DecryptFuture>> decryptFutureMap = new HashMap<>();
    public LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    /**
     * Declared as a HashMap but built as a LinkedHashMap, so iteration follows key insertion
     * order.
     */
    private final HashMap<String, ArrayDeque<LoadMsgFromChatWindowTask>> taskQueueMap = new LinkedHashMap<>();
    private final ReentrantReadWriteLock taskQueueLock = new ReentrantReadWriteLock();
    long userId;

    public void processMessages(List<DefaultImplMessage> messages,
                                DecryptFuture futures,
                                boolean fromSync) {
        if (messages == null) {
            return;
        }
        // Walks from the end so that removing index i leaves the indexes still to be visited
        // unchanged; a forward loop would skip the element after each removal.
        for (int i = messages.size() - 1; i >= 0; i--) {
            final DefaultImplMessage msg = messages.get(i);
            boolean isDeleted = ImMessageCache.getInstance(userId).isMsgDeleted(msg.getDialogId(), msg.getOriginMsgId(), msg.getUuid());
            if (isDeleted) {
                messages.remove(i);
                continue;
            }
            // Expiry rule: the TTL is in seconds and is added to the trigger time in milliseconds,
            // then compared with server time. For example, a trigger of 1,700,000 ms and a TTL of
            // 30 give a deadline of 1,730,000 ms. Only visible messages with both values positive
            // are checked.
            if (!msg.isNotVisible(false)
                    && msg.getTtl() > 0
                    && msg.getTriggerTTLTime() > 0
                    && msg.getTriggerTTLTime() + msg.getTtl() * 1000 < TcpClient.getInstance(userId).getServerTime()) {
                // The expired message is flagged and left in the list. Cache deletion and pin
                // cleanup run on a background thread, so callers see the flag before the cache
                // changes.
                msg.setDeleted(true);
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        ImMessageCache.getInstance(userId).deleteMsg(msg, -1, false, -1, true, true);
                        List<Long> systemPinOriginIds = new ArrayList<>();
                        String systemPinOriginIdsStr = msg.getRelatedSystemIds();
                        if (!TextUtils.isEmpty(systemPinOriginIdsStr)) {
                            String[] array1 = systemPinOriginIdsStr.split(",");
                            if (array1 != null && array1.length > 0) {
                                systemPinOriginIds = new ArrayList<>();
                                for (String systemPinOriginIdStr : array1) {
                                    systemPinOriginIds.add(Long.parseLong(systemPinOriginIdStr));
                                }
                            }
                        }
                        //相关的系统消息id为空时重新查询
                        if (systemPinOriginIds.size() == 0) {
                            systemPinOriginIds = ImMessageCache.getInstance(userId).removeRelatedSystemIds(msg.getDialogId(), msg.getMsgServerId());
                        }
                        if (systemPinOriginIds != null && systemPinOriginIds.size() > 0) {
                            for (Long systemPinOriginId : systemPinOriginIds) {
                                // Each pin system message tied to the expired message is marked
                                // deleted. Replies quoting that pin then get their origin content
                                // refreshed, with one batched update notification per pin.
                                DefaultImplMessage systemMsg = ImMessageCache.getInstance(userId).markPinRelatedMsgDeleted(msg.getDialogId(), systemPinOriginId);
                                if (systemMsg != null) {
                                    MsgCenter.getInstance(userId, false).notifySystemPinContentUpdate(systemMsg.getDialogId(), systemMsg);
                                    List<DefaultImplMessage> msgReplyPinEntities = ImMessageCache.getInstance(userId).getReplyMsgs(false, msg.getDialogId(), systemPinOriginId);
                                    if (msgReplyPinEntities != null && msgReplyPinEntities.size() > 0) {
                                        for (DefaultImplMessage item : msgReplyPinEntities) {
                                            item.setReplyOrignContent(systemMsg.getContent());
                                            ImMessageCache.getInstance(userId).saveMsg(item);
                                        }
                                        // The schedule flag of the first reply picks the MsgCenter
                                        // instance for the whole batch.
                                        MsgCenter.getInstance(userId, msgReplyPinEntities.get(0).isScheduleData()).notifyUpdatedMsgReplyOriginContent(msg.getDialogId(), msgReplyPinEntities);
                                    }
                                }
                            }
                        }

                    }
                }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
                continue;
            }

            // Every filter below follows one rule: the rest of the loop is skipped only when
            // removeMessageAndIndex returns true, and on false the message falls through to later
            // checks. Most removals are gated by isFormatVersionSupported; the pin, topic, limit
            // and restricted-mode filters are not.
            boolean shouldDelete = false;

            if ("Unknown".equals(msg.getServerType())) {
                if (MsgManager.isFormatVersionSupported(msg)) {
                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                    if (shouldDelete) {
                        continue;
                    }
                }
            }

            // Normal text Combined messages are dropped here, so only other Combined messages
            // reach the Combined branch further down.
            if ("Combined".equals(msg.getServerType())
                    && MsgSignalStateEnum.normal.getValue() == msg.getMsgSignalStateEnum()
                    && MsgTypeEnum.text.equals(msg.getMsgTypeEnum())
                    && MsgManager.isFormatVersionSupported(msg)) {
                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                if (shouldDelete) {
                    continue;
                }
            }

            //修正回复的老格式
            if ("Reply".equals(msg.getServerType())) {
                if (!TextUtils.isEmpty(msg.getReplyOrignContent())) {
                    ImContentData data = null;
                    try {
                        // Malformed JSON is swallowed and leaves data null, which skips the whole
                        // repair.
                        data = GsonHelper.getInstance().fromJson(msg.getReplyOrignContent(), ImContentData.class);
                    } catch (Exception ex) {
                    }
                    if (data != null && data.getData() != null && data.getData().getContent() != null && data.getData().getContent().size() > 0) {
                        ImContentData.DataBean.MessagesBean origin = data.getData().getContent().get(0);
                        if (origin != null) {
                            boolean isCombined = false;
                            byte[] blobOrigin = msg.getReplyOriginMsgPb();
                            if (blobOrigin != null) {
                                Message originMsg;
                                try {
                                    originMsg = Message.parseFrom(blobOrigin);
                                    if (originMsg != null && originMsg.getType() == Message.Type.COMBINED_MESSAGES) {
                                        isCombined = true;
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    LogUtils.logException(e);
                                }
                            }

                            // 回复的原消息是combined类型时补上类型，避免显示老格式
                            if (!isCombined) {
                                if (TextUtils.isEmpty(origin.getType())) {
                                    int replayContentVer = 0;
                                    // A missing or non-Integer field counts as version 0, so it
                                    // falls under the removal rule for versions of 8 or lower.
                                    Object verResult = ImMessageCache.getInstance(userId).getMsgField(msg.getDialogId(), msg.getReplyOrignMsgId(), "content_format_ver");
                                    if (verResult instanceof Integer) {
                                        replayContentVer = (int) verResult;
                                    }
                                    // Only replies whose origin has no type and whose stored
                                    // origin version is 8 or lower are removed; newer versions
                                    // keep their untyped origin.
                                    if (replayContentVer <= 8) {
                                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                        if (shouldDelete) {
                                            continue;
                                        }
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(origin.getType())) {
                                    origin.setType("combined");
                                    // Writes the patched type back, so later reads of the reply
                                    // origin see "combined".
                                    msg.setReplyOrignContent(GsonHelper.getInstance().toJson(data));
                                }
                            }
                        }
                    }
                }
            }

            //过滤掉服务器下发但没有签名的消息
            if (msg.fromServerButNoSignature() && MsgManager.isFormatVersionSupported(msg)) {
                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                if (shouldDelete) {
                    continue;
                }
            }

            // 格式版本为6时：转发消息把格式改回去，其余的移除
            if (msg.getContentFormatVer() == 6) {
                // Receipts with version 6 are kept unchanged. Forwarded ones are set back to
                // version 2 and stay in the list without the format check.
                if (!msg.isReceipt()) {
                    if (msg.isForward()) {
                        msg.setContentFormatVer(2);
                    } else if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                }
            }

            //话题回复消息在会话模式下的兼容处理
            if (msg.getOriginSubId() <= 0) {
                // Only messages with originSubId of 0 or less and a cached conversation are
                // checked; when the conversation is not found, the message is kept.
                Conversation right = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                if (right != null) {
                    if (msg.getDiscussionId() > 0 && "Normal".equals(msg.getServerType()) && !msg.isShowInDiscussionOnly()) {
                        // Removes @-mention normal messages that carry a discussion id at or after
                        // the conversation's next message id and are not discussion-only.
                        if (right.getNextMessageId() <= msg.getDiscussionId()) {
                            if (msg.isAitMsg(false)) {
                                if (MsgManager.isFormatVersionSupported(msg)) {
                                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                    if (shouldDelete) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //在本地过滤掉群聊中不属于话题的回复消息
            if (msg.getDiscussionId() > 0 || msg.getSessionTypeEnum() != SessionTypeEnum.Team) {

            } else {
                // In team chats, a message with no discussion id, not discussion-only, with no
                // discussion sequence and with a reply origin id is removed unless it was
                // forwarded.
                if (!msg.isShowInDiscussionOnly() && msg.getDiscussionSeq() <= 0) {
                    //转发的话题不过滤
                    if (!msg.isForward()) {
                        if (msg.getReplyOrignMsgId() > 0) {
                            if (MsgManager.isFormatVersionSupported(msg)) {
                                shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                                if (shouldDelete) {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

            // 不是真实话题消息的删除掉
            if (msg.getDiscussionId() > 0) {
                // Messages that carry a discussion id are kept only when the extend data marks
                // them genuineDiscussionMsg.
                if (!msg.getExtendDataBean().genuineDiscussionMsg) {
                    if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                }
            }

            if (msg.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()) {
                try {
                    // A reply whose origin failed to decrypt is removed when the origin server
                    // content parses as a SystemMsgContent; a parse exception keeps the message.
                    SystemMsgContent orignSystemMsg = GsonHelper.getInstance().fromJson(msg.getReplyOriginServerContent(), SystemMsgContent.class);
                    if (orignSystemMsg != null) {
                        if (MsgManager.isFormatVersionSupported(msg)) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            //正文或说明里出现无效的自定义表情时屏蔽掉这条消息
            if (MsgSignalStateEnum.normal.getValue() == msg.getMsgSignalStateEnum()) {
                // Set when any custom emoji entity in the text body or the caption has a negative
                // pack id or emoji id.
                boolean fix = false;
                //正文
                if (msg.getMsgTypeEnum() == MsgTypeEnum.text
                        && msg.getLocalMsgContentBean() != null
                        && msg.getLocalMsgContentBean().getInnerTextEntityList() != null
                        && msg.getLocalMsgContentBean().getInnerTextEntityList().size() > 0) {
                    for (ImContentData.InnerTextEntity itm : msg.getLocalMsgContentBean().getInnerTextEntityList()) {
                        if (itm.type == TextEntity.Type.CUSTOM_EMOJI) {
                            if (itm.custom_emoji_pack_id < 0 || itm.custom_emoji_id < 0) {
                                fix = true;
                                break;
                            }
                        }
                    }
                }
                //说明
                if (msg.hasCaption()
                        && msg.getCaptionBean().getInnerTextEntityList() != null
                        && msg.getCaptionBean().getInnerTextEntityList().size() > 0) {
                    for (ImContentData.InnerTextEntity itm : msg.getCaptionBean().getInnerTextEntityList()) {
                        if (itm.type == TextEntity.Type.CUSTOM_EMOJI) {
                            if (itm.custom_emoji_pack_id < 0 || itm.custom_emoji_id < 0) {
                                fix = true;
                                break;
                            }
                        }
                    }

                }
                if (fix && MsgManager.isFormatVersionSupported(msg)) {
                    shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                    if (shouldDelete) {
                        continue;
                    }
                }
            }

            if ("System".equals(msg.getServerType())) {
                //解密错误直接删掉消息
                if (StringUtils2.getStringResource(R.string.str_decrypt_fail).equals(msg.getContent())
                        || "ERROR_NO_IPK".equals(msg.getContent())) {
                    if (MsgManager.isFormatVersionSupported(msg)) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }

                }
                SystemMsgContent systemMsgParts = msg.getSystemMsgContent();
                if (systemMsgParts != null) {
                    // Pin messages without a pin target, and system messages of unknown type, are
                    // removed without the format version check.
                    if ((systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() <= 0)
                            || systemMsgParts.getType() == SystemMsgTypeEnum.unKnown.getValue()) {
                        shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                        if (shouldDelete) {
                            continue;
                        }
                    }
                    // A pin that was earlier flagged as lying before the conversation start is
                    // reprocessed once the pinned id is at or after the conversation's next
                    // message id, then saved and broadcast.
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() > 0
                            && systemMsgParts.isPinRelatedMsgLessThanBegin()) {
                        // 重新处理置顶消息并保存、通知更新
                        Conversation conversationT = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                        if (conversationT != null) {
                            if (conversationT.getNextMessageId() <= systemMsgParts.getPinMessageId()) {
                                boolean isVisitorAccount = ConversationManager.isSpecialAccount(conversationT.getReadTime(), conversationT.isGroupChat());
                                MsgManager.getInstance(userId).handlePinMessage(msg, null, isVisitorAccount,
                                        new DecryptFuture(userId, conversationT.getNormalizedDialogId(), new LinkedHashSet<>(), MsgManager.GetMsgFromServerType.common),
                                        MsgManager.GetMsgFromServerType.common, true);
                                ImMessageCache.getInstance(userId).saveMsg(msg);
                                MsgCenter.getInstance(userId, msg.isScheduleData()).notifySystemPinContentUpdate(msg.getDialogId(), msg);
                            }
                        }
                    }

                    // 置顶的消息早于会话的起始消息时，清空置顶相关内容
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messagePinned.getValue()
                            && systemMsgParts.getPinMessageId() > 0) {
                        Conversation conversationT = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
                        if (conversationT != null) {
                            // Runs after the reprocessing block above. When the pinned id lies
                            // before nextMessageId, the pin content and signature are blanked and
                            // the flag is set, so a later pass can reprocess the pin through that
                            // block.
                            if (conversationT.getNextMessageId() > systemMsgParts.getPinMessageId()) {
                                systemMsgParts.setPinRelatedMsgContent("");
                                systemMsgParts.setPinRelatedContentSignature("");
                                systemMsgParts.setPinRelatedMsgLessThanBegin(true);
                            }
                        }
                    }

                    // 如果主题没有任何内容则过滤掉消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.topicUpdated.getValue()) {
                        if (systemMsgParts.getCurrentTopicPB() == null && systemMsgParts.getOriginTopicPB() == null) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                    // 如果消息限制没有任何更新，则过滤掉这个消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.messageLimitUpdated.getValue()) {
                        // Negative days and negative length together mean neither limit changed.
                        if (systemMsgParts.getMsgLimitDays() < 0 && systemMsgParts.getMsgLimitLength() < 0) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }
                    // 如果受限模式没有任何更新，则过滤掉这个消息
                    if (systemMsgParts.getType() == SystemMsgTypeEnum.restrictedModeUpdated.getValue()) {
                        // A value of -1 marks the restricted mode flags as unchanged.
                        if (systemMsgParts.getDialogFlags() == -1) {
                            shouldDelete = removeMessageAndIndex(messages, msg, fromSync);
                            if (shouldDelete) {
                                continue;
                            }
                        }
                    }

                }

            } else if ("Combined".equals(msg.getServerType())) {
                // Combined messages that already have preview data are skipped entirely, including
                // the decrypt steps below.
                if (msg.getExtendDataBean().getCombinedChildPreviewDatas() != null
                        && msg.getExtendDataBean().getCombinedChildPreviewDatas().size() != 0) {
                    continue;
                }
                // 没有子消息预览时，加载合并消息的原始子消息并处理
                List<Message> includedMessages = null;
                try {
                    includedMessages = CombinedMsgManager.getInstance(userId)
                            .loadRawMessages(msg.getDialogId(), msg.getUuid());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                if (includedMessages != null && includedMessages.size() > 0) {
                    MsgManager.getInstance(userId).handleCombinedMsg(msg, null, MsgSignalStateEnum.decryptFail.getValue() == msg.getMsgSignalStateEnum(), includedMessages, null, null);
                }
                // Both Combined paths continue, so Combined messages never reach the decrypt and
                // reply origin steps below. A failure loading the raw children is logged and
                // leaves the message as it is.
                continue;
            }

            // Decrypts when decryption failed, or when content is null on a top-level message
            // (originSubId 0) that is either visible or an Edit.
            if (msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()
                    || (!(msg.isNotVisible(false)
                    && !"Edit".equals(msg.getServerType()))
                    && msg.getContent() == null && msg.getOriginSubId() == 0)) {

                // An Edit with a related message id is decrypted as edit content against that id;
                // any other message needs origin server content to be decrypted.
                if (msg.getServerType().equals("Edit")
                        && msg.getRelated_message_id() > 0
                        && !TextUtils.isEmpty(msg.getOriginServerContent())) {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.editContentDecript,
                            msg,
                            msg.getRelated_message_id(),
                            msg.getOriginServerContent(),
                            msg.getFromUserId(),
                            msg.getExtendDataBean().signature,
                            msg.getDialogKeyVer(),
                            msg.getDialogKeyIter(),
                            msg.getSenderDeviceId(),
                            msg.getIver(),
                            false,
                            false,
                            futures
                    );
                } else if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
                    // A visible normal message with null content that points at a related message
                    // but has no edit id is relinked to that Edit instead of being decrypted. If
                    // the related message is not an Edit with content, nothing happens on this
                    // pass.
                    boolean needFixEdit = msg.getContent() == null
                            && !msg.isNotVisible(false)
                            && msg.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()
                            && msg.getRelated_message_id() > 0
                            && msg.getEditMsgId() <= 0;
                    if (needFixEdit) {
                        DefaultImplMessage relatedMsg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(msg.getDialogId(), msg.getRelated_message_id());
                        if (relatedMsg != null
                                && relatedMsg.getServerType().equals("Edit")
                                && !TextUtils.isEmpty(relatedMsg.getContent())) {
                            final DefaultImplMessage finalRaw = msg;
                            final DefaultImplMessage finalRelated = relatedMsg;
                            new TaskRunner.ThreadTask() {
                                @Override
                                public void run() {
                                    MsgManager.getInstance(userId).linkRelatedMessages(
                                            finalRaw,
                                            finalRelated,
                                            false);
                                }
                            }.setTag("THREADS_MSG_COMMON").setNeedCheckUser(true).start();
                        }
                    } else {
                        MsgManager.getInstance(userId).decryptMessage(
                                false,
                                SignalEventHandle.DecriptTypeEnum.normlDecript,
                                msg,
                                -1,
                                msg.getOriginServerContent(),
                                msg.getFromUserId(),
                                msg.getExtendDataBean().signature,
                                msg.getDialogKeyVer(),
                                msg.getDialogKeyIter(),
                                msg.getSenderDeviceId(),
                                msg.getIver(),
                                false,
                                false,
                                futures
                        );
                    }
                }
            }

            // Forwarded messages fill the reply origin locally. Other messages decrypt it with the
            // reply origin's own key version, iteration, device and iver.
            if (msg.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()) {
                if (msg.isForward()) {
                    MsgManager.getInstance(userId).fillReplyOrigin(msg);
                } else {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript,
                            msg,
                            -1,
                            msg.getReplyOriginServerContent(),
                            msg.getReplyOrignUserId() + "",
                            msg.getExtendDataBean().replySignature,
                            msg.getReplyOrignDialogKeyVer(),
                            msg.getReplyOrignDialogKeyIter(),
                            msg.getReplyOrignSenderDeviceId(),
                            msg.getReplyOrignIver(),
                            false,
                            false,
                            futures
                    );
                }

            }

        }
    }

    /**
     * Delegates to loadDiscussionMsg with the last flag set to false.
     */
    FetchResult buildLoadTask(Conversation conversation, RowDiscussion discuss, boolean preLoad, long msgId, long discussionId, int stepCount, int knownStepCount, boolean pre, boolean showInDiscussionOnly, LoadMsgFromChatWindowTask.ChatWindowLoadType loadType, MsgManager.GetMsgFromServerType getMsgFromServerType) {
        return loadDiscussionMsg(conversation, discuss, preLoad, msgId, discussionId, stepCount, knownStepCount, pre, showInDiscussionOnly, loadType, getMsgFromServerType, false);
    }

    /**
     * Unlike processMessages, this only retries decryption, fills quoted origins and drops
     * invisible messages; nothing else is filtered.
     */
    public void decryptMessages(List<DefaultImplMessage> messages, DecryptFuture futures) {
        if (messages == null) {
            return;
        }
        // Walks backward for the same index-stable removal as processMessages.
        for (int i = messages.size() - 1; i >= 0; i--) {
            final DefaultImplMessage msg = messages.get(i);

            // Messages still marked as decrypting are retried too, not only failed ones.
            if (msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue() || msg.getMsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
                    MsgManager.getInstance(userId).decryptMessage(
                            false,
                            SignalEventHandle.DecriptTypeEnum.normlDecript,
                            msg,
                            -1,
                            msg.getOriginServerContent(),
                            msg.getFromUserId(),
                            msg.getExtendDataBean().signature,
                            msg.getDialogKeyVer(),
                            msg.getDialogKeyIter(),
                            msg.getSenderDeviceId(),
                            msg.getIver(),
                            false,
                            false,
                            futures
                    );

                }

            }
            if (msg.getQuote_message_id() > 0) {
                MsgManager.getInstance(userId).fillReplyOrigin(msg);
            }

            // Invisible messages are removed only after decryption and quote filling have been
            // issued for them.
            if (msg.isNotVisible(false)) {
                messages.remove(i);
            }
        }
    }

}
