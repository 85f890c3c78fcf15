package com.im.contact.ui.list

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.google.protobuf.GeneratedMessageV3
import com.im.R

/**
 * The row above the contacts that tells how many friend requests wait; hidden when none do.
 */
class UnreadRequestLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface UnreadCountListener {
        fun onCountChanged(count: Int)
    }

    private var listener: UnreadCountListener? = null
    private val countView = TextView(context).also { addView(it) }

    fun setOnUnreadCountUpdateListener(listener: UnreadCountListener?) {
        this.listener = listener
    }

    fun setUnreadRequests(ownerId: Long, requests: List<GeneratedMessageV3>) {
        visibility = if (requests.isEmpty()) GONE else VISIBLE
        countView.text = resources.getQuantityString(R.plurals.contact_unread_requests, requests.size, requests.size)
        listener?.onCountChanged(requests.size)
    }
}
