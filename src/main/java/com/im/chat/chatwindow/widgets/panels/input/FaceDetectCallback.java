package com.im.chat.chatwindow.widgets.panels.input;

import android.graphics.Bitmap;

import com.zenlenix.utils.LogUtils;
import com.im.common.facedetect.FaceDetectUtils;

/**
 * Connects the blur step to FaceBlurCallback. Blur errors are logged and reported through
 * onFailed, so the waiting editor does not keep waiting.
 */
class FaceDetectCallback implements FaceDetectUtils.FaceBlurBitmapListener {
    final ImageEditViewForCapture owner;
    final ImageEditViewForCapture.FaceBlurCallback callback;

    FaceDetectCallback(ImageEditViewForCapture owner, ImageEditViewForCapture.FaceBlurCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        LogUtils.logException(e);
        callback.onFailed(e);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The bitmap is stored before saving, so later calls reuse it even if the save fails.
        owner.blurredBitmap = bitmap;
        owner.saveBitmapToFile(owner.blurredBitmap, new BlurPathCallback(this));
    }
}
