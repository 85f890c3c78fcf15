package com.zenlenix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, a window or a window token.
 */
public class KeyboardUtils {

    private static InputMethodManager imm() {
        return (InputMethodManager) ApplicationUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            imm().hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboard(view.getWindowToken());
        }
    }

    /** Hides the keyboard of the window's focused view, or of its decor view when nothing has focus. */
    public static void hideKeyboard(Window window) {
        if (window != null) {
            View focus = window.getCurrentFocus();
            hideKeyboard(focus != null ? focus : window.getDecorView());
        }
    }

    public static void hideSoftInput(IBinder windowToken) {
        hideKeyboard(windowToken);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftInput(Window window) {
        hideKeyboard(window);
    }

    public static void hideKeyboardFromWindow(IBinder windowToken) {
        hideKeyboard(windowToken);
    }

    public static void hide(View view) {
        hideKeyboard(view);
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            imm().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    /** Hides the keyboard and drops the view's focus. */
    public static void clearFocus(View view) {
        if (view != null) {
            hideKeyboard(view);
            view.clearFocus();
        }
    }

    /** True when the visible frame of the activity is shorter than its root by more than a quarter: the keyboard covers it. */
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getHeight();
        return height > 0 && height - frame.bottom > height / 4;
    }

    public static void hideNavigationBar(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
