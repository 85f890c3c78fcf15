/*
 * Receives progress, completion and failure of the video transcode started by
 * ReminderDetailActivity.clipAndSendVideo, holding the activity, the prepared message and the
 * picked video bean. Completion and failure both clear activity.clipTaskId first, so dismissing
 * the wait dialog no longer cancels a finished task. They then return if the activity is finished
 * or destroyed, and otherwise post ClipCompletedTask or ClipFailedTask to the main thread.
 */
package com.im.setting.reminder.ui;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoTranscodeManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.OverlayPermissionHelper;

// Used by: ReminderDetailActivity.clipAndSendVideo
class VideoClipCallback implements VideoTranscodeManager.TranscodeCallback {
    final ReminderDetailActivity activity;
    final DefaultImplMessage message;
    final VideoImageBean bean;

    VideoClipCallback(ReminderDetailActivity activity, DefaultImplMessage message, VideoImageBean bean) {
        this.activity = activity;
        this.message = message;
        this.bean = bean;
    }

    @Override
    public void onProgress(double progress) {
        // Progress is only logged; the wait dialog shows no percentage.
        LogUtils.debug(ReminderDetailActivity.TAG, "convertEditedVideo video clip progress: " + progress);
    }

    @Override
    public void onCompleted(final String videoPath) {
        LogUtils.debug(ReminderDetailActivity.TAG, "convertEditedVideo video clipped done, path: " + videoPath);
        this.activity.clipTaskId = null;
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this.activity)) {
            return;
        }
        // ClipCompletedTask uploads videoPath through uploadImage, which picks the small or the
        // large upload path by file size.
        ApplicationUtil.runOnMain(new ClipCompletedTask(this, videoPath));
    }

    @Override
    public void onFailed(Exception exception) {
        // 打印错误日志
        LogUtils.errorWithThrowable(ReminderDetailActivity.TAG, "uploadImageSync video addConvertTask fail: ", exception);
        this.activity.clipTaskId = null;
        // 如果Activity被回收，直接返回
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this.activity)) {
            return;
        }
        // 在主线程上显示失败提示
        ApplicationUtil.runOnMain(new ClipFailedTask(this));
    }
}
