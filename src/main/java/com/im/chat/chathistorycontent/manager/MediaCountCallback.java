/*
 * Passes each progress update from the message count to FilePickerManager.reportMediaCount,
 * posting currentCount with the task's user id and path. progress and max are ignored.
 */
package com.im.chat.chathistorycontent.manager;

import app.callback.ProgressListener;
import com.zenlenix.utils.LogUtils;

class MediaCountCallback implements ProgressListener {

    final MediaCountTask task;

    MediaCountCallback(final MediaCountTask task) {
        this.task = task;
    }

    @Override
    public void onUpdate(int progress, int max, long currentCount) {
        LogUtils.debug(task.manager.TAG, "currentCount:" + currentCount);
        task.manager.reportMediaCount(task.userId, currentCount, task.path);
    }
}
