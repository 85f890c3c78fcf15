/*
 * Callbacks for volume, brightness, seek, speed, loading and error changes, each carrying an int,
 * plus completion and stop.
 */
package com.im.chat.chathistorycontent.imagebrowse.listener;

public interface ProgressListener {
    void onVolumeChanged(int vol);

    void onBrightnessChanged(int brig);

    void onSeekTo(int time);

    void onSpeedChanged(int val);

    void onLoading(int code);

    void onError(int code);

    void onComplete();

    void onStop();
}
