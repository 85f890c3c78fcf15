/*
 * Runs a background count of a dialog's image, video, file and audio messages, and posts each
 * count it receives as a high-priority EventBus event. countMedia records the path, hands the
 * dialog id, user id, path and this manager to a MediaCountTask, and queues it under THREAD_TAG.
 * The task's callback calls reportMediaCount for each count update.
 */
package com.im.chat.chathistorycontent.manager;

import android.text.TextUtils;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.TaskRunner;

/**
 * 选择器文件管理
 */
public class FilePickerManager {

    final String TAG = FilePickerManager.class.getSimpleName();

    public final static String THREAD_TAG = "FILEPICKER_THREAD_TAG";

    private String currentPath;

    static {
        // Sets the pool size for THREAD_TAG to one when the class loads, before countMedia can
        // queue any task under that tag.
        TaskRunner.setPoolSize(THREAD_TAG, 1);
    }

    private static FilePickerManager instance;

    public static FilePickerManager getInstance() {
        if (instance == null) {
            synchronized (FilePickerManager.class) {
                if (instance == null) {
                    instance = new FilePickerManager();
                }
            }
        }

        return instance;
    }

    final void reportMediaCount(long userId, long count, String path) {
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "K_MEDIA_COUNT";
        event.payload = count;
        // The topic is the posting time in milliseconds as a decimal string; the counted path
        // travels in ref.
        event.topic = System.currentTimeMillis() + "";
        event.ref = path;
        EventBus.getInstance().postHighPriority(event);
    }

    public void countMedia(long userId, String dialogId, String path) {
        // A missing dialog id or path queues no task and posts no event.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(path)) return;

        MediaCountTask task = new MediaCountTask(this, dialogId, userId, path);
        currentPath = path;
        task.extraData1 = path;
        task.extraData2 = this;
        TaskRunner.execute(THREAD_TAG, true, task);
    }
}
