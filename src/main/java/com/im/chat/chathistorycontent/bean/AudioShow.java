/*
 * Holds an audio message's display data and repaints a pause/play indicator view. The data is a
 * title, a performer, a cover path and two flags. Each of the three show methods sets the
 * inherited state code. When the soft-referenced ImageView is still held, it also replaces that
 * view's drawable. MediaShow's play listener calls these methods as playback events arrive. If the
 * view reference is unset or its target has been cleared, only the state changes.
 */
package com.im.chat.chathistorycontent.bean;

import android.widget.ImageView;

import com.im.chat.chathistorycontent.itemview.AudioCoverDrawable;
import com.im.chat.chathistorycontent.itemview.AudioMaskDrawable;

import java.lang.ref.SoftReference;

public class AudioShow extends MediaShow {

    private String musicName;
    private String singer;
    private String headPath;
    //是否要做headPath存在检查
    private boolean isNeedCheckHeadPath = true;
    //下载成功自动刷新页面
    private boolean isDownloadSucFlush = false;

    public String getMusicName() {
        return this.musicName;
    }

    public String getSinger() {
        return this.singer;
    }

    public String getHeadPath() {
        return this.headPath;
    }

    public boolean isNeedCheckHeadPath() {
        return this.isNeedCheckHeadPath;
    }

    public boolean isDownloadSucFlush() {
        return this.isDownloadSucFlush;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public void setNeedCheckHeadPath(boolean isNeedCheckHeadPath) {
        this.isNeedCheckHeadPath = isNeedCheckHeadPath;
    }

    public void setDownloadSucFlush(boolean isDownloadSucFlush) {
        this.isDownloadSucFlush = isDownloadSucFlush;
    }

    @Override
    public void showPause() {
        // State 1 goes with the pause drawable and state 2 with the play drawable, and getState
        // returns these codes to callers.
        state = 1;
        if (showPauseOrPlayViewSoft != null && showPauseOrPlayViewSoft.get() != null) {
            showPauseOrPlayViewSoft.get().setImageDrawable(new AudioMaskDrawable(AudioMaskDrawable.AUDIO_STATUS.pause));
        }
    }

    @Override
    public void showPlay() {
        state = 2;
        if (showPauseOrPlayViewSoft != null && showPauseOrPlayViewSoft.get() != null) {
            showPauseOrPlayViewSoft.get().setImageDrawable(new AudioMaskDrawable(AudioMaskDrawable.AUDIO_STATUS.play));
        }
    }

    @Override
    public void showDefault() {
        state = 0;
        if (showPauseOrPlayViewSoft != null && showPauseOrPlayViewSoft.get() != null) {
            // The reset yields state 6 when a view is attached and receives the cover drawable,
            // and state 0 when there is no view.
            state = 6;
            showPauseOrPlayViewSoft.get().setImageDrawable(new AudioCoverDrawable(null));
        }
    }
}
