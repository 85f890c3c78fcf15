/*
 * TaskRunner callback that reads the dialog id, message id and insert time from extraData1 to
 * extraData3 and records them, with the callback's retry count, through MsgManager. When built
 * with refresh true, it then posts a DelayedRefreshRunnable to the main handler, which starts the
 * tagged flush task two seconds later.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;

/**
 * Background task started by {@link RetryingSaveCallback#scheduleFollowUp}. Saves the
 * insert msg time and optionally schedules a 2-second delayed thread cache flush.
 */
class SaveAndRefreshTask extends TaskRunner.TaskCallback {

    final RetryingSaveCallback outer;
    final boolean followUp;

    SaveAndRefreshTask(RetryingSaveCallback outer, Object data, boolean refresh) {
        super(data);
        this.outer = outer;
        this.followUp = refresh;
    }

    @Override
    public Object run(Object data) throws InterruptedException {
        String dialogId = (String) extraData1;
        long messageId = (long) extraData2;
        long insertMsgTime = (long) extraData3;
        MsgManager.getInstance(outer.userId).recordInsertMsgTime(dialogId, messageId, insertMsgTime, outer.retryCount);
        if (followUp) {
            // The delay is in milliseconds; this only posts the runnable, so run returns without
            // waiting for the flush.
            ApplicationUtil.getMainHandler().postDelayed(new DelayedRefreshRunnable(this), 2000);
        }
        return null;
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onInterrupted(Object data) {

    }
}
