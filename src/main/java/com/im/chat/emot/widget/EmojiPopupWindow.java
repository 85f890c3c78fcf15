/*
 * Shows a popup around a color picker view and takes over PopupWindow's own scroll handling. At
 * class load the private scroll listener field is looked up by reflection, and each instance swaps
 * the listener stored there for a no-op while keeping the original in attachedListener. The kept
 * listener is added to the anchor's ViewTreeObserver after showAsDropDown or an anchored update,
 * and removed on dismiss or showAtLocation, with observer remembering where it was added. A
 * release of the menu key dismisses the popup.
 */
package com.im.chat.emot.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

import java.lang.reflect.Field;

public class EmojiPopupWindow extends PopupWindow {

    private ViewTreeObserver.OnScrollChangedListener attachedListener;
    private ViewTreeObserver observer;

    /**
     * Null when the field lookup fails; then no instance swaps its listener, and attachedListener
     * stays null.
     */
    private static final Field scrollListenerField;

    /**
     * One shared no-op listener, written into every instance's field.
     */
    private static final ViewTreeObserver.OnScrollChangedListener scrollListener = EmojiPopupWindow::onPopupScroll;


    static {
        Field field;
        try {
            field = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            field = null;
        }
        scrollListenerField = field;


    }


    public EmojiPopupWindow(View baseLayout, int w, int h) {
        super(baseLayout, w, h);

        setOutsideTouchable(true);
        setClippingEnabled(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener((v, keyCode, event) -> onMenuKey(v, keyCode, event));
        hookScrollListener();
    }

    public static EmojiPopupWindow create(
            @NonNull Context context,
            int w, int h) {
         return new EmojiPopupWindow(new EmojiColorPickerView(context), w, h);
    }

    /**
     * Runs from the constructor after the superclass constructor has filled the field, so the
     * value read is the listener PopupWindow created for itself. On any reflection failure
     * attachedListener is reset to null, which turns both observer methods into no-ops.
     */
    private void hookScrollListener() {
        if (scrollListenerField != null) {
            try {
                attachedListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(this);
                scrollListenerField.set(this, scrollListener);
            } catch (Exception e) {
                attachedListener = null;
            }
        }
    }


    /**
     * Consumes only the first release of the menu key while showing; presses and key repeats are
     * passed on by returning false.
     */
    private boolean onMenuKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 &&
            event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    private static void onPopupScroll() {
    }


    private void attachScrollObserver(View view) {
        if (attachedListener != null) {

            // An anchor without a window token yields null, so a detached anchor just drops the
            // old registration.
            ViewTreeObserver newObserver = view.getWindowToken() != null ? view.getViewTreeObserver() : null;
            if (newObserver != observer) {
                if (observer != null) {
                    // Calling remove on a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, hence the check.
                    if (observer.isAlive()) {
                        observer.removeOnScrollChangedListener(attachedListener);
                    }
                }
                observer = newObserver;
                if (observer != null) {
                    newObserver.addOnScrollChangedListener(attachedListener);
                }
            }
        }
    }

    private void detachScrollObserver() {
        if (attachedListener != null) {
            if (observer != null) {
                if (observer.isAlive()) {
                    observer.removeOnScrollChangedListener(attachedListener);
                }
                observer = null;
            }
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from the superclass dismiss are ignored so that the observer is still
        // detached afterwards.
        setFocusable(false);
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        detachScrollObserver();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        try {
            super.showAsDropDown(anchor, xoff, yoff);
            attachScrollObserver(anchor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        detachScrollObserver();
    }

    @Override
    public void update(View anchor, int x, int y, int width, int height) {
        super.update(anchor, x, y, width, height);
        attachScrollObserver(anchor);
    }

    @Override
    public void update(View anchor, int width, int height) {
        super.update(anchor, width, height);
        attachScrollObserver(anchor);
    }
}
