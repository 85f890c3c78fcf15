/*
 * Receives the mosaic bitmap from the bean's getOrCreateBlurBitmap and moves delivery to the main
 * thread. Success goes through ApplyBlurBitmapRunnable; failure goes through
 * NotifyBlurBitmapFailedRunnable, which reports onEmpty.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;

class BlurBitmapCallback implements FaceDetectBean.BitmapCallback {
    final BlurFileCallback outer;
    final Bitmap[] bitmaps;

    BlurBitmapCallback(BlurFileCallback outer, Bitmap[] bitmaps) {
        this.outer = outer;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onSuccess(Bitmap mosaicBitmap) {
        // Written before posting because the runnable reads slot 0 of this array, which it shares
        // with BlurFileCallback.
        bitmaps[0] = mosaicBitmap;
        ApplicationUtil.runOnMain(new ApplyBlurBitmapRunnable(this));
    }

    @Override
    public void onFailed(Exception e) {
        ApplicationUtil.runOnMain(new NotifyBlurBitmapFailedRunnable(this));
    }
}
