/*
 * Capture and record control: a FrameLayout holding the shutter button and a timer label. The
 * shared CameraView flag helper routes the button's tap and long-press callbacks into capture,
 * start-recording or stop-recording requests on a RecordDelegate. While recording, a main-thread
 * tick advances the label once a second and ends the recording automatically about 20.9 seconds
 * after it starts. Audio focus is requested before recording starts and released by stopRecord,
 * resetRecord and a failed prepare. A loss of focus resets the recording.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;

public class RecordView extends FrameLayout {
    private RecordDelegate delegate;
    private final String tag = RecordView.class.getSimpleName();
    private ImageClickView clickView;
    private TextView timerText;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before any button callback or setViewByFlag runs; they read it with no null
     * check.
     */
    private CameraView.ViewStateFlags flagHelper;
    private AudioFocusHandler audioFocusListener;
    /**
     * Advanced only by whole ticks, so it lags real time by up to a second.
     */
    private long elapsedMillis;
    /**
     * Each run adds one second and reposts itself; the twentieth run, reaching 20000, schedules
     * the automatic stop instead.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            String clock = TimeUtils.formatClock(elapsedMillis, false);
            timerText.setText(clock);
            if (elapsedMillis < 20000) {
                handler.postDelayed(tickTask, 1000);
            } else {
                // stopRecord clears every pending post, so a release before this runs cancels it.
                // Clearing the button's ready state first keeps the later release from stopping
                // again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickView.resetRecordState();
                        stopRecord();
                    }
                }, 900);
            }
        }
    };

    public RecordView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        clickView = new ImageClickView(context);
        // Translates button gestures into recorder actions according to the current flags.
        clickView.setDelegate(new ImageClickView.ClickDelegate() {
            @Override
            public void onTakePicture() {
                if (flagHelper.hadNoPreviousFlags()) return;
                if (flagHelper.hasFlag(64)) {
                    if (delegate != null) {
                        delegate.capture();
                    }
                } else if (flagHelper.hasFlag(128)) {
                    if (flagHelper.hasFlag(512)) {
                        startRecord();
                    } else if (flagHelper.hasFlag(1024)) {
                        stopRecord();
                    }
                }
            }

            @Override
            public boolean onStartRecord() {
                if (flagHelper.hadNoPreviousFlags()) return false;
                if (flagHelper.hasFlag(128)) {
                    if (flagHelper.hasFlag(512)){
                        return startRecord();
                    } else if (flagHelper.hasFlag(1024)) {
                        stopRecord();
                    }
                } else if (flagHelper.hasFlag(64)) {
                    if (flagHelper.hasFlag(16)) {
                        if (delegate != null && delegate.isCaptureAllowed()) {
                            return delegate.onRecordEnd();
                        }
                    }
                }
                return false;
            }

            @Override
            public void onStopRecord() {
                stopRecord();
            }

            @Override
            public long getTargetId() {
                return delegate.getTargetId();
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button sits 15 dp above the bottom edge; the 45 dp timer square sits 65 dp above it,
        // higher up.
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        addView(clickView, params);

        timerText = new TextView(context);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_15));
        timerText.setTextColor(Color.WHITE);
        LayoutParams textParams = new LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_45), ApplicationUtil.getDimensionInt(R.dimen.dp_45));
        textParams.gravity = Gravity.BOTTOM;
        textParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_65);
        addView(timerText, textParams);
    }

    /**
     * Stops the timer and releases audio focus without calling the short or long record callbacks.
     * It then reports the delegate's isBusy, or false without a delegate.
     */
    public boolean resetRecord() {
        AudioFocusManager.releaseFocus(3);
        handler.removeCallbacks(tickTask);
        elapsedMillis = 0;
        // Label changes must happen on the main thread; from any other thread they are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            timerText.setText("00:00");
            timerText.setVisibility(GONE);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    timerText.setText("00:00");
                    timerText.setVisibility(GONE);
                }
            });
        }
        return delegate == null ? false : delegate.isBusy();
    }

    /**
     * Steps run in order: delegate present, audio focus granted, delegate prepared. Each failure
     * returns false, and focus is released if it was taken. Success resets the label to 00:00 and
     * schedules the first tick one second later.
     */
    public boolean startRecord() {
        if (delegate == null) return false;
        // Created once and reused for every later focus request.
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusHandler() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Any focus loss resets the timer and focus.
                    if (AudioFocusManager.isFocusLoss(focusChange)) {
                        resetRecord();
                    }
                }
            };
        }
        if (!AudioFocusManager.requestFocus(3,
                audioFocusListener)) {
            return false;
        }
        if (!delegate.prepareRecording()) {
            AudioFocusManager.releaseFocus(3);
            return false;
        }

        elapsedMillis = 0;
        timerText.setText("00:00");
        timerText.setVisibility(VISIBLE);
        handler.postDelayed(tickTask, 1000);
        return true;
    }

    public void stopRecord() {
        // Read before zeroing, since the short or long choice below depends on it.
        long recordTime = elapsedMillis;
        AudioFocusManager.releaseFocus(3);
        // Clears every post on this handler, both the tick and a pending automatic stop.
        handler.removeCallbacksAndMessages(null);
        elapsedMillis = 0;
        timerText.setText("00:00");
        timerText.setVisibility(GONE);
        if (delegate == null) {
            return;
        }
        // Only whole ticks count: a release at 1.9 s has recordTime 1000 and is short, while one
        // at 2.1 s has 2000 and is long.
        if (recordTime <= 1000) {
            delegate.onShortRecord();
        } else {
            delegate.onLongRecord();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                LogUtils.debug("yym" + tag, "onInterceptTouchEvent--ACTION_DOWN");
                break;
            }
            case MotionEvent.ACTION_UP:
                LogUtils.debug("yym" + tag, "onInterceptTouchEvent--ACTION_UP");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.debug("yym" + tag, "onInterceptTouchEvent--ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.debug("yym" + tag, "onInterceptTouchEvent--ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug("yym" + tag, "onInterceptTouchEvent--ACTION_MOVE");
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug("yym" + tag, "onTouchEvent--ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug("yym" + tag, "onTouchEvent--ACTION_UP");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.debug("yym" + tag, "onTouchEvent--ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.debug("yym" + tag, "onTouchEvent--ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug("yym" + tag, "onTouchEvent--ACTION_MOVE");
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setDelegate(RecordDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFlagHelper(CameraView.ViewStateFlags helper) {
        this.flagHelper = helper;
    }

    /**
     * Starts hidden and reapplies state from the flags. Flag 512 shows the button with the capture
     * icon under 64 or the record icon under 128, and hides the timer. Flag 1024 with 128 shows
     * the timer and the recording icon. Every other combination leaves the view hidden.
     */
    public void setViewByFlag(Object... flag) {
        setVisibility(View.GONE);
        // No recorded flags leaves the view hidden.
        if (flagHelper.hadNoPreviousFlags()) return;
        if (flagHelper.hasFlag(512)) {
            setVisibility(VISIBLE);
            timerText.setVisibility(GONE);
            clickView.setVisibility(VISIBLE);
            if (flagHelper.hasFlag(64)) {
                clickView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                       .cameraview_operate_capture));
            } else if (flagHelper.hasFlag(128)) {
                clickView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                        .cameraview_operate_record));
            }
        } else if (flagHelper.hasFlag(1024)) {
            setVisibility(View.GONE);
            if (flagHelper.hasFlag(128)) {
                setVisibility(View.VISIBLE);
                timerText.setVisibility(VISIBLE);
                clickView.setVisibility(VISIBLE);
                clickView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                        .cameraview_operate_recording));
            }

        } else {
            setVisibility(View.GONE);
        }

    }

    /**
     * The results of onRecordEnd and prepareRecording decide whether the button treats a recording
     * as started.
     */
    public interface RecordDelegate {
        void capture();

        boolean onRecordEnd();

        boolean isCaptureAllowed();

        boolean isBusy();

        long getTargetId();

        boolean prepareRecording();

        void onShortRecord();

        void onLongRecord();
    }
}
