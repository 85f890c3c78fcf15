/*
 * Describes one request for internal audio focus: its type and how playback should behave around
 * it. transientFocus defaults to false, while pause-on-loss, duck-on-loss and resume-on-gain
 * default to true. Each setter returns this for chaining.
 */
package com.im.common.audio.focus;

/**
 * @function : 定义焦点类型，是否允许被抢夺后恢复播放...
 */
public class FocusRequest {
    @InnerAudioFocusType
    private int focusType;
    private boolean transientFocus;
    private boolean pauseOnLoss = true;
    private boolean duckOnLoss = true;
    private boolean resumeOnGain = true;

    public FocusRequest(@InnerAudioFocusType int focusType) {
        this.focusType = focusType;
    }

    public int getFocusType() {
        return focusType;
    }

    public boolean isTransientFocus() {
        return transientFocus;
    }

    public boolean isPauseOnLoss() {
        return pauseOnLoss;
    }

    public boolean isResumeOnGain() {
        return resumeOnGain;
    }

    public boolean isDuckOnLoss() {
        return duckOnLoss;
    }

    public FocusRequest setTransientFocus(boolean transientFocus) {
        this.transientFocus = transientFocus;
        return this;
    }

    /**
     * 失去焦点时，是否暂停播放
     */
    public FocusRequest setPauseOnLoss(boolean pauseOnLoss) {
        this.pauseOnLoss = pauseOnLoss;
        return this;
    }

    /**
     * 获取焦点时，是否去开启播放
     */
    public FocusRequest setResumeOnGain(boolean resumeOnGain) {
        this.resumeOnGain = resumeOnGain;
        return this;
    }

    /**
     * Sets whether the request allows ducking when focus is lost; the default is true.
     */
    public FocusRequest setDuckOnLoss(boolean duckOnLoss) {
        this.duckOnLoss = duckOnLoss;
        return this;
    }
}
