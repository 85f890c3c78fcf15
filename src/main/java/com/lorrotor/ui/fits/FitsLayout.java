/*
 * Hosts at most one VFragment at a time. presentFragment replaces the current fragment, builds the
 * new fragment's view on first use, adds it and starts its animation, while removeLast takes it
 * down again. The layout's own swipe setting is saved while a fragment is shown and restored when
 * it leaves; in between, swipe changes go to the fragment. Lifecycle, keyboard and back events are
 * forwarded to the hosted fragment, and a finished swipe ends in the activity's back handling.
 */
package com.lorrotor.ui.fits;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrotor.BuildConfig;
import com.lorrotor.components.SwipeDismissFrameLayout;
import com.lorrotor.ui.VFragment;

@UiThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FitsLayout extends FitsContainer {

    private final String TAG = FitsLayout.class.getSimpleName();

    private VFragment mFragment;
    /**
     * The layout's swipe setting, saved by presentFragment and restored when the fragment is
     * removed.
     */
    private boolean lastActUseSwipe;

    public FitsLayout(@NonNull Context context) {
        this(context, null);
    }

    public FitsLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitsLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // An XActivity host decides whether a swipe may finish it; any other context, or a failed
        // context lookup, falls back to the callback's default answer.
        addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public boolean canDismiss() {
                try {
                    AppCompatActivity activity = FitsLayout.this.getActivity();
                    if (activity instanceof XActivity)
                        return ((XActivity) activity).canFinishBySwipe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.canDismiss();
            }

            @Override
            public void onDismissed(SwipeDismissFrameLayout swipeBackDismissFrameLayout) {
                // When selfDismiss reports the dismissal as this layout's own, an XActivity host
                // is notified first and then back handling runs on the activity.
                if (FitsLayout.this.selfDismiss(swipeBackDismissFrameLayout)) {
                    try {
                        ComponentActivity context = FitsLayout.this.getActivity();
                        if (context instanceof XActivity) {
                            ((XActivity) context).onSwipeFinish();
                        }
                        context.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public VFragment getVFragment() {
        return mFragment;
    }

    public boolean onBackPressed() {
        // false tells the caller that no fragment consumed the back press.
        if (mFragment == null)
            return false;
        return mFragment.onBackPressed();
    }

    /**
     * 当父布局收到自身子视图 [child] 想要 invalidate 的通知时，父布局通知自己的父布局，以便在层级关系中向上传递
     *
     * @param child 子视图
     * @param target 目标子视图
     */
    @Override
    public void onDescendantInvalidated(@NonNull View child, @NonNull View target) {
        super.onDescendantInvalidated(child, target);
        // 判断当前线程是不是主线程
        if (BuildConfig.myAppDebug && Looper.myLooper() != Looper.getMainLooper()){
            Log.e(TAG, "onDescendantInvalidated from other thread: " + Thread.currentThread().getName() + ", stack:\n" + obtainStackMsg());
        }
    }

    private String obtainStackMsg() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            stringBuilder.append(stackTraceElement.toString());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    protected void onDestroy() {
        // This forwarder and the ones below do nothing while no fragment is hosted.
        if (mFragment == null)
            return;
        mFragment.onDestroy();
    }

    protected void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (mFragment == null)
            return;
        mFragment.onKeyboardChange(isShow, keyboardHeight);
    }

    public void onLowMemory() {
        if (mFragment != null) {
            mFragment.onLowMemory();
        }
    }

    protected void onPause() {
        if (mFragment == null)
            return;
        mFragment.onPause();
    }

    protected void onResume() {
        if (mFragment == null)
            return;
        mFragment.onResume();
    }

    protected void onStop() {
        if (mFragment == null)
            return;
        mFragment.onStop();
    }

    @Override
    public void setSwipeable(boolean v) {
        if (mFragment != null)
            mFragment.setSwipeable(v);
        else
            super.setSwipeable(v);
    }

    /**
     * 添加一个Fragment，并设置动画
     *
     * @param fragment 需要添加的Fragment
     * @param animType 动画类型
     * @return boolean 是否添加成功
     */
    public boolean presentFragment(@NonNull final VFragment fragment, FitsMode animType) {
        // Removing the current fragment first restores the saved swipe setting, so the value saved
        // next is the layout's own.
        removeLast();

        this.lastActUseSwipe = isSwipeable();
        // mFragment is null here, so this turns off swipe on the layout itself rather than on the
        // incoming fragment.
        setSwipeable(false);
        fragment.setParentLayout(this);

        // The fragment's view is built only once. If onCreate fails, swipe is restored, fits-internal
        // is left as it was and false is returned.
        if (fragment.containerView == null) {
            try {
                fragment.onCreate(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                setSwipeable(this.lastActUseSwipe);
                return false;
            }
        }
        // Fits-internal mode makes onMeasure dispatch insets to the fragment's view and keep its
        // bottom margin at the keyboard height; nothing in this class switches it off again.
        setFitsInternal(true);
        mFragment = fragment;
        addView(mFragment.containerView);
        mFragment.initAnim(animType);
        return true;
    }

    protected void removeFragment() {
        // The reference is cleared before swipe is restored, because while it is set setSwipeable
        // forwards to the fragment; unlike removeLast, this leaves the fragment's view in place.
        mFragment = null;
        setSwipeable(this.lastActUseSwipe);
    }

    public void removeLast() {
        if (mFragment == null)
            return;
        // Even if an exception occurs partway through, mFragment is cleared and swipe restored.
        try {
            if (mFragment.containerView != null)
                removeView(mFragment.containerView);
            mFragment.finishFragment();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mFragment = null;
            setSwipeable(this.lastActUseSwipe);
        }
    }

}
