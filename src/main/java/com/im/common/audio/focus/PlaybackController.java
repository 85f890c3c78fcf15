/*
 * Minimal contract for a playback controller: query state, play, pause.
 */
package com.im.common.audio.focus;

public interface PlaybackController {

    boolean isPlaying();

    void play();

    void pause();

}
