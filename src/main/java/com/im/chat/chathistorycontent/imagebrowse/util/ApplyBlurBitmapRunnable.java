/*
 * On the main thread, fills the shared ImageEditResult and calls onResult: blurBitmap gets the
 * bitmap loaded by OriBitmapLoadCallback, originalBitmap gets the mosaic bitmap in slot 0, and
 * blurOn gets the bean's flag.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

class ApplyBlurBitmapRunnable implements Runnable {
    final BlurBitmapCallback outer;

    ApplyBlurBitmapRunnable(BlurBitmapCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.outer.result.blurBitmap = outer.outer.bitmap;
        outer.outer.outer.result.originalBitmap = outer.bitmaps[0];
        outer.outer.outer.result.blurOn = outer.outer.outer.task.bean.isBlurOn;
        outer.outer.outer.task.callback.onResult(outer.outer.outer.result);
    }
}
