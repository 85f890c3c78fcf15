/*
 * Drives the appearance settings screen for one account by binding its SettingManager and
 * AppearanceManager into a data-bound layout, with a live chat preview. Clicks and preset picks
 * launch editor activities through result launchers registered in onCreate. An OK result refreshes
 * only the affected parts: the swatches, the preview, the font scaling or the text-size title. App
 * icon changes go through a confirmation dialog that is reused, and a refusal or cancel rebinds
 * the selector to the icon currently in effect.
 */
package com.im.setting.appearance.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.databinding.FragmentSettingAppearanceBinding
import com.im.main.CurrentUser
import com.im.setting.SettingPowerSavingActivity
import com.im.setting.appearance.AppIcon
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ColorThemeBean
import com.im.setting.appearance.widget.AppIconSelector
import com.im.setting.appearance.widget.ColorPresetsPicker
import com.im.setting.manager.SettingManager

class SettingAppearanceFragment : Fragment() {
    private lateinit var binding: FragmentSettingAppearanceBinding
    private lateinit var editColorTheme: ActivityResultLauncher<Intent>
    private lateinit var editChatBackground: ActivityResultLauncher<Intent>
    private lateinit var editTextSize: ActivityResultLauncher<Intent>
    private lateinit var editMessageCorners: ActivityResultLauncher<Intent>

    /**
     * The account comes from the "key" argument and falls back to the current user only when there
     * are no arguments at all; a Bundle without "key" yields 0.
     */
    private val accountId: Long by lazy { arguments?.getLong("key") ?: CurrentUser.getUserId() }
    /**
     * Created on the first icon change and reused after that; onDestroy dismisses it.
     */
    private var confirmIconDialog: AppIconDialog? = null

    /**
     * These ids are passed with the text scale to AppearanceHelper.applyFontScale in
     * applyAppearance, and they mix ids from two resource classes.
     */
    private val viewIds = intArrayOf(
        R.id.fakeChatView,
        com.dorlalor.im.R.id.toolbar,
        R.id.dayNightModeGroup,
        R.id.boxStyleGroup,
        R.id.appIconGroup
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launchers are registered in onCreate because AndroidX requires registration before the
        // fragment starts; every callback ignores results other than RESULT_OK.
        editColorTheme = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            binding.colorPresetsPicker.rebuildSwatches()
            refreshFakeChat()
        }

        editChatBackground = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            binding.previewContainer.applyBackground(accountId)
        }

        editTextSize = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // The flag defaults to 1 when the extra is missing. Bits 1 or 4 re-apply the preview,
            // and any value other than 1 re-applies font scaling without height. For example, 1
            // updates only the preview, 2 only the scaling, and 5 both. The event is posted and
            // the title refreshed whatever the flag is.
            it.data?.let { data ->
                val flag = data.getIntExtra(
                    "textSizeUpdateFlag",
                    1
                )
                AppEventPoster.postNamedEvent(
                    accountId,
                    "SET-FONT-SIZE-MAIN",
                    true
                )
                if ((flag and 1) > 0 || (flag and 4) > 0)
                    binding.previewContainer.applyChatAppearance()
                if (flag != 1)
                    applyAppearance(false)
                binding.title = getTextSizeDescription()
            }
        }

        editMessageCorners = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            binding.previewContainer.applyChatAppearance()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated with the fragment's own layoutInflater and is not attached to the
        // container; the fragment attaches the returned root.
        binding = FragmentSettingAppearanceBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmIconDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.apply {
            // Lets LiveData-backed binding expressions follow the view lifecycle rather than the
            // fragment's.
            lifecycleOwner = viewLifecycleOwner
            val settingManager = SettingManager.getInstance(accountId)
            // The day or night choice is preselected from the dark-mode state resolved against the
            // current resources.
            bubbleRadioGroup.check(
                if (settingManager.isDarkMode(resources)) R.id.nightType
                else R.id.dayType
            )
            setSettingManager(settingManager)
            setAppearanceManager(AppearanceManager.getInstance(accountId))
            fragment = this@SettingAppearanceFragment
            // Debounces repeated taps and forwards only non-null views to onClick.
            listener = object : DebouncedClickListener<Any>() {
                override fun onSafeClick(v: View?) {
                    if (v != null)
                        this@SettingAppearanceFragment.onClick(v)
                }
            }
            colorPresetsPicker.onColorPresetPickListener = object : ColorPresetsPicker.OnColorPresetPickListener {

                // A picked preset opens the color editor with the preset as the "data" extra,
                // while a selected preset is applied at once without the editor.
                override fun onPresetPicked(preset: ColorThemeBean) {
                    // Skips launching once the fragment is detached.
                    if (isDetached) return
                    editColorTheme.launchActivity(SettingColorThemeActivity::class.java) {
                        it.putExtra("data", preset)
                    }
                }

                override fun onPresetSelected(preset: ColorThemeBean) {
                    AppearanceManager.getInstance(accountId).applyColorTheme(preset)
                    previewContainer.applyChatAppearance(accountId, false)
                }

                override fun onCustomColorRequested() {
                    if (isDetached) return
                    editColorTheme.launchActivity(SettingColorThemeActivity::class.java)
                }
            }

            // Set after the listener so that the picker knows which account's themes it serves.
            colorPresetsPicker.accountId = accountId
        }

        // Initial fill: preview and reset/export visibility, then the title, then font scaling
        // with heights applied.
        refreshFakeChat()
        binding.title = getTextSizeDescription()
        applyAppearance(true)
    }

    fun openSlidingOperation() {
        if (isDetached) return
        SettingChatSlidingOperationActivity.launch(requireContext())
    }

    /**
     * Does nothing if the host activity is not a SettingAppearanceActivity.
     */
    fun setActivityOption(flag: Boolean) {
        if (isDetached) return
        (requireActivity() as? SettingAppearanceActivity)?.finishWithNightMode(flag)
    }

    fun setActivityNightMode(flag: Boolean) {
        if (isDetached) return
        (requireActivity() as? SettingAppearanceActivity)?.applyNightMode(flag)
    }

    /**
     * Reads the global effective icon, not a per-account instance.
     */
    fun currentAppIcon(): AppIcon = AppearanceManager.effectiveAppIcon

    fun openPowerSaving() {
        if (isDetached) return
        SettingPowerSavingActivity.start(requireActivity())
    }

    fun setAppearanceFlag(flag: Boolean) {
        // Toggles bubble mode, then refreshes the preview and the reset/export visibility that
        // depends on it.
        AppearanceManager.getInstance(accountId).setBubbleMode(flag)
        refreshFakeChat()
    }

    fun selectAppIcon(newIcon: AppIcon) {
        // Acts only when the new icon's button is now checked and differs from the current icon,
        // so uncheck events and re-picking the same icon are ignored. On confirm with true the
        // icon is set; a false confirm or a cancel rebinds the selector, which reverts the check.
        val newSelection = binding.root.findViewById<CompoundButton>(newIcon.id)?.isChecked == true
        if (!isDetached && newSelection && newIcon != currentAppIcon()) {
            if (confirmIconDialog == null) {
                confirmIconDialog = AppIconDialog(
                    context = requireContext(),
                    onConfirm = { flag, dialog, appIcon ->
                        dialog.dismiss()
                        if (flag) AppearanceManager.setAppIcon(appIcon)
                        else refreshAppIconSelector()
                    }).apply { setOnCancelListener { refreshAppIconSelector() } }
            }
            confirmIconDialog!!.showIcon(newIcon)
        }
    }

    fun refreshFakeChat() {
        binding.previewContainer.applyChatAppearance()
        // Despite its name, this holds VISIBLE in bubble mode, so reset and export show only when
        // bubble mode is on.
        val gone = if (!AppearanceManager.getInstance(accountId).isBubbleMode()) View.GONE else View.VISIBLE
        binding.resetClickable.visibility = gone
        binding.exportClickable.visibility = gone
    }

    private fun onClick(v: View) {
        if (isDetached) return
        // Ids other than these three are ignored.
        when (v.id) {
            R.id.ll_btn_chat_bg -> {
                editChatBackground.launchActivity(SettingChatBackgroundActivity2::class.java)
            }

            R.id.settingTextSize -> {
                editTextSize.launchActivity(AppearanceTextSizeActivity::class.java)
            }

            R.id.settingMessageCorners -> {
                editMessageCorners.launchActivity(AppearanceMessageCornersActivity::class.java)
            }

            else -> {}
        }
    }

    private fun applyAppearance(applyHeight: Boolean) {
        // The scale is applied to the whole root, limited by viewIds; applyHeight is true only on
        // the first layout.
        val scale = AppearanceManager.getInstance(accountId).getTextScale(1)
        with(AppearanceHelper) { binding.root.applyFontScale(scale, viewIds, applyHeight) }
    }

    private fun getTextSizeDescription(): String {
        val chatAppearance = AppearanceManager.getInstance(accountId).createAppAppearance()
        val listTextSize = chatAppearance.rawListTextSize
        val chatTextSize = chatAppearance.rawChatTextSize
        // Follow-system wins; otherwise equal sizes give the single-value string, and different
        // sizes give chat then list, e.g. 16 and 14 fill the two-value string in that order.
        val desc = when {
            chatAppearance.textSizeFollowSystem -> getString(R.string.setting_system)
            chatTextSize == listTextSize -> getString(
                R.string.nt_user_text_size_config_description_same,
                chatTextSize
            )
            else -> getString(
                R.string.nt_user_text_size_config_description,
                chatTextSize,
                listTextSize
            )
        }
        return desc
    }

    private fun refreshAppIconSelector() {
        // Restores the selector to the icon in effect after the dialog is refused or cancelled.
        AppIconSelector.bindSelectedAppIcon(binding.appIconSelector, currentAppIcon())
    }
}
