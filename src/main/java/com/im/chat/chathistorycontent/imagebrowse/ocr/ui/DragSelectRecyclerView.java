/*
 * Turns a horizontal drag that starts on an item into a drag selection through a SelectionAdapter,
 * while vertical drags and drags that start on empty space fall through to normal scrolling.
 * dispatchTouchEvent decides the gesture type on the first move past the touch slop. In a
 * horizontal gesture it toggles the item under the down point, then selects the item under the
 * finger on each move, consuming the events so the list does not scroll. Near the top or bottom
 * edge, updateDragSelection switches the inner AutoScroller on; it scrolls on the main looper and
 * re-selects at the last touch point. setAdapter must be called with a SelectionAdapter before any
 * touch arrives, since both selection paths dereference mAdapter.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class DragSelectRecyclerView extends RecyclerView {
    private static final String TAG = DragSelectRecyclerView.class.getSimpleName() + "Log";

    /**
     * Height in pixels of the band at the top and at the bottom where a horizontal drag starts
     * auto-scrolling; it is resolved once, when the class loads.
     */
    private static final int EDGE_SIZE = ApplicationUtil.getDimensionInt(R.dimen.dp_60);

    private int mTouchSlop = 0;
    /**
     * Down and last coordinates hold -1 between gestures; mLastX and mLastY are also what
     * AutoScroller re-selects at while the finger rests in an edge band.
     */
    private float mDownX = -1f;
    private float mDownY = -1f;
    private float mLastX = -1f;
    private float mLastY = -1f;
    /**
     * mIsDragging becomes true once the gesture is classified, or at once when the down lands on
     * empty space; mIsHorizontal then picks selection mode over plain scrolling.
     */
    private volatile boolean mIsDragging = false;
    private volatile boolean mIsHorizontal = false;

    /**
     * Assigned only in setAdapter and null until then.
     */
    private SelectionAdapter mAdapter;
    private AutoScroller mAutoScroller;

    public DragSelectRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public DragSelectRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSelectRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Euclidean distance between the two points, e.g. (0,0) to (3,4) gives 5.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Selects the item under (x, y), moving the point left if needed, then sets the auto-scroll
     * state from y alone, so a finger in an edge band keeps scrolling even when no item is found.
     */
    private void updateDragSelection(float x, float y) {
        View child = findChildViewUnder(x, y);
        if (child == null) {
            // Step to the left until a child is found under the touch point
            while (child == null && x > 0) {
                child = findChildViewUnder(x, y);
                if (child == null) {
                    x -= ApplicationUtil.getDimensionInt(R.dimen.dp_10);
                }
            }
        }

        if (child != null) {
            // Position in the bound adapter, passed straight to selectItem.
            int pos = getChildViewHolder(child).getBindingAdapterPosition();
            // Dragging above the start point: also include the next item
            if (y < mDownY) {
                // The bump is capped at the last item: with 10 items, position 9 stays 9.
                if (pos + 1 < mAdapter.getItemCount()) {
                    ++pos;
                }
            }
            mAdapter.selectItem(pos);
        }
        // The bottom band is checked first, so it wins when the view is shorter than two bands;
        // e.g. height 1000 and a 180-pixel band give scroll down at y=850, scroll up at y=100 and
        // idle at y=500.
        int state = AutoScroller.STATE_IDLE;
        if (y >= getHeight() - EDGE_SIZE) {
            state = AutoScroller.STATE_SCROLL_DOWN;
        } else if (y <= EDGE_SIZE) {
            state = AutoScroller.STATE_SCROLL_UP;
        }
        mAutoScroller.setState(state);
    }

    /**
     * Toggles the item under the point and gives long-press haptic feedback; nothing happens when
     * no child is there.
     */
    private void selectAt(float x, float y) {
        View child = findChildViewUnder(x, y);
        if (child != null) {
            mAdapter.toggleItem(getChildViewHolder(child).getBindingAdapterPosition());
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /**
     * Disabling motion-event splitting keeps every pointer of a gesture on one target instead of
     * spreading them over different children.
     */
    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setMotionEventSplittingEnabled(false);
        mAutoScroller = new AutoScroller();
    }

    private boolean hasChildAt(float x, float y) {
        return findChildViewUnder(x, y) != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The switch uses the raw action, so a pointer-down or pointer-up carrying a pointer index
        // matches no case and goes straight to the superclass.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mIsHorizontal = false;
                mDownX = e.getX();
                mDownY = e.getY();
                // A down on empty space is marked as already dragging and not horizontal, so its
                // moves skip classification and reach the superclass as a normal scroll.
                if (!hasChildAt(e.getX(), e.getY())) {
                    mIsDragging = true;
                    mIsHorizontal = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    // Worked case: with a slop of 24 and a move of (30, 10) from the down point,
                    // the distance is about 31.6, and since 30 > 10 the gesture is horizontal.
                    float moveDistance = distance(mDownX, mDownY, e.getX(), e.getY());
                    if (moveDistance >= mTouchSlop) {
                        mIsDragging = true;
                        mIsHorizontal = Math.abs(e.getX() - mDownX) > Math.abs(e.getY() - mDownY);
                        if (mIsHorizontal) {
                            // The toggle uses the down point, not the current one; returning true
                            // keeps the move away from the superclass so the list does not scroll.
                            selectAt(mDownX, mDownY);
                            return true;
                        }
                    }
                } else if (mIsHorizontal) {
                    // Stored so AutoScroller can repeat the selection at this point while the list
                    // moves under a still finger.
                    mLastX = e.getX();
                    mLastY = e.getY();
                    updateDragSelection(mLastX, mLastY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only the coordinates and the auto-scroller are reset here; the two flags are
                // reset by the next down.
                mDownX = -1f;
                mDownY = -1f;
                mLastX = -1f;
                mLastY = -1f;
                mAutoScroller.setState(AutoScroller.STATE_IDLE);
                // A horizontal gesture also consumes its up or cancel, so the superclass never
                // receives the end of a gesture whose moves it did not see.
                if (mIsHorizontal) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Null or any other adapter type throws, so the list can never be cleared with
        // setAdapter(null).
        if (adapter == null || !(adapter instanceof SelectionAdapter)) {
            throw new RuntimeException("bad adapter param");
        }

        mAdapter = (SelectionAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Inner, non-static class, so run can call the outer view's scrollBy and updateDragSelection.
     */
    public class AutoScroller implements Runnable {
        public static final int STATE_IDLE = 1;
        public static final int STATE_SCROLL_DOWN = 2;
        public static final int STATE_SCROLL_UP = 3;
        /**
         * Pixels scrolled on each tick.
         */
        private final int SCROLL_STEP = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

        private volatile int mState = STATE_IDLE;
        /**
         * Bound to the main looper, so run executes on the UI thread alongside the touch handling.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public AutoScroller() {
        }

        /**
         * Acts only on a change; entering a scroll state removes any pending post and posts once,
         * so at most one loop runs, while switching to idle only flips the flag that stops the
         * loop.
         */
        public void setState(int state) {
            if (mState != state) {
                mState = state;
                if (mState == STATE_SCROLL_DOWN || mState == STATE_SCROLL_UP) {
                    mHandler.removeCallbacks(this);
                    mHandler.post(this);
                }
            }
        }

        @Override
        public void run() {
            // Each tick scrolls one step, posts itself again after 50 ms and re-selects at the
            // last touch point; once the state is idle, run does not post again and the loop ends.
            if (mState == STATE_SCROLL_DOWN || mState == STATE_SCROLL_UP) {
                if (mState == STATE_SCROLL_DOWN) {
                    scrollBy(0, SCROLL_STEP);
                } else if (mState == STATE_SCROLL_UP) {
                    scrollBy(0, -SCROLL_STEP);
                }
                mHandler.postDelayed(this, 50);
                updateDragSelection(mLastX, mLastY);
            }
        }
    }
}
