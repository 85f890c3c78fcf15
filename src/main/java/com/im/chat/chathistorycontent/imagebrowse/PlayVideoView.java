/*
 * Plays one video inside a media browser page, with a thumbnail view covering a TextureView until
 * MediaPlayer has frames to show. setVideoImageBean works out the view sizes and loads the
 * thumbnail, and showTextureView sets a flag. When the texture's surface becomes available, that
 * flag makes startPlayer reset the player, set the data source and prepare it asynchronously.
 * onPrepared then restores a saved position and starts playback under audio focus. While playing,
 * a main-thread runnable polls the position, feeds the control panel and, in clip mode, pauses and
 * rewinds at the clip end. playState, pendingSeek, seekValue and currentPosition carry position
 * and state across pause, stop, seek and re-prepare; stopPlayer releases the player so the next
 * play builds a new one.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chatwindow.helper.input.audiorecord.RomUtils;
import com.im.chat.chatwindow.widgets.panels.input.gallery.ImagePathHelper;
import com.im.common.audio.focus.AudioFocusCallback;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.AudioFocusNotifier;
import com.im.common.audio.focus.FocusRequest;
import com.im.common.audio.focus.MediaPlayerFocusController;
import com.im.common.spoilers.mediaspoiler.SpoilerPreviewImageView;
import com.im.common.widget.subscaleview.ScaleState;
import com.im.main.MyApplication;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * 视频播放器
 */
public class PlayVideoView extends FrameLayout {
    private final String tag = "PlayVideoView";
    /**
     * Created lazily by startPlayer or seekTo, and set to null by stopPlayer, so every use checks
     * for null first.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Wraps the TextureView's SurfaceTexture; created in onSurfaceTextureAvailable and released in
     * onSurfaceTextureDestroyed.
     */
    private Surface surface;
    //是否准备完成
    private boolean prepared = false;
    /**
     * Holds one of the three STATE_ constants below; isIdle and isStopped both test STATE_IDLE, so
     * there is no separate stopped state.
     */
    private int playState = STATE_IDLE;
    private static final int STATE_IDLE = 2;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 3;

    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startPlayer refuses to
     * prepare while it is false.
     */
    private boolean surfaceReady = false;


    private VideoControlPanel controlPanel;
    private VideoImageBean videoBean;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.texture_video)
    TextureView textureViewVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.iv_thumb)
    SpoilerPreviewImageView mSpoilerThumbView;
    @BindView(R.id.video_clip_duration_info_tv)
    TextView mClipInfoTv;
    @BindView(R.id.iv_video_play_pause)
    ImageView mPlayPauseImage;

    private VPGestureView gestureView;
    private Context context;
    // 是否剪辑模式
    private volatile boolean clipMode = false;

    /**
     * Clip start and length in player position units; -1 until setClipRange is called, and used
     * only while clipMode is true.
     */
    private long clipStart = -1;
    private long clipDuration = -1;
    /**
     * Set by showTextureView and consumed by onSurfaceTextureAvailable, so playback starts once a
     * surface exists.
     */
    private boolean pendingPlay = false;

    /**
     * Result of computeLayout: the size of a view scaled to fit the screen, plus the equal margin
     * on each side of the axis it does not fill; hasVerticalMargin true means it fills the width
     * and has top and bottom margins.
     */
    class ScaledSize {
        public int width;
        public int height;
        public int margin;
        public boolean hasVerticalMargin;
    }

    /**
     * videoLayout sizes the TextureView and is rebuilt by updateLayout; thumbLayout sizes the
     * thumbnail and is set once per bean in setVideoImageBean.
     */
    private ScaledSize videoLayout = new ScaledSize();
    private ScaledSize thumbLayout = new ScaledSize();

    /**
     * Returns false when no back holder is attached; otherwise the holder decides whether the
     * current bean is spoiler media.
     */
    private boolean shouldShowSpoiler() {
        if(videoControl.getBackView() != null) {
            return videoControl.getBackView().isSpoilerMedia(videoBean);
        } else {
            return false;
        }
    }

    /**
     * Runs from the progress poll and from setClipRange. Once the polled position reaches
     * clipStart + clipDuration, playing video is paused, and the player is moved to clipStart.
     * With no active play or pause state, the start is only stored as the next seek. Example: clip
     * 1000 to 5000 and a poll at 5020 gives pause, seek to 1000, currentPosition 1000.
     */
    private void checkClipLoop() {
        if(!clipMode) {
            return;
        }
        if (currentPosition >= clipStart + clipDuration) {
            if(playState == STATE_PLAYING) {
                // pausePlayback also removes the poll the runnable has just reposted, so polling
                // stops at the clip end.
                pausePlayback();
            }
            if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
                seekTo(clipStart);
            } else {
                seekValue = (int) clipStart;
                pendingSeek = seekValue;
            }
            // Both branches leave pendingSeek equal to clipStart, so currentPosition moves back to
            // the clip start right away instead of waiting for the next poll.
            currentPosition = pendingSeek;
        }
    }

    public PlayVideoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come before ButterKnife.bind so the bound views exist, and binding must come
     * before the listener setup that uses them.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_play_video, this, true);
        ButterKnife.bind(this);
        setupSurfaceListener();
        setupClickListeners();
        initHook();
        // The play/pause animation exists only when the browser's last index is 3, 5 or 6;
        // updatePlayPauseIcon hides the icon instead while the animation is null.
        if (ImageBrowseState.getInstance().getLastIndex() == 3 || ImageBrowseState.getInstance().getLastIndex() == 6 || ImageBrowseState.getInstance().getLastIndex() == 5) {
            initPlayPauseAnimation();
        }
    }
    private AnimationSet playPauseAnimation = null;
    /**
     * Scales the icon from 1 to 1.5 around its center while fading it from opaque to clear over
     * 300 ms, linearly. fillAfter keeps the faded end state, and the end callback hides the icon.
     */
    private void initPlayPauseAnimation() {
        playPauseAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        playPauseAnimation.setInterpolator(linearInterpolator);
        playPauseAnimation.addAnimation(scaleAnimation);
        playPauseAnimation.addAnimation(alphaAnimation);
        playPauseAnimation.setDuration(300);
        playPauseAnimation.setFillAfter(true);
        playPauseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPlayPauseImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlayPauseImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    private void setupSurfaceListener() {
        textureViewVideo.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * A thumbnail file that already exists on disk is shown at once on the calling thread.
     * Otherwise a background task derives an image path from the video file and stores it in the
     * bean, then posts the display to the main thread. When no path comes back, nothing is shown.
     */
    private void loadThumb() {
        if(AppFileUtils.isRegularFile(videoBean.getThumbPath())) {
            boolean showSpoiler = shouldShowSpoiler();
            mSpoilerThumbView.setImage(videoBean.getThumbPath(), showSpoiler);
            updateThumbVisibility(true);
            applyLayoutMargin(mSpoilerThumbView, thumbLayout);
            return;
        }

        new TaskRunner.ThreadTask() {
            public void run() {
                String imagePath = ImagePathHelper.getImagePath(videoBean.getFilePath());
                if(!TextUtils.isEmpty(imagePath)) {
                    videoBean.setThumbPath(imagePath);
                    // The spoiler decision is made on the worker thread; only the view updates are
                    // posted to the main thread.
                    boolean showSpoiler = shouldShowSpoiler();
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            mSpoilerThumbView.setImage(videoBean.getThumbPath(), showSpoiler);
                            updateThumbVisibility(true);
                            applyLayoutMargin(mSpoilerThumbView, thumbLayout);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Fits the video into the real screen size minus a visible navigation bar, which is taken off
     * the height in portrait and off the width in landscape. The larger of the two size ratios
     * picks the axis that fills the screen. Example, on a 1080x2340 screen: 1920x1080 gives ratios
     * 1.78 and 0.46, so the height becomes 607 and the top and bottom margins 866. 1080x2400 gives
     * 1.0 and 1.026, so the width becomes 1053 and the side margins 13. A zero or negative size
     * returns all zeros.
     */
    private ScaledSize computeLayout(int rawWidth, int rawHeight) {
        ScaledSize result = new ScaledSize();
        if (rawWidth <= 0 || rawHeight <= 0) return result;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        if(StatusBarUtil.isNavigationBarVisible(context)) {
            if(StatusBarUtil.isPortrait(context)) {
                screenSize.y -= StatusBarUtil.getNavigationBarHeight(context);
            } else {
                screenSize.x -= StatusBarUtil.getNavigationBarHeight(context);
            }
        }
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        float widthRatio = (float) rawWidth / screenWidth;
        float heightRatio = (float) rawHeight / screenHeight;

        if (widthRatio >= heightRatio) {
            int scaledHeight = (int) ((float) rawHeight / widthRatio);
            int margin = (screenHeight - scaledHeight) / 2;
            result.hasVerticalMargin = true;
            result.height = scaledHeight;
            result.width = screenWidth;
            result.margin = margin;
        } else {
            int scaledWidth = (int) ((float) rawWidth / heightRatio);
            int margin = (screenWidth - scaledWidth) / 2;
            result.hasVerticalMargin = false;
            result.width = scaledWidth;
            result.height = screenHeight;
            result.margin = margin;
        }
        return result;
    }

    private boolean hasLocalFile = false;
    private int pendingSeek = -1;
    private boolean restoreSurface = false;

    /**
     * Ties player setup to the TextureView's surface life cycle; each callback below comes from
     * the TextureView on the UI thread.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
            surface = new Surface(st);
            surfaceReady = true;
            if (mediaPlayer != null) {
                try {
                    // A player built before the surface existed gets the new surface here; a
                    // failure is only logged.
                    mediaPlayer.setSurface(surface);
                } catch (Exception e) {LogUtils.logException(e);};
            }
            if (pendingPlay) {
                pendingPlay = false;
                LogUtils.debug(tag, "start play video");
                startPlayer();
            } else {
                if (restoreSurface) {
                    restoreSurface = false;
                }
            }
            LogUtils.debug(tag, "onSurfaceTextureAvailable called");
        }

        // The player is stopped and released, with its position kept in pendingSeek, because its
        // output surface is about to go away. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
            surfaceReady = false;
            if(mediaPlayer != null) {
                playState = STATE_IDLE;
                stopPlayer();
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            LogUtils.debug(tag, "onSurfaceTextureDestroyed called");
            return true;
        }
        public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            LogUtils.debug(tag, "onSurfaceTextureSizeChanged called");
            updateLayout();
        }

        public void onSurfaceTextureUpdated(SurfaceTexture st) {
        }
    };

    /**
     * Size source: videoWidth/videoHeight only while no player exists (these are filled in by the
     * error listener), otherwise the bean's width and height. The new params are posted, so they
     * apply after the current layout pass. The thumbnail gets the same params only when it is
     * visible at the time of the call.
     */
    private void updateLayout() {
        int rawWidth = 0;
        int rawHeight = 0;
        if(mediaPlayer == null) {
            rawWidth = videoWidth;
            rawHeight = videoHeight;
        }
        if(rawWidth == 0 || rawHeight == 0) {
            if(videoBean != null) {
                rawWidth = videoBean.getWidth();
                rawHeight = videoBean.getHeight();
            }
        }
        if (rawWidth > 0 && rawHeight > 0) {
            videoLayout = computeLayout(rawWidth, rawHeight);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoLayout.width, videoLayout.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (videoLayout.hasVerticalMargin) {
                params.setMargins(0, videoLayout.margin, 0, videoLayout.margin);
            } else {
                params.setMargins(videoLayout.margin, 0, videoLayout.margin, 0);
            }
            textureViewVideo.post(new Runnable() {
                @Override
                public void run() {
                    textureViewVideo.setLayoutParams(params);
                }
            });
            if(mSpoilerThumbView.getVisibility() == VISIBLE) {
                mSpoilerThumbView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSpoilerThumbView.setLayoutParams(params);
                    }
                });
            }
        }
    }

    private void setupClickListeners() {
        // A long press opens the browse menu only while the hosting activity is alive and the
        // gesture view is not dragging. Only a file that exists on disk is passed as the path;
        // otherwise null is passed. The press is always consumed, so no click follows it.
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (context != null && (context instanceof Activity) && !((Activity) context).isFinishing()) {
                    if(gestureView != null) {
                        if (!gestureView.isDragging()) {
                            //显示长按menu
                            ImageBrowseMenu menu = new ImageBrowseMenu(context);
                            String path = null;
                            if (AppFileUtils.isRegularFile(videoBean.getFilePath())) {
                                path = videoBean.getFilePath();
                            }
                            menu.show(3, videoBean.getSourceType(), path, videoBean.getMsg(), videoBean.getVideoView());
                        }
                    }
                    return true;
                }
                return true;
            }
        });

        // A tap that is not part of a drag toggles playback through the control panel, but only in
        // ImageBrowseActivity with last index 3, 5 or 6, and then hides the comment input panel.
        // With last index 3 the tap also reveals the spoiler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gestureView != null) {
                    if (!gestureView.isDragging()) {
                        if((ImageBrowseState.getInstance().getLastIndex() == 3 || ImageBrowseState.getInstance().getLastIndex() == 6 || ImageBrowseState.getInstance().getLastIndex() == 5) && context != null && (context instanceof ImageBrowseActivity)) {
                            if(controlPanel.isPlaying()) {
                                controlPanel.stopPlayer();
                            } else if(controlPanel.isPaused()) {
                                controlPanel.resumePlayer();
                            } else {
                                controlPanel.pausePlayer();
                            }
                            if (videoControl != null && videoControl.getBackView() != null && videoControl.getBackView().mCommentInputPanel != null) {
                                videoControl.getBackView().mCommentInputPanel.hidePanel();
                            }
                        }

                        if(ImageBrowseState.getInstance().getLastIndex() == 3) {
                            setSpoilerEnabled(true);
                        }
                    }
                }
            }
        });

    }

    /**
     * Pushes the last polled position to the control panel; pausePlayback posts it to the main
     * thread.
     */
    private void syncControlPanel() {
        controlPanel.onProgress(currentPosition);
    }

    /**
     * Prepared callback used by seekTo after it builds a player. On API 26 and up SEEK_CLOSEST
     * lands on the exact frame; older releases take an int position. It seeks through the
     * mediaPlayer field, not the callback argument.
     */
    private void seekOnPrepared(long timeUs, MediaPlayer mp) {
        updateLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(timeUs, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo((int) timeUs);
        }
    }

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Unlike updateLayout, keeps MATCH_PARENT size and centers the view with margins only; for
     * example margin 866 with hasVerticalMargin gives 866 at top and bottom.
     */
    private void applyLayoutMargin(View v, ScaledSize size) {
        ViewGroup.MarginLayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        if (size.hasVerticalMargin) {
            params.setMargins(0, size.margin, 0, size.margin);
        } else {
            params.setMargins(size.margin, 0, size.margin, 0);
        }
        v.setLayoutParams(params);
    }

    /**
     * Every poll and state callback is posted here so they run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioFocusHandler    audioFocusListener;
    private AudioFocusCallback   audioStateListener;

    private void initHook() {
    }

    /**
     * Polls the player position into currentPosition and forwards it to the control panel while
     * the player reports playing. It reposts itself with zero delay while playState is
     * STATE_PLAYING, so it runs once per main-loop pass. The pause, stop, completion and detach
     * paths remove it.
     */
    private final Runnable progressRunnable = new Runnable() {
        public void run() {
            if(mediaPlayer != null) {
                int pos             = mediaPlayer.getCurrentPosition();
                currentPosition     = pos;
                if(controlPanel != null && mediaPlayer.isPlaying()) {
                    controlPanel.onProgress(pos);
                }
                if(playState == STATE_PLAYING) {
                    mainHandler.postDelayed(this, 0);
                }
                if (clipMode) {
                    checkClipLoop();
                }
            }
        }
    };

    /**
     * The focus handler and the controller are built once. The controller reads the mediaPlayer
     * field on each call, so it follows a replaced player. Focus is requested on every call, the
     * player is started only if it exists, and the state callback is registered again each time;
     * abandonAudioFocus undoes the request and the registration.
     */
    private void startPlayback() {
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusHandler() {
                @Override
                public void onAudioFocusChange(int focus) {
                    // Any focus change pauses playback; the request below has resume-on-gain
                    // turned off, so playback is not restarted automatically.
                    pausePlayback();
                }
            };
            MediaPlayerFocusController controller = new MediaPlayerFocusController() {
                @Override
                protected MediaPlayer getPlayer() {
                    return mediaPlayer;
                }
            };
            audioFocusListener.setController(controller);
        }
        
        FocusRequest request = new FocusRequest(4)
                .setResumeOnGain(false);
        AudioFocusManager.requestFocus(request, audioFocusListener);

        if (mediaPlayer != null) {
            LogUtils.debug("PlayWhileDown", "startMediaPlayer");
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }

        if (audioStateListener == null) {
            audioStateListener = new AudioFocusCallback() {
                @Override
                public void onFocusChanged(int event, boolean gained) {
                    // Only event code 8 pauses playback; other events are ignored.
                    if (event == 8) {
                        pausePlayback();
                    }
                }
                @Override
                public void onFocusReleased(int streamType) {
                    AudioFocusNotifier.notifyFocusReleased(this, streamType);
                }
            };
        }
        AudioFocusManager.addCallback(audioStateListener);
    }

    /**
     * Called from pause, stop and completion so the focus request made in startPlayback does not
     * outlive playback.
     */
    private void abandonAudioFocus() {
        AudioFocusManager.abandonFocus(4);
        AudioFocusManager.removeCallback(audioStateListener);
    }

    /**
     * The live position is read only from a prepared player. Before that, or at position 0, a
     * positive seekValue stands in; for example, after seekTo(5000) on an unprepared player this
     * returns 5000.
     */
    public int getCurProgress() {
        int progress = (mediaPlayer != null && prepared) ? mediaPlayer.getCurrentPosition() : 0;
        if (progress <= 0 && seekValue > 0) {
            progress = seekValue;
        }
        return progress;
    }

    /**
     * Must run after setDataSource and before prepareAsync, so that onPrepared is in place when
     * preparation finishes.
     */
    private void setupPlayerListeners() {
        // The lambda parameter shadows the field, so the body uses this.mediaPlayer explicitly.
        mediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) mediaPlayer -> {
            mainHandler.removeCallbacks(progressRunnable);
            if (controlPanel != null && this.mediaPlayer != null) {
                controlPanel.onProgress(this.mediaPlayer.getDuration());
            }
            // Completion resets every stored position to 0 and rewinds the player, so the next
            // play starts from the beginning; the bean's saved progress is cleared as well.
            seekValue = 0;
            playState = STATE_IDLE;
            pendingSeek = 0;
            videoBean.setCurProgress(0L);
            this.mediaPlayer.seekTo(0);
            if(controlPanel != null) {
                controlPanel.onStop();
                controlPanel.onComplete();
                updatePlayPauseIcon(false);
            }
            abandonAudioFocus();
            StatusBarUtil.setKeepScreenOn(false);
            LogUtils.debug(tag, "onCompletion called");
        });
        // showTexture is cleared, so a later showTextureView no longer requests playback. The
        // video size is kept for updateLayout, which reads it after stopPlayer has set the player
        // to null. Returning true marks the error as handled, so MediaPlayer does not also call
        // the completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int i, int i1) {
                showTexture = false;
                LogUtils.debug("PlayWhileDown", "onError:" + i + "," + i1);
                try {
                    new Intent(Intent.ACTION_VIEW);
                    if (mediaPlayer != null) {
                        videoHeight = mediaPlayer.getVideoHeight();
                        videoWidth = mediaPlayer.getVideoWidth();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyApplication.getInstance4(), R.string.look_video_fail,
                            Toast.LENGTH_SHORT).show();
                } finally {
                    playState = STATE_IDLE;
                }

                ivPlay.setVisibility(GONE);
                StatusBarUtil.setKeepScreenOn(false);
                PopTipUtils.showShortToastRes(R.string.look_video_fail);
                if(controlPanel != null) {
                    controlPanel.onStop();
                    updatePlayPauseIcon(false);
                }
                stopPlayer();
                return true;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Order of work: mark prepared, start polling, resize, then apply the start position.
            // That position is pendingSeek if positive, otherwise the bean's saved progress.
            // seekValue is reset to -1 because the player now reports its real position.
            public void onPrepared(MediaPlayer player) {
                prepared = true;
                LogUtils.debug("PlayWhileDown", "onPrepared called");
                mediaPlayer.getDuration();
                if(controlPanel != null) {
                    controlPanel.onProgress(currentPosition);
                    updatePlayPauseIcon(true);
                }
                //初始化进度
                mainHandler.post(progressRunnable);
                updateLayout();
                int pos = pendingSeek;
                if (pos <= 0 && videoBean != null) {
                    pos = (int) videoBean.getCurProgress();
                }
                if (pos > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(pos);
                    }
                    pendingSeek = 0;
                }
                seekValue = -1;
                // A bean coming from picture-in-picture starts only if auto play is set; otherwise
                // the panel just shows the restored position. The flag is cleared so later
                // prepares of this bean always start playing.
                if(videoBean.isFromPipVideo()) {
                    if(videoBean.isVideoAutoPlay()) {
                        startPlayback();
                    } else {
                        if(controlPanel != null) {
                            final int finalPos = pos;
                            ApplicationUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    controlPanel.onProgress(finalPos);
                                    controlPanel.onProgress(finalPos);
                                }
                            });
                        }
                    }
                    videoBean.setFromPipVideo(false);
                } else {
                    startPlayback();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            // Any info event, not one specific code, swaps the thumbnail for the texture and keeps
            // the screen on. Returning false means the event is not marked as handled.
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                textureViewVideo.setVisibility(VISIBLE);
                ivPlay.setVisibility(GONE);
                mSpoilerThumbView.setVisibility(GONE);
                StatusBarUtil.setKeepScreenOn(true);
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                LogUtils.debug(tag, "play percent:" + i);
            }
        });
    }

    /**
     * true shows the play drawable and false the pause drawable, each then fading out through the
     * shared animation; the earlier run is cancelled first so rapid toggles restart it. Callers
     * pass true when playback starts and false when it pauses, stops or fails.
     */
    private void updatePlayPauseIcon(boolean pause) {
        BaseAndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if((ImageBrowseState.getInstance().getLastIndex() == 3 || ImageBrowseState.getInstance().getLastIndex() == 6 || ImageBrowseState.getInstance().getLastIndex() == 5) && playPauseAnimation != null) {
                    playPauseAnimation.cancel();
                    if(pause) {
                        mPlayPauseImage.setImageResource(R.drawable.video_play_icon);
                    } else {
                        mPlayPauseImage.setImageResource(R.drawable.video_pause_icon);
                    }
                    mPlayPauseImage.setVisibility(VISIBLE);
                    mPlayPauseImage.startAnimation(playPauseAnimation);
                } else {
                    mPlayPauseImage.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Enabling clears the spoiler overlay. Disabling asks the back holder again and, if the media
     * is a spoiler, shows the thumbnail and pauses playback; without a back holder only the flag
     * changes.
     */
    public void setSpoilerEnabled(boolean enabled) {
        spoilerEnabled = enabled;
        if (spoilerEnabled) {
            mSpoilerThumbView.setSpoilerState(false);
        } else if(videoControl != null && videoControl.getBackView() != null) {
            boolean showSpoiler = shouldShowSpoiler();
            if (showSpoiler){
                mSpoilerThumbView.setVisibility(VISIBLE);
                pausePlayback();
            }
            mSpoilerThumbView.setSpoilerState(showSpoiler);

        }
    }

    private volatile boolean spoilerEnabled = false;

    public boolean isIdle()     { return playState == STATE_IDLE; }
    public boolean isPlaying()  { return playState == STATE_PLAYING; }
    public boolean isStopped()  { return playState == STATE_IDLE; }

    public void refreshLayout() { updateLayout(); }

    public ImageView getThumbImageView() {
        return mSpoilerThumbView;
    }

    /**
     * The poll is removed whether or not the player is playing. State, screen-on, panel and audio
     * focus change only if the player is actually playing, so calling this while idle leaves
     * playState as it was.
     */
    public void pausePlayback() {
        mainHandler.removeCallbacks(progressRunnable);
        rlVideo.setVisibility(VISIBLE);
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
            StatusBarUtil.setKeepScreenOn(false);
            if (controlPanel != null) {
                ApplicationUtil.runOnMain(() -> syncControlPanel());
                updatePlayPauseIcon(false);
            }
            abandonAudioFocus();
        }
    }


    /**
     * Last position read by the progress poll, or the clip start set by checkClipLoop;
     * restorePosition and resumePlayback reuse it.
     */
    private int currentPosition = 0;

    /**
     * Runs when a surface becomes available with pendingPlay set. Without a ready surface it shows
     * a retry message, marks the state idle and returns before preparing. A data-source failure
     * returns before any listener is attached, and the retry message appears only for a file that
     * exists on disk. Otherwise listeners are attached and preparation continues asynchronously
     * into onPrepared.
     */
    protected void startPlayer() {
        updateThumbVisibility(false);
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
                mediaPlayer = new MediaPlayer();
            }
            if(!surfaceReady) {
                PopTipUtils.showShortToastRes(R.string.look_video_fail_try_again);
                playState = STATE_IDLE;
                if(controlPanel != null) {
                    controlPanel.onStop();
                    updatePlayPauseIcon(false);
                }
                return;
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.debug(tag, e.getLocalizedMessage());
            if(hasLocalFile) {
                PopTipUtils.showShortToastRes(R.string.look_video_fail_try_again);
            }
            if(controlPanel != null) {
                controlPanel.onStop();
                updatePlayPauseIcon(false);
            }
            // 数据源未设置，无法继续准备
            return;
        }
        setupPlayerListeners();
        mediaPlayer.prepareAsync();
    }

    /**
     * Seeks back to the last polled position, only when the ROM check at its top passes and the
     * texture and player both exist.
     */
    public void restorePosition() {
        if(RomUtils.isOppo()) {
            if (textureViewVideo != null && textureViewVideo.isAvailable() && mediaPlayer != null) {
                try {
                    seekTo(currentPosition);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * With a player, it seeks in place. Without one, it builds a player, attaches the surface if
     * ready and prepares synchronously on the calling thread, and the prepared callback then
     * performs the seek. In both cases the target is stored in seekValue and pendingSeek so a
     * later prepare or getCurProgress sees it. The int casts keep only the low 32 bits of larger
     * values.
     */
    public void seekTo(long timeUs) {
        if(mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(timeUs, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo((int) timeUs);
            }
        } else {
            mediaPlayer = new MediaPlayer();
            if (surfaceReady) {
                mediaPlayer.setSurface(surface);
            }

            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setOnPreparedListener(mp -> seekOnPrepared(timeUs, mp));
                mediaPlayer.prepare();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        seekValue = (int) timeUs;
        LogUtils.debug(tag, "seekValue:" + seekValue);
        pendingSeek = seekValue;
    }

    public TextureView getTextureView() { return textureViewVideo; }

    /**
     * Only requests playback; the actual start happens in onSurfaceTextureAvailable. It does
     * nothing after an error or for a bean without a local file, because both clear showTexture.
     */
    public void showTextureView() {
        if (showTexture) {
            textureViewVideo.setVisibility(VISIBLE);
            pendingPlay = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While a handle is being dragged, every update seeks to the start. Otherwise it seeks to
     * whichever end moved, comparing against the old range. Example: old range 1000 to 5000, new
     * (1000, 7000, false) seeks to 7000 and sets clipDuration to 6000. The loop check then runs
     * against the last polled position.
     */
    public void setClipRange(long start, long end, boolean isDragStart) {
        if (!isDragStart) {
            if (start != clipStart) {
                seekTo(start);
            } else if (end != clipStart + clipDuration) {
                seekTo(end);
            }
        } else {
            seekTo(start);
        }
        clipStart    = start;
        clipDuration = end - start;
        checkClipLoop();
    }

    /**
     * Shows the thumbnail in place of the video and detaches the texture from this layout.
     */
    public void removeTextureView() {
        mSpoilerThumbView.setVisibility(VISIBLE);
        if(getChildCount() > 0 && textureViewVideo != null) {
            removeView(textureViewVideo);
        }
    }

    /**
     * Stops polling and clears the bean's references to its image and video views, so the bean no
     * longer points at this detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        LogUtils.debug(tag, "onDetachedFromWindow called");
        super.onDetachedFromWindow();
        mainHandler.removeCallbacks(progressRunnable);
        if(videoBean != null) {
            videoBean.setImageView(null);
            videoBean.setVideoView(null);
        }
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }

    /**
     * Order matters: the position is read after stop but before release, so pendingSeek lets the
     * next prepare resume there. Any exception is logged, so callers never see one.
     */
    public void stopPlayer() {
        try{
            mainHandler.removeCallbacks(progressRunnable);
            rlVideo.setVisibility(VISIBLE);
            if(controlPanel != null) {
                controlPanel.onStop();
                updatePlayPauseIcon(false);
            }
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                pendingSeek = mediaPlayer.getCurrentPosition();
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
                playState = STATE_IDLE;
                StatusBarUtil.setKeepScreenOn(false);
                abandonAudioFocus();
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }

    }

    /**
     * Last requested seek target; -1 means none. It is set by seekTo and checkClipLoop, reset to
     * -1 in onPrepared and to 0 on completion.
     */
    private int seekValue = -1;

    /**
     * Hiding the thumbnail is delayed 400 ms while the player is not yet prepared. Showing it also
     * pauses playback. The texture stays VISIBLE until its surface exists, because a TextureView
     * creates its SurfaceTexture only when it is drawn.
     */
    public void updateThumbVisibility(boolean show) {
        if(!show) {
            //播放器未准备好时延迟隐藏缩略图，避免黑屏
            if(!prepared) {
                ApplicationUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textureViewVideo.setVisibility(VISIBLE);
                        mSpoilerThumbView.setVisibility(GONE);
                    }
                }, 400);
            } else {
                textureViewVideo.setVisibility(VISIBLE);
                mSpoilerThumbView.setVisibility(GONE);
            }
        } else {
            mSpoilerThumbView.setVisibility(VISIBLE);
            textureViewVideo.setVisibility(surfaceReady ? GONE : VISIBLE);
            pausePlayback();
        }
    }

    public BrowseMediaAlbumBackHolder getVideoControlView() {
        return videoControl;
    }

    private BrowseMediaAlbumBackHolder videoControl;

    /**
     * Computes the thumbnail's on-screen size as the drawable's intrinsic size times the image
     * matrix scale, plus the view translation. getValues fills the first nine entries of the
     * array. Example: 1000x500 at scale 1.08 gives 1080x540. Without a drawable the default
     * ScaleState is returned.
     */
    public ScaleState getViewRealShowSize() {
        ScaleState ss = new ScaleState();
        if (mSpoilerThumbView.getDrawable() != null) {
            int w = mSpoilerThumbView.getDrawable().getIntrinsicWidth();
            int h = mSpoilerThumbView.getDrawable().getIntrinsicHeight();
            Matrix matrix = mSpoilerThumbView.getImageMatrix();
            float[] values = new float[10];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            ss.scaleX   = scaleX;
            ss.width  = (int) (w * scaleX);
            ss.height = (int) (h * scaleY);
            ss.translationX = mSpoilerThumbView.getTranslationX();
            ss.translationY = mSpoilerThumbView.getTranslationY();
        }
        return ss;
    }

    public void setClipInfo(String info, boolean show) {
        if(show) {
            mClipInfoTv.setVisibility(VISIBLE);
            mClipInfoTv.setText(info);
        } else {
            mClipInfoTv.setVisibility(GONE);
            mClipInfoTv.setText("");
        }
    }

    /**
     * Hides the thumbnail, restarts polling and keeps the screen on. startPlayback runs only for
     * an existing player that is not already playing, so with no player the poll runs once and
     * does nothing.
     */
    protected void resumePlayback() {
        updateThumbVisibility(false);
        mainHandler.post(progressRunnable);
        StatusBarUtil.setKeepScreenOn(true);
        ivPlay.setVisibility(GONE);
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            startPlayback();
        }
        if (controlPanel != null) {
            controlPanel.onProgress(currentPosition);
            updatePlayPauseIcon(true);
        }
    }

    /**
     * stopPlayer runs first and writes its own pendingSeek, which the given seek then replaces;
     * the new path is used at the next startPlayer.
     */
    public void setVideoPath(String path, int seek) {
        stopPlayer();
        this.videoPath = path;
        pendingSeek = seek;
    }

    /**
     * volatile, as the field declaration shows; checkClipLoop and the progress poll return early
     * while this is false.
     */
    public void setClipMode(boolean clipMode) {
        this.clipMode = clipMode;
    }

    private String videoPath = null;
    private final Object volumeLock = new Object();

    /**
     * Applies only to an existing player; the setting is not stored, so a player built later
     * starts at full volume.
     */
    public void setMute(boolean mute) {
        if(mediaPlayer != null) {
            synchronized (volumeLock) {
                if (mute) {
                    mediaPlayer.setVolume(0f, 0f);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
            }
        }
    }

    /**
     * Applies only to an existing player. While looping is on, MediaPlayer does not call the
     * completion listener, so the completion reset does not run.
     */
    public void setNeedLoopPlay(boolean b) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(b);
        }
    }

    private Bitmap thumbBitmap = null;

    public void setVideoControlPanel(VideoControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public void setVideoControlView(BrowseMediaAlbumBackHolder video) {
        this.videoControl = video;
    }

    /**
     * Missing dimensions are read from the file, with width and height swapped for a 90 or 270
     * degree rotation; for example, 1920x1080 rotated 90 is stored as 1080x1920. thumbLayout is
     * copied into videoLayout field by field, so the two objects stay separate. A path that is not
     * a regular file clears showTexture, so playback is never requested. Any failure is only
     * logged.
     */
    public void setVideoImageBean(VideoImageBean video) {
        videoBean = video;
        try {
            if(videoBean.getWidth() <= 0 || videoBean.getHeight() <= 0) {
                VideoUtil.Resolution t = VideoUtil.getVideoResolution(videoBean.getFilePath());
                if (t != null) {
                    int degree = VideoUtil.getRotation(videoBean.getFilePath());
                    videoBean.setWidth(degree == 90 || degree == 270 ? t.getHeight() : t.getWidth());
                    videoBean.setHeight(degree == 90 || degree == 270 ? t.getWidth() : t.getHeight());
                }
            }
            thumbLayout = computeLayout(videoBean.getWidth(), videoBean.getHeight());
            videoLayout.width = thumbLayout.width;
            videoLayout.height = thumbLayout.height;
            videoLayout.hasVerticalMargin = thumbLayout.hasVerticalMargin;
            videoLayout.margin = thumbLayout.margin;

            loadThumb();
            videoPath = video.getFilePath();
            if(AppFileUtils.isRegularFile(videoPath)) {
                hasLocalFile = true;
                if(videoLayout.width > 0 && videoLayout.height > 0) {
                    applyLayoutMargin(textureViewVideo, thumbLayout);
                }
            } else {
                hasLocalFile = false;
                showTexture = false;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public void setVpGestureView(VPGestureView gestureView) {
        this.gestureView = gestureView;
    }

    /**
     * Gate for showTextureView; cleared by the error listener and for beans without a local file.
     */
    private boolean showTexture = true;
    private final boolean aspectLocked = true;

}
