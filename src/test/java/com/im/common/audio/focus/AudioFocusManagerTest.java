package com.im.common.audio.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A call takes the audio focus from music, music can't take it back during the call, and gets it
 * back when the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusManagerTest {

    @Test
    public void callOutranksMusicAndHandsFocusBack() {
        List<Integer> music = new ArrayList<>();
        AudioFocusHandler player = new AudioFocusHandler() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                music.add(focusChange);
            }
        };
        AudioFocusHandler call = new AudioFocusHandler() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        assertTrue(AudioFocusManager.requestFocus(new FocusRequest(InnerAudioFocusType.MUSIC), player));
        assertTrue(AudioFocusManager.requestAudioFocus(AudioManager.STREAM_RING, call));
        assertEquals(InnerAudioFocusType.CALL, AudioFocusManager.getFocusType());
        assertTrue(AudioFocusManager.isFocusLoss(music.get(0)));
        assertFalse(AudioFocusManager.requestFocus(InnerAudioFocusType.MUSIC, player));

        AudioFocusManager.abandonAudioFocus(AudioManager.STREAM_RING);
        assertEquals(InnerAudioFocusType.MUSIC, AudioFocusManager.getFocusType());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, (int) music.get(music.size() - 1));
        AudioFocusManager.releaseFocus(InnerAudioFocusType.MUSIC);
        assertEquals(InnerAudioFocusType.NON, AudioFocusManager.getFocusType());
    }
}
