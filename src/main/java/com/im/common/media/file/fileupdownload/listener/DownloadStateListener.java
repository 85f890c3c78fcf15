/*
 * Turns the raw download callbacks into higher-level ones: a failure becomes onError and a success
 * becomes onFinish. Each runs either directly on the calling thread or posted to the Android main
 * looper through MainThreadPoster, depending on the flag given to the constructor. Progress
 * callbacks are dropped, and onPrepare and onPaused are only declared here for subclasses.
 */
package com.im.common.media.file.fileupdownload.listener;

import com.im.common.media.file.fileupdownload.DownloadTask;

public abstract class DownloadStateListener extends FileDownloadListener {

    /**
     * Kept apart from the inherited notifyInMainThread, which the implicit super() leaves false;
     * only this field decides whether callbacks are posted below.
     */
    private boolean runOnMainThread;

    public DownloadStateListener(boolean runOnMainThread) {
        this.runOnMainThread = runOnMainThread;
    }

    public void onProgressUpdate(long transfer, long max) {

    }

    public abstract void onPrepare(DownloadTask downloadTask);

    public abstract void onError(DownloadTask downloadTask, int code, String error);

    public abstract void onFinish(DownloadTask downloadTask);

    public abstract void onPaused(DownloadTask downloadTask);

    @Override
    public void onFail(final DownloadTask downloadTask, final int code, final String error) {
        // Exceptions from posting, or from an onError run on the calling thread, are caught and printed. A
        // posted onError runs later, outside this try.
        try {
            if (runOnMainThread) {
                MainThreadPoster.post2(new MainThreadPoster.MainThreadTask(downloadTask, code, error) {
                    @Override
                    public void run() {
                        onError(downloadTask, code, error);
                    }
                });
            } else {
                onError(downloadTask, code, error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {
    }

    @Override
    public void onSuccess(final DownloadTask downloadTask) {
        // Exceptions from posting or from a direct onFinish are caught and dropped without
        // printing, unlike in onFail.
        try {
            if (runOnMainThread) {
                MainThreadPoster.post2(new MainThreadPoster.MainThreadTask(downloadTask) {
                    @Override
                    public void run() {
                        // The task is read back from the varargs captured by MainThreadTask; here
                        // args always holds exactly the one task passed above, so the length check
                        // always passes.
                        Object[] _args = args;
                        DownloadTask downloadTask = null;
                        if (_args.length > 0) {
                            downloadTask = (DownloadTask) _args[0];
                        }
                        onFinish(downloadTask);
                    }
                });
            } else {
                onFinish(downloadTask);
            }
        } catch (Exception e) {
        }
    }
}
