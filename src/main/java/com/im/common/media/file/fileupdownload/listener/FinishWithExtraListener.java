/*
 * Reduces all three download callbacks to one: failure, progress and success each call
 * onFinishedWithExtra with the same stored value and the task, dropping the error code, message
 * and byte counts. The value is null when the no-argument constructor is used.
 */
package com.im.common.media.file.fileupdownload.listener;

import com.im.common.media.file.fileupdownload.DownloadTask;

public abstract class FinishWithExtraListener<T> extends FileDownloadListener {

    private T data;

    public FinishWithExtraListener() {
    }

    public FinishWithExtraListener(T data) {
        this.data = data;
    }

    public abstract void onFinishedWithExtra(T data, DownloadTask downloadTask);

    @Override
    public final void onFail(DownloadTask downloadTask, int code, String error) {
        onFinishedWithExtra(data, downloadTask);
    }

    @Override
    public final void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {
        onFinishedWithExtra(data, downloadTask);
    }

    @Override
    public final void onSuccess(DownloadTask downloadTask) {
        onFinishedWithExtra(data, downloadTask);
    }
}
