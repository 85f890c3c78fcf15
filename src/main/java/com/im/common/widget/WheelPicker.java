/*
 * Shows a list as a vertical wheel driven by a single scroll offset, drawn so that the item at
 * offset / itemHeight sits on the vertical center. Dragging changes offset directly; release hands
 * it to a Scroller fling, and computeScroll copies the Scroller's value back into offset each
 * frame until it finishes and calls settle. settle snaps offset to the nearest item with a short
 * scroll, and once aligned marks that item selected in the data and notifies the listener when the
 * choice changed. In cyclic mode indexes wrap with floorMod so the wheel has no ends; otherwise
 * offset is clamped between the first and last item.
 */
package com.im.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.im.user.setting.BaseStatusItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (their toString()) with the chosen one in the middle. Dragging or
 * flinging turns it; when it settles on an item, that item is marked selected and the listener is
 * told.
 */
public class WheelPicker<T extends BaseStatusItem> extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private List<T> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private VelocityTracker velocityTracker;
    private boolean wheelEnable = true;
    private boolean cyclic;
    /**
     * Fixed in the constructor and used to convert between offset and positions everywhere.
     */
    private int itemHeight;
    /**
     * Scroll offset in pixels: position times itemHeight when at rest.
     */
    private int offset;
    private float lastY;
    /**
     * Index of the item last marked selected; setCurrentPosition with animate false and settle are
     * the only writers.
     */
    private int currentPosition;
    private int textColor = 0xFF909399;
    private int selectedTextColor = Color.BLACK;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        float density = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Row height is 2.2 times an 18 sp text size: with scaledDensity 2 the text is 36 px and a
        // row is 79 px after truncating 79.2.
        itemHeight = (int) (paint.getTextSize() * 2.2f);
    }

    // ---------------------------------------------------------------- data

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Keeps the old position when it fits the new list and otherwise moves to the last item,
        // e.g. position 7 with three items becomes 2; it is not animated, so the listener is not
        // told.
        setCurrentPosition(Math.min(currentPosition, Math.max(0, this.data.size() - 1)), false);
        requestLayout();
    }

    public List<T> getData() {
        return data;
    }

    public T getCurrentData() {
        // Null when the list is empty or the position is out of range.
        return currentPosition >= 0 && currentPosition < data.size() ? data.get(currentPosition) : null;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A disabled wheel does not turn under the finger.
     */
    public void setWheelEnable(boolean enable) {
        this.wheelEnable = enable;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedTextColor = color;
        invalidate();
    }

    /**
     * Moves to the position at once, without telling the listener.
     */
    public void setSelectedItemPosition(int position) {
        setCurrentPosition(position, false);
    }

    /**
     * Moves to the position, animated or at once; the listener is told only when it is animated.
     */
    public void setCurrentPosition(int position, boolean animate) {
        if (data.isEmpty()) {
            currentPosition = 0;
            offset = 0;
            invalidate();
            return;
        }
        // Out-of-range positions are clamped, e.g. -3 becomes 0.
        position = Math.max(0, Math.min(position, data.size() - 1));
        if (animate) {
            scroller.forceFinished(true);
            // Scrolls over 300 ms from wherever offset is now; the listener is reached only when
            // computeScroll runs settle at the end.
            scroller.startScroll(0, offset, 0, position * itemHeight - offset, 300);
            postInvalidateOnAnimation();
        } else {
            scroller.forceFinished(true);
            // Jumps straight to the aligned offset and marks the item without going through
            // settle, so no listener call happens.
            offset = position * itemHeight;
            markSelected(position);
            invalidate();
        }
    }

    public void scrollToPosition(int position) {
        setCurrentPosition(position, true);
    }

    private void markSelected(int position) {
        for (int i = 0; i < data.size(); i++) {
            // Writes the flag into every item, leaving exactly one of them selected.
            data.get(i).selected = i == position;
        }
        currentPosition = position;
    }

    private void settle() {
        if (data.isEmpty()) {
            return;
        }
        // Nearest item to the offset: offset 130 with 79 px rows gives 1.65, rounded to 2.
        int position = Math.round(offset / (float) itemHeight);
        if (cyclic && !data.isEmpty()) {
            // Folds a cyclic offset into one lap; with five 79 px rows a lap is 395, so -100
            // becomes 295 and rounds to position 4, and 390 rounds to 5, whose target 395 is one
            // lap end while the position wraps to 0.
            offset = Math.floorMod(offset, data.size() * itemHeight);
            position = Math.round(offset / (float) itemHeight);
        }
        int target = position * itemHeight;
        position = cyclic ? Math.floorMod(position, data.size())
                : Math.max(0, Math.min(position, data.size() - 1));
        // When not yet aligned it starts a 150 ms snap and returns; computeScroll calls settle
        // again when that ends, which then finds the offset aligned.
        if (cyclic ? offset != target : offset != position * itemHeight) {
            scroller.startScroll(0, offset, 0, (cyclic ? target : position * itemHeight) - offset, 150);
            postInvalidateOnAnimation();
            return;
        }
        // Computed before markSelected so the listener hears of a new position, or of an item
        // whose selected flag was cleared elsewhere, but not of re-settling on the same one.
        boolean changed = position != currentPosition || !data.get(position).selected;
        markSelected(position);
        if (changed && listener != null) {
            listener.onItemSelected(this, data.get(position), position);
        }
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a width of six text sizes and a height of five rows, which resolveSize lets the
        // parent's spec override.
        int width = resolveSize((int) (paint.getTextSize() * 6), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Shift that centers the text's ascent and descent on a row's y.
        float baseline = -(paint.descent() + paint.ascent()) / 2f;
        // Range of rows overlapping the view, widened by one on each side so partly visible rows
        // are drawn too.
        int first = (int) Math.floor((offset - centerY) / itemHeight) - 1;
        int last = (int) Math.ceil((offset + centerY) / itemHeight) + 1;
        for (int i = first; i <= last; i++) {
            int index = cyclic ? Math.floorMod(i, data.size()) : i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            // Distance is 0 at the center and 1 three rows away: with 79 px rows the next row gets
            // 79 / 237 = 0.33, so alpha 170, and the selected color applies only within 0.15 of a
            // row height pair.
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
            paint.setColor(distance < 0.15f ? selectedTextColor : textColor);
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y + baseline, paint);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
            // Checked after computeScrollOffset so the frame that finishes the scroll also
            // triggers settle.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false at down means this gesture sends no further events here.
        if (!wheelEnable || !isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises offset, bringing later items to the center.
                offset += (int) (lastY - event.getY());
                lastY = event.getY();
                if (!cyclic) {
                    offset = Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so an upward fling, with negative y velocity, moves offset the same way
                // as an upward drag.
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Bounds this wide leave a cyclic fling effectively unlimited; a plain wheel stops
                // at the first and last item.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight;
                scroller.fling(0, offset, 0, velocity, 0, 0, min, max);
                // A release slower than 50 px per second, or a fling that has nowhere to go,
                // settles at once instead of waiting for a frame.
                if (scroller.isFinished() || Math.abs(velocity) < 50) {
                    scroller.forceFinished(true);
                    settle();
                } else {
                    postInvalidateOnAnimation();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
