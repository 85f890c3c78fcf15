/*
 * Builds a camera panel out of stacked child views: a live preview texture, a transition layer, a
 * capture control layer, a result/send layer and a centred camera icon, all driven by one shared
 * ViewStateFlags bit set. Opening the camera goes through CameraFocusManager: openCamera2 stores
 * the wanted facing and a follow-up action in CameraStateListener, the focus grant opens
 * CameraController on the texture's surface, and on success the action marks FLAG_CAMERA_OPEN and
 * calls refreshViews. refreshViews pushes the current flags, plus any capture result, to every
 * child on the main thread and turns the orientation listener on only while the camera is open.
 * The host supplies ids, mode and send/animation callbacks through CameraDelegate, so setDelegate
 * has to run before capture, sending or panel animation, which use the delegate without a null
 * check. closeCamera2 only stops the camera, while releaseCamera2 also unregisters every listener
 * this view added.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScreenUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.common.media.CardHost;
import com.im.common.media.CameraFocusManager;
import com.im.main.MyApplication;
import appstate.UiEventListener;
import app.comments.LinkedCommentsBean;

import java.util.List;

/**
 * 自定义相机视图 一系列View的整合
 *
 * <br>
 *     <br>
 *         定义相机的基本交互逻辑
 *     <br>
 * <br>
 */
public class CameraView extends FrameLayout implements PanelLifecycle {
    private static final String LOG_TAG = CameraView.class.getSimpleName() + "Log";
    /**
     * Internal open/close progress kept in cameraState, separate from the FLAG_CAMERA_OPEN bit;
     * openCamera2 skips its work only when both say the camera is open.
     */
    private static final int STATE_CLOSED = 1;
    private static final int STATE_OPENING = 2;
    private static final int STATE_OPENED = 3;
    /**
     * Package-level capture modes compared against captureMode; updateViewVisibility and the
     * control callbacks branch on these four values.
     */
    static final int MODE_NORMAL = 1;
    static final int MODE_IMAGE_ONLY = 2;
    static final int MODE_VIDEO_ONLY = 3;
    static final int MODE_RECORD = 4;

    /**
     * Public names for the same four modes, so callers of setCaptureMode and
     * CameraDelegate.getMode use the same numbers as the internal checks.
     */
    public static final int MODE_DEFAULT = MODE_NORMAL;
    public static final int MODE_IMAGE = MODE_IMAGE_ONLY;        // 只能拍照
    public static final int MODE_VIDEO = MODE_VIDEO_ONLY;
    public static final int MODE_PREVIEW = MODE_RECORD;

    /**
     * Single-bit flags grouped by ViewStateFlags into facing, panel, preview and camera groups;
     * each group setter clears only its own bits, so one flag from each group can be set at once.
     */
    public static final int FLAG_NONE = 0x0;
    public static final int FLAG_FRONT_CAMERA = 1 << 2;
    public static final int FLAG_TOGGLE_FACING = 1 << 3;
    public static final int FLAG_PANEL_EXPANDED = 1 << 4;
    public static final int FLAG_PANEL_SHOWN = 1 << 5;
    public static final int FLAG_CONTROLS_HIDDEN = 1 << 6;
    public static final int FLAG_PREVIEW_SHOWN = 1 << 7;

    /**
     * Camera-stage group; setCameraFlags clears all four of these bits before setting the new one,
     * so at most one stage is set when only that setter writes them.
     */
    public static final int FLAG_PREPARING = 1 << 8;
    public static final int FLAG_CAMERA_OPEN = 1 << 9;
    public static final int FLAG_CAPTURING = 1 << 10;           // 是否正在拍摄
    public static final int FLAG_SENDING = 1 << 15;

    /**
     * Zero until setDelegate copies it from the delegate; used by the slow-send image check, the
     * call-answer event filter and the result view's host.
     */
    private long userId;
    private int captureMode = MODE_NORMAL;
    /**
     * 手机方向  全局变量用于旋转拍摄的照片和预览的view
     * <ul>
     * <li>1 : 竖直</li>
     * <li>2 : 倒置</li>
     * <li>3、4 : 横置</li>
     * </ul>
     */
    private int orientationMode = 1;

    /**
     * Static, so every CameraView shares one cached frame; written from a background thread in
     * cacheCameraFrame, hence volatile. When it is non-null, the refresh after a camera open is
     * delayed.
     */
    public static volatile Bitmap lastPreviewBitmap;    // 缓存的一帧预览画面
    private UiEventListener lifecycleListener;


    private ControlView controlView;
    private TransitionView transitionView;
    private CompleteView completeView;
    private ImageView cameraIcon;

    private CameraTextureView cameraTextureView;
    private CameraController cameraController;
    private ViewStateFlags viewFlags;


    private OrientationEventListener orientationListener;
    private String eventKey;
    /**
     * Written by openCamera2, by the open success and failure callbacks and by both close paths,
     * which can run on different threads, hence volatile.
     */
    private volatile int cameraState = STATE_CLOSED;


    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 500 ms delay after a reopen when a cached frame exists; refreshViews removes
     * it, so any direct refresh in that window cancels the delayed one.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            updateViewVisibility();
        }
    };

    /**
     * Bound to the looper of the thread that builds the view; zoom changes are posted through it.
     */
    private final Handler postHandler = new Handler();
    private CameraStateListener cameraListener;

    private CameraDelegate delegate;

    public CameraView(@NonNull Context context) {
        this(context, null, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All child views, listeners and the flag holder are built here, so they exist before
        // setDelegate or any lifecycle call.
        initController();
    }

    private void logDebug(String log){

    }

    private void onEventBackground() {

    }

    /**
     * Order matters: the flag holder must exist before CameraController and the children that read
     * it, and the children must exist before the controller callbacks that touch controlView run.
     */
    private void initController() {
        // 初始化状态控制类 用于控制画面切换  相机生命周期控制 拍摄方向等信息
        viewFlags = new ViewStateFlags();

        cameraController = new CameraController(viewFlags);
        cameraListener = new CameraStateListener();
        // Registered on the application singleton and removed again only in releaseCamera2; coming
        // back to the foreground reopens the camera only if the flags still say it was open.
        MyApplication.getInstance4().addListener(lifecycleListener = new UiEventListener() {

            @Override
            public void onForeground() {
                reopenCameraIfNeeded();
            }

            @Override
            public void onBackground() {
                onEventBackground();
            }
        });
        createChildViews();

        // Controller callbacks: the capture result is passed into refreshViews with FLAG_SENDING
        // so the result view can show it, and any controller error closes the camera without the
        // full release.
        cameraController.setListener(new CameraController.CameraListener() {
            @Override
            public void onFocusComplete() {
                controlView.cancelFocus();
            }

            @Override
            public void capture() {
                viewFlags.setCameraFlags(FLAG_SENDING);
                refreshViews(cameraController.getLastResult());
            }

            @Override
            public void onError() {
                closeCamera2();
            }
        });


        // Maps sensor degrees to orientationMode and rotates the controls only when the mode
        // actually changes and the controls are visible.
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    // 朝上或下  不旋转
                    return;
                }

                int rotatedOrientation;
                // Only readings within 10 degrees of 0, 90, 180 or 270 switch the mode, and the
                // bounds are exclusive; for example 45 or exactly 80 keep the previous mode, so a
                // tilt between bands never flips the UI back and forth. 90 maps to mode 4 and 270
                // to mode 3.
                if (orientation < 10 || orientation > 350) {
                    // 竖直
                    if (orientationMode == 1) {
                        return;
                    }

                    rotatedOrientation = 1;
                } else if (orientation < 100 && orientation > 80) {
                    // 横置
                    if (orientationMode == 4) {
                        return;
                    }

                    rotatedOrientation = 4;
                } else if (orientation < 190 && orientation > 170) {
                    // 倒置
                    if (orientationMode == 2) {
                        return;
                    }

                    rotatedOrientation = 2;
                } else if (orientation < 280 && orientation > 260) {
                    // 横置
                    if (orientationMode == 3) {
                        return;
                    }

                    rotatedOrientation = 3;
                } else {
                    // 处于中间地带 忽略
                    return;
                }

                // orientationMode is read later by capture(), onRecordStart and takePhoto to pick
                // a rotation, so it changes even when the controls are hidden and not rotated.
                orientationMode = rotatedOrientation;

                if (controlView != null && controlView.getVisibility() == VISIBLE) {
                    controlView.rotateViews(orientationMode);
                }
            }
        };

        registerCallEvents();
    }

    /**
     * Called on app foreground; it reopens only when FLAG_CAMERA_OPEN is still set, with the last
     * known facing.
     */
    private void reopenCameraIfNeeded() {
        if (viewFlags.hasFlag(FLAG_CAMERA_OPEN)) {
            openCamera2(viewFlags.hasFlag(FLAG_FRONT_CAMERA), new Runnable() {
                @Override
                public void run() {
                    viewFlags.setCameraFlags(FLAG_CAMERA_OPEN);
                    // With a cached frame the children keep their current state for 500 ms before
                    // refreshRunnable refreshes them and reapplies mode visibility; without one
                    // they refresh at once.
                    if (lastPreviewBitmap != null) {
                        mainHandler.postDelayed(refreshRunnable, 500);
                    } else {
                        refreshViews();
                    }
                }
            });
        }
    }

    /**
     * 依次创建并添加预览、过渡、控制、完成等子View
     */
    private void createChildViews() {
        // FrameLayout draws later children on top, so the preview texture sits at the bottom,
        // followed by the transition, control and result layers, with the icon on top; all but the
        // icon fill the view.
        Context context = getContext();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        cameraTextureView = new CameraTextureView(getContext());
        // The texture view asks to open the camera through this delegate and releases it with
        // closeCamera2, which stops the camera but keeps listeners registered.
        cameraTextureView.setDelegate(new CameraTextureView.CameraDelegate() {
            @Override
            public void openCamera() {
                openCamera2(viewFlags.hasFlag(FLAG_FRONT_CAMERA), new Runnable() {
                    @Override
                    public void run() {
                        viewFlags.setCameraFlags(FLAG_CAMERA_OPEN);
                        if (lastPreviewBitmap != null) {
                            mainHandler.postDelayed(refreshRunnable, 500);
                        } else {
                            refreshViews();
                        }
                    }
                });
            }

            @Override
            public void releaseCamera() {
                closeCamera2();
            }

            @Override
            public Camera.Size getPreviewSize() {
                return cameraController.getPreviewSize();
            }
        });
        addView(cameraTextureView, lp);

        transitionView = new TransitionView(context);
        transitionView.setFlagHelper(viewFlags);
        addView(transitionView, lp);

        controlView = new ControlView(context);
        controlView.setFlagHelper(viewFlags);
        // Bridge from the control layer's gestures to the controller and panel animations; most
        // callbacks change one flag group and then call refreshViews so every layer redraws.
        controlView.setDelegate(new ControlView.ControlDelegate() {
            @Override
            public void onFocusStart() {
                cameraController.enableContinuousFocus();
            }

            @Override
            public int getState() {
                return captureMode;
            }

            @Override
            public void onFocusPoint(Point targetPoint) {
                cameraController.focusAt(targetPoint, getWidth(), getHeight());
            }

            @Override
            public void capture() {
                // Image sending may be refused for the current target; the refusal shows a toast
                // and returns before FLAG_CAPTURING is set.
                if (!SlowSendManager.getInstance(userId).isImageAllowed(delegate.getTargetId())) {
                    PopTipUtils.showShortToastRes(R.string.send_photos_permissions_tip);
                    return;
                }

                viewFlags.setCameraFlags(FLAG_CAPTURING);
                refreshViews();
                // 根据手机方向确定
                int capturedWidth = cameraTextureView.getWidth();
                int capturedHeight = cameraTextureView.getHeight();
                int rotation;
                if (orientationMode == 1) {
                    rotation = 90;
                } else if (orientationMode == 2) {
                    rotation = 270;
                } else if (orientationMode == 3) {
                    rotation = 0;
                    capturedWidth = cameraTextureView.getHeight();
                    capturedHeight = cameraTextureView.getWidth();
                } else if (orientationMode == 4) {
                    rotation = 180;
                    capturedWidth = cameraTextureView.getHeight();
                    capturedHeight = cameraTextureView.getWidth();
                } else {
                    rotation = -1;
                }

                // An orientationMode outside 1..4 falls back to the portrait rotation of 90.
                if (rotation < 0) {
                    rotation = 90;
                }

                cameraController.takePicture(capturedWidth, capturedHeight, rotation);
            }

            @Override
            public List<String> getFlashModes() {
                return cameraController.getSupportedFlashModes();
            }

            @Override
            public boolean isRecording() {
                // Stops recording with true, hides the host's panel and reopens the camera;
                // reopenCamera always returns true, so this does too.
                cameraController.stopRecording(true);
                if (delegate != null) {
                    delegate.setPanelVisible(false);
                }
                return reopenCamera();
            }

            @Override
            public void onZoom(float newZoom) {
                postHandler.removeCallbacks(null);
                // Each zoom gesture value is posted as its own ZoomRunnable and handed to
                // cameraController.setExposure on postHandler's thread.
                postHandler.post(new ZoomRunnable(newZoom));
            }

            @Override
            public void onFocusLock(boolean lock) {
                cameraController.setZoom(lock);
            }

            @Override
            public long getTargetId() {
                return delegate.getTargetId();
            }

            @Override
            public boolean startRecord() {
                // startRecord and canCaptureNow both go through takePhoto, so both return whether
                // CameraController.startRecording reported a start.
                return takePhoto();
            }

            @Override
            public boolean setFlashMode(String mode, boolean self) {
                cameraController.setFlashMode(mode, self);
                return true;
            }

            @Override
            public boolean isOnlyImage() {
                return captureMode == MODE_IMAGE_ONLY;
            }

            @Override
            public void onRecordStart() {
                // Rotation for the frame grabbed from the texture differs from the capture
                // rotation: mode 1 gives 0, 2 gives 180, 3 gives 270, 4 gives 90, and unknown
                // modes give 0. The frame is processed before recording stops, then the layers are
                // switched to the result view with that result.
                int rotation;
                if (orientationMode == 1) {
                    rotation = 0;
                } else if (orientationMode == 2) {
                    rotation = 180;
                } else if (orientationMode == 3) {
                    rotation = 270;
                } else if (orientationMode == 4) {
                    rotation = 90;
                } else {
                    rotation = -1;
                }
                if (rotation < 0) {
                    rotation = 0;
                }
                // 将拍摄的照片放入
                CameraImageProcessor.CaptureResult result = cameraController.processCapturedBitmap(cameraTextureView.getTextureBitmap(),
                        rotation);
                // 停止拍摄
                cameraController.stopRecording(true);
                if (delegate != null) {
                    delegate.setPanelVisible(false);
                }
                // Controls are hidden first and refreshed, then the stage changes to sending in a
                // second refresh that carries the processed result.
                viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
                refreshViews();
                // 切换预览界面
                viewFlags.setCameraFlags(FLAG_SENDING);
                refreshViews(result);
            }

            @Override
            public void onRecordStop() {
                cameraController.stopRecording(false);
                if (delegate != null) {
                    delegate.setPanelVisible(false);
                }
                viewFlags.setCameraFlags(FLAG_SENDING);
                refreshViews(cameraController.getLastResult());
            }

            @Override
            public boolean canRecord() {
                // Switching to the preview state is done and drawn before asking whether the
                // control layer is ready, so the answer reflects that state.
                viewFlags.setPreviewFlags(FLAG_PREVIEW_SHOWN);
                refreshViews();
                return controlView.isCaptureReady();
            }

            @Override
            public boolean canCaptureNow() {
                return takePhoto();
            }

            @Override
            public void onFlashClick() {
                // Toggles between the hidden-controls and preview states; in image-only mode the
                // hidden state is never left here. Entering preview while the panel is half height
                // also expands it to the parent's bottom.
                if (viewFlags.hasFlag(FLAG_CONTROLS_HIDDEN) && captureMode != MODE_IMAGE_ONLY) {
                    viewFlags.setPreviewFlags(FLAG_PREVIEW_SHOWN);
                    refreshViews();

                    if (viewFlags.hasFlag(FLAG_PANEL_SHOWN)) {
                        animateHeightToBottom();
                    }
                } else if (viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
                    viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
                    refreshViews();
                }
            }

            @Override
            public void onSwitchCamera() {
                // Requests the opposite facing, which always passes the early-return check in
                // openCamera2; the facing bits are flipped only after the open succeeds: front
                // becomes FLAG_TOGGLE_FACING, anything else becomes FLAG_FRONT_CAMERA.
                openCamera2(!viewFlags.hasFlag(FLAG_FRONT_CAMERA), new Runnable() {
                    @Override
                    public void run() {
                        viewFlags.setModeFlags(viewFlags.hasFlag(FLAG_FRONT_CAMERA) ? FLAG_TOGGLE_FACING : FLAG_FRONT_CAMERA);
                        refreshViews();
                    }
                });
            }

            @Override
            public void onAutoFocusChanged(boolean isFocussing) {
                // Ignored until the camera is open. True expands a half-height panel in normal
                // mode; false on an expanded panel hides the controls and then collapses in normal
                // mode or submits the capture in record mode.
                if (!viewFlags.hasFlag(FLAG_CAMERA_OPEN)) {
                    return;
                }

                if (isFocussing) {
                    if (viewFlags.hasFlag(FLAG_PANEL_SHOWN) && captureMode == MODE_NORMAL) {
                        animateHeightToBottom();
                    }
                } else {
                    if (viewFlags.hasFlag(FLAG_PANEL_EXPANDED)) {
                        if (viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
                            viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
                            refreshViews();
                        }

                        if (captureMode == MODE_NORMAL) {
                            animateHeightToScreen();
                        } else if (captureMode == MODE_RECORD) {
                            delegate.submitCapture();
                        }
                    }
                }
            }

            @Override
            public void onExpandClick() {
                // Same collapse/expand rules as the false branch above, but image-only and
                // video-only modes never resize.
                if (captureMode == MODE_IMAGE_ONLY || captureMode == MODE_VIDEO_ONLY) {
                    return;
                }
                if (viewFlags.hasFlag(FLAG_PANEL_EXPANDED)) {
                    if (viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
                        viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
                        refreshViews();
                    }

                    if (captureMode == MODE_NORMAL) {
                        animateHeightToScreen();
                    } else if (captureMode == MODE_RECORD) {
                        delegate.submitCapture();
                    }
                } else if (viewFlags.hasFlag(FLAG_PANEL_SHOWN)) {
                    animateHeightToBottom();
                }
            }
        });

        addView(controlView, lp);


        completeView = new CompleteView(context);
        completeView.setFlagHelper(viewFlags);
        completeView.setDelegate(new CompleteView.Host() {
            @Override
            public BrowserTab getInputDelegate() {
                return delegate != null ? delegate.getInputPanel() : null;
            }

            @Override
            public int getUiMode() {
                // The result view sees only two modes: image-only, or normal for every other mode.
                return captureMode == MODE_IMAGE ? MODE_IMAGE : MODE_NORMAL;
            }

            @Override
            public Conversation getConversation() {
                return delegate != null ? delegate.getConversation() : null;
            }

            @Override
            public LinkedCommentsBean getMessageCallback() {
                return delegate != null ? delegate.getMediaCallback() : null;
            }

            // Used by the result view to restart the preview; reopenCamera always returns true.
            @Override
            public boolean isEnabled() {
                // 重新打开相机
                return reopenCamera();
            }

            @Override
            public long getUserId() {
                return userId;
            }

            @Override
            public void sendMsg(MessageSender.SendItem item) {
                // onSendFinished runs right after the message is handed to the host, and neither
                // runs when no delegate is set.
                if (delegate != null) {
                    delegate.sendMsg(item);
                    delegate.onSendFinished();
                }
            }
        });
        addView(completeView, lp);

        cameraIcon = new ImageView(getContext());
        cameraIcon.setImageResource(R.drawable.brief_icon_camera_item);
        LayoutParams ivlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivlp.gravity = Gravity.CENTER;
        cameraIcon.setClickable(false);
        addView(cameraIcon, ivlp);
    }

    private void registerCallEvents() {
        if (eventKey == null) {
            // Built once; at construction userId is still 0, so the key keeps 0 even after
            // setDelegate, and the same key is used to unsubscribe.
            eventKey = CameraView.class.getSimpleName() + "_" + hashCode() + "-" + userId;
        }

        EventBus.getInstance().subscribe("EVENT_BEFORE_CALL_ANSWER", eventKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // The filter compares event.delay with the userId current when the event arrives
                // and resets the record view only on a match.
                if (event != null && event.delay == userId) {
                    controlView.resetRecordView();
                }
            }

            @Override
            public void onObserverException(String message) {

            }
        });
    }

    /**
     * Full teardown: releases camera focus, removes the app lifecycle and event bus subscriptions,
     * detaches the texture and controller callbacks, stops recording, releases the camera and
     * disables orientation. After this, foreground events no longer reopen the camera.
     * Synchronized with openCamera2 and closeCamera2.
     */
    private synchronized void releaseCamera2() {
        try {
            logDebug("releaseCamera() be called");
            // 释放锁
            CameraFocusManager.getInstance().releaseFocusInternal(true, cameraListener);

            MyApplication.getInstance4().removeListener(lifecycleListener);
            EventBus.getInstance().unsubscribe("EVENT_BEFORE_CALL_ANSWER", eventKey);

            if (cameraTextureView != null) {
                cameraTextureView.setDelegate(null);
            }

            if (controlView != null) {
                controlView.release();
            }

            // The listener is cleared before stopping so that controller callbacks raised during
            // the stop do not reach this view.
            if (cameraController != null) {
                cameraController.setListener(null);
                cameraController.stopRecording(true);
                if (delegate != null) {
                    delegate.setPanelVisible(false);
                }
                cameraController.releaseCameraAsync();
            }

            if (orientationListener != null) {
                orientationListener.disable();
            }

            // Any exception above is logged and skips this line, so cameraState can stay at its
            // previous value.
            cameraState = STATE_CLOSED;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    private void resetFlags() {
        // A pending send keeps its flags; otherwise all flags and the previous flags are wiped and
        // the layers redrawn.
        if (!viewFlags.hasFlag(FLAG_SENDING)) {
            viewFlags.clearFlags();
            refreshViews();
        }
    }


    /**
     * 重新打开相机
     *
     * @return 总是 true
     */
    private boolean reopenCamera() {
        // Reopens with the current facing; openCamera2 returns early when the camera is already
        // open with that facing, so the follow-up action then does not run.
        openCamera2(viewFlags.hasFlag(FLAG_FRONT_CAMERA), new Runnable() {
            @Override
            public void run() {
                viewFlags.setCameraFlags(FLAG_CAMERA_OPEN);
                if (lastPreviewBitmap != null) {
                    mainHandler.postDelayed(refreshRunnable, 500);
                } else {
                    refreshViews();
                }
            }
        });
        return true;
    }

    /**
     * 延迟后在后台线程缓存一帧预览画面
     */
    private void cacheCameraFrame() {
        // Runs 500 ms after a successful open; availability is checked on the main thread and
        // again on the worker, since the texture can go away in between.
        ApplicationUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraTextureView != null && cameraTextureView.isAvailable()) {
                    new TaskRunner.ThreadTask() {
                        @Override
                        public void run() {
                            if (cameraTextureView != null && cameraTextureView.isAvailable()) {
                                // Both size arguments are the raw screen width; the result
                                // replaces the static lastPreviewBitmap shared by all instances.
                                lastPreviewBitmap = cameraController.transformBitmap(cameraTextureView.getBitmap(),
                                        ScreenUtil.getScreenRawWidth(getContext()),ScreenUtil.getScreenRawWidth(getContext()));
                            }
                        }
                    }.start();
                }
            }
        }, 500);
    }

    /**
     * Rotation per orientationMode: 1 gives 90, 2 gives 270, 3 gives 0, 4 gives 180, anything else
     * 90. Only a successful start shows the host panel and sets FLAG_CAPTURING.
     */
    private boolean takePhoto() {
        boolean isFront = viewFlags.hasFlag(FLAG_FRONT_CAMERA);

        int rotation;
        if (orientationMode == 1) {
            rotation = 90;
        } else if (orientationMode == 2) {
            rotation = 270;
        } else if (orientationMode == 3) {
            rotation = 0;
        } else if (orientationMode == 4) {
            rotation = 180;
        } else {
            rotation = -1;
        }
        if (rotation < 0) {
            rotation = 90;
        }
        boolean isStart = cameraController.startRecording(isFront, rotation);
        if (isStart) {
            if (delegate != null) {
                delegate.setPanelVisible(true);
            }
            viewFlags.setCameraFlags(FLAG_CAPTURING);
            refreshViews();
        }
        return isStart;
    }

    /**
     * 高度以动画方式扩展至父布局底部
     */
    private void animateHeightToBottom() {
        // The target is the parent's bottom edge in its own parent's coordinates. Nothing animates
        // before layout (height 0) or when that edge is above the current height.
        int currentHeight = getHeight();
        int targetHeight = ((View) getParent()).getBottom();
        if (currentHeight <= 0 || targetHeight < currentHeight) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(currentHeight, targetHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = animatedValue;
                setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the fixed height is replaced by MATCH_PARENT so later parent resizes
                // still fill it, and the panel is marked expanded.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = LayoutParams.MATCH_PARENT;
                setLayoutParams(params);

                viewFlags.setPanelFlags(FLAG_PANEL_EXPANDED);
                refreshViews();

                // The host hears about full screen on the next main-loop pass, after this layout
                // change is queued; the cancel path below sets the same state but never notifies
                // the host.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onPanelAnimated(true);
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = LayoutParams.MATCH_PARENT;
                setLayoutParams(params);

                viewFlags.setPanelFlags(FLAG_PANEL_EXPANDED);
                refreshViews();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 高度以动画方式收起至 ScreenUtil.getScreenWidth() 的大小
     */
    private void animateHeightToScreen() {
        // Half-height target is the raw screen width, for example 1080 on a 1080x2340 display; the
        // collapse is skipped when that is unknown (0) or the view is already shorter.
        int expandedHeight = ScreenUtil.getScreenRawWidth(getContext());
        int currentHeight = getHeight();
        if (expandedHeight <= 0 || currentHeight < expandedHeight) {
            return;
        }

        delegate.onPanelAnimating();

        // The layout height is set to the target at once, before the animator's updates move it
        // from currentHeight down to the same value.
        ViewGroup.LayoutParams params1 = getLayoutParams();
        if (params1 != null) {
            params1.height = expandedHeight;
            setLayoutParams(params1);
        }

        ValueAnimator animator = ValueAnimator.ofInt(currentHeight, expandedHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = animatedValue;
                setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both end and cancel leave the panel at half height with FLAG_PANEL_SHOWN; only
                // the end path tells the host via onPanelAnimated(false).
                viewFlags.setPanelFlags(FLAG_PANEL_SHOWN);
                refreshViews();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onPanelAnimated(false);
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = expandedHeight;
                setLayoutParams(params);

                viewFlags.setPanelFlags(FLAG_PANEL_SHOWN);
                refreshViews();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * 更新视图的显示状态
     */
    private void updateViewVisibility() {
        // Any captureMode other than the four listed changes no visibility.
        switch (captureMode) {
            case MODE_NORMAL: {
                controlView.setVisibility(VISIBLE);
                cameraIcon.setVisibility(GONE);
                break;
            }
            case MODE_IMAGE_ONLY: {
                controlView.setVisibility(VISIBLE);
                controlView.setLocked(true);
                controlView.disableCapture();
                cameraIcon.setVisibility(GONE);
                break;
            }
            case MODE_VIDEO_ONLY: {
                controlView.setVisibility(GONE);
                cameraIcon.setVisibility(VISIBLE);
                break;
            }
            case MODE_RECORD: {
                controlView.setVisibility(VISIBLE);
                cameraIcon.setVisibility(GONE);
                // Record mode always forces the expanded panel, overriding what setDelegate chose.
                viewFlags.setPanelFlags(FLAG_PANEL_EXPANDED);
                refreshViews();
                break;
            }
        }
    }

    /**
     * Stops the camera and hides the host panel but keeps every listener registered, so the camera
     * can be opened again later.
     */
    private synchronized void closeCamera2() {
        try {
            logDebug("closeCamera() be called");
            if (cameraController != null) {
                cameraController.stopRecording(true);
                if (delegate != null) {
                    delegate.setPanelVisible(false);
                }
                cameraController.releaseCameraAsync();
            }

            cameraState = STATE_CLOSED;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public boolean onBackPressed() {
        // No previous flags means no flag setter has run since construction or the last
        // clearFlags.
        if (viewFlags.hadNoPreviousFlags()) {
            return false;
        }
        // While capturing with preview shown, back releases everything unless a recording is
        // running, in which case it returns false.
        if (viewFlags.hasFlag(FLAG_CAPTURING) && viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
            if (!controlView.isRecordingNow()) {
                releaseCamera2();
                return true;
            } else {
                return false;
            }
        }

        // The result view gets the next chance; if it does not handle back, this method stops and
        // returns false.
        if (completeView != null && !completeView.handleBackPressed()) {
            return false;
        }

        // An expanded panel (outside image-only mode) collapses to half height; the flags are set
        // to shown right away instead of waiting for the animation end.
        if (viewFlags.hasFlag(FLAG_PANEL_EXPANDED) && captureMode != MODE_IMAGE_ONLY) {
            if (viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
                viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
                refreshViews();
            }
            animateHeightToScreen();
            viewFlags.setPanelFlags(FLAG_PANEL_SHOWN);
            refreshViews();
            return false;
        }

        // 释放当前预览画面
        releaseCamera2();
        return true;
    }

    @Override
    public void onStart() {
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStart();
            }
        }
    }

    public boolean isCameraOpened() {
        return viewFlags.hasFlag(FLAG_CAMERA_OPEN);
    }

    // ====================================
    // 与delegate交互
    // ====================================
    public boolean handleBackPress() {
        // Host-side back: while sending it returns to the live camera; image-only mode releases
        // and returns false; record mode submits the capture; otherwise it returns false.
        if (viewFlags.hasFlag(FLAG_SENDING)) {
            return reopenCamera();
        } else if (captureMode == MODE_IMAGE_ONLY) {
            releaseCamera2();
            return false;
        } else if (captureMode == MODE_RECORD) {
            delegate.submitCapture();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void openCamera2(final boolean isOpenFrontCamera, final Runnable runnable) {
        try {
            // Skips only when the flag, the state and the facing all match; a different facing or
            // a half-finished open always goes through.
            if (viewFlags.hasFlag(FLAG_CAMERA_OPEN) && cameraState == STATE_OPENED && viewFlags.hasFlag(FLAG_FRONT_CAMERA) == isOpenFrontCamera) {
                return;
            }
            logDebug("openCamera() be called.");
            cameraState = STATE_OPENING;
            // These two fields are read later in onFocusGranted, so a second call before the grant
            // replaces the first call's facing and follow-up action.
            cameraListener.frontFacing = isOpenFrontCamera;
            cameraListener.pendingAction = runnable;
            CameraFocusManager.getInstance().requestFocusInternal(true, cameraListener);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Updates visibility only; it does not touch the panel flags that setDelegate sets.
     */
    public void setCaptureMode(int mode) {
        captureMode = mode;
        updateViewVisibility();
    }

    /**
     * 对View刷新
     */
    public void refreshViews(final Object... flags) {
        // Safe to call from any thread because the work is moved to the main thread. The varargs
        // are passed unchanged to each layer; for example
        // refreshViews(cameraController.getLastResult()) hands that result to all three.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancels a delayed refresh from a reopen, since this refresh already carries the
                // newer state.
                mainHandler.removeCallbacks(refreshRunnable);
                if (transitionView != null) {
                    transitionView.setViewByFlag(flags);
                }

                if (controlView != null) {
                    controlView.setViewByFlag(flags);
                }

                if (completeView != null) {
                    completeView.setViewByFlag(flags);
                }

                // Orientation updates are needed only while the camera is open, so the listener
                // follows FLAG_CAMERA_OPEN on every refresh.
                if (orientationListener != null) {
                    if (viewFlags.hasFlag(FLAG_CAMERA_OPEN)) {
                        orientationListener.enable();
                    } else {
                        orientationListener.disable();
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public VideoImageBean getHalfCapturedImageBean() {
        // Only available while the panel is at half height and the result view is attached;
        // otherwise null.
        if (completeView != null && completeView.isAttachedToWindow() && viewFlags.hasFlag(FLAG_PANEL_SHOWN)) {
            return completeView.getHalfCapturedImageBean();
        }
        return null;
    }

    public TextureView getTextureView() {
        // Returns the texture only at half height, in either preview state, and while its surface
        // is available; otherwise null.
        if (viewFlags.hasFlag(FLAG_PANEL_SHOWN) && (viewFlags.hasFlag(FLAG_PREVIEW_SHOWN) || viewFlags.hasFlag(FLAG_CONTROLS_HIDDEN))
                && cameraTextureView != null && cameraTextureView.isAvailable()) {
            return cameraTextureView;
        }

        return null;
    }

    // ====================================
    // 生命周期
    // ====================================

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls are forwarded to each child that implements PanelLifecycle, in the order
        // the children were added.
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onDestroy();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching runs the full release, so listeners and camera are gone after the view leaves
        // the window.
        super.onDetachedFromWindow();
        // 释放所有资源
        releaseCamera2();
    }

    @Override
    public void onPause() {
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onResume();
            }
        }
    }

    @Override
    public void onStop() {
        // An in-progress capture with preview shown has its record view reset before the children
        // stop.
        if (viewFlags.hasFlag(FLAG_CAPTURING) && viewFlags.hasFlag(FLAG_PREVIEW_SHOWN)) {
            controlView.resetRecordView();
        }
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStop();
            }
        }
    }

    // ====================================
    // 设置代理
    // ====================================

    public void setDelegate(CameraDelegate delegate) {
        // Must come before other use, since several paths call the delegate without a null check.
        this.delegate = delegate;
        userId = delegate.getUserId();
        // 初始化相机相关控制逻辑的flags
        viewFlags.setCameraFlags(FLAG_PREPARING);
        // Starts as preparing, front facing and controls hidden; the camera-stage setter also
        // notifies the delegate when the shown-and-sending combination changes.
        viewFlags.setModeFlags(FLAG_FRONT_CAMERA);
        viewFlags.setPreviewFlags(FLAG_CONTROLS_HIDDEN);
        // This check still sees the captureMode in effect before the delegate's mode is read
        // below; updateViewVisibility then applies the delegate's mode, and record mode forces the
        // expanded panel there.
        if (captureMode == MODE_IMAGE_ONLY || captureMode == MODE_VIDEO_ONLY || captureMode == MODE_RECORD) {
            viewFlags.setPanelFlags(FLAG_PANEL_EXPANDED);
        } else {
            viewFlags.setPanelFlags(FLAG_PANEL_SHOWN);
        }
        refreshViews();

        // 初始化模式
        captureMode = this.delegate.getMode();

        updateViewVisibility();
    }


    /**
     * 视图显示交互状态控制类
     * <br>
     * 状态互斥(十六进制写法)
     * <li>方向状态：0x4 0x8</li>
     * <li>面板状态：0x10 0x20</li>
     * <li>预览状态：0x40 0x80</li>
     * <li>相机状态：0x100 0x200 0x400 0x8000</li>
     */
    public class ViewStateFlags {
        // 当前的flag
        private volatile int currentFlags = FLAG_NONE;

        // 上一次的flag 与此flag用于判别是否执行某些逻辑
        private volatile int previousFlags = FLAG_NONE;

        /**
         * 通知flag发生改变
         */
        private void notifyFlagChange() {
            // Only setCameraFlags calls this. The host hears onFlashChanged when "panel shown and
            // sending" flips; for example previous PANEL_SHOWN without SENDING, then
            // setCameraFlags(FLAG_SENDING), gives false to true and onFlashChanged(true).
            boolean mPre = hasPreviousFlag(FLAG_PANEL_SHOWN) && hasPreviousFlag(FLAG_SENDING);
            boolean mPost = hasFlag(FLAG_PANEL_SHOWN) && hasFlag(FLAG_SENDING);
            if (mPre != mPost) {
                delegate.onFlashChanged(mPost);
            }
        }

        /**
         * Resets both words, so hadNoPreviousFlags becomes true again.
         */
        public synchronized void clearFlags() {
            currentFlags = FLAG_NONE;
            previousFlags = FLAG_NONE;
        }

        public synchronized boolean hasFlag(int flag) {
            return (currentFlags & flag) != 0;
        }

        public synchronized boolean hasPreviousFlag(int flag) {
            return (previousFlags & flag) != 0;
        }

        /**
         * True only before the first group setter runs or after clearFlags, since every setter
         * copies the current word into previousFlags.
         */
        public synchronized boolean hadNoPreviousFlags() {
            return previousFlags == FLAG_NONE;
        }

        /**
         * Each group setter saves the old word, clears its own group and ORs in the argument.
         * Example: 0x264 with setPreviewFlags(FLAG_PREVIEW_SHOWN) clears 0x40 and sets 0x80,
         * giving 0x2A4, with previous 0x264.
         */
        public synchronized void setPreviewFlags(int previewFlag) {
            previousFlags = currentFlags;
            currentFlags = currentFlags & ~FLAG_CONTROLS_HIDDEN;
            currentFlags = currentFlags & ~FLAG_PREVIEW_SHOWN;
            currentFlags = currentFlags | previewFlag;
        }

        /**
         * Passing FLAG_NONE clears the whole camera group; passing bits from another group would
         * set them without clearing that group's other bit.
         */
        public synchronized void setCameraFlags(int cameraFlag) {
            previousFlags = currentFlags;
            currentFlags = currentFlags & ~FLAG_PREPARING;
            currentFlags = currentFlags & ~FLAG_CAMERA_OPEN;
            currentFlags = currentFlags & ~FLAG_CAPTURING;
            currentFlags = currentFlags & ~FLAG_SENDING;
            currentFlags = currentFlags | cameraFlag;
            notifyFlagChange();
        }

        /**
         * Facing group: FLAG_FRONT_CAMERA marks the front camera and FLAG_TOGGLE_FACING is what
         * onSwitchCamera sets when leaving it.
         */
        public synchronized void setModeFlags(int modeFlag) {
            previousFlags = currentFlags;
            currentFlags = currentFlags & ~FLAG_FRONT_CAMERA;
            currentFlags = currentFlags & ~ FLAG_TOGGLE_FACING;
            currentFlags = currentFlags | modeFlag;
        }

        /**
         * Panel group: expanded means MATCH_PARENT height, shown means the half-height state whose
         * height is the raw screen width.
         */
        public synchronized void setPanelFlags(int panelFlag) {
            previousFlags = currentFlags;
            currentFlags = currentFlags & ~FLAG_PANEL_EXPANDED;
            currentFlags = currentFlags & ~FLAG_PANEL_SHOWN;
            currentFlags = currentFlags | panelFlag;
        }
    }


    /**
     * Receives camera focus events from CameraFocusManager; one instance is reused for every open
     * request and for releasing focus.
     */
    private class CameraStateListener implements CameraFocusManager.CameraFocusListener{
        /**
         * Set by openCamera2 before each focus request and read when focus is granted.
         */
        public boolean frontFacing = true;
        public Runnable pendingAction;

        @Override
        public void onFocusGranted() {
            // Opens on the texture's current SurfaceTexture; success marks the state opened,
            // refreshes the texture transform, runs the stored action on the main thread and
            // schedules a frame cache.
            cameraController.openCamera(cameraTextureView.getSurfaceTexture(), frontFacing,
                    new CameraController.RecordCallback() {
                        @Override
                        public void onSuccess() {
                            cameraState = STATE_OPENED;
                            cameraTextureView.refreshTransform();
                            ApplicationUtil.runOnMain(pendingAction);
                            cacheCameraFrame();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed open ends in the light close path, so listeners stay
                            // registered and a later openCamera2 can retry.
                            cameraState = STATE_CLOSED;
                            closeCamera2();
                        }
                    });
        }

        @Override
        public void onReleaseCameraFocus(CallListeners.ReleaseListener callback) {
            // Giving up focus closes the camera but keeps this view's listeners.
            closeCamera2();
        }

        @Override
        public void onFocusRetained() {
            CardHost.clearFocusHint(this);
        }

        @Override
        public void onFocusSuspended() {
            CardHost.releaseFocusHint(this);
        }

        @Override
        public void onFocusDropped() {
            CardHost.preloadFocus(this);
        }
    }

    /**
     * Carries one gesture value to cameraController.setExposure on postHandler's thread.
     */
    private class ZoomRunnable implements Runnable{
        private float zoomValue;
        public ZoomRunnable(float zoom) {
            zoomValue = zoom;
        }

        @Override
        public void run() {
            cameraController.setExposure(zoomValue);
        }
    }

    /**
     * Host callbacks: the view reads ids, conversation, mode and input panel from it, toggles the
     * panel while recording, reports panel animations and flash-button state, and hands finished
     * items to sendMsg.
     */
    public interface CameraDelegate {

        Conversation getConversation();

        LinkedCommentsBean getMediaCallback();

        BrowserTab getInputPanel();

        void setPanelVisible(boolean isVisible);

        long getTargetId();

        long getUserId();

        long getDiscussionId();

        void onCameraClosed();

        void onFlashChanged(boolean enableFlashButton);

        void sendMsg(MessageSender.SendItem msgItem);

        void onSendFinished();

        void onPanelAnimating();

        void onPanelAnimated(boolean enterFullScreen);

        int getMode();

        void submitCapture();
    }
}
