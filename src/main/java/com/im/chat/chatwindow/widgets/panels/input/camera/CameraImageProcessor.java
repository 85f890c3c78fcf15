/*
 * Turns camera output into files and bitmaps for the chat camera panel. processJpegBytes decodes a
 * JPEG and passes it through rotateAndMirror and then centerCropBitmap, and saveBitmapAsJpeg
 * writes the result. saveBitmap, createVideoFile and cropAndFilter serve other capture paths. The
 * orientation and crop steps read bits from the CameraView.ViewStateFlags given to the
 * constructor, so their output depends on the flag state at call time. Each bitmap step recycles
 * its input when it produces a new bitmap, so callers must use only the returned bitmap
 * afterwards.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.ImageLoader;
import com.im.main.CurrentUser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

public class CameraImageProcessor {

    /**
     * This object is only read here: flag 8 selects mirroring, flag 4 selects plain rotation, and
     * flag 16 enables the crop in cropAndFilter.
     */
    private final CameraView.ViewStateFlags flagHelper;

    public CameraImageProcessor(CameraView.ViewStateFlags flagHelper) {
        this.flagHelper = flagHelper;
    }

    /**
     * Cuts the largest centred region whose height-to-width ratio is outHeight/outWidth, without
     * scaling. For a 1000x2000 output (ratio 2.0), a 1000x3000 source needs 2000 rows, so rows
     * from y = 500 are kept. A 1000x1500 source would need 2000 rows, so instead the width becomes
     * 1500 / 2.0 = 750, starting at x = 125.
     */
    public static Bitmap centerCropBitmap(Bitmap rotatedBitmap, int outWidth, int outHeight) {
        // A null source or a non-positive size returns null, which lets processJpegBytes chain
        // this call after a failed decode or rotation.
        if (rotatedBitmap == null || outHeight <= 0 || outWidth <= 0) return null;
        int bw = rotatedBitmap.getWidth();
        int bh = rotatedBitmap.getHeight();
        int bitmapX = 0;
        int bitmapY = 0;
        float bitmapRatio = 0;
        float outRatio = outHeight * 1.f / outWidth;

        if (outRatio > bitmapRatio) {
            int needNewHeight = (int) (bw * outRatio);
            if (needNewHeight <= bh) {//原图的高度较大,高度(Y轴两边)需要裁剪
                bitmapY = (int) (1f * (bh - needNewHeight) / 2);
                bh = needNewHeight;
            } else {//原图的宽度较大,宽度需要裁剪
                int needNewWidth = (int) (bh / outRatio);
                bitmapX = (int) (1f * (bw - needNewWidth) / 2);
                bw = needNewWidth;
                bitmapY = 0;
            }
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, bitmapX, bitmapY, bw, bh);
        if (croppedBitmap == null) {
            return null;
        }
        // createBitmap can hand back the source itself when the region covers all of it, so only a
        // distinct source is recycled; recycling it otherwise would free the returned bitmap.
        if (croppedBitmap != rotatedBitmap) {
            rotatedBitmap.recycle();
        }

        return croppedBitmap;
    }

    /**
     * Flag 8 is tested first, so when both 8 and 4 are set the image is rotated by the negated
     * angle and flipped. With neither flag the matrix stays identity and no rotation is applied.
     */
    private Bitmap rotateAndMirror(Bitmap bitmap, int rotation) {
        if (bitmap == null) return null;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        //旋转和镜像矩阵
        Matrix m = new Matrix();

        if (flagHelper.hasFlag(8)) {//自拍需要左右翻转
            // postScale is applied after the rotation, so the horizontal flip acts on the already
            // rotated image.
            m.setRotate(-rotation, bw / 2, bh / 2);
            //左右翻转（镜像）
            m.postScale(-1, 1);
        } else if (flagHelper.hasFlag(4)) {
            m.setRotate(rotation, bw / 2, bh / 2);
        }

        // createBitmap sizes its result to the transformed bounds, so a 90-degree rotation of a
        // 1080x1920 bitmap yields 1920x1080 whatever the pivot.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, false);
        if (rotatedBitmap == null) {
            return null;
        }
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Returns the written file, or null if creating, writing or rewriting the EXIF data throws.
     * The bitmap is not recycled, so the caller still owns it.
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap) {
        String imageName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
        File file = new File(FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()), imageName);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // try-with-resources closes the stream before ExifInterface reopens the file, so the
            // JPEG bytes are complete when the tags are rewritten.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }

            //去除图片中的gps信息
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
            ei.saveAttributes();
            return file;
        } catch (Exception e) {
            LogUtils.t(e);
        }
        return null;
    }

    /**
     * Performs the same write as saveBitmapAsJpeg. A null bitmap shows a toast and returns null,
     * while an exception during writing is only logged and a result pointing at the file is still
     * returned.
     */
    public CaptureResult saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            PopTipUtils.showShortToastRes(R.string.camera_local_variable_null);//变量为空
            return null;
        }
        String imageName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
        File file = new File(FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()), imageName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }

            //去除图片中的gps信息
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
            ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
            ei.saveAttributes();
        } catch (Exception e) {
            LogUtils.t(e);
        }

        return new CaptureResult(false, file, bitmap);
    }

    /**
     * Orientation is fixed before cropping, so width and height apply to the upright image. A null
     * from decoding or rotation reaches centerCropBitmap, which returns null and ends the chain. A
     * failed save still yields a result, with a null file.
     */
    public CaptureResult processJpegBytes(byte[] bytes, int width, int height, int rotation) {
        if (bytes == null || width <= 0 || height <= 0) {
            PopTipUtils.showShortToastRes(R.string.camera_local_variable_null);//变量为空
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bitmap = rotateAndMirror(bitmap, rotation);
        bitmap = centerCropBitmap(bitmap, width, height);
        if (bitmap == null) {
            return null;
        }
        File imageFile = saveBitmapAsJpeg(bitmap);
        return new CaptureResult(false, imageFile, bitmap);
    }

    /**
     * 创建视频文件
     */
    public CaptureResult createVideoFile() {
        // Only creates an empty .mp4 file in the same per-user directory, with no bitmap attached.
        // If createNewFile throws, the error is logged and the result still carries the path.
        String videoFileName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()), videoFileName);
        try {
            if (!videoFile.exists()) videoFile.createNewFile();
        } catch (Exception e) {
            LogUtils.t(e);
        }
        return new CaptureResult(true, videoFile, null);
    }

    /**
     * 获得bitmap指定width,height的画面并添加滤镜效果
     */
    public Bitmap cropAndFilter(Bitmap bitmap, int realWidth, int realHeight) {
        // The input is recycled whenever a distinct bitmap replaces it, so callers must switch to
        // the return value. Null means the crop or the blur failed.
        if (bitmap == null) return null;
        Bitmap filterBitmap;
        try {
            //裁剪
            if (flagHelper.hasFlag(16)) {
                int cropX = 0;
                // Half the height-width difference centres the band vertically: for 1080x1920 this
                // is (1920 - 1080) / 2 = 420. realWidth and realHeight must fit inside the bitmap
                // from that offset, or createBitmap throws and the catch returns null.
                int cropY = (int) ((bitmap.getHeight() - 1.0 * bitmap.getWidth()) / 2 * 1f);
                filterBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, realWidth, realHeight);
                if (filterBitmap == null) {
                    return null;
                }
                if (filterBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = filterBitmap;
            }

            //滤镜
            filterBitmap = ImageLoader.getInstance().blur(ApplicationUtil.getContext(), bitmap);

            // The blurred bitmap replaces the cropped one, and the cropped one is recycled only if
            // blur returned a new instance.
            if (filterBitmap == null) {
                return null;
            }
            if (filterBitmap != bitmap) {
                bitmap.recycle();
            }

        } catch (Exception e) {
            LogUtils.t(e);
            return null;
        }
        return filterBitmap;
    }

    /**
     * Passes the result file's absolute path to FileUtil.isDeletable and ignores the returned
     * value. A null result or a null file does nothing.
     */
    public void deleteResultFile(CaptureResult captureResult){
        if (captureResult == null) return;
        if (captureResult.file != null){
            FileUtil.isDeletable(captureResult.file.getAbsolutePath());
        }
    }

    /** 截屏类: 将保存的文件和bitmap信息整合到一起 */
    @Getter
    public class CaptureResult {
        /**
         * True only for results from createVideoFile, whose bitmap is null.
         */
        private final boolean isVideo;
        /**
         * Lombok generates getters for every field but setters only for file and browseItem, so
         * isVideo and bitmap stay fixed after construction.
         */
        @Setter
        private File file;
        private final Bitmap bitmap;
        @Setter
        private VideoUtil.Resolution browseItem;

        /**
         * As an inner class, each instance keeps a reference to the CameraImageProcessor that
         * built it, so outside code needs a processor to construct one.
         */
        public CaptureResult(boolean isVideo, File file, Bitmap bitmap) {
            this.isVideo = isVideo;
            this.file = file;
            this.bitmap = bitmap;
        }

    }

    /**
     * Unlike rotateAndMirror, this ignores the flags. Rotation 0 returns the same instance
     * untouched; any other angle returns a new bitmap and recycles the input.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) return null;
        if (rotation == 0) return bitmap;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        //旋转矩阵
        Matrix m = new Matrix();
        m.setRotate(rotation, bw / 2, bh / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, false);
        if (rotatedBitmap == null) {
            return null;
        }
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }
}
