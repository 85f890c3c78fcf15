/*
 * Preview helper for AbsShowDialog that hides the shortcut and hint texts whenever a preview
 * starts; every other behaviour comes from PreviewHelper.
 */
package com.im.chat.emot.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.common.view.EmojiAppCompatTextView

internal class PreviewTextHider(
    private val dialog: AbsShowDialog<*, *>,
    recyclerView: RecyclerView
) : PreviewHelper(recyclerView) {
    override fun onPreviewEnter() {
        dialog.findViewById<EmojiAppCompatTextView>(R.id.tv_shortcut).visibility = View.GONE
        dialog.findViewById<EmojiAppCompatTextView>(R.id.tv_hint).visibility = View.GONE
    }
}
