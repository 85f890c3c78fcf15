/*
 * Static hooks that take a camera focus listener; every body is empty, so calls have no effect.
 */
package com.im.common.media;

public final class CardHost {

    public static void preloadFocus(CameraFocusManager.CameraFocusListener source) {
    }

    public static void releaseFocusHint(CameraFocusManager.CameraFocusListener source) {
    }

    public static void clearFocusHint(CameraFocusManager.CameraFocusListener source) {
    }

}
