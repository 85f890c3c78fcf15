/*
 * Hosts a tabbed pager of emoji, sticker and GIF-history pages, built from the supplied configs
 * and shown through a ViewPager2 and a TabLayout. initPanel inflates the layout and fills
 * pageItems. loadPages then runs once, either at once or after loadDelay ms, and attaches the
 * adapter and a TabLayoutMediator. The inner adapter creates one page per type and keeps weak
 * references to bound pages, which the public helpers use to reach the emoji page. Child lookups
 * go through findCachedView, whose map lasts until clearViewCache.
 */
package com.im.chat.emot.widget.emoji

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.emot.widget.EmojiColorPickerView
import com.im.chat.emot.widget.emoji.views.AbsVPView
import com.im.chat.emot.widget.emoji.views.EmojiView
import com.im.chat.emot.widget.emoji.views.GifHistoryView
import com.im.chat.emot.widget.emoji.views.StickerView
import com.im.common.ktx.setGone
import com.im.common.util.OverlayPermissionHelper

import java.lang.ref.WeakReference

class EmojiPanelView : ConstraintLayout {
    companion object{
        const val TAG= "TAG_THREAD_EmojiPanelView"

        private const val TYPE_EMOJI = 0
        private const val TYPE_STICKER  = 1
        private const val TYPE_GIF = 2

        /**
         * Activities go straight to OverlayPermissionHelper.isActivityFinishedOrDestroyed; theme
         * wrappers are first unwrapped toward an activity; any other context yields false.
         * GifSendDialog skips loading its image when this returns true.
         */
        @JvmStatic
        fun isValidContext(context: Context): Boolean {
            if (context is Activity) {
                return OverlayPermissionHelper.isActivityFinishedOrDestroyed(context)
            } else if (context is ContextThemeWrapper) {
                return OverlayPermissionHelper.isContextActivityDead(findActivityContext(context))
            }
            return false
        }

        // Unwraps theme wrappers until an activity or a non-wrapper context is reached
        private fun findActivityContext(context: ContextThemeWrapper): Context {
            var c = context as Context
            while (c !is Activity && c is ContextThemeWrapper) {
                c = c.baseContext
            }
            return c
        }
    }

    /**
     * Keeps adapter and mediator attachment to a single run, even if a caller invokes loadPages
     * before the delayed post fires.
     */
    private var pagesLoaded = false
    var delegate: AbsVPView.EmojiViewDelegate? = null

    /**
     * Defaults used by the XML constructors; the config constructor replaces each, substituting a
     * fresh default for a null argument.
     */
    private var emojiParam  = EmojiPanelConfig.FullPanelConfig()
    private var stickerParam = EmojiPanelConfig.StickerPanelConfig(true)
    private var gifParam = EmojiPanelConfig.CustomPanelConfig()

    constructor(
        context: Context,
        emojiParam: EmojiPanelConfig.FullPanelConfig?,
        stickerParam: EmojiPanelConfig.StickerPanelConfig?,
        gifParam: EmojiPanelConfig.CustomPanelConfig?,
        loadDelay: Int,
    ) : super(context) {
        this.emojiParam = emojiParam ?: EmojiPanelConfig.FullPanelConfig()
        this.stickerParam = stickerParam ?: EmojiPanelConfig.StickerPanelConfig(true)
        this.gifParam = gifParam ?: EmojiPanelConfig.CustomPanelConfig()
        initPanel(context, null, loadDelay)
    }

    constructor(
        context: Context, attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        initPanel(context, attrs, 0)
    }

    private fun initPanel(context: Context, attrs: AttributeSet?, loadDelay: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_emoji_panel, this)
        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // rebuilt on every swipe.
        findCachedView<ViewPager2>(R.id.view_pager)!!.offscreenPageLimit = 1

        // Emoji is always first, sticker second, and GIF is added only with stickers enabled, so
        // each page's position equals its TYPE_ value, as the tab mediator assumes.
        pageItems.add(PanelPageItem(TYPE_EMOJI))
        if (stickerParam.isEnabled) {
            pageItems.add(PanelPageItem(TYPE_STICKER))
            if (gifParam.isEnabled) pageItems.add(PanelPageItem(TYPE_GIF))
        }

        // A positive delay defers attaching the adapter by loadDelay ms through the view's
        // handler; zero or negative loads inside the constructor.
        if (loadDelay > 0)
            postDelayed({
                loadPages()
            }, loadDelay.toLong())
        else loadPages()
    }

    /**
     * Keyed by resource id; only found views are stored, so a missing id is searched again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun <T : View> findCachedView(resId: Int): T? {
        var v = viewCache[resId]
        if (v == null) {
            v = findViewById(resId)
            if (v != null) viewCache[resId] = v
        }
        return v as? T
    }

    private val pageItems = arrayListOf<PanelPageItem>()
    private val adapter: PanelAdapter by lazy {
        PanelAdapter()
    }

    private class PanelPageItem(val type: Int)

    private inner class PanelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class PanelAdapter : RecyclerView.Adapter<PanelViewHolder>() {

        /**
         * Weak references let detached pages be collected; a later bind of the same type
         * overwrites the entry, and getViewByType returns null if that page was never bound or was
         * collected.
         */
        private val viewHolders = HashMap<Int, WeakReference<AbsVPView<*, *>>>()

        fun <T : AbsVPView<*, *>> getViewByType(type: Int): T? {
            return viewHolders[type]?.get() as? T
        }

        /**
         * Each bind passes the current delegate, so a delegate assigned later reaches a page only
         * when it is bound again.
         */
        override fun onBindViewHolder(holder: PanelViewHolder, position: Int) {
            val v = holder.itemView
            if (v is AbsVPView<*, *>) {
                viewHolders[pageItems[position].type] = WeakReference(v)
                v.setDelegate(delegate)
            }
        }

        override fun getItemCount(): Int {
            return pageItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return pageItems[position].type
        }

        /**
         * darkMode is read only at creation, so changing it later does not retint an existing
         * EmojiView's color picker.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelViewHolder {
            val v = when (viewType) {
                TYPE_EMOJI -> {
                    EmojiView(context, emojiParam).apply {
                        if (this@EmojiPanelView.darkMode) {
                            (emojiPopupWindow.contentView as EmojiColorPickerView).applyDarkTint()
                        }
                    }
                }
                TYPE_STICKER -> {
                    StickerView(context, stickerParam)
                }
                TYPE_GIF -> {
                    GifHistoryView(context, gifParam)
                }
                else -> throw IllegalArgumentException("unknown viewType: $viewType")
            }
            // ViewPager2 requires pages to fill the pager, hence MATCH_PARENT in both dimensions.
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            v.layoutParams = params
            return PanelViewHolder(v)
        }
    }

    fun onPanelHidden() {}

    fun loadPages() {
        if (pagesLoaded) return
        pagesLoaded = true
        findCachedView<ViewPager2>(R.id.view_pager)!!.adapter = adapter

        // With autoRefresh on, tabs are rebuilt when the adapter data changes, as after
        // setStickerEnabled; pos maps straight to TYPE_ values because of the pageItems order.
        TabLayoutMediator(
            findCachedView<TabLayout>(R.id.panel_tab)!!,
            findCachedView<ViewPager2>(R.id.view_pager)!!, true, true
        ) { tab, pos ->
            tab.customView = TabTitleView(
                context, when (pos) {
                    TYPE_EMOJI ->
                        resources.getString(R.string.general_emoji_lower)

                    TYPE_STICKER ->
                        resources.getString(R.string.settings_stickers)

                    TYPE_GIF ->
                        resources.getString(R.string.setting_data_auto_play_gif)

                    else -> throw IllegalArgumentException("unknown pos")
                }
            )
        }.attach()

    }

    var darkMode = false
        set(value) {
            field = value
            if (value) {
                findCachedView<ViewPager2>(R.id.view_pager)!!.setBackgroundColor(Color.parseColor("#212121"))
            } else {
                findCachedView<ViewPager2>(R.id.view_pager)!!.background = null
            }
        }

    private inner class TabTitleView(context: Context, text: String) : AppCompatTextView(context) {
        init {
            setPadding(
                BaseLayout.getDp12(),
                BaseLayout.getDp6(),
                BaseLayout.getDp12(),
                BaseLayout.getDp6()
            )
            setText(text)
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(resources.getColorStateList(R.color.selector_emoji_tab))
            // The selected entry comes first because StateListDrawable uses the first match; the
            // empty state set matches all other states and leaves unselected tabs without
            // background.
            background = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    GradientDrawable().apply {
                        setColor(resources.getColor(R.color.color_33909399_33909399))
                        cornerRadius = BaseLayout.getDp20().toFloat()
                    }
                )
                addState(
                    intArrayOf(), null
                )
            }
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * FILL_AND_STROKE with a 1 px stroke thickens the glyphs slightly beyond a plain fill.
         */
        override fun onDraw(canvas: Canvas?) {
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = 1f
            super.onDraw(canvas)
        }
    }

    /**
     * Enabling appends sticker, plus GIF if enabled, after the always-present emoji page;
     * disabling removes both. Passing the current value does nothing.
     */
    fun setStickerEnabled(enabled: Boolean) {
        if (stickerParam.isEnabled != enabled) {
            stickerParam.isEnabled = enabled
            if (enabled) {
                pageItems.add(PanelPageItem(TYPE_STICKER))
                if (gifParam.isEnabled) pageItems.add(PanelPageItem(TYPE_GIF))
            } else {
                pageItems.removeAll { it.type == TYPE_STICKER || it.type == TYPE_GIF }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reaches the emoji page only if it is currently bound and still referenced.
     */
    fun setTabLayoutVisible(visible: Boolean) {
        findCachedView<TabLayout>(R.id.panel_tab)!!.setGone(visible)
        adapter.getViewByType<EmojiView>(TYPE_EMOJI)?.setShrinkVisible(visible)
    }

    /**
     * False when the emoji page is unbound or has been collected.
     */
    fun isEmojiSelectionActive(): Boolean {
        val emojiView: EmojiView? = adapter.getViewByType(TYPE_EMOJI)
        return emojiView?.hasSearchFocus() ?: false
    }

    fun refreshEmoji() {
        adapter.getViewByType<EmojiView>(TYPE_EMOJI)?.scrollToTop()
    }

    /**
     * Afterwards, each findCachedView call queries the hierarchy again before caching.
     */
    fun clearViewCache() {
        viewCache.clear()
    }
}
