/*
 * Collapses and expands the user card head inside a CoordinatorLayout as a NestedScrollView
 * scrolls vertically. A single progress value, 1 for expanded and 0 for collapsed, comes either
 * from the finger in onNestedPreScroll or from a ValueAnimator. applyProgress turns it into the
 * head's y, the scale and translation of the title and last-seen row, the scale and fade of the
 * mode text, and the scale and fade of the other head children. measureLayout must run before
 * applyProgress: it finds the animated views once and computes the y range and collapsed offsets
 * once per head measure. onStopNestedScroll snaps a partial progress to either end, and collapse
 * and expand animate to an end unless animations are off on low-end devices.
 */
package com.im.contact.ui.usercard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.zenlenix.utils.MathUtils;
import com.im.R;
import com.im.common.util.DeviceUtils;

import app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人卡片页面 AppBar 行为, 处理头像背景上移到 ActionBar, 文本修改大小和位置
 * <p>
 *
 * 行为作用在 {@link R.id#user_card_head}
 */
public class UsercardActivityHeadBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {

    public static final float PROGRESS_MIN = 0f;
    public static final float PROGRESS_MAX = 1f;
    private static final int INVALID_VALUE = -1;
    private static final int  MIN_DURATION_MS = 150;
    private static final int  MAX_DURATION_MS = 300;
    /**
     * Cleared by the static block on low-end devices; when false, collapse, expand and the
     * end-of-scroll snap leave progress unchanged.
     */
    private static boolean animationsEnabled = true;

    /**
     * The title shrinks from the huge size to the large size, and the last-seen row from medium to
     * small; only the ratios of these sizes are used.
     */
    private static final int HUGE_TEXT_SIZE_RES   = R.dimen.sp_20;
    private static final int LARGE_TEXT_SIZE_RES  = R.dimen.sp_15;
    private static final int MEDIUM_TEXT_SIZE_RES = R.dimen.sp_14;
    private static final int SMALL_TEXT_SIZE_RES  = R.dimen.sp_12;

    // 最终的 y 偏移
    private int minY;
    // 开始的 y 偏移
    private int maxY;
    /**
     * Holds the dy of the latest pre-scroll and is reset to 0 on each touch down; its sign tells
     * onStopNestedScroll which way the last drag went.
     */
    private float dragDelta;
    /**
     * Scale factors at progress 0, set in measureLayout from the text size resources.
     */
    private float titleScale = INVALID_VALUE;
    private float lastSeenScale = INVALID_VALUE;
    private float progress = PROGRESS_MAX;

    /**
     * Measured head height; it is reset to INVALID_VALUE whenever the head is measured, so the
     * next measureLayout recomputes the y range and offsets.
     */
    private int headHeight = INVALID_VALUE;
    private int stableButtonsHeight;
    private float statusBarHeight;

    /**
     * Original tops of the title and last-seen row, and the translations that move them to their
     * collapsed place.
     */
    private float titleTop = INVALID_VALUE;
    private float lastSeenTop = INVALID_VALUE;
    private float titleTranslationY = INVALID_VALUE;
    private float lastSeenTranslationY = INVALID_VALUE;
    /**
     * Makes applyLayoutOffset run only on the first onMeasureChild.
     */
    private boolean initialized = false;

    /**
     * Holds every head child except the title and last-seen row; the same index in bodyViewOffsets
     * gives that child's top offset from the title top.
     */
    private View[] bodyViews;
    private int[] bodyViewOffsets;

    private View titleView;
    private ViewGroup lastSeenFlow;
    /**
     * The head view set by the latest consumed pre-scroll; animator updates and relayout apply
     * progress to it.
     */
    private View scrollingView;
    private ValueAnimator animator;

    static {
        if (DeviceUtils.isLowEnd()) {
            animationsEnabled = false;
        }
    }

    public UsercardActivityHeadBehavior() {}
    public UsercardActivityHeadBehavior(Context ctx, AttributeSet s) { super(ctx, s); }

    /**
     * Adds the status bar inset to the head's 20dp top padding and to the stable buttons' top
     * padding. It then sets the body height to the screen height minus the stable buttons' height
     * and the navigation bar height. Each step stops when its view isn't found.
     */
    private static void applyLayoutOffset(CoordinatorLayout parent, float systemTopInset) {
        if (parent.isInEditMode()) return;

        View head = parent.findViewById(R.id.user_card_head);
        if (head == null) return;

        int headDefaultPaddingTop = parent.getResources().getDimensionPixelSize(R.dimen.dp_20);
        head.setPadding(0, headDefaultPaddingTop + (int) systemTopInset, 0, 0);

        View stableButtonLayout = parent.findViewById(R.id.user_card_stable_buttons);
        if (stableButtonLayout == null) return;
        stableButtonLayout.measure(0, 0);

        // The height is measured unspecified before the inset padding is added, so it excludes the
        // inset.
        float stableButtonLayoutHeight = stableButtonLayout.getMeasuredHeight();
        stableButtonLayout.setPadding(0, (int) systemTopInset, 0, 0);

        View body = parent.findViewById(R.id.user_card_body);
        if (body == null) return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) body.getLayoutParams();

        int navigationBarHeight = !parent.isInEditMode()
                ? ScreenUtil.getNavigationBarHeight(parent.getContext())
                : 0;

        // 纠正 body 高度的值
        layoutParams.height = (int) (ScreenUtil.getScreenHeight() - stableButtonLayoutHeight - navigationBarHeight);

        body.setLayoutParams(layoutParams);
    }


    /**
     * Cancels any running animation and starts a new one from `from` to `to`, with each frame
     * going through onAnimationUpdate. Duration grows with the distance: a full sweep of 1 takes
     * 300ms, half a sweep 225ms, and the minimum is 150ms.
     */
    private void animateProgress(float from, float to) {
        if (!animationsEnabled) return;

        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(from, to);

        long duration = (long) MathUtils.lerp(MIN_DURATION_MS, MAX_DURATION_MS, Math.abs(to - from ));
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Expects the stable buttons view to exist in parent and returns its bottom edge in parent
     * coordinates.
     */
    static int getStableButtonsBottom(CoordinatorLayout parent) {
        return parent.findViewById(R.id.user_card_stable_buttons).getBottom();
    }

    /**
     * The bodyViews check also covers titleView and lastSeenFlow, because measureLayout sets all
     * three together.
     */
    private void applyProgress(View child) {
        if (child == null || bodyViews == null) return;

        // Progress 1 puts the head at maxY (0), and progress 0 puts it at minY.
        child.setY(MathUtils.lerp(minY, maxY, progress));

        // 动画标题
        titleView.setTranslationY(MathUtils.lerp(titleTranslationY, 0, progress));
        float titleDiff = MathUtils.lerp(titleScale, 1, progress);
        titleView.setScaleX(titleDiff);
        titleView.setScaleY(titleDiff);

        // 动画 lastSeen
        float lastSeenDiffY = MathUtils.lerp(lastSeenTranslationY, 0, progress);
        lastSeenFlow.setTranslationY(lastSeenDiffY);
        float lastSeenDiff = MathUtils.lerp(lastSeenScale, 1, progress);
        lastSeenFlow.setScaleX(lastSeenDiff);
        lastSeenFlow.setScaleY(lastSeenDiff);


        View lastSeenTextView = lastSeenFlow.getChildAt(0);
        View modeTextView = lastSeenFlow.getChildAt(1);
        ViewGroup lastSeenFlowParent = (ViewGroup) lastSeenFlow.getParent();
        // 居中计算 lastSeenFlow
        float startX = ((float) lastSeenFlowParent.getWidth() - lastSeenTextView.getWidth()) / 2f
                - lastSeenFlow.getLeft();
        // This offset centres the last-seen text, the row's first child, within the row's parent
        // at progress 0 and falls to 0 at progress 1; it is multiplied by the row's current scale.
        float wrapFlowOffsetX = MathUtils.lerp(startX, 0, progress);
        lastSeenFlow.setTranslationX(lastSeenDiff * wrapFlowOffsetX);

        // 动画 mode text
        float modeDiff = MathUtils.lerp(0f, 1f, Math.max((progress - .1f) / .9f, .8f));

        // A pivot at the left edge makes the mode text shrink toward its start rather than its
        // centre.
        if (modeTextView.getPivotX() != 0) {
            modeTextView.setPivotX(0);
        }

        // Mode text scale never goes below 0.8: progress 1 gives 1, 0.91 gives 0.9, and anything
        // under about 0.82 gives 0.8.
        modeTextView.setScaleX(modeDiff);
        modeTextView.setScaleY(modeDiff);

        // Alpha stays 0 up to progress 0.5 and then rises to 1 at progress 1; 0.75 gives 0.5.
        modeTextView.setAlpha(MathUtils.lerp(0f, 1f, Math.max((progress - .5f) / .5f, 0)));

        // 动画原来的 body views
        for (int i = 0; i < bodyViews.length; i++) {
            // Other children shrink with the title, keep their offset from it scaled by the same
            // factor, and fade linearly to invisible when collapsed.
            View bodyView = bodyViews[i];
            int bodyViewOffset = bodyViewOffsets[i];

            bodyView.setScaleX(titleDiff);
            bodyView.setScaleY(titleDiff);
            bodyView.setY(titleView.getY() + bodyViewOffset * titleDiff);
            bodyView.setAlpha(progress);
        }
    }

    /**
     * The first call (titleView null) finds the views and computes the scale ratios. Later calls
     * return early until headHeight is reset, then recompute the y range and collapsed offsets
     * from current sizes.
     */
    private void measureLayout(View child) {
        // 测量子view
        if (titleView == null) {
            ViewGroup vp = (ViewGroup) child;
            titleView     = vp.findViewById(R.id.animation_title);
            lastSeenFlow  = vp.findViewById(R.id.lastSeenAndModeFlow);

            List<View> bodyViews = new ArrayList<>();

            for (int i = 0; i < vp.getChildCount(); i++) {
                View c = vp.getChildAt(i);
                if (c == titleView || c == lastSeenFlow) continue;

                bodyViews.add(c);
            }

            this.bodyViews = bodyViews.toArray(new View[0]);

            titleTop = titleView.getTop();
            lastSeenTop = lastSeenFlow.getTop();

            // 记录其余子 view 相对标题的纵向偏移
            bodyViewOffsets = new int[this.bodyViews.length];
            // Offsets are taken from the title's top so that applyProgress can place each child
            // relative to the moving title.
            for (int i = 0; i < this.bodyViews.length; i++) {
                View v = this.bodyViews[i];
                bodyViewOffsets[i] = (int) (v.getTop() - titleTop);
            }

            // The stable buttons are a sibling of the head and are measured unspecified to get
            // their natural height.
            View tmp = ((ViewGroup)child.getParent()).findViewById(R.id.user_card_stable_buttons);
            // 测量同级下的 stable buttons 的高度
            tmp.measure(0, 0);
            stableButtonsHeight = tmp.getMeasuredHeight();

            // 预先测量字号大小占比
            if (!child.isInEditMode()) {
                // The collapsed scale is the smaller text size divided by the larger one.
                Resources resources = child.getResources();
                int largeTextSize = resources.getDimensionPixelSize(LARGE_TEXT_SIZE_RES);
                int hugeTextSize = resources.getDimensionPixelSize(HUGE_TEXT_SIZE_RES);
                titleScale = largeTextSize / (float)hugeTextSize;
                int smallTextSize = resources.getDimensionPixelSize(SMALL_TEXT_SIZE_RES);
                int mediumTextSize = resources.getDimensionPixelSize(MEDIUM_TEXT_SIZE_RES);
                lastSeenScale = smallTextSize / (float) mediumTextSize;
            } else {
                // In edit mode, fixed ratios are used instead of reading resources.
                titleScale = 0.75F;
                lastSeenScale = 0.85714287F;
            }

            Paint paint = new Paint();

            float textSize = 2.131166E09F;
            paint.setTextSize(textSize);
            paint.setTextSize(textSize);
        }

        // 高度已经测量过则不再计算
        if (headHeight != INVALID_VALUE) return;

        // The head slides up until only stableButtonsHeight of it stays in view: a head of 600
        // with buttons of 150 gives minY -450.
        headHeight = child.getMeasuredHeight();

        this.minY = (int) -(headHeight - stableButtonsHeight);
        this.maxY = 0;

        ViewGroup.MarginLayoutParams lastSeenFlowMarginLayoutParams = (ViewGroup.MarginLayoutParams) lastSeenFlow.getLayoutParams();
        int lastSeenFlowTopMargin = lastSeenFlowMarginLayoutParams.topMargin;
        float lastSeenHeight = lastSeenFlow.getHeight() + titleView.getHeight();
        // This is the collapsed top for the title: the title and last-seen block are centred in
        // the visible band of the head below the status bar. The two translations are distances
        // from the views' original tops. The last-seen row sits below the scaled title, its top
        // margin and 2px more.
        float translationY = headHeight - (stableButtonsHeight - statusBarHeight) * .5f - lastSeenHeight * .5f;
        titleTranslationY = translationY - titleTop;
        lastSeenTranslationY = translationY + titleView.getHeight() * titleScale + lastSeenFlowTopMargin + 2 - lastSeenTop;
    }

    /**
     * Animates from the current progress to collapsed; expand does the same to expanded. Neither
     * does anything when animations are off.
     */
    public void collapse() {
        animateProgress(progress, PROGRESS_MIN);
    }

    public void expand() {
        animateProgress(progress, PROGRESS_MAX);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Recomputes the ranges for the current head size and reapplies the current progress; nothing
     * happens until a scroll has set scrollingView.
     */
    void relayout() {
        if (scrollingView == null) return;

        headHeight = INVALID_VALUE;
        measureLayout(scrollingView);
        applyProgress(scrollingView);
    }

    // region animation update listener

    /**
     * 动画更新, 应用 progress 到界面
     * @param animation ValueAnimator
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // If no scroll has set scrollingView, applyProgress returns without changing anything.
        progress = (float) animation.getAnimatedValue();
        applyProgress(scrollingView);
    }

    /**
     * Cancels the animation and drops cached views, so the next measureLayout finds them again.
     */
    @Override
    public void onDetachedFromLayoutParams() {
        if (animator != null) {
            animator.cancel();
            animator.removeUpdateListener(this);
        }
        animator = null;
        bodyViews = null;
        titleView = null;
        scrollingView = null;
        headHeight = INVALID_VALUE;
    }

    // endregion

    // region behavior

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
        // The drag direction is reset for each gesture, so a touch without a drag doesn't snap
        // using the previous gesture's direction.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragDelta = 0f;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The status bar height is read on measures until a non-zero value is stored.
        if (statusBarHeight == 0) statusBarHeight = !child.isInEditMode() ? ScreenUtil.getStatusBarHeight(child.getContext()) : 0;

        if (child.getId() == R.id.user_card_head) {
            // Remeasuring the head invalidates headHeight, which forces measureLayout to
            // recompute.
            headHeight = INVALID_VALUE;
        }

        if (!initialized) {
            applyLayoutOffset(parent, statusBarHeight);
            initialized = true;
        }

        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        // While a snap animation runs, flings are consumed so they don't scroll the body.
        if (animator != null && animator.isRunning()) {
            return true;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!(target instanceof NestedScrollView)) return; // 只处理 NestedScrollView 情况
        // A new drag stops a running snap, and the finger takes over from the current y.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        dragDelta = dy;
        measureLayout(child);

        // NaN means the head doesn't move, and the scroll passes to the target unconsumed.
        float nextY = Float.NaN;

        // A drag up moves the head up, clamped at minY: y -100 with dy 30 gives -130. A drag down
        // moves it down only while the scroll view is at its top, clamped at maxY.
        if (dy > 0 && child.getY() > minY) {
            // 向上拖动
            nextY = Math.max(minY, child.getY() - dy);
        } else if (dy < 0 && child.getY() < maxY && ((NestedScrollView) target).getScrollY() == 0) {
            // NestedScrollView 已经回顶了, 才允许做 behavior 动画
            // 向下拖动
            nextY = Math.min(maxY, child.getY() - dy);
        }

        if (Float.isNaN(nextY)) return;

        scrollingView = child;
        // The whole dy is reported as consumed, so the scroll view doesn't scroll in the same
        // step.
        consumed[1] = dy;

        // Progress comes from nextY's place between minY and maxY and is made non-negative.
        progress = MathUtils.getProgress(minY, maxY, nextY);
        progress = Math.abs(progress);

        applyProgress(child);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // On release after a drag up, progress up to 0.25 finishes collapsing and anything higher
        // springs back open. After a drag down, 0.75 or more finishes expanding and anything lower
        // falls back closed. A drag up released at 0.3 expands again, and progress exactly 0 or 1
        // needs no snap.
        if (dragDelta > 0f && progress > 0f && progress <= .25f) {
            animateProgress(progress, PROGRESS_MIN);
        } else if (dragDelta > 0f && progress > .25f && progress < 1f){
            animateProgress(progress, PROGRESS_MAX);
        } else if (dragDelta < 0f && progress >= .75f && progress < 1f) {
            animateProgress(progress, PROGRESS_MAX);
        } else if (dragDelta < 0f && progress > 0 && progress < .75f) {
            animateProgress(progress, PROGRESS_MIN);
        }
    }

    // endregion
}
