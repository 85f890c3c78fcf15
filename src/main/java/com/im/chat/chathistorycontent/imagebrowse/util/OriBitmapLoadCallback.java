/*
 * Second stage of the face-blur chain. Once the bean supplies the original bitmap, it asks the
 * bean for the blur file and hands that bitmap to BlurFileCallback. A load failure is logged and
 * posted as onEmpty.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;

import imageedit.ImageEditResult;

class OriBitmapLoadCallback implements FaceDetectBean.OriBitmapCallback {
    final FaceBlurTask task;
    final ImageEditResult result;

    OriBitmapLoadCallback(FaceBlurTask task, ImageEditResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onSuccess(Bitmap oriBitmap) {
        // A null bitmap from the bean falls back to decoding the task's file path.
        if (oriBitmap == null) {
            oriBitmap = BitmapUtils2.decodeSampled(task.path, 1280);
        }
        task.bean.getOrSaveBlurFile(new BlurFileCallback(this, oriBitmap));
    }

    @Override
    public void onFailed(Exception e) {
        LogUtils.logException(e);
        ApplicationUtil.runOnMain(new NotifyOriBitmapFailedRunnable(this));
    }
}
