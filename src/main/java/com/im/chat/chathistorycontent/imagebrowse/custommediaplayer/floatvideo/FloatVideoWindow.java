/*
 * Plays a video in a small overlay window that the user can drag, pinch-resize and dock against a
 * screen edge. The constructor fits the window to the video's aspect ratio. show() builds the
 * window from a thumbnail, the video view, a controller and an edge mask, adds it to
 * WindowManager, then places it once layout has run. Dragging, scaling, snapping and the sticky
 * animation all edit the one shared layoutParams and push it with updateLayout(); the final x, y
 * and left/right side are saved in PipPrefs and read back on the next show(). Apart from the
 * null-checked getters and setPlaying, the public methods use fields created in show(), so show()
 * must run first.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.BaseVideoView;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.ControllerAttr;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.ExoVideoPlayer;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.VideoPlayerManager;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.VideoThumbView;
import com.im.common.glide.GlideUtils;
import com.lorrotor.ApplicationLoader;

/**
 * 短视频播放视图
 */
public class FloatVideoWindow {

    private static final String TAG = "h";

    private Context context;
    private WindowManager windowManager;
    private FrameLayout container;
    private BaseVideoView videoView;
    private PipVideoController controller; //控制器
    private ScaleGestureDetector scaleDetector;

    private final int ANIM_DURATION = 300; //所有动画的时间
    private final int HIDE_DELAY = 3000; //控制器隐藏时常
    private final int STICKY_DURATION = 300; //粘性吸附动画时间

    private ValueAnimator stickyAnimator;
    private Animator showAnimator;
    private Animator hideAnimator;

    private int margin;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();//布局参数
    private VideoImageBean videoBean;
    private boolean ready = true;
    private VideoThumbView thumbView;//封面预览图

    /**
     * Length in pixels of the window's longer side at scale 1. computeSize also reads it.
     */
    private int defaultSize =ApplicationUtil.getDimensionInt(R.dimen.dp_288);
    //小窗的宽高
    private int pipWidth =ApplicationUtil.getDimensionInt(R.dimen.dp_288);
    private int pipHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_288);

    //贴在边缘
    private boolean stuckToEdge = false;
    private PipMaskView maskView;//mask
    private boolean paused = false;

    private float currentScale = 1.0f; //当前缩放
    private float portraitScale = 1.0f;
    private float landscapeScale = 1.0f; //横竖屏的缩放因子
    private final float MAX_SCALE = 1.5f; //最大缩放
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller != null && controller.getVisibility() == View.VISIBLE) {
                if (hideAnimator == null) {
                    hideAnimator = ObjectAnimator.ofFloat(controller, View.ALPHA, 1.f, 0.f);
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                            controller.setVisibility(View.GONE);
                        }
                    });
                } else {
                    hideAnimator.cancel();
                }
                hideAnimator.setDuration(ANIM_DURATION);
                hideAnimator.start();
            }
        }
    };

    /**
     * Width of the strip left on screen when the window is docked past an edge. It is also the
     * mask's width.
     */
    private int edgeWidth; //贴边时宽度


    /**
     * Leaves videoBean null, so loadThumb sets no thumbnail for a window built this way.
     */
    public FloatVideoWindow(Context context, int videoWidth, int videoHeight) {
        this.edgeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_44);
        this.margin = ApplicationUtil.getDimensionInt(R.dimen.dp_10);
        this.context = context;
        computeSize(videoWidth, videoHeight);
    }

    public FloatVideoWindow(Context context, VideoImageBean videoBean) {
        this.edgeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_44);
        this.margin = ApplicationUtil.getDimensionInt(R.dimen.dp_10);
        this.context = context;
        this.videoBean = videoBean;
        computeSize(videoBean.getWidth(), videoBean.getHeight());
    }

    /**
     * Gives defaultSize to the video's longer side and scales the other side to match, rounding to
     * the nearest pixel. Example: a 1920x1080 video with defaultSize 864 gives width 864 and
     * height 864/1920*1080+0.5 = 486.5, which becomes 486. A square video takes the else branch,
     * so both sides equal defaultSize.
     */
    private void computeSize(int videoWidth, int videoHeight) {
        if (videoWidth > videoHeight) {
            pipWidth = defaultSize;
            pipHeight = (int) (pipWidth / (float) videoWidth * videoHeight + 0.5);
        } else {
            pipHeight = defaultSize;
            pipWidth = (int) (pipHeight / (float) videoHeight * videoWidth + 0.5);
        }
    }


    /**
     * showVideo视图
     */
    public void show(PlayConfig defPlayConfig) {
        // Setup has a required order. Layout params are filled before the window is added.
        // Children are added thumbnail first, then video, then mask, so each later view draws over
        // the earlier ones. The controller is hidden only after the window is attached.
        windowManager = (WindowManager) ApplicationUtil.getContext().getSystemService(Context.WINDOW_SERVICE);

        initLayoutParams();

        scaleDetector = new ScaleGestureDetector(ApplicationUtil.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                LogUtils.debug("fish", "onScale scale:" + scale);
                // clampScale turns this per-event factor into an absolute scale. For example,
                // currentScale 1.2 and factor 1.05 give 1.25.
                float adjustedScaleSize = clampScale(scale);
                LogUtils.debug("fish", "adjust scale:" + adjustedScaleSize);
                applyScale(adjustedScaleSize);
                // Returning true tells the detector the event was handled, so the next factor is
                // measured from this event.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                LogUtils.debug(TAG, "onScaleBegin:" + scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                LogUtils.debug("fish", "onScaleEnd scale:" + scale);
            }
        });


        container = new FrameLayout(context){

            // These fields are the touch state for one gesture: lastX and lastY are the last
            // applied raw position, and dragging and singleTouch are reset at ACTION_UP.
            private float lastX;
            private float lastY;
            private boolean dragging;
            boolean singleTouch = true;

            private int touchSlop = ViewConfiguration.getTouchSlop();//最小移动距离
            @Override
            public boolean onTouchEvent(MotionEvent event) {

                int pointerCount = event.getPointerCount();
                LogUtils.debug("fish", "pointer count:" + pointerCount);
                // Pinch events are withheld while a drag is in progress, so a second finger cannot
                // resize the window mid-drag.
                if (!dragging)
                    scaleDetector.onTouchEvent(event);

                float rawX = event.getRawX();
                float rawY = event.getRawY();
                LogUtils.debug(TAG, "rawX:" + rawX + "==rawY:" + rawY);
                LogUtils.debug(TAG, "X:" + getX() + "==Y:" + getY());
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used because the window itself moves under
                        // the finger, which would shift view-relative coordinates.
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (singleTouch && pointerCount < 2) {

                            // lastX and lastY are not updated before the drag starts. The slop is
                            // therefore measured from the down point, and once it is exceeded on
                            // either axis the whole offset is applied at once.
                            if (Math.abs(lastX - rawX) >= touchSlop || Math.abs(lastY - rawY) >= touchSlop || dragging) {
                                if (!dragging) {
                                    //第一次存在拖动
                                    dragging = true;
                                }
                            }

                            if (dragging) {
                                float dx = rawX - lastX;
                                float dy = rawY - lastY;
                                LogUtils.debug(TAG, "dx:" + dx + "==dy:" + dy);
                                // Only the whole-pixel part of dx and dy is applied; lastX and
                                // lastY advance by the same amount so the fraction carries over.
                                layoutParams.x += (int) dx;
                                layoutParams.y += (int) dy;
                                // Each move can dock the window past an edge and show the mask.
                                // The drag only repositions; sizing is left to the pinch path.
                                keepInBounds();
                                LogUtils.debug(TAG, "layoutParams.x:" + layoutParams.x + "==layoutParams.y:" + layoutParams.y);
                                lastX += (int) dx;
                                lastY += (int) dy;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        if (singleTouch) {
                            if (dragging) {
                                // A drag released while docked keeps the docked spot and only
                                // saves it. Otherwise the window animates to the nearer side using
                                // its current position, ignoring the saved side.
                                if (!stuckToEdge)
                                    animateSticky(false, false);
                                else
                                    persistPosition();
                                dragging = false;
                            } else {
                                // A tap without movement past the slop shows the controller. This
                                // is the only path here that reveals it, because the handler
                                // consumes every event.
                                showControls();
                            }
                        } else {
                            // After a pinch, the window is clamped to the screen. If it is not
                            // docked, it slides toward the saved side, because animPersist is
                            // true.
                            keepInBounds();
                            if(!stuckToEdge)
                                animateSticky(true, false);
                        }
                        singleTouch = true;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (!dragging) {
                            // A second finger before any drag marks the whole gesture as
                            // multi-touch until ACTION_UP. If a drag has already started, it
                            // continues.
                            singleTouch = false;
                        }
                        LogUtils.debug(TAG, "ACTION_POINTER_DOWN");
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (!dragging) {
                            singleTouch = false;
                        }
                        LogUtils.debug(TAG, "ACTION_POINTER_UP");
                        break;
                }
                return true;

            }
        };

        videoView = new BaseVideoView(context);
        //视频播放属性配置
        ControllerAttr  controllerAttr = new ControllerAttr();
        controllerAttr.setAutoPlay(defPlayConfig.autoPlay);
        controllerAttr.setLooping(defPlayConfig.loopPlay);
        controllerAttr.setPlaySpeed(defPlayConfig.speed);
        controllerAttr.setShowController(true);
        // The video view gets the bean, the controller and these attributes. The play config
        // supplies autoplay, looping and speed.
        controllerAttr.setAudioStreamType(8);

        controller = new PipVideoController(context);

        videoView.setup(ExoVideoPlayer.class, videoBean, controller, controllerAttr);

        addThumbView(videoView.getContext());
        //VideoView
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //MaskView
        addMaskView();

        RoundedOutlineProvider outlineProvider = new RoundedOutlineProvider(ApplicationUtil.getDimensionInt(R.dimen.dp_4));
        container.setOutlineProvider(outlineProvider);
        container.setClipToOutline(true);
        container.setFitsSystemWindows(true);
        windowManager.addView(container, layoutParams);

        controller.setVisibility(View.GONE);

        // Registers this view with the shared player manager. hide() and destroy() act on the
        // player through that manager, not through videoView directly.
        VideoPlayerManager.getInstance().setVideoView(videoView);
        controller.setDelegate(new PipVideoController.PipActionListener() {

            @Override
            public void onExpandClick() {

                // Playing state, looping and speed are read before FloatVideoManager closes the
                // window. They are passed with the current progress so the media browser can
                // continue with the same settings.
                boolean playing = isPlaying();
                boolean attrsLooping = isAttrEnabled();
                float playSpeed = getAttrScale();

                FloatVideoManager.getInstance().close();

                MsgMediaBrowseActivity.startBrowse(BaseActivity.instance, videoBean.getMsg(), container,
                        null, true, videoView.getCurProgress(), playing, attrsLooping, playSpeed);

            }

            @Override
            public void close() {
                FloatVideoManager.getInstance().close();

            }
        });

        bindClick();

        // Posted so it runs after the container's first layout pass. Only then is the window
        // actually on screen to be snapped or animated.
        container.post(new Runnable() {
            @Override
            public void run() {
                adjustForOrientation(defPlayConfig);
            }
        });
        loadThumb();
    }

    public boolean isAttrEnabled() {
        return videoView == null ? false : videoView.getControllerAttr().isLooping();
    }

    public long getCurProgress() {
        return videoView.getCurProgress();
    }

    public float getAttrScale() {
        return (videoView == null || videoView.getControllerAttr() == null) ? 1.0f : videoView.getControllerAttr().getPlaySpeed();
    }

    public boolean isPlaying() {
        // Reports true only when the player state equals 4.
        return videoView.getPlayerState() == 4;
    }

    public void destroy() {
        // Releases the player through the manager first, then detaches the window. After this, the
        // sticky animation's update listener stops moving the window because the container is no
        // longer attached.
        VideoPlayerManager.getInstance().release();
        windowManager.removeView(container);
    }

    public void hide() {
        // Pauses through the player manager and hides the container without removing the window.
        // isHidden() and resumeView() rely on this GONE state.
        VideoPlayerManager.getInstance().pause();
        container.setVisibility(View.GONE);
    }

    public void resumeView(boolean needResume) {
        container.setVisibility(View.VISIBLE);
        if (needResume) {
            videoView.start();
        }
    }

    /** Starts or pauses the video without touching the window. */
    public void setPlaying(boolean playing) {
        if (videoView == null) {
            return;
        }
        if (playing) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public boolean isHidden() {
        return container.getVisibility() == View.GONE;
    }

    /**
     * 旋转角度的处理
     */
    public void onOrientationChanged(boolean isPortrait) {
        // Rescales only when the new orientation is landscape and the window is enlarged. The
        // stored factor is chosen by the activity's reported orientation: while it reports
        // portrait, landscapeScale is used unless it is still 1.0, in which case portraitScale is
        // used. The other case is the mirror. The chosen factor passes through clampScale, which
        // adds it to currentScale minus one. For example, current 1.3 and stored 1.2 give 1.5,
        // which is then capped at MAX_SCALE and by the screen size.
        if (!isPortrait && currentScale > 1) {
            boolean orientationPortrait = StatusBarUtil.isPortrait(BaseActivity.instance);
            float adjustedScale;
            if (orientationPortrait) {
                adjustedScale = landscapeScale == 1.0f ?
                        clampScale(portraitScale) : clampScale(landscapeScale);
            } else {
                adjustedScale = portraitScale == 1.0f ?
                        clampScale(landscapeScale) : clampScale(portraitScale);
            }
            applyScale(adjustedScale);
        }
        snapToEdge(isPortrait);
    }

    /**
     * 锁定左边或右边
     */
    private void snapToEdge(boolean swapAxes) {
        Point size = StatusBarUtil.getScreenSize(BaseActivity.instance);
        if (swapAxes) {
            int temp = size.x;
            size.x = size.y;
            size.y = temp;
        }

        if (PipPrefs.getLayoutOrientation()) {
            if (isMaskShown())
                layoutParams.x = -(layoutParams.width - edgeWidth);
            else
                layoutParams.x = 0;

        }else {
            if (isMaskShown()) {
                layoutParams.x = size.x - edgeWidth;
            } else {
                layoutParams.x = size.x - layoutParams.width - 0;
            }

        }

        // Vertical position is clamped to the range 0 to screenHeight - windowHeight so the whole
        // window height stays on screen.
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > size.y - layoutParams.height + 0) {
            layoutParams.y = size.y - layoutParams.height + 0;
        }
        updateLayout();
    }

    //    点击事件
    private void bindClick() {
        container.setOnClickListener(v -> onContainerClick(v));
    }

    private void onContainerClick(View view) {
        showControls();
    }

    private void adjustForOrientation(PlayConfig defPlayConfig) {
        // In landscape the window jumps straight to its saved side. In portrait it is clamped
        // first, then slides to the saved side unless the clamp docked it.
        if (!defPlayConfig.isPortrait) {
            snapToEdge(true);
        } else {
            keepInBounds();
            if(!stuckToEdge)
                animateSticky(true, true);
        }
    }

    private void persistPosition() {
        LogUtils.debug(TAG, "set x=" + layoutParams.x + " set y=" + layoutParams.y);
        // The side flag comes from comparing x with the point where the window would be centred
        // horizontally. Example: screen width 1080 and window width 864 give 108, so x at or below
        // 108 is saved as left.
        PipPrefs.setLayoutX(layoutParams.x);
        PipPrefs.setLayoutY(layoutParams.y);

        Point size = StatusBarUtil.getScreenSize(BaseActivity.instance);
        int screenWidth = size.x;
        int sticyPoint = (screenWidth - layoutParams.width) / 2;
        if (layoutParams.x <= sticyPoint) {
            PipPrefs.setLayoutOrientation(true);
        } else {
            PipPrefs.setLayoutOrientation(false);
        }
    }

    private void animateSticky(boolean animPersist, boolean isPortrait){
        LogUtils.debug(TAG, "start animateSticky");
        // The screen size follows the orientation passed in, rather than the current one, so the
        // midpoint matches the layout the window is moving into.
        Point size = StatusBarUtil.getScreenSizeOriented(BaseActivity.instance, isPortrait);
        int screenWidth = size.x;

        int fromX;
        int toX;
        int sticyPoint = (screenWidth - layoutParams.width) / 2;
        // With animPersist false, only the current position decides the target. With animPersist
        // true, a window left of the midpoint still goes right unless the saved side is left. A
        // window right of the midpoint always goes right.
        if (layoutParams.x <= sticyPoint && (!animPersist || PipPrefs.getLayoutOrientation())) {
            fromX = layoutParams.x;
            toX = 0;
        } else {
            fromX = layoutParams.x;
            toX = size.x - layoutParams.width;
        }

        // One animator is reused and only its values are reset. Calling cancel() on a running
        // animation fires onAnimationEnd, so the position at the moment of cancelling is saved.
        if (stickyAnimator == null) {
            stickyAnimator = ValueAnimator.ofInt(fromX, toX);
        } else {
            stickyAnimator.setIntValues(fromX, toX);
        }

        if (stickyAnimator.isRunning()) {
            stickyAnimator.cancel();
        }

        stickyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animation can outlive the window after destroy() removes the container.
                // Updating a detached view through WindowManager is skipped here.
                if (!container.isAttachedToWindow()) {
                    return;
                }
                int animationValue = (int) animation.getAnimatedValue();
                layoutParams.x = animationValue;
                LogUtils.debug(TAG, "animate x:" + layoutParams.x);

                updateLayout();
            }
        });

        stickyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "stickyAnimatorX end");
                // Saving at the end also refreshes the left/right flag from the final x, which
                // snapToEdge and later sticky animations read.
                persistPosition();
            }
        });
        stickyAnimator.setDuration(STICKY_DURATION);
        stickyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        stickyAnimator.start();
    }


    private void updateLayout() {
        windowManager.updateViewLayout(container, layoutParams);
    }
    private void scheduleHide() {
        // Removing first means each call restarts the full 3000 ms countdown instead of stacking
        // hides.
        ApplicationUtil.getMainHandler().removeCallbacks(hideRunnable);
        ApplicationUtil.getMainHandler().postDelayed(hideRunnable, HIDE_DELAY);
    }

    private void showControls() {
        // While docked, the mask covers the visible strip and the controller stays hidden.
        if(isMaskShown()){
            return;
        }
        if (controller.getVisibility() == View.GONE || controller.getAlpha() == 0.0f) {
            if (showAnimator == null) {
                // With a single target value, the animator takes its start value from the current
                // alpha when started. Alpha is set to 0 just before, so the fade always runs from
                // 0 to 1.
                showAnimator = ObjectAnimator.ofFloat(controller,View.ALPHA, 1.f);
            } else {
                showAnimator.cancel();
            }
            controller.setVisibility(View.VISIBLE);
            controller.setAlpha(0.f);
            showAnimator.setDuration(ANIM_DURATION);
            showAnimator.start();
            scheduleHide();
        }
    }


    private boolean isMaskShown() {
        return maskView.getVisibility() == View.VISIBLE;
    }

    private void keepInBounds() {
        Point size = StatusBarUtil.getScreenSize(BaseActivity.instance);
        // Pushing the window past either edge docks it with edgeWidth still visible, shows the
        // mask with an arrow and sets stuckToEdge. Any position between the limits hides the mask
        // and clears the flag. Example: screen width 1080 and edgeWidth 132 dock on the right once
        // x reaches 948.
        if (layoutParams.x <= -(layoutParams.width - edgeWidth)) {
            layoutParams.x = -(layoutParams.width - edgeWidth);
            showMask(false);
            stuckToEdge = true;
        } else if (layoutParams.x >= size.x - edgeWidth) {
            layoutParams.x = size.x - edgeWidth;
            showMask(true);
            stuckToEdge = true;
        }else {
            maskView.setVisibility(View.GONE);
            stuckToEdge =false;
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > size.y - layoutParams.height + 0) {
            layoutParams.y = size.y - layoutParams.height + 0;
        }

        updateLayout();


    }

    private void showMask(boolean isRight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        // Docked right, the visible strip is the window's left part, so the mask takes LEFT
        // gravity there. The mirror applies when docked left.
        if (isRight) {
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.RIGHT;
        }
        maskView.setVisibility(View.VISIBLE);
        maskView.setArrowOrientation(isRight);
    }



    private void applyScale(float adjustedScale) {
        // Any factor of 1 or below resets the window to the base pipWidth by pipHeight and records
        // 1. The factor is stored in landscapeScale while the activity reports portrait, and in
        // portraitScale otherwise; onOrientationChanged reads them back the same way.
        if (adjustedScale > 1) {
            layoutParams.width = (int) (pipWidth * adjustedScale);
            layoutParams.height = (int) (pipHeight * adjustedScale);
        } else {
            adjustedScale = 1f;
            layoutParams.width = pipWidth;
            layoutParams.height = pipHeight;
        }
        boolean isPortraitOrintation = StatusBarUtil.isPortrait(BaseActivity.instance);
        if (isPortraitOrintation) {
            landscapeScale = adjustedScale;
        } else {
            portraitScale = adjustedScale;
        }
        currentScale = adjustedScale;
        updateLayout();
    }



    private float clampScale(float scale) {
        // The detector's factor is relative to the last event, so it is added to currentScale as
        // an offset. Results of 1 or below are returned unchanged, and applyScale then resets them
        // to 1.
        float adjustedScaleSize = currentScale + (scale - 1);
        if (adjustedScaleSize > 1) {
            if (adjustedScaleSize > MAX_SCALE) adjustedScaleSize = MAX_SCALE;

            int scaleWidth = (int) (pipWidth * adjustedScaleSize);
            int scaleHeight = (int) (pipHeight * adjustedScaleSize);

            Point size = StatusBarUtil.getScreenSize(BaseActivity.instance);
            // 超出屏幕时按屏幕尺寸限制缩放
            if (size.x <= scaleWidth || size.y <= scaleHeight) {
                float base;
                if ((float) size.x / scaleWidth < (float) size.y / scaleHeight) {
                    base = size.x;
                    adjustedScaleSize = base / pipWidth;
                } else {
                    base = size.y;
                    adjustedScaleSize = base / pipHeight;
                }
            }
        }
        return adjustedScaleSize;
    }

    private void initLayoutParams() {

        layoutParams.width = pipWidth;
        layoutParams.height = pipHeight;
        // TOP|LEFT gravity makes x and y plain offsets from the screen's top-left corner, which
        // every clamp and snap assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Android 8.0 and later require the overlay window type for windows drawn over other apps.
        // Older releases use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.x = PipPrefs.getLayoutX();
        layoutParams.y = PipPrefs.getLayoutY();
        // NOT_TOUCH_MODAL passes touches outside the window to whatever is beneath it, and
        // NOT_FOCUSABLE keeps key input away from it. LAYOUT_NO_LIMITS lets the window sit partly
        // off screen, which the negative x used when docked left depends on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    private void addMaskView() {
        maskView = new PipMaskView(container.getContext());
        // The mask is exactly edgeWidth wide so it fills the visible strip when docked. Its
        // gravity is set again by showMask each time it is shown.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        maskView.setLayoutParams(params);
        container.addView(maskView);
        maskView.setVisibility(View.GONE);
    }

    private void addThumbView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        thumbView = new VideoThumbView(context);
        container.addView(thumbView, params);
    }

    private void loadThumb() {
        VideoImageBean video = this.videoBean;

        if (video != null) {

            thumbView.setVideoSize(video.getWidth(), video.getHeight());
            String thumbPath = video.getThumbPath();
            // Glide loads the thumbnail only when its bounds decode. Otherwise a placeholder built
            // from the bean is shown if one is available, and if not, the view is left empty.
            if(MediaBrowseUtils.decodeImageBounds(thumbPath).decoded)
                GlideUtils.withAppContext(ApplicationLoader.getContext()).load(thumbPath).into(thumbView);
            else{
                //无图的地方用placeHolder
                Bitmap holderPlace = MediaBrowseUtils.getPlaceHolderBitmap(video);
                if(holderPlace != null){
                    thumbView.setImageBitmap(holderPlace);
                }
            }
        }
    }

}
