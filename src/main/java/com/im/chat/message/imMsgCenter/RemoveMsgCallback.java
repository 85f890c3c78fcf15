/*
 * TCP request observer whose extra data holds a dialog id and a message id. Success does nothing.
 * On exception, both ids go to a RemoveMsgTask submitted to TaskRunner with the user check on.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

/**
 * Request observer owned by an {@link IncomingMsgProcessor}; persists last-msg-id state
 * when the request fails with an exception.
 */
class RemoveMsgCallback extends TcpReqObserver {

    final IncomingMsgProcessor processor;

    RemoveMsgCallback(IncomingMsgProcessor processor, boolean flag, Object... extras) {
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
        super.onException(throwable, flag);
        // The casts need a String at index 0 and a non-null long at index 1, or they throw.
        String dialogId = (String) extraDataArray[0];
        long messageId = (long) extraDataArray[1];
        // An empty dialog id, or a message id of zero or less, skips the background save.
        if (!TextUtils.isEmpty(dialogId) && messageId > 0) {
            TaskRunner.TaskCallback task = new RemoveMsgTask(this, null).setNeedCheckUser(true);
            task.extraData1 = dialogId;
            task.extraData2 = messageId;
            TaskRunner.submit(task);
        }
    }
}
