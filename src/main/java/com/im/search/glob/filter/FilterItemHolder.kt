/*
 * Binds one search-filter row to a SearchFilter: it finds the title, content and right-icon views
 * in the row, sends taps on them to a selection dialog, and redraws the row from the filter.
 * Subclasses decide how a selection is tested for emptiness, cleared, shown as detail views and
 * edited. bindFilter has to run after every change so that the title, icon and content match the
 * filter. Clearing through the right icon rebinds the row and then calls changeListener.run2.
 */
package com.im.search.glob.filter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.NoDoubleClickUtils
import com.im.R
import com.im.search.model.SearchFilter

abstract class FilterItemHolder(val itemType: FilterItemType, var filter: SearchFilter,
                                var itemLayout: SearchFilterItemView, val changeListener: CallbackUtils.VoidCallback) {
    /**
     * Hiding the row uses GONE rather than INVISIBLE, so the hidden row takes no space in the
     * filter bar.
     */
    var itemVisible = true
        set(value) {
            field = value
            itemLayout.visibility = if (value) View.VISIBLE else View.GONE
        }
    private val titleView: TextView = itemLayout.findViewById(R.id.title)
    private val contentLayout: LinearLayout = itemLayout.findViewById(R.id.content)
    private val rightIcon: ImageView = itemLayout.findViewById(R.id.right_icon)

    init {
        titleView.setOnClickListener { view -> onTitleClicked(view) }
        contentLayout.setOnClickListener { view -> onContentClicked(view) }
        rightIcon.setOnClickListener { view -> onRightIconClicked(view) }
    }

    private fun onTitleClicked(view: View) {
        // Title, content and right-icon taps all use itemLayout.hashCode() as the key with a
        // window of 500, so a repeat tap on any part of the same row is checked against the same
        // key.
        if (NoDoubleClickUtils.isDoubleClickIdWithin(itemLayout.hashCode(), 500).not()) {
            showSelectDialog(itemLayout.context)
        }
    }

    private fun onContentClicked(view: View) {
        if (NoDoubleClickUtils.isDoubleClickIdWithin(itemLayout.hashCode(), 500).not()) {
            showSelectDialog(itemLayout.context)
        }
    }

    // Opens the selection while nothing is chosen, otherwise clears the selection
    private fun onRightIconClicked(view: View) {
        if (isEmptySelection()) {
            if (NoDoubleClickUtils.isDoubleClickIdWithin(itemLayout.hashCode(), 500).not()) {
                showSelectDialog(itemLayout.context)
            }
        } else {
            // Clear first, then rebind so the title and icon return to their empty state, and
            // notify last so the listener sees the cleared row.
            resetSelection()
            bindFilter(filter)
            changeListener.run2()
        }
    }

    fun bindFilter(filter: SearchFilter) {
        this.filter = filter
        // An empty selection gets the plain title and the down arrow. Otherwise the row gets the
        // existing-data title and the clear icon, which matches the two branches of
        // onRightIconClicked.
        titleView.text = if (isEmptySelection()) itemType.getTitle() else itemType.getExistDataTitle()
        rightIcon.setImageResource(if (isEmptySelection()) R.drawable.search_filter_down_arrow else R.drawable.search_filter_down_clear)
        // Old detail views are removed on every bind, so rebinding never stacks a second copy of
        // the content.
        contentLayout.removeAllViews()
        if (isEmptySelection().not()) {
            val detailViews = createDetailViews()
            detailViews.forEach {
                contentLayout.addView(it)
            }
        }
    }

    abstract fun resetSelection()

    abstract fun createDetailViews(): MutableList<View>

    abstract fun isEmptySelection(): Boolean

    abstract fun showSelectDialog(context: Context)
}
