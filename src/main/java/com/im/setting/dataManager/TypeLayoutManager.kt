/*
 * Vertical linear layout manager that allows vertical scrolling only while the list view's
 * canScroll is true, read anew each time RecyclerView asks.
 */
package com.im.setting.dataManager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TypeLayoutManager(context: Context?, private val listView: CacheControlActivity.TypeListView) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    override fun canScrollVertically(): Boolean {
        return this.listView.canScroll
    }
}
