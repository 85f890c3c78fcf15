/*
 * Bitmap helpers for the image browser: they decode a file at a bounded size with its EXIF
 * rotation applied, cut out the part of a large file that a crop rectangle covers on screen, and
 * rotate, scale or threshold bitmaps. decodeCroppedRegion drives the main path. getMappedCorners
 * locates the displayed image, and minCornerDistance turns the crop rectangle into edge margins.
 * The margins are scaled to file pixels and remapped by readExifRotation, BitmapRegionDecoder
 * reads that region, and renderWithTransform rotates and scales it to the final size. Several
 * methods recycle the bitmap they are given, so callers must stop using the input once the result
 * is returned.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils2 {

    /**
     * 将Bitmap映射成二值图。
     * 返回的bitmap，新图。
     */
    public static Bitmap binarize(Bitmap bitmap) {

        // Works on a mutable copy with the same config, so the input bitmap is left as it is and
        // is not recycled.
        Bitmap reBitmap = bitmap.copy(bitmap.getConfig(), true);

        final int width = reBitmap.getWidth();
        final int height = reBitmap.getHeight();

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int pixel = reBitmap.getPixel(x, y);

                // Alpha is ignored and each output pixel is opaque black or white. For example,
                // RGB (200,150,100) averages 150 and turns white, while (128,128,128) averages
                // exactly 128 and turns black because the test is strictly greater than.
                int avg = (Color.red(pixel)
                        + Color.green(pixel) + Color.blue(pixel)) / 3;
                // 平均值大于128为白，否则为黑
                int newPixel;
                if (avg > 128) {
                    newPixel = Color.WHITE;
                } else {
                    newPixel = Color.BLACK;
                }

                // Set the new pixel value
                reBitmap.setPixel(x, y, newPixel);
            }
        }
        return reBitmap;
    }

    /**
     * 返回旋转后的Bitmap,生成新的bitmap。
     * 会回收源bitmap。
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle) {
        // Rotating about the bitmap centre leaves the image partly outside the new canvas, so the
        // translation worked out below moves the rotated image back into view.
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, (float) src.getWidth() / 2,
                (float) src.getHeight() / 2);
        float translateX = 0;
        float translateY = 0;
        // The target spot for the source's top-left corner depends on the angle. After a 90°
        // clockwise turn it sits at the right end of the top edge, (height, 0) in the new canvas;
        // for 270° it sits at (0, width), and for 180° at (width, height). Other angles get no
        // target offset.
        if (angle == 90) {
            translateX = src.getHeight();
            translateY = 0;
        } else if (angle == 270) {
            translateX = 0;
            translateY = src.getWidth();
        } else if (angle == 180) {
            translateX = src.getWidth();
            translateY = src.getHeight();
        } else {
            translateX = 0;
            translateY = 0;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        // values[2] and values[5] are where the source origin lands under the centre rotation, and
        // the post-translate moves it by the difference to the target spot. Example: a 400x200
        // source rotated 90° about (200,100) sends the origin to (300,-100), so it shifts by
        // (-100,100) to reach (200,0).
        float targetX = values[2];
        float targetY = values[5];
        matrix.postTranslate(translateX - targetX, translateY - targetY);
        boolean swapSides = angle == 90 || angle == 270;
        // Angles other than 90 and 270 keep the source dimensions, and the output is ARGB_8888
        // whatever the source config. The source is recycled after drawing.
        Bitmap rotate = Bitmap.createBitmap(swapSides ? src.getHeight() : src.getWidth(),
                swapSides ? src.getWidth() : src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(rotate);
        canvas.drawBitmap(src, matrix, paint);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return rotate;
    }

    /**
     * 原始bitmap的四个角经过matrix translation后到达的点（返回4个点，按照左上，右上，左下，右下顺序）。
     *
     * @return 返回4个点，按照左上，右上，左下，右下顺序
     */
    public static List<PointF> getMappedCorners(Bitmap src, Matrix matrix) {

        float[] values = new float[9];
        matrix.getValues(values);
        // Only the affine entries are used, and the perspective values 6 to 8 are ignored: x' =
        // v0*x + v1*y + v2 and y' = v3*x + v4*y + v5. Example: scale 2 plus translate (10,20) on a
        // 100x50 bitmap gives (10,20), (210,20), (10,120), (210,120).
        float x00 = values[0] * 0 + values[1] * 0 + values[2];// left,top,*左上*
        float y00 = values[3] * 0 + values[4] * 0 + values[5];

        float x10 = values[0] * src.getWidth() + values[1] * 0 + values[2];// right,top*右上
        float y10 = values[3] * src.getWidth() + values[4] * 0 + values[5];

        float x01 = values[0] * 0 + values[1] * src.getHeight() + values[2];// left,bottom,*左下*
        float y01 = values[3] * 0 + values[4] * src.getHeight() + values[5];

        float x11 = values[0] * src.getWidth() + values[1] * src.getHeight() + values[2];// right,bottom,*右下*
        float y11 = values[3] * src.getWidth() + values[4] * src.getHeight() + values[5];

        List<PointF> listMappedPoints = new ArrayList<PointF>();
        listMappedPoints.add(new PointF(x00, y00));// 左上
        listMappedPoints.add(new PointF(x10, y10));// 右上
        listMappedPoints.add(new PointF(x01, y01));// 左下
        listMappedPoints.add(new PointF(x11, y11));// 右下

        return listMappedPoints;
    }

    /**
     * 图片旋转角度。
     * （逆时针的情况是360-返回值）。
     *
     * @param pathName 本地路径。
     */
    public static int readExifRotation(String pathName) {
        // Normal, mirrored, transposed and unknown orientations fall back to 0, as does any
        // exception (which is logged), so callers only ever see 0, 90, 180 or 270.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(pathName);
            // 获取图片的旋转角度，有的图片是侧的
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:// 需要顺时针旋转90度，返回 90
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:// 需要顺时针旋转180，返回 180
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:// 需要顺时针旋转270度，返回 270
                    degree = 270;
                    break;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return degree;
    }

    /**
     * Calculate the distance between a point and a line segment.
     *
     * @param p  The point
     * @param l0 first end of the segment
     * @param l1 second end of the segment
     * @return the distance
     */
    public static float pointToLineDistance(PointF p, PointF l0, PointF l1) {

        float d = distance(l0, l1); // 两点间距离
        float a = distance(l0, p);
        float b = distance(l1, p);

        // A point lying on either end of the segment is at distance 0.
        if (a <= 0.000001f || b <= 0.000001f) {
            return 0;
        }
        // A segment of near-zero length acts as a single point, so the distance to l0 is returned;
        // this also keeps the division by d at the end away from zero.
        if (d <= 0.000001) {
            return a;
        }
        // If a² reaches d² + b², the angle at l1 is right or obtuse, so the nearest point of the
        // segment is l1 itself and b is returned; the next check mirrors this for l0. Example: l0
        // (0,0), l1 (10,0), p (13,4) gives a² = 185 ≥ 100 + 25, so the result is b = 5.
        if (a * a >= d * d + b * b) {
            return b;
        }
        if (b * b >= d * d + a * a) {
            return a;
        }

        // Otherwise the foot of the perpendicular falls inside the segment, and the distance is
        // the triangle's height: twice its Heron area over the base d. Example: l0 (0,0), l1
        // (6,0), p (3,4) gives a = b = 5, half perimeter 8, area √(8·2·3·3) = 12, and height 24/6
        // = 4.
        float p0 = (d + a + b) / 2;// 半周长
        double s = Math.sqrt(p0 * (p0 - d) * (p0 - a) * (p0 - b));// 海伦公式求面积

        return (float) (2 * s / d);// 返回点到线的距离（利用三角形面积公式求高）
    }

    //两点间距离
    public static float distance(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
    }

    /**
     * 两点连线到原始矩形里四个点距离最小那个。
     */
    private static float minCornerDistance(PointF point1, PointF point2, RectF rectF) {
        // The result is how close the segment between two mapped image corners comes to any corner
        // of the crop rectangle; decodeCroppedRegion uses it as the gap between one displayed
        // image edge and the crop window.
        PointF cornerLeftTop = new PointF(rectF.left, rectF.top);
        PointF cornerRightTop = new PointF(rectF.right, rectF.top);

        PointF cornerLeftBottom = new PointF(rectF.left, rectF.bottom);
        PointF cornerRightBottom = new PointF(rectF.right, rectF.bottom);

        float corner1Left = BitmapUtils2.pointToLineDistance(cornerLeftTop, point1, point2);
        float corner2Right = BitmapUtils2.pointToLineDistance(cornerRightTop, point1, point2);

        float corner3LeftBottom = BitmapUtils2.pointToLineDistance(cornerLeftBottom, point1, point2);
        float corner4RightBottom = BitmapUtils2.pointToLineDistance(cornerRightBottom, point1, point2);

        float distanceForSort1 = corner1Left > corner2Right ? corner2Right : corner1Left;
        float distanceForSort2 = corner3LeftBottom > corner4RightBottom ? corner4RightBottom : corner3LeftBottom;

        float distanceForSort = distanceForSort1 > distanceForSort2 ? distanceForSort2 : distanceForSort1;

        return distanceForSort;
    }


    /**
     * 根据区域坐标。剪切大图，首先会计算原始矩阵变换到的四个点坐标。
     * <p>
     * 该方法会做图片旋转，不通用。
     */
    public static Bitmap decodeCroppedRegion(Bitmap bitmapSrc, Matrix transformationMatrix,
                                             RectF rectCrop, String filePath,
                                             int parseLongSize, float angleWillRotate,
                                             float detailRotationPic, float detailScaleX, float detailScaleY) {
        // The source bitmap is only read for its size and the matrix mapping here; it is not
        // recycled by this method.
        if (bitmapSrc == null || bitmapSrc.isRecycled()
                || transformationMatrix == null
                || rectCrop == null || filePath == null) {
            return null;
        }
        try {
            // 不加载Bitmap到内存中
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only decode fills outWidth and outHeight with the stored size of the
            // file, before any EXIF rotation, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;


            // Corners come back as top-left, top-right, bottom-left, bottom-right, so the lengths
            // 0→1 and 0→2 below are the displayed width and height. They include the matrix scale
            // and are unaffected by any rotation in it.
            List<PointF> mappedCorners = getMappedCorners(bitmapSrc, transformationMatrix);
            if (mappedCorners == null || mappedCorners.size() < 4)
                return null;
            // 左上，右上，左下，右下
            float displayedWidth = distance(mappedCorners.get(0), mappedCorners.get(1));
            float displayedHeight = distance(mappedCorners.get(0), mappedCorners.get(2));

            // 原图拍摄方向,有的图片是侧的
            int exifRotation = readExifRotation(filePath);

            // This is file pixels per screen pixel. The stored width runs along the displayed
            // height when EXIF says the photo is turned 90 or 270 degrees. Example: a
            // 4000-pixel-wide file shown 1000 pixels wide with no EXIF rotation gives 4.
            float fileToScreenRatio = 0;
            if (exifRotation % 360 == 90 || exifRotation % 360 == 270) {
                fileToScreenRatio = imageWidth * 1.0f / displayedHeight;
            } else {
                fileToScreenRatio = imageWidth * 1.0f / displayedWidth;
            }

            // Each margin is the distance from one displayed edge (left: corners 0–2, top: 0–1,
            // right: 1–3, bottom: 3–2) to the nearest crop corner, which is how much of the image
            // the crop window cuts away on that side.
            float leftMargin = minCornerDistance(mappedCorners.get(0), mappedCorners.get(2), rectCrop);
            float topMargin = minCornerDistance(mappedCorners.get(0), mappedCorners.get(1), rectCrop);
            float rightMargin = minCornerDistance(mappedCorners.get(1), mappedCorners.get(3), rectCrop);
            float bottomMargin = minCornerDistance(mappedCorners.get(3), mappedCorners.get(2), rectCrop);


            // 上下左右，裁剪的长度。
            Rect detailRect = null;
            // 还原原始大图，需要裁剪的范围。**
            if (exifRotation % 360 == 0) {
                // Margins are scaled to file pixels and the file edges are inset by them. Screen
                // sides map onto different file sides for each EXIF rotation; at 90, for example,
                // the screen top becomes the file's left. Example: ratio 4 with left margin 50 and
                // right margin 25 on a 4000-wide file gives left 200 and right 3900.
                // readExifRotation returns only 0, 90, 180 or 270, so one branch always sets
                // detailRect.
                detailRect = new Rect(
                        (int) (leftMargin * fileToScreenRatio),
                        (int) (topMargin * fileToScreenRatio),
                        (int) (imageWidth - rightMargin * fileToScreenRatio),
                        (int) (imageHeight - bottomMargin * fileToScreenRatio));
            } else if (exifRotation % 360 == 90) {
                detailRect = new Rect(
                        (int) (topMargin * fileToScreenRatio),
                        (int) (rightMargin * fileToScreenRatio),
                        (int) (imageWidth - bottomMargin * fileToScreenRatio),
                        (int) (imageHeight - leftMargin * fileToScreenRatio));
            } else if (exifRotation % 360 == 180) {
                detailRect = new Rect(
                        (int) (rightMargin * fileToScreenRatio),
                        (int) (bottomMargin * fileToScreenRatio),
                        (int) (imageWidth - leftMargin * fileToScreenRatio),
                        (int) (imageHeight - topMargin * fileToScreenRatio));
            } else if (exifRotation % 360 == 270) {
                detailRect = new Rect(
                        (int) (bottomMargin * fileToScreenRatio),
                        (int) (leftMargin * fileToScreenRatio),
                        (int) (imageWidth - topMargin * fileToScreenRatio),
                        (int) (imageHeight - rightMargin * fileToScreenRatio));
            }

            // 取裁剪区域较长的一边计算采样率。
            int compareW = Math.abs(detailRect.right - detailRect.left);
            int compareH = Math.abs(detailRect.bottom - detailRect.top);

            // The sample size is the integer part of the region's longer side over parseLongSize,
            // and never less than 1. Example: a 3000x2000 region with parseLongSize 1080 gives
            // 2.77, so 2; a region shorter than parseLongSize gives 0, which is raised to 1.
            int cropToLimitRatio = 0;// 图片长度/必须长度，据此计算出inSampleSize
            if (compareW > compareH) {
                cropToLimitRatio = (int) (compareW * 1.0f / parseLongSize);
            } else {
                cropToLimitRatio = (int) (compareH * 1.0f / parseLongSize);
            }

            // 采样率至少为1。
            int useSampleSize = cropToLimitRatio;
            if (useSampleSize < 1)
                useSampleSize = 1;

            // The decoder is recycled in finally so it is released even when decodeRegion throws;
            // the outer catch then logs the exception and returns null.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, false);

            BitmapFactory.Options regionOptions = new BitmapFactory.Options();
            regionOptions.inJustDecodeBounds = false;
            regionOptions.inSampleSize = useSampleSize;
            // 裁剪大图对应小图区域（可能仍然很大）
            Bitmap bitmapPart;
            try {
                bitmapPart = decoder.decodeRegion(detailRect, regionOptions);
            } finally {
                decoder.recycle();
            }


            // 取景框宽度(还原到大图).
            float rectDraw_width = rectCrop.width() * fileToScreenRatio;
            // 最后需要展示的Bitmap宽度。
            int targetBitmapWidth = (int) (rectDraw_width / useSampleSize);
            // 取景框高度(还原到大图).
            float rectDraw_height = rectCrop.height() * fileToScreenRatio;
            // 最后需要展示的Bitmap高度。
            int targetBitmapHeight = (int) (rectDraw_height / useSampleSize);

            // 照片是侧的，交换目标宽高。
            if (exifRotation % 360 == 90 || exifRotation % 360 == 270) {
                // For sideways files the crop's screen height runs along the file's width, so the
                // target width and height swap. Example: a 300x400 crop at ratio 4 and sample 2
                // gives 600x800, or 800x600 when EXIF is 90 or 270.
                rectDraw_width = rectCrop.height() * fileToScreenRatio;
                // 最后需要展示的Bitmap宽度。
                targetBitmapWidth = (int) (rectDraw_width / useSampleSize);
                // 取景框高度(还原到大图).
                rectDraw_height = rectCrop.width() * fileToScreenRatio;
                // 最后需要展示的Bitmap高度。
                targetBitmapHeight = (int) (rectDraw_height / useSampleSize);
            }

            // 根据角度和视图，旋转图片。
            return renderWithTransform(bitmapPart, angleWillRotate, detailRotationPic, exifRotation, targetBitmapWidth, targetBitmapHeight, detailScaleX, detailScaleY);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }


    /**
     * 使用指定的长边大小，对图片做采样。
     */
    public static Bitmap decodeSampled(String filepath, int long_side_size) {
        // Same as decodeSampledBitmap with no thresholding.
        return decodeSampledBitmap(filepath, long_side_size, false);
    }


    /**
     * 对图片做采样，长边不超过指定大小，并按EXIF方向旋转，可选二值化。
     *
     * @param large_side_size 要求长边必须为多大
     */
    public static Bitmap decodeSampledBitmap(String filepath, int large_side_size, boolean b_binarize) {

        // Returns null for an empty path, a missing or non-regular file, a size of zero or less,
        // or any failure during decoding, which is logged.
        if (TextUtils.isEmpty(filepath))
            return null;
        File file = new File(filepath);
        if (!file.exists() || !file.isFile() || large_side_size <= 0)
            return null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 此时返回的bitmap为null,但options中的宽度和高度被赋值
            BitmapFactory.decodeFile(filepath, options);
            // 获取图片的原始宽高
            int pic_height = options.outHeight;
            int pic_width = options.outWidth;
            // 原图的大边
            int pic_long_side = pic_height > pic_width ? pic_height : pic_width;

            // 用原图的大边除以目标大边,就是要缩放的比例.
            float sampleRatio = ((float) (pic_long_side * 1)) / large_side_size;
            // inJustDecodeBounds设置为false,表示要把图片解析到内存当中
            options.inJustDecodeBounds = false;
            // The integer part of the long side over the limit becomes the sample size, raised to
            // 1 when the file already fits. Because the decoded bitmap can still be larger than
            // large_side_size, the block below zooms it by the limit over its longer side.
            // Example: a 4000x3000 file with limit 1080 gives ratio 3.70 and inSampleSize 3.
            options.inSampleSize = (int) sampleRatio;
            if (options.inSampleSize < 1) {// 防止为0
                options.inSampleSize = 1;
            }
            Bitmap reBitmap = BitmapFactory.decodeFile(filepath, options);

            {
                // 图片压缩，防止采样后的开方边长仍大于最长边规定
                if (reBitmap.getWidth() > large_side_size || reBitmap.getHeight() > large_side_size) {
                    // rate is below 1 here because one side exceeds the limit, so zoomBitmap
                    // really scales the bitmap and recycles the decoded one.
                    float rate = large_side_size * 1.0f / (reBitmap.getWidth() > reBitmap.getHeight() ? reBitmap.getWidth() : reBitmap.getHeight());
                    reBitmap = BitmapUtils2.zoomBitmap(reBitmap, rate);
                }
            }

            // 按EXIF方向旋转
            int rotation = readExifRotation(filepath);
            // Rotation comes after the size reduction, and a 90° turn only swaps sides, so the
            // long-side bound still holds; rotate recycles the unrotated bitmap, and thresholding
            // runs last on the rotated result.
            if (rotation % 360 != 0) {
                reBitmap = rotate(reBitmap, rotation);
            }
            if (b_binarize) {
                return binarize(reBitmap);
            } else {
                return reBitmap;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    /**
     * 中心点缩放bitmap。
     * 会回收原始bitmap。
     */
    public static Bitmap scaleCentered(Bitmap bitmap_2d, float scaleX, float scaleY) {
        if (bitmap_2d == null)
            return bitmap_2d;
        Matrix matrix = new Matrix();
        // The centre uses integer halves of the width and height. Bitmap.createBitmap renders
        // through the matrix into a bitmap sized to the transformed bounds, with filtering on.
        // Example: scale (2, 0.5) on a 100x80 bitmap yields about 200x40. A null input comes back
        // as null; otherwise the input is recycled.
        matrix.postTranslate(-bitmap_2d.getWidth() / 2, -bitmap_2d.getHeight() / 2);// 缩放前将图片移动至中心点
        matrix.postScale(scaleX, scaleY);// 缩放
        matrix.postTranslate(bitmap_2d.getWidth() / 2, bitmap_2d.getHeight() / 2);// 缩放后再次移动
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap_2d, 0, 0, bitmap_2d.getWidth(), bitmap_2d.getHeight(), matrix, true);
        if (!bitmap_2d.isRecycled())
            bitmap_2d.recycle();
        return scaledBitmap;
    }

    /**
     * 根据照片排列方向，和用户输入的图片信息配置，重做图片，返回裁剪后，Bitmap图片。
     * 生成新图时会回收传入的Bitmap。
     */
    public static Bitmap renderWithTransform(Bitmap bitmap_2d, float detailRotationPic, float contollerRotationPic,
                                             int exifRotation, int widthTarget, int heightTarget,
                                             float detailScaleX, float detailScaleY) {
        // With no rotation of any kind and both scales at 1, the input is returned unchanged and
        // not recycled. Otherwise every intermediate bitmap is recycled and a new one of the
        // target size is returned.
        if (bitmap_2d == null)
            return bitmap_2d;
        if ((contollerRotationPic % 360 != 0 || detailRotationPic % 360 != 0 || detailScaleX != 1f || detailScaleY != 1f || exifRotation % 360 != 0)) {

            // Scaling runs before the rotation. When the controller rotation is 90 or 270, the X
            // and Y factors are exchanged, because after that turn the bitmap's x axis lies along
            // the screen's y axis.
            if (detailScaleX != 1f || detailScaleY != 1f) {
                // 缩放图片。
                if (contollerRotationPic % 360 == 90 || contollerRotationPic % 360 == 270) {
                    bitmap_2d = scaleCentered(bitmap_2d, detailScaleY, detailScaleX);
                } else {
                    bitmap_2d = scaleCentered(bitmap_2d, detailScaleX, detailScaleY);
                }
            }

            // All three angles are summed into one rotation about the bitmap centre, and then that
            // centre is moved onto the centre of the target size. Integer division truncates both
            // halves, so odd sizes can shift the image by up to half a pixel.
            Matrix matrix = new Matrix();
            // 2D图片旋转。
            matrix.postRotate(detailRotationPic + contollerRotationPic + exifRotation, bitmap_2d.getWidth() / 2,
                    bitmap_2d.getHeight() / 2);
            matrix.postTranslate(widthTarget / 2 - bitmap_2d.getWidth() / 2, heightTarget / 2 - bitmap_2d.getHeight() / 2);

            int destWidth, destHeight;
            int exifRotationDisplayed = exifRotation % 360;
            if (exifRotationDisplayed == 90 || exifRotationDisplayed == 270) {
                // With EXIF 90 or 270 the canvas is the target size with its sides swapped, so the
                // centre is moved by half the side difference to the swapped canvas centre.
                // Example: targets 800x600 give w2h 200 and a shift of (-100, 100), moving the
                // centre from (400, 300) to (300, 400), the middle of a 600x800 canvas.
                int w2h = (widthTarget > heightTarget ? widthTarget : heightTarget) - (widthTarget > heightTarget ? heightTarget : widthTarget);
                float negHalfDiff = -1f * (w2h / 2);
                if (widthTarget > heightTarget) {
                    matrix.postTranslate(negHalfDiff, w2h / 2);
                } else {
                    matrix.postTranslate(w2h / 2, negHalfDiff);
                }
                destWidth = heightTarget;
                destHeight = widthTarget;
            } else {
                destWidth = widthTarget;
                destHeight = heightTarget;
            }
            {
                // The output keeps the config of the possibly scaled input and is drawn with
                // bitmap filtering; the input is recycled once it has been drawn.
                Bitmap rotatedBitmap = Bitmap.createBitmap(destWidth, destHeight, bitmap_2d.getConfig());
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                Canvas canvas = new Canvas(rotatedBitmap);

                canvas.drawBitmap(bitmap_2d, matrix, paint);
                if (!bitmap_2d.isRecycled()) {// 回收之前的图片。
                    bitmap_2d.recycle();
                }
                bitmap_2d = rotatedBitmap;
            }
        }
        return bitmap_2d;
    }

    public static Bitmap rotate(Bitmap bitmap_2d, int exifRotation) {
        // The output size comes from createBitmap's transformed bounds, so any angle gives a
        // bitmap sized to the rotated image. An angle that is 0 modulo 360 returns the input
        // unrecycled; otherwise the input is recycled.
        if (bitmap_2d == null || exifRotation % 360 == 0)
            return bitmap_2d;
        Matrix matrix = new Matrix();
        matrix.postRotate(exifRotation);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap_2d, 0, 0, bitmap_2d.getWidth(), bitmap_2d.getHeight(), matrix, true);
        if (!bitmap_2d.isRecycled())
            bitmap_2d.recycle();
        return scaledBitmap;
    }


    /**
     * @param ratio 按照当前比例缩小图片，如传值0.8，图片就缩为原来的0.8
     */
    public static Bitmap zoomBitmap(Bitmap zoomBitmap, float ratio) {
        // This always recycles the source when it actually zooms; ratios outside (0,1) return the
        // same bitmap, unrecycled.
        return zoomBitmapRecycle(zoomBitmap, ratio, true);
    }

    /**
     * 按比例缩放，图片宽度和高度同比例。
     * 仅在0<ratio<1时缩小图片，否则原样返回。
     *
     * @param zoomBitmap 将要缩放的bitmap
     * @param ratio      缩放比例，注意不要大于等于1
     * @return 缩放后返回新的bitmap
     */
    public static Bitmap zoomBitmapRecycle(Bitmap zoomBitmap, float ratio, boolean destroySrc) {
        // Ratios of 1 or more, and ratios of 0 or less, return the input untouched and unrecycled
        // even when destroySrc is true. Example: 0.5 on a 1000x800 bitmap gives 500x400, and the
        // source is recycled only when destroySrc is set.
        if (zoomBitmap == null || ratio <= 0 || ratio >= 1) {
            return zoomBitmap;
        }
        Matrix matrix = new Matrix();

        matrix.postScale(ratio, ratio, zoomBitmap.getWidth() / 2, zoomBitmap.getHeight() / 2);// 缩放中心点
        Bitmap afterBitmap = Bitmap.createBitmap(zoomBitmap, 0, 0, zoomBitmap.getWidth(), zoomBitmap.getHeight(), matrix, true);
        if (destroySrc) {
            if (!zoomBitmap.isRecycled()) {
                zoomBitmap.recycle();
            }
        }
        return afterBitmap;
    }

    /**
     * @param src_bitmap      原始图片
     * @param long_side_limit 需要把图片稀疏化的长边长度限制，不在这个范围内都需要压缩处理
     * @param callback        结果回调
     */
    public static void scaleBitmapAsync(final Bitmap src_bitmap, final int long_side_limit, final BitmapCallback callback) {
        // A null bitmap returns without calling the callback at all.
        if (src_bitmap == null) {
            return;
        }
        int src_long_side;// 图片高度,宽度中最大的一边
        if (src_bitmap.getWidth() > src_bitmap.getHeight()) {
            src_long_side = src_bitmap.getWidth();
        } else {
            src_long_side = src_bitmap.getHeight();
        }
        // A bitmap within the limit is passed back as is, synchronously on the caller's thread.
        // Larger ones are shrunk inside a TaskRunner task, the callback is invoked from that task,
        // and the source is recycled. Example: 2160x1000 with limit 1080 is zoomed by 0.5 to
        // 1080x500.
        if (src_long_side > long_side_limit) {// 图片的最长边已经超过了限定值，需要对其进行压缩
            TaskRunner.execute(new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        // 压缩后再获取一次bitmap
                        Bitmap scaleBitmap = zoomBitmapRecycle(src_bitmap, long_side_limit * 1.0f / src_long_side, true);
                        if (scaleBitmap != null) {
                            callback.onSuccess(scaleBitmap);
                            return;
                        }
                        callback.onFailed(new Exception("Scale converting failed"));
                    } catch (Exception e) {
                        callback.onFailed(e);
                    }
                }
            });
        } else {// 未超过限定值，不需要压缩
            callback.onSuccess(src_bitmap);
        }
    }

    /**
     * 缩放结果回调。
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(Exception e);
    }
}
