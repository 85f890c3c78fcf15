/*
 * Runs tasks on the Android main thread by posting them to a Handler built on the main Looper;
 * post2 returns at once and the task runs later on that thread.
 */
package com.im.common.media.file.fileupdownload.listener;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    public static void post2(MainThreadTask runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static abstract class MainThreadTask implements Runnable {
        public Object[] args;

        public MainThreadTask(Object... args) {
            this.args = args;
        }
    }
}
