/*
 * Shows hashtags as a popup list. Tapping a tag sends it to the delegate, and long-pressing a tag
 * opens a small delete menu above its row. popupWindow tracks the one open delete menu, which is
 * cleared when it dismisses itself, replaced by a new menu, or closed with the panel. A confirmed
 * delete goes through RecentHashTags first and only then removes the item from hashTags, which is
 * the caller's own list object. The whole panel closes once that list is empty.
 */
package com.im.chat.chatwindow.helper.input.hashtag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.chat.chatwindow.helper.input.BaseInputPopup
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.common.ktx.ViewUtils

class HashTagPanel(
    private val context: Context,
    private val hashTags: MutableList<HashTagItem>,
    private val delegate: HashTagView.HashTagViewDelegate
) : BaseInputPopup(context) {

    /**
     * The delete menu currently shown, or null. That menu's own dismiss listener resets this to
     * null.
     */
    private var popupWindow: PopupWindow? = null
    private val recyclerView = RecyclerView(context)

    init {
        val content = FrameLayout(context)

        recyclerView.adapter = HashTagAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        content.addView(recyclerView, ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            leftMargin = BaseLayout.getDp8()
            rightMargin = BaseLayout.getDp8()
        })

        contentView = content
        applyStyle(context)

        // Closing the panel also closes any delete menu still anchored to one of its rows.
        setOnDismissListener {
            dismissPopup()
        }
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    override val maxHeight: Int get() {
        // Four and a half rows tall, so the fifth row is cut in half. With getDp36() at 100 px
        // this gives 450.
        return (BaseLayout.getDp36() * 4.5f).toInt()
    }

    override val contentHeight: Int get() {
        return hashTags.size * BaseLayout.getDp36()
    }

    private inner class HashTagAdapter : RecyclerView.Adapter<HashTagViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashTagViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.popup_item_hash_tag, parent, false)
            return HashTagViewHolder(view)
        }

        override fun onBindViewHolder(holder: HashTagViewHolder, position: Int) {
            holder.bind(hashTags[position], position)
        }

        override fun getItemCount() = hashTags.size
    }

    private inner class HashTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tagText: TextView = itemView.findViewById(R.id.tv_content)
        private val divider: View = itemView.findViewById(com.dorlalor.im.R.id.divider)

        fun bind(hashTag: HashTagItem, position: Int) {
            tagText.text = "#${hashTag.tag}"

            tagText.setOnClickListener {
                delegate.onTagSelected(hashTag.tag)
            }

            tagText.setOnLongClickListener {
                showDeleteMenu(position, hashTag)
                true
            }

            // setGone receives true only for the last position, so the last row's divider is
            // handled differently from all the others.
            with(ViewUtils) { divider.setGone(position == hashTags.size - 1) }
        }

        private fun showDeleteMenu(position: Int, hashTag: HashTagItem) {
            // Only one delete menu is kept, so any earlier one is closed before the new one
            // replaces it.
            popupWindow?.dismiss()

            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.popup_hashtag_delete, null)

            val window = PopupWindow(context).apply {
                setContentView(contentView)
                setBackgroundDrawable(null)
                setOnDismissListener { popupWindow = null }
            }

            contentView.setOnClickListener {
                onDeleteConfirmed(hashTag, window, position)
            }

            // Measuring with UNSPECIFIED specs gives the menu's natural size before it is shown,
            // which the offsets below need.
            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            // showAsDropDown anchors at the row's bottom-left corner, and these offsets center the
            // menu and lift it above the row. For a 1000×108 row and a 200×80 menu, x = 400 and y
            // = -188.
            window.showAsDropDown(
                itemView,
                (itemView.measuredWidth - contentView.measuredWidth) / 2,
                -itemView.measuredHeight - contentView.measuredHeight
            )
            popupWindow = window
        }

        private fun onDeleteConfirmed(hashTag: HashTagItem, popup: PopupWindow, position: Int) {
            val removed = RecentHashTags.removeTag(hashTag.tag)
            // If removeTag reports failure, the menu stays open and the list is unchanged.
            if (removed) {
                popup.dismiss()
                hashTags.removeAt(position)
                if (hashTags.isEmpty()) {
                    this@HashTagPanel.dismiss()
                } else {
                    // A full rebind is needed because every row captured its position in its
                    // listeners, and the divider depends on which row is now last.
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
