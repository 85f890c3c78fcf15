package com.zenlenix.utils;

import android.view.View;

/** The keyboard helpers of KeyboardUtils under the name some callers use. */
public class KeyboardHelper extends KeyboardUtils {
    /** Shows the keyboard for the view, now or once the view is laid out. */
    public static void showKeyboard(View view, boolean delayed) {
        if (delayed) {
            view.post(() -> showKeyboard(view));
        } else {
            showKeyboard(view);
        }
    }
}
