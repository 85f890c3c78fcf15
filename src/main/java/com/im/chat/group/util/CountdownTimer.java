package com.im.chat.group.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by the main looper. The first tick fires at start() and each later tick is
 * queued countDownInterval after the previous one ran. For example, with 3000/1000 ticks come at
 * about 3000, 2000 and 1000 ms left, then onFinish.
 */
public abstract class CountdownTimer {

    /**
     * Duration of the countdown in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    /**
     * Based on elapsedRealtime, so time spent in deep sleep counts toward the deadline.
     */
    private long stopTime;

    private boolean cancelled = false;
    private boolean finished = true;
    private static final int MSG_TICK = 1;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public void cancel() {
        // The flag also stops any tick message that is already being delivered.
        cancelled = true;
        finished = true;
        handler.removeMessages(MSG_TICK);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Start the countdown.
     */
    public CountdownTimer start() {
        cancelled = false;
        finished = false;
        // A non-positive duration finishes synchronously and never calls onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;

        handler.sendMessage(handler.obtainMessage(MSG_TICK));

        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
        // Overrides must call super, otherwise isFinished() stays false after the countdown ends.
        finished = true;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (cancelled) {
                return;
            }

            // Remaining time is recomputed on every tick, so a delayed tick never drifts the
            // deadline itself.
            final long millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                sendMessageDelayed(obtainMessage(MSG_TICK), Math.min(countDownInterval, millisLeft));
            }
        }
    };
}
