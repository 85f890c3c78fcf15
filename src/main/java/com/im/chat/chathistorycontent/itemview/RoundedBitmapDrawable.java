/*
 * Draws a bitmap scaled and center-cropped to the bounds, clipped to rounded corners, and
 * optionally topped with a translucent circle and a play icon. The byte-array constructor decodes
 * the image with a sample size chosen from the target view size, while the other constructor takes
 * a ready bitmap. In both cases draw paints nothing if no bitmap exists.
 */
package com.im.chat.chathistorycontent.itemview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

/**
 * 带圆角bitmap的Drawable
 */
public class RoundedBitmapDrawable extends BaseItemDrawable {

    private final float cornerRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_6);
    private final int overlaySize = ApplicationUtil.getDimensionInt(R.dimen.dp_20);

    private final Rect overlayBounds = new Rect(0, 0, overlaySize, overlaySize);
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Path clipPath;
    private Paint overlayPaint;
    private final boolean showPlayIcon;


    public RoundedBitmapDrawable(byte[] bytes, int vw, int vh, boolean showPlayIcon) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass reads the image size into options without allocating pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int bw = options.outWidth, bh = options.outHeight;
        this.showPlayIcon = showPlayIcon;
        // 如果图片分辨率过高，需要进行inSampleSize采样
        if (bw > 0 && bh > 0 && vw > 0 && vh > 0) {
            int simpSize = 1;
            // Both divisions are integer divisions. For example, a 1000x800 image for a 300x300
            // view gives max(3, 2) = 3, so inSampleSize becomes 3.
            float scale = Math.max(bw / vw, bh / vh);
            if (scale > 1) {
                simpSize = (int) Math.ceil(scale);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = simpSize;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        initPaints();
    }


    public RoundedBitmapDrawable(Bitmap bitmap, boolean showPlayIcon) {
        this.bitmap = bitmap;
        this.showPlayIcon = showPlayIcon;
        initPaints();
    }


    /**
     * Builds a center-crop matrix. The larger of the two axis ratios makes the bitmap cover the
     * view. The pre-translation is applied in bitmap space before scaling and splits the overflow
     * evenly. For example, a 100x100 view and a 200x100 bitmap give scale 1 and a shift of -50 on
     * x, trimming 50 px per side.
     */
    private Matrix createMatrix(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        Matrix matrix = new Matrix();
        float canvasW = viewWidth, bitmapW = bitmapWidth;
        float canvasH = viewHeight, bitmapH = bitmapHeight;
        float scale = Math.max(canvasW / bitmapW, canvasH / bitmapH);
        matrix.postScale(scale, scale);
        matrix.preTranslate(-(bitmapW - canvasW / scale) / 2, -(bitmapH - canvasH / scale) / 2);
        return matrix;
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        clipPath = new Path();

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, getBounds().right, getBounds().bottom);
        canvas.save();
        // 剪切圆角区域
        clipPath.rewind();
        // The path is reused across draws and rewound first, so only the current bounds' rounded
        // rect is clipped.
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // 绘制圆角bitmap
        Matrix matrix = createMatrix(getBounds().right, getBounds().bottom, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.restore();
        if (!showPlayIcon) {
            return;
        }
        // 绘制播放图标
        overlayPaint.setColor(Color.parseColor("#80000000"));
        // The circle's radius is half the overlay size, and it is centered on the drawable.
        canvas.drawCircle(rect.centerX(), rect.centerY(), overlayBounds.centerX(), overlayPaint);
        Bitmap originIcon = BitmapFactory.decodeResource(
                ApplicationUtil.getResources2(),
                R.drawable.media_video_play_flag
        );
        int targetSize = overlayBounds.width() / 2;
        // The icon is shrunk to half the overlay size only when it is wider than that; a smaller
        // icon is drawn as decoded.
        Bitmap icon = targetSize < originIcon.getWidth() ? Bitmap.createScaledBitmap(originIcon, targetSize, targetSize, true) : null;
        if (icon == null) {
            icon = originIcon;
        }
        overlayPaint.setColor(Color.parseColor("#ffffff"));
        canvas.save();
        canvas.translate((rect.width() - icon.getWidth()) / 2f, (rect.height() - icon.getHeight()) / 2f);
        canvas.drawBitmap(icon, 0, 0, overlayPaint);
        canvas.restore();

    }
}
