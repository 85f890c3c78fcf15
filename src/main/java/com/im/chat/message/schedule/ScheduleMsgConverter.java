/*
 * Turns the send requests stored in a schedule into displayable DefaultImplMessage objects by
 * passing each request through IncomingMsgProcessor with a context marked as scheduled. Building
 * messages can block the calling thread, first for up to 15 seconds while a missing conversation
 * loads, then on a DecryptFuture shared by the whole batch. Two further helpers rebuild a
 * SendMessageMultiReq, one dropping requests by client message id and one swapping a single
 * request, each copying the client message id, separated and exclude-last-from-group flags.
 */
package com.im.chat.message.schedule;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.DecryptFuture;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;

import im.chat.ScheduledMessage;
import im.chat.SendMessageMultiReq;
import im.chat.SendMessageReq;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定时消息 转换类
 */

public class ScheduleMsgConverter {

    /**
     * 获取定时消息从服务器获取到的消息
     */

    public static List<DefaultImplMessage> getMessagesFromServer(long userId, ScheduledMessage serverSchedule) {
        // Null schedules give null; the state passed on is the server state mapped through
        // ScheduleHelper.toLocalState.
        if (serverSchedule == null) return null;
        LogUtils.debug("scheduleTag", "from server：scheduleId:" + serverSchedule.getScheduleId() + ",msgclientid:" + serverSchedule.getReq().getRequestsList().get(0).getMessage().getClientMessageId());
        List<DefaultImplMessage> list = buildMessages(userId, serverSchedule.getReq(), serverSchedule.getScheduleTime(), ScheduleHelper.toLocalState(serverSchedule.getState().getNumber()), serverSchedule.getClientId());
        // An empty or null result is only logged and still returned to the caller.
        if (list == null || list.size() == 0)
            LogUtils.error("getMsgFromServerScheduleData return null");
        return list;
    }

    private static List<DefaultImplMessage> buildMessages(long userId, SendMessageMultiReq multiRequest, long scheduleTime, int state, String clientId) {
        try {
            List<DefaultImplMessage> messages = new ArrayList<>();
            List<SendMessageReq> reqs = multiRequest.getRequestsList();
            // The first request's dialog id is used for the whole batch, so every request is
            // treated as belonging to one conversation.
            String dialogId = reqs.get(0).getMessage().getDialogId();
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            if (conversation == null) {
                // 本地没有会话时等待加载完成，最多 15 秒
                final CountDownLatch latch = new CountDownLatch(1);
                // One-element array lets the callback hand its result back to this method; the
                // latch releases on the callback or after 15 seconds, whichever comes first.
                final Conversation[] loaded = new Conversation[1];
                ConversationRouter.getInstance(userId).loadSummary(dialogId, false, new CallbackUtils.Callback2<Conversation>() {
                    @Override
                    public void onCallBack(Conversation result) {
                        loaded[0] = result;
                        latch.countDown();
                    }
                });
                latch.await(15l, TimeUnit.SECONDS);
                conversation = loaded[0];
            }
            // Read time and session type are taken once and shared by every message in the batch.
            String readTime = conversation.getReadTime() + "";
            SessionTypeEnum sessionType = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
            // A single DecryptFuture is given to every message context, so the batch is awaited
            // once after the loop.
            DecryptFuture decryptFuture = new DecryptFuture(userId, conversation.getNormalizedDialogId(), new LinkedHashSet<>(), MsgManager.GetMsgFromServerType.common);
            for (SendMessageReq reqSingle : reqs) {
                // Each request gets its own context, carrying the schedule state, time and client
                // id onto the built message.
                IncomingMsgProcessor.MsgContext msgContext = new IncomingMsgProcessor.MsgContext();
                msgContext.readTime = readTime;
                msgContext.sessionType = sessionType;
                msgContext.entries = new ArrayList<>();
                msgContext.scheduled = true;
                msgContext.scheduleState = state;
                msgContext.scheduleTime = scheduleTime;
                msgContext.decryptFuture = decryptFuture;
                msgContext.scheduleClientId = clientId;
                DefaultImplMessage msg = IncomingMsgProcessor.getInstance(userId).processServerMessage(MsgManager.GetMsgFromServerType.common, reqSingle.getMessage(), msgContext, false);
                // Requests the processor cannot turn into a message are skipped, so the list can
                // be shorter than the request list.
                if (msg != null)
                    messages.add(msg);
                else
                    LogUtils.errorWithTag("scheduleTag", "schedule conver to msg is null");
            }
            // Example: three requests, not marked separated, with no bundle id on the first
            // message, so all three get the first message's uuid as their bundle id and are
            // grouped together.
            if (messages.size() > 0 && TextUtils.isEmpty(messages.get(0).getBundleId()) && reqs.size() > 1 && !multiRequest.getSeparated()) {
                for (DefaultImplMessage msg : messages)
                    msg.setBundleId(messages.get(0).getUuid());
            }
            decryptFuture.finishCountDecrptNum();
            // Called after every request is processed; get() blocks until the shared future
            // completes.
            decryptFuture.get();
            return messages;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }


    public static List<DefaultImplMessage> convert(long userId, SendMessageMultiReq sendMessageReqs, RowScheduleMsg entity) {
        // Reads the schedule time from remindTime, the raw server state from priority and the
        // client id from title, the columns ScheduleHelper fills from the server.
        if (entity == null) return null;
        return buildMessages(userId, sendMessageReqs, entity.remindTime, ScheduleHelper.toLocalState(entity.getPriority()), entity.getTitle());
    }

    public static SendMessageMultiReq removeRequests(SendMessageMultiReq req, List<String> remittedIds) {
        // A null request is returned as null, and a null or empty id list returns the original
        // request unchanged.
        if (req != null) {
            if (remittedIds != null && remittedIds.size() > 0) {
                List<SendMessageReq> response = new ArrayList<>();
                List<SendMessageReq> requests = req.getRequestsList();
                if (requests != null && requests.size() > 0) {
                    for (SendMessageReq temp : requests) {
                        String remittedId = temp.getMessage().getClientMessageId();
                        boolean removed = false;
                        for (String refId : remittedIds) {
                            // Case-insensitive match; example: requests with ids a, B, c and the
                            // list ["b"] keep a and c in their original order.
                            removed = remittedId.equalsIgnoreCase(refId);
                            if (removed) break;
                        }
                        if (!removed) response.add(temp);

                    }
                }
                // Only the request list changes; the three header fields are copied from the
                // original.
                req = SendMessageMultiReq.newBuilder()
                        .addAllRequests(response)
                        .setClientMessageId(req.getClientMessageId())
                        .setSeparated(req.getSeparated())
                        .setExcludeLastFromGroup(req.getExcludeLastFromGroup()).build();
            }
        }
        return req;
    }

    /**
     * 用 newBody2 替换 body2 中 clientMessageId 相同的请求
     */
    public static SendMessageMultiReq replaceRequest(SendMessageMultiReq body2, SendMessageReq newBody2) {
        // Any exception is logged and null is returned instead of a request.
        SendMessageMultiReq body3 = null;
        try {
            List<SendMessageReq> sendMessageReqs = body2.getRequestsList();
            List<SendMessageReq> sendMessageReqsnew= new ArrayList<>();
            for (SendMessageReq req : sendMessageReqs) {
                // Case-sensitive match; every matching request is replaced in place, and if none
                // match the result holds the same requests as before.
                if(req.getMessage().getClientMessageId().equals(newBody2.getMessage().getClientMessageId()))
                {
                    sendMessageReqsnew.add(newBody2);
                }else {
                    sendMessageReqsnew.add(req);
                }
            }
            body3 = SendMessageMultiReq.newBuilder()
                    .addAllRequests(sendMessageReqsnew)
                    .setClientMessageId(body2.getClientMessageId())
                    .setSeparated(body2.getSeparated())
                    .setExcludeLastFromGroup(body2.getExcludeLastFromGroup()).build();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return body3;
    }
}
