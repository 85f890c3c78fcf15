/*
 * Draws a horizontal slider: a gray bar to the right of the thumb, a white bar to its left and a
 * white circular thumb. The integer value maps linearly onto the track between THUMB_INSET and
 * width minus THUMB_INSET. The thumb position is recomputed after the next layout pass whenever
 * the value is set or the view becomes visible. Dragging moves the thumb and reports each value
 * change to the listener.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class ValuePicker extends FrameLayout {

    /**
     * These sizes are read once, when the class loads.
     */
    private static final int CORNER_RADIUS = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private static final int BAR_HEIGHT = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
    private static final int THUMB_RADIUS = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
    /**
     * Using an inset equal to the thumb radius keeps the thumb inside the view at both ends.
     */
    private static final int THUMB_INSET = THUMB_RADIUS;

    private RectF progressRect = new RectF();

    private RectF backgroundRect = new RectF();


    /**
     * Null until a layout pass runs the listener added by addLayoutListener.
     */
    private PointF thumbCenter;
    private Paint paint;
    private int value = 0;
    private int maxValue = 100;
    private ValueChangeListener listener;

    public interface ValueChangeListener {
        void onValueChanged(int value);
    }

    public ValuePicker(Context context) {
        super(context);
        initPaint(context);
    }

    public ValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * The listener removes itself after one call and converts value into x. With width 200, inset
     * 16, maxValue 60 and value 30, x = 30 × (168 / 60) + 16 = 100.
     */
    private void addLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float x = value * ((getWidth() - THUMB_INSET * 2) / (float) maxValue) + THUMB_INSET;
                float y = getHeight() / 2;
                thumbCenter = new PointF(x, y);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (thumbCenter == null) {
            addLayoutListener();
        }

        // The background runs from the thumb to the right end and the progress runs from the left
        // inset to the thumb; the bar is centered vertically using integer halves.
        backgroundRect.set(thumbCenter.x, getHeight() / 2 - BAR_HEIGHT / 2,
                getWidth() - THUMB_INSET, getHeight() / 2 + BAR_HEIGHT / 2);
        progressRect = new RectF(THUMB_INSET, getHeight() / 2 - BAR_HEIGHT / 2,
                thumbCenter.x, getHeight() / 2 + BAR_HEIGHT / 2);

        paint.setColor(BaseApplication.getInstance().getResources().getColor(
                R.color.prompt_text));
        canvas.drawRoundRect(backgroundRect, CORNER_RADIUS, CORNER_RADIUS, paint);

        paint.setColor(BaseApplication.getInstance().getResources().getColor(
                R.color.white_final));
        canvas.drawRoundRect(progressRect, CORNER_RADIUS, CORNER_RADIUS, paint);

        // The thumb is drawn in the same white as the progress, since the color is not changed in
        // between.
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, THUMB_RADIUS, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is ignored, but returning true keeps the gesture, so MOVE and UP events
        // still arrive.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleTouch(event, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouch(event, true);
                break;
        }
        return true;
    }

    private void handleTouch(MotionEvent event, boolean notify) {

        // The touch is clamped to the track, then mapped back to a value. With width 200 and inset
        // 16, a touch at x 100 gives round(60 × 84 / 168) = 30, and a touch at x 10 is clamped to
        // 16, giving 0.
        float touchX = event.getX();
        if (touchX < THUMB_INSET) {
            touchX = THUMB_INSET;
        } else if (touchX > getWidth() - THUMB_INSET) {
            touchX = getWidth() - THUMB_INSET;
        }
        thumbCenter.set(touchX, getHeight() / 2);

        int preValue = value;
        value = Math.round(maxValue * (thumbCenter.x - THUMB_INSET) * 1.0f / (getWidth() - THUMB_INSET * 2));
        // The listener is told only when the rounded value actually changes.
        if (null != listener && preValue != value) {
            listener.onValueChanged(value);
        }
        invalidate();
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Schedules the thumb to be placed again after the next layout once the view is visible.
        if (visibility == View.VISIBLE) {
            addLayoutListener();
        }
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The thumb takes the new maximum only when its position is next recomputed.
     */
    public void setMaxValue(int value) {
        maxValue = value;
    }

    /**
     * Values below 0 are stored as 0 and values above maxValue as maxValue; an in-range value also
     * schedules a thumb recompute and a redraw.
     */
    public void setValue(int value) {
        if (value < 0) {
            this.value = 0;
        } else if (value > maxValue) {
            this.value = maxValue;
        } else {
            this.value = value;
            addLayoutListener();
            this.invalidate();
        }
    }

}
