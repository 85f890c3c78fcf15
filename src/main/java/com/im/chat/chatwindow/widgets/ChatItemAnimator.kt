/*
 * Extends RecyclerView.ItemAnimator with hooks for attaching a drawing container and reaching the
 * bubble decoration and the animating holder.
 */
package com.im.chat.chatwindow.widgets

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ChatItemAnimator : RecyclerView.ItemAnimator() {

    abstract fun attachTo(container: ViewGroup)
    abstract fun getAnimatingHolder(): RecyclerView.ViewHolder?
    abstract fun getBubbleDecoration(): RecyclerView.ItemDecoration?
    abstract fun setBubbleDecoration(decoration: RecyclerView.ItemDecoration?)
}
