/*
 * Detects the soft keyboard by watching layout changes of a window's decor view. registerListener
 * attaches a KeyboardLayoutListener and unregisterListener detaches it. Between those calls, each
 * layout pass measures how much of the real screen lies below the visible frame, and only a
 * changed height updates keyboardShown, the global StatusBarUtil.enabled flag and the
 * OnKeyboardListener. The window is held weakly, so the helper never keeps it alive and does
 * nothing once it is gone.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.StatusBarUtil;
import com.lorrotor.components.OnKeyboardListener;

import java.lang.ref.WeakReference;

public class KeyboardHelper {
    private static final String TAG = "a0";
    private boolean keyboardShown;
    private boolean hasNavBar;
    private int navBarHeight;
    private int lastHeight;
    private KeyboardLayoutListener layoutListener;

    private OnKeyboardListener keyboardListener;
    private WeakReference<Window> windowRef;

    public KeyboardHelper(
            OnKeyboardListener keyboardListener,
            Window window) {
        this.keyboardListener = keyboardListener;
        this.windowRef = new WeakReference<>(window);
    }

    public void registerListener() {
        if (windowRef != null && windowRef.get() != null) {
            // layoutListener keeps only the newest listener, so call this once for each
            // unregisterListener.
            windowRef.get().getDecorView().addOnLayoutChangeListener(layoutListener = new KeyboardLayoutListener());
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void unregisterListener() {
        if (windowRef != null && windowRef.get() != null) {
            View decorView = windowRef.get().getDecorView();
            if (layoutListener != null) {
                decorView.removeOnLayoutChangeListener(layoutListener);
            }
        }
    }

    public class KeyboardLayoutListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (windowRef == null || windowRef.get() == null) {
                return;
            }
            Point screenSize = new Point();
            windowRef.get().getWindowManager().getDefaultDisplay().getRealSize(screenSize);
            hasNavBar = StatusBarUtil.hasNavigationBarCached(BaseActivity.instance);
            if (hasNavBar) {
                navBarHeight = StatusBarUtil.getNavigationBarHeight(ApplicationUtil.getContext());
            }
            Rect rect = new Rect();
            windowRef.get().getDecorView().getWindowVisibleDisplayFrame(rect);
            // space hidden below the visible frame, minus the navigation bar
            int keyboardHeight = screenSize.y - rect.bottom - navBarHeight;

            // lastHeight starts at 0, so a first layout that measures 0 sends no callback.
            if (keyboardHeight == lastHeight) {
                return;
            } else {
                lastHeight = keyboardHeight;
            }

            // Zero or negative heights count as hidden, and a hidden keyboard is reported with
            // height 0.
            keyboardShown = keyboardHeight > 0;
            StatusBarUtil.enabled = keyboardShown;

            if (keyboardListener != null) {
                keyboardListener.onKeyboardChange(keyboardShown, keyboardShown ? keyboardHeight : 0);
            }
        }
    }

}
