/*
 * Attaches gesture listeners to a target view so a long press, a downward drag or a click opens a
 * menu in a TouchWidget, placed below the target and centred on it. One TouchWidget is created on
 * the first attach and reused for every later target. Long press and drag open it modally, click
 * non-modally, and after each open the stored callback receives the widget's menu view.
 */
package com.zenlenix.touchmenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.CallbackUtils;

/**
 * 点击弹出列表
 */
public class PopupMenuAttacher {

    private TouchWidget touchWidget;
    /**
     * Holds only the callback from the latest attach call, shared by all attached targets.
     */
    private CallbackUtils.Callback2<MenuView> callback;

    private void showAtAnchor(View anchor, MenuView menuView, PopParam popParam) {

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the menu on the anchor: anchor x 100, width 80 and menu width 200 give 100 -
        // (200 - 80) / 2 = 40, plus offsetX.
        int originX = (int) (location[0] - (menuView.getMenuWith() - anchor.getWidth()) / 2 + popParam.getOffsetX());
        int originY = (int) (location[1] + anchor.getHeight() + popParam.getOffsetY());
        touchWidget.showAt(originX, originY, menuView);
    }

    private boolean onLongPressShow(MenuView menuView, View target) {

        if (!touchWidget.isMenuShown()) {
            showAtAnchor(target, menuView, menuView.getPopParam());
            showWidget(true);
        }

        // Consuming the long click, even when a menu is already open, stops a click from following
        // it.
        return true;
    }

    private void onClickShow(MenuView menuView, View target) {
        if (touchWidget.isMenuShown()) {
            return;
        }
        showAtAnchor(target, menuView, menuView.getPopParam());
        showWidget(false);
    }

    private void showWidget(boolean modal) {
        touchWidget.show(modal);
        CallbackUtils.call(callback, touchWidget.getMenuView());
    }

    public boolean dismissMenu() {
        if (touchWidget == null)
            return false;
        return touchWidget.dismiss();
    }

    public PopupMenuAttacher attach(View target, MenuView menuView) {
        return attachWithCallback(target, menuView, null);
    }

    public PopupMenuAttacher attachWithCallback(View target, MenuView menuView, CallbackUtils.Callback2<MenuView> callback) {

        if (touchWidget == null) {
            // The target's context must be an Activity, or this cast throws.
            touchWidget = new TouchWidget((Activity) target.getContext());
        }

        this.callback = callback;

        if (menuView.getPopParam().isLongPressEnabled()) {

            target.setOnLongClickListener(v -> onLongPressShow(menuView, v));
        }

        if (menuView.getPopParam().isTouchEnabled()) {
            target.setOnTouchListener(new View.OnTouchListener() {

                float startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //按下时请求父布局不拦截触摸事件
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            startY = event.getY();
                            // Returning false leaves the view's own long-press and click detection
                            // running.
                            return false;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // In modal mode this makes the pending simulated touch give up and
                            // close the menu.
                            touchWidget.interruptTouch();
                            return false;

                        case MotionEvent.ACTION_MOVE:
                            // Opens only once the finger has moved more than 10 pixels below where
                            // it went down; upward or sideways drags never open it.
                            if (event.getY() - startY > 10 && !touchWidget.isMenuShown()) {
                                showAtAnchor(v, menuView, menuView.getPopParam());
                                showWidget(true);
                                return true;
                            }
                            return false;
                    }

                    return false;
                }

            });
        }

        if (menuView.getPopParam().isClickEnabled()) {

            target.setOnClickListener(v -> onClickShow(menuView, v));
        }

        return this;
    }

}
