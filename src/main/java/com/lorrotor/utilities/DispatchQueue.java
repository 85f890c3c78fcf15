package com.lorrotor.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A named background thread with its own looper that runs posted runnables one after another.
 */
public class DispatchQueue {
    private final HandlerThread thread;
    private final Handler handler;

    public DispatchQueue(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void post(Runnable runnable, long delay) {
        if (delay <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    /** Runs the runnable before everything already waiting. */
    public void postAtFront(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }

    public void cancelRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
