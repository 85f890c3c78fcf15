/*
 * Main-thread step that reports onEmpty to the task's callback when the bean fails to load the
 * original bitmap.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

class NotifyOriBitmapFailedRunnable implements Runnable {
    final OriBitmapLoadCallback outer;

    NotifyOriBitmapFailedRunnable(OriBitmapLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.task.callback.onEmpty();
    }
}
