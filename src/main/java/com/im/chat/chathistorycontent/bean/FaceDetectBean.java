/*
 * Keeps the face rectangles found in one picture, along with the original and face-blurred
 * versions, each as a file path and a weakly held bitmap. getOrSaveBlurFile needs a blurred file,
 * getOrCreateBlurBitmap needs a blurred bitmap, and getOrCreateOriBitmap needs the decoded
 * original. Requests therefore chain downward and fill the caches on the way back. Decoding and
 * blurring run on new threads, so callbacks may arrive on a background thread, while a cache hit
 * answers on the caller's thread. Both blur paths require at least one face rectangle.
 */
package com.im.chat.chathistorycontent.bean;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.common.facedetect.FaceDetectUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import imageedit.EditResult;

public class FaceDetectBean implements Serializable {
    public volatile boolean isBlurOn = false;
    public List<Rect> mFaceRectList = null;   //人脸坐标列表
    public String mBlurFilePath = null;       //模糊后图片路径
    public String mOriFilePath = null;        //原图路径
    /**
     * Both bitmaps are weak references, so the garbage collector may drop them at any time. Every
     * read in this class checks get() and isRecycled before reuse.
     */
    public volatile WeakReference<Bitmap> mOriBitmapRef = null;      //原图片
    public volatile WeakReference<Bitmap> mBlurBitmapRef = null;     //模糊后图片

    private float legacyScale = 0;
    private PointF legacyTranslate = null;

    /**
     * Dropping the cached bitmap forces the next getOrCreateOriBitmap call to decode from the new
     * path. The blurred file and bitmap are left as they were.
     */
    public void updateOriFile(String oriFile) {
        this.mOriFilePath = oriFile;
        this.mOriBitmapRef = null;  //设置新原图后将原bitmap缓存删除
    }

    public float getLegacyScale() {
        return legacyScale;
    }

    public PointF getLegacyTranslate() {
        return legacyTranslate;
    }

    /**
     * Fails at once when there are no faces and answers synchronously with a live cached blur.
     * Otherwise it obtains the original and blurs it on a new thread, caching the result weakly
     * before reporting. A null or recycled result from blurFaces still goes to onSuccess, so
     * onSuccess may receive null.
     */
    public void getOrCreateBlurBitmap(final BitmapCallback callback) {
        if (!hasFaces()) {
            callback.onFailed(new Exception("There's no faces in picture"));
            return;
        }
        if (mBlurBitmapRef != null && mBlurBitmapRef.get() != null && !mBlurBitmapRef.get().isRecycled()) {
            callback.onSuccess(mBlurBitmapRef.get());
        } else if (hasFaces()) {
            getOrCreateOriBitmap(new OriBitmapCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        callback.onFailed(new Exception("generate oriBitmap failed"));
                        return;
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Bitmap resultBitmap = FaceDetectUtils.blurFaces(bitmap, mFaceRectList,
                                        false, false);

                                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                                    //以弱引用方式保存结果
                                    mBlurBitmapRef = new WeakReference<>(resultBitmap);
                                }
                                callback.onSuccess(resultBitmap);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                                callback.onFailed(e);
                            }
                        }
                    }.start();
                }


                @Override
                public void onFailed(Exception e) {
                    callback.onFailed(e);
                }
            });
        }
    }

    /**
     * A null callback makes this a no-op. With a live cached bitmap it answers synchronously. With
     * an existing original file it decodes on a new thread, passing 1280 to decodeSampled, and
     * caches only a non-null bitmap. When neither holds, the callback is not invoked at all, so a
     * caller waiting on it gets no answer.
     */
    public void getOrCreateOriBitmap(final OriBitmapCallback callback) {
        if (callback == null) {
            return;
        }

        if (mOriBitmapRef != null && mOriBitmapRef.get() != null && !mOriBitmapRef.get().isRecycled()) {
            callback.onSuccess(mOriBitmapRef.get());
        } else if (!TextUtils.isEmpty(mOriFilePath) && new File(mOriFilePath).exists()) {
            //如果现存的OrignialBitmap不存在，且原文件存在
            new Thread() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapUtils2.decodeSampled(mOriFilePath, 1280);
                        if (bitmap != null) {
                            //仅当Bitmap正确解码后才保存
                            mOriBitmapRef = new WeakReference<>(bitmap);
                        }

                        // A null decode still reaches onSuccess, and the blur path above turns
                        // that into a failure.
                        callback.onSuccess(bitmap);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        callback.onFailed(e);
                    }
                }
            }.start();
        }
    }

    /**
     * Reports the stored blurred file when it exists on disk. Otherwise a BlurFileThread builds
     * the bitmap, saves it to a temp file and records its path in mBlurFilePath before answering.
     * A null callback is ignored.
     */
    public void getOrSaveBlurFile(final FilePathCallback callback) {
        if (callback == null) {
            return;
        }

        if (!hasFaces()) {
            callback.onFailed(new Exception("There's no face"));
            return;
        } else {
            if (TextUtils.isEmpty(mBlurFilePath) || !new File(mBlurFilePath).exists()) {
                // 打了马赛克的文件不存在
                BlurFileThread thread = new BlurFileThread(this, callback);
                thread.start();
            } else {
                // 马赛克文件存在
                callback.onSuccess(this.mBlurFilePath);
            }
        }
    }

    public boolean hasFaces() {
        return mFaceRectList != null && mFaceRectList.size() > 0;
    }

    public void setLegacyScale(float legacyScale) {
        this.legacyScale = legacyScale;
    }

    public void setLegacyTranslate(PointF legacyTranslate) {
        this.legacyTranslate = legacyTranslate;
    }

    /**
     * Copies an editor result into this bean. The blur flag and the original are always copied,
     * while the blurred bitmap and path are copied only when face rectangles exist, leaving the
     * old blur values otherwise. editResult must not be null.
     */
    public void updateEditResult(EditResult editResult) {
        this.isBlurOn = editResult.isBlurOn;

        this.mOriBitmapRef = new WeakReference<>(editResult.oriBitmap);
        this.mOriFilePath = editResult.oriFilePath;

        if (hasFaces()) {
            this.mBlurBitmapRef = new WeakReference<>(editResult.blurBitmap);
            this.mBlurFilePath = editResult.blurFilePath;
        }
    }

    public interface BitmapCallback {
        void onSuccess(Bitmap blurBitmap);
        void onFailed(Exception e);
    }

    public interface FilePathCallback {
        void onSuccess(String filePath);
        void onFailed(Exception e);
    }

    public interface OriBitmapCallback {
        void onSuccess(Bitmap oriBitmap);
        void onFailed(Exception e);
    }
}
