/*
 * Container view that hosts one video. setup stores the player class, source bean, controller and
 * attributes, then builds the player by reflection, adds a VideoTextureView whose surface events
 * go to that player, and overlays the controller when the attributes allow it. Once the texture
 * becomes available the player prepares itself, so the playback methods here only forward to the
 * player. Most forwarding methods tolerate a missing player and return 0 or do nothing, while
 * getPlayerState, seekTo and setSeekMode need setup to have run first.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;

/**
 * 视频播放容器，控制视频的播放状态
 **/
public class BaseVideoView extends FrameLayout {

    private BaseVideoController videoController;
    private VideoPlayer player;
    private VideoTextureView videoTextureView;
    private Class playerClass;
    private ControllerAttr controllerAttr;
    private VideoImageBean sourceBean;


    /**
     * Removing first keeps a controller that is already a child from being added twice. The
     * controller is always linked back to this view, but it is attached as a full-size overlay
     * only when showController is true.
     */
    private void addController(BaseVideoController controller) {
        removeView(controller);
        videoController = controller;
        videoController.setBaseVideoView(this);
        if (controllerAttr.isShowController()) {
            LayoutParams controlParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            addView(videoController, controlParams);
        }
    }

    private void addTextureView() {
        videoTextureView = new VideoTextureView(getContext());
        // The player is the surface listener, so the texture becoming available is what starts
        // loading in ExoVideoPlayer.
        videoTextureView.setSurfaceTextureListener(player);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 keeps the texture beneath the controller overlay.
        addView(videoTextureView, 0, layoutParams);
        // Known dimensions on the bean size the view at once. Otherwise the resolution is read
        // from the file path on a worker thread and applied on the main thread, and a null result
        // leaves the size unset until the player reports it.
        if (sourceBean.getWidth()>0&&sourceBean.getHeight()>0){
            videoTextureView.setVideoSize(sourceBean.getWidth(), sourceBean.getHeight());
        }else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    VideoUtil.Resolution resolution = VideoUtil.getVideoResolution(sourceBean.getFilePath());
                    if (resolution != null) {
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                videoTextureView.setVideoSize(resolution.getWidth(), resolution.getHeight());
                            }
                        });
                    }
                }
            }.start();

        }
    }

    /**
     * Player classes must have a public constructor taking a BaseVideoView, and any reflection
     * failure becomes an IllegalStateException carrying the cause. The player is built before the
     * texture view because addTextureView registers it as the listener.
     */
    private void initPlayer() {
        try {
            player = (VideoPlayer) playerClass.getConstructor(BaseVideoView.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create player from " + playerClass, e);
        }

        addTextureView();
        if (videoController != null) {
            addController(videoController);
        }
    }

    public boolean isBufferCompleted(){
        return sourceBean.isVideoBufferCompleted();
    }

    public void setLooping(boolean look){
        if (player != null) {
            player.setLooping(look);
        }
    }
    public ControllerAttr getControllerAttr() {
        return controllerAttr;
    }

    public long getCurBufferedProgress(){
        if (player!=null){
            return player.getBufferedProgress();
        }
        return 0;
    }

    public long getCurProgress(){
        if (player!=null){
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration(){
        if (player!=null){
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Requires setup first, since the player is read without a null check.
     */
    public int getPlayerState(){
        return player.getPlayerState();
    }

    public VideoImageBean getSourceBean() {
        return sourceBean;
    }

    public BaseVideoController getVideoController() {
        return videoController;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public VideoTextureView getVideoTextureView() {
        return videoTextureView;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    public void pause(){
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(long position){
        player.seekTo(position);
    }

    /**
     * controllerAttr is stored before initPlayer because the VideoPlayer constructor reads its
     * audio stream type; a null attributes object fails there.
     */
    public void setup(Class playerClass, VideoImageBean sourceBean, BaseVideoController videoController, ControllerAttr controllerAttr) {
        this.playerClass = playerClass;
        this.sourceBean=sourceBean;
        this.videoController = videoController;
        this.controllerAttr = controllerAttr;
        initPlayer();
    }

    public void start(){
        if (player != null) {
            player.start();
        }
    }

    public void stop(){
        if (player != null) {
            player.stop();
        }
    }

    /** Starts playback with looping on or off. */
    public void play(boolean looping){
        setLooping(looping);
        start();
    }

    /** Pauses while running (state 4), otherwise starts. */
    public void start3(){
        // 4 equals PlayerState.PLAYER_RUNNING, which VideoPlayer.start sets and pause replaces
        // with PLAYER_PAUSE.
        if (getPlayerState() == 4) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Passed straight to the player, which needs setup first; ExoVideoPlayer maps modes 1 to 4
     * onto seek parameters.
     */
    public void setSeekMode(int mode){
        player.setSeekMode(mode);
    }

    /**
     * Writes through to the shared source bean, which isBufferCompleted reads back.
     */
    public void setVideoBufferCompleted(boolean completed){
        sourceBean.setVideoBufferCompleted(completed);
    }


    public void setVideoPlaySpeed(float seepd){
        if (player != null) {
            player.setPlaybackSpeed(seepd);
        }
    }

    public BaseVideoView(@NonNull Context context) {
        super(context);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
