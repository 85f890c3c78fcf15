/*
 * Cache type list that memoizes view lookups by id and shows the selected-size label.
 * updateSelectedSize sets the text, tag and visibility of the activity's editClearCache view
 * together.
 */
package com.im.setting.dataManager

import android.view.View
import com.im.R
import com.im.common.util.ChatViewUtilities

class CacheTypeListView(private val activity: CacheControlActivity, types: List<Int>) : CacheControlActivity.TypeListView(activity, types) {
    private val viewCache28: MutableMap<Int, View> = mutableMapOf()

    override fun clearViewCache() {
        this.viewCache28.clear()
    }

    /**
     * Only found views are memoized; a missing id is looked up again on every call.
     */
    override fun findCachedView(resId: Int): View? {
        var view = this.viewCache28[resId]
        if (view == null) {
            view = this.findViewById(resId)
            if (view != null) {
                this.viewCache28[resId] = view
            }
        }
        return view
    }

    override fun updateSelectedSize(selectedSize: Long) {
        val size = FormatUtils.formatSize(selectedSize)
        val text = this.context.getString(R.string.storage_menu_selected, size)
        this.activity.editClearCache.setText(ChatViewUtilities.setSpanOnText(text, size, ClickableColorSpan()))
        this.activity.editClearCache.setTag(size)
        // Visibility follows pendingDialogIds, not selectedSize, so a size of zero can still leave
        // the label visible.
        val visibility = if ((this.cacheData == null) || this.cacheData!!.pendingDialogIds.isEmpty()) View.GONE else View.VISIBLE
        this.activity.editClearCache.setVisibility(visibility)
    }
}
