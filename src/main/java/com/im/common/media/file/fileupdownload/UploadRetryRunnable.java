/*
 * Retries a failed upload-URL request for the task held by its UploadUrlCallback. Paused tasks are
 * skipped, non-multipart ones fail with 15, and multipart ones restart through onFinished when the
 * network is connected, or are checked again every 5 seconds while the task is still stored.
 */
package com.im.common.media.file.fileupdownload;

import com.zenlenix.utils.NetworkUtils;

class UploadRetryRunnable implements Runnable {
    final UploadUrlCallback callback;

    UploadRetryRunnable(UploadUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fileInfo.isPaused())
            return;
        if (!callback.fileInfo.isMultipart()) {
            callback.fileInfo.onError(callback.fileInfo.getLocalPath(), 15);
            return;
        }
        if (NetworkUtils.isConnected()) {
            callback.transferImpl.onFinished(callback.fileInfo.getLocalPath(), true);
        } else if (FileTranslateHelper.tasks.get(callback.fileInfo.getLocalPath()) != null) {
            FileTranslateHelper.handler.postDelayed(this, 5 * 1000);
        }
    }
}
