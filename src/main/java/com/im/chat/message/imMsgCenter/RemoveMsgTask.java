/*
 * TaskRunner callback that passes the dialog id and message id from extraData1 and extraData2 to
 * MsgManager.saveLastMsgId for the owning callback's user; its result and interrupt hooks do
 * nothing.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.TaskRunner;

/**
 * Background task started by {@link RemoveMsgCallback#onException}. Persists last msg id state.
 */
class RemoveMsgTask extends TaskRunner.TaskCallback {

    final RemoveMsgCallback outer;

    RemoveMsgTask(RemoveMsgCallback outer, Object data) {
        super(data);
        this.outer = outer;
    }

    @Override
    public Object run(Object data) throws InterruptedException {
        // The submitter must set both extras before the task runs; a null extraData2 throws on
        // unboxing.
        String dialogId = (String) extraData1;
        long messageId = (long) extraData2;
        MsgManager.getInstance(outer.userId).saveLastMsgId(dialogId, messageId);
        return null;
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onInterrupted(Object data) {

    }
}
