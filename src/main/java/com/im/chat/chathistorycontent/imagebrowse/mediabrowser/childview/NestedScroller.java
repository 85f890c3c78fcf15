/*
 * A ScrollView that, while dragged or flung, first grows or shrinks its own layout height between
 * minHeight and maxHeight, and scrolls its content only once that height reaches a bound. After
 * each measure pass, onMeasure sums the children's measured heights into contentHeight. Whenever
 * that sum changes, the view collapses to min(minHeight, contentHeight). onTouchEvent handles
 * every event itself: each move goes to moveBy, and release hands the tracked velocity to fling,
 * whose Scroller offsets computeScroll turns into further height growth and then content
 * scrolling. Both bounds stay 0 until setHeightBounds accepts a pair.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;

public class NestedScroller extends ScrollView {
    /**
     * Together with minHeight, this is the range the view's own height may take; both stay 0 until
     * setHeightBounds accepts a valid pair.
     */
    private int maxHeight = 0;//设置高度范围
    private int minHeight = 0;
    /**
     * -1 means not measured yet, which the runnable posted from onMeasure treats as a change.
     */
    private int contentHeight = -1;//内容View的高度
    //fling
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float downRawY = 0;
    private float lastRawY = 0;
    private MotionEvent lastEvent;
    private int touchSlop;
    private volatile boolean scrollBlocked = false;
    private int offsetY;
    private int lastFlingY = 0;
    /**
     * Unit passed to computeCurrentVelocity, so velocities are pixels per 3000 ms before being
     * capped at maxFlingVelocity.
     */
    private static final int VELOCITY_UNITS = 3000;

    public NestedScroller(@NonNull Context context) {
        super(context);
        initialize();
    }

    public NestedScroller(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NestedScroller(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Writing layout params requests a new layout. When the content cannot exceed minHeight, the
     * requested value is ignored and the view takes exactly the content height.
     */
    private void applyHeight(int height) {
        if (contentHeight <= minHeight) {
            //当内容高度不足以滚动时，让它保持原样
            height = contentHeight;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    private void stopFling() {
        if (scroller != null && !scroller.isFinished())
            scroller.forceFinished(true);
    }

    /**
     * Tallest the view may grow: the content plus vertical padding, capped at maxHeight. For
     * example, content 400 with padding 10 and 10 and max 600 gives 420.
     */
    private int getHeightLimit() {
        return Math.min(contentHeight + getPaddingBottom() + getPaddingTop(), maxHeight);
    }

    /**
     * How far the content may scroll once the view is at its limit, never below 0; contentHeight
     * here excludes padding, unlike getHeightLimit.
     */
    private int getMaxScrollY() {
        int res = contentHeight - getHeightLimit();
        return res <= 0 ? 0 : res;
    }

    private int getMaxScrollYOffset() {
        return Integer.MAX_VALUE;
    }

    private void moveBy(int dy) {
        // dy is the finger move in pixels, positive downward, so an upward move (dy < 0) grows the
        // view and a downward move shrinks it. Any part of the move beyond the bounds goes to the
        // content as scroll. Example with min 200, max 600, content 1000, height 580 and dy -50:
        // 630 exceeds 600, so the height becomes 600 and the content scrolls 30 further.
        if (contentHeight <= minHeight) {
            //当内容高度不足以滚动时，让它保持原样
            return;
        }
        int originHeight = getHeight();
        int uperBound = contentHeight > maxHeight ? maxHeight : contentHeight;
        int restScrollDistance = 0;
        if (originHeight - dy > uperBound) {
            restScrollDistance = originHeight - dy - uperBound;
            originHeight = uperBound;
        }else if (originHeight - dy < minHeight){
            // The remainder is negative here: the view sits at minHeight, so the rest of a
            // downward move scrolls the content back toward the top.
            restScrollDistance = originHeight - dy - minHeight;
            originHeight = minHeight;
        }else{
            originHeight = originHeight - dy;
        }
        applyHeight(originHeight);
        if (restScrollDistance != 0) {
            int newY = getScrollY() + restScrollDistance;
            // Only the upper end is clamped; a negative target is passed to scrollTo unchanged.
            if (newY > 0 && newY > getMaxScrollY()){
                newY = getMaxScrollY();
            }
            scrollTo(0, newY);
        }
    }

    //Fling
    private void fling() {
        // The Scroller always starts at 0 here, and an upward release (negative y velocity)
        // becomes positive offsets, which are the only ones computeScroll acts on. The tracker is
        // recycled below, so the next ACTION_DOWN obtains a new one.
        if (velocityTracker == null)
            return;
        velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, maxFlingVelocity);
        int initialVelocity = (int) velocityTracker.getYVelocity();

        velocityTracker.recycle();
        velocityTracker = null;
        LogUtils.error("nestscroller","velocityY="+initialVelocity);
        LogUtils.error("nestscroller",
                "getScrollY()="+getScrollY()+", maxScrollH="+(contentHeight - getHeight()));
        // A release slower than the system fling threshold still gets a short startScroll over the
        // raw velocity value instead of no motion.
        if (Math.abs(initialVelocity) < minFlingVelocity) {
            scroller.startScroll(0, 0, 0, -initialVelocity);
            LogUtils.error("nestscroller","small velocity = "+ initialVelocity);
        }else{
            // Offsets are capped at contentHeight - getHeight(), the room left to grow and scroll.
            scroller.fling(0, 0, 0, -initialVelocity, 0, 0,
                    0, contentHeight - getHeight());
        }
        // Invalidating causes computeScroll to run on the next frame and keep stepping the
        // Scroller.
        invalidate();
    }

    private void initScroller() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();
        scroller = new Scroller(getContext());
    }

    private void initialize() {
        initScroller();
    }

    private boolean canScroll(){
        return contentHeight > minHeight;
    }

    private void clampHeight() {
        // Posted so the height change lands after the current layout pass. It collapses to
        // minHeight, or to the content height when that is shorter.
        post(new Runnable() {
            @Override
            public void run() {
                applyHeight(Math.min(minHeight, contentHeight));
            }
        });
    }

    private void beginDrag() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        scrollBlocked = true;
        //阻断fling
        if (!scroller.isFinished())
            scroller.abortAnimation();
    }

    /**
     * Each frame spends only the offset gained since the last frame (deltaY). Positive offsets
     * grow the height up to getHeightLimit, with any overflow scrolling the content; once fully
     * grown, the content scrolls up to getMaxScrollY. Offsets at or below 0 change nothing but are
     * still tracked.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        boolean flag = scroller.computeScrollOffset();
        if (flag) {
            LogUtils.error("nestscroller","mScroller.getCurrY()="+scroller.getCurrY());
            int deltaY = scroller.getCurrY() - lastFlingY;
            if (scroller.getCurrY() > 0) {
                int uperBound = getHeightLimit();
                if (getHeight() < uperBound) {
                    int originHeight = getHeight() + deltaY;
                    int restScrollDistance = 0;
                    if (originHeight > uperBound) {
                        restScrollDistance = originHeight - uperBound;
                        originHeight = uperBound;
                    }
                    applyHeight(originHeight);
                    if (restScrollDistance > 0) {
                        scrollBy(0, restScrollDistance);
                    }
                } else {
                    int newY = getScrollY() + deltaY;
                    if (newY > getMaxScrollY()) {
                        newY = getMaxScrollY();
                    }
                    scrollTo(0, newY);
                }
            }
            lastFlingY = scroller.getCurrY();
            postInvalidate();
        } else {
            // Every fling or startScroll begins at 0, so lastFlingY must return to 0 when the
            // Scroller finishes, or the next first delta would be off.
            lastFlingY = 0;//reset
        }
    }

    public void setHeightBounds(int maxHeight, int minHeight) {
        // For example, (600, 200) is accepted, while (200, 600) or (600, 0) keep the old bounds.
        if (maxHeight > 0 && minHeight > 0 && minHeight <= maxHeight) {
            this.maxHeight = maxHeight;
            this.minHeight = minHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Posted so the children's measured heights are final. Updating only when the sum changes
        // stops the relayout caused by clampHeight from re-triggering this without end.
        post(new Runnable() {
            @Override
            public void run() {
                int totalHeight = 0;
                int cnt = getChildCount();
                for (int i = 0; i < cnt; i++)
                    totalHeight += getChildAt(i).getMeasuredHeight();
                if (contentHeight == -1 || totalHeight != contentHeight) {
                    contentHeight = totalHeight;
                    clampHeight();
                }
            }
        });
    }

    /**
     * Never calls ScrollView's own touch handling and always returns true, so drags act only
     * through moveBy and fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = downRawY = ev.getRawY();
                lastEvent = ev;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }else{
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(lastEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the delta steady while the view itself resizes under
                // the finger.
                int moveY = (int) (ev.getRawY() - lastRawY);
                lastRawY = ev.getRawY();
                // Relies on the tracker obtained at ACTION_DOWN.
                velocityTracker.addMovement(ev);
                moveBy(moveY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel lets the parent intercept touches again, then flings with the
                // tracked velocity.
                scrollBlocked = false;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                velocityTracker.addMovement(ev);
                fling();
                break;
        }
        return true;
    }
}
