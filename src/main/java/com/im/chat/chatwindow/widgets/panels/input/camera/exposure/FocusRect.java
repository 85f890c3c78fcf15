/*
 * Draws a square focus frame, inset by the padding, with a short inward tick at the midpoint of
 * each side. Nothing is drawn until updateBounds captures the measured size; CameraExposureView
 * calls it after layout.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera.exposure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class FocusRect extends FrameLayout {

    private static final int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_1);
    /**
     * Used both as view padding and as the frame's inset, which keeps the centred stroke inside
     * the view.
     */
    private static final int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private static final int tickLength = ApplicationUtil.getDimensionInt(R.dimen.dp_7);

    private Paint paint;
    /**
     * Stays null until updateBounds runs; dispatchDraw skips the frame while it is null.
     */
    private Rect focusBounds = null;

    public FocusRect(Context context) {
        super(context);
        init(context);
    }

    public FocusRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.paint = new Paint();
        this.paint.setColor(context.getResources().getColor(R.color.exposure_color));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(strokeWidth);
        this.setPadding(padding, padding, padding, padding);
    }

    public void updateBounds() {
        // Uses the measured width for both right and bottom, so the frame is square. With width 72
        // and padding 2 this gives Rect(2, 2, 70, 70).
        this.focusBounds = new Rect(padding, padding, getMeasuredWidth() - padding, getMeasuredWidth() - padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the frame and ticks appear on top of them.
        super.dispatchDraw(canvas);

        if (focusBounds == null) {
            return;
        }
        canvas.drawRect(focusBounds, paint);
        //top
        canvas.drawLine(focusBounds.centerX(), focusBounds.top, focusBounds.centerX(), focusBounds.top + tickLength, paint);
        //bottom
        canvas.drawLine(focusBounds.centerX(), focusBounds.bottom, focusBounds.centerX(), focusBounds.bottom - tickLength, paint);
        //left
        canvas.drawLine(focusBounds.left, focusBounds.centerY(), focusBounds.left + tickLength, focusBounds.centerY(), paint);
        //right
        canvas.drawLine(focusBounds.right, focusBounds.centerY(), focusBounds.right - tickLength, focusBounds.centerY(), paint);
    }
}
