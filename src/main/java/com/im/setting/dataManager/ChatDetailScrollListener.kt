/*
 * Adjusts the chat detail dialog while its list scrolls, and does nothing when the adapter has no
 * sticky header. On an upward scroll it first removes any downward offset of the root layout. It
 * then switches the sticky title's background by the header's distance from the top. Finally it
 * pins the header at dp56 and shows the second title while the header would otherwise rise above
 * that line.
 */
package com.im.setting.dataManager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.setting.dataManager.CacheControlActivity.ChatDetailDialog

class ChatDetailScrollListener(var dialog: ChatDetailDialog?) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val sectionHeader = dialog!!.getDialogListView().getAdapter().getStickyHeader()
        if (sectionHeader != null) {
            // Upward scrolling uses up the root layout's translation first, clamped at zero. For
            // example, a translationY of 30 with dy = 50 becomes 0.
            if (dy > 0 && dialog!!.getRootLayout().translationY > 0) {
                dialog!!.getRootLayout().translationY = maxOf(
                    0f,
                    dialog!!.getRootLayout().translationY - dy
                )
            }
            // Once the header is within dp72 of the top, the sticky title's background becomes
            // fully transparent. Otherwise it gets the list colour.
            if (sectionHeader.getTop() < BaseLayout.getDp56() + BaseLayout.getDp16()) {
                val backgroundView = dialog!!.getDialogListView().getAdapter().getStickyTitleView()
                backgroundView?.setBackgroundColor(0)
            } else {
                val backgroundView = dialog!!.getDialogListView().getAdapter().getStickyTitleView()
                backgroundView?.setBackgroundResource(R.color.color_fff6f6f6_ff121212)
            }
            if (sectionHeader.getTop() < BaseLayout.getDp56()) {
                // This pins the header. For example, with dp56 = 56 px and a header top of 20, it
                // is translated by 36 so it appears at 56.
                sectionHeader.setTranslationY((BaseLayout.getDp56() - sectionHeader.getTop()).toFloat())
                dialog!!.getTitleView2().visibility = View.VISIBLE
            } else {
                sectionHeader.setTranslationY(0f)
                dialog!!.getTitleView2().visibility = View.GONE
            }
        }
    }
}
