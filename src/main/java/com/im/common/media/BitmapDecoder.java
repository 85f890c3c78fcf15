/*
 * Decodes images from streams, resources and file paths into bitmaps, mostly in RGB_565 and
 * downsampled so large pictures fit in memory. The bounds helpers decode headers only. The
 * calculate*SampleSize methods pass those bounds to SampleSizeCalculator, and the *Scaled methods
 * then decode with the sample size it returns. The adaptive methods pick a target size from the
 * screen dimensions and the image's aspect ratio, then retry with coarser sampling while decoding
 * yields null. Out-of-memory errors during decoding are logged and turned into a null result
 * instead of being thrown.
 */
package com.im.common.media;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenlenix.utils.LogUtils;
import com.im.common.media.file.FileUtils2;

import app.util.ScreenUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一些获取Bitmap的方法
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class BitmapDecoder {
    /**
     * Decodes the whole stream in RGB_565, which takes two bytes per pixel instead of four and
     * drops alpha, and returns null on out-of-memory.
     */
    public static Bitmap decodeStream(InputStream is) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            // Rewinds a markable stream to its mark, for example after getStreamBounds has read
            // its header. A reset that fails is only logged, and decoding continues from the
            // current position.
            if (is.markSupported()) {
                is.reset();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        try {
            return BitmapFactory.decodeStream(is, null, mOptions);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
     * filled. They are returned as {width, height}.
     */
    public static int[] getResourceBounds(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Opens the file, reads its bounds and closes the stream in the finally block. A missing file
     * yields {0, 0}.
     */
    public static int[] getFileBounds(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return getStreamBounds(inputStream);
        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Reads the header from the stream, so a caller that wants to decode afterwards needs a fresh
     * or rewound stream, as decodeStreamScaled and decodeStream arrange.
     */
    public static int[] getStreamBounds(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Same header-only read as getResourceBounds, taken from a file path.
     */
    public static int[] getPathBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * A sampleSize of 2 halves each dimension, so a 2000x1000 resource decodes to 1000x500.
     * Returns null on out-of-memory.
     */
    public static Bitmap decodeResourceSampled(Resources res, int resId, int sampleSize) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeResource(res, resId, mOptions);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * 根据目标高宽计算采样率来解析Bitmap
     *
     * @param res       资源
     * @param resId     ID
     * @param reqWidth  目标宽
     * @param reqHeight 目标高
     * @return 采样后的图
     */
    public static Bitmap decodeResourceScaled(Resources res, int resId, int reqWidth, int reqHeight) {
        // Two passes over the resource: bounds first, then the sampled decode.
        int inSampleSize = calculateResourceSampleSize(res, resId, reqWidth, reqHeight);
        return decodeResourceSampled(res, resId, inSampleSize);
    }

    /**
     * 根据目标高宽计算采样率来解析Bitmap
     *
     * @param is        输入流
     * @param reqWidth  目标宽
     * @param reqHeight 目标高
     * @return 采样后的图
     */
    public static Bitmap decodeStreamScaled(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Buffers the entire stream in memory in 8 KB chunks. It must be read twice, once for
        // bounds and once for pixels, and an arbitrary stream cannot be rewound.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            for (int n; (n = is.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            // A read failure returns null before any decoding is attempted.
            return null;
        }
        byte[] data = buffer.toByteArray();
        options.inSampleSize = calculateStreamSampleSize(new ByteArrayInputStream(data), reqWidth, reqHeight);
        try {
            return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * 按指定采样率解析Bitmap
     *
     * @param path       文件路径
     * @param sampleSize 采样率
     * @return 采样后的图
     */
    public static Bitmap decodeFileSampled(String path, int sampleSize) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inSampleSize = sampleSize;
        Bitmap result = null;
        try {
            // An out-of-memory error returns null at once. Any other result, including null from
            // an unreadable file, goes through decodeWithReuse.
            result = BitmapFactory.decodeFile(path, mOptions);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
            return null;
        }

        return decodeWithReuse(result, mOptions, path);
    }

    /**
     * 根据目标高宽计算采样率来解析Bitmap
     *
     * @param path      文件路径
     * @param reqWidth  目标宽
     * @param reqHeight 目标高
     * @return 采样后的图
     */
    public static Bitmap decodeFileScaled(String path, int reqWidth, int reqHeight) {
        int inSampleSize = calculateFileSampleSize(path, reqWidth, reqHeight);
        return decodeFileSampled(path, inSampleSize);
    }

    /**
     * TargetApi(11) marks the use of Options.inBitmap, which appeared in API level 11. If the
     * options carry a reuse bitmap that the decoder did not return, it is recycled and cleared so
     * the retry cannot decode into it. If the first decode produced null, the path is decoded once
     * more with the same options, and an out-of-memory error then yields null.
     */
    @TargetApi(11)
    private static Bitmap decodeWithReuse(Bitmap decodeResult, BitmapFactory.Options mOptions, String path) {
        Bitmap inBitmap = mOptions.inBitmap;
        if (decodeResult != inBitmap && inBitmap != null) {
            inBitmap.recycle();
            mOptions.inBitmap = null;
        }
        if (decodeResult == null) {
            try {
                decodeResult = BitmapFactory.decodeFile(path, mOptions);
            } catch (OutOfMemoryError e) {
                LogUtils.logException(e);
            }
        }
        return decodeResult;
    }

    /**
     * Like decodeFileSampled, but with a pixel format chosen by the caller; a null config falls
     * back to RGB_565.
     */
    public static Bitmap decodeFileWithConfig(String path, int sampleSize, Bitmap.Config config) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();

        if (config != null) {
            mOptions.inPreferredConfig = config;
        } else {
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        mOptions.inSampleSize = sampleSize;
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(path, mOptions);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
            return null;
        }

        return decodeWithReuse(result, mOptions, path);
    }

    /**
     * 用此方法解析图片大小是尽量小的
     */
    public static Bitmap decodeFileAdaptive(String path) {
        // Delegates with sample-size adjustment turned on.
        return decodeFileAdaptiveOptional(path, true);
    }

    /**
     * 用此方法解析图片大小是尽量小的
     *
     * @param adjustSampleSize 是否调整采样率
     */
    public static Bitmap decodeFileAdaptiveOptional(String path, boolean adjustSampleSize) {
        // Target sizes are indexed by selectTargetSize: 0 for wide images, 1 for tall ones, 2
        // otherwise. On a 1080x1920 screen they are 2160x1920, 1080x3840 and 1527x2714, since the
        // int cast truncates 1527.12 and 2714.88.
        final int[][] sizes = new int[][]{
                // 宽 > 高的情形 大图
                new int[]{ScreenUtil.screenWidth * 2, ScreenUtil.screenHeight},
                // 宽 < 高的情形 长图
                new int[]{ScreenUtil.screenWidth, ScreenUtil.screenHeight * 2},
                // 不确定的情, 中等
                new int[]{(int) (ScreenUtil.screenWidth * 1.414), (int) (ScreenUtil.screenHeight * 1.414)},
        };
        // 选用合适的目标大小
        final int[] bounds = BitmapDecoder.getPathBounds(path);
        // A threshold of 5 gives a 5000x800 image (ratio 6.25) the wide target and an 800x5000
        // image the tall one. A 3000x2000 image (ratio 1.5) gets the middle size.
        final int[] targetSize = BitmapDecoder.selectTargetSize(bounds, sizes, 5);
        final int pathWidth = bounds[0];
        final int pathHeight = bounds[1];
        int sampleSize = SampleSizeCalculator.calculateInSampleSize(pathWidth, pathHeight, targetSize[0], targetSize[1]);
        if (adjustSampleSize) {
            sampleSize = SampleSizeCalculator.adjustSampleSize(sampleSize, pathWidth, pathHeight);
        }
        Bitmap bitmap = BitmapDecoder.decodeFileSampled(path, sampleSize);
        // Each null decode retries with the sample size one larger, at most five more times.
        // Starting at 2, the attempts use 3, 4, 5, 6 and 7, and null is returned if all of them
        // fail.
        for (int i = 5; bitmap == null && i > 0; i -= 1) {
            // 降采样
            bitmap = BitmapDecoder.decodeFileSampled(path, ++sampleSize);
        }
        return bitmap;
    }

    /**
     * Same target selection and retry as decodeFileAdaptiveOptional, but decoding through
     * decodeFileWithConfig so the chosen pixel format is kept on every attempt.
     */
    public static Bitmap decodeFileAdaptiveWithConfig(String path, boolean adjustSampleSize, Bitmap.Config config) {
        final int[][] sizes = new int[][]{
                // 宽 > 高的情形 大图
                new int[]{ScreenUtil.screenWidth * 2, ScreenUtil.screenHeight},
                // 宽 < 高的情形 长图
                new int[]{ScreenUtil.screenWidth, ScreenUtil.screenHeight * 2},
                // 不确定的情, 中等
                new int[]{(int) (ScreenUtil.screenWidth * 1.414), (int) (ScreenUtil.screenHeight * 1.414)},
        };
        // 选用合适的目标大小
        final int[] bounds = BitmapDecoder.getPathBounds(path);
        final int[] targetSize = BitmapDecoder.selectTargetSize(bounds, sizes, 5);
        final int pathWidth = bounds[0];
        final int pathHeight = bounds[1];
        int sampleSize = SampleSizeCalculator.calculateInSampleSize(pathWidth, pathHeight, targetSize[0], targetSize[1]);
        if (adjustSampleSize) {
            sampleSize = SampleSizeCalculator.adjustSampleSize(sampleSize, pathWidth, pathHeight);
        }
        Bitmap bitmap = BitmapDecoder.decodeFileWithConfig(path, sampleSize, config);
        for (int i = 5; bitmap == null && i > 0; i -= 1) {
            // 降采样
            bitmap = BitmapDecoder.decodeFileWithConfig(path, ++sampleSize, config);
        }
        return bitmap;
    }

    /**
     * 保存缩略图至指定路径
     *
     * @param path          视频的路径
     * @param thumbnailPath 缩略图的路径
     * @return 是否已存在或已保存成功
     */
    public static boolean saveVideoThumbnail(String path, String thumbnailPath) {
        // An existing thumbnail file counts as success and is not regenerated.
        if (!FileUtils2.fileExists(thumbnailPath)) {
            // MINI_KIND asks the platform for a reduced-size frame. A null bitmap, for example
            // from an unreadable video, is the only case that returns false.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                FileUtils2.saveBitmapJpeg(bitmap, thumbnailPath, true);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Header-only read of the resource followed by the shared sample-size rule. The three
     * calculate methods differ only in where the bounds come from.
     */
    public static int calculateResourceSampleSize(Resources res, int resId, int reqWidth, int reqHeight) {
        int[] bounds = getResourceBounds(res, resId);
        return SampleSizeCalculator.calculateInSampleSize(bounds[0], bounds[1], reqWidth, reqHeight);
    }

    public static int calculateStreamSampleSize(InputStream is, int reqWidth, int reqHeight) {
        int[] bounds = getStreamBounds(is);
        return SampleSizeCalculator.calculateInSampleSize(bounds[0], bounds[1], reqWidth, reqHeight);
    }

    public static int calculateFileSampleSize(String path, int reqWidth, int reqHeight) {
        int[] bounds = getPathBounds(path);
        return SampleSizeCalculator.calculateInSampleSize(bounds[0], bounds[1], reqWidth, reqHeight);
    }

    /**
     * 从一组图片大小中选择目标图片大小，宽/高比例达到门限时选用大图或长图，否则选用中等大小
     *
     * @param bounds    原图大小
     * @param sizes     目标图片大小
     * @param threshold 门限比例因子
     * @return 合适的目标图片大小
     */
    private static int[] selectTargetSize(int[] bounds, int[][] sizes, float threshold) {
        // A zero dimension makes both factors 0, because one ratio is forced to 0 and the other
        // divides 0 by a side. Images of unknown size therefore fall to the middle target.
        final float wfactor = (0 == bounds[1]) ? 0 : bounds[0] / (float) bounds[1];
        final float hfactor = (0 == bounds[0]) ? 0 : bounds[1] / (float) bounds[0];
        // The width ratio is tested first, though with a threshold above 1 both ratios can never
        // reach it at once.
        if (wfactor >= threshold) {
            return sizes[0];
        } else if (hfactor >= threshold) {
            return sizes[1];
        } else {
            return sizes[2];
        }
    }
}
