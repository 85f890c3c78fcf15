/*
 * RecyclerView that, at its content edges, follows the finger by translating itself vertically,
 * then springs back or holds at a trigger distance to start a refresh or a load-more.
 * dispatchTouchEvent drives the drag. The PullStateListener shows indicators as setTranslationY
 * changes sign, and the LoadListener receives the actions on release. setUiListener must be called
 * before the view is laid out or touched, because onLayout, the drag and the spring end callback
 * call the listener without a null check.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.RecyclerView;

public class MRecyclerView extends RecyclerView {

    /**
     * Reused by isAtBottom so that no Rect is allocated on each move event.
     */
    private final Rect visibleRect = new Rect();
    private boolean allowRefresh = true;
    private boolean allowLoad = true;
    private PullStateListener uiListener;
    private LoadListener loadListener;
    private float lastRawY;
    private float touchDownY;
    private int touchSlop;
    /**
     * maxOffset bounds the drag in either direction and triggerOffset is the distance that fires
     * an action. Both are recomputed on every layout.
     */
    private int maxOffset;
    private int triggerOffset;
    private SpringAnimation translationAnimation;

    public MRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSpring();
    }

    /**
     * 初始化弹簧动画
     */
    private void initSpring() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        if (touchSlop <= 0) {
            // Falls back to 10 px if the system reports no slop.
            touchSlop = 10;
        }
        // TRANSLATION_Y writes through View.setTranslationY, so each spring frame passes through
        // the override below and keeps the indicators in step.
        translationAnimation = new SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0);
        // A damping ratio of 1 is critical damping, so the list settles without bouncing past its
        // target.
        translationAnimation.getSpring().setDampingRatio(1.0F);
        // 动画结束时停止滚动并重置指示器位置
        translationAnimation.addEndListener((animation, canceled, value, velocity) -> {
            onSpringUpdate(animation, canceled, value, velocity);
        });
    }

    /**
     * 视图底部是否完全可见
     */
    private boolean isAtBottom() {
        // True only when the list's bottom edge is on screen, so a list partly hidden by a parent
        // does not start a pull.
        getLocalVisibleRect(visibleRect);
        int height = getHeight();
        boolean can = height <= visibleRect.bottom;
        return can;
    }

    /**
     * 弹簧动画结束回调
     */
    private void onSpringUpdate(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // Runs when the spring ends naturally and when it is cancelled. Stopping scroll drops any
        // fling started under the drag, and the indicators' own translations are cleared.
        stopScroll();
        uiListener.resetOffsets();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 动画执行过程中直接分发
        if (translationAnimation.isRunning()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Half of the finger's movement since the previous event, which gives 2:1
                // resistance. lastRawY is updated after every event, including ACTION_DOWN, so the
                // first move is measured from the touch-down point.
                float distanceY = (ev.getRawY() - lastRawY) / 2;
                float offsetY = Math.abs(touchDownY - ev.getRawY());
                // Pulling starts only once the total travel from ACTION_DOWN reaches touchSlop, or
                // at once while the load-more indicator is already visible.
                if (isAtBottom() && (uiListener.isLoadingVisible() || offsetY >= touchSlop)) {
                    // 已到顶部时继续下拉
                    if (!canScrollVertically(-1) && distanceY > 0) {
                        float futureOffset = getTranslationY() + distanceY;
                        // A move that would go past maxOffset or below zero is dropped rather than
                        // clamped.
                        if (futureOffset < maxOffset && futureOffset >= 0) {
                            this.setTranslationY(futureOffset);
                        }
                    }

                    // 已到底部时继续上拉
                    else if (!canScrollVertically(1)) {
                        // Taken when the list cannot scroll further down and the top branch did
                        // not apply. Only offsets in (-maxOffset, 0] are accepted.
                        float futureOffset = getTranslationY() + distanceY;
                        if (futureOffset > -maxOffset && futureOffset <= 0) {
                            this.setTranslationY(futureOffset);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 偏移超过触发阈值时
                if (loadListener != null && Math.abs(getTranslationY()) > triggerOffset) {
                    if (getTranslationY() > 0) {
                        // 下拉刷新事件触发
                        translationAnimation.animateToFinalPosition(triggerOffset);
                        translationAnimation.start();
                        loadListener.onRefresh();
                    } else {
                        // 上滑加载事件触发
                        translationAnimation.animateToFinalPosition(-triggerOffset);
                        translationAnimation.start();
                        loadListener.onLoadMore();
                    }
                } else if (getTranslationY() != 0 && !translationAnimation.isRunning()) {
                    translationAnimation.animateToFinalPosition(0);
                    translationAnimation.start();
                }
                break;
            }
            default:
                break;
        }
        lastRawY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    public void resetPosition() {
        // Cancels a running spring first so the return to 0 starts from the current position. Does
        // nothing when the list is already at 0.
        if (getTranslationY() != 0) {
            if (translationAnimation.isRunning()) {
                translationAnimation.cancel();
            }
            translationAnimation.animateToFinalPosition(0);
            translationAnimation.start();
        }
    }

    public boolean isAnimating() {
        return translationAnimation.isRunning();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 动画过程中或存在偏移时拦截事件
        if (translationAnimation.isRunning() || getTranslationY() != 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: a height of 1000 gives maxOffset 260 and triggerOffset 130. If the listener
        // reports 60, they become 120 and 72.
        maxOffset = (int) (0.26f * getHeight());
        triggerOffset = maxOffset / 2;
        int tempMaxOffset = uiListener.getMaxHeightFromTopAndBottom();
        if (tempMaxOffset > 0) {
            maxOffset = tempMaxOffset * 2;
            triggerOffset = (int) (tempMaxOffset * 1.2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 动画过程中或存在偏移时消费事件
        if (translationAnimation.isRunning() || getTranslationY() != 0) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    public void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void setTranslationY(float translationY) {
        // These checks run before the listener calls, so a blocked direction neither moves the
        // list nor changes the indicators.
        if (translationY > 0 && !allowRefresh) {
            return;
        }
        if (translationY < 0 && !allowLoad) {
            return;
        }
        if (translationY > 0) {
            uiListener.showRefreshOnly();
        } else if (translationY < 0) {
            uiListener.showLoading();
        } else {
            uiListener.hideAll();
        }
        super.setTranslationY(translationY);
    }

    public void setUiListener(PullStateListener uiListener) {
        this.uiListener = uiListener;
    }

    public interface PullStateListener {

        void hideAll();

        void showLoading();

        boolean isLoadingVisible();

        void resetOffsets();

        void showRefreshOnly();

        int getMaxHeightFromTopAndBottom();

    }

    public interface LoadListener {

        void onRefresh();

        void onLoadMore();

    }

}
