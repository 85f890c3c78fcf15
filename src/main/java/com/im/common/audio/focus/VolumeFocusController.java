/*
 * Ducks by halving the device's music stream volume and restores the saved level on pause; -1 in
 * savedVolume means nothing is saved.
 */
package com.im.common.audio.focus;

import android.media.AudioManager;

/**
 * @function :减半音乐流音量；恢复时还原之前的音量
 */
public class VolumeFocusController implements PlaybackController {

    int savedVolume = -1;
    private AudioManager audioManager;

    public VolumeFocusController(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public boolean isPlaying() {
        return savedVolume != -1;
    }

    @Override
    public void pause() {
        if (savedVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        savedVolume = -1;
    }

    @Override
    public void play() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The int cast truncates, so 15 becomes 7; flag 0 changes the volume without showing the
        // system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (savedVolume / 2f), 0);
    }
}
