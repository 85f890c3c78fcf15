/*
 * Full-screen overlay added to the activity's decor view that hosts one MenuView root at a given
 * position. showAt must run before show: it installs the menu, then show marks it shown and
 * attaches the overlay on the main thread with a 200 ms scale-in. In modal mode the overlay
 * intercepts every touch, forwards moves inside the menu and closes on release; 200 ms after
 * opening it injects an up and then a down event, or closes the menu if the finger has already
 * lifted. In non-modal mode a touch outside the menu dismisses it.
 */
package com.zenlenix.touchmenu;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ViewUtils;

/**
 * 触摸弹出菜单
 */
public class TouchWidget extends FrameLayout {

    private final Activity activity;
    private final FrameLayout.LayoutParams layoutParams;

    private final ViewGroup decorView;

    private MenuView menuView;

    /**
     * Set by show before the overlay is attached, so isMenuShown is true at once and blocks a
     * second open during the main-thread post.
     */
    private boolean menuShown = false;

    /**
     * Set by interruptTouch when the finger lifts in modal mode; cleared by each show.
     */
    private boolean touchInterrupted;

    /**
     * Chosen per show; when true onInterceptTouchEvent takes every event from the hosted menu.
     */
    private boolean modal;

    public TouchWidget(Activity activity) {
        super(activity);
        this.activity = activity;
        decorView = (ViewGroup) activity.getWindow().getDecorView();

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void animateOpen() {
        if (menuView == null)
            return;
        // A pivot at the top centre with scaleY starting at 0 makes the menu grow downward from
        // its top edge.
        menuView.getRoot().setPivotX(menuView.getMenuWith() / 2);
        menuView.getRoot().setPivotY(0);
        menuView.getRoot().setScaleY(0);
        menuView.getRoot().animate().scaleY(1).setInterpolator(new LinearInterpolator()).setDuration(200)
                .start();
    }

    private boolean attachToDecor() {
        try {
            // Removing first lets the overlay be re-added while still attached, since addView
            // rejects a view that already has a parent.
            if (isAttachedToWindow())
                decorView.removeView(this);
            decorView.addView(this, layoutParams);

            return true;

        } catch (Exception e) {
            // A false result makes showMenu skip the animation and the simulated touch.
            LogUtils.logException(e);
            return false;
        }
    }

    private void detachFromDecor() {
        if (!isAttachedToWindow())
            return;

        try {
            decorView.removeView(this);
        } catch (Exception e) {

        }
    }

    private void closeFromMenu() {

        dismiss();
    }

    private void onCheckResult(Boolean result) {
        // A false result, from a lifted finger, a detached overlay or an exception, closes the
        // menu.
        if (!result) {
            dismiss();
        }
    }

    private void showMenu(boolean modal) {
        this.modal = modal;
        if (attachToDecor()) {
            animateOpen();
            if (modal)
                simulateTouchDelayed(this.activity, this::onCheckResult);
        }
    }

    private void simulateTouch(Activity activity, CallbackUtils.Callback2<Boolean> finishCall) {

        try {
            if (isAttachedToWindow() && !touchInterrupted) {
                //模拟一次弹起和按下事件
                long t = SystemClock.uptimeMillis();
                // The up is dispatched through the activity and the down straight to the decor
                // view, both at 0,0 with the same timestamp.
                MotionEvent event2 = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0);
                activity.dispatchTouchEvent(event2);
                MotionEvent event1 = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0);
                activity.getWindow().getDecorView().dispatchTouchEvent(event1);
                CallbackUtils.call(finishCall, true);
            } else {
                CallbackUtils.call(finishCall, false);
            }
        } catch (Exception e) {
            CallbackUtils.call(finishCall, false);
        }

    }


    private void simulateTouchDelayed(Activity activity, CallbackUtils.Callback2<Boolean> finishCall) {

        // Runs 200 ms later, the same length as the open animation.
        postDelayed(() -> simulateTouch(activity, finishCall), 200);
    }

    public MenuView getMenuView() {
        return menuView;
    }

    public boolean dismiss() {

        // Returns false when nothing was shown, which dismissMenu passes on to its caller.
        if (menuShown) {
            detachFromDecor();
            menuShown = false;
            return true;
        }

        return false;
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void interruptTouch() {

        // Only modal menus wait on the simulated touch, so a lift is ignored otherwise.
        if (!modal)
            return;
        touchInterrupted = true;
    }

    public void showAt(int startX, int startY, MenuView menu) {
        this.menuView = menu;
        menuView.setCloseHelper(this::closeFromMenu);
        // Only one menu root is hosted at a time; any previous one is removed before the new one
        // is placed.
        removeAllViews();
        menuView.getRoot().setX(startX);
        menuView.getRoot().setY(startY);
        addView(menuView.getRoot());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return modal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!modal) {
            // Touches inside the root are consumed without action; any touch outside closes a
            // non-modal menu.
            if (!ViewUtils.isPointInView(menuView.getRoot(), ev.getX(), ev.getY())) {
                dismiss();
            }
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //do nothing
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The menu is told of the release before the overlay detaches.
                    menuView.onTouchUp();
                    dismiss();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves outside the menu root are dropped, not forwarded.
                    if (ViewUtils.isPointInView(menuView.getRoot(), ev.getX(), ev.getY())) {
                        menuView.onTouchMove(ev.getX(), ev.getY());
                    }
                    break;

                default:
                    break;
            }

        }

        // Always consumes the event, so views under the overlay receive none of it.
        return true;
    }

    public void show(boolean modal) {
        menuShown = true;
        touchInterrupted = false;
        // show may be called from any thread; the flags are set before the post so a lift during
        // the delay still counts.
        ApplicationUtil.runOnMain(() -> showMenu(modal));

    }

}
