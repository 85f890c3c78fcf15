/*
 * Background thread that asks its FaceDetectBean for the blurred bitmap and wraps the file-path
 * callback in a BlurBitmapCallback, so the result ends as a saved file path. Exceptions thrown
 * synchronously by that request are logged and reported to the same callback.
 */
package com.im.chat.chathistorycontent.bean;

import com.zenlenix.utils.LogUtils;

class BlurFileThread extends Thread {

    final FaceDetectBean bean;
    final FaceDetectBean.FilePathCallback callback;

    BlurFileThread(FaceDetectBean bean, FaceDetectBean.FilePathCallback callback) {
        this.bean = bean;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            bean.getOrCreateBlurBitmap(new BlurBitmapCallback(this));
        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onFailed(e);
        }
    }
}
