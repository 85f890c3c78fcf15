/*
 * Receives changes in whether a focus type is granted, and its release.
 */
package com.im.common.audio.focus;

public interface AudioFocusCallback {

    void onFocusChanged(int focusType, boolean focusGranted);

    void onFocusReleased(int focusType);
}
