package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.TaskRunner;

import java.util.List;

/**
 * Background task started by {@link MsgOperationCallback#onException}; its run hook
 * forwards the request's extra data to MsgManager for saving receipt items.
 */
class ReplaceMessagesTask extends TaskRunner.TaskCallback {

    final MsgOperationCallback outer;

    ReplaceMessagesTask(MsgOperationCallback outer, Object data) {
        super(data);
        this.outer = outer;
    }

    @Override
    public Object run(Object data) throws InterruptedException {
        // The owner's extras must be [List, boolean]; other types throw ClassCastException, and a
        // null flag throws on unboxing.
        List replyMsgs = (List) outer.extraDataArray[0];
        boolean extraFlag = (boolean) outer.extraDataArray[1];
        // Runs on a TaskRunner thread, not the callback's thread.
        MsgManager.getInstance(outer.userId).saveReceiptItems(replyMsgs, extraFlag);
        return null;
    }

    /**
     * Nothing is done with the result.
     */
    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onInterrupted(Object data) {

    }
}
