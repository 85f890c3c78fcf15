/*
 * Fallback callback helpers: ignoreEvent does nothing with the event, and acceptEvent always
 * returns true.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util;

import android.view.MotionEvent;

public final class GestureDefaults {
    public static void ignoreEvent(GestureHandler.GestureCallback callback, MotionEvent e) {
    }

    public static boolean acceptEvent(GestureHandler.GestureCallback callback, MotionEvent e) {
        return true;
    }
}
