/*
 * Shows a tone picker in a bare RecyclerView whose rows come from createAdapters, joined into one
 * ConcatAdapter when the view is created. Each time the view is created, a background task builds
 * the tone list and posts it to the main thread, where it fills the single-select adapter and then
 * runs the loaded callback. The setting type is copied when a load starts, so it has to be set
 * before the view is created to affect that list. A pick travels from the adapter's item listener
 * to the chosen callback.
 */
package com.im.setting.notification.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.common.ktx.runTask
import com.im.main.CurrentUser
import com.im.setting.notification.AppRingtoneManager
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import com.im.setting.notification.widget.SingleSelectSettingListAdapter

/**
 * A list of the tones one setting type can use: its default, none, the account's custom tones and
 * the system notification tones. Subclasses put their own rows ahead of it through
 * [createAdapters].
 */
open class CustomRingtoneFragment : Fragment() {

    /**
     * Stays PrivateDefault until setSettingType is called.
     */
    private var settingType: RowNotificationSetting.Type = RowNotificationSetting.Type.PrivateDefault
    /**
     * Set in onViewCreated and cleared in onDestroyView. While it is null, the main-thread part of
     * a load knows the view is gone.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The running load. It is cancelled when a new load starts and in onDestroy.
     */
    private var loadJob: TaskRunner.TaskCallback? = null
    /**
     * Runs with the fragment as receiver, after the rows are set, so applyRingtone can mark a
     * stored tone.
     */
    private var ringtoneLoadedAction: (CustomRingtoneFragment.() -> Unit)? = null
    private var ringtoneChosenAction: ((AppRingtone) -> Unit)? = null

    /**
     * Built on first use, whether that is createAdapters or a selection call. The single instance
     * lives as long as the fragment, so a recreated view reuses it.
     */
    private val ringtoneAdapter: SingleSelectSettingListAdapter<AppRingtone> by lazy {
        SingleSelectSettingListAdapter<AppRingtone>(
            Config(topHintRes = R.string.setting_sound, topGapRequired = true)
        ).apply {
            itemListener = object : SettingItemListener<AppRingtone> {
                override fun onValueSelected(value: AppRingtone, entity: SettingListItem.Entity<AppRingtone>) {
                    // If no chosen callback is set, picks are ignored.
                    ringtoneChosenAction?.invoke(value)
                }
            }
        }
    }

    fun settingType(): RowNotificationSetting.Type = settingType

    fun setSettingType(type: RowNotificationSetting.Type) {
        settingType = type
    }

    /**
     * Throws if called before onViewCreated or after onDestroyView.
     */
    fun recyclerView(): RecyclerView = recyclerView!!

    /**
     * Runs once the tones are listed, so a stored tone can be marked with [applyRingtone].
     */
    fun onRingtoneLoaded(action: CustomRingtoneFragment.() -> Unit) {
        ringtoneLoadedAction = action
    }

    /**
     * Runs whenever the user picks a tone.
     */
    fun onRingtoneChosen(action: (AppRingtone) -> Unit) {
        ringtoneChosenAction = action
    }

    fun applyRingtone(ringtone: AppRingtone) {
        ringtoneAdapter.setSelection(ringtone)
    }

    fun currentRingtone(): AppRingtone? = ringtoneAdapter.selection

    /**
     * The array is spread into one ConcatAdapter, so the rows appear in array order. An override
     * that lists its own adapters first puts them above the tones.
     */
    open fun createAdapters(): Array<out RecyclerView.Adapter<out RecyclerView.ViewHolder>> = arrayOf(ringtoneAdapter)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment has no layout file. onViewCreated casts this view back to RecyclerView, so
        // an override of onCreateView must also return one.
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as RecyclerView
        recyclerView = list
        list.layoutManager = LinearLayoutManager(requireContext())
        // createAdapters runs again for every new view.
        list.adapter = ConcatAdapter(*createAdapters())
        loadRingtones()
    }

    private fun loadRingtones() {
        // The type and user id are read on the main thread before the task starts. A later
        // setSettingType call does not change a load that is already running.
        val type = settingType
        val uid = CurrentUser.getUserId()
        // Only the latest load may deliver rows, so an older list cannot arrive after a newer one.
        loadJob?.cancel()
        loadJob = runTask {
            // System tones are read from the device on this worker thread.
            val tones = ArrayList<AppRingtone>(AppRingtoneManager.getInstanceForUid(uid).getAllCustomTones())
            // Custom tones come first and the tones for the setting type follow. That order is the
            // row order.
            tones.addAll(AppRingtoneManager.getRingtones(type))
            ApplicationUtil.runOnMain {
                // If the view was destroyed while the task ran, the rows are dropped and the
                // loaded callback does not run.
                if (recyclerView == null) return@runOnMain
                // Each tone's title becomes the row label, and the tone itself is the row's value.
                ringtoneAdapter.setEntities(tones.map { SettingListItem.Entity(it.title, it) })
                ringtoneLoadedAction?.invoke(this@CustomRingtoneFragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing this reference is what the check in loadRingtones relies on.
        recyclerView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // A load is cancelled only here, not in onDestroyView. A result that arrives between the
        // two is dropped by the null check instead.
        loadJob?.cancel()
        loadJob = null
    }
}
