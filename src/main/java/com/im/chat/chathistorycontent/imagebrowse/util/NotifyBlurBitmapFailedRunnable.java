/*
 * Main-thread step that reports onEmpty to the task's callback when the bean fails to create the
 * mosaic bitmap.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

class NotifyBlurBitmapFailedRunnable implements Runnable {
    final BlurBitmapCallback outer;

    NotifyBlurBitmapFailedRunnable(BlurBitmapCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.outer.task.callback.onEmpty();
    }
}
