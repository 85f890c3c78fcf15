/*
 * Requests and releases audio focus on the platform AudioManager, using the AudioFocusRequest API
 * on Android O and later and the older listener-based calls below it. In both paths the helper
 * registers itself as the focus-change listener and forwards each change to an optional listener
 * set through setOnAudioFocusChangeListener. On O and later, the first requestFocus call builds
 * one request and keeps it, and abandonFocus releases that same request. Any exception from the
 * AudioManager is logged and swallowed.
 */
package com.im.common.audio.focus;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.zenlenix.utils.LogUtils;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private AudioAttributes audioAttributes;
    /**
     * Built on the first requestFocus call on O and later and reused from then on, so the
     * permanent flag of later calls has no effect on this path once it exists.
     */
    private AudioFocusRequest focusRequest;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioFocusHelper(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public void abandonFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Stays null until requestFocus has run on O and later; in that case there is
                // nothing to release and the call does nothing.
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public int requestFocus(boolean permanent) {
        // Returned unchanged when the request throws, so callers get AUDIOFOCUS_REQUEST_FAILED on
        // any exception.
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest == null) {
                    // Media usage with music content; built once and shared by the focus request.
                    if (audioAttributes == null)
                        audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build();

                    // permanent selects AUDIOFOCUS_GAIN, otherwise AUDIOFOCUS_GAIN_TRANSIENT.
                    // setWillPauseWhenDucked(true) means the system does not lower the volume
                    // itself and the listener receives the duck change instead.
                    focusRequest =
                            new AudioFocusRequest.Builder(permanent ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                    .setAudioAttributes(audioAttributes)
                                    .setWillPauseWhenDucked(true)
                                    .setOnAudioFocusChangeListener(this)
                                    .build();
                }

                result = audioManager.requestAudioFocus(focusRequest);

            } else {
                result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        permanent ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are dropped while no listener has been set.
        if (focusListener != null)
            focusListener.onAudioFocusChange(focusChange);
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

}
