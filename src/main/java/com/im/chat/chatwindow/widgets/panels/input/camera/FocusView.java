/*
 * Touch overlay on the camera preview that turns gestures into focus, zoom, swipe and exposure
 * callbacks on a FocusDelegate. A tap posts the shared point task to the main handler, and a
 * two-finger pinch reports a zoom direction on each move. A vertical drag reports a swipe on
 * release, and a drag while the exposure view is exposing drives its level. While the view is
 * shown, an accelerometer listener schedules the reset task whenever the device moves noticeably,
 * so a stale focus point is cleared. The point and reset tasks share one handler and each new post
 * first removes both, so at most one is pending.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.input.camera.exposure.CameraExposureView;

public class FocusView extends FrameLayout implements PanelLifecycle {
    private final String tag = FocusView.class.getSimpleName();
    /**
     * Y of the finger at ACTION_DOWN; exposure drags are measured from here, not from the last
     * move.
     */
    private float initialY;
    /**
     * Position at ACTION_DOWN, updated only when a move first passes the 20 px threshold.
     */
    private float lastX, lastY;

    /**
     * Gesture modes stored in touchMode; -1 means a gesture whose release does nothing.
     */
    private final int modeTap = 1;
    private final int modePinch = 2;
    private final int modeSwipeUp = 3;
    private final int modeSwipeDown = 4;
    private final int modeExposureDrag = 5;

    private int touchMode;
    /**
     * Finger spacing at the last reported zoom step; each move is compared against it.
     */
    private float pinchDistance;
    /**
     * Must be set before setViewByFlag is called, which reads it with no null check.
     */
    private CameraView.ViewStateFlags flagHelper;
    /**
     * Package-visible so the point and reset tasks can reach it; every delegate call in this file
     * is skipped while it is null.
     */
    FocusDelegate delegate;
    /**
     * All focus tasks are posted through this main-thread handler so cancelPending can remove
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable resetTask = new FocusView$ResetTask(this);
    /**
     * One reusable task; its point field is overwritten on each tap, after any earlier post has
     * been removed.
     */
    private PointTaskBase pointTask = new FocusView$FocusPointTask(this);
    private FocusIndicator focusIndicator;
    /**
     * Null after removeExposureView; the tasks, adjustExposure and the touch code all check for
     * that.
     */
    CameraExposureView exposureView;
    /**
     * Non-null only while the accelerometer listener is registered; startSensor uses it to tell
     * that it has already started.
     */
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    public FocusView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FocusView(@NonNull Context context, @Nullable AttributeSet attrs, int defRes) {
        super(context, attrs, defRes);
        initViews();
    }


    public void setDelegate(FocusDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFlagHelper(CameraView.ViewStateFlags helper) {
        flagHelper = helper;
    }

    /**
     * Starts from hidden, which also stops the sensor and drops pending tasks, then reapplies
     * state from the helper. Flag 512 shows the view and resets focus. If flag 4, 8, 16 or 32 is
     * also set, the exposure view is hidden, then recreated under flag 64 or removed under flag
     * 128. Flag 1024 with 128 shows the view without a focus reset; with 64, or with neither, it
     * stays hidden.
     */
    public void setViewByFlag(Object... flags) {
        hide();
        // Nothing is shown when the helper reports no earlier flags.
        if (flagHelper.hadNoPreviousFlags()) {
            return;
        }
        if (flagHelper.hasFlag(512)) {
            show(true);
            if (flagHelper.hasFlag(4)
                    || flagHelper.hasFlag(8)
                    || flagHelper.hasFlag(16)
                    || flagHelper.hasFlag(32)) {
                if (exposureView != null) {
                    exposureView.hide();
                }
                if (flagHelper.hasFlag(64)) {
                    addExposureView();
                } else if (flagHelper.hasFlag(128)) {
                    removeExposureView();
                }
            }
        } else if (flagHelper.hasFlag(1024)) {
            if (flagHelper.hasFlag(64)) {
                hide();
            } else if (flagHelper.hasFlag(128)) {
                show(false);
            }
        } else {
            hide();
        }
    }

    /**
     * Drops any queued point or reset task before telling the delegate to reset, so a queued tap
     * cannot refocus afterwards.
     */
    private void cancelFocus() {
        cancelPending();
        if (delegate != null) {
            delegate.onFocusReset();
        }
    }

    /**
     * After this, the tasks and adjustExposure skip exposure handling until addExposureView runs
     * again.
     */
    private void removeExposureView() {
        removeView(exposureView);
        exposureView = null;
    }

    /**
     * Replaces any existing exposure view with a fresh full-size child whose level changes are
     * forwarded to the delegate.
     */
    private void addExposureView() {
        if (exposureView != null) {
            removeView(exposureView);
        }
        exposureView = new CameraExposureView(getContext());
        addView(exposureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        exposureView.setListener(new CameraExposureView.ExposureListener() {
            @Override
            public void onExposureChanged(float progress) {
                if (delegate != null) {
                    delegate.onExposureChange(progress);
                }
            }
        });
    }

    /**
     * Maps a vertical offset from the touch-down point to an exposure value. The expression
     * reduces to -offset / barLength, so dragging up gives a positive value. With a bar length of
     * 200, a drag 50 px up (offset -50) sets 0.25. Ignored unless the exposure view is currently
     * exposing.
     */
    private void adjustExposure(float currentY) {
        if (exposureView != null && exposureView.isExposing()) {
            exposureView.setExposure(((currentY / (CameraExposureView.barLength * 100.0F)) * 100) * -1);
        }
    }

    /**
     * Straight-line distance between the first two pointers; it is called only while a second
     * pointer is down.
     */
    private float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The indicator is a 144 px square; the exposure view is added after it, so it draws on top.
     */
    private void initViews() {
        focusIndicator = new FocusIndicator(getContext());
        addView(focusIndicator, 48 * 3, 48 * 3);
        addExposureView();
    }

    /**
     * Registers one accelerometer listener; the sensorManager check makes repeated calls do
     * nothing until stopSensor clears it.
     */
    private void startSensor() {
        if (sensorManager != null) {
            return;
        }
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            LogUtils.debug(tag, "not supported");
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            LogUtils.debug(tag, "not supported");
        }
        sensorManager.registerListener(sensorListener = new SensorEventListener() {
            // Previous reading; null until the first event, which only seeds these values.
            private Float prevX, prevY, prevZ;
            // Minimum change in the acceleration vector between two readings that counts as moving
            // the device.
            private final double threshold = 1.4;

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor == null) return;
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    if (null != prevX && null != prevY && null != prevZ) {
                        float xx = event.values[SensorManager.DATA_X];
                        float yy = event.values[SensorManager.DATA_Y];
                        float zz = event.values[SensorManager.DATA_Z];
                        float dx = Math.abs(prevX - xx);
                        float dy = Math.abs(prevY - yy);
                        float dz = Math.abs(prevZ - zz);
                        // Size of the change since the last reading: a jump of (1, 1, 0) gives
                        // about 1.41, just over the threshold, so it schedules a reset.
                        double distanceMoved = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (distanceMoved > threshold) {
                            // Each large movement restarts the 500 ms delay, so the reset fires
                            // half a second after the last such movement.
                            scheduleReset();
                        }
                        // The comparison is always against the reading just before, so gradual
                        // tilts with small steps never pass the threshold.
                        prevX = xx;
                        prevY = yy;
                        prevZ = zz;
                    } else {
                        prevX = event.values[0];
                        prevY = event.values[1];
                        prevZ = event.values[2];
                        LogUtils.debug(tag,"lastX" + prevX);
                        LogUtils.debug(tag,"lastY" + prevY);
                        LogUtils.debug(tag,"lastZ" + prevZ);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Clearing sensorManager lets the next startSensor register again.
     */
    private void stopSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
    }

    /**
     * Passing true also tells the delegate to reset focus, through cancelFocus.
     */
    private void show(boolean focus) {
        setVisibility(VISIBLE);
        cancelPending();
        startSensor();
        if (focus) {
            cancelFocus();
        }
    }

    /**
     * Also runs at the start of setViewByFlag; it leaves no sensor listener or queued task behind.
     */
    public void hide() {
        setVisibility(GONE);
        stopSensor();
        cancelPending();
    }

    /**
     * Any pending tap focus is discarded in favour of the reset.
     */
    private void scheduleReset() {
        cancelPending();
        mainHandler.postDelayed(resetTask, 500);
    }

    /**
     * Posted rather than run inline, so the focus callback runs on a later main-loop pass, after
     * this touch event returns.
     */
    private void postFocusPoint(Point point) {
        cancelPending();
        pointTask.point = point;
        mainHandler.post(pointTask);
    }

    /**
     * Removes both tasks; each is a single instance, so this clears every queued copy of either.
     */
    private void cancelPending() {
        mainHandler.removeCallbacks(resetTask);
        mainHandler.removeCallbacks(pointTask);
    }

    /**
     * Only hides the exposure view; the view and its listener are kept.
     */
    public void resetExposure() {
        if (exposureView != null) {
            exposureView.hide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                touchMode = -1;
                lastX = event.getX(event.getActionIndex());
                initialY = lastY = event.getY(event.getActionIndex());
                // Every gesture starts as a possible tap.
                touchMode = modeTap;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a pinch; the starting spacing is recorded
                // for the first zoom step.
                touchMode = modePinch;
                pinchDistance = pointerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move more than 20 px from the down point along either axis decides the
                // mode, once per gesture.
                if (touchMode == modeTap) {
                    float xDiff = event.getX(event.getActionIndex()) - lastX;
                    float yDiff = event.getY(event.getActionIndex()) - lastY;
                    if (Math.abs(xDiff) > 20.0F || Math.abs(yDiff) > 20.0F) {
                        touchMode = -1;
                        // An exposing exposure view takes priority over swipes, and its level
                        // follows the finger from this first move.
                        if (exposureView != null && exposureView.isExposing() && ControlView.sDefaultEnabled) {
                            touchMode = modeExposureDrag;
                            if (delegate != null) {
                                adjustExposure(event.getY(event.getActionIndex()) - initialY);
                            }
                        } else if (yDiff > 20.0F) {
                            touchMode = modeSwipeDown;
                        } else if (yDiff < -20.0F) {
                            touchMode = modeSwipeUp;
                        }
                        lastX = event.getX(event.getActionIndex());
                        lastY = event.getY(event.getActionIndex());
                    }
                } else if (touchMode == modePinch) {
                    // Every change in spacing fires one onZoom step: true when the fingers moved
                    // apart, false when they moved together. The new spacing then becomes the
                    // baseline.
                    if (delegate != null) {
                        float currentDistance = pointerSpacing(event);
                        if (currentDistance != pinchDistance) {
                            boolean plus = currentDistance > pinchDistance;
                            delegate.onZoom(plus);
                            pinchDistance = currentDistance;
                        }
                    }
                } else if (touchMode == modeExposureDrag) {
                    // The offset is taken from the touch-down Y, so the level tracks the total
                    // drag, not the last step.
                    if (delegate != null) {
                        adjustExposure(event.getY(event.getActionIndex()) - initialY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the threshold or added a finger focuses; the
                // point is in this view's pixel coordinates.
                if (touchMode == 1) {
                    Point p = new Point((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()));
                    LogUtils.debug("dddd-x", p.x);
                    LogUtils.debug("dddd-y", p.y);
                    postFocusPoint(p);
                    touchMode = -1;
                } else if (touchMode == modeSwipeUp) {
                    if (delegate != null) {
                        delegate.onSwipe(true);
                    }
                } else if (touchMode == modeSwipeDown) {
                    if (delegate != null) {
                        delegate.onSwipe(false);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture, so the last finger's release
                // neither focuses nor swipes.
                touchMode = -1;
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        // Only onStart forwards to the lifecycle dispatcher; the other lifecycle callbacks do
        // nothing.
        PanelLifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @SuppressLint("AppCompatCustomView")
    private class FocusIndicator extends ImageView {
        public FocusIndicator(Context context) {
            super(context);
            setupIndicator();
        }

        public FocusIndicator(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setupIndicator();
        }

        public FocusIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupIndicator();
        }

        private void setupIndicator() {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                    .cameraview_focus));
            setVisibility(INVISIBLE);
        }

        ValueAnimator animator = null;

        private void showAt(Point point) {
            // A new point cancels the previous pulse, whose cancel handler resets scale and
            // visibility first.
            if (animator != null) {
                animator.cancel();
            }
            int x1 = point.x, y1 = point.y;
            // Centring relies on the size from the last layout pass.
            int width = getWidth(), height = getHeight();
            LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = x1 - width / 2;
            params.topMargin = y1 - height / 2;
            setLayoutParams(params);
            animator = ValueAnimator.ofFloat(1, 0.7f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setScaleX(value);
                    setScaleY(value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(INVISIBLE);
                    setScaleX(1);
                    setScaleY(1);
                    animator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setVisibility(INVISIBLE);
                    setScaleX(1);
                    setScaleY(1);
                    animator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            setVisibility(VISIBLE);
        }
    }

    /**
     * Holds the tap point that a subclass reads when it runs.
     */
    abstract class PointTaskBase implements Runnable {
        protected Point point;
    }

    /**
     * Receives every camera action this view recognises; each call is skipped while no delegate is
     * set.
     */
    public interface FocusDelegate {
        void onFocusPoint(Point point);

        void onFocusReset();

        void onExposureChange(float progress);

        void onZoom(boolean zoomIn);

        void onSwipe(boolean swipeUp);
    }
}
