/*
 * Defines a page that is not an Android Fragment: it builds its own view through onCreateView and
 * is shown inside a host FitsLayout's content. onCreate wraps that view in an AnimLayout whose
 * swipe-dismiss callback shows the page beneath while the user drags, hides it again if the swipe
 * is cancelled, and finishes the page once the swipe completes. The host binds itself with
 * setParentLayout and calls initAnim, which adds the view with a FitsMode and hands over onResume
 * as the callback. finishFragment undoes all of this and clears the references.
 */
package com.lorrotor.ui.fits;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrotor.components.AnimLayout;
import com.lorrotor.components.SwipeDismissFrameLayout;

/**
 * 这里的 Fragment 不是Android系统的 Fragment 依赖于 {@link AppCompatActivity} 通过添加Fragment到 {@link FitsLayout} 进行页面级视图切换操作
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class XFragment {
    /**
     * View
     */
    protected View fragmentView;
    /**
     * Wrapper that gives the page its swipe-to-dismiss and enter animation; it is null until
     * onCreate succeeds and again after finishFragment.
     */
    protected AnimLayout containerView;
    private FitsLayout parentLayout;
    /**
     * fragment 状态
     */
    private boolean isPaused = true; //当前是否是Pause 状态
    private FitsMode mFitsMode;

    public XFragment() {
    }

    /**
     * 创建 fragmentView 并初始化 containerView
     *
     * @param activity parentActivity
     */
    @CallSuper
    protected final void onCreate(@NonNull AppCompatActivity activity) {
        // If onCreateView returns null the page finishes at once, but finishFragment does nothing
        // unless the parent layout was bound first.
        fragmentView = onCreateView(activity);
        if (null == fragmentView) {
            finishFragment();
        } else {
            containerView = new AnimLayout(activity);
            containerView.addCallback(new SwipeDismissFrameLayout.Callback() {
                @Override
                public void onDismissed(SwipeDismissFrameLayout layout) {
                    finishFragment();
                }

                @Override
                public boolean onPreSwipeStart(SwipeDismissFrameLayout layout, float dx, float dy) {
                    // Returns true for every swipe start, with no check on dx or dy.
                    return true;
                }

                @Override
                public void onSwipeCanceled(SwipeDismissFrameLayout layout) {
                    hidePre();
                }

                @Override
                public void onSwipeProgress(SwipeDismissFrameLayout layout, float dx, float dy) {
                    showPre();
                }
            });
        }
    }

    public abstract View onCreateView(@NonNull AppCompatActivity activity);

    /**
     * get parent activity。
     *
     * @return 返回 AppCompatActivity 实例
     */
    public AppCompatActivity getActivity() {
        // Null when unbound; otherwise the layout's context is cast, so it must be an
        // AppCompatActivity.
        return parentLayout == null ? null : (AppCompatActivity) parentLayout.getContext();
    }

    /**
     * 绑定 {@link FitsLayout}
     */
    protected void setParentLayout(@NonNull FitsLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * 在 {@link #finishFragment()} 时会调用，类似手动移除Fragment。
     */
    protected void onFragmentFinish() {

    }

    /**
     * 隐藏前一个视图
     */
    protected void hidePre() {
        if (null == parentLayout) {
            return;
        }
        // Child 0 of the host's content is taken as the page beneath this one; hiding it leaves
        // this page as the only one drawn.
        parentLayout.getContent().getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * 显示前一个视图
     */
    protected void showPre() {
        if (null == parentLayout) {
            return;
        }
        parentLayout.getContent().getChildAt(0).setVisibility(View.VISIBLE);
    }

    protected boolean onBackPressed() {
        finishFragment();
        return true;
    }

    /**
     * finish fragment
     */
    public void finishFragment() {
        if (null == parentLayout) {
            return;
        }
        // The order matters: the hook runs first, onDestroy then calls removeFragment while
        // parentLayout is still set, and only then is the container removed, the page beneath
        // shown and the references cleared. A second call returns early, and an exception is
        // printed, leaving the remaining steps undone.
        try {
            onFragmentFinish();
            onDestroy();
            parentLayout.getContent().removeView(containerView);
            parentLayout.getContent().getChildAt(0).setVisibility(View.VISIBLE);
            parentLayout = null;
            containerView = null;
            fragmentView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onKeyboardChange(boolean isShowing, int height) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onLowMemory() {

    }

    protected void onStop() {

    }

    protected void onPause() {
        isPaused = true;
    }

    /**
     * 初始化动画：用来初始化enterAnim,根据不同的模式，生成不同的初始属性值。
     */
    protected final void initAnim(FitsMode fitsMode) {
        // Passes onResume as the callback, so resuming, and with it hiding the page beneath, is
        // left to containerView.
        containerView.addView(fragmentView, null, fitsMode, this::onResume);
    }

    @CallSuper
    protected void onResume() {
        // Makes onResume run only once per pause: repeated calls while already resumed change
        // nothing.
        if (!isPaused) {
            return;
        }
        isPaused = false;
        hidePre();
    }

    @CallSuper
    protected void onDestroy() {
        if (null != parentLayout) {
            // Calling removeFragment directly, rather than through finishFragment, leaves the view
            // in place and the references set.
            parentLayout.removeFragment();
        }
    }

    /**
     * setSwipeable。
     *
     * @param isSwipeable true:可以从边缘进行返回拖动
     */
    public void setSwipeable(boolean isSwipeable) {
        if (containerView == null) {
            return;
        }
        containerView.setSwipeable(isSwipeable);
    }

    /**
     * is Fragment resume。
     */
    public boolean isResumed() {
        return !isPaused;
    }

    /**
     * is Fragment paused。
     */
    public boolean isPaused() {
        return isPaused;
    }
}
