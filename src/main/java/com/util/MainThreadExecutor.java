/*
 * Runs tasks on the main looper's thread through one Handler. post and postDelayed enqueue
 * Runnables, and remove cancels pending ones by identity. Messages sent through getHandler whose
 * obj is a Runnable run in handleMessage, where exceptions are caught and logged.
 */
package com.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;

public class MainThreadExecutor {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj instanceof Runnable) {
                try {
                    ((Runnable) msg.obj).run();
                } catch (Exception e) {
                    LogUtils.error(MainThreadExecutor.class.getSimpleName(), "handleMessage: error " + e.getMessage());
                }
            }
        }
    };

    public void remove(@NonNull Runnable task) {
        handler.removeCallbacks(task);
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void post(@NonNull Runnable task) {
        handler.post(task);
    }

    /**
     * The delay is in milliseconds; zero goes straight to post.
     */
    public void postDelayed(@NonNull Runnable task, int delay) {
        if (delay == 0) handler.post(task);
        else handler.postDelayed(task, delay);
    }
}
