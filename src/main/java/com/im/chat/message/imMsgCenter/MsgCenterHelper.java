/*
 * Gives static access to the per-user message row DAO and installs the database accessor that
 * builds messages by id and repairs each one as it loads. The load hook resets states left in
 * progress and restarts TTL timers that are still running. It flags pin notices and messages tied
 * to deleted users, and pushes saves or deletes onto TaskRunner threads with the user check on.
 * Each message that gets past the schedule and quick-reply checks reaches
 * ConversationRouter.addMessage. installMsgHooks replaces a static accessor, so only loads after
 * it see this handling.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.database.message.MessageDbAccessorHolder;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.util.DeletedUserManager;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.model.message.SystemMsgContent;
import com.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

// ============================================================================
// MsgCenter Helper - static utility methods
// ============================================================================

public class MsgCenterHelper {

    public static RowImMessageDao<DefaultImplMessage> getMessageCache(long userId) {
        return RowImMessageDao.getInstance(userId);
    }

    /**
     * Each call replaces MessageDbAccessorHolder.accessor with a new anonymous accessor.
     */
    public static void installMsgHooks() {
        MessageDbAccessorHolder.accessor = new MessageDbAccessorHolder.RowMessageAccessor<DefaultImplMessage>() {
            @Override
            public DefaultImplMessage createMessage(long msgId) {
                return new DefaultImplMessage(msgId);
            }

            @Override
            public void onLoaded(long userId, final DefaultImplMessage message) {

                // A message still marked sending that MsgManager holds no pending send for is set
                // to failed.
                if (message.getMsgStatusEnum() == MsgStatusEnum.sending && !MsgManager.getInstance(userId).containsPendingMsg(message)) {
                    message.setMsgStatusEnum(MsgStatusEnum.fail);
                }

                // Decryption left in decrypting at load time becomes decryptFail, both for the
                // message and for the quoted original.
                if (message.getMsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                    message.setMsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
                }
                if (message.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                    message.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
                }
                // The return value is discarded here; the System case fetches it again.
                message.getSystemMsgContent();

                // Schedule data and quick-reply dialogs return here, so they skip TTL,
                // deleted-user handling and ConversationRouter.addMessage.
                if (message.isScheduleData()) return;

                if (QuickReplyHelper.isDialogTag(message.getDialogId())) return;

                // The TTL timer restarts only while trigger time plus ttl seconds has not passed
                // server time. With trigger 1,000,000 ms and ttl 30, the deadline is 1,030,000 ms.
                // A server time of 1,020,000 restarts it and 1,031,000 does not.
                if (message.getTtl() > 0 && message.getTriggerTTLTime() > 0) {
                    if (message.getTriggerTTLTime() + message.getTtl() * 1000 >= TcpClient.getInstance(userId).getServerTime()) {
                        MessageTtlManager.getInstance(userId).startTtlUntriggered(message, false, false);
                    }
                }
                switch (message.getServerType()) {
                    case "System":
                        SystemMsgContent systemMsgContent = message.getSystemMsgContent();
                        // Only pin notices with a related sender that are not yet flagged deleted
                        // are checked; Long.parseLong throws if the sender string is not numeric.
                        if (systemMsgContent != null && !TextUtils.isEmpty(systemMsgContent.getPinRelatedSender()) && !systemMsgContent.isPinRelatedMsgDeleted()) {
                            if (DeletedUserManager.getInstance(userId).contains(Long.parseLong(systemMsgContent.getPinRelatedSender()))) {
                                // The flag is serialized back into the message content, so the
                                // content carries it from now on.
                                systemMsgContent.setPinRelatedMsgDeleted(true);
                                message.setContent(GsonHelper.getInstance().toJson(systemMsgContent));
                                new TaskRunner.ThreadTask() {
                                    @Override
                                    public void run() {
                                        // On a background thread, each reply to this notice whose
                                        // stored original content is empty or differs from the new
                                        // content gets the new content. Those replies are saved
                                        // together and reported through
                                        // notifyMsgReplyOriginContent.
                                        List<DefaultImplMessage> replyMsgs = ImMessageCache.getInstance(userId).getReplyMsgs(false, message.getDialogId(), message.getMsgServerId());
                                        if (replyMsgs != null && replyMsgs.size() > 0) {
                                            List<DefaultImplMessage> needSaveMsgs = new ArrayList<>();
                                            for (DefaultImplMessage replyMsg : replyMsgs) {
                                                if (!(!TextUtils.isEmpty(replyMsg.getReplyOrignContent()) && replyMsg.getReplyOrignContent().equals(message.getContent()))) {
                                                    replyMsg.setReplyOrignContent(message.getContent());
                                                    needSaveMsgs.add(replyMsg);
                                                }
                                            }
                                            if (needSaveMsgs.size() > 0) {
                                                ImMessageCache.getInstance(userId).saveMsgs(needSaveMsgs);
                                                // The MsgCenter instance is chosen by the schedule
                                                // flag of the first saved reply.
                                                MsgCenter.getInstance(userId, needSaveMsgs.get(0).isScheduleData()).notifyMsgReplyOriginContent(message.getDialogId(), needSaveMsgs);
                                            }
                                        }
                                    }
                                }.setNeedCheckUser(true).start();
                            }
                        }
                        break;
                    // When the reply's original author is deleted, the origin is reset, but only
                    // if there is server content to reset.
                    case "Reply":
                        if (DeletedUserManager.getInstance(userId).contains(message.getReplyOrignUserId())) {
                            if (!TextUtils.isEmpty(message.getReplyOriginServerContent())) {
                                MsgManager.resetReplyOrigin(message);
                            }
                        }
                        // falls through: replies also get the sender check below
                    default:
                        // Visible messages from a deleted sender are flagged deleted in memory,
                        // then removed from the cache on a background thread.
                        if (!TextUtils.isEmpty(message.getFromUserId()) && !message.isNotVisible(false)) {
                            if (DeletedUserManager.getInstance(userId).contains(Long.parseLong(message.getFromUserId()))) {
                                message.setDeleted(true);
                                new TaskRunner.ThreadTask() {
                                    @Override
                                    public void run() {
                                        ImMessageCache.getInstance(userId).deleteMsg(message, -1, false, Integer.parseInt(message.getFromUserId()), true, false);
                                    }
                                }.setNeedCheckUser(true).start();
                            }
                        }
                        break;
                }
                // Reached by every message that did not return early, including ones just marked
                // deleted.
                ConversationRouter.getInstance(userId).addMessage(message);
            }
        };
    }
}
