/*
 * Holds static helpers that take a callback and a focus type, one for a change in grant state and
 * one for a release.
 */
package com.im.common.audio.focus;

public final class AudioFocusNotifier {

    public static void notifyFocusChanged(AudioFocusCallback callback, int focusType, boolean focusGranted) {

    }

    public static void notifyFocusReleased(AudioFocusCallback callback, int focusType) {

    }
}
