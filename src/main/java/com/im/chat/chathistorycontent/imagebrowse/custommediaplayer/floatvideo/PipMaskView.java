/*
 * Covers its whole area with a translucent dark fill and draws a left or right arrow bitmap
 * centred on it. initView decodes both arrows once, whichever constructor runs, and
 * setArrowOrientation picks one and redraws.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.R;

public class PipMaskView extends View {
    private float[] corners = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    private String maskColor = "#c81e1e1e";
    private Paint paint;
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Matrix matrix;

    public PipMaskView(Context context) {
        super(context);
        initView(context);
    }

    public PipMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PipMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        leftArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.float_video_to_left);
        rightArrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.float_video_to_right);
        matrix = new Matrix();
    }

    /**
     * The left arrow shows until setArrowOrientation is called.
     */
    private boolean arrowLeft = true;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor(maskColor));
        Bitmap drawable = arrowLeft ? leftArrowBitmap : rightArrowBitmap;
        int dw = leftArrowBitmap.getWidth();
        int dh = leftArrowBitmap.getHeight();
        int width = getWidth();
        int height = getHeight();
        // Example: a 301x200 view and a 48x48 bitmap give translateX round(126.5) = 127 and
        // translateY 76.
        float translateX = Math.round((width - dw) * 0.5f);
        float translateY = Math.round((height - dh) * 0.5f);
        // The matrix is reused across draws, so it is reset first; otherwise the translations
        // would add up on every frame.
        matrix.reset();
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(drawable, matrix, paint);
    }

    public void setArrowOrientation(boolean left) {
        arrowLeft = left;
        // invalidate schedules onDraw so the new arrow shows.
        invalidate();
    }
}
