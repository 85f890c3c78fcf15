/*
 * Abstract overlay view that sits on top of a BaseVideoView and forwards pause, seek, start and
 * stop to it. BaseVideoView.addController links the two by calling setBaseVideoView, so the
 * transport methods work only after that link exists. ExoVideoPlayer and VideoPlayer.start push
 * PlayerState codes in through setPlayState.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 控制器基类，播放操作交由 BaseVideoView 执行
 **/
public abstract class BaseVideoController extends FrameLayout {

    /**
     * Last PlayerState code pushed by the player; a subclass that overrides setPlayState can leave
     * it untouched.
     */
    protected int playState;
    protected BaseVideoView videoView;

    public BaseVideoController(@NonNull Context context) {
        super(context);
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void pause(){
        videoView.pause();
    }

    public void seekTo(long position){
        videoView.seekTo(position);
    }

    public void start(){
        videoView.start();
    }

    public void stop(){
        videoView.stop();
    }

    public BaseVideoView getBaseVideoView() {
        return videoView;
    }

    public void setBaseVideoView(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
