/*
 * Horizontal swipe row made of three children in order: a left menu, the content and a right menu.
 * A single float offset drives the whole layout. A positive offset reveals the left menu, a
 * negative one reveals the right, and onLayout places all three from it. A ViewDragHelper moves
 * the content, and its callbacks update offset and request layout. A SwipeHelper shared between
 * rows tracks the most recently opened row so that touching another row closes it. State is
 * mirrored into a SwipeItem so recycled rows can restore it. setSwipeHelper must be called before
 * touches arrive, because the touch handlers use swipeHelper without a null check.
 */
package com.im.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;

/**
 * @Description: 向两边滑动的view
 */
public class BothSideSwipeLayout extends FrameLayout {
    private static final String TAG = "BothSideSwipeLayout";
    /**
     * Upper limit on the width of each touch edge zone, resolved from a dimension when the class
     * loads.
     */
    private static final int MAX_SWIPE_DISTANCE =
            ApplicationUtil.getDimensionInt(R.dimen.dp_100);

    private ViewGroup leftMenu;
    private View contentView;
    private ViewGroup rightMenu;
    /**
     * Read from the first styleable attribute and false by default. When true, drags are not
     * clamped and menus switch to single-selection layout once pulled past their full width.
     */
    private boolean bothSideEnabled;

    /**
     * Runs on every event. While a touch lands in an edge zone or any row is open, this asks the
     * parent not to intercept, so list scrolling cannot take the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disabler.isDisabled()) {
            return super.dispatchTouchEvent(ev);
        }

        if (isTouchInEdge(ev) || swipeHelper.hasOpened()) {
            final ViewParent parent = getParent();
            if (null != parent) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        boolean result = super.dispatchTouchEvent(ev);
        return result;
    }

    /**
     * Reads index 0 of the styleable, logs any exception and keeps the default. The drag helper is
     * created afterwards in every case.
     */
    private void readAttributes(AttributeSet attributeSet) {
        TypedArray attributes = null;
        try {
            attributes = getContext().obtainStyledAttributes(attributeSet,
                    R.styleable.BothSideSwipeLayout);
            if (null != attributes) {
                bothSideEnabled = attributes.getBoolean(0, false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (null != attributes) {
                attributes.recycle();
            }
        }

        initDragHelper();
    }

    public SwipeItem getItemData() {
        return itemData;
    }

    /**
     * Example: width 1080 and threshold 0.2 give (int) 216, which is then capped at
     * MAX_SWIPE_DISTANCE.
     */
    private float getSwipeDistance(final float touchThreshold) {
        return Math.min((int) (getWidth() * touchThreshold), MAX_SWIPE_DISTANCE);
    }

    /**
     * A side counts only if its menu has a measured width above 0, so an empty menu gives no edge
     * zone on that side.
     */
    private boolean isTouchInEdge(MotionEvent ev) {
        if (leftMenu.getMeasuredWidth() > 0 &&
                ev.getX() < getSwipeDistance(leftTouchThreshold)) {
            return true;
        }

        if (rightMenu.getMeasuredWidth() > 0) {
            if (ev.getX() > (getWidth() - getSwipeDistance(rightTouchThreshold))) {
                return true;
            }
        }

        return false;
    }

    public void setDisabled(SwipeBlocker disabler) {
        this.disabler = disabler;
    }

    /**
     * Layout is only redone when the item's state differs from this view's. For example, a
     * recycled row bound to a RightOpened item while Closed jumps to offset -rightMenu width
     * without animation.
     */
    public void setItemData(SwipeItem itemData) {
        this.itemData = itemData;
        if (currentState != itemData.getState()) {
            setCurrentState(itemData.getState());
            restoreOffset();
            requestLayout();
        }
    }

    public BothSideSwipeLayout(Context context) {
        this(context, null);
    }

    public BothSideSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothSideSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Steps the smoothSlideViewTo animation. Each step moves the content, which reaches
     * onViewPositionChanged and then requests layout.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Set from ViewConfiguration in initDragHelper.
     */
    private int touchSlop;
    /**
     * True while onTouchEvent treats the gesture as not being a horizontal swipe (a tap, a short
     * move or a vertical move).
     */
    private boolean intercepting;
    /**
     * Shared by shouldIntercept and onTouchEvent as the gesture's start point.
     */
    private float downX;
    private float downY;

    /**
     * Fractions of the view's width that make up the left and right edge zones.
     */
    private float leftTouchThreshold = 0.2F;
    private float rightTouchThreshold = 0.2F;
    /**
     * The default blocker never disables swiping.
     */
    private SwipeBlocker disabler = () -> isDisabledByDefault();

    private static boolean isDisabledByDefault() {
        return false;
    }

    /**
     * On DOWN this records the start point and decides canSwipe. On MOVE it returns true when
     * vertical travel exceeds horizontal, e.g. dx 5 and dy 20.
     */
    private boolean shouldIntercept(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                canSwipe = isTouchInEdge(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs((ev.getX() - downX)) < Math.abs((ev.getY() - downY))) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (disabler.isDisabled()) {
            return super.onInterceptTouchEvent(ev);
        }

        //1. check if any item was opened
        if (isSwipeBlocked()) return true;

        //2. Check if this item needs to cancel the parent's touch event
        if (shouldIntercept(ev)
                && !swipeHelper.hasOpened()) {
            ViewParent parent = getParent();
            if (null != parent) {
                // A vertical gesture with nothing open lets the parent intercept again, so the
                // list can scroll.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        //3. ViewDragHelper's capture event need to be intercepted, or return false
        if (!(swipeHelper.hasOpened() || canSwipe)) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // settleLeft runs before the content is placed and settleRight after. Both work from the
        // same offset.
        settleLeft();
        contentView.layout((int) offset, 0,
                contentView.getMeasuredWidth() + (int) offset,
                getMeasuredHeight());

        settleRight();
    }

    /**
     * With both-side mode on and |offset| no more than the right menu's width, items share the
     * revealed space in proportion, unless suppressClick is set. Past that width, the last visible
     * item becomes the selection and is stretched over the whole revealed area.
     */
    private void settleRight() {
        if (bothSideEnabled) {
            //use weight layout
            if (Math.abs(offset) <=
                    (rightMenu.getMeasuredWidth())) {
                if (suppressClick) {
                    layoutRightMenuSelected(getRightSelectView());
                } else {
                    if (offset < 0) {
                        // Pulling back inside the menu width clears the selection, with haptic
                        // feedback if one existed.
                        updateSelectedView(null, true);
                    }

                    layoutRightMenu();
                }
            } else {
                if (offset < 0) {
                    View selectedView = getRightSelectView();
                    updateSelectedView(selectedView, true);
                }

                layoutRightMenuSelected(openedView);
            }
        } else {
            layoutRightMenu();
        }
    }

    /**
     * Mirrors settleRight, but offset is compared signed, so any negative offset takes the first
     * branch.
     */
    private void settleLeft() {
        if (bothSideEnabled) {
            //use weight layout
            if (offset <= leftMenu.getMeasuredWidth()) {
                if (suppressClick) {
                    layoutLeftMenuSelected(getLeftSelectView());
                } else {
                    if (offset > 0) {
                        updateSelectedView(null, true);
                    }

                    layoutLeftMenu();
                }
            } else {
                if (offset > 0) {
                    View selectedView = getLeftSelectView();
                    updateSelectedView(selectedView, true);
                }

                layoutLeftMenuSelected(openedView);
            }
        } else {
            layoutLeftMenu();
        }
    }

    /**
     * Returns the first visible child from the start, or null if none is visible.
     */
    private View getLeftSelectView() {
        int count = leftMenu.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = leftMenu.getChildAt(i);
            if (subView.getVisibility() == View.VISIBLE) {
                return subView;
            }
        }
        return null;
    }

    /**
     * Returns the last visible child, scanning from the end, or null if none is visible.
     */
    private View getRightSelectView() {
        int count = rightMenu.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View subView = rightMenu.getChildAt(i);
            if (subView.getVisibility() == View.VISIBLE) {
                return subView;
            }
        }
        return null;
    }

    private float offset;

    /**
     * The menu spans [0, offset]. The selected child fills it and every other child is collapsed
     * to zero size. With a null selView, all children are collapsed.
     */
    private void layoutLeftMenuSelected(View selView) {
        leftMenu.layout(0, 0, (int) offset, getMeasuredHeight());
        int count = leftMenu.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View subView = leftMenu.getChildAt(i);
            if (subView == selView) {
                subView.layout(0, 0, (int) offset, getMeasuredHeight());
            } else {
                subView.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * Example: content width 1080 and offset -300 give left = 780, and the selected child spans
     * 300 px.
     */
    private void layoutRightMenuSelected(View selView) {
        int left = ((int) offset) + contentView.getWidth();
        rightMenu.layout(left, 0, getWidth(), getMeasuredHeight());
        int count = rightMenu.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View subView = rightMenu.getChildAt(i);
            if (subView == selView) {
                subView.layout(0, 0, getWidth() - left, getMeasuredHeight());
            } else {
                subView.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * The weight is offset divided by the menu's measured width, and each VISIBLE or INVISIBLE
     * child takes that share of its own width, placed side by side. Example: a 300 px menu with
     * two 150 px children at offset 150 gives weight 0.5 and places them at 0 to 75 and 75 to 150.
     */
    private void layoutLeftMenu() {
        float menuWeightTotal = leftMenu.getMeasuredWidth();
        float menuWeight = offset;
        float weight = menuWeight / menuWeightTotal;
        int leftRight = 0;

        int rightRight;
        leftMenu.layout(
                0, 0, (int) offset, getMeasuredHeight());

        //layout inner menu items
        if (leftMenu instanceof ViewGroup) {
            int count = ((ViewGroup) leftMenu).getChildCount();
            for (int i = 0; i < count; i++) {
                View subView = ((ViewGroup) leftMenu).getChildAt(i);
                // GONE children get no layout call and take no space.
                if (subView.getVisibility() != View.VISIBLE &&
                        subView.getVisibility() != View.INVISIBLE) continue;
                rightRight = leftRight + (int) (subView.getMeasuredWidth() * weight);

                subView.layout(
                        leftRight, 0,
                        rightRight, getMeasuredHeight());

                leftRight = rightRight;
            }
        }
    }

    private void layoutRightMenu() {
        int left = ((int) offset) + contentView.getWidth();
        rightMenu.layout(left, 0,
                left + rightMenu.getMeasuredWidth(), getMeasuredHeight());

        // This reads the width just set by layout, which equals the menu's measured width.
        float menuWeightTotal = rightMenu.getWidth();
        float menuWeight = Math.abs(offset);
        float weight = menuWeight / menuWeightTotal;
        int leftRight = 0;

        int rightRight;

        //layout inner menu items
        if (rightMenu instanceof ViewGroup) {
            int count = ((ViewGroup) rightMenu).getChildCount();
            for (int i = 0; i < count; i++) {
                View subView = ((ViewGroup) rightMenu).getChildAt(i);
                if (subView.getVisibility() != View.VISIBLE &&
                        subView.getVisibility() != View.INVISIBLE) continue;

                // The child at the last index keeps its full measured width. Earlier children
                // shrink by the weight, so they are revealed gradually.
                rightRight = leftRight + (i == (count -1) ? subView.getMeasuredWidth() :
                        (int) (subView.getMeasuredWidth() * weight));

                subView.layout(
                        leftRight, 0,
                        rightRight, getMeasuredHeight());

                leftRight = rightRight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //force the width to match the parent's size exactly
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fraction of a menu's width the drag must pass, when there is no fling, for release to open
     * that side.
     */
    private float openThreshold = 0.2F;
    /**
     * Filled in onTouchEvent at UP or CANCEL, before processTouchEvent calls onViewReleased, so
     * onViewReleased reads the current gesture's velocity.
     */
    private float xVelocity;
    private float yVelocity;
    private VelocityTracker velocityTracker;
    private ViewDragHelper dragHelper;
    private float minFlingVelocity;
    /**
     * Menu child currently stretched past full width. Releasing while it is set fires its click.
     */
    private View openedView;
    private SwipeHelper swipeHelper;
    /**
     * Set when a selection is released and cleared when a new drag is captured. While it is set,
     * the settle methods keep the selected layout during the close that follows.
     */
    private boolean suppressClick;
    /**
     * Decided on each ACTION_DOWN from the edge zones.
     */
    private boolean canSwipe;

    private SwipeStateListener stateListener;
    private SwipeItem itemData;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabler.isDisabled()) {
            return super.onTouchEvent(event);
        }

        // Without an open row and without an edge-zone down, the event is not consumed.
        if (!(swipeHelper.hasOpened() || canSwipe)) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        // While this row is closed, every event closes whichever row the helper holds and marks
        // its item Closed.
        if (!isOpened()) {
            swipeHelper.closeOpened(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Starts true, so a tap with no horizontal move ends with UP closing any open row.
                intercepting = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                xVelocity = velocityTracker.getXVelocity();
                yVelocity = velocityTracker.getYVelocity();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (intercepting) {
                    swipeHelper.closeOpened(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);

                // Example: touchSlop 16 and dx 10 keep intercepting true, so the move is consumed
                // without dragging. An open row always passes its moves to the drag helper.
                intercepting =
                        !isOpened() &&
                                (dx < touchSlop ||
                                        dx < Math.abs(event.getY() - downY));

                if (intercepting) {
                    return true;
                }

                break;
        }

        //4. Hand a touch event handling to the ViewDragHelper
        dragHelper.processTouchEvent(event);

        return true;
    }

    private void restoreOffset() {
        if (currentState == SwipeState.RightOpened) {
            setOffset(-rightMenu.getWidth());
        } else if (currentState == SwipeState.LeftOpened) {
            setOffset(leftMenu.getWidth());
        } else {
            setOffset(0);
        }
    }

    private void initDragHelper() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();

        dragHelper = ViewDragHelper.create(this,
                new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (bothSideEnabled) {
                    return left;
                }

                if (child == BothSideSwipeLayout.this.contentView) {
                    if (left > 0) {
                        left = Math.min(left, leftMenu.getMeasuredWidth());
                    } else {
                        left = Math.max(left, -rightMenu.getWidth());
                    }
                }
                return left;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return contentView.getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (changedView == contentView) {
                    setOffset(left);
                }

                if (changedView == leftMenu) {
                    //从左边滑动
                    if (dx < 0) {
                        setOffset(offset + dx < 0 ? 0 : offset + dx);
                    } else {
                        setOffset(leftMenu.getWidth());
                    }
                }

                if (changedView == rightMenu) {
                    //从右边滑动
                    if (dx > 0) {
                        setOffset(offset + dx > 0 ? 0 : offset + dx);
                    } else {
                        setOffset(-rightMenu.getWidth());
                    }
                }

                LogUtils.debug(TAG, "onViewPositionChanged:" + offset);
                requestLayout();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                LogUtils.debug(TAG, "onViewReleased:" + xVelocity);
                // With a selection, its click runs and the row closes at once without animation.
                if (openedView != null) {
                    suppressClick = true;
                    openedView.callOnClick();
                    close(false);
                    return;
                }

                if (offset < 0) {
                    //从右边开始的
                    float rightOffset = rightMenu.getMeasuredWidth() *
                            openThreshold;

                    // A fling requires mostly horizontal velocity above minFlingVelocity, and its
                    // direction decides the outcome. Otherwise distance decides: a 300 px right
                    // menu with threshold 0.2 opens once offset is below -60, so -80 opens it.
                    if (Math.abs(xVelocity) > Math.abs(yVelocity)
                            && Math.abs(xVelocity) > minFlingVelocity) {
                        if (xVelocity > 0) {
                            smoothClose();
                        } else {
                            openRight();
                        }
                    } else {
                        if (offset < -rightOffset) {
                            openRight();
                        } else {
                            smoothClose();
                        }
                    }
                } else {
                    //从左边开始的
                    float leftOffset = leftMenu.getMeasuredWidth() *
                            openThreshold;

                    if (Math.abs(xVelocity) > Math.abs(yVelocity)
                            && Math.abs(xVelocity) > minFlingVelocity) {
                        //快速滑动
                        if (xVelocity > 0) {
                            openLeft();
                        } else {
                            smoothClose();
                        }
                    } else {
                        //没有快速滑动
                        if (offset > leftOffset) {
                            openLeft();
                        } else {
                            smoothClose();
                        }
                    }
                }
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child may be captured, and each new capture clears suppressClick.
                suppressClick = false;
                return true;
            }
        });
    }

    private void updateSelectedView(View selectedView,
                                    boolean letFeedback) {
        // Feedback fires only when a selection appears or disappears, not when the stored view is
        // replaced by another non-null view.
        if (letFeedback && (openedView == null && selectedView != null
                || openedView != null && selectedView == null)) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        this.openedView = selectedView;
    }

    public boolean isOpened() {
        return currentState == SwipeState.RightOpened
                || currentState == SwipeState.LeftOpened;
    }

    /**
     * True when the shared helper holds an open row and this row is not open.
     */
    public boolean isSwipeBlocked() {
        return !isOpened() && swipeHelper.hasOpened();
    }

    protected void openRight() {
        LogUtils.debug(TAG, "option openRight");
        // State is set first so the helper records this row and the listener hears about it before
        // the slide starts. When detached, the offset jumps and takes effect at the next layout.
        setCurrentState(SwipeState.RightOpened);
        if (null != stateListener) stateListener.onStateChanged(itemData, SwipeState.RightOpened);

        if (isAttachedToWindow()) {
            dragHelper.smoothSlideViewTo(contentView, -rightMenu.getWidth(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(-rightMenu.getWidth());
        }
    }

    protected void openLeft() {
        LogUtils.debug(TAG, "option openLeft");
        setCurrentState(SwipeState.LeftOpened);
        if (null != stateListener) stateListener.onStateChanged(itemData, SwipeState.LeftOpened);

        if (isAttachedToWindow()) {
            dragHelper.smoothSlideViewTo(contentView, leftMenu.getMeasuredWidth(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(leftMenu.getWidth());
        }
    }

    protected void smoothClose() {
        close(true);
    }

    public void close(boolean animate) {
        LogUtils.debug(TAG, "option close:" + animate);
        setCurrentState(SwipeState.Closed);
        if (null != stateListener) stateListener.onStateChanged(itemData, SwipeState.Closed);
        // The unanimated path sets offset to 0 and relays out straight away if attached.
        if (isAttachedToWindow() && animate) {
            dragHelper.smoothSlideViewTo(contentView, 0 , 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(0);

            if (isAttachedToWindow()) {
                requestLayout();
            }
        }
    }

    public boolean closeOpenedItem(final boolean animate) {
        if (null != swipeHelper) {
            return swipeHelper.closeOpened(animate);
        }

        return false;
    }

    private SwipeState currentState = SwipeState.Closed;

    public void setLeftTouchThreshold(final float leftTouchThreshold) {
        this.leftTouchThreshold = leftTouchThreshold;
    }

    /**
     * Values outside 0 to 1 are ignored and the previous value is kept.
     */
    public void setOpenThreshold(final float openThreshold) {
        if (openThreshold < 0 || openThreshold > 1) {
            return;
        }
        this.openThreshold = openThreshold;
    }

    public void setRightTouchThreshold(final float rightTouchThreshold) {
        this.rightTouchThreshold = rightTouchThreshold;
    }

    public void setSwipeHelper(final SwipeHelper swipeHelper) {
        this.swipeHelper = swipeHelper;
    }

    public void setSwipeStateChangeListener(final SwipeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void setCurrentState(SwipeState currentState) {
        LogUtils.debug(TAG, "setCurrentState:" + currentState + "|" + this.hashCode());
        this.currentState = currentState;

        // Only opening registers this row with the helper. After a close, hasOpened reports false
        // because the row it holds is no longer open.
        if (swipeHelper != null) {
            if (isOpened()) {
                swipeHelper.setOpenedLayout(this);
            }
        }
    }

    private void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A detached row returns to Closed, and that state is written back to its item so
        // rebinding shows it closed.
        currentState = SwipeState.Closed;
        restoreOffset();

        if (itemData != null) {
            itemData.applyState(currentState);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int childCount = getChildCount();
        // Exactly three children are required, in the order left menu, content, right menu. The
        // first and third are cast to ViewGroup.
        if (childCount != 3) {
            throw new RuntimeException("The number of BothSideSwipeLayout children must be three");
        }

        leftMenu = (ViewGroup) getChildAt(0);
        contentView = getChildAt(1);
        rightMenu = (ViewGroup) getChildAt(2);
    }

    public interface SwipeStateListener {
        void onStateChanged(SwipeItem item, SwipeState state);
    }

    public interface SwipeBlocker {
        boolean isDisabled();
    }

    public enum SwipeState {
        LeftOpened, RightOpened, Closed,
    }

    /**
     * Shared by rows in one list. It holds the last row to open and that row's item.
     */
    public static class SwipeHelper {
        private BothSideSwipeLayout layout;
        private SwipeItem item;

        public boolean closeOpened(boolean anim) {
            // The held item is marked Closed even when its row is no longer open. The result says
            // whether a row was actually closed.
            if (item != null) item.applyState(SwipeState.Closed);

            if (hasOpened()) {
                layout.close(anim);
                return true;
            }

            return false;
        }

        public boolean hasOpened() {
            return layout != null && layout.isOpened();
        }

        public boolean isOpenedFor(BothSideSwipeLayout layout) {
            return this.layout != null && this.layout.isOpened() && this.layout == layout;
        }

        public void setOpenedLayout(BothSideSwipeLayout openedLayout) {
            this.item = openedLayout.getItemData();
            LogUtils.debug(TAG, "setOpenedItem:" + openedLayout.hashCode());
            this.layout = openedLayout;
        }
    }

    /**
     * Holds the swipe state on the data item, so a recycled row can restore it through
     * setItemData.
     */
    public interface SwipeItem {
        void applyState(SwipeState state);
        SwipeState getState();
        boolean isSameItem(SwipeItem target);
    }
}
