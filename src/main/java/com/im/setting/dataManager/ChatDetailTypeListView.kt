/*
 * Connects the cache-type list to its ChatDetailDialog. Dismissing closes that dialog, and size
 * updates are written into the dialog's clear-cache view. View lookups by id are kept in viewCache
 * until clearViewCache runs.
 */
package com.im.setting.dataManager

import android.content.Context
import android.view.View
import com.im.R
import com.im.common.util.ChatViewUtilities
import com.im.setting.dataManager.CacheControlActivity.ChatDetailDialog
import com.im.setting.dataManager.CacheControlActivity.TypeListView

/**
 * 清理缓存列表
 */
class ChatDetailTypeListView(private val dialog: ChatDetailDialog, context: Context?, list: MutableList<Int>?) :
    TypeListView(context, list) {

    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    override fun dismissDialog() {
        dialog.dismiss()
    }

    override fun showSizeText(size: Long) {
        val sizeText: String = FormatUtils.formatSize(size)
        val localizedMessage = context.getString(R.string.storage_menu_selected, sizeText)
        // Only the size part of the localized message gets TranslucentSpan. The view's tag keeps
        // the plain formatted size.
        dialog.getClearCacheView().setText(
            ChatViewUtilities.setSpanOnText(localizedMessage, sizeText, TranslucentSpan())
        )
        dialog.getClearCacheView().tag = sizeText
        val data = this.cacheData
        // The clear view is shown only when cacheData exists and has at least one pending dialog
        // id. Otherwise it is hidden.
        dialog.getClearCacheView().visibility =
            if ((data != null) && !data.pendingDialogIds!!.isEmpty()) View.VISIBLE else View.GONE
    }
}
