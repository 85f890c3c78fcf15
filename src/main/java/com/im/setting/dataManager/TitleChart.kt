/*
 * Cache chart for the title view that memoizes view lookups by id and routes chart selections into
 * the title's sub-item list.
 */
package com.im.setting.dataManager

import android.content.Context
import android.view.View

class TitleChart(context: Context, private val titleView: CacheControlActivity.TitleView) : CacheChart(context) {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = this.findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    /**
     * Only a selection made outside select mode reaches subItems.selectItem; deselections,
     * select-mode taps and a null subItems are ignored.
     */
    override fun onItemSelected(index: Int, selected: Boolean) {
        if (selected && !this.isInSelectMode) {
            val subItems = titleView.subItems
            if (subItems != null) {
                subItems.selectItem(index)
            }
        }
    }
}
