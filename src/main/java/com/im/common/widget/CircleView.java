/*
 * Draws a filled circle, optionally ringed by a stroke, sized from the view's measured bounds. The
 * fill color starts from a color resource, can be overridden by the first CircleView styleable
 * attribute, and can be changed later through setColor or setStroke. draw switches the single
 * Paint between stroke and fill on each pass.
 */
package com.im.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CircleView extends View {
    private Paint paint;
    @ColorInt
    private int fillColor = ContextCompat.getColor(getContext().getApplicationContext(), R.color.card_bg_contact);
    private int strokeColor;
    private int strokeWidth;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
            fillColor = typedArray.getColor(0, fillColor);
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        paint.setAntiAlias(true);//消除锯齿
    }

    public void setColor(@ColorInt int color){
        this.fillColor = color;
        paint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(@ColorInt int fillColor, @ColorInt int strokeColor){
        // Uses a fixed ring width of 1dp.
        setStroke(fillColor, strokeColor, BaseAndroidUtilities.dp(1.0f));
    }

    public void setStroke(@ColorInt int fillColor, @ColorInt int strokeColor, int strokeWidth){
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        // Paint is not updated here; draw sets both colors on the Paint every pass.
        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Half the larger dimension, used as both center coordinates. Example: a 48x48 view gives
        // radius 24 centered at (24, 24).
        int radius = Math.max(getMeasuredHeight() / 2, getMeasuredWidth() / 2);
        // A stroke color of 0 or a width of zero or less disables the ring.
        if (strokeColor != 0 && strokeWidth > 0){
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The ring is drawn first and the fill goes over it at the same radius; since a stroke
            // straddles its path, only the outer half of the ring stays visible.
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // With no stroke set, strokeWidth is 0 and the fill uses the full radius.
        canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
    }
}
