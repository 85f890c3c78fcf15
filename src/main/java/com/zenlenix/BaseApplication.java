/*
 * Base application that pins the font scale to 1.0 and uses one activity lifecycle callback to
 * report foreground, background and launch events to subclasses. onCreate stores the singleton,
 * registers the callback, sets a platform flag by reflection, then records the launch and
 * initializes network state. Counts of started activities drive foreground changes and a
 * pending-launch flag, and counts of created activities drive onBackgrounded.
 */
package com.zenlenix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.lorrotor.ApplicationLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

public abstract class BaseApplication extends ApplicationLoader
{
    /**
     * Assigned in onCreate, so getInstance returns null until that has run.
     */
    private static BaseApplication sInstance;
    /**
     * True from the first activity start until the started count falls back to zero, so a
     * foreground change is not reported twice.
     */
    public static boolean sHasStarted;
    /**
     * Set on entering the foreground and cleared by the next activity resume, which is the one
     * that receives onLaunchIntent.
     */
    public static boolean sPendingLaunch;
    public static volatile boolean sLogEnabled;
    public static volatile boolean active;

    public boolean flagReady = false;
    private int activityCount;
    private int startedCount = 0;

    public static BaseApplication getInstance()
    {
        return sInstance;
    }

    public static boolean isActive()
    {
        return active;
    }

    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        // Once the configuration already holds 1.0, the check fails and later calls return at
        // once. Failures from updateConfiguration are swallowed.
        if (resources.getConfiguration().fontScale != 1.0f)
        {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            try {
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            catch (Exception ignored) {}
        }
        return resources;
    }

    public abstract void onBackgrounded();

    public abstract void onForegroundChanged(boolean z);

    public void onLaunchIntent(boolean sourceActivity, Intent intent)
    {
    }

    protected void onReloadResource()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if (BuildConfig2.DEBUG_BOXED) {
            sLogEnabled = false;
        }
        sInstance = this;
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        try {
            hideHiddenApiWarning();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        LogUtils.recordLaunch();
        NetworkUtils.initNetState();
    }

    public abstract long getSessionId();

    public abstract void logEvent(long timestamp, int category, int event);

    public abstract void syncIds(Set<Long> ids);

    private void hideHiddenApiWarning()
    {
        try {
            // The return leaves the whole method, so below API 28 neither reflective step runs.
            if (Build.VERSION.SDK_INT < 28) {
                return;
            }
            // Any failure here is ignored, and the second step still runs.
            Class<?> packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = packageClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        }
        catch (Exception ignored) {}
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);

            // Setting this flag on the current ActivityThread marks the hidden API warning as
            // already shown.
            Field hiddenApiWarningField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            hiddenApiWarningField.setAccessible(true);
            hiddenApiWarningField.setBoolean(activityThread, true);
        } catch (Exception ignored) {}
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            // Fires only when the last created activity is destroyed, not when activities merely
            // stop.
            if (activityCount == 0) {
                BaseApplication.this.onBackgrounded();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Clearing the flag means only one resume per foreground entry reports its intent.
            if (BaseApplication.sPendingLaunch) {
                BaseApplication.this.onLaunchIntent(true, activity.getIntent());
                sPendingLaunch = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Example: opening A makes the count 1 and reports foreground; B starting before A
            // stops makes it 2 with no event.
            if (startedCount == 1 && !sHasStarted) {
                BaseApplication.this.onForegroundChanged(true);
                sHasStarted = true;
                sPendingLaunch = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // Continuing the example, A stopping leaves 1; only B stopping reaches 0 and reports
            // background.
            if (startedCount == 0 && sHasStarted) {
                BaseApplication.this.onForegroundChanged(false);
                sHasStarted = false;
            }
        }
    };
}
