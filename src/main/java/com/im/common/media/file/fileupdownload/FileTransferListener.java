/*
 * Callbacks a transfer uses to report, per file id, its start, pause, resume, dirty marking,
 * success, error, finish, cancel and progress with size, position and speed.
 */
package com.im.common.media.file.fileupdownload;

/**
 * 针对文件上传下载事件的监听
 */
public interface FileTransferListener {

    void onStart(String fileID);

    void onPaused(String fileID);

    void markDirty(String fileID);

    void onResume(String fileID);

    void notifySuccess(String fileID);

    void notifyError(String fileID, int errorCode);

    void onFinished(String fileID, boolean success);

    void onCancel(String fileID);

    void onProgress(String fileID, long fileTotalSize, long cureentSize, long fileSpeed);
}
