/*
 * Turns media-button key events, the audio-becoming-noisy broadcast and a set of custom player
 * actions into calls on the PlayerManager singleton. Media buttons act only on key-down. The
 * play-pause and headset-hook keys ask the player whether it is paused and toggle through
 * togglePlayback. Intents with no action, media-button intents with no extras or no key event, and
 * actions not listed are ignored.
 */
package com.im.common.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.im.common.audio.PlayerManager;

public class AudioPlayerReceiver extends BroadcastReceiver {
    /**
     * Callback for queryPaused: true, meaning paused, resumes playback; false pauses it.
     */
    private static void togglePlayback(boolean paused) {
        if (paused) {
            PlayerManager.getInstance().resume();
        } else {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == intent || null == intent.getAction()) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            if (intent.getExtras() == null) {
                return;
            }

            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }

            // A press delivers a down event and an up event, and acting only on down keeps one
            // press from firing its command twice.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }

            // Key codes not listed fall through the switch and do nothing.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // toggle according to the player's current paused state
                    PlayerManager.getInstance().queryPaused(AudioPlayerReceiver::togglePlayback);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    PlayerManager.getInstance().resume();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    PlayerManager.getInstance().pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    PlayerManager.getInstance().closePlayer();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    PlayerManager.getInstance().playNext();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    PlayerManager.getInstance().previous();
                    break;
            }

        } else if (intent.getAction().equals("com.im.audio.android.musicplayer.play")) {
            PlayerManager.getInstance().resume();
        } else if (intent.getAction().equals("com.im.audio.android.musicplayer.pause") || intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            PlayerManager.getInstance().pause();
        } else if (intent.getAction().equals("com.im.audio.android.musicplayer.next")) {
            PlayerManager.getInstance().playNext();
        }  else if (intent.getAction().equals("com.im.audio.android.musicplayer.closeByPreview")) {
            PlayerManager.getInstance().closePlayer();
        } else if (intent.getAction().equals("com.im.audio.android.musicplayer.previous")) {
            PlayerManager.getInstance().previous();
        }
    }
}
