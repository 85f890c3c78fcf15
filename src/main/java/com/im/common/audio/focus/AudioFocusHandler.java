/*
 * Base class for a component that reacts to audio focus codes through its own onAudioFocusChange.
 * Codes arrive through notifyFocusChange, which drops them when the handler was built muted and
 * otherwise passes them to the current listener. By default that listener calls straight back into
 * onAudioFocusChange. setController swaps in an adapter that first adjusts the controller's volume
 * and forwards only some codes. restoreFocus undoes a duck by calling the controller's pause.
 */
package com.im.common.audio.focus;

import android.media.AudioManager;

public abstract class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    private PlaybackController controller;
    private AudioManager.OnAudioFocusChangeListener listener = focusChange -> dispatchFocusChange(focusChange);

    private boolean muted;

    private void dispatchFocusChange(int focus) {
        onAudioFocusChange(focus);
    }

    /**
     * @param focus AudioManager.AUDIOFOCUS_GAIN ;
     *              AudioManager.AUDIOFOCUS_LOSS;
     *              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
     *              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
     */
    public void notifyFocusChange(int focus) {
        if (muted) return;

        if (listener != null) {
            listener.onAudioFocusChange(focus);
        } else {
            // Reached only after setListener(null); codes then go straight to the handler.
            onAudioFocusChange(focus);
        }

    }

    public void restoreFocus() {
        if (controller != null && controller.isPlaying()) {
            controller.pause();
        }
    }

    public AudioFocusHandler setController(PlaybackController controller) {
        this.controller = controller;
        setListener(new AudioFocusListenerAdapter(controller) {
            @Override
            public void onFocusStateChanged(int focusType) {
                AudioFocusHandler.this.onAudioFocusChange(focusType);
            }
        });

        return this;
    }

    public AudioFocusHandler setListener(AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public AudioFocusHandler(boolean muted) {
        this.muted = muted;
    }

    public AudioFocusHandler() {
    }
}
