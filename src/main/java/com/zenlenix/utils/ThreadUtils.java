package com.zenlenix.utils;

/**
 * Thread helpers: main-thread checks and posting, and the pool task types of TaskRunner under this name.
 */
public class ThreadUtils {

    public static boolean isMainThread() {
        return ApplicationUtil.isMainThread();
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnMain(Runnable runnable) {
        ApplicationUtil.runOnMain(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        ApplicationUtil.runOnMain(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        ApplicationUtil.getMainHandler().post(runnable);
    }

    public static abstract class ThreadTask extends TaskRunner.ThreadTask {
    }

    public static abstract class Task extends TaskRunner.ThreadTask {
    }
}
