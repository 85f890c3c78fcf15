/*
 * Hosts the appearance settings screen as a single SettingAppearanceFragment keyed to the current
 * user id. start opens it for a result and chooses the V27 subclass when
 * AppearanceManager.isSdkInRange holds. launchFragment swaps in a fresh fragment and can run a
 * callback once the swap is committed, and subclasses call it again to rebuild the screen.
 * finishWithNightMode reports a night-mode change back to the caller through the result intent.
 */
package com.im.setting.appearance.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.im.R
import com.im.common.ktx.configureToolBar
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.appearance.AppearanceManager
import com.im.setting.manager.SettingManager
import com.im.setting.search.ViewIdSearchableSettingsActivity
import com.lorrotor.utilities.TranslucentUtils
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class SettingAppearanceActivity : ViewIdSearchableSettingsActivity() {

    companion object {

        @JvmField
        val activityRequestCode = SettingAppearanceActivity::class.java.hashCode()

        @JvmStatic
        fun start(activity: Activity) {
            val activityClass =
                if (AppearanceManager.isSdkInRange) SettingAppearanceActivityV27::class.java
                else SettingAppearanceActivity::class.java
            activity.startActivityForResult(
                Intent(
                    activity,
                    activityClass
                ).apply {
                    putExtra("from", 1)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                },
                activityRequestCode
            )
        }
    }

    private var currentFragment: Fragment? = null

    override fun attachBaseContext(newBase: Context?) {
        setTextConfigType(-1)
        super.attachBaseContext(newBase)
    }

    override fun useEnterAnim(): Boolean {
        return false
    }

    override fun getScrollContainer(): ViewGroup =
        findViewById(R.id.appearanceRoot)

    open fun finishWithNightMode(isNightMode: Boolean) {
        with(SettingManager.getInstance(timestamp)) {
            // Nothing happens when the current dark-mode state already matches the request.
            // Otherwise the activity leaves translucent mode and finishes with RESULT_OK, carrying
            // the new value under "night_model".
            if (isDarkMode(resources) == isNightMode) return
            TranslucentUtils.convertActivityFromTranslucent(this@SettingAppearanceActivity)
            setResult(Activity.RESULT_OK, Intent().apply { putExtra("night_model", isNightMode) })
            finish()
        }
    }

    open fun applyNightMode(isNightMode: Boolean) {
        AppearanceManager.getInstance(timestamp)
            .setFollowSystemNightMode(isNightMode, resources)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_appearance)
        configureToolBar(R.string.setting_appearance)
        launchFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super so it acts on the state super has just written into outState.
        AppearanceHelper.removeFragmentState(outState)
    }

    protected fun launchFragment(doOnCommit: ((SettingAppearanceFragment) -> Unit)? = null) {
        // The transaction is committed with commitAllowingStateLoss, so calling this after state
        // has been saved does not throw.
        supportFragmentManager.beginTransaction().apply {
            // The previous fragment, if any, is removed in the same transaction that adds the new
            // one, so the container holds only one fragment from this method.
            currentFragment?.let { remove(it) }
            SettingAppearanceFragment().apply {
                Bundle().apply {
                    // The fragment receives the user id under "key".
                    putLong("key", timestamp)
                    arguments = this
                }
                currentFragment = this
            }.also { add(com.zenlenix.R.id.container, it) }
            // runOnCommit runs the callback only after the transaction commits, so the callback
            // sees the newly added fragment.
            if (doOnCommit != null) runOnCommit {
                doOnCommit(currentFragment as SettingAppearanceFragment)
            }
        }
            .run { commitAllowingStateLoss() }
    }

    /**
     * Initialized at construction, so it is already set when onCreate and launchFragment read it.
     */
    protected val timestamp: Long = CurrentUser.getUserId()
}
