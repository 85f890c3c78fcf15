/*
 * Lets the user choose the chat and conversation-list text sizes and whether text follows the
 * system font setting, previewing each change before saving it. A segmented control picks which of
 * the two sizes the seek bar edits. The view model keeps an editable copy of the settings read
 * from AppearanceManager, and each edit publishes a new AppAppearance. The activity pushes that
 * into a fake chat preview and a list of sample conversations, skipping a view when its cached
 * font scale has not changed. Confirming from the toolbar saves only the changed fields and
 * returns a bitmask of what changed as the activity result.
 */
package com.im.setting.appearance.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.common.ktx.getDimenPixelSize
import com.im.common.widget.segment.Segmenter
import com.im.common.ktx.nearestIndex
import com.im.databinding.ActivityAppearanceTextSizeBinding
import com.im.databinding.ItemAppearanceTextSizeBinding
import com.im.main.CurrentUser
import com.im.setting.appearance.AppAppearance
import com.im.setting.appearance.AppearanceDefaults
import com.im.setting.appearance.AppearanceHelper
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.widget.preview.FakeMessageContainer

class AppearanceTextSizeActivity : BaseUI() {

    companion object {
        /**
         * Result extra key; its value is an OR of the FLAG_* bits below, or 0 when nothing
         * changed.
         */
        const val EXTRA_TEXT_SIZE_UPDATE_FLAG = "textSizeUpdateFlag"

        /**
         * Each flag is a separate bit so they combine with or; for example a chat size change plus
         * a follow-system change gives 1 or 4 = 5.
         */
        const val FLAG_CHAT_SIZE = 1
        const val FLAG_LIST_SIZE = 1 shl 1
        const val FLAG_FOLLOW_SYSTEM = 1 shl 2

        @JvmStatic
        fun onTabSelected(activity: AppearanceTextSizeActivity, item: Segmenter.SegmentItem) {
            activity.vm.selectTab(if (item.position == 0) 0 else 1)
        }

        /**
         * Progress values are indexes into AppearanceDefaults.fontSizes, not sizes, so an index
         * outside that list throws.
         */
        private fun TextSizeViewModel.TextSizeSettings.chatSizeOf() =
            AppearanceDefaults.fontSizes[this.chatRawSizeProgress]
        private fun TextSizeViewModel.TextSizeSettings.listSizeOf() =
            AppearanceDefaults.fontSizes[this.listRawSizeProgress]

        /**
         * Starts from defaultFontConfig and replaces only the list size, chat size and
         * follow-system flag, so every other field of the preview comes from the defaults.
         */
        fun TextSizeViewModel.TextSizeSettings.toAppearance() =
            AppearanceDefaults.defaultFontConfig.copy(
                rawListTextSize = listSizeOf(),
                rawChatTextSize = chatSizeOf(),
                textSizeFollowSystem = followSystem
            )

        /**
         * Four fixed rows: the first is pinned and read, the second has one unread message, the
         * third is a group row with a sender and an at-mention, and the fourth has the
         * self-destruct icon; the times are fixed strings.
         */
        fun buildSamples(context: Context): List<TextSizeViewModel.FakeConversationSample> = listOf(
            TextSizeViewModel.FakeConversationSample(
                context.getString(R.string.nt_appearance_text_size_sample_name_01),
                context.getString(R.string.setting_chatList_message_01),
                "13:02",
                isPinned = true,
                isRead = true
            ),
            TextSizeViewModel.FakeConversationSample(
                context.getString(R.string.nt_appearance_text_size_sample_name_02),
                context.getString(R.string.setting_chatList_message_02),
                "14:01",
                unreadCount = 1
            ),
            TextSizeViewModel.FakeConversationSample(
                context.getString(R.string.nt_appearance_text_size_sample_name_03),
                context.getString(R.string.setting_chatList_message_03),
                "13:53",
                isAt = true,
                sender = context.getString(R.string.nt_appearance_text_size_sample_sender),
                nameDrawStart = R.drawable.group_icon
            ),
            TextSizeViewModel.FakeConversationSample(
                context.getString(R.string.nt_appearance_text_size_sample_name_04),
                context.getString(R.string.str_conversation_self_destruct_msg),
                "13:50",
                nameDrawStart = R.drawable.self_des
            )
        )

    }

    /**
     * Lazy, so the view is looked up only after setContentView has run.
     */
    private val chatPreview: FakeMessageContainer by lazy { findViewById(R.id.preview) }

    override fun attachBaseContext(newBase: Context?) {
        // Called before super.attachBaseContext so the setting is in place when the base context
        // is attached.
        setTextConfigType(-1)
        super.attachBaseContext(newBase)
    }

    private lateinit var vm: TextSizeViewModel
    private lateinit var binding: ActivityAppearanceTextSizeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppearanceTextSizeBinding.inflateDefault(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this
        configureToolBar(
            R.string.setting_text_size, callBack = this::confirmSet
        )
        // The seek bar steps are the same fontSizes list that the stored progress indexes point
        // into.
        binding.seekBar.setProgressValues(AppearanceDefaults.fontSizes)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AppearanceTextSizeActivity)
            // With no item animator, rows that are rebound on every size change are redrawn
            // directly instead of cross-fading.
            itemAnimator = null
        }
        binding.segmenter.setOnSegmentSelectedListener(object : Segmenter.OnSegmentSelectedListener {
            override fun onSegmentUnselected(it: Segmenter.SegmentItem) {}

            override fun onSegmentSelected(it: Segmenter.SegmentItem) {
                vm.selectTab(if (it.position == 0) 0 else 1)
            }
        })
        val userId = CurrentUser.getUserId()
        // The factory ignores modelClass, and the key is the user id, so each user gets a separate
        // TextSizeViewModel.
        vm = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return TextSizeViewModel(userId) as T
            }
        })[userId.toString(), TextSizeViewModel::class.java]
        // The adapter is created only on the first emission, using that appearance's list size; it
        // exists before applyListPreview runs, so even the first call reaches updateAppearance.
        vm.appearance.observe(this) {
            binding.recyclerView.apply {
                if (adapter == null) adapter = SampleAdapter(this@AppearanceTextSizeActivity, it.rawListTextSize)
            }
            applyListPreview(it)
            applyChatPreview(it)
        }
        chatPreview.applyBackground(userId)
        binding.setTextSizeModel(vm)
    }

    private fun confirmSet() {
        val flag = vm.saveSettings()
        // A flag of 0 gives RESULT_CANCELED, but the extra is attached in both cases.
        setResult(if (flag == 0) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            Intent().apply { putExtra(EXTRA_TEXT_SIZE_UPDATE_FLAG, flag) })
        finish()
        // Called after finish with zero animations, so the screen closes without a transition.
        overridePendingTransition(0, 0)
    }

    /**
     * The last applied scale is kept in a view tag; -1 means nothing has been stored yet, so the
     * first comparison fails unless the computed scale is itself -1.
     */
    private fun View.getCachedFontScale() = getTag(R.id.extraViewTag1) as? Float ?: -1F
    private fun View.setCachedFontScale(value: Float) = setTag(R.id.extraViewTag1, value)

    private fun applyChatPreview(appearance: AppAppearance) {
        val fontScale = AppearanceManager.computeFontScale(appearance.textSizeFollowSystem, appearance.rawChatTextSize)
        chatPreview.apply {
            // Only the font scale is compared, so an appearance change that yields the same scale
            // is not reapplied.
            if (getCachedFontScale() == fontScale) return@apply
            setCachedFontScale(fontScale)
            applyAppearance(appearance)
        }
    }

    private fun applyListPreview(appearance: AppAppearance) {
        val fontScale = AppearanceManager.computeFontScale(appearance.textSizeFollowSystem, appearance.rawListTextSize)
        binding.recyclerView.apply {
            if (getCachedFontScale() == fontScale) return@apply
            setCachedFontScale(fontScale)
            (adapter as? SampleAdapter)?.updateAppearance(appearance, fontScale)
        }
    }

    class TextSizeViewModel(userId: Long) : ViewModel() {

        private val manager = AppearanceManager.getInstance(userId)

        data class TextSizeSettings(
            var chatRawSizeProgress: Int,
            var listRawSizeProgress: Int,
            var followSystem: Boolean
        )

        /**
         * 0 selects the chat size and 1 selects the list size; other values make updateSize ignore
         * input.
         */
        private val _selectedTab = MutableLiveData(0)
        val selectedTab: LiveData<Int> get() = _selectedTab
        fun selectTab(value: Int) {
            _selectedTab.value = value
            // Moves the seek bar to the stored index of the newly selected size; an unknown tab
            // gives 0.
            _progress.value = when (value) {
                1 -> settings.listRawSizeProgress
                0 -> settings.chatRawSizeProgress
                else -> 0
            }
        }

        /**
         * Stored sizes are snapped to the nearest entry in fontSizes, so a value that is not in
         * the list still maps to a seek bar step.
         */
        private val initialSettings = TextSizeSettings(
            chatRawSizeProgress = AppearanceDefaults.fontSizes.nearestIndex(manager.getTextSizeValue(AppearanceManager.TEXT_TYPE_CHAT)),
            listRawSizeProgress = AppearanceDefaults.fontSizes.nearestIndex(manager.getTextSizeValue(AppearanceManager.TEXT_TYPE_LIST)),
            followSystem = manager.isFontModeEnabled()
        )
        /**
         * A copy, so edits never touch initialSettings; all its fields are primitives, so the two
         * are independent. It must be declared before _progress, which reads it.
         */
        private val settings = initialSettings.copy()

        // Persists the changed values and returns a mask of FLAG_* bits for what changed.
        fun saveSettings(): Int {
            // Data class equality compares all three fields, so an edit that is reverted counts as
            // no change.
            if (settings == initialSettings) return 0
            var result = 0
            if (settings.chatRawSizeProgress != initialSettings.chatRawSizeProgress) {
                result = result or FLAG_CHAT_SIZE
                manager.setTextSize(AppearanceManager.TEXT_TYPE_CHAT, settings.chatSizeOf())
            }
            if (settings.listRawSizeProgress != initialSettings.listRawSizeProgress) {
                result = result or FLAG_LIST_SIZE
                manager.setTextSize(AppearanceManager.TEXT_TYPE_LIST, settings.listSizeOf())
            }
            if (settings.followSystem != initialSettings.followSystem) {
                result = result or FLAG_FOLLOW_SYSTEM
                manager.setFontMode(isFontMode = settings.followSystem)
            }
            return result
        }

        /**
         * The first value comes from the manager's full stored appearance; later values are
         * rebuilt from defaults by toAppearance.
         */
        private val _appearance = MutableLiveData(manager.createAppAppearance())
        val appearance: LiveData<AppAppearance> get() = _appearance
        /**
         * Starts at the chat progress to match the initial tab 0.
         */
        private val _progress = MutableLiveData(settings.chatRawSizeProgress)
        val progress: LiveData<Int> get() = _progress

        fun updateSize(progress: Int, fromUser: Boolean) {
            // Ignores changes not made by the user, such as the seek bar being moved when the tab
            // changes.
            if (!fromUser) return
            // Writes the value for the selected tab; an unchanged value returns without
            // publishing.
            when (_selectedTab.value) {
                0 -> {
                    if (settings.chatRawSizeProgress == progress) return
                    settings.chatRawSizeProgress = progress
                }
                1 -> {
                    if (settings.listRawSizeProgress == progress) return
                    settings.listRawSizeProgress = progress
                }
                else -> return
            }
            _appearance.value = settings.toAppearance()
        }

        fun setFollowSystem(followSystem: Boolean) {
            // Always publishes, even if the value is unchanged.
            settings.followSystem = followSystem
            _appearance.value = settings.toAppearance()
        }

        data class FakeConversationSample(
            val name: String,
            val content: String,
            val time: String,
            val isAt: Boolean = false,
            val isPinned: Boolean = false,
            val isRead: Boolean = false,
            val unreadCount: Int = 0,
            val sender: String? = null,
            @DrawableRes val nameDrawStart: Int = 0
        )

    }

    private class SampleAdapter(private val context: Context, initialListTextSize: Int) : RecyclerView.Adapter<SampleAdapter.SampleViewHolder>() {

        class SampleViewHolder(val binding: ItemAppearanceTextSizeBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The size must be one of fontSizes; otherwise indexOf returns -1 and the lookup in
         * sizeDimenIds throws.
         */
        private fun Int.listSizeRes(): Int {
            val index = AppearanceDefaults.fontSizes.indexOf(this)
            return AppearanceDefaults.sizeDimenIds[index]
        }

        private var scale = 1F
        /**
         * The dimension resource for the current list size, replaced on each updateAppearance.
         */
        @DimenRes
        private var textSizeRes: Int = initialListTextSize.listSizeRes()

        private fun getSampleBackground() = ContextCompat.getColor(context, R.color.color_day_night_f5)

        fun updateAppearance(
            appearance: AppAppearance,
            fontScale: Float
        ) {
            scale = fontScale
            textSizeRes = appearance.rawListTextSize.listSizeRes()
            // Rebinds every row so that each one picks up the new scale and size.
            notifyItemRangeChanged(0, itemCount)
        }

        override fun getItemCount() = samples.size

        override fun onBindViewHolder(
            holder: SampleViewHolder,
            position: Int
        ) {
            val sample = samples.getOrNull(position) ?: return
            holder.binding.apply {
                fontSize = getDimenPixelSize(textSizeRes)
                with(AppearanceHelper) { root.applyFontScale(scale) }
                // Only the pinned sample gets a background; the others are cleared to 0
                // (transparent).
                root.setBackgroundColor(if (sample.isPinned) getSampleBackground() else 0)
                // The subtitle is cleared first; a new sample is handed to the binding variable,
                // while a rebound identical sample gets its content set directly here.
                subtitleText.setText("", TextView.BufferType.NORMAL)
                if (textSizeItem != sample) {
                    textSizeItem = sample
                } else {
                    subtitleText.setText(sample.content, TextView.BufferType.NORMAL)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SampleViewHolder {
            val binding = ItemAppearanceTextSizeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SampleViewHolder(binding)
        }

        /**
         * Built when the adapter is constructed and only read after that, by getItemCount and
         * onBindViewHolder.
         */
        val samples = buildSamples(context)
    }

}
