/*
 * ExoPlayer-backed VideoPlayer that loads a video only once its TextureView surface exists.
 * onSurfaceTextureAvailable keeps the first SurfaceTexture and runs a background lookup for a
 * local download of the bean's server file. onResult then calls prepare with that path or with
 * null, and on null prepare obtains a play-while-downloading URL. prepare builds the player,
 * restores the saved position and stays paused; onPlayerStateChanged then mirrors ExoPlayer states
 * into PlayerState codes and, on the first ready state, sizes the view and honours autoPlay. stop
 * releases the player, surface and texture.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MediaBrowserManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;
import com.im.main.MyApplication;

public class ExoVideoPlayer extends VideoPlayer implements Player.EventListener, VideoListener {

    private final String TAG = ExoVideoPlayer.class.getSimpleName();

    private SimpleExoPlayer player;
    private int videoWidth;
    private int videoHeight;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public ExoVideoPlayer(BaseVideoView videoView) {
        super(videoView);
    }

    /**
     * True until the first STATE_READY callback, so the prepared handling and auto-play happen
     * once per player.
     */
    private boolean isFirstPlay = true;

    /**
     * Seeks to the position saved on the source bean. It is posted after an auto-start so it runs
     * on the main thread once start has returned.
     */
    private void restoreProgress() {
        seekTo(videoView.getSourceBean().getCurProgress());
    }

    @Override
    public long getBufferedProgress() {
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0;
    }

    @Override
    public Object getPlayer() {
        return player;
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public void setLooping(boolean looping) {
        if (player != null) {
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * super.pause drops audio focus and records PLAYER_PAUSE before playback is halted.
     */
    @Override
    public void pause() {
        super.pause();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public void prepare(String videoUrl) {
        Context context = videoView.getContext();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        // Buffer targets in milliseconds: at least 360000 (300 * 1200) buffered, at most 600000,
        // 1000 needed to start playing and 5000 to resume after a rebuffer. The allocator hands
        // out 65536-byte segments.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 65536))
                .setBufferDurationsMs(
                        300 * 1200,
                        600 * 1000,
                        1000,
                        5000)
                .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
                .setPrioritizeTimeOverSizeThresholds(false)
                .build();

        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context, Util.getUserAgent(context, MyApplication.getApp().getAppName()));

        videoView.getSourceBean().getFilePath();
        // A missing server file id aborts with IllegalArgumentException. With an id and no local
        // path, the URL comes from PlayWhileDownServer and the bean's progress is saved via
        // MediaBrowserManager.
        String serverId = MediaBrowseUtils.getServerFileId(videoView.getSourceBean(),false);
        if (TextUtils.isEmpty(serverId)){
            throw new IllegalArgumentException("file Id is null");
        }else if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = PlayWhileDownServer.getInstance().getPlayUrl(videoView.getSourceBean().getMsg(),serverId);
                //记录播放进度
                MediaBrowserManager.saveBeanProgress(videoView.getSourceBean());
        }

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        // Listeners are attached before prepare so the size and state callbacks from this
        // preparation reach this object.
        player.addVideoListener(this);
        player.addListener(this);
        // These go through BaseVideoView, which forwards back here now that player is non-null; a
        // speed of 0 is skipped.
        videoView.setLooping(videoView.getControllerAttr().isLooping());
        if (videoView.getControllerAttr().getPlaySpeed() != 0) {
            videoView.setVideoPlaySpeed(videoView.getControllerAttr().getPlaySpeed());
        }
        player.prepare(mediaSource);
        // Negative saved progress is clamped to 0, so -1 seeks to 0. playWhenReady false then
        // leaves the player paused at that position until start.
        long playProgress = videoView.getSourceBean().getCurProgress();
        if (playProgress <= 0) {
            playProgress = 0;
        }
        player.seekTo(playProgress);
        player.setPlayWhenReady(false);
        // Wraps the SurfaceTexture stored by onSurfaceTextureAvailable; stop releases both.
        surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);

    }

    @Override
    public void reset() {

    }

    @Override
    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /**
     * Mode 1 gives exact seeks, 2 the previous sync frame, 3 the next and 4 the closest; any other
     * value keeps the current seek parameters.
     */
    @Override
    public void setSeekMode(int mode) {
        if (player != null) {
            switch (mode) {
                case 1:
                    player.setSeekParameters(SeekParameters.EXACT);
                    break;
                case 2:
                    player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                    break;
                case 3:
                    player.setSeekParameters(SeekParameters.NEXT_SYNC);
                    break;
                case 4:
                    player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
                    break;
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Any playback error triggers a retry on the same player without changing playerState.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        player.retry();
    }

    /**
     * Maps ExoPlayer states onto controller and player PlayerState codes; STATE_IDLE is not
     * handled.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (videoView.getVideoController() != null) {
                    videoView.getVideoController().setPlayState(PlayerState.PLAYER_PREPARING);
                }
                break;
            case Player.STATE_READY:
                if (videoView.getVideoController() != null) {
                    if (playWhenReady) {
                        videoView.getVideoController().setPlayState(PlayerState.PLAYER_RUNNING);
                    } else {
                        videoView.getVideoController().setPlayState(PlayerState.PLAYER_PAUSE);
                    }
                }
                // Only the first ready state reached while paused counts as prepared, such as the
                // one right after prepare, which sets playWhenReady false. The cached video size
                // is applied to the texture view at that point.
                if (!playWhenReady && isFirstPlay) {
                    setPlayerState(PlayerState.PLAYER_PREPARED);
                    VideoTextureView textureView = videoView.getVideoTextureView();

                    if (textureView != null) {
                        textureView.setVideoSize(videoWidth, videoHeight);
                    }
                    ControllerAttr controllerAttr = videoView.getControllerAttr();
                    // With autoPlay, start begins playback and restoreProgress is posted to the
                    // main handler to seek to the bean's saved position again.
                    if (controllerAttr != null && controllerAttr.isAutoPlay()) {
                        start();
                        ApplicationUtil.getMainHandler().post(ExoVideoPlayer.this::restoreProgress);
                    }

                }

                // Cleared on every ready state, so a first ready state reached while playing skips
                // the prepared branch for good.
                isFirstPlay = false;

                break;
            // When playback ends, the bean's progress resets to 0, playback pauses at position 0
            // and the buffer is marked complete, so the next start plays from the beginning.
            case Player.STATE_ENDED:
                if (videoView.getVideoController() != null) {
                    videoView.getVideoController().setPlayState(PlayerState.PLAYER_COMPLETED);
                }
                setPlayerState(PlayerState.PLAYER_COMPLETED);
                videoView.getSourceBean().setCurProgress(0);
                pause();
                seekTo(0);
                videoView.setVideoBufferCompleted(true);
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason){

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    /**
     * Only the first SurfaceTexture is kept; a later one is ignored until stop clears the field.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            TaskRunner.execute(true, new TaskRunner.TaskCallback(1) {
                @Override
                public void onResult(Object value) {
                    // Skipped when stop() ran before the lookup returned.
                    if (surfaceTexture == null) {
                        return;
                    }
                    // A non-null value is the local save path of a finished download, so the
                    // buffer counts as complete and prepare plays the file. Null makes prepare
                    // stream instead.
                    videoView.setVideoBufferCompleted(value != null);
                    prepare((String) value);
                }

                @Override
                public void onInterrupted(Object integer) {

                }

                @Override
                public Object run(Object integer) throws InterruptedException {

                    String serverId = MediaBrowseUtils.getServerFileId(videoView.getSourceBean(),false);
                    if (TextUtils.isEmpty(serverId)){
                        throw new IllegalArgumentException("file Id is null");
                    }
                    // Only a download record in state 3 yields its save path. A missing id throws,
                    // and otherwise null is returned.
                    DownloadTask task = FileTranslateHelper.getFileRecord(serverId);
                    if (task != null && task.getState() == 3) {
                        return task.getSavePath();
                    }
                    return null;
                }
            });

        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself; stop releases
     * it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }




    /**
     * Cached here and applied to the texture view on the first ready state.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public long getPositionAtRate(float rate) {
        return 0;
    }

    /**
     * Non-positive speeds are ignored, and pitch stays 1 so faster playback does not change pitch.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null && speed > 0) {
            PlaybackParameters param = new PlaybackParameters(speed, 1f);
            player.setPlaybackParameters(param);
        }
    }

    @Override
    public long getPositionBetween(float runningPosition, float positionRadius) {
        return 0;
    }

    @Override
    public void start() {
        super.start();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * super.stop abandons audio focus and records PLAYER_STOP. Clearing surfaceTexture also makes
     * a pending lookup result skip prepare and lets a new surface start loading again.
     */
    @Override
    public void stop() {
        super.stop();
        if (player != null) {
            player.release();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

    }
}
