/*
 * Routes failure, progress and success alike to the single abstract onFinished, passing only the
 * task; the code, message and byte counts are dropped. The three methods are final, so subclasses
 * see only onFinished.
 */
package com.im.common.media.file.fileupdownload.listener;

import com.im.common.media.file.fileupdownload.DownloadTask;

public abstract class FinishedListener extends FileDownloadListener {


    protected FinishedListener() {
    }

    protected FinishedListener(boolean runOnMainThread) {
        super(runOnMainThread);
    }

    public abstract void onFinished(DownloadTask downloadTask);

    @Override
    public final void onFail(DownloadTask downloadTask, int code, String error) {
        onFinished(downloadTask);
    }

    @Override
    public final void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {
        onFinished(downloadTask);
    }

    @Override
    public final void onSuccess(DownloadTask downloadTask) {
        onFinished(downloadTask);
    }
}
