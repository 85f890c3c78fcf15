/*
 * TCP request observer whose first extra item is a list of message ids. Success does nothing. On
 * exception, a non-empty list goes to a ResendListTask on TaskRunner, which passes it to
 * MsgManager.cacheMessageIds.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import java.util.List;

/**
 * Request observer owned by an {@link IncomingMsgProcessor}; on exception it caches the
 * request's message id list in the background.
 */
class ResendCallback extends TcpReqObserver {

    final IncomingMsgProcessor processor;

    ResendCallback(IncomingMsgProcessor processor, boolean flag, Object... extras) {
        super(flag, extras);
        this.processor = processor;
    }

    @Override
    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
        return null;
    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onException(Throwable throwable, boolean flag) {
        // The superclass exception handling runs before the list is read.
        super.onException(throwable, flag);
        List messageIds = (List) extraDataArray[0];
        // A null or empty list submits nothing.
        if (messageIds != null && messageIds.size() > 0) {
            ResendListTask task = new ResendListTask(this, null, messageIds);
            TaskRunner.submit(task.setNeedCheckUser(true));
        }
    }
}
