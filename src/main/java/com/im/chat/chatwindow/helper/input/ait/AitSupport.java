/*
 * Tells whether a delegate supports mentions; the answer is always false.
 */
package com.im.chat.chatwindow.helper.input.ait;

public final class AitSupport {
    public static boolean isSupported(AitHelper.AitDelegate delegate) {
        return false;
    }
}
