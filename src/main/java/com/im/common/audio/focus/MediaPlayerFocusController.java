/*
 * Ducks a MediaPlayer supplied by subclasses: play() lowers both channels to 0.3, pause() restores
 * them to 1, and isPlaying() reports whether the player is currently ducked.
 */
package com.im.common.audio.focus;

import android.media.MediaPlayer;

/**
 * @function : 借助MediaPlayer设置音量大小
 */
public abstract class MediaPlayerFocusController implements PlaybackController {

    boolean ducked;

    @Override
    public boolean isPlaying() {
        return ducked;
    }

    protected abstract MediaPlayer getPlayer();

    @Override
    public void pause() {
        MediaPlayer player = getPlayer();
        if (player != null) {
            player.setVolume(1, 1);
        }
        // The flag is cleared even when no player exists.
        ducked = false;
    }

    @Override
    public void play() {
        MediaPlayer player = getPlayer();
        if (player != null) {
            //降低音量大小。。。
            player.setVolume(0.3f, 0.3f);
        }
        ducked = true;
    }
}
