/*
 * Shows a horizontal strip of sticker-pack and icon tabs, binding each Tab payload to a TabView
 * and marking the chosen tab by setting its item view's selected state, which the TabView
 * background draws as a rounded fill. The ZoomHelper drives the scale of every child. While it is
 * active, selection and scroll requests are held in pendingTab and pendingScrollPosition and
 * applied in onRestoreEnd. A tab click first gives the zoom a chance to restore, and a long press
 * on a pack tab starts an item drag.
 */
package com.im.chat.emot.widget.emoji.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.sticker.StickerInfo
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.ui.StickerCustomEmojiView
import com.im.chat.emot.widget.emoji.EmojiPanelView
import com.im.chat.emot.widget.emoji.ZoomHelper
import com.lorrotor.utilities.BaseAndroidUtilities

/**
 * Horizontal [ScaleTabsLayout] whose tab icons are scaled through a [ZoomHelper].
 * Long-pressing a sticker pack tab starts a drag through the item touch helper.
 *
 * The [TabAdapter] binds [com.im.chat.emot.sticker.StickerPackInfo] payloads
 * (pack covers) or drawable resource IDs to its [TabView] children.
 */
@SuppressLint("ViewConstructor")
class StickerTabsLayout(
    context: Context,
    private val imageSize: Int,
    private val viewSize: Int,
) : ScaleTabsLayout(context) {

    /**
     * Holds the selection parked by onZoomInStart so onRestoreEnd can reselect and re-highlight
     * it; setScrollPosition nulls it so a later scroll request is not overridden.
     */
    private var pendingTab: Tab? = null
    /**
     * Position requested while zoom was active, -1 meaning none; onRestoreEnd uses it only when
     * pendingTab is null, then resets it.
     */
    private var pendingScrollPosition = -1

    private val tabAdapter: TabAdapter by lazy { TabAdapter() }

    init {
        isNestedScrollingEnabled = true
        // The zoomed view is this layout's grandparent, and the helper walks this layout's own
        // children.
        zoomHelper = object : ZoomHelper(1.5f) {
            override fun getZoomView(): View? {
                val vp = this@StickerTabsLayout.parent?.parent
                return vp as? View
            }

            override fun getChildCount(): Int = this@StickerTabsLayout.childCount

            override fun getChildView(index: Int): View? = this@StickerTabsLayout.getChildAt(index)

            override fun onZoomInStart() {
                // Parks the current selection and clears its highlight, so no tab appears selected
                // while zoomed in.
                pendingTab = this@StickerTabsLayout.selectedTab
                selectedTab = null
                pendingTab?.run { clearTabHighlight(position) }
            }

            override fun onRestoreStart(isIn: Boolean) {}

            override fun onRestoreEnd(isIn: Boolean) {
                when {
                    pendingTab != null -> {
                        this@StickerTabsLayout.run {
                            // The bare returns leave onRestoreEnd entirely when the parked tab or
                            // its position is missing.
                            selectedTab = pendingTab ?: return
                            highlightTab(selectedTab?.position ?: return)
                        }
                    }
                    pendingScrollPosition >= 0 -> {
                        this@StickerTabsLayout.setScrollPosition(pendingScrollPosition)
                        pendingScrollPosition = -1
                    }
                }
            }
        }
        itemTouchHelper.attachToRecyclerView(this)
        setLayoutManager(object : LinearLayoutManager(context, HORIZONTAL, false) {
            // Requests extra layout space on both sides equal to the content width times the item
            // count, e.g. 300px and 10 tabs gives 3000px per side, so tabs beyond the visible
            // width are laid out and findViewHolderForAdapterPosition can reach them.
            override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
                val screenWidth = width - paddingLeft - paddingRight
                var pageWidth = screenWidth * itemCount
                extraLayoutSpace[0] = pageWidth
                extraLayoutSpace[1] = pageWidth
            }
        })
        adapter = tabAdapter
    }

    /**
     * Only reaches a holder that is currently laid out; for any other holder, onBindViewHolder
     * sets the selected state from selectedTab when it binds.
     */
    private fun highlightTab(position: Int) {
        if (position < 0) return
        findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
    }

    private fun clearTabHighlight(position: Int) {
        if (position < 0) return
        findViewHolderForAdapterPosition(position)?.itemView?.isSelected = false
    }

    /**
     * Unlike setScrollPosition, this notifies every listener with the tab's position and tag.
     */
    fun selectTab(tab: Tab) {
        clearTabHighlight(selectedTab?.position ?: -1)
        selectedTab = tab
        highlightTab(tab.position)
        listeners.forEach { listener ->
            listener.onTabSelected(tab.position, tab.tag)
        }
    }

    /**
     * While zoom is active this only records the position; otherwise it moves the highlight and
     * smooth-scrolls, ignoring positions outside tabs.
     */
    fun setScrollPosition(position: Int) {
        pendingTab = null
        if (zoomHelper.isActive) {
            pendingScrollPosition = position
            return
        }
        if (position in tabs.indices) {
            clearTabHighlight(selectedTab?.position ?: -1)
            selectedTab = tabs[position]
            smoothScrollToPosition(position)
            highlightTab(position)
        }
    }

    inner class TabView internal constructor(context: Context) : FrameLayout(context) {
        val emojiView = object : StickerCustomEmojiView(context) {
            // Uses the emoji drawable for the sticker's shortcut at alpha 102 of 255, or the
            // placeholder resource, sized to half the measured view and centred; for a 100x100
            // view the bounds are 50x50 and it is drawn at offset 25,25.
            override fun createPlaceholderDrawable(): Drawable? {
                val sticker = sticker ?: return null
                val drawable = EmojiUtils2.getEmojiDrawable(sticker.shortCut)?.apply {
                    alpha = 102
                } ?: resources.getDrawable(R.drawable.ic_sticker_placeholder)
                // Bounds come from the measured size when the placeholder is created, so a view
                // not yet measured yields zero-sized bounds.
                drawable.setBounds(0, 0, measuredWidth / 2, measuredHeight / 2)
                val self = this
                return object : Drawable() {
                    override fun draw(canvas: Canvas) {
                        canvas.save()
                        canvas.translate(
                            ((self.measuredWidth - drawable.bounds.width()) / 2).toFloat(),
                            ((self.measuredHeight - drawable.bounds.height()) / 2).toFloat()
                        )
                        drawable.draw(canvas)
                        canvas.restore()
                    }

                    /**
                     * The wrapper ignores alpha and colour filters and reports itself translucent.
                     */
                    override fun setAlpha(alpha: Int) {}
                    override fun setColorFilter(colorFilter: ColorFilter?) {}
                    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
                }
            }
        }

        init {
            // The emoji image is an imageSize square centred inside a viewSize square tab that has
            // a 12dp left margin.
            addView(
                emojiView,
                LayoutParams(imageSize, imageSize, Gravity.CENTER)
            )
            // Only the selected state draws the 8dp rounded fill; every other state has no
            // background.
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                    setColor(resources.getColor(R.color.emoji_tab_select_color))
                    cornerRadius = BaseAndroidUtilities.dp(8f).toFloat()
                })
                addState(StateSet.WILD_CARD, null)
            }
            layoutParams = MarginLayoutParams(viewSize, viewSize).apply {
                leftMargin = BaseAndroidUtilities.dp(12f)
            }
        }

        fun bindCover(cover: StickerInfo) {
            emojiView.corner = BaseAndroidUtilities.dp(2f)
            // The corner radius is applied first, and loading is skipped when
            // EmojiPanelView.isValidContext returns true.
            if (EmojiPanelView.isValidContext(context)) {
                return
            }
            emojiView.loadSticker(cover)
        }
    }

    private inner class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tabView = itemView as TabView
    }

    private inner class TabAdapter : RecyclerView.Adapter<TabHolder>() {
        override fun getItemCount(): Int = tabs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder =
            TabHolder(TabView(parent.context))

        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            // Binding writes the current adapter position into the Tab, and highlightTab,
            // clearTabHighlight and selectedTab rely on it afterwards.
            val tab = tabs[position].apply { this.position = position }
            val selected = selectedTab == tab
            if (selected) {
                selectedTab?.position = position
            }
            holder.itemView.isSelected = selected
            when (val payload = tab.payload) {
                is StickerPackInfo -> {
                    holder.tabView.bindCover(payload.cover)
                    // Only pack tabs can be dragged; the Int branch clears the long-click listener
                    // because recycled holders may still carry one from a pack tab.
                    holder.tabView.setOnLongClickListener {
                        itemTouchHelper.startDrag(holder)
                        true
                    }
                }
                is Int -> {
                    holder.tabView.setOnLongClickListener(null)
                    holder.tabView.emojiView.setStaticDR(resources.getDrawable(payload))
                }
            }
            holder.tabView.setOnClickListener {
                // A click while zoomed only restores the zoom; otherwise selectTab runs only when
                // the tab's selected flag is set, and the tab's own listener runs either way.
                if (zoomHelper.restoreIfNeed()) return@setOnClickListener
                if (tab.selected) {
                    selectTab(tab)
                }
                tab.onClickListener?.onClick(it)
            }
            // Applying the current scale on bind keeps recycled views in step with the zoom level.
            holder.tabView.scaleX = zoomHelper.currentScale
            holder.tabView.scaleY = zoomHelper.currentScale
        }
    }
}
