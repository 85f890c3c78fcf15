/*
 * Counts a dialog's image, video, file and audio messages through ImMessageCache.countMsgs, and
 * MediaCountCallback reports the running counts. run expects its input to be the dialog id String
 * and extraData2 to hold a FilePickerManager, as FilePickerManager.countMedia sets them up. If
 * either is missing, run returns null. onResult and onInterrupted post a count of 0 for the path
 * in extraData1 whenever they receive null.
 */
package com.im.chat.chathistorycontent.manager;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;

import java.util.ArrayList;
import java.util.List;

class MediaCountTask extends TaskRunner.TaskCallback {

    final FilePickerManager manager;
    final long userId;
    final String path;

    MediaCountTask(FilePickerManager manager, Object input, long userId, String path) {
        super(input);
        this.manager = manager;
        this.userId = userId;
        this.path = path;
    }

    @Override
    public void onInterrupted(Object data) {
        if (data == null) {
            Object extraData1 = this.extraData1;
            if (extraData1 != null && extraData1 instanceof String) {
                manager.reportMediaCount(userId, 0, (String) extraData1);
            }
        }
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            Object extraData1 = this.extraData1;
            if (extraData1 != null && extraData1 instanceof String) {
                manager.reportMediaCount(userId, 0, (String) extraData1);
            }
        }
    }

    @Override
    public Object run(Object task) throws InterruptedException {
        if (task == null) return null;

        FilePickerManager filePickerManager;
        Object extraData2 = this.extraData2;
        if (extraData2 == null) return null;
        filePickerManager = extraData2 instanceof FilePickerManager ? (FilePickerManager) extraData2 : null;
        if (filePickerManager == null) return null;

        // countMedia passes the dialog id as the task input, so this cast holds for tasks built
        // there.
        String dialogId = (String) task;

        LogUtils.debug(manager.TAG, "start load count");
        long start = System.currentTimeMillis();

        List<Integer> types = new ArrayList<>();
        types.add(MsgTypeEnum.image.getValue());
        types.add(MsgTypeEnum.video.getValue());
        types.add(MsgTypeEnum.file.getValue());
        types.add(MsgTypeEnum.audio.getValue());

        ImMessageCache messageCache = ImMessageCache.getInstance(userId);
        // The callback runs once per count update and posts every value it receives.
        messageCache.countMsgs(dialogId, types, null, true, new MediaCountCallback(this));

        long end = System.currentTimeMillis();
        LogUtils.debug(manager.TAG, "pick time:" + (end - start) + " ms");

        // Returns 1 as a non-null result, which onResult treats as success and posts no zero count
        // for.
        return 1;
    }
}
