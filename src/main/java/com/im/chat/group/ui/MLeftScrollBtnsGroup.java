/*
 * A horizontal swipe row whose content is one child group. The group's first view is stretched to
 * the screen width, and the remaining views are buttons revealed by scrolling left. Flinging is
 * turned off; when the finger lifts, the row snaps either fully open to the total button width or
 * back to 0, based on a 20% threshold and the swipe direction. While the row is open, touch
 * dispatch stops the parent from taking the gesture, and a listener is told whether the row is
 * near its start. Layout passes and child additions or removals recompute the button width and
 * threshold.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.zenlenix.utils.LogUtils;

import java.lang.reflect.Field;

public class MLeftScrollBtnsGroup extends HorizontalScrollView {
    private static final String TAG = MLeftScrollBtnsGroup.class.getSimpleName();
    /**
     * Raw X of the last ACTION_DOWN, used when the finger lifts to tell a left swipe from a right
     * one.
     */
    private float touchDownX;
    private int snapThreshold;//边界吸附阈值（按钮总宽的20%）
    /**
     * Width given to the first content view; it defaults to the display width and can be changed
     * with setDimWidth.
     */
    private int screenWidth;
    /**
     * Sum of the button widths, which is the scroll offset at which the row is fully open.
     */
    private int scrollRange;
    /**
     * The parent class's own scroller, read by reflection so onInterceptTouchEvent can check
     * whether a scroll animation is still running; it stays null if the lookup fails.
     */
    private OverScroller scroller;
    private OnScrollEdgeListener scrollListener;

    public MLeftScrollBtnsGroup(Context context) {
        this(context, null);
    }

    public MLeftScrollBtnsGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLeftScrollBtnsGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    //如果点击处不是按钮，则拦截，自己处理；
    private boolean isTouchOnButton(MotionEvent motionEvent) {
        // Buttons are children 1 and up of the content group. Their bounds are in content
        // coordinates, so subtracting getScrollX maps them into this view: a button at left 1080
        // with scrollX 200 starts at x 880.
        if (motionEvent != null && getChildCount() > 0) {
            ViewGroup parent = (ViewGroup) getChildAt(0);
            if (parent != null && parent.getChildCount() >= 2) {
                for (int i = 1; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    //先点击那个按钮，实际上是和当前内容的滚动位置有关的；
                    if (motionEvent.getX() >= view.getLeft() - getScrollX() &&
                            motionEvent.getX() <= view.getRight() - getScrollX() &&
                            motionEvent.getY() >= view.getTop() &&
                            motionEvent.getY() <= view.getBottom()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initScroller() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        //获取原生Scroller的反射，因为是私有的,需要时变量进行反射实例化；
        try {
            Field field = HorizontalScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = (OverScroller) field.get(this);
        } catch (IllegalAccessException e) {
            LogUtils.error(TAG, "init: error 1 " + e.getMessage());
        } catch (NoSuchFieldException e) {
            LogUtils.error(TAG, "init: error 2 " + e.getMessage());
        }
    }

    //第一个子项宽度固定为 screenWidth，其余子项宽度之和作为可滚动范围；
    private void updateItemLayout() {
        if (getChildCount() > 0) {
            ViewGroup parent = (ViewGroup) getChildAt(0);
            // The first view is forced to screenWidth by MATCH_PARENT, and its params are set
            // again only when they differ, so repeated layout passes do not keep requesting
            // layout.
            if (parent != null && parent.getChildCount() > 0) {
                ViewGroup.LayoutParams params = parent.getChildAt(0).getLayoutParams();
                if (params == null) {
                    params = parent.generateLayoutParams((AttributeSet) null);
                    params.width = screenWidth;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    parent.getChildAt(0).setLayoutParams(params);
                } else if (params.width != screenWidth || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.width = screenWidth;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    parent.getChildAt(0).setLayoutParams(params);
                }

                // Reset before summing so a removed button no longer counts. getWidth is 0 before
                // the first layout, which is why onLayout recomputes these values.
                snapThreshold = 0;
                scrollRange = 0;

                if (parent.getChildCount() > 1) {
                    for (int i = 1; i < parent.getChildCount(); i++) {
                        scrollRange += parent.getChildAt(i).getWidth();
                    }
                    // For example, two buttons 200 wide give a range of 400 and a threshold of 80.
                    snapThreshold = (int) (scrollRange * 0.2f);//20% 吸附
                }
            }
        }
    }

    public void scrollToStart() {
        smoothScrollTo(0, 0);
    }

    public boolean isScrolled() {
        return getScrollX() > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the row is open, the parent is asked not to intercept, so an enclosing scrolling
        // list does not take over the gesture.
        if (isScrolled() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);//最高权限；
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getRawX();
        }
        return super.dispatchTouchEvent(ev);
    }

    // 禁用惯性滑动，抬手后由 onTouchEvent 吸附到边界
    @Override
    public void fling(int velocityX) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //滚动已停止或未点在按钮上时按默认处理，否则不拦截；
        if (scroller != null && scroller.isFinished() || !isTouchOnButton(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateItemLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The flag is true while the offset is below an eighth of the range, for example below
            // 50 for a range of 400. It is sent on every scroll change, not only when it flips.
            scrollListener.onAtStartChanged(l < (scrollRange / 8));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }

        // Default handling runs first so dragging still scrolls normally; the snapping below only
        // replaces the end of the gesture, since fling does nothing.
        boolean isDefault = super.onTouchEvent(motionEvent);
        int action = motionEvent.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dis = motionEvent.getRawX() - touchDownX;
                //"不在边界可以更新位置吸附";
                if ((getScrollX() != 0 || getScrollX() != scrollRange) && snapThreshold > 0) {
                    // With a range of 400 and a threshold of 80, a left swipe opens fully once the
                    // offset is past 80 and otherwise closes. A right swipe stays open only while
                    // the offset is above 320 and otherwise closes.
                    if (dis < 0) {//左滑
                        if (getScrollX() >= snapThreshold) {
                            smoothScrollTo(scrollRange, 0);
                        } else {
                            smoothScrollTo(0, 0);
                        }
                    } else {//右滑
                        if (Math.abs(getScrollX()) > (scrollRange - snapThreshold)) {
                            smoothScrollTo(scrollRange, 0);
                        } else {
                            smoothScrollTo(0, 0);
                        }
                    }
                }
                break;
        }

        return isDefault;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateItemLayout();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateItemLayout();
    }

    //如果某些特殊情况，需要去校正宽度；
    public void setDimWidth(int dimWidth) {
        // The new width is applied the next time updateItemLayout runs, on layout or on a child
        // change.
        this.screenWidth = dimWidth;
    }

    public void setMOnScrollerChangedListener(OnScrollEdgeListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollEdgeListener {
        void onAtStartChanged(boolean atStart);
    }
}
