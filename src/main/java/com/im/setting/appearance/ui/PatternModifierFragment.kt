/*
 * Edits the pattern part of the chat background held in chatBackgroundConfig, which comes from the
 * base fragment. The bound layout reads and writes intensity and size through the getters and
 * setters here, and each write calls invalidateDrawable to redraw. When the view is created, it
 * shows a loading dialog and fetches the wallpaper list, then fills the adapter and selects the
 * reported pattern. When the fragment is shown again after the color changed, it redraws the whole
 * list.
 */
package com.im.setting.appearance.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.R
import com.im.common.ktx.createLoading
import com.im.databinding.FragmentChatBgPatternBinding

internal class PatternModifierFragment : SettingChatBackgroundActivity2.BaseModifierFragment() {

    private lateinit var binding: FragmentChatBgPatternBinding

    /**
     * Hash of the color last shown in the list. It tells whether the pattern thumbnails need
     * redrawing.
     */
    private var lastColorHash = 0

    private val adapter: WallpaperAdapter by lazy {
        WallpaperAdapter(
            uid,
            chatBackgroundConfig!!,
            onWallpaperSelectedListener = { invalidateDrawable() },
        )
    }

    //---------- Pattern Modifier

    fun getPatternIntensity(): Int {
        // Falls back to the resource default when there is no config or no pattern.
        return chatBackgroundConfig?.pattern?.intensity
            ?: resources.getInteger(R.integer.default_pattern_intensity)
    }

    fun getPatternSize(): Int {
        return chatBackgroundConfig?.pattern?.getSize()
            ?: resources.getInteger(R.integer.default_pattern_size)
    }

    fun setPatternIntensity(value: Int) {
        chatBackgroundConfig?.pattern?.intensity = value
        invalidateDrawable()
    }

    fun setPatternSize(value: Int) {
        chatBackgroundConfig?.pattern?.setSize(value)
        invalidateDrawable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentChatBgPatternBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Comparing hashes means a color edited while this fragment was hidden causes one full
            // list refresh when it is shown again.
            if (lastColorHash != chatBackgroundConfig?.color?.hashCode()) {
                adapter.notifyDataSetChanged()
                lastColorHash = chatBackgroundConfig?.color?.hashCode() ?: 0
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.lifecycleOwner = viewLifecycleOwner
        binding.patternModifier = this@PatternModifierFragment

        binding.patternList.adapter = adapter

        val loading = createLoading()
        appearanceManager.fetchWallpapers { selectedPatternId, paperList ->
            loading.dismiss()
            // The callback may arrive after the fragment is gone, so the adapter is then left
            // untouched; the loading dialog is still dismissed first.
            if (!isAttachedAndAlive()) return@fetchWallpapers

            adapter.wallpapers = paperList
            adapter.selectWallpaper(selectedPatternId)
            if (!TextUtils.isEmpty(selectedPatternId)) {
                invalidateDrawable()
            }
        }
        lastColorHash = chatBackgroundConfig?.color?.hashCode() ?: 0
    }
}
