/*
 * Holds the playback options: whether to autoplay, whether to loop, and which list position to
 * start from. Each setter returns this so calls can be chained, and unset values stay false and 0.
 */
package com.im.common.audio.beans;

public class PlayOptions {
    private boolean autoPlay;
    private boolean loop;
    private int position;


    public int getPosition() {
        return position;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * 是否循环播放
     */
    public PlayOptions setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /**
     * 是否自动播放
     */
    public PlayOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * 本次播放的歌曲在列表中的位置
     */
    public PlayOptions setPosition(int position) {
        this.position = position;
        return this;
    }
}
