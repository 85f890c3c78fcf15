/*
 * Main-thread step that reports onEmpty to the task's callback when the bean fails to provide the
 * blur file.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

class NotifyBlurFileFailedRunnable implements Runnable {
    final BlurFileCallback outer;

    NotifyBlurFileFailedRunnable(BlurFileCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.task.callback.onEmpty();
    }
}
