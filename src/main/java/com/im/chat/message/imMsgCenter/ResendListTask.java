/*
 * TaskRunner callback that hands the message id list it was built with to
 * MsgManager.cacheMessageIds for the owning callback's user and returns null; the result and
 * interrupt hooks do nothing.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.TaskRunner;

import java.util.List;

/**
 * Background task started by {@link ResendCallback#onException}. Caches the message id list.
 */
class ResendListTask extends TaskRunner.TaskCallback {

    final ResendCallback outer;
    /**
     * A raw List, so element types are not checked here.
     */
    final List messageIds;

    ResendListTask(ResendCallback outer, Object data, List messageIds) {
        super(data);
        this.outer = outer;
        this.messageIds = messageIds;
    }

    @Override
    public Object run(Object data) throws InterruptedException {
        MsgManager.getInstance(outer.userId).cacheMessageIds(messageIds);
        return null;
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onInterrupted(Object data) {

    }
}
