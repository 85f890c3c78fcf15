package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.TaskRunner;

/**
 * Started by {@link DelayedRefreshRunnable#run()}. Flushes the thread cache off the UI thread.
 */
class RefreshMessagesTask extends TaskRunner.ThreadTask {

    final DelayedRefreshRunnable outer;

    RefreshMessagesTask(DelayedRefreshRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Three hops back reach the RetryingSaveCallback's user id.
        MsgManager.getInstance(outer.outer.outer.userId).flushThreadsCache();
    }
}
