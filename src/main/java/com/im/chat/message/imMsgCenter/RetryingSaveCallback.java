package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;

import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

/**
 * Request observer owned by an {@link IncomingMsgProcessor}. On error or exception it
 * records the insert msg time in the background; after an error it also schedules a
 * delayed thread cache flush.
 */
class RetryingSaveCallback extends TcpReqObserver {

    final IncomingMsgProcessor processor;
    final int retryCount;

    /**
     * Extras must be [String dialogId, long messageId, long insertMsgTime]. retryCount is passed
     * on unchanged to recordInsertMsgTime.
     */
    RetryingSaveCallback(IncomingMsgProcessor processor, boolean flag, Object[] extras, int retryCount) {
        super(flag, extras);
        this.processor = processor;
        this.retryCount = retryCount;
    }

    /** Shared logic for onError/onException: save insert time, then optionally refresh threads. */
    public void scheduleFollowUp(boolean refresh) {
        String dialogId = (String) extraDataArray[0];
        // Unboxing casts: a null message id or time throws here, before the guard below.
        long messageId = (long) extraDataArray[1];
        long insertMsgTime = (long) extraDataArray[2];
        // Nothing is scheduled for an empty dialog id or a message id of zero or less.
        if (!TextUtils.isEmpty(dialogId) && messageId > 0) {
            TaskRunner.TaskCallback task = new SaveAndRefreshTask(this, null, refresh).setNeedCheckUser(true);
            task.extraData1 = dialogId;
            task.extraData2 = messageId;
            task.extraData3 = insertMsgTime;
            TaskRunner.submit(task);
        }
    }

    @Override
    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
        return null;
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onError(int errorCode, Packet packet) {
        super.onError(errorCode, packet);
        // Only errors ask for the delayed thread cache flush.
        scheduleFollowUp(true);
    }

    @Override
    public void onException(Throwable throwable, boolean flag) {
        super.onException(throwable, flag);
        // Exceptions save the insert time but schedule no flush.
        scheduleFollowUp(false);
    }
}
