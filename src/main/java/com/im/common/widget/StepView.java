package com.im.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of step segments; as many as the current step are filled.
 */
public class StepView extends View {

    private static final int STEPS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The current step, from 1: the first step fills one segment.
     */
    public void setProgress(int step) {
        this.progress = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getResources().getDisplayMetrics().density * 4;
        float width = (getWidth() - gap * (STEPS - 1)) / STEPS;
        for (int i = 0; i < STEPS; i++) {
            paint.setColor(i < progress ? 0xFF2F7BF5 : 0xFFDCDFE6);
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
