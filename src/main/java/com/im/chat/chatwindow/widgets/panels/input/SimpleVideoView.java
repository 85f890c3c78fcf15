/*
 * Plays one local video file on a TextureView inside a black frame, scaled to fit while keeping
 * the video's aspect ratio, and limits playback to a start/end range in milliseconds. Playback
 * moves through four states (idle, preparing, paused, playing), driven by prepareMediaPlayer,
 * startPlayback, pausePlayback and stopPlayback, all synchronized on the view. A main-thread task
 * polls the position every 20 ms to report progress and to rewind and pause once the range end is
 * reached. Audio focus decides the volume, and taps on the view toggle play and pause. Callers set
 * the source and range through setVideoSource, setSourceWithRange, playFile and updateProgress.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.FocusRequest;
import com.im.common.audio.focus.MediaPlayerFocusController;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;

/**
 * 用于播放指定视频的view，会根据指定的resolution调整显示大小
 */
public class SimpleVideoView extends FrameLayout implements PanelLifecycle {

    private final String TAG = SimpleVideoView.class.getSimpleName();

    /**
     * stopPlayback returns to idle and prepareMediaPlayer sets preparing. Only the playing state
     * lets pausePlayback act.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;

    /**
     * Marks startPosition, endPosition and pendingSeek as unset. prepareMediaPlayer seeks to 0
     * instead of to a negative start.
     */
    private static final int INVALID_POSITION = -1;

    // --------------------------------------------------------------------------------------------
    // 视频播放相关
    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread and reposts itself every 20 ms even while paused. It keeps running
     * until stopPlayback or a failed prepare removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            if (mediaPlayer == null)
                return;

            if (mediaPlayer.isPlaying()) {

                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Clamps the reported position to the duration. For example, 10020 against a 10000
                // ms video reports 10000.
                if (position > duration) {
                    position = duration;
                }

                if (listener != null)
                    listener.onProgress(position);

                // Lets the range check rewind and pause once the position reaches endPosition.
                SimpleVideoView.this.onPlaybackProgress(position);
            }

            // 每20ms更新一次播放进度
            handler.postDelayed(progressTask, 20);
        }
    };
    /**
     * Volatile because it is also written from the completion listener, which runs outside the
     * synchronized methods.
     */
    private volatile int playbackState = STATE_IDLE;
    /**
     * Cleared only by disablePlayback. While it is false, a tap cannot start playback.
     */
    private volatile boolean playable = false;
    private PlaybackListener listener;
    /**
     * Clip range in player milliseconds. setVideoSource sets it to 0 through the full duration,
     * and updateProgress and setSourceWithRange narrow it.
     */
    private int startPosition = INVALID_POSITION;
    private int endPosition = INVALID_POSITION;
    /**
     * Holds a seek requested while idle or without a player. The next startPlayback applies it and
     * clears it.
     */
    private int pendingSeek = INVALID_POSITION;


    // --------------------------------------------------------------------------------------------
    private SurfaceTexture surfaceTexture;
    private TextureView textureView;
    private PlayerStateIndicatorLayout stateLayout;
    private Matrix transformMatrix;

    private int videoDuration;
    private String durationText;
    private String dataPath;
    private String originalPath;
    private int rotation;

    // --------------------------------------------------------------------------------------------

    public SimpleVideoView(Context context) {

        super(context);
        init();
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The first texture received is kept and put back onto the TextureView when it
                // supplies a new one, so the player always draws to the same texture. A fresh
                // player is then prepared on it.
                if (SimpleVideoView.this.surfaceTexture == null) {
                    SimpleVideoView.this.surfaceTexture = surfaceTexture;
                } else {
                    textureView.setSurfaceTexture(SimpleVideoView.this.surfaceTexture);
                }
                prepareMediaPlayer();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // true：表示资源不需要释放
                // false：表示资源需要手动调用surfaceTexture.release()释放资源，否则会内存泄露
                stopPlayback();
                // Returning false leaves the texture unreleased by the TextureView. That is what
                // allows it to be reattached later and released in onDetachedFromWindow.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) { }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
        });
        addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 构造播放器UI
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = BaseAndroidUtilities.dp(15.0F);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        createStateLayout();

        // ----------------------------------------------------------------------------------------
        // 设置音频相关的内容

        audioManager = (AudioManager) ApplicationUtil.getContext().getSystemService(Context.AUDIO_SERVICE);

        // ----------------------------------------------------------------------------------------
    }

    /**
     * (用户调用) 暂停播放
     */
    private synchronized boolean pausePlayback() {

        try {
            // Only a playing player is paused. In any other state nothing changes and false is
            // returned.
            if (playbackState == STATE_PLAYING) {
                mediaPlayer.pause();

                playbackState = STATE_PAUSED;

                // 释放音频焦点
                AudioFocusManager.abandonFocus(6);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    /**
     * (用户调用) 启动播放
     */
    private synchronized boolean startPlayback() {

        boolean result;
        try {
            // From idle, a new player is prepared first. prepareMediaPlayer already sets
            // preparing, and the assignment here repeats it.
            if (playbackState == STATE_IDLE) {
                prepareMediaPlayer();
                playbackState = STATE_PREPARING;
            }

            if (playbackState == STATE_PREPARING || playbackState == STATE_PAUSED) {
                // A seek stored while idle is applied before start, so playback begins at the
                // requested point rather than at the prepared start.
                if (pendingSeek >= 0) {
                    mediaPlayer.seekTo(pendingSeek);
                    pendingSeek = INVALID_POSITION;
                }
                // Focus is requested before the volume is set, because updateVolume mutes the
                // player unless focus was granted.
                requestAudioFocus();
                updateVolume();
                mediaPlayer.start();
            }

            // Reached even when the state was already playing, in which case the player is not
            // started again. Any exception is logged and false is returned with the state
            // unchanged.
            playbackState = STATE_PLAYING;
            result = true;
        } catch (Exception e) {
            result = false;
            LogUtils.logException(e);
        }

        return result;
    }

    /**
     * seek到指定播放位置
     */
    private synchronized boolean seekTo(int position){
        try {
            // Seeks directly once a player exists and has left idle. Otherwise the position waits
            // in pendingSeek.
            if (playbackState != STATE_IDLE && mediaPlayer != null){
                mediaPlayer.seekTo(position);
            } else {
                // 当前不支持seek，记录位置，启动播放时接上
                pendingSeek = position;
            }

            return true;
        }catch (Exception e){
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * (用户调用) 停止播放并重置播放器
     */
    private synchronized boolean stopPlayback() {

        // Stops the 20 ms poll first, so no progress callback runs against a player that is being
        // stopped and reset.
        handler.removeCallbacks(progressTask);

        // 释放音频焦点
        AudioFocusManager.abandonFocus(6);

        boolean result;
        try {
            if (mediaPlayer != null) {
                // An idle player is left alone. stop and reset are only called on one that was
                // prepared.
                if (playbackState != STATE_IDLE) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    playbackState = STATE_IDLE;
                }
            }
            result = true;
        } catch (Exception e) {
            result = false;
            LogUtils.logException(e);
        }

        return result;
    }

    /**
     * 准备media player
     */
    private synchronized boolean prepareMediaPlayer() {

        // Returns false without touching the current player or state when the path is empty, does
        // not exist or is not a regular file.
        if (TextUtils.isEmpty(dataPath) || !(new File(dataPath).exists()) || !new File(dataPath).isFile()) {
            return false;
        }

        boolean result;
        try {

            // Each prepare builds a new player, releasing the previous one first.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception ignored) { }
            }
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(dataPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // On natural end, the player rewinds to the range start, reports that position and is
            // marked paused, so a tap resumes from the start.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                    // 视频播放完毕要回到startPosition
                    mediaPlayer.seekTo(startPosition);
                    if (listener != null)
                        listener.onProgress(startPosition);
                    stateLayout.showPause();
                    playbackState = STATE_PAUSED;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int i, int i1) {
                    // On an error, the broken player is released and a new one is prepared from
                    // the same path. Returning true tells MediaPlayer the error was handled, so
                    // the completion listener is not called.
                    if(mediaPlayer != null){
                        try{
                            mediaPlayer.release();
                            mediaPlayer = null;
                            prepareMediaPlayer();
                            stateLayout.showPause();
                        }catch (Exception ignored){
                        }
                    }
                    return true;
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);

            // The player is given a Surface wrapping the kept texture, and the wrapper is released
            // right after it is handed over.
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            // prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();

            // Shows the range start, or 0 while startPosition is unset.
            mediaPlayer.seekTo(startPosition < 0 ? 0 : startPosition);

            // Starts the progress poll. It reports only while the player is actually playing.
            handler.post(progressTask);

            playbackState = STATE_PREPARING;
            result = true;
        } catch (Exception e) {
            LogUtils.logException(e);
            result = false;
            handler.removeCallbacks(progressTask);
        }
        return result;
    }

    private void onPlaybackProgress(int position) {

        // For example, with a range of 2000 to 8000, a tick at 8010 seeks back to 2000 and pauses.
        if (position >= endPosition) { // 播放完毕，要回到startPosition
            seekTo(startPosition);
            pausePlayback();
            stateLayout.showPause();
        }
    }

    private final Object volumeLock = new Object();
    private AudioManager audioManager;
    private AudioFocusHandler audioFocusListener;
    private volatile boolean muted = false;
    private volatile boolean hasAudioFocus = false;

    /**
     * 请求audioManager的音量焦点
     */
    private void requestAudioFocus() {

        // The focus handler is built once and reused. Its controller reads the mediaPlayer field
        // on each call, so it follows players replaced by later prepares.
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusHandler() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Any change other than a full gain, including a transient loss, counts as
                    // having no focus, and updateVolume then mutes the player.
                    hasAudioFocus = (focusChange == AudioManager.AUDIOFOCUS_GAIN);
                    SimpleVideoView.this.updateVolume();
                }
            };

            audioFocusListener.setController(new MediaPlayerFocusController() {
                @Override
                protected MediaPlayer getPlayer() {
                    return mediaPlayer;
                }
            });
        }

        // Requests transient focus that is not resumed automatically when regained. The returned
        // flag decides whether updateVolume lets sound through.
        hasAudioFocus = AudioFocusManager.requestFocus(new FocusRequest(6).setResumeOnGain(false).setTransientFocus(true), audioFocusListener);
    }

    /**
     * 更新音量
     */
    private void updateVolume() {
        if (mediaPlayer != null) {

            synchronized (volumeLock) {

                // Full volume only when focus is held and the view is not muted. Every other case
                // sets the volume to 0.
                if (hasAudioFocus) {

                    if (!muted) {
                        mediaPlayer.setVolume(1, 1);
                    } else {
                        mediaPlayer.setVolume(0, 0);
                    }

                } else {

                    // 没有音量焦点则直接静音
                    mediaPlayer.setVolume(0, 0);
                }

            }
        }
    }

    // --------------------------------------------------------------------------------------------

    public void setMuted(boolean muted) {
        // The flag is stored even without a player or focus, so the next updateVolume applies it.
        // Without focus, the volume here is left at 0.
        this.muted = muted;

        if (mediaPlayer != null) {
            synchronized (volumeLock) {
                if (hasAudioFocus) {
                    if (this.muted) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                }
            }
        }
    }

    /**
     * 创建状态布局
     */
    private void createStateLayout() {
        // text & center icon
        stateLayout = new PlayerStateIndicatorLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(stateLayout, lp);
        // A tap pauses a playing video, or starts a stopped one when a path is set and playable is
        // true. onTap fires only when a player exists.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null){
                    if (mediaPlayer.isPlaying()){
                        pausePlayback();

                        stateLayout.showPause();
                    } else {
                        if (!TextUtils.isEmpty(dataPath) && playable){
                            startPlayback();
                            stateLayout.showPlay();
                        }
                    }

                    if (listener != null)
                        listener.onTap();
                }
            }
        });
    }


    // --------------------------------------------------------------------------------------------
    // 以下是让外面继续接管的代码

    public static interface PlaybackListener{
        /**
         * Receives positions from the progress poll and from the rewind at completion.
         */
        public void onProgress(int currentPlace);
        /**
         * Called after each tap that was handled while a player existed.
         */
        public void onTap();
    }

    @Override
    public void onStart() {
        // Starting the panel forwards a pause for this view through PanelLifecycleDispatcher.
        PanelLifecycleDispatcher.dispatchPause(this);
    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Pauses, then picks the seek target: a start-handle call or a changed start seeks to the new
     * start, and otherwise a changed end seeks to the new end. For example, with a range of 0 to
     * 10000, a call with 0, 7000, false leaves the start unchanged and seeks to 7000.
     */
    public void updateProgress(long startTime, long endTime, boolean isStart){

        pausePlayback();

        if (isStart)
            seekTo((int)startTime);
        else
            if (startTime != startPosition)
                seekTo((int)startTime);
            else
                if (endTime != endPosition)
                    seekTo((int)endTime);

        // The label shows clip length over full duration. For example, 2000 to 8000 formats 6
        // seconds before the total.
        this.startPosition = (int) startTime;
        this.endPosition = (int) endTime;
        String progressText = VideoUtil.formatDuration((this.endPosition - this.startPosition) / 1000) + " / " + durationText;
        stateLayout.showClipInfo(!isStart, progressText, isPlaying());
    }

    public void setSourceWithRange(String originalPath, long startTime, long endTime){
        // Loads a new file with the given range and prepares it at the range start without
        // playing.
        stopPlayback();
        dataPath = originalPath;
        playable = true;
        stateLayout.showPause();
        startPosition = (int) startTime;
        endPosition = (int) endTime;
        prepareMediaPlayer();
    }

    public void onLoadFailed(Exception e){
        stopPlayback();
        // Falls back to the path given to setVideoSource while keeping the current range.
        dataPath = this.originalPath;
        playable = true;
        stateLayout.showPause();
        prepareMediaPlayer();
    }

    public void playFile(String filePath){
        stopPlayback();
        dataPath = filePath;
        playable = true;
        stateLayout.showPause();
        // Starting and then pausing at once leaves a prepared player in the paused state without
        // audio focus, so the next tap takes the start branch and resumes.
        startPlayback();
        pausePlayback();
    }

    public void disablePlayback(){
        // Pauses and blocks tap-to-play, showing the loading indicator, until a later source call
        // sets playable again.
        pausePlayback();
        playable = false;
        stateLayout.showLoading();
    }

    public void seekToProgress(long realTime, boolean isStart){
        seekTo((int) realTime);
        // The label is elapsed time in the clip over clip length. For example, 5000 with a 2000 to
        // 8000 range formats 3 over 6 seconds.
        String progressText = VideoUtil.formatDuration((realTime - startPosition) / 1000) + " / " + VideoUtil.formatDuration((endPosition - startPosition) / 1000);
        stateLayout.showClipInfo(!isStart, progressText, isPlaying());
    }

    public PlayerStateIndicatorLayout getStateLayout() {
        return stateLayout;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer == null)
            return;

        // Stops playback and releases the current player.
        stopPlayback();
        mediaPlayer.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases both the player and the kept surface texture, which the texture
        // listener left for this view to free.
        if (mediaPlayer != null){
            stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onPause() {
        if (mediaPlayer == null)
            return;

        pausePlayback();
    }

    @Override
    public void onResume() {
        if (mediaPlayer == null)
            return;

        seekTo(mediaPlayer.getCurrentPosition());
    }

    @Override
    public void onStop() {

    }

    /**
     * Ignores an empty path. Otherwise it resets the range to the whole video and remembers the
     * path for onLoadFailed.
     */
    public void setVideoSource(final String path, final VideoUtil.Resolution resolution, PlaybackListener listener){
        if (TextUtils.isEmpty(path))
            return;

        this.dataPath = path;
        this.listener = listener;

        this.originalPath = path;
        playable = true;
        startPosition = 0;

        videoDuration = VideoUtil.getVideoDuration(path);
        endPosition = videoDuration;
        // The total duration text is computed once per source and reused by updateProgress.
        durationText = VideoUtil.formatDuration((videoDuration / 1000));

        // 初始化完成后才能设置，不然TextureView无用
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Runs once: the listener removes itself on the first layout, when the TextureView
                // has its real size.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                rotation = VideoUtil.getRotation(path);

                // 未指定分辨率时从视频文件中读取
                VideoUtil.Resolution videoResolution = resolution;
                if (videoResolution == null) {
                    videoResolution = VideoUtil.getVideoResolution(path);
                }

                float originalWidth;
                float originalHeight;

                if (videoResolution != null){
                    originalWidth = videoResolution.getWidth();
                    originalHeight = videoResolution.getHeight();

                    // 由于视频的旋转可能还要调换一下宽高
                    if (rotation % 180 == 90){
                        // A rotation of 90 or 270 swaps width and height, so 1920x1080 at 90
                        // becomes 1080x1920.
                        originalWidth = videoResolution.getHeight();
                        originalHeight = videoResolution.getWidth();
                    }
                } else {
                    // Without a resolution, the view's own size is used. That makes both ratios
                    // equal and keeps the full height.
                    originalWidth = textureView.getWidth();
                    originalHeight = textureView.getHeight();

                }

                float vRatio = originalWidth * 1.0f / originalHeight;
                float cRatio = textureView.getWidth() * 1.0f / textureView.getHeight();

                LayoutParams lp = (LayoutParams) textureView.getLayoutParams();

                // Fits to center: when the video is relatively wider it fills the width, otherwise
                // the height. For example, a 1080x1920 video in a 1080x1600 view gives 0.5625
                // against 0.675, so the height stays 1600 and the width becomes 900.
                if (vRatio > cRatio) {

                    lp.width = textureView.getWidth();
                    lp.height = (int) (textureView.getWidth() * 1.0f / vRatio);
                } else {

                    lp.height = textureView.getHeight();
                    lp.width = (int) (textureView.getHeight() * vRatio);
                }

                lp.gravity = Gravity.CENTER;
                textureView.setLayoutParams(lp);
            }
        });
    }

}
