/*
 * Sets the display cutout mode on the given window layout params; applying the params to a window
 * is left to the caller.
 */
package com.im.chat.call.ui;

import android.view.WindowManager;

public final class WindowCutoutUtils {

    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
