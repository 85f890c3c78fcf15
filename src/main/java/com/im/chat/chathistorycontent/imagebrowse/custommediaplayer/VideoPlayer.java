/*
 * Abstract base for players that BaseVideoView creates by reflection and registers as the
 * texture's surface listener. It tracks a PlayerState code and ties it to audio focus: start
 * requests focus and marks the player running, while pause and stop abandon focus. Subclasses call
 * these before driving their own engine. Losing focus pauses playback through the listener built
 * in the constructor.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.TextureView;

import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.FocusRequest;
import com.im.common.audio.focus.MediaPlayerFocusController;

/**
 * 所有播放器都要遵守该协议
 **/
public abstract class VideoPlayer implements TextureView.SurfaceTextureListener {

    protected int playerState;
    /**
     * Same values as PlayerState.PLAYER_IDLE through PLAYER_RUNNING.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_RUNNING = 4;
    private int audioStreamType = 0;

    public abstract long getBufferedProgress();

    public abstract Object getPlayer();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public int getPlayerState() {
        return playerState;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public abstract void setLooping(boolean looping);

    public abstract void prepare(String url);

    public abstract void reset();

    public abstract void seekTo(long time);

    public void pause(){
        abandonAudioFocus();
        playerState = PlayerState.PLAYER_PAUSE;
    }

    void abandonAudioFocus() {
        AudioFocusManager.abandonFocus(audioStreamType);
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public void setSeekMode(int mode){

    }

    /**
     * Also tells the view's controller, if there is one, that playback is running.
     */
    public void start(){
        AudioFocusManager.requestFocus(new FocusRequest(audioStreamType).setResumeOnGain(false), audioFocusListener);
        playerState = PlayerState.PLAYER_RUNNING;
        if (videoView != null) {
            if (videoView.getVideoController() != null) {
                videoView.getVideoController().setPlayState(PlayerState.PLAYER_RUNNING);
            }
        }
    }

    public abstract long getPositionAtRate(float rate);

    public void setPlaybackSpeed(float speed){

    }

    public void stop(){
        abandonAudioFocus();
        playerState = PlayerState.PLAYER_STOP;
    }

    public abstract long getPositionBetween(float runningPosition, float positionRadius);

    public BaseVideoView videoView;

    private AudioFocusHandler audioFocusListener;

    public VideoPlayer(BaseVideoView videoView) {
        this.videoView = videoView;
        // Reads the stream type at construction, so the view's ControllerAttr must already be set;
        // later changes to it are not seen.
        audioStreamType = videoView.getControllerAttr().getAudioStreamType();
        audioFocusListener = new AudioFocusHandler() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Any change other than a full gain, including transient losses, pauses playback,
                // and regaining focus does not restart it.
                boolean isStartOp = focusChange == AudioManager.AUDIOFOCUS_GAIN;
                if (!isStartOp) {
                    VideoPlayer.this.pause();
                }
            }
        };
        audioFocusListener.setController(new MediaPlayerFocusController() {

            @Override
            protected MediaPlayer getPlayer() {
                // Returns the engine only when it is an android MediaPlayer; ExoVideoPlayer's
                // SimpleExoPlayer gives null.
                return (VideoPlayer.this.getPlayer() instanceof MediaPlayer) ? (MediaPlayer) VideoPlayer.this.getPlayer() : null;
            }
        });
    }
}
