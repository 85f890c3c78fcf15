/*
 * No-op defaults for a CameraView.CameraDelegate: each getter ignores the delegate and returns
 * null or 0, and the three void methods do nothing at all.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import app.comments.LinkedCommentsBean;

import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;

public final class CameraViewDefaults {
    public static BrowserTab getListener(CameraView.CameraDelegate delegate) {
        return null;
    }

    public static LinkedCommentsBean getCallback(CameraView.CameraDelegate delegate) {
        return null;
    }

    public static long getDuration(CameraView.CameraDelegate delegate) {
        return 0;
    }

    public static void setRecording(CameraView.CameraDelegate delegate, boolean start) {
    }

    public static void prepare(CameraView.CameraDelegate delegate) {
    }

    public static void release(CameraView.CameraDelegate delegate) {
    }
}
