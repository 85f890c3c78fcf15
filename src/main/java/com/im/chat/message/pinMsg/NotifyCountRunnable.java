/*
 * Delivers a count computed on a FetchPinListThread, reading the dialog id and the listener back
 * from that thread; it is posted only when the listener is non-null.
 */
package com.im.chat.message.pinMsg;

class NotifyCountRunnable implements Runnable {
    final FetchPinListThread thread;
    final int count;

    NotifyCountRunnable(FetchPinListThread fetchPinListThread,int i) {
        this.thread = fetchPinListThread;
        this.count = i;
    }
    @Override
    public void run() {
        this.thread.listener.onCount(this.thread.dialogId, count);
    }
}
