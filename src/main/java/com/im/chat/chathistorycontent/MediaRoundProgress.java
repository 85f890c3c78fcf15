/*
 * Draws a circular progress ring with a centered percentage label. onMeasure sizes the arc
 * rectangle from the view width. onDraw paints the arc and the text from the current sweep angle
 * and label. setProgress updates both and requests a redraw from whatever thread it is called on.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;

public class MediaRoundProgress extends View {
    private Context context;
    private Paint strokePaint;
    private int halfWidth;
    private int radius;
    private int strokeWidth;
    private Paint textPaint;
    private int textSize;
    private int ringColor;
    private int textColor;
    /**
     * In Canvas.drawArc, -90 degrees points straight up, so the ring grows clockwise from the top.
     */
    private int startAngle;
    private int sweepAngle;
    /**
     * Null until the first onMeasure. onDraw reads it without a check, so drawing relies on
     * measuring having happened first.
     */
    private RectF arcRect = null;
    private String progressText;

    public MediaRoundProgress(Context context) {
        super(context);

        progressText = "0%";
        sweepAngle = 0;
        startAngle = -90;
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        strokePaint = new Paint();
        ringColor = ContextCompat.getColor(context, R.color.auxiliary);
        strokePaint.setColor(ringColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_10);
        textPaint.setTextSize(textSize);
        textColor = ContextCompat.getColor(context, R.color.prompt_text);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public MediaRoundProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressText = "0%";
        sweepAngle = 0;
        startAngle = -90;
        initPaints(context);
    }

    public MediaRoundProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressText = "0%";
        sweepAngle = 0;
        startAngle = -90;
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcRect,
                startAngle,
                sweepAngle,
                false,
                strokePaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // 文字基线，使文字在圆心处垂直居中
        float baseLineY = arcRect.centerY() + ((bottom - top) / 2 - bottom);
        canvas.drawText(progressText,
                arcRect.centerX(),
                baseLineY,
                textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is used, so the ring assumes a square view. For a 100-pixel width and a
        // 4-pixel stroke, halfWidth is 50 and radius is 48, giving a rect from 2 to 98, so the
        // stroke's outer edge lands on the view bounds.
        halfWidth = getMeasuredWidth() / 2;
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_2);
        radius = halfWidth - strokeWidth / 2;
        strokePaint.setStrokeWidth(strokeWidth);
        arcRect = new RectF(halfWidth - radius,
                halfWidth - radius,
                halfWidth + radius,
                halfWidth + radius);
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored, and the last label and arc stay in place.
        if (progress < 0 || progress > 100) {
            return;
        }
        progressText = progress + "%";
        // Uses 3.6 degrees per percent, so 50 gives 180 and 100 gives a full 360-degree circle.
        sweepAngle = (int) (3.6f * progress);
        // invalidate serves the main thread. postInvalidate queues the redraw when called from any
        // other thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
}
