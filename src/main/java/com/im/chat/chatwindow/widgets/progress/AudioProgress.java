/*
 * Animates an audio playback track by redrawing itself every 20 ms while running, advancing the
 * position by elapsed wall-clock time. Subclasses supply the usable width and the drawing; this
 * class turns the position/duration ratio into a pixel offset, progressX, which drawProgress
 * reads. A touch pauses the animation, moves progressX with the finger, then converts it back into
 * a position for the seek listener and resumes if it had been running. While touching, outside
 * progress updates are ignored so they cannot fight the drag.
 */
package com.im.chat.chatwindow.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public abstract class AudioProgress extends View implements OnColorChangedListener {
    /**
     * Pixel offset of the progress point in the track; setProgress(float) clamps it to 0..track
     * width.
     */
    int progressX;
    private boolean running;
    /**
     * onDraw adds wall-clock milliseconds to this, so duration must use the same unit.
     */
    private long position;
    private long duration;
    private boolean touching;
    Paint innerPaint;
    /**
     * Static, so one paint and its theme color are shared by every instance.
     */
    static Paint activePaint;
    /**
     * Records whether playback was running when a touch began, so the finish of the gesture can
     * restart it.
     */
    private boolean resumeAfterTouch;
    protected int viewHeight;
    protected int trackWidth;
    private OnProgressListener listener;
    private OnSeekListener seekListener;

    public AudioProgress(Context context) {
        this(context, null);
    }

    public AudioProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (innerPaint == null) {
            innerPaint = new Paint();
            innerPaint.setAntiAlias(true);
            innerPaint.setColor(0x33000000);
            innerPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (activePaint == null) {
            activePaint = new Paint();
            activePaint.setAntiAlias(true);
            activePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        progressX = 0;
        position = 0;
        running = false;
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    public interface OnSeekListener {
        void onSeek(int pos);
    }

    public void setWaveform(String waveform) {

    }

    public void setWaveform(byte[] waveform) {

    }

    /**
     * Width in pixels for mapping progress; called with false when converting a ratio and with
     * true when converting a touch x.
     */
    protected abstract int getTrackWidth(boolean diff);

    protected abstract boolean isSeekable();

    protected abstract void drawProgress(Canvas canvas);

    public void setInnerColor(int color) {
        innerPaint.setColor(color);
    }

    public void setDuration(long durationPx) {
        this.duration = durationPx;
    }

    /**
     * Starts the frame loop: the delayed invalidate triggers onDraw, which keeps rescheduling
     * itself while running is true.
     */
    public void resume() {
        running = true;
        setProgress((float) position / duration);
        postInvalidateDelayed(20);
    }

    /**
     * Clearing running ends the loop because onDraw stops rescheduling; the immediate invalidate
     * draws the final position.
     */
    public void pause() {
        running = false;
        setProgress((float) position / duration);
        invalidate();
    }

    /**
     * Only stores the position; progressX and the view update on the next resume, pause, measure
     * or frame, unlike setProgressWithRefresh.
     */
    public void setProgress(long position) {
        if (touching) {
            return;
        }
        this.position = position;
    }

    /**
     * Rounds up and clamps: width 200 with 0.251 gives ceil(50.2) = 51, while -1 gives -200 and
     * clamps to 0. A zero duration with position 0 yields NaN, which casts to 0.
     */
    protected void setProgress(float progress) {
        if (touching) {
            return;
        }
        int bWidth = getTrackWidth(false);
        int px = (int) Math.ceil(bWidth * progress);
        progressX = px;
        if (px < 0) {
            progressX = 0;
        } else if (px > bWidth) {
            progressX = bWidth;
        }
    }

    /**
     * Stores the position, recomputes progressX and posts a redraw in one call.
     */
    public void setProgressWithRefresh(long progress) {
        if (touching) {
            return;
        }
        this.position = progress;
        setProgress((float) position / duration);
        postInvalidate();
    }

    /**
     * Stops the loop first, then setProgress(-1f) clamps progressX to 0; the flag lets callers
     * skip the redraw.
     */
    public void reset(boolean invalidate) {
        running = false;
        setProgress(-1f);
        position = 0;
        if (invalidate) {
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so theme color changes reach
        // onColorChanged.
        SettingManager.getInstance(CurrentUser.getUserSid()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserSid()).removeRefreshColorThemeListener(this);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Nothing is drawn or scheduled until the view is measured with a non-zero width.
        if (trackWidth == 0) return;
        long start = System.currentTimeMillis();
        drawProgress(canvas);
        if (isRunning()) {
            // advance by the drawing time plus the redraw delay
            long timePassed = System.currentTimeMillis() - start;
            position += timePassed + 20;
            scheduleProgressUpdate();
        }
    }

    /**
     * Recomputes progressX from the advanced position and asks for the next frame 20 ms later.
     */
    private void scheduleProgressUpdate() {
        float progress = (float) position / duration;
        setProgress(progress);
        postInvalidateDelayed(20);
    }

    private boolean isRunning() {
        return running;
    }

    @Override
    public void onColorChanged(int color) {
        // activePaint is static, so this recolors every instance, though only this one is
        // invalidated here.
        activePaint.setColor(color);
        invalidate();
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Keeps ancestors from intercepting the gesture so the drag stays with this track.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width between the paddings; progress is re-mapped at once because the pixel
        // offset depends on it.
        trackWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        setProgress(position * 1.0f / duration);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                // The finger's x is capped at the track width; pausing stops the frame loop so it
                // cannot move progressX under the finger.
                progressX = event.getX() > getTrackWidth(true) ? getTrackWidth(true) : (int) event.getX();

                resumeAfterTouch = isRunning();
                if (isRunning())
                    pause();

                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touching = true;
                int px = event.getX() > getTrackWidth(true) ? getTrackWidth(true) : (int) event.getX();
                progressX = px;
                if (px < 0) {
                    progressX = 0;
                }

                if (listener != null) {
                    // For example x 50 on a 200 px track reports 0.25.
                    float progress = progressX * 1.0f / getTrackWidth(true);
                    listener.onProgress(progress);
                }
                postInvalidate();
                break;
            }
            // No break: after updating progressX this falls through into the shared finish code
            // below.
            case MotionEvent.ACTION_UP: {
                int px = event.getX() > getTrackWidth(true) ? getTrackWidth(true) : (int) event.getX();
                progressX = px;
            }
            // cancel keeps the last dragged position
            case MotionEvent.ACTION_CANCEL:
            if (progressX < 0) {
                progressX = 0;
            }
            float progress = progressX * 1.0f / getTrackWidth(true);
            if (listener != null) {
                listener.onProgress(progress);
            }
            // With 0.25 and a duration of 8000 the position becomes 2000, which is passed to
            // onSeek.
            this.position = (long) (progress * this.duration);
            if (seekListener != null) {
                seekListener.onSeek((int) position);
            }
            // resume() runs while touching is still true, so its setProgress call is skipped and
            // progressX keeps the dropped position until the next frame.
            if (resumeAfterTouch) {
                resume();
                resumeAfterTouch = false;
            }
            touching = false;
            break;
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnProgressListener(AudioProgress.OnProgressListener progressListener) {
        this.listener = progressListener;
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public long getDuration() {
        return duration;
    }
}
