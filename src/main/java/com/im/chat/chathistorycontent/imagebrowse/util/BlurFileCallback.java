/*
 * Third stage of the face-blur chain, reached once the bean has a blur file. It reuses the bean's
 * cached mosaic bitmap when one is usable, and otherwise asks the bean to create one through
 * BlurBitmapCallback. Both ways deliver on the main thread, and a failure is logged and reported
 * as onEmpty.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;

class BlurFileCallback implements FaceDetectBean.FilePathCallback {
    final OriBitmapLoadCallback outer;
    final Bitmap bitmap;

    BlurFileCallback(OriBitmapLoadCallback outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void onSuccess(String filePath) {
        // A one-element array, so that the anonymous runnable and BlurBitmapCallback read and fill
        // the same slot.
        final Bitmap[] originalBitmap = {null};
        // The cached reference counts only if it is set, not cleared, and its bitmap is not
        // recycled.
        if (outer.task.bean.mBlurBitmapRef != null && outer.task.bean.mBlurBitmapRef.get() != null
                && !outer.task.bean.mBlurBitmapRef.get().isRecycled()
        ) {
            originalBitmap[0] = outer.task.bean.mBlurBitmapRef.get();
        }
        if (originalBitmap[0] == null) {
            outer.task.bean.getOrCreateBlurBitmap(new BlurBitmapCallback(this, originalBitmap));
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    outer.result.blurBitmap = bitmap;
                    outer.result.originalBitmap = originalBitmap[0];
                    outer.result.blurOn = outer.task.bean.isBlurOn;
                    outer.task.callback.onResult(outer.result);
                }
            });
        }
    }

    @Override
    public void onFailed(Exception e) {
        LogUtils.logException(e);
        ApplicationUtil.runOnMain(new NotifyBlurFileFailedRunnable(this));
    }
}
