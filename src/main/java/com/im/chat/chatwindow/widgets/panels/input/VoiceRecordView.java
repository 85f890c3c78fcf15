/*
 * Drives a press-and-hold voice recording control. A VoiceRecordTouchListener on the control
 * layout reports long press, drags, the lock gesture and release. These move `state` between idle
 * (0), recording, locked and playing, and call VoiceRecordManager to start, stop or cancel. The
 * recorder reports back through VoiceRecordCallback with progress, finish and abort, and those
 * results go on to RecordCallback and StateHolder. resetState is the common way back to idle: it
 * posts the UI reset to the UI thread and reinstalls the touch listener. setCallbacks must supply
 * a DialogInfo before a recording starts, because the lock margins and playback read it without a
 * null check.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import app.item.Item;
import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.helper.input.audiorecord.VoiceRecordManager;
import com.im.chat.chatwindow.helper.input.audiorecord.VoiceRecordTouchListener;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VoiceRecordView extends RelativeLayout implements VoiceRecordManager.VoiceRecordCallback, StateHolder.StateListener {
    /**
     * Values held in `state`; idle is the literal 0 and has no constant, and STATE_PLAYING is
     * declared apart below.
     */
    private static final int STATE_RECORDING = 1;
    private static final int STATE_LOCKED = 2;
    /**
     * Control modes pick the image in mControlIcon through setControlMode, which accepts only
     * values from RECORD to CANCEL.
     */
    private static final int CONTROL_MODE_RECORD = 0;
    private static final int CONTROL_MODE_SEND = 1;
    private static final int CONTROL_MODE_CANCEL = 2;

    private static final int STATE_PLAYING = 3;
    /**
     * CONTROL_MODE_NONE has the same value as CONTROL_MODE_RECORD, so the initial controlMode
     * already counts as record mode.
     */
    private static final int CONTROL_MODE_NONE = 0;
    /**
     * Also scales the fade of the cancel layout: with a threshold of 200 px, a drag to -100 gives
     * alpha 1 + 0.8 * -100 / 200 = 0.6.
     */
    public static final int cancelThreshold = ApplicationUtil.getDimensionInt(R.dimen.dp_80); // 左滑取消的距离
    /**
     * Scales the control background from 1 to 2.2 on both axes over 300 ms when a recording
     * starts; resetState and detach cancel it.
     */
    private AnimatorSet controlAnimator;
    /**
     * Blinks alpha from 1 to 0.3 every 400 ms without end; startRecordingUi starts it and
     * showPlayback cancels it.
     */
    private AnimationSet redDotAnimation; // 录制红点的动画
    /**
     * Created once by initTouchListener and reused; resetState reinstalls it on the control layout
     * after showLockedState removed it.
     */
    private volatile VoiceRecordTouchListener touchListener; // 录音触摸监听器
    /**
     * May be null; every use checks it first.
     */
    private RecordCallback callback;

    /**
     * Passed to AudioFocusManager when a recording starts; it reacts to focus loss according to
     * the current state.
     */
    private AudioFocusHandler audioFocusListener;
    @BindView(R.id.audio_record_container)
    RelativeLayout mRecordLayout; // 录制布局
    @BindView(R.id.audio_play_container)
    VoicePlayView mPlayLayout; // 播放布局

    @BindView(R.id.audio_record_locker_container)
    ImageView mLockIcon; // 上滑锁定按钮

    @BindView(R.id.audio_record_anim_view)
    VoiceControlIconBgView mControlBgView; // 控制图标背景
    @BindView(R.id.audio_record_controll_layout)
    FrameLayout mControlRootLayout; // 控制图标的布局
    @BindView(R.id.audio_record_controll_imageview)
    ImageView mControlIcon; // 控制的图标
    @BindView(R.id.audio_record_cancel_touch_layout)
    FrameLayout mCancelArea; // 点击取消按钮
    @BindView(R.id.audio_record_bottom_linear)
    RelativeLayout mCancelLayout; // 取消布局
    @BindView(R.id.audio_record_bottom_container)
    RelativeLayout mBottomContainer; // 底部容器
    @BindView(R.id.audio_record_bottom_cancel_textview)
    TextView mCancelText;

    @BindView(R.id.audio_record_bottom_cancel_iv)
    ImageView mCancelIcon;//取消图标

    @BindView(R.id.audio_record_bottom_duration_textview)
    TextView mRecordTimeText; // 录音时长
    @BindView(R.id.audio_record_wave_view)
    WaveView mWaveView; // 录音动画
    @BindView(R.id.audio_record_bottom_dot_imageview)
    ImageView mRedDot; // 红点
    /**
     * 0 means idle. It is written by touch callbacks, recorder callbacks and runnables posted to
     * the UI thread.
     */
    private volatile int state = 0; // 状态
    private final VoiceRecordManager recorder = new VoiceRecordManager();
    /**
     * Limits vibration to one per crossing of the cancel threshold; cleared when the drag comes
     * back under it and on every reset.
     */
    private boolean vibrated = false;
    /**
     * Set only after the recorder has really started and the UI has switched; cleared by
     * resetState. isRecording and setRecordVisible read it.
     */
    private volatile boolean recording = false;
    /**
     * Set by setDuration2; forwarded to the recorder as its session id and passed to
     * SettingManager.getInstance when the lock icon is tinted.
     */
    private long duration = 0L;
    /**
     * Set by setCallbacks. getDialogId falls back to an empty id when it is null, but
     * adjustLockIconMargins and showPlayback dereference it directly.
     */
    private DialogInfo dialogInfo = null;
    /**
     * 当前控制模式
     */
    private int controlMode = CONTROL_MODE_NONE;
    /**
     * The last confirmation dialog; it is dismissed whenever the cancel area visibility changes
     * and on detach.
     */
    private CommonDialog cancelDialog;

    // 构造函数
    public VoiceRecordView(Context context) {
        // All three constructors go through init, so inflation and binding happen whichever one
        // the layout inflater uses.
        super(context);
        init(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 调整锁图标的边距
     * 调整lock的距离
     */
    private void adjustLockIconMargins() {
        // Simple style uses a bottom margin of dp_45 and a right margin of dp_9; otherwise only
        // the bottom margin (dp_24) changes. Both add dialogType as raw pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLockIcon.getLayoutParams();
        if (isSimpleStyle()) {
            params.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_45) + dialogInfo.dialogType;
            params.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_9);
        } else {
            params.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_24) + dialogInfo.dialogType;
        }
        mLockIcon.setLayoutParams(params);
    }

    /**
     * 重置控制图标
     */
    private void resetControlIcon() {
        // For simple style, hides the scaling background and the wave, shrinks the icon to 22 dp
        // and zeroes the control layout margins.
        mControlBgView.setVisibility(View.GONE);
        mControlIcon.setImageResource(R.drawable.brief_icon_record);
        ViewGroup.LayoutParams parms = mControlIcon.getLayoutParams();
        parms.width = ApplicationUtil.getDimensionInt(R.dimen.dp_22);
        parms.height = ApplicationUtil.getDimensionInt(R.dimen.dp_22);
        mControlIcon.setLayoutParams(parms);

        mWaveView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mControlRootLayout.getLayoutParams();
        params.bottomMargin = 0;
        params.rightMargin = 0;
        mControlRootLayout.setLayoutParams(params);
    }

    // region: 初始化方法

    /**
     * 初始化动画效果
     */
    private void initAnimations(Context context) {
        // Must run after binding, since the animators target mControlBgView, and before
        // resetState, whose posted runnable calls controlAnimator.cancel.
        controlAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mControlBgView, "scaleX", 1f, 2.2f).setDuration(300);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mControlBgView, "scaleY", 1f, 2.2f).setDuration(300);
        controlAnimator.playTogether(scaleX, scaleY);

        // 初始化红点闪烁动画
        redDotAnimation = new AnimationSet(false);
        // Fill-after keeps the dot at its last alpha instead of snapping back when the animation
        // ends.
        redDotAnimation.setFillAfter(true);
        Animation animation = new AlphaAnimation(1.0f, 0.3f);
        animation.setDuration(400);
        animation.setRepeatCount(Animation.INFINITE);
        redDotAnimation.addAnimation(animation);
    }

    private void initTouchListener() {
        // Guards the single instance, so repeated resets reinstall the same listener instead of
        // building a new one.
        if (touchListener == null) {
            touchListener = new VoiceRecordTouchListener(new VoiceRecordTouchListener.TouchCallback() {

                @Override
                public void onHorizontalDrag(float deltaX) {
                    // Drag callbacks act only while recording; once locked, the touch listener has
                    // been removed anyway.
                    if (state == STATE_RECORDING) {
                        updateCancelSlide(deltaX);
                    }
                }

                @Override
                public void onCancel() {
                    // resetState posts its work to the UI thread, so `state = 0` here makes the
                    // view idle at once, before that runnable runs.
                    if (state == STATE_RECORDING) {
                        resetState(false);
                        recorder.cancelRecording();
                        state = 0;
                        setCancelAreaVisibleAsync(false);
                    }
                }

                @Override
                public void onLongPress() {
                    // Recording is refused while a call has the microphone on.
                    if (CallManager.getInstance().isMicOn()) {
                        PopTipUtils.showShortToastRes(R.string.audio_call_ongoing);
                        return;
                    }
                    // Both permissions are requested, and the code goes on only when all are
                    // granted; denial does nothing.
                    AndroidMPermissionHelper.requestPermissions(getContext(), new AndroidMPermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(boolean allGranted) {
                            if (allGranted) { // 授权后开始录制
                                ChatViewUtilities.vibrate(50);
                                // Order matters: focus is taken first, and if the recorder fails
                                // to start, the focus is released again. State, the recording flag
                                // and StateHolder change only after the UI has switched.
                                if (!AudioFocusManager.requestFocus(5, audioFocusListener)) {
                                    return;
                                }
                                if (!recorder.startRecording()) {
                                    AudioFocusManager.abandonFocus(5);
                                    return;
                                }
                                startRecordingUi();
                                state = STATE_RECORDING;
                                setCancelAreaVisibleAsync(true);
                                if (callback != null) {
                                    callback.onRecordStart();
                                }
                                recording = true;
                                StateHolder.getInstance().setState(STATE_RECORDING);
                            }
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                @Override
                public void onVerticalDrag(float deltaY) {
                    if (state == STATE_RECORDING) {
                        updateLockSlide(deltaY);
                    }
                }

                @Override
                public void onCancelArmed() {
                    if (state == STATE_RECORDING) {
                        showLockedState();
                        state = STATE_LOCKED;
                        ChatViewUtilities.vibrate(50);
                    }
                }

                @Override
                public void onSend() {
                    // Release sends only an unlocked recording; stopRecording clears state first,
                    // so the finish takes the send branch.
                    if (state == STATE_RECORDING) {
                        stopRecording();
                        state = 0;
                    }
                }

                @Override
                public String getDialogId() {
                    // Supplies the current dialog id to the touch listener.
                    return dialogInfo != null ? dialogInfo.dialogId : "";
                }
            });
        }
    }

    // endregion

    // region: 初始化
    private void init(Context context) {
        // Thread time is logged before and after init to measure its cost.
        LogUtils.debug("InputPanel", "time-vv" + SystemClock.currentThreadTimeMillis());
        // 加载视图
        View view = LayoutInflater.from(context).inflate(R.layout.layout_voice_recorder, this);
        ButterKnife.bind(view); // 必须在设置其他监听器之前初始化
        // 检查是否处于简单模式
        boolean simpleStyle = isSimpleStyle();
        // The simple style decides the icon sizes and the play view mode once here; resetState
        // checks it again on every reset.
        if (simpleStyle) {
            resetControlIcon();
        }
        mControlBgView.setupIcon(simpleStyle);
        mPlayLayout.setBriefMode(simpleStyle);

        audioFocusListener = new AudioFocusHandler(true) {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // On focus loss, an active or locked recording is stopped and playback is paused;
                // in idle nothing happens.
                if (AudioFocusManager.isFocusLoss(focusChange)) {
                    if (STATE_RECORDING == state || STATE_LOCKED == state) {
                        recorder.stopRecording();
                    } else if (STATE_PLAYING == state) {
                        mPlayLayout.pause();
                    }
                }
            }
        };

        // Starting layout: only the control icon is shown, in record mode.
        mCancelArea.setVisibility(GONE);
        mRecordLayout.setVisibility(GONE);
        mPlayLayout.setVisibility(GONE);
        mControlRootLayout.setVisibility(VISIBLE);
        setControlMode(CONTROL_MODE_RECORD);
        // Play view hooks: the record info comes from the callback (null without one), send passes
        // the chosen item to sendResult, and delete discards the recording and returns to idle.
        mPlayLayout.setmListener(new VoicePlayView.ControlListener() {
            @Override
            public BrowserTab getRecordInfo() {
                if (callback != null) {
                    return callback.getRecordInfo();
                }
                return null;
            }

            @Override
            public void onSend(Item item) {
                sendResult(item);
            }

            @Override
            public void onDelete() {
                recorder.cancelRecording();
                resetState(false);
                state = 0;
                setCancelAreaVisibleAsync(false);
            }
        });

        // A tap on the cancel layout cancels at once without asking, unlike mCancelArea;
        // resetState's runnable sets state to 0.
        mCancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.cancelRecording();
                resetState(false);
                setCancelAreaVisibleAsync(false);
            }
        });

        // A click sends only a locked recording in send mode; during an unlocked recording the
        // touch listener handles the release.
        mControlRootLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (state == STATE_LOCKED && controlMode == CONTROL_MODE_SEND) {
                    stopRecording();
                }
            }
        });

        // When locked, this stops the recorder but leaves STATE_LOCKED, so a following
        // onRecordFinished shows playback instead of sending. The cancel area is shown in every
        // state.
        mLockIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_LOCKED) {
                    recorder.stopRecording();
                }
                setCancelAreaVisibleAsync(true);
            }
        });

        // This area asks for confirmation through showCancelDialog before discarding.
        mCancelArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        // Without splitting, a second finger cannot send events to another child while the control
        // is held.
        setMotionEventSplittingEnabled(false);
        // 初始化动画
        initAnimations(context);
        // 重置状态
        resetState(true);
        if (recorder != null) {
            recorder.setCallback(this);
        }
        LogUtils.debug("InputPanel", "time-vv" + SystemClock.currentThreadTimeMillis());
    }

    private boolean isSimpleStyle() {
        // Display mode 1 selects the simple (brief) style.
        return AppearanceManager.getInstance().getDisplayMode() == 1;
    }

    // endregion

    // region: 控制方法
    private void setCancelAreaVisible(boolean visible) {
        // Any open cancel dialog is dismissed whether the area is being shown or hidden.
        mCancelArea.setVisibility(visible ? VISIBLE : GONE);
        mCancelArea.setClickable(visible);
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Positive button of the cancel dialog: discards the recording and hides the cancel area.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        recorder.cancelRecording();
        resetState(false);
        setCancelAreaVisibleAsync(false);
    }

    /**
     * 重置状态
     *
     * @param isPlay true不回收录音焦点
     */
    private void resetState(boolean isPlay) {
        // Only init passes true. An exception while releasing focus is logged and the reset goes
        // on.
        if (!isPlay) {
            try {
                AudioFocusManager.abandonFocus(5);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // The UI reset runs on the UI thread. It also reports onRecordCancelled and clears
        // StateHolder on every reset, including after a send.
        BaseAndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state = 0;
                recording = false;
                if (callback != null) {
                    callback.onRecordCancelled();
                }
                StateHolder.getInstance().setState(0);
                controlAnimator.cancel();
                mWaveView.stopWave();
                vibrated = false;
                mCancelArea.setVisibility(GONE);
                mRecordLayout.setVisibility(GONE);
                mPlayLayout.setVisibility(GONE);
                mControlRootLayout.setVisibility(VISIBLE);
                setControlMode(CONTROL_MODE_RECORD);
                mControlBgView.setScaleX(1f);
                mControlBgView.setScaleY(1f);
                mCancelLayout.setTranslationX(0);
                mCancelLayout.setAlpha(1f);
                mControlRootLayout.setTranslationY(0);
                // Restores the unlocked image and a white background, undoing the theme tint
                // applied by showLockedState.
                mLockIcon.setImageResource(R.drawable.input_panel_record_unlock);
                mLockIcon.setBackgroundResource(R.drawable.white_circle_back);
                if (mLockIcon.getBackground() instanceof GradientDrawable) {
                    GradientDrawable gd = (GradientDrawable) mLockIcon.getBackground();
                    gd.setColor(getResources().getColor(R.color.white));
                }
                mControlRootLayout.setClickable(true);
                // Reinstalls the touch listener that showLockedState removed, so a new long press
                // can start recording.
                initTouchListener();
                mControlRootLayout.setOnTouchListener(touchListener);
                mRecordTimeText.setText("");
                if (isSimpleStyle()) {
                    resetControlIcon();
                }
                // The default background icon is restored only on a real reset, not on the first
                // one from init.
                if (!isPlay) {
                    mControlBgView.setDefaultIcon();
                }
            }
        });
    }

    private void setControlMode(int mode) {
        // Values outside RECORD to CANCEL are ignored and leave controlMode unchanged.
        if (mode < CONTROL_MODE_RECORD || mode > CONTROL_MODE_CANCEL) {
            return;
        }
        controlMode = mode;
        switch (mode) {
            case CONTROL_MODE_RECORD:
                if(isSimpleStyle()){
                    mControlIcon.setImageResource(R.drawable.brief_icon_record);
                }else {
                    mControlIcon.setImageResource(R.drawable.input_panel_send_voice);
                }
                break;
            case CONTROL_MODE_SEND:
                mControlIcon.setImageResource(R.drawable.input_panel_send_text);
                break;

            case CONTROL_MODE_CANCEL:
                mControlIcon.setImageResource(R.drawable.input_panel_voice_cancel_icon);
                break;
        }
    }

    private void setCancelAreaVisibleAsync(final boolean visible) {
        // Lets callers on any thread change the cancel area, since setCancelAreaVisible touches
        // views.
        BaseAndroidUtilities.runOnUiThread(() -> {
            setCancelAreaVisible(visible);
        });
    }

    private void showCancelDialog() {// 显示取消对话框
        // Only an active, locked or playing recording gets a dialog; in idle the call does
        // nothing.
        if (state != STATE_LOCKED && state != STATE_RECORDING && state != STATE_PLAYING) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setMessage(R.string.cancel_voice_recording);
        builder.setCancelable(true);
        // OK discards the recording; the negative button has no listener and only closes the
        // dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            onCancelConfirmed(dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, null);
        cancelDialog = builder.create();
        cancelDialog.show();
    }

    private void showLockedState() {
        mRecordLayout.setVisibility(VISIBLE);
        mPlayLayout.setVisibility(GONE);
        setControlMode(CONTROL_MODE_SEND);
        mCancelIcon.setVisibility(GONE);
        // A slide of -1 px moves the cancel layout by one pixel, sets its alpha just under 1 and
        // stays under the threshold, so the green background, send mode and a cleared vibration
        // flag are forced.
        updateCancelSlide(-1f);
        mControlBgView.setImageResource(R.drawable.input_panle_voice_controll_icon_bg_green);
        // Removing the touch listener ends gesture handling until resetState reinstalls it; the
        // control and lock icon go back to their rest positions.
        mControlRootLayout.setOnTouchListener(null);
        mControlRootLayout.setTranslationY(0);
        mLockIcon.setTranslationY(0);
        mLockIcon.setVisibility(VISIBLE);
        mLockIcon.setImageResource(R.drawable.input_panle_voice_locked_stop_icon);
        // The background is taken to be a GradientDrawable and tinted with the theme colour looked
        // up for the stored session value.
        GradientDrawable gd = (GradientDrawable) mLockIcon.getBackground();
        gd.setColor(SettingManager.getInstance(duration).getThemeColor());
        mLockIcon.setBackground(gd);
    }

    /**
     * 开始录制的ui
     */
    private void startRecordingUi() {//开始录制
        // Shows the recording layout in send mode, then starts the background scale, the red dot
        // blink and the wave, and places the lock icon.
        mControlBgView.setVisibility(VISIBLE);
        mRecordLayout.setVisibility(VISIBLE);
        mPlayLayout.setVisibility(GONE);
        setControlMode(CONTROL_MODE_SEND);
        mCancelIcon.setVisibility(VISIBLE);
        mLockIcon.setVisibility(VISIBLE);
        mControlBgView.setDefaultIcon();
        controlAnimator.start();
        mRedDot.startAnimation(redDotAnimation);
        mWaveView.startWave();
        adjustLockIconMargins();
    }

    private void updateCancelSlide(float deltaX) {
        // Example with a threshold of 200 px: at -100 alpha is 0.6 and the mode stays send; past
        // -200 the background turns red, the mode becomes cancel and one vibration fires.
        if (deltaX < 0) { // 只处理向左滑动
            mCancelLayout.setTranslationX(deltaX);
            mCancelLayout.setAlpha(1f + (0.8f * deltaX / cancelThreshold));
            if (deltaX * -1f > cancelThreshold) {
                mControlBgView.setImageResource(R.drawable.input_panle_voice_controll_icon_bg_red);
                setControlMode(CONTROL_MODE_CANCEL);
                if (!vibrated) {
                    ChatViewUtilities.vibrate(50);
                    vibrated = true;
                }
            } else {
                mControlBgView.setImageResource(R.drawable.input_panle_voice_controll_icon_bg_green);
                setControlMode(CONTROL_MODE_SEND);
                vibrated = false;
            }
        }
    }

    private void updateLockSlide(float deltaY) { //上滑锁定
        // Downward drags are ignored, so the control and lock icon keep their last upward offset.
        if (deltaY < 0) { // 只处理向上滑动
            mControlRootLayout.setTranslationY(deltaY);
            mLockIcon.setTranslationY(deltaY);
        }
    }

    // endregion

    // region: 录音处理

    private void stopRecording() {
        // State is cleared before the recorder stops, so a following onRecordFinished takes the
        // send branch rather than playback.
        state = 0;
        resetState(false);
        recorder.stopRecording();
        setCancelAreaVisibleAsync(false);

    }

    /*
    录制完成后调用播放录音
     */
    private void showPlayback(String audioFilePath, long duration, byte[] samples) {
        // Runs on the main thread: enters STATE_PLAYING, hands the file, duration and samples to
        // the play view, and hides the recording controls.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                state = STATE_PLAYING;
                mPlayLayout.setVisibility(VISIBLE);
                mPlayLayout.setDialogId(dialogInfo.dialogId);
                mPlayLayout.play(audioFilePath, duration, samples);
                mRecordLayout.setVisibility(GONE);
                mControlBgView.setScaleX(1f);
                mControlBgView.setScaleY(1f);
                mControlRootLayout.setVisibility(GONE);
                mWaveView.stopWave();
                redDotAnimation.cancel();
            }
        });
    }

    // region: 公共方法

    /**
     * 取消录制
     */
    public void cancelRecording() {
        // Public cancel affects only recording or locked states; a recording under playback is
        // left alone.
        if (state == STATE_RECORDING || state == STATE_LOCKED) {
            recorder.cancelRecording();
            resetState(false);
            setCancelAreaVisibleAsync(false);
            state = 0;
        }
    }

    public void clearRecordListener() {
        // After this, recorder results no longer reach this view or the callback.
        recorder.setCallback(null);
    }

    public boolean cancelIfActive() {
        // Returns true when a confirmation dialog was shown, and false when idle.
        if (state == STATE_RECORDING || state == STATE_LOCKED || state == STATE_PLAYING) {
            showCancelDialog();
            return true;
        }
        return false;
    }

    public void setDuration2(long duration) {
        // Stored and also passed to the recorder as its session id.
        this.duration = duration;
        recorder.setSessionId(duration);
    }

    /*
    停止录制
     */
    public void pauseRecording() {
        // Stops the recorder without changing state and keeps the cancel area shown; later
        // recorder callbacks decide what follows.
        if (state == STATE_RECORDING || state == STATE_LOCKED) {
            recorder.stopRecording();
            setCancelAreaVisibleAsync(true);
        }
    }

    public boolean isRecording() {
        // True from a successful start until the next resetState.
        return recording;
    }

    public void setDim(boolean dim) {
        // Alpha 50 out of 255 dims the icon; 255 restores it.
        mControlIcon.setImageAlpha(dim ? 50 : 255);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    // 设置回调
    public void setCallbacks(DialogInfo dialogInfo,RecordCallback callback) {
        // dialogInfo has to be non-null before a recording starts.
        this.callback = callback;
        this.dialogInfo = dialogInfo;
    }

    // endregion
    // endregion

    // region: 生命周期方法

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the cancel area is shown, each event asks the parents not to intercept, so a
        // scrolling parent cannot take the gesture.
        if (mCancelArea.getVisibility() == VISIBLE) {
            getParent().requestDisallowInterceptTouchEvent(true); // 禁止父视图拦截触摸事件

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While attached, StateHolder reports changes through onStateChanged.
        StateHolder.getInstance().setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the recorder and releases focus but does not run resetState, so
        // `state` keeps its last value.
        super.onDetachedFromWindow();
        StateHolder.getInstance().setListener(null);
        controlAnimator.cancel();
        if (callback != null) {
            callback.onRecordStopped();
        }
        recorder.cancelRecording();
        setCancelAreaVisibleAsync(false);
        if (cancelDialog != null) {
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
        }
        AudioFocusManager.abandonFocus(5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always measured as EXACTLY the given size, whatever mode the parent
        // passed.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int exactHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, exactHeightSpec);
    }

    // endregion

    // region: VoiceRecordCallback 实现
    @Override
    public void sendMsg(MessageSender.SendItem item) {
        // Outgoing messages built by the recorder are passed straight to the callback.
        if (callback != null) {
            callback.sendMsg(item);
        }
    }

    @Override
    public void onAborted() {
        if (callback != null) {
            callback.onRecordStopped();
        }
        resetState(false);
        state = 0;
        setCancelAreaVisibleAsync(false);
        LogUtils.debug("audioengine", "callback - onFailed");
    }

    @Override
    public void onProgress(long millis) {
        // SS prints milliseconds padded to at least two digits, so 65432 ms shows as 01:05,432;
        // the minute field starts again after each hour.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss,SS");
        // 时长按UTC格式化，避免时区偏移影响分钟数
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String str = format.format(millis);
        mRecordTimeText.setText(str);
    }

    @Override
    public void onStateChanged() {
        showCancelDialog();
    }

    @Override
    public void onMaxDurationReached(String audioFilePath, long duration, byte[] samples) {
        if (callback != null) {
            callback.onRecordStopped();
        }
        LogUtils.debug("audioengine", "callback - onRecordMaxTime");
    }

    @Override
    public void onRecordFinished(String audioFilePath, long duration, byte[] samples) {
        if (callback != null) {
            callback.onRecordStopped();
        }
        // Recordings under 500 ms are discarded with a toast and their file is deleted. A locked
        // recording goes to playback. Otherwise it is sent, after a schedule dialog when the
        // record info type is 4.
        if (duration < 500) {
            PopTipUtils.showShortToast(BaseApplication.getInstance().getString(R.string.record_min));
            resetState(false);
            setCancelAreaVisibleAsync(false);
            AppFileUtils.deleteFile(audioFilePath);
        } else if (state == STATE_LOCKED) {
            showPlayback(audioFilePath, duration, samples);
        } else {
            // The record info is fetched twice; both calls must return the same object for the
            // type check to be meaningful.
            boolean isScheduled = callback != null && callback.getRecordInfo() != null && callback.getRecordInfo().type == 4;
            if (isScheduled) {
                // The schedule dialog must be shown on the main looper, so it is posted when the
                // callback arrives on another thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // 是定时消息则弹出dialog
                            ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                                @Override
                                public void onTimeSelected(long timestamp) {
                                    // The picked timestamp is wrapped in an Item with type 4096
                                    // and sent.
                                    sendResult(new Item(4096, timestamp));
                                }
                            });
                        }
                    });
                } else {
                    // 是定时消息则弹出dialog
                    ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(long timestamp) {
                            sendResult(new Item(4096, timestamp));
                        }
                    });
                }

            } else {
                // Immediate send with an Item of type 0 and no timestamp.
                sendResult(new Item(0, null));
            }
        }
        LogUtils.debug("audioengine", "callback - onRecordDone");
    }

    /*
    发送结果
    点击发送按钮,重置录制状态 state = 0
    1. 录制过程中点击发送按钮,调用recorder.stopRecording()
    2. 录制完成后点击发送按钮,调用sendResult()
    3. 显示录音状态,启用定时发送的话，会弹出定时发送的dialog，选择时间后调用sendResult()
     */
    private void sendResult(Item item) {
        // Resets to idle and releases focus before the recorder sends the item; items come from
        // the play view, the schedule dialog or the immediate branch.
        state = 0;
        resetState(false);
        recorder.sendVoiceMessage(item);
        setCancelAreaVisibleAsync(false);
    }

    /**
     * 设置录音控件可见性
     * true：显示录音控件
     * false：隐藏录音控件
     *
     * @param visible 是否可见
     * @return 录音中返回false，否则返回true
     */
    public boolean setRecordVisible(boolean visible) {
        // Refuses while recording. The visibility change is posted to the main thread, so true is
        // returned before it takes effect.
        if (isRecording()) {
            return false;
        }

        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        return true;
    }

    /**
     * 获取录音控件底部区域高度
     * - 录音控件底部区域高度
     * - 用于录音控件底部区域高度
     *
     * @return 录音控件底部区域高度
     */
    public int getBottomAreaHeight() {
        // Uses the play layout when it is shown, otherwise the bottom container. The value comes
        // from the last measure pass, so it is 0 before the first layout.
        View bottomView = (mPlayLayout.getVisibility() == VISIBLE) ? mPlayLayout : mBottomContainer;
        return bottomView.getMeasuredHeight();
    }

    /**
     * onRecordCancelled fires on every resetState, so it also follows a successful send, and
     * onRecordStopped fires on finish, abort, max duration and detach.
     */
    public interface RecordCallback {
        void sendMsg(MessageSender.SendItem messageInfo);

        void onRecordStart();

        void onRecordCancelled();

        void onRecordStopped();

        BrowserTab getRecordInfo();
    }
    // endregion

    public static class DialogInfo {
        public String dialogId;
        public int dialogType;
    }
}
