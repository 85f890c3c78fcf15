/*
 * Shows the power-saving settings, binding the layout to a PowerSavingViewModel. The switch is
 * kept in step with the power-saving state through an event observer tied to this activity's
 * lifecycle, and the model's cached per-flag switches are dropped when the activity is destroyed.
 */
package com.im.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.setupToolBarTitle
import com.im.databinding.ActivitySettingPowerSaverBinding
import com.im.setting.manager.Performance

class SettingPowerSavingActivity : BaseUI() {
    companion object {
        @JvmStatic
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, SettingPowerSavingActivity::class.java))
        }
    }

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        setUseAppearance(true)
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findViewCached(id: Int): View? {
        // The non-local return means a missing view gives null and is not cached.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    private lateinit var binding: ActivitySettingPowerSaverBinding

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivitySettingPowerSaverBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolBarTitle(this, R.string.set_power_saving)
        binding.lifecycleOwner = this
        // Obtained through ViewModelProvider, so the same model, and its cache, is reused across
        // configuration changes.
        val model = ViewModelProvider(this)[PowerSavingViewModel::class.java]
        binding.viewModel = model
        // Keep the switch in sync when power saving is toggled elsewhere
        val event = EventActionManager.Observer(Long.MIN_VALUE)
            .addHandler("POWER_SAVING_STATE_CHANGED", object : EventHandler(true) {
                override fun handle(event: EventActionManager.Event?) {
                    // Setting enabled also makes each cached flag switch re-read its state,
                    // because those switches depend on enabled.
                    binding.viewModel?.enabled?.set(Performance.PowerSaving.isActive())
                }
            })
        // Ties the observer to this activity's lifecycle instead of registering it permanently.
        EventCompat.bindToLifecycle(event, lifecycle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ViewModel may outlive this activity, so its cached switches are cleared here, and
        // settingOf rebuilds them on the next lookup.
        binding.viewModel?.clearSettingCache()
    }
}
