/*
 * Static helpers that turn combined-message task records into decrypted message lists and link
 * inner messages to their parent. A task keeps its raw Message protobufs in its content as a JSON
 * array of byte arrays: buildTaskData writes that array and getMessageList reads it back. The
 * lists go to SignalManager.decryptMessagesBatch, and its callback is turned into a MsgListResult,
 * either through a CountDownLatch or through a caller callback. attachToCombinedTask and
 * copyCombinedInfo stamp parent identifiers on inner messages, and toMsgCenterResult converts a
 * result for the message center.
 */
package com.im.chat.combined;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.FetchResult;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.SignalManager;
import com.im.user.util.JsonUtils;

import im.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public class CombinedMsgUtils {
    public static final String TAG = "CombinedMsg";
    public static final String TASK_TAG = "COMBINED_DB_TASK";

    /**
     * Returns the result object at once, but its fields are filled only inside the callback. The
     * caller must wait on latch before reading them; each callback path counts it down once after
     * setting the fields.
     */
    public static MsgListResult queryMessagesSync(DialogMessage taskData, List<Message> msgList, CountDownLatch latch) {
        MsgListResult result = new MsgListResult();
        SignalManager.getInstance(taskData.getUserId()).decryptMessagesBatch(taskData, msgList, new Callback2<Pair<List<DefaultImplMessage>, Set<Long>>>() {
            @Override
            public void onError(int code) {
                result.setSuccess(false)
                        .setErrorCode(code);
                latch.countDown();
            }

            @Override
            public void onSuccess(Pair<List<DefaultImplMessage>, Set<Long>> data) {
                result.setSuccess(true);
                // Null data counts as success with an empty list. A non-empty id set in
                // data.second counts as failure, with no messages and no error code.
                if (data == null) {
                    result.setSuccess(true)
                            .setMessages(new ArrayList<>());
                } else if (data.second.isEmpty()) {
                    result.setSuccess(true)
                            .setMessages(data.first);
                } else {
                    result.setSuccess(false);
                }
                latch.countDown();
            }
        });
        return result;
    }

    public static void queryMessagesAsync(DialogMessage taskData, List<Message> msgList, CallbackUtils.Callback2<MsgListResult> callback) {
        SignalManager.getInstance(taskData.getUserId()).decryptMessagesBatch(taskData, msgList, new Callback2<Pair<List<DefaultImplMessage>, Set<Long>>>() {
            @Override
            public void onError(int code) {
                MsgListResult result = new MsgListResult().setSuccess(false)
                        .setErrorCode(code);
                CallbackUtils.call(callback, result);
            }

            @Override
            public void onSuccess(Pair<List<DefaultImplMessage>, Set<Long>> data) {
                MsgListResult result = new MsgListResult();
                // Same outcome rules as queryMessagesSync, but the result goes to callback instead
                // of being returned.
                if (data != null) {
                    //移除不存在的消息没不缺失消息则返回成功，否则返回错误
                    if (data.second.isEmpty()) {
                        result.setSuccess(true)
                                .setMessages(data.first);
                    } else {
                        result.setSuccess(false);
                    }
                } else {
                    result.setSuccess(true)
                            .setMessages(new ArrayList<>());
                }
                CallbackUtils.call(callback, result);
            }
        });
    }

    public static List<Message> getMessageList(DialogMessage taskData) {
        // Empty or null content yields an empty list.
        if (TextUtils.isEmpty(taskData.getContent())) {
            return new ArrayList<>();
        }

        List<Message> msgList = new ArrayList<>();
        try {
            // Gson reads each byte[] as a JSON number array, which matches the format
            // GsonUtils.toJson writes in buildTaskData.
            List<byte[]> bytes = JsonUtils.fromJsonType(taskData.getContent(),
                    new TypeToken<List<byte[]>>() {
                    }.getType());
            for (byte[] bb : bytes) {
                Message msg = Message.parseFrom(bb);
                msgList.add(msg);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "getMessageList exception:" + e.getMessage());
        }

        LogUtils.debug(TAG, "getMessageList size:" + msgList.size());
        return msgList;
    }

    // Joins the text of each message, one per line
    public static String messagesToString(List<DefaultImplMessage> messages) {
        // Every line ends with a newline, including the last one; an empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (DefaultImplMessage message : messages) {
            stringBuilder.append(ImMessageUtils.buildSearchableText(message));
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Message bytes are stored only when includeMessage is true; otherwise content is left as the
     * new DialogMessage holds it.
     */
    public static DialogMessage buildTaskData(@NotNull DefaultImplMessage toCacheMsg, @NotNull List<Message> toCacheList, boolean includeMessage) {
        DialogMessage taskData = new DialogMessage();
        taskData.setUuid(toCacheMsg.getUuid());
        taskData.setUserId(toCacheMsg.userId);
        // 约定count 保存dialogKeyIter
        taskData.setCount(toCacheMsg.getDialogKeyIter());
        // 约定state 保存dialogKeyVer
        taskData.setState(toCacheMsg.getDialogKeyVer());
        //约定extra 保存fromUserId
        taskData.setExtra(toCacheMsg.getFromUserId());
        taskData.setDialogId(toCacheMsg.getDialogId());
        taskData.setMessageId(toCacheMsg.getMsgServerId());
        taskData.setMessageTime(toCacheMsg.getTime());
        if (includeMessage) {
            List<byte[]> list = new ArrayList<>();
            // Order is kept, so getMessageList returns the messages in the same order.
            for (Message msg : toCacheList) {
                list.add(msg.toByteArray());
            }
            taskData.setContent(GsonUtils.toJson(list));
        }
        return taskData;
    }

    public static void attachToCombinedTask(DialogMessage taskData, List<DefaultImplMessage> msgList) {
        if (taskData == null || msgList == null || msgList.size() == 0) {
            return;
        }
        for (DefaultImplMessage msg : msgList) {
            msg.setDialogId(taskData.getDialogId());
            // The parent server id comes from the task's message id and the sub id is fixed at 0.
            // copyCombinedInfo instead takes both values from the parent message.
            msg.setCombinedMsgId(taskData.getMessageId());
            msg.setCombinedMsgSubId(0L);
            msg.setCombinedMsgUuid(taskData.getUuid());
            msg.setCombinedInnerMessage(true);
        }
    }

    public static void copyCombinedInfo(DefaultImplMessage fromMsg, List<DefaultImplMessage> toList) {
        if (fromMsg == null || toList == null || toList.size() == 0) {
            return;
        }
        for (DefaultImplMessage msg : toList) {
            msg.setDialogId(fromMsg.getDialogId());
            msg.setCombinedMsgId(fromMsg.getMsgServerId());
            msg.setCombinedMsgSubId(fromMsg.getSubId());
            msg.setCombinedMsgUuid(fromMsg.getUuid());
            msg.setCombinedInnerMessage(true);
        }
    }

    public static FetchResult toMsgCenterResult(MsgListResult result) {
        // Messages are copied even when the load failed, and may be null. An error is attached
        // only on failure, carrying the numeric code in its text.
        FetchResult fetchResult = new FetchResult(false);
        fetchResult.messages = result.getMessages();
        if (!result.isSuccess()) {
            fetchResult.error = new Throwable("load fail errorCode:" + result.getErrorCode());
        }
        return fetchResult;
    }
}
