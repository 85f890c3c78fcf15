/*
 * Base contract for download observers: three abstract callbacks for failure, progress and
 * success, plus a main-thread flag that defaults to false and can be read or changed later. Two
 * ready-made subclasses are nested here: NoOpListener, which ignores every event, and Callback,
 * which ignores only progress and leaves failure and success to its subclasses.
 */
package com.im.common.media.file.fileupdownload.listener;

import com.im.common.media.file.fileupdownload.DownloadTask;

public abstract class FileDownloadListener {
    boolean notifyInMainThread;

    public FileDownloadListener() {
        this(false);
    }

    public boolean isNotifyInMainThread() {
        return notifyInMainThread;
    }

    public void setNotifyInMainThread(boolean notifyInMainThread) {
        this.notifyInMainThread = notifyInMainThread;
    }

    public FileDownloadListener(boolean notifyInMainThread) {
        this.notifyInMainThread = notifyInMainThread;
    }

    public abstract void onFail(DownloadTask downloadTask, int code, String error);

    public abstract void onProgress(DownloadTask downloadTask, long transfer, long max, long offset);

    public abstract void onSuccess(DownloadTask downloadTask);


    public static class NoOpListener extends FileDownloadListener {

        /**
         * Shadows the inherited flag: both accessors are overridden to use this field, while the
         * base field stays false from the implicit super() call, so code reading
         * notifyInMainThread directly sees false.
         */
        boolean mainThread;

        @Override
        public void setNotifyInMainThread(boolean runOnMainThread) {
            mainThread = runOnMainThread;
        }

        public NoOpListener() {
            this(false);
        }

        public NoOpListener(boolean runOnMainThread) {
            mainThread = runOnMainThread;
        }

        @Override
        public boolean isNotifyInMainThread() {
            return mainThread;
        }

        @Override
        public void onFail(DownloadTask downloadTask, int code, String error) {

        }

        @Override
        public void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {

        }

        @Override
        public void onSuccess(DownloadTask downloadTask) {

        }

    }

    /**
     * For callers that only need the end result: progress is ignored.
     */
    public abstract static class Callback extends FileDownloadListener {

        @Override
        public void onProgress(DownloadTask downloadTask, long transfer, long max, long offset) {

        }
    }
}
