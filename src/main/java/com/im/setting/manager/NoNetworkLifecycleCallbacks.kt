/*
 * Watches every activity in the app and, when one starts, may cover it with
 * NoNetworkConnectionActivity. register must be called with the Application before any callbacks
 * arrive. After that, only onActivityStarted does real work; the other callbacks only log.
 * checkNoNetwork reads and clears MyApplication.userActive, so only the first BaseUI start after
 * that flag is set counts as a return to the foreground. It then checks the logged-in user's
 * SettingManager setting and NetworkUtils, and launches the blocking screen only when use without
 * internet is prohibited and no network is available.
 */
package com.im.setting.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NetworkUtils
import com.im.common.activity.BaseUI
import com.im.main.CurrentUser
import com.im.main.MyApplication
import com.im.setting.NoNetworkConnectionActivity

object NoNetworkLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    @JvmStatic
    fun register(context: Application) {
        context.registerActivityLifecycleCallbacks(this)
    }

    private fun checkNoNetwork(activity: Activity) {
        // The blocking screen is skipped, so its own start never triggers another launch of
        // itself.
        if (activity is NoNetworkConnectionActivity) {
            return
        }
        if (activity !is BaseUI) {
            return
        }
        // The flag is consumed before the login check. It is cleared even for logged-out users,
        // and the next BaseUI start sees false unless something sets it again.
        val isChangedToForeground = MyApplication.userActive
        MyApplication.userActive = false
        if (!CurrentUser.isLoggedIn()) {
            return
        }
        val settingManager = SettingManager.getInstance(CurrentUser.getUserId())
        if (!settingManager.isProhibitedWithoutInternet() || NetworkUtils.isAvailable()) {
            return
        }
        LogUtils.verbose("BF110", "is app changed to foreground? $isChangedToForeground," +
                " prohibiting from use? ${NoNetworkConnectionActivity.isLaunched}")
        // Launch when the app just came to the foreground, or while
        // NoNetworkConnectionActivity.isLaunched is true. In the second case, each further BaseUI
        // start is covered again.
        if (isChangedToForeground || NoNetworkConnectionActivity.isLaunched) {
            NoNetworkConnectionActivity.launch(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        LogUtils.verbose("BF110", "onActivityStarted: ${activity::class.java.simpleName}")
        checkNoNetwork(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogUtils.verbose("BF110", "onActivityCreated: ${activity::class.java.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtils.verbose("BF110", "onActivityResumed: ${activity::class.java.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtils.verbose("BF110", "onActivityPaused: ${activity::class.java.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtils.verbose("BF110", "onActivityStopped: ${activity::class.java.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LogUtils.verbose("BF110", "onActivitySaveInstanceState: ${activity::class.java.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtils.verbose("BF110", "onActivityDestroyed: ${activity::class.java.simpleName}")
    }
}
