/*
 * A ScrollView whose only direct child is a private vertical LinearLayout built in init. Every
 * addView overload is redirected into that list, so views declared inside this layout become its
 * rows. On each measure the list resets top margins so that consecutive visible setting items are
 * one gap apart.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.children
import com.im.R
import java.util.LinkedHashMap

class SettingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ScrollView(context, attrs) {

    val contentView: LinearLayout

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view != null) {
            return view
        }

        view = findViewById(id)
        if (view != null) {
            viewCache[id] = view
        }

        return view
    }

    /**
     * The gap falls back to the dp_16 dimension when the attribute is absent.
     */
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SettingLayout)
        val itemGap = array.getDimensionPixelSize(
            0,
            resources.getDimensionPixelSize(R.dimen.dp_16)
        )
        array.recycle()
        contentView = ContentView(context, itemGap)
        addView(
            contentView,
            0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        overScrollMode = OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }

    /**
     * Index -1 appends, and null params let the content list generate default params.
     */
    override fun addView(child: View) {
        addView(child, -1, null)
    }

    override fun addView(child: View, index: Int) {
        addView(child, index, null)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        addView(child, -1, params)
    }

    /**
     * Only a ContentView is added to the ScrollView itself, and only while the ScrollView is
     * empty, so the one built in init is kept and any other is dropped. This works inside init
     * because contentView is assigned before the first addView.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is ContentView) {
            if (childCount == 0) {
                super.addView(child, index, params)
            }
            return
        }
        
        (contentView as ContentView).addContentChild(child, index, params)
    }

    private class ContentView(context: Context?, val itemGap: Int) : LinearLayout(context) {
        @JvmField
        var viewCache: MutableMap<Int, View> = LinkedHashMap()

        init {
            orientation = VERTICAL
        }

        /**
         * Only SettingGroup and AbstractSettingWidget rows take part in spacing; other views keep
         * their own top margin.
         */
        private fun acceptsItemGap(view: View): Boolean {
            return view is SettingGroup || view is AbstractSettingWidget<*>
        }

        fun clearViewCache() {
            viewCache.clear()
        }

        fun findCachedView(id: Int): View? {
            var view = viewCache[id]
            if (view != null) {
                return view
            }

            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }

            return view
        }

        fun addContentChild(child: View, index: Int, params: ViewGroup.LayoutParams?) {
            if (params == null) addView(child, index) else addView(child, index, params)
        }

        /**
         * Margins are set before the normal measure, and hidden views are skipped. For visible
         * Group, TextView, Group, Widget, the first Group gets 0 and the second Group is untouched
         * because a TextView precedes it. Widget gets itemGap.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val children = children.filter { it.visibility == VISIBLE }
                .toList()
            for ((index, child) in children.withIndex()) {
                if (index == 0) {
                    if (acceptsItemGap(child)) (child.layoutParams as LayoutParams).topMargin = 0
                    continue
                }

                val prev = children[index - 1]
                if (!acceptsItemGap(child) || !acceptsItemGap(prev)) {
                    continue
                }

                val childLayoutParams = child.layoutParams as LayoutParams
                childLayoutParams.topMargin = if (prev.visibility == VISIBLE) itemGap else 0
                child.layoutParams = childLayoutParams
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
