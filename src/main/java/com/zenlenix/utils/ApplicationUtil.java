/*
 * Central static helper for the app process: it owns a main-thread Handler and a single background
 * HandlerThread, reads strings, colors and dimensions through the BaseApplication instance, and
 * forwards events to EventBus. The static initializer starts the background thread when the class
 * is first loaded. The thread's uncaught-exception handler rebuilds it, so postToBg and
 * runInBackground keep working after a crash inside a posted task. Resource lookups funnel into
 * getResources2, and the string helpers log failures and fall back to a simpler lookup instead of
 * throwing. The debug and test flags are plain volatile fields set by callers.
 */
package com.zenlenix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.PluralsRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.BuildConfig2;
import com.zenlenix.utils.monitor.LooperMonitor;

import java.util.List;

public class ApplicationUtil {

    /**
     * Created at class load and never replaced; it must be declared above the static block because
     * initThreads reads its Looper when debug monitoring is on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both this field and bgHandler are replaced by initThreads after a crash; volatile so threads
     * posting afterwards see the new thread and handler.
     */
    private static volatile HandlerThread bgThread;
    private static volatile Handler bgHandler;
    private static LooperMonitor bgMonitor;
    private static volatile LooperMonitor mainMonitor;

    private static volatile boolean debug;
    private static volatile boolean testMode;

    public static void setDebug(boolean debug) {
        ApplicationUtil.debug = debug;
    }

    public static void setTesting(boolean testMode) {
        ApplicationUtil.testMode = testMode;
    }


    public static void removeMainCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Builds an EventBus.Event of the given type, fills topic, target and payload, and posts it
     * through the shared EventBus instance; postEvent is a plain alias for this.
     */
    public static <T> void reportEvent(long type, T obj, String target, String topic) {
        EventBus.Event event = new EventBus.Event(type);
        event.topic = topic;
        event.target = target;
        event.payload = obj;
        EventBus.getInstance().post(event);
    }

    static {
        // Runs once when the class is initialized, so the background thread and its handler exist
        // before any caller can reach getBgHandler.
        initThreads();
    }

    public static BaseApplication getContext() {
        return BaseApplication.getInstance();
    }

    public static Handler getBgHandler() {
        return bgHandler;
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * A null context falls back to the application context, so callers may pass a view or activity
     * context that may be absent.
     */
    public static int getColorWithContext(int id, Context context) {
        if (context != null) {
            return ContextCompat.getColor(context, id);
        } else {
            return getColor(id);
        }
    }

    public static float getDimension2(int id) {
        return getResources2().getDimension(id);
    }

    public static Context resolveContext(Context context) {
        return context == null ? getContext() : context;
    }

    public static int getDimensionInt(int id) {
        return (int) getResources2().getDimension(id);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * If the quantity lookup throws, it logs the resource id and retries with getResString on the
     * same id, which in turn yields the text "null" if that lookup also fails.
     */
    public static String getPluralString(@PluralsRes int resId, int quantity, Object... formatArgs) {
        try {
            return getResources2().getQuantityString(resId, quantity, formatArgs);
        } catch (Exception e) {
            LogUtils.error("error", "ApplicationUtil getQuantityString:" + resId);
        }

        return getResString(resId);
    }

    public static String getResString(int id) {
        try {
            return getResources2().getString(id);
        } catch (Exception e) {
            LogUtils.errorWithStack("error", "ApplicationUtil getResString:" + id);
        }

        // Callers receive the four-character string "null", not a null reference, when the lookup
        // throws.
        return "null";
    }

    public static String getResStringFormatted(int id, Object... formatArgs) {
        try {
            return getResources2().getString(id, formatArgs);
        } catch (Exception e) {
            LogUtils.error("error", "ApplicationUtil getResString formatArgs:" + id);
        }

        return getResString(id);
    }

    public static Resources getResources2() {
        return BaseApplication.getInstance().getResources();
    }

    // (re)creates the background thread; called again when that thread crashes
    private static void initThreads() {
        bgThread = new HandlerThread("application_bg_thread");
        // The registered handler logs the throwable and calls initThreads again, so each crash
        // yields a fresh thread, Looper and Handler; nothing queued on the old Looper is carried
        // over.
        bgThread.setUncaughtExceptionHandler(ApplicationUtil::onBgThreadCrash);
        bgThread.start();
        bgHandler = new Handler(bgThread.getLooper());
        // In debug builds a background and a main-looper monitor are created and started; because
        // this also runs after each background crash, a new main monitor is started each time.
        if (BuildConfig2.DEBUG_BOXED) {
            bgMonitor = new LooperMonitor(bgThread.getLooper(), 5000);
            bgMonitor.startMonitoring();

            mainMonitor = new LooperMonitor(mainHandler.getLooper(), 4000).setLogEnabled(true).setThresholdMs(2000);
            mainMonitor.startMonitoring();
        }
    }

    public static boolean isAppActive() {
        return BaseApplication.sHasStarted;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Finds the running process whose pid equals this process's and reports whether its name
     * equals the package name, which is the name Android gives the default process; returns false
     * when no entry matches or when any step throws.
     */
    public static boolean isMainProcess() {
        try {
            int p = Process.myPid();
            ActivityManager activityManager = (ActivityManager) ApplicationUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                if (info.pid == p) {
                    return TextUtils.equals(info.processName, ApplicationUtil.getContext().getPackageName());
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    public static boolean isMainThread() {
        // The null check covers threads without a Looper, on which myLooper returns null.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isDebugOrTest() {
        return debug || testMode;
    }

    private static void onBgThreadCrash(Thread th, Throwable tr) {
        if (tr != null) {
            LogUtils.logException(tr);
        }

        initThreads();
    }

    public static void postToMain(Runnable run) {
        getMainHandler().post(run);
    }

    /**
     * A delay of exactly zero uses post instead of postDelayed; any other value goes to
     * postDelayed.
     */
    public static void postToMainDelayed(Runnable run, long delayMillis) {
        if (delayMillis == 0) {
            getMainHandler().post(run);
        } else {
            getMainHandler().postDelayed(run, delayMillis);
        }
    }

    public static void postToBg(Runnable run) {
        getBgHandler().post(run);
    }

    public static void postToBgDelayed(Runnable run, long delayMillis) {
        if (delayMillis == 0) {
            postToBg(run);
        } else {
            getBgHandler().postDelayed(run, delayMillis);
        }
    }

    /**
     * On the main thread the runnable executes synchronously before this returns; from any other
     * thread it is queued and runs later.
     */
    public static void runOnMain(Runnable run) {
        if (ApplicationUtil.isMainThread()) {
            run.run();
        } else {
            ApplicationUtil.getMainHandler().post(run);
        }
    }

    public static BaseApplication getApplication() {
        return getContext();
    }

    public static Resources getResources() {
        return getResources2();
    }

    public static Resources getAppResources() {
        return getResources2();
    }

    public static String getString(int id, Object... formatArgs) {
        // Chooses by argument count: getString(id) with no format arguments goes to getResString,
        // while getString(id, 3) goes to getResStringFormatted, which falls back to the
        // unformatted string if formatting throws.
        return formatArgs.length == 0 ? getResString(id) : getResStringFormatted(id, formatArgs);
    }

    public static String getQuantityString(@PluralsRes int resId, int quantity, Object... formatArgs) {
        return getPluralString(resId, quantity, formatArgs);
    }

    public static float getDimension(int id) {
        return getDimension2(id);
    }

    public static int getDimenPx(int id) {
        return getResources2().getDimensionPixelSize(id);
    }

    public static void runOnUiThread(Runnable run) {
        runOnMain(run);
    }

    public static void runInBackground(Runnable run) {
        postToBg(run);
    }

    public static <T> void postEvent(long type, T obj, String target, String topic) {
        reportEvent(type, obj, target, topic);
    }
}
