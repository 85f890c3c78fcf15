/*
 * Main-thread step after a successful video clip: it dismisses the activity's wait dialog, then
 * uploads the clipped file at path using the callback's message and video bean.
 */
package com.im.setting.reminder.ui;

// Used by: VideoClipCallback.onCompleted
class ClipCompletedTask implements Runnable {
    final VideoClipCallback callback;
    final String path;

    ClipCompletedTask(VideoClipCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        this.callback.activity.dismissWaitDialog4();
        this.callback.activity.uploadImage(this.callback.message, this.callback.bean, this.path);
    }
}
