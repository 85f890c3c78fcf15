/*
 * A RecyclerView that keeps its own Tab list as the source of truth: setTabs replaces the list in
 * place and diffs it against a snapshot of the old one, then dispatches the changes to the
 * adapter. TabDiffCallback and TabDragCallback both read this same live list, and a drag swaps
 * entries in it directly. Touch and scroll events are passed to zoomHelper, which is lateinit and
 * must be assigned before the first touch, scroll or setTabs call. While a gesture is in progress,
 * the nearest enclosing ViewPager2 has user input turned off.
 */
package com.im.chat.emot.widget.emoji.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zenlenix.database.RowCustomEmojiPack
import com.im.chat.emot.sticker.StickerPackInfo
import com.im.chat.emot.widget.emoji.ZoomHelper

open class ScaleTabsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {
    var selectedTab: Tab? = null
    val listeners = HashSet<Listener>()
    /**
     * Shared by reference: getTabList returns this live list, not a copy.
     */
    val tabs by lazy { arrayListOf<Tab>() }
    val itemTouchHelper by lazy {
        ItemTouchHelper(TabDragCallback(this))
    }

    lateinit var zoomHelper: ZoomHelper

    fun getTabList(): List<Tab> {
        return tabs
    }

    /**
     * The payload type flags are computed once, at construction.
     */
    class Tab(val payload: Any, var position: Int = NO_POSITION) {
        var selected = true

        var onClickListener: View.OnClickListener? = null
        var tag: Any? = null
        val stickerPayload = payload is StickerPackInfo
        val customEmojiPayload = payload is RowCustomEmojiPack
        val listPayload = payload is List<*>

        companion object {
            const val NO_POSITION = -1
        }

        /**
         * Only the payload and its type flags are compared, so two tabs with the same payload but
         * different position, selected, tag or click listener are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Tab
            if (payload != other.payload) return false
            if (stickerPayload != other.stickerPayload) return false
            if (customEmojiPayload != other.customEmojiPayload) return false
            return true
        }

        override fun hashCode(): Int {
            var result = payload.hashCode()
            result = result * 31 + stickerPayload.hashCode()
            result = result * 31 + customEmojiPayload.hashCode()
            return result
        }
    }

    /**
     * Walks up the ancestors and returns the nearest ViewPager2, or null if there is none.
     */
    private fun findViewPager(): ViewPager2? {
        var parent: ViewParent? = parent
        while (parent != null) {
            if (parent is ViewPager2) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }

    private fun runAfterAnimations(
        layout: ScaleTabsLayout,
        runnable: Runnable,
    ) {
        // If layout is in progress, the runnable is posted again, and the check repeats on the
        // next pass.
        if (layout.isComputingLayout) {
            // 如果正在计算布局，等待布局完成
            layout.runAfterLayout(runnable)
        } else {
            val animator = layout.itemAnimator
            if (animator?.isRunning == true) {
                // 如果有动画在运行，等到动画全部结束再执行
                layout.itemAnimator?.isRunning {
                    runDirectly(runnable)
                }
            } else {
                runDirectly(runnable)
            }
        }
    }

    private fun runDirectly(runnable: Runnable) {
        runnable.run()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // This runs before super, so the pager is locked before any child sees the event.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                // 下滑时禁用父view滑动
                findViewPager()?.isUserInputEnabled = false

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            ->
                findViewPager()?.isUserInputEnabled = true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * An equal tab, by Tab.equals, also counts, so a stale Tab object with the same payload still
     * returns true; a null selectedTab gives false.
     */
    fun hasSelectedTab(): Boolean =
        selectedTab?.let { selected -> tabs.firstOrNull { it == selected } != null }
            ?: false

    fun runAfterLayout(runnable: Runnable) {
        // Posting defers the check to a later main-thread pass, after the current layout or event
        // handling.
        post {
            runAfterAnimations(this, runnable)
        }
    }

    override fun onScrollChanged(
        l: Int,
        t: Int,
        oldl: Int,
        oldt: Int,
    ) {
        super.onScrollChanged(l, t, oldl, oldt)
        zoomHelper.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        zoomHelper.onTouchEvent(e)
        return super.onTouchEvent(e)
    }

    /**
     * An index outside tabs throws IndexOutOfBoundsException.
     */
    fun getTab(position: Int): Tab = tabs[position]

    fun addListener(listener: Listener) {
        // HashSet ignores duplicate registrations and notifies listeners in no fixed order.
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    open fun setTabs(newTabs: List<Tab>) {
        zoomHelper.restoreIfNeed(true)
        // The snapshot must be taken before clear, because the diff callback reads layout.tabs as
        // the new list.
        val cloneOldTabs = ArrayList(tabs)
        tabs.clear()
        this.tabs.addAll(newTabs)
        DiffUtil
            .calculateDiff(TabDiffCallback(cloneOldTabs, this))
            .dispatchUpdatesTo(adapter ?: return)
    }

    interface Listener {
        /**
         * onTabMoved and onDragStart receive payloads rather than positions.
         */
        fun onTabSelected(
            position: Int,
            payload: Any? = null,
        )

        fun onTabMoved(
            from: Any,
            to: Any,
        )

        fun onDragStart(payload: Any)

        fun onDragEnd()
    }
}
