/*
 * Draws one shared placeholder bitmap, stretched to fill the width by height box after that box
 * has been mapped through a Matrix. The matrix is kept by reference, so a caller that changes it
 * moves or scales the drawing on the next draw. The reported intrinsic size stays the
 * untransformed width and height.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.itemview.BaseItemDrawable;

/**
 * 用于预浏览图片
 */
public class MatrixBitmapDrawable extends BaseItemDrawable {
    /**
     * Decoded once when the class is loaded, then shared by every instance.
     */
    public static Bitmap PREVIEW_BITMAP = BitmapFactory.decodeResource(ApplicationUtil.getResources2(),
            R.drawable.preview_default_bg);

    private Matrix matrix;
    private Paint paint;
    private int width;
    private int height;
    private RectF rect = new RectF();

    public MatrixBitmapDrawable(Matrix matrix, int width, int height) {
        this.matrix = matrix;
        this.width = width;
        this.height = height;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        rect.set(0, 0, width, height);
        // Example: width 100, height 50 and a matrix that scales by 2 then translates by 10 give
        // the rect (10,10,210,110). Because the source rect is null, the whole bitmap is stretched
        // into that rect.
        matrix.mapRect(rect);
        canvas.drawBitmap(PREVIEW_BITMAP, null, rect, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

}
