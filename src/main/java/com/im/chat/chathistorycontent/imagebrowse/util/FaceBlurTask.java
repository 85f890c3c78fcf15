/*
 * Background step started by ImageEditHelper.prepareEditedImage. A missing file yields onEmpty.
 * When the bean reports faces, the work passes to OriBitmapLoadCallback, which carries this task
 * and a fresh ImageEditResult through the callback chain. Otherwise the file is decoded and
 * returned with blurring off. Every outcome is posted to the main thread.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;

import java.io.File;

import imageedit.ImageEditResult;

class FaceBlurTask extends TaskRunner.ThreadTask {
    final String path;
    final ImageEditHelper.ImageEditCallback callback;
    final FaceDetectBean bean;

    FaceBlurTask(String path, ImageEditHelper.ImageEditCallback callback, FaceDetectBean bean) {
        this.path = path;
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        File file = new File(path);
        // A path that no longer exists posts onEmpty to the main thread.
        if (!file.exists()) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onEmpty();
                }
            });
            return;
        }

        final ImageEditResult result = new ImageEditResult();
        // A null bean, or one without faces, skips the blur chain: the decoded image goes into
        // blurBitmap, no original is kept, and blurOn is false.
        if (bean != null && bean.hasFaces()) {
            bean.getOrCreateOriBitmap(new OriBitmapLoadCallback(this, result));
        } else {
            result.blurBitmap = BitmapUtils2.decodeSampled(path, 1280);
            result.originalBitmap = null;
            result.blurOn = false;
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
