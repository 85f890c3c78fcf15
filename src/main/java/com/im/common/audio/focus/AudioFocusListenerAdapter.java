/*
 * Turns system audio focus codes into volume changes on a controller and into calls to
 * onFocusStateChanged.
 */
package com.im.common.audio.focus;

import android.media.AudioManager;

import com.zenlenix.utils.LogUtils;

/**
 * @function : 设备层面的事件转换为回调接口中定义的事件
 */
public abstract class AudioFocusListenerAdapter implements AudioManager.OnAudioFocusChangeListener {
    private PlaybackController controller;
    private int lastFocusChange;

    public AudioFocusListenerAdapter(PlaybackController controller) {
        this.controller = controller;
    }

    public abstract void onFocusStateChanged(int focusType);

    @Override
    public final void onAudioFocusChange(int systemAudioFocus) {
        LogUtils.debug("AudioConstant", "systemAudioFocus:" + systemAudioFocus);
        // On gain, a ducked controller gets its volume restored. The gain is forwarded only when
        // the last loss recorded was a full (-1) or transient (-2) loss. Before any loss,
        // lastFocusChange is 0, so that first gain is not forwarded.
        if (systemAudioFocus == AudioManager.AUDIOFOCUS_GAIN) {
            if (controller.isPlaying()) {
                controller.pause();
            }

            if (lastFocusChange == -1 || lastFocusChange == -2) {
                onFocusStateChanged(systemAudioFocus);
            }
        } else {
            lastFocusChange = systemAudioFocus;
            // Full and transient losses are forwarded; every other loss code, such as can-duck,
            // makes the controller lower its volume through play().
            if (systemAudioFocus == -1 || systemAudioFocus == -2) {
                onFocusStateChanged(systemAudioFocus);
            } else {
                controller.play();
            }
        }
    }
}
