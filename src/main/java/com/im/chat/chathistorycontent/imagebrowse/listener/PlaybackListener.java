/*
 * Callbacks for play, pause, seek start and buffering changes.
 */
package com.im.chat.chathistorycontent.imagebrowse.listener;

public interface PlaybackListener {

    void onPlay();
    void onPause();
    void onSeekStart();
    void onBufferingChanged(boolean isBuffering);

}
