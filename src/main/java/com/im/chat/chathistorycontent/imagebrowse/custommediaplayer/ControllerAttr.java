/*
 * Plain settings holder read by the player stack. showController decides whether BaseVideoView
 * adds the overlay, audioStreamType is read once in the VideoPlayer constructor for audio focus,
 * looping and playSpeed are applied in ExoVideoPlayer.prepare, and autoPlay starts playback on the
 * first ready state. Unset fields keep Java defaults, so a speed of 0 leaves the player's own
 * default speed alone.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

/**
 * 视频说明:控制器属性类
 */
public class ControllerAttr {
    /**
     * 视频的播放速度
     */
    private float playSpeed;
    /**
     * 是否循环播放
     */
    private boolean looping;
    /**
     * 是否自动播放
     */
    private boolean autoPlay;

    public int getAudioStreamType() {
        return audioStreamType;
    }

    /**
     * 音频播放时的混音格式
     */
    private int audioStreamType;
    /**
     * 是否显示控制器
     */
    private boolean showController;

    public boolean isLooping() {
        return looping;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public boolean isShowController() {
        return showController;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setShowController(boolean showController) {
        this.showController = showController;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAudioStreamType(int audioType) {
        audioStreamType = audioType;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

}
