/*
 * Pull-to-refresh container around exactly one content child, with a head above it and an optional
 * foot below. onInterceptTouchEvent claims a vertical drag once the content cannot scroll further
 * that way, and sets a pulling state. onTouchEvent stores the drag as movedDistanceY and requests
 * layout: positive pulls the head down, negative pulls the foot up. onLayout places head, content
 * and foot from that offset and the state. On release, switchState either animates to the
 * refreshing or loading position and calls the RefreshListener, or animates back to zero;
 * finishRefresh ends both refresh and load more.
 */
package com.zenlenix.customView.refreshLayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;

public class ERefreshLayout extends FrameLayout {
    /**
     * One of the STATE_ constants. While REFRESHING or LOADING, both touch methods defer to the
     * base class, so no new pull starts until switchState(STATE_NORMAL).
     */
    private int state = STATE_NORMAL;
    private View content;
    private ERefreshHead head;
    private ERefreshFoot foot;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = false;
    private RefreshListener listener;
    /**
     * Pixel offset that drives onLayout: positive is how far the head is pulled down, negative how
     * far the foot is pulled up.
     */
    private int movedDistanceY = 0;
    /**
     * Y of the last down seen by onInterceptTouchEvent; a pull starts when the move from here
     * reaches touchSlop.
     */
    private float interceptDownY = -1;
    private ValueAnimator animator;
    /**
     * Y where the pull was claimed; onTouchEvent measures movedDistanceY from here, so the slop is
     * not counted in the offset.
     */
    private float dragStartY = -1;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULLING_DOWN = 1;
    public static final int STATE_PULLING_UP = 2;
    public static final int STATE_REFRESHING = 3;
    public static final int STATE_LOADING = 4;

    private static final long ANIMATION_DURATION_MS = 250;

    /**
     * Static and rewritten by every instance's onFinishInflate, so all instances share the last
     * value.
     */
    public static int touchSlop;

    /**
     * Lets switchState say how movedDistanceY follows an animation fraction from 0 to 1 and where
     * it settles.
     */
    private interface StateAnimCallback {
        void onProgress(float progress);

        void onFinish();
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();

        /**
         * direction follows View.canScrollVertically: -1 asks about scrolling toward the top, 1
         * toward the bottom. A set listener's answer replaces the content's own check.
         */
        boolean isChildScrollable(int direction);
    }

    public ERefreshLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public ERefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ERefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private void addFootView(ERefreshFoot newFoot) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(newFoot, layoutParams);
    }

    private void addHeadView(ERefreshHead newHead) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(newHead, layoutParams);
    }

    /**
     * Enabling creates a ProgressRefreshFoot only when none exists, or re-attaches a detached one.
     * Disabling removes an attached foot and drops it, so a custom foot is lost and re-enabling
     * brings back the default.
     */
    private void toggleFoot(boolean enable) {
        if (enable) {
            if (foot == null) {
                foot = new ProgressRefreshFoot(getContext());
                addFootView(foot);
            } else if (foot.getParent() == null) {
                addFootView(foot);
            }
        } else {
            if (foot != null && foot.getParent() != null) {
                removeView(foot);
                foot = null;
            }
        }
    }

    /**
     * Pull as a percentage of head height plus 60 dp. With a 150 px head and 60 dp = 180 px the
     * divisor is 330 px, so a 165 px pull returns 50. Returns 0 until the head is measured.
     */
    private int headPulledDegree(float moveDistance) {
        if (head == null || head.getMeasuredHeight() <= 0) return 0;
        float headRealHeight = head.getMeasuredHeight() + StatusBarUtil.dpToPx(getContext(), 60);
        float percent = moveDistance * 100 / headRealHeight;

        return Math.round(percent);
    }

    private int footPulledDegree(float moveDistance) {
        if (foot == null || foot.getMeasuredHeight() <= 0) return 0;
        float footRealHeight = foot.getMeasuredHeight() + StatusBarUtil.dpToPx(getContext(), 60);
        // Negated because an upward pull gives a negative distance; e.g. a 180 px foot plus 180 px
        // gives 360 px, and a -330 px pull gives 91.67, rounded to 92.
        float percent = moveDistance * -100 / footRealHeight;

        return Math.round(percent);
    }

    private boolean canChildScroll(int direction) {
        if (listener != null) {
            return listener.isChildScrollable(direction);
        }
        return content != null && content.canScrollVertically(direction);
    }

    /**
     * Runs a 250 ms decelerating fraction from 0 to 1 and hands it to callback; the int values
     * 0..1 only give the animator something to run. Cancelling the previous animation first runs
     * its onFinish before the new one starts.
     */
    private void animateOffset(StateAnimCallback callback) {
        if (animator != null) {
            animator.cancel();
        }
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setIntValues(0, 1);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (null != callback)
                    callback.onProgress(animator.getAnimatedFraction());
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != callback)
                    callback.onFinish();
            }

            // A cancelled animation also settles in its final state, so an interrupted transition
            // never leaves movedDistanceY midway.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (null != callback)
                    callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void switchState(int newState) {
        // Captured once, so each state animates from the offset at the moment of the switch.
        int startOffset = movedDistanceY;

        switch (newState) {
            case STATE_NORMAL:
                state = STATE_NORMAL;
                if (foot != null && foot.getParent() != null) {
                    foot.resetFoot();
                }
                if (head != null) {
                    head.resetHead();
                }

                animateOffset(new StateAnimCallback() {
                    @Override
                    public void onProgress(float progress) {
                        // Linear in the eased fraction, e.g. startOffset 300 at fraction 0.5 gives
                        // 150.
                        int newDis = (int) (startOffset * (1 - progress));
                        movedDistanceY = newDis;
                        requestLayout();
                        LogUtils.error("refreshlayout", "switchState normal: " + "refresh fraction=" + progress + ", mMovedY=" + movedDistanceY);
                    }

                    @Override
                    public void onFinish() {
                        movedDistanceY = 0;
                        // Also zeroes the touch anchors; onInterceptTouchEvent sets dragStartY
                        // again after cancelling, so this reset does not disturb a new pull.
                        dragStartY = 0;
                        interceptDownY = 0;
                        requestLayout();
                    }
                });
                break;

            case STATE_REFRESHING:
                state = STATE_REFRESHING;
                if (head != null) {
                    head.startRefreshing();
                }

                animateOffset(new StateAnimCallback() {
                    @Override
                    public void onProgress(float progress) {
                        int newDis = (int) (startOffset * (1 - progress));
                        // Shrinks toward 0 but stops at the head's height, so the head stays fully
                        // shown. A 150 px head and start 400 give 200 at 0.5 and 150 from 0.75 on.
                        // A start at or below the head height goes straight to the head height.
                        movedDistanceY = newDis <= head.getMeasuredHeight() ? head.getMeasuredHeight() : newDis;
                        requestLayout();
                        LogUtils.error("refreshlayout", "switchState refreshing: " + "refresh fraction=" + progress + ", mMovedY=" + movedDistanceY);
                    }

                    @Override
                    public void onFinish() {
                        movedDistanceY = head.getMeasuredHeight();
                        dragStartY = 0;
                        interceptDownY = 0;
                        requestLayout();
                    }
                });
                break;

            case STATE_LOADING:
                state = STATE_LOADING;
                if (foot != null && foot.getParent() != null) {
                    foot.startLoading();
                }

                animateOffset(new StateAnimCallback() {
                    @Override
                    public void onProgress(float progress) {
                        int newDis = (int) (startOffset * (1 - progress));
                        // The same rule for the foot with negative offsets: a 180 px foot and
                        // start -400 give -200 at 0.5 and -180 at 0.75, since 100 is within 180.
                        movedDistanceY = -newDis <= foot.getMeasuredHeight() ? -foot.getMeasuredHeight() : newDis;
                        requestLayout();
                        LogUtils.error("refreshlayout", "switchState Loading: " + "refresh fraction=" + progress + ", mMovedY=" + movedDistanceY);
                    }

                    @Override
                    public void onFinish() {
                        movedDistanceY = -foot.getMeasuredHeight();
                        dragStartY = 0;
                        interceptDownY = 0;
                        requestLayout();
                    }
                });
                break;
        }
    }

    /**
     * The foot's visibility also follows the refresh flag. When false, both touch methods defer to
     * FrameLayout and onLayout uses the default layout.
     */
    public void setRefreshEnabled(boolean isRefreshEnable){
        this.refreshEnable = isRefreshEnable;

        if (head != null){
            head.setVisibility(isRefreshEnable ? VISIBLE : GONE);
        }

        if (foot != null){
            foot.setVisibility(!isRefreshEnable ? GONE : VISIBLE);
        }
    }

    public void setLoadMoreEnabled(boolean isLoadEnabled){
        this.loadMoreEnable = isLoadEnabled;

        this.toggleFoot(isLoadEnabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly one inflated child is required. The head is created only here, so
        // setCustomHeadView has no effect before inflation.
        if (getChildCount() > 1 || getChildCount() <= 0) throw new RuntimeException("Only one subView supported");

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        content = getChildAt(0);

        head = new SynchronizingRefreshHead(getContext());
        addHeadView(head);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) return super.onInterceptTouchEvent(ev);
        if (!refreshEnable) return super.onInterceptTouchEvent(ev);

        int action = ev.getAction();
        float moveY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                interceptDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = ev.getY() - interceptDownY;
                LogUtils.error("refreshLayout", "intercept move:" + moveY);
                if (state == STATE_NORMAL) {
                    // A downward pull starts only when the content cannot scroll further toward
                    // its top.
                    if (moveY >= touchSlop && !canChildScroll(-1)) {
                        // The order matters: cancelling a running animation runs its onFinish,
                        // which zeroes dragStartY, so dragStartY is assigned after it.
                        if (animator != null) animator.cancel();
                        state = STATE_PULLING_DOWN;
                        dragStartY = ev.getY();
                        return true;
                    } else if (loadMoreEnable && foot != null && foot.getParent() != null
                            && -1 * moveY >= touchSlop && !canChildScroll(1)) {
                        if (animator != null) animator.cancel();
                        state = STATE_PULLING_UP;
                        dragStartY = ev.getY();
                        return true;
                    }
                    // Returning false while NORMAL leaves the events with the content.
                    return false;
                } else {
                    // Once a pulling state is set, the intercept has already returned true, so
                    // later moves go to onTouchEvent.
                    return super.onInterceptTouchEvent(ev);
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!refreshEnable) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        LogUtils.error("refreshlayout", "onLayout: " + "mMovedY=" + movedDistanceY + ", mState=" + state);
        switch (state) {
            case STATE_NORMAL:
                // Non-negative offset: the head's bottom edge sits at the offset (fully above the
                // top at 0), the foot is parked just below the bottom, and the content's top moves
                // down while its bottom stays at height. Offset 100 with a 150 px head puts the
                // head at -50..100 and the content at 100..height.
                if (movedDistanceY >= 0) {
                    if (foot != null && foot.getParent() != null) {
                        foot.layout(0, height, width, height + foot.getMeasuredHeight());
                    }
                    head.layout(0, movedDistanceY - this.head.getMeasuredHeight(), width, movedDistanceY);
                    content.layout(0, movedDistanceY, width, height);
                } else {
                    if (loadMoreEnable && foot != null && foot.getParent() != null) {
                        foot.layout(0, height + movedDistanceY, width, height + movedDistanceY + foot.getMeasuredHeight());
                        content.layout(0, 0, width, height + movedDistanceY);
                    }else {
                        super.onLayout(changed, left, top, right, bottom);
                    }
                }

                break;

            case STATE_PULLING_DOWN:
                head.layout(0, movedDistanceY - this.head.getMeasuredHeight(), width, movedDistanceY);
                // A pull dragged back above its start gives a negative offset; the content then
                // keeps its full bounds while the head moves further out of view.
                if (movedDistanceY < 0) {
                    content.layout(0, 0, width, height);
                } else {
                    content.layout(0, movedDistanceY, width, height);
                }
                break;

            case STATE_PULLING_UP:
                if (foot != null) {
                    // The foot's top sits the offset above the bottom, e.g. offset -180 on height
                    // 2000 places it at 1820; the content's bottom moves up with it.
                    foot.layout(0, height + movedDistanceY, width, height + movedDistanceY + foot.getMeasuredHeight());
                    if (movedDistanceY > 0) {
                        content.layout(0, 0, width, height);
                    } else {
                        content.layout(0, 0, width, height + movedDistanceY);
                    }
                }
                break;

            case STATE_REFRESHING:
                head.layout(0, movedDistanceY - this.head.getMeasuredHeight(), width, movedDistanceY);
                if (movedDistanceY < 0) {
                    content.layout(0, 0, width, height);
                } else {
                    content.layout(0, movedDistanceY, width, height);
                }
                break;

            case STATE_LOADING:
                if (foot != null) {
                    foot.layout(0, height + movedDistanceY, width, height + movedDistanceY + foot.getMeasuredHeight());
                    if (movedDistanceY > 0) {
                        content.layout(0, 0, width, height);
                    } else {
                        content.layout(0, 0, width, height + movedDistanceY);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) return super.onInterceptTouchEvent(event);
        if (!refreshEnable) return super.onInterceptTouchEvent(event);

        int action = event.getAction();
        float moveY;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                moveY = event.getY() - dragStartY;
                LogUtils.error("onTouchEvent", "intercept move:" + moveY);
                switch (state) {
                    case STATE_PULLING_DOWN:
                        // The offset follows the finger one to one, with no damping or limit.
                        movedDistanceY = (int) moveY;
                        head.onPulling(headPulledDegree(moveY));
                        break;
                    case STATE_PULLING_UP:
                        movedDistanceY = (int) moveY;
                        foot.onPulling(footPulledDegree(moveY));
                        break;
                    default:
                        return super.onTouchEvent(event);
                }
                requestLayout();
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                moveY = event.getY() - dragStartY;
                switch (state){
                    case STATE_PULLING_DOWN:
                        // A release needs both 100 percent and a listener; without a listener
                        // every release returns to NORMAL.
                        if (headPulledDegree(moveY) >= 100) {
                            if (listener != null) {
                                // start refresh
                                switchState(STATE_REFRESHING);
                                listener.onRefresh();
                                return true;
                            }
                        }
                    // A downward release under 100 percent falls through here. Its positive moveY
                    // makes the foot percentage negative, so it goes on to the default.
                    case STATE_PULLING_UP:
                        if (footPulledDegree(moveY) >= 100) {
                            if (listener != null) {
                                // start load more
                                switchState(STATE_LOADING);
                                listener.onLoadMore();
                                return true;
                            }
                        }
                    // Any other release, including one in NORMAL, resets head and foot and
                    // animates the offset back to 0.
                    default:
                        // switch to normal
                        switchState(STATE_NORMAL);
                        return super.onTouchEvent(event);

                }

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Ends both refresh and load more by returning to NORMAL; when called off the main thread it
     * passes the switch to ApplicationUtil.runOnMain.
     */
    public void finishRefresh(){
        if (Looper.getMainLooper() == Looper.myLooper()) {
            switchState(STATE_NORMAL);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    switchState(STATE_NORMAL);
                }
            });
        }
    }

    /**
     * Replaces the foot only when load more is enabled and a foot already exists, i.e. after
     * setLoadMoreEnabled(true); otherwise the custom foot is ignored.
     */
    public void setCustomFootView(ERefreshFoot customFoot){
        if (loadMoreEnable && customFoot != null && foot != null){
            if (foot.getParent() != null){
                this.removeView(foot);
            }
            this.foot = customFoot;
            addFootView(foot);
        }
    }

    /**
     * Works only after onFinishInflate has created the default head; the new head is added as the
     * last child.
     */
    public void setCustomHeadView(ERefreshHead customHead){
        if (customHead != null && head != null){
            if (head.getParent() != null){
                this.removeView(head);
            }

            head = customHead;
            addHeadView(this.head);
        }
    }

    /**
     * The listener also takes over canChildScroll, and a release can start refresh or load more
     * only when one is set.
     */
    public void setDelegate(RefreshListener listener){
        this.listener = listener;
    }
}
