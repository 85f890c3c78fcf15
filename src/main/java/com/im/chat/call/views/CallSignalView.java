/*
 * Draws a three-bar signal indicator: rounded bars on a black background, aligned at the bottom
 * and rising in height, with bars above the current strength drawn in a dimmer colour. The view
 * sizes itself to fit the bars, builds the bar rectangles once on its first draw, and repaints
 * whenever setStrength is called.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.chat.chatwindow.widgets.BaseLayout;

public class CallSignalView extends View {

    private static final int barWidth = BaseLayout.getDp2();
    private static final int[] barHeights = {
            BaseLayout.getDp4(),
            BaseLayout.getDp6(),
            BaseLayout.getDp8()
    };
    private static final int barRadius = BaseLayout.getDp4();
    private static final int barGap = BaseLayout.getDp2();
    private RectF[] bars;
    private Paint paint;

    /**
     * This holds the index of the highest lit bar. The default of 3 lights all three bars until
     * setStrength is called.
     */
    private float strength = 3;

    public CallSignalView(Context context) {
        this(context, null);
    }

    public CallSignalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallSignalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        setBackgroundColor(Color.BLACK);
    }

    private void initBars() {
        bars = new RectF[3];
        // Bottom-aligned bars, growing in height from left to right
        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();
        bars[0] = new RectF(0, containerHeight - barHeights[0],
                barWidth, containerHeight);
        bars[1] = new RectF(barWidth + barGap, containerHeight - barHeights[1],
                barWidth * 2 + barGap, containerHeight);
        // The last bar stretches to the measured width instead of a fixed barWidth, so it takes
        // any spare space on the right.
        bars[2] = new RectF(barWidth * 2 + barGap * 2, containerHeight - barHeights[2],
                containerWidth, containerHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars == null) {
            initBars();
        }
        for (int i = 0; i < bars.length; i++) {
            int barColor = Color.parseColor("#80ffffff");
            // Bar i is lit when i <= strength, so a strength of 0 still lights the first bar and a
            // negative one lights none.
            if (i <= strength) {
                barColor = Color.WHITE;
            }
            paint.setColor(barColor);
            canvas.drawRoundRect(bars[i], barRadius, barRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored. The width is three bars plus two gaps, and the height is
        // the tallest bar.
        int width = MeasureSpec.makeMeasureSpec(
                barWidth * 3 + barGap * 2,
                MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(barHeights[2],
                MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    public void setStrength(float strength) {
        // The input is halved and capped at 2 to give a bar index. For example, 3 becomes 1.5 and
        // lights bars 0 and 1, while 6 or more becomes 2 and lights all three.
        this.strength = Math.min(2, strength / 2);
        invalidate();
    }
}
