/*
 * Hosts a ReactionExplodeView in a square, non-focusable, background-free popup sized by
 * BaseLayout.getDp100(), exposing the view so callers can trigger explode.
 */
package com.im.chat.chatwindow.list.reaction

import android.content.Context
import android.widget.PopupWindow
import com.im.chat.chatwindow.widgets.BaseLayout

class ReactionPopupWindow(context: Context) : PopupWindow(context) {

    val explodeView: ReactionExplodeView

    init {
        width = BaseLayout.getDp100()
        height = width
        explodeView = ReactionExplodeView(context)
        contentView = explodeView
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(null)
    }
}
