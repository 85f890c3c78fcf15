package com.im.chat.message.imMsgCenter;

/**
 * Posted by {@link SaveAndRefreshTask#run}; starts a tagged thread cache flush task.
 */
class DelayedRefreshRunnable implements Runnable {

    final SaveAndRefreshTask outer;

    DelayedRefreshRunnable(SaveAndRefreshTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // outer.outer is the RetryingSaveCallback that supplies the user id. The thread is tagged
        // with MsgManager's confirm-frequently name.
        new RefreshMessagesTask(this).setTag(MsgManager.getInstance(outer.outer.userId).confirmFrequentlyThreadName).start();
    }
}
