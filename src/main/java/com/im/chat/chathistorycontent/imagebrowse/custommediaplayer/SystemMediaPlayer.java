/*
 * Plays the file path held by a BaseVideoView's source bean through Android's MediaPlayer, drawing
 * onto a TextureView's SurfaceTexture. The first available texture triggers prepare, which builds
 * the player and prepares it asynchronously. The prepared, completion and error listeners then
 * push numeric play states to the view's controller and to this player. The player, its Surface
 * and the texture are shared fields that reset releases together. start, pause, seekTo, stop and
 * setLooping use the player directly, so they must follow prepare.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

public class SystemMediaPlayer extends VideoPlayer {

    private MediaPlayer mediaPlayer;
    /**
     * Kept from the first onSurfaceTextureAvailable call; prepare wraps it in playerSurface, and
     * reset releases it because onSurfaceTextureDestroyed leaves that to this class.
     */
    private SurfaceTexture surfaceTexture;
    private Surface playerSurface;

    public SystemMediaPlayer(BaseVideoView videoView) {
        super(videoView);
    }

    @Override
    public Object getPlayer() {
        return mediaPlayer;
    }

    @Override
    public long getCurrentPosition() {
        // Falls back to 0 while no player exists, so callers can poll before prepare or after
        // reset; the value is in milliseconds.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public void setLooping(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    @Override
    public long getBufferedProgress() {
        return 0;
    }

    @Override
    public void pause() {
        // The base class runs first, then the player pauses, then the controller gets state 7, the
        // same state onPrepared uses when it does not auto-play.
        super.pause();
        mediaPlayer.pause();
        if (videoView.getVideoController() != null) {
            videoView.getVideoController().setPlayState(7);
        }
    }

    @Override
    public void prepare(String url) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // The path comes from the view's source bean and the url argument is not read, so
            // onSurfaceTextureAvailable can pass null.
            mediaPlayer.setDataSource(videoView.getSourceBean().getFilePath());
            playerSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(playerSurface);
            attachListeners(mediaPlayer);
            // Returns at once; the prepared listener later calls onPrepared to size the view and
            // then start or seek.
            mediaPlayer.prepareAsync();
        }catch (Exception e){
            // Any failure while building or configuring the player is reported as a player error,
            // giving state 6 through onError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void reset() {
        // Releases the player, then its Surface, then the texture, nulling each so that the next
        // available texture is accepted and prepared again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void seekTo(long time) {
        mediaPlayer.seekTo((int) time);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only the first texture starts playback; later callbacks are ignored until reset clears
        // surfaceTexture.
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            prepare(null);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture itself; reset does that.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public long getPositionAtRate(float rate) {
        return 0;
    }

    @Override
    public long getPositionBetween(float startRate, float endRate) {
        return 0;
    }

    @Override
    public void start() {
        super.start();
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        super.stop();
        mediaPlayer.stop();
    }

    private void attachListeners(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Completion, error and prepared go to the handlers below; the other three listeners
            // go to empty static methods.
            mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
            mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
            mediaPlayer.setOnBufferingUpdateListener(SystemMediaPlayer::onBufferingUpdate);
            mediaPlayer.setOnVideoSizeChangedListener(SystemMediaPlayer::onVideoSizeChanged);
            mediaPlayer.setOnSeekCompleteListener(SystemMediaPlayer::onSeekComplete);
        }
    }

    /**
     * Runs once prepareAsync finishes: marks state 3 on the controller and the player, sizes the
     * texture view to the video, then resumes from the saved progress.
     */
    private void onPrepared(MediaPlayer mp) {
        if (videoView.getVideoController() != null) {
            videoView.getVideoController().setPlayState(3);
        }
        setPlayerState(3);
        VideoTextureView videoTextureView = videoView.getVideoTextureView();
        if (videoTextureView != null) {
            videoTextureView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }

        ControllerAttr controllerAttr = videoView.getControllerAttr();
        // With auto-play on, seek to the saved progress and start; otherwise, if the source bean's
        // progress is 0 or more, seek there and settle in state 7 without starting.
        if (controllerAttr != null && controllerAttr.isAutoPlay()) {
            seekTo(videoView.getSourceBean().getCurProgress());
            start();
        } else if (videoView.getSourceBean() != null && videoView.getSourceBean().getCurProgress() >= 0) {
            seekTo(videoView.getSourceBean().getCurProgress());
            setPlayerState(7);
            if (videoView.getVideoController() != null) {
                videoView.getVideoController().setPlayState(7);
            }
        }
    }

    private static void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    private void onCompletion(MediaPlayer mp) {
        if (videoView.getVideoController() != null) {
            // 改变播放控制器状态
            videoView.getVideoController().setPlayState(5);
        }
        // 改变播放器内部状态
        setPlayerState(5);
        // 重置进度
        seekTo(0);
        // The saved progress is cleared too, so the next onPrepared seeks to 0 rather than to the
        // end.
        videoView.getSourceBean().setCurProgress(0);
        abandonAudioFocus();
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        if (videoView.getVideoController() != null) {
            // 改变播放控制器状态
            videoView.getVideoController().setPlayState(6);
        }
        // 改变播放器内部状态
        setPlayerState(6);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    private static void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    private static void onSeekComplete(MediaPlayer mp) {
    }
}
