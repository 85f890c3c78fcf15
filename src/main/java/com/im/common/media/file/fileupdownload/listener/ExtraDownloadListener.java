/*
 * Binds one fixed value of type Extra to a listener and hands it to every callback: each final on*
 * method forwards its arguments, prefixed by that value, to the matching abstract handle* method.
 * The value is set once at construction, or left null by the no-argument constructor; only the
 * two-argument constructor changes the inherited main-thread flag.
 */
package com.im.common.media.file.fileupdownload.listener;

import com.im.common.media.file.fileupdownload.DownloadTask;

public abstract class ExtraDownloadListener<Extra> extends FileDownloadListener {

    private Extra extra;

    protected ExtraDownloadListener() {
    }

    public ExtraDownloadListener(Extra extra) {
        this.extra = extra;
    }

    protected ExtraDownloadListener(Extra extra, boolean runOnMainThread) {
        super(runOnMainThread);
        this.extra = extra;
    }

    public abstract void handleFail(Extra extra, DownloadTask downloadTask, int code, String error);

    @Override
    public final void onFail(DownloadTask downloadTask, int code, String error) {
        handleFail(extra, downloadTask, code, error);
    }


    public abstract void handleProgress(Extra extra, DownloadTask downloadTask, long transfer, long max, long offset);

    @Override
    public final void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {
        handleProgress(extra, downloadTask, transfer, max, offset);
    }


    public abstract void handleSuccess(Extra extra, DownloadTask downloadTask);

    @Override
    public final void onSuccess(DownloadTask downloadTask) {
        handleSuccess(extra, downloadTask);
    }
}
