/*
 * Shows one video page of the media browser. A thumbnail, the player view, two fast-seek
 * indicators and a loading spinner are stacked in one frame. The player is built only on the first
 * onScaleChanged call after data is set, and its state callback drives the spinner, the
 * keep-screen-on flag and the mask's progress updates. While a video plays, a press held past the
 * long-press timeout and then moved starts a seek. On the right half the video plays at 3x speed.
 * On the left half it steps back 1800 ms every 600 ms. startPosition, seekPosition, playSpeed and
 * the two seeking flags are shared by the touch handler, the seek runnables and the player
 * callback.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.BaseVideoController;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.BaseVideoView;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.ControllerAttr;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.ExoVideoPlayer;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowse1.FastWardAnimView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.VideoThumbView;
import com.im.common.ktx.ViewKtxKt;
import com.im.common.widget.subscaleview.ScaleState;

public class MsgBrowseVideoView extends MsgBrowseContentView {

    private VideoThumbView thumbView;
    private BaseVideoView videoView;
    /**
     * Set after the first videoView.setup call; later onScaleChanged calls only replay instead of
     * building a new player.
     */
    private boolean playerInitialized = false;
    private ControllerAttr playerConfig;
    private View loadingView;
    /**
     * Resolved during field initialisation; getContext is already usable because the superclass
     * constructor has run by then.
     */
    private String secondsText = getContext().getResources().getString(R.string.seconds);
    private FastWardAnimView forwardAnimView, backwardAnimView;
    /**
     * startPosition is the playback position at touch down and the base for the offset text;
     * seekPosition is the position the backward stepping has reached.
     */
    private int startPosition, seekPosition;
    /**
     * The normal speed set through onScaleChanged or onScrollOffset; stopForwardSeek restores it
     * after the 3x fast forward.
     */
    private float playSpeed = 1.0f;
    private boolean backwardSeeking = false, forwardSeeking = false;
    /**
     * Set when backward stepping reaches 0, so further moves in the same gesture return false
     * instead of restarting it; ACTION_DOWN resets it.
     */
    private boolean seekLimitReached = false;
    private long touchDownTime = 0;
    private float touchDownX = 0;
    private static final int SEEK_DELAY_MS = 600;

    public MsgBrowseVideoView(@NonNull Context context) {
        super(context);
    }

    public MsgBrowseVideoView(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgBrowseVideoView(@NonNull Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The forward indicator (type 1) sits on the right and the backward indicator (type 2) on the
     * left, each 30dp from the edge, and both stay hidden until a seek starts.
     */
    private void addFastWardViews() {
        forwardAnimView = new FastWardAnimView(getContext());
        forwardAnimView.setViewType(1);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = (int) ApplicationUtil.getDimension2(R.dimen.dp_30);
        addView(forwardAnimView, layoutParams);
        backwardAnimView = new FastWardAnimView(getContext());
        backwardAnimView.setViewType(2);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (int) ApplicationUtil.getDimension2(R.dimen.dp_30);
        addView(backwardAnimView, layoutParams);
        forwardAnimView.setVisibility(GONE);
        backwardAnimView.setVisibility(GONE);
    }

    private void addThumbView(Context context) {
        thumbView = new VideoThumbView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(thumbView, layoutParams);
    }

    @Override
    public void initView(Context context) {
        // The order of the addView calls sets the drawing order: thumbnail at the bottom, player
        // above it, then the seek indicators, with the loading view on top.
        videoView = new BaseVideoView(context);
        playerConfig = new ControllerAttr();
        playerConfig.setAutoPlay(true);
        playerConfig.setAudioStreamType(4);
        addThumbView(context);
        addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addFastWardViews();
        addLoadingView();
    }

    @Override
    public void onScaleChanged(boolean looping, float scale) {
        // The player is built at most once, and only after data has been set; the scale argument
        // is used as the playback speed.
        if (videoImageBean != null && !playerInitialized) {
            playerConfig.setLooping(looping);
            playerConfig.setPlaySpeed(scale);
            playSpeed = scale;
            videoView.setup(ExoVideoPlayer.class, videoImageBean, new BaseVideoController(getContext()) {
                @Override
                public void setPlayState(int playerState) {
                    // 2 shows the loading view, 4 keeps the screen on and drives progress, 5 ends fast forward
                    if (playerState == 2 && !backwardSeeking) {
                        loadingView.setVisibility(VISIBLE);
                    } else {
                        loadingView.setVisibility(INVISIBLE);
                    }
                    // State 4 is also what isPlaying checks, so the screen stays awake and
                    // progress updates run only while the video plays.
                    if (playerState == 4) {
                        MsgBrowseVideoView.this.setWindowKeepScreenOn(true);
                        maskView.scheduleProgressUpdate();
                    } else {
                        MsgBrowseVideoView.this.setWindowKeepScreenOn(false);
                        maskView.cancelProgressUpdate();
                    }
                    // State 5 ends any fast forward, so the saved playSpeed is restored when that
                    // state arrives.
                    if(playerState==5){
                        stopForwardSeek();
                    }
                    maskView.onPlaybackStateChanged(playerState);
                }
            }, playerConfig);
            playerInitialized = true;
        } else {
            onSelectedChanged(looping);
        }
    }

    @Override
    public boolean isZoomedIn() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Playing means player state 4, the same state that keeps the screen on in the setup
        // callback.
        return videoView.getPlayerState() == 4;
    }

    @Override
    public void onSelectedChanged(boolean looping) {
        videoView.play(looping);
    }

    @Override
    public void setMediaPath(String path, boolean b) {

    }

    @Override
    public int getDuration() {
        // Returns 0 until initView has created the player; the long from the player is cast to
        // int.
        if (videoView != null) {
            return (int) videoView.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoBufferedPos() {
        if (videoView != null) {
            return (int) videoView.getCurBufferedProgress();
        } else {
            return 0;
        }
    }

    @Override
    public int getVideoCurPos() {
        if (videoView != null) {
            return (int) videoView.getCurProgress();
        } else {
            return 0;
        }
    }

    @Override
    public ScaleState getViewRealShowSize() {
        // With no thumbnail drawable, an empty ScaleState is returned. Otherwise the size comes
        // from the drawable's own size times the matrix scale, for example 1080x720 at scale 0.5
        // gives 540x360.
        ScaleState scaleState = new ScaleState();
        if (thumbView.getDrawable() != null) {
            int imageWidth = thumbView.getDrawable().getIntrinsicWidth();
            int imageHeight = thumbView.getDrawable().getIntrinsicHeight();

            Matrix matrix = thumbView.getImageMatrix();
            float[] values = new float[10];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            scaleState.scale = scaleX;
            scaleState.width = (int) (imageWidth * scaleX);
            scaleState.height = (int) (imageHeight * scaleY);
            scaleState.translationX = thumbView.getTranslationX();
            scaleState.translationY = thumbView.getTranslationY();
        }
        return scaleState;
    }

    @Override
    public void onStart() {
        // Pauses playback; playback starts through onScaleChanged, onSelectedChanged or onClick.
        videoView.pause();
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void resetOrientation() {
    }

    @Override
    public void onStop() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void releaseResources() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Negative positions are ignored and nothing is sought.
        if (position < 0)
            return;
        videoView.seekTo(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the keep-screen-on flag so it does not stay on the window after this page is
        // detached mid-playback.
        setWindowKeepScreenOn(false);
    }

    /**
     * Touches are handled here only while playing or seeking. A press held past the long-press timeout and
     * then moved starts seeking. A press released within the timeout counts as a tap and toggles
     * the mask.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When nothing is playing or seeking, touches go to the superclass unchanged.
        if (!isPlaying() && !backwardSeeking && !forwardSeeking) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                startPosition = getVideoCurPos();
                seekPosition = startPosition;
                // Each new press clears the backward limit, so a new gesture can step back again
                // after reaching 0.
                seekLimitReached = false;
                touchDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                long currentTime = System.currentTimeMillis();
                long timeInThresh = currentTime - touchDownTime;
                ViewConfiguration.get(getContext());
                // Moves within the long-press timeout are consumed without seeking, so finger
                // drift during a tap does not start a seek.
                if (timeInThresh <= ViewConfiguration.getLongPressTimeout()) {
                    return true;
                }
                // The side is chosen from the touch-down x, not the current x: on a 1080px-wide
                // view, a press at x=600 (at or past 540) fast-forwards even if the finger moves
                // left.
                if (touchDownX >= getWidth() / 2.0f) {
                    startForwardSeek();
                } else {
                    if (seekLimitReached) {
                        return false;
                    }
                    startBackwardSeek();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both seeks are stopped on every release or cancel, whichever one was running.
                stopForwardSeek();
                stopBackwardSeek();
                LogUtils.debug("fastward", "moved: ACTION_UP=true");
                long moveDiffTime = System.currentTimeMillis() - touchDownTime;
                ViewConfiguration.get(getContext());
                // A release within the timeout counts as a tap and toggles the mask; a longer
                // press goes to the superclass.
                if (moveDiffTime <= ViewConfiguration.getLongPressTimeout()) {
                    toggleMask();
                    return true;
                } else {
                    return super.onTouchEvent(ev);
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick() {
        if (videoView != null) {
            videoView.start3();
        }
    }

    @Override
    public void onScrollOffset(float scrollOffsetRatio) {
        // Saved in playSpeed as well as applied, so a later fast forward returns to this speed.
        playSpeed = scrollOffsetRatio;
        videoView.setVideoPlaySpeed(scrollOffsetRatio);
    }

    @Override
    public void setData(VideoImageBean videoImageBean) {
        // Null data is ignored and the previous bean and thumbnail are kept.
        if (videoImageBean == null) {
            return;
        }
        super.setData(videoImageBean);
        loadThumb();
    }

    private void toggleMask() {
        if (maskView != null) {
            maskView.toggleVisibility();
        }
    }

    private void setWindowKeepScreenOn(final boolean keepScreenOn) {
        // Window flags are changed directly on the main thread; from any other thread the change
        // is posted there. The context must be an Activity or the cast throws.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (keepScreenOn) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (keepScreenOn) {
                        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }

    }

    private void loadThumb() {
        if (videoImageBean == null) {
            return;
        }
        // The thumbnail path is loaded only when its bounds decode. Otherwise a placeholder bitmap
        // built from the bean is used, and if that is null the current image stays.
        thumbView.setVideoSize(videoImageBean.getWidth(), videoImageBean.getHeight());
        String thumbUrl = videoImageBean.getThumbPath();
        if (MediaBrowseUtils.decodeImageBounds(thumbUrl).decoded) {
            ViewKtxKt.loadImage(thumbView, thumbUrl, null, null);
        } else {
            Bitmap thumb = MediaBrowseUtils.getPlaceHolderBitmap(videoImageBean);
            if (thumb != null) {
                thumbView.setImageBitmap(thumb);
            }
        }
    }

    private void addLoadingView() {
        // Inflated with no parent, so the wrap-content centred params below decide its size and
        // position.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_wait, null);
        loadingView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(loadingView, layoutParams);
    }

    private Runnable backwardRunnable, forwardRunnable;

    private void startBackwardSeek() {
        // ACTION_MOVE calls this for every move event, so the guard keeps one stepping loop
        // running.
        if (backwardSeeking) {
            return;
        }
        backwardAnimView.setVisibility(VISIBLE);
        if (backwardRunnable == null) {
            backwardRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each step moves 1800 ms back from seekPosition. From 5000 it goes to 3200,
                    // then 1400; the next step computes -400, seeks to 0, marks the limit and
                    // stops.
                    final int seekTime = 1800;
                    int newSeekPosition = seekPosition - seekTime;
                    if (newSeekPosition <= 0) {
                        seekLimitReached = true;
                        setVideoBackwardPosition(0);
                        stopBackwardSeek();
                    } else {
                        setVideoBackwardPosition(newSeekPosition);
                        updateSeekInfo(false, newSeekPosition);
                        seekPosition = newSeekPosition;
                        if (backwardSeeking) {
                            // The step is rescheduled only while the flag is still set, so
                            // stopBackwardSeek between steps ends the loop.
                            backwardAnimView.postDelayed(backwardRunnable, SEEK_DELAY_MS);
                        }
                    }
                }
            };
        }
        backwardSeeking = true;
        // The first step runs on the next message-loop pass rather than after the 600 ms delay.
        backwardAnimView.post(backwardRunnable);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    private void startForwardSeek() {
        if (forwardSeeking) {
            return;
        }
        // Plays at 3x until stopForwardSeek restores playSpeed; setVideoForwardSpeed does nothing
        // unless the video is playing.
        setVideoForwardSpeed(3);
        forwardAnimView.setVisibility(VISIBLE);
        refreshSeekInfo(true);
        forwardSeeking = true;
        if (forwardRunnable == null) {
            forwardRunnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable reschedules itself before refreshing, so the offset text
                    // updates every 300 ms until removeCallbacks in stopForwardSeek.
                    forwardAnimView.postDelayed(forwardRunnable, 300);
                    refreshSeekInfo(true);
                }
            };
        }
        forwardAnimView.post(forwardRunnable);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    private void stopBackwardSeek() {
        backwardAnimView.removeCallbacks(backwardRunnable);
        backwardAnimView.setVisibility(GONE);
        videoView.setSeekMode(1);
        backwardSeeking = false;

    }

    private void stopForwardSeek() {
        // When a fast forward was active the saved speed is applied directly. Otherwise it is
        // applied only if playing, since this also runs on every release and on state 5.
        if (forwardSeeking) {
            videoView.setVideoPlaySpeed(playSpeed);
        } else {
            setVideoForwardSpeed(playSpeed);
        }
        forwardAnimView.removeCallbacks(forwardRunnable);
        forwardAnimView.setVisibility(GONE);
        forwardSeeking = false;
    }

    private void refreshSeekInfo(boolean isSeekForward) {
        updateSeekInfo(isSeekForward, getVideoCurPos());
    }

    private void updateSeekInfo(boolean isSeekForward, int seekPosition) {
        // The offset is shown in whole seconds from the touch-down position: from 10000 to 16400
        // gives 6.4, shown as 6; a backward step to 3200 from 5000 gives -1.8, shown as -2.
        float seconds = (seekPosition - startPosition) * 1.0f / 1000;
        if (isSeekForward) {
            forwardAnimView.setInfoText("" + Math.round(seconds) + secondsText);
        } else {
            backwardAnimView.setInfoText("" + Math.round(seconds) + secondsText);
        }
    }

    private void setVideoBackwardPosition(int position) {
        // Backward seeks go through the mask view and only happen while playing; a negative
        // position is clamped to 0.
        if (isPlaying()) {
            LogUtils.debug("exoplayer", "backward seekto:" + position);
            if (position < 0) {
                position = 0;
            }
            maskView.seekTo(position);
        }
    }

    private void setVideoForwardSpeed(float speed) {
        if (isPlaying()) {
            videoView.setVideoPlaySpeed(speed);
        }
    }

}
