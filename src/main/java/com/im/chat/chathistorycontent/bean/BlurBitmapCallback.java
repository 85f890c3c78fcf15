/*
 * Bridges a bitmap result back to a BlurFileThread. A usable blurred bitmap is written to a temp
 * file, and its path is stored on the thread's bean and passed to the thread's file-path callback.
 * Any failure is logged and forwarded to that same callback.
 */
package com.im.chat.chathistorycontent.bean;

import android.graphics.Bitmap;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;

class BlurBitmapCallback implements FaceDetectBean.BitmapCallback {

    final BlurFileThread thread;

    BlurBitmapCallback(BlurFileThread blurFileThread) {
        thread = blurFileThread;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The temp file keeps PNG format only when the original file's type reads as PNG,
            // compared without regard to case.
            boolean isPng = "PNG".equalsIgnoreCase(ImageEditHelper.getImageType(thread.bean.mOriFilePath));
            thread.bean.mBlurFilePath = ImageEditHelper.saveBitmapToTempFile(bitmap, isPng, false);
            thread.callback.onSuccess(thread.bean.mBlurFilePath);
        } else {
            thread.callback.onFailed(new Exception("Generate blur bitmap failed"));
        }
    }

    @Override
    public void onFailed(Exception e) {
        LogUtils.logException(e);
        thread.callback.onFailed(e);
    }
}
