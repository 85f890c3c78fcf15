package com.im.chat.emot.widget.emoji.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.RowCustomEmojiPack
import com.im.R
import com.im.chat.emot.emoji.EmojiUtils2
import com.im.chat.emot.widget.emoji.ZoomHelper
import com.lorrotor.utilities.BaseAndroidUtilities

/**
 * Tab strip of the emoji panel. A tab's payload is a category drawable (Int), several category
 * drawables shown in one tab (List, used when custom packs are present) or a custom emoji pack.
 * Clicks notify the listeners; [selectTab] only marks and scrolls to a tab.
 */
open class EmojiTabsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScaleTabsLayout(context, attrs) {

    private val tabSize = BaseAndroidUtilities.dp(36f)
    private val iconSize = BaseAndroidUtilities.dp(24f)
    private var darkMode = false

    /**
     * The row of category icons of the list tab, while that tab is bound.
     */
    lateinit var emojiTabsView: View
        private set

    init {
        zoomHelper = object : ZoomHelper(1.5f) {
            override fun getZoomView(): View? = this@EmojiTabsLayout.parent?.parent as? View

            override fun getChildCount(): Int = this@EmojiTabsLayout.childCount

            override fun getChildView(index: Int): View? = this@EmojiTabsLayout.getChildAt(index)

            override fun onZoomInStart() {}

            override fun onRestoreStart(animated: Boolean) {}

            override fun onRestoreEnd(animated: Boolean) {}
        }
        itemTouchHelper.attachToRecyclerView(this)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = TabAdapter()
    }

    fun hasEmojiTabsView(): Boolean = ::emojiTabsView.isInitialized && tabs.any { it.listPayload }

    /**
     * True when custom packs have tabs; the standard categories then share the one list tab.
     */
    fun getIncludeCustomEmoji(): Boolean = tabs.any { it.customEmojiPayload }

    fun setDarkMode(dark: Boolean) {
        darkMode = dark
        adapter?.notifyDataSetChanged()
    }

    /**
     * Marks the tab and scrolls the strip to it, without notifying the listeners. With
     * [bySection], [index] counts the list's sections: the sections of the list tab all select
     * that tab, and later ones shift back by the extra sections it holds.
     */
    fun selectTab(index: Int, bySection: Boolean) {
        var position = index
        if (bySection) {
            val listTab = tabs.indexOfFirst { it.listPayload }
            if (listTab in 0 until index) {
                val sections = (tabs[listTab].payload as List<*>).size
                position = if (index < listTab + sections) listTab else index - sections + 1
            }
        }
        if (position !in tabs.indices) return
        val old = selectedTab?.position ?: -1
        selectedTab = tabs[position]
        adapter?.let {
            if (old in tabs.indices) it.notifyItemChanged(old)
            it.notifyItemChanged(position)
        }
        smoothScrollToPosition(position)
    }

    private fun newIcon(context: Context): ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private inner class TabHolder(val container: LinearLayout) : RecyclerView.ViewHolder(container)

    private inner class TabAdapter : RecyclerView.Adapter<TabHolder>() {
        override fun getItemCount(): Int = tabs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
            val container = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                minimumWidth = tabSize
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabSize)
            }
            return TabHolder(container)
        }

        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            val tab = tabs[position].apply { this.position = position }
            val container = holder.container
            container.removeAllViews()
            container.setOnLongClickListener(null)
            when (val payload = tab.payload) {
                is Int -> container.addView(newIcon(container.context).apply { setImageResource(payload) },
                    LinearLayout.LayoutParams(iconSize, iconSize))
                is List<*> -> {
                    payload.filterIsInstance<Int>().forEach { res ->
                        container.addView(newIcon(container.context).apply { setImageResource(res) },
                            LinearLayout.LayoutParams(iconSize, iconSize).apply {
                                leftMargin = BaseAndroidUtilities.dp(6f)
                                rightMargin = BaseAndroidUtilities.dp(6f)
                            })
                    }
                    emojiTabsView = container
                }
                is RowCustomEmojiPack -> {
                    container.addView(newIcon(container.context).apply {
                        setImageDrawable(payload.cover?.let { EmojiUtils2.getEmojiDrawable(it.emoji) })
                    }, LinearLayout.LayoutParams(iconSize, iconSize))
                    // Only pack tabs can be dragged to a new order.
                    container.setOnLongClickListener {
                        itemTouchHelper.startDrag(holder)
                        true
                    }
                }
            }
            container.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                    setColor(if (darkMode) Color.parseColor("#33FFFFFF") else resources.getColor(R.color.emoji_tab_select_color))
                    cornerRadius = BaseAndroidUtilities.dp(8f).toFloat()
                })
                addState(StateSet.WILD_CARD, null)
            }
            container.isSelected = selectedTab == tab
            container.setOnClickListener {
                if (zoomHelper.restoreIfNeed()) return@setOnClickListener
                selectTab(tab.position, false)
                listeners.forEach { it.onTabSelected(tab.position, tab.payload) }
                tab.onClickListener?.onClick(it)
            }
        }
    }
}
