/*
 * Fetches a task's combined inner messages from the server over TCP and resolves them into
 * displayable messages, reporting every outcome through the callback as an MsgListResult.
 */
package com.im.chat.combined;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DialogMessage;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.pbManageCenter.Packet;

import im.DialogAnchor;
import im.Message;
import im.chat.ListCombinedMessagesReq;
import im.chat.ListCombinedMessagesResp;

import java.util.ArrayList;
import java.util.List;

public class CombinedMsgRemoteLoader {
    private long userId;

    public CombinedMsgRemoteLoader(long userId) {
        this.userId = userId;
    }

    /**
     * Only the first combined message in the response is used. Its inner list is resolved through
     * queryMessagesAsync and attached to the task on success before the callback runs.
     */
    public void fetchFromServer(DialogMessage dialogMessage, CallbackUtils.Callback2<MsgListResult> callback) {
        DialogAnchor anchor = DialogAnchor.newBuilder()
                .setDialogId(dialogMessage.getDialogId())
                .setMessageId((int) dialogMessage.getMessageId())
                .build();
        ListCombinedMessagesReq req = ListCombinedMessagesReq.newBuilder().addMessageId(anchor).build();
        ReqManager.getInstance(userId).send(new Packet((short) 265, req), new ProtoTcpReqObserver2<ListCombinedMessagesResp>() {
            @Override
            public void onError(int code, Packet packet) {
                // Server error: a failure carrying the code, which setErrorCode also logs.
                CallbackUtils.call(callback, new MsgListResult().setSuccess(false).setErrorCode(code));
            }

            @Override
            public void onException(Throwable e, boolean hasMore) {
                // Transport exception: a failure carrying the observer's hasMore flag.
                CallbackUtils.call(callback, new MsgListResult().setSuccess(false).setHasMore(hasMore));
            }

            @Override
            public void onSuccess(ListCombinedMessagesResp resp) {
                List<Message> messageList = resp.getCombinedMessagesList();
                // An empty response counts as a successful load with no messages.
                if (messageList == null || messageList.size() == 0) {
                    CallbackUtils.call(callback, new MsgListResult().setSuccess(true).setMessages(new ArrayList<>()));
                    return;
                }
                CombinedMsgUtils.queryMessagesAsync(dialogMessage, messageList.get(0).getCombinedMessagesList(), s -> deliverResult(dialogMessage, callback, s));
            }

            private void deliverResult(DialogMessage task, CallbackUtils.Callback2<MsgListResult> callback, MsgListResult result) {
                if (result.isSuccess())
                    CombinedMsgUtils.attachToCombinedTask(task, result.getMessages());
                CallbackUtils.call(callback, result);
            }
        });
    }
}
