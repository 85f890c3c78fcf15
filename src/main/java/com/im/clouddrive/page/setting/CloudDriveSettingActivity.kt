/*
 * Shows the cloud drive settings screen: a storage usage label and progress bar, plus a passcode
 * switch. Usage is drawn first from the saved TOTAL_SPACE and CURRENT_SPACE values, then redrawn
 * whenever the view model's progressLiveData emits. The switch state is saved in drive preferences
 * and recomputed on each resume.
 */
package com.im.clouddrive.page.setting

import android.annotation.SuppressLint
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.im.R
import com.im.clouddrive.page.CloudDriveBaseActivity
import com.im.common.activity.DefaultTitleBarBuilder
import com.im.common.activity.TitleBarBuilder
import com.im.common.widget.MNewUISwitchButton
import com.im.setting.screenlock.LockManager
import com.im.setting.screenlock.ScreenLockEnableActivity
import app.drive.getDrivePrefs
import app.drive.formatSize
import app.drive.putCloudDriveSP
import kotlin.Pair
import kotlin.math.round

class CloudDriveSettingActivity : CloudDriveBaseActivity<CloudDriveSettingViewModel>() {

    override fun getLayoutId() = R.layout.activity_cloud_drive_setting

    override fun createViewModel() = ViewModelProvider(this).get(CloudDriveSettingViewModel::class.java)

    override fun bindViewModel() {
        super.bindViewModel()
        // Each pair carries current space first and total space second.
        viewModel.progressLiveData.observe(this) {
            handleSpaceUpdate(it)
        }
    }

    override fun initView() {
        setupToolbar()
        findViewById<MNewUISwitchButton>(R.id.passcode_switch)
            .setChangedListener { view, isChecked -> onPasscodeSwitchChanged(view, isChecked) }
        updateSpaceUsage(getDrivePrefs().getLong("TOTAL_SPACE", 0), getDrivePrefs().getLong("CURRENT_SPACE", 0))
    }

    override fun onResume() {
        super.onResume()
        // On only when a screen lock exists and the saved flag is true, so if the lock setup ends
        // without a lock, the switch shows off on return.
        findViewById<MNewUISwitchButton>(R.id.passcode_switch).isChecked = LockManager.isLockEnabled() &&
                getDrivePrefs().getBoolean("PASSCODE_SWITCH_KEY", false)
    }

    private fun setupToolbar() {
        val builder: TitleBarBuilder = DefaultTitleBarBuilder()
        builder.titleRes = com.im.R.string.drive_setting
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder)
    }

    private fun onPasscodeSwitchChanged(view: View, isChecked: Boolean) {
        // Turning the switch on without a screen lock opens lock setup; the flag below is saved
        // either way.
        if (isChecked && !LockManager.isLockEnabled()) {
            ScreenLockEnableActivity.launch(this)
        }
        putCloudDriveSP {
            putBoolean("PASSCODE_SWITCH_KEY", isChecked)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSpaceUsage(totalSpace: Long, currentSpace: Long) {
        findViewById<TextView>(R.id.drive_setting_space_content).text = "${formatSize(currentSpace)}/${formatSize(totalSpace)}"
        // Scaled to the bar's max: 512 used of 2048 with max 100 gives round(0.25 * 100) = 25.
        // With both values 0, as from the defaults, 0/0 is NaN, which toInt turns into 0.
        findViewById<ProgressBar>(R.id.drive_storage_progress).setProgress(
                round(1.0f * currentSpace / totalSpace * findViewById<ProgressBar>(R.id.drive_storage_progress).max).toInt()
        )
    }

    private fun handleSpaceUpdate(pair: Pair<Long, Long>) {
        val currentSpace = pair.first
        val totalSpace = pair.second
        // Arguments go total first, the reverse of the pair's order.
        updateSpaceUsage(totalSpace, currentSpace)
    }

}
