/*
 * Holds the playback options (auto-play, looping, portrait and speed) as one Serializable object
 * so they can travel together; unset fields keep Java's defaults of false and 0.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import java.io.Serializable;

public class PlayConfig implements Serializable {
    /**
     * 是否自动播放
     */
    public boolean autoPlay;

    /**
     * 是否循环播放
     */
    public boolean loopPlay;

    /**
     * 是否是竖屏
     */
    public boolean isPortrait;

    /**
     * 播放倍数
     */
    public float speed;

}
