/*
 * Receives the server's answer to a draft upload. On success it posts a SendDraftRunnable to the
 * manager's worker thread so the kept record is marked acknowledged there. Exceptions do nothing,
 * leaving flags at 0, so the next TCP connect resends the draft.
 */
package com.im.chat.chatwindow.helper.input;

import com.zenlenix.database.MessageDraft2;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

class SendDraftCallback extends TcpReqObserver {
    final DraftManager manager;
    final MessageDraft2 draft;

    SendDraftCallback(DraftManager draftManager, boolean needEmpty, Object[] packetArgs, MessageDraft2 dbMsg) {
        super(needEmpty, packetArgs);
        manager = draftManager;
        draft = dbMsg;
    }

    @Override
    public void onSuccess(Object result) {
        manager.workHandler.post(new SendDraftRunnable(this));
    }

    @Override
    public void onException(Throwable throwable, boolean canceled) {

    }

    @Override
    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
        return null;
    }
}
