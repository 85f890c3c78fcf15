/*
 * Turns a wallpaper image file or drawable resource into a bitmap sized for the screen. Files are
 * decoded in two passes: the first reads only the bounds to pick a sample size, and the second
 * decodes the reduced image. processBitmap then fits, stretches, crops or keeps the bitmap
 * according to its FillType, and blurs the result when blurSize is positive. Each scaling helper
 * recycles its input once it has produced a new bitmap, so callers must not reuse the bitmap they
 * passed in.
 */
package com.im.setting.appearance.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.common.util.BitmapUtil;
import com.im.setting.appearance.FillType;
import com.lorrotor.utilities.ImageUtilities;

import java.io.File;

public class WallpaperBitmapUtils {

    /**
     * Derives the ratio from the shorter side only (height for landscape, width otherwise). It
     * then rounds up to a power of two when the ratio is at most 8, and to a multiple of 8 above
     * that. Example: a 3000x4000 image for 1080x2340 gives round(3000 / 1080) = 3, raised to 4; a
     * ratio of 10 becomes 16. A ratio that rounds to 0 or 1 yields 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio;
            if (width > height) {
                heightRatio = Math.round((float) height / reqHeight);
            } else {
                heightRatio = Math.round((float) width / reqWidth);
            }
            inSampleSize = heightRatio;
        }
        if (inSampleSize <= 8) {
            int power = 1;
            while (power < inSampleSize) {
                power *= 2;
            }
            inSampleSize = power;
        } else {
            inSampleSize = (inSampleSize + 7) / 8 * 8;
        }
        return inSampleSize;
    }


    /**
     * Scales down by the smaller of the two ratios so the whole image fits within bounds (used as
     * the width) by height, and never scales up. Example: 2000x1000 into 1000x2000 uses min(0.5,
     * 2) = 0.5 and returns 1000x500.
     */
    private static Bitmap fitToBounds(Bitmap inBitmap, int bounds, int height) {
        int w = inBitmap.getWidth();
        int h = inBitmap.getHeight();
        float scale;

        if (w <= bounds && h <= height) {
            scale = 1;
        } else {
            scale = Math.min((float) bounds / w, (float) height / h);
        }

        float dx = Math.round((bounds - w * scale) * 0.5f);
        float dy = Math.round((height - h * scale) * 0.5f);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        Bitmap bitmap = Bitmap.createBitmap(inBitmap, 0, 0, w, h, matrix, true);

        // createBitmap may return the input itself when nothing changes, so the input is recycled
        // only when a different bitmap came back.
        if (bitmap != inBitmap && !inBitmap.isRecycled()) {
            inBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Scales width and height separately to exactly bounds by height, ignoring aspect ratio and
     * without filtering. Example: 500x1000 to 1080x2340 scales by 2.16 and 2.34.
     */
    private static Bitmap stretchToSize(Bitmap inBitmap, int bounds, int height) {
        int h = inBitmap.getHeight();
        int w = inBitmap.getWidth();

        float scaleX = (float) bounds / w;
        float scaleY = (float) height / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        Bitmap bitmap = Bitmap.createBitmap(inBitmap, 0, 0, w, h, matrix, false);
        if (bitmap != inBitmap && !inBitmap.isRecycled()) {
            inBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Cuts the largest centered region with the target aspect ratio, then scales it to the target.
     * Example: 4000x3000 into 1080x2340 is wider than the target, so the region is 3000 * 1080 /
     * 2340 = 1384 wide and 3000 high, starting at x = (4000 - 1384) / 2 = 1308. The scale is 2340
     * / 3000 = 0.78, giving about 1080x2340.
     */
    private static Bitmap cropToFill(Bitmap inBitmap, int bounds, int height) {
        int w = inBitmap.getWidth();
        int h = inBitmap.getHeight();
        float scale;

        float inBitmapScale = w / (float) h;
        float boundsScale = bounds / (float) height;
        int candidateH;
        int candidateW;

        if (inBitmapScale > boundsScale) {
            candidateW = h * bounds / height;
            candidateH = h;
        } else {
            candidateW = w;
            candidateH = w * height / bounds;
        }

        int xBefClip = w > candidateW ? (w - candidateW) / 2 : 0;
        int yBefClip = h > candidateH ? (h - candidateH) / 2 : 0;

        // The same wider-than-target test as above, written without division: wider sources scale
        // by height, others by width.
        if (w * height > bounds * h) {
            scale = height / (float) h;
        } else {
            scale = bounds / (float) w;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap bitmap = Bitmap.createBitmap(inBitmap, xBefClip, yBefClip, candidateW, candidateH, matrix, true);
        if (bitmap != inBitmap && !inBitmap.isRecycled()) {
            inBitmap.recycle();
        }
        return bitmap;
    }


    /**
     * Returns null when the path is empty, the file is missing or decoding fails; otherwise the
     * decoded bitmap is passed to processBitmap, which may recycle it.
     */
    public static Bitmap loadFileBitmap(int fillType, String filePath, int screenWidth, int screenHeight,
                                        int blurSize) {
        Bitmap originalBitmap = decodeSampledFile(filePath, screenWidth, screenHeight);
        if(originalBitmap == null) return null;
        return processBitmap(fillType, originalBitmap, screenWidth, screenHeight, blurSize);
    }

    /**
     * Renders the resource through BitmapUtil.drawableToBitmap and processes it like a file; no
     * sampling is applied.
     */
    public static Bitmap loadDrawableBitmap(Context context, int fillType, int resId, int screenWidth, int screenHeight,
                                            int blurSize) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap originalBitmap = BitmapUtil.drawableToBitmap(drawable);
        if(originalBitmap == null) return null;
        return processBitmap(fillType, originalBitmap, screenWidth, screenHeight, blurSize);
    }

    /**
     * An unknown fill type gives null, and any exception while scaling is logged and also gives
     * null. TILE returns the bitmap unchanged unless it is larger than the screen in both
     * dimensions, and then crops to fill as FULL does. A blur failure is logged and the unblurred
     * bitmap is returned.
     */
    private static Bitmap processBitmap(int fillType, Bitmap originalBitmap, int screenWidth, int screenHeight, int blurSize) {
        //zero factor
        if(screenWidth == 0) {
            LogUtils.error("BitmapUtils", "BitmapUtils getBitmap() newWidth == 0");
            // Zero sizes are replaced by 1 so the scaling helpers never divide by zero.
            screenWidth = 1;
        }
        if(screenHeight == 0) {
            LogUtils.error("BitmapUtils", "BitmapUtils getBitmap() newHeight == 0");
            screenHeight = 1;
        }

        Bitmap resultBitmap;
        try {
            if (fillType == FillType.FIT) {
                // fit to bounds
                resultBitmap = fitToBounds(originalBitmap, screenWidth, screenHeight);
            } else if (fillType == FillType.STRETCH) {
                // stretch to size
                resultBitmap = stretchToSize(originalBitmap, screenWidth, screenHeight);
            } else if (fillType == FillType.TILE) {
                // keep the original bitmap unless it exceeds the bounds
                resultBitmap = originalBitmap;
                if (originalBitmap.getWidth() > screenWidth && originalBitmap.getHeight() > screenHeight) {
                    resultBitmap = cropToFill(originalBitmap, screenWidth, screenHeight);
                }
            } else if (fillType == FillType.FULL) {
                // crop to fill
                resultBitmap = cropToFill(originalBitmap, screenWidth, screenHeight);
            } else {
                resultBitmap = null;
            }

            if (resultBitmap == null || blurSize <= 0) {
                return resultBitmap;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }

        try {
            // The return value is ignored; the same resultBitmap object is what gets returned.
            ImageUtilities.stackBlurBitmap(resultBitmap, blurSize);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return resultBitmap;
    }

    /**
     * Returns null for an empty path, a missing file or an error while checking the file. The
     * first decodeFile call only fills outWidth and outHeight, which calculateSampleSize needs
     * before the real decode.
     */
    static Bitmap decodeSampledFile(String filePath, int originWidth, int originHeight) {
        if (TextUtils.isEmpty(filePath))
            return null;

        try {
            if (!new File(filePath).exists())
                return null;
        } catch (Exception ex) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, originWidth, originHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

}
