/*
 * Shows the saved search filters as a row of tappable text chips inside filterLayout and keeps
 * that row in step with SavedFilterManager. Chips are built once at construction from
 * getFilters(), newest first, and a fixed spacer is added at the end of the row. A tap hands a
 * copy of the filter to the supplied callback. A long press opens an options menu to rename or
 * remove the filter. Every add or remove goes through the manager first and then changes the
 * views, and filterViews maps each filter uuid to its chip so that the chip can be found again
 * later.
 */
package com.im.search.glob.filter

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zenlenix.CallbackUtils
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.dialog.InputDialog
import com.im.common.ktx.formatResString
import com.im.common.ktx.setTextColorRes
import com.im.common.view.RoundRadiusTextView
import com.im.common.widget.StackableOptionsDialog
import com.im.search.model.SearchFilter
import com.im.setting.appearance.AppearanceHelper

class SavedFilterHolder(var dataManager: SavedFilterManager, var filterLayout: LinearLayout, private var action: CallbackUtils.Callback2<SearchFilter>) {

    /**
     * Row container that holds the chips, looked up inside filterLayout.
     */
    private val contentView: ViewGroup
    /**
     * Chip view for each filter uuid, used to find the chip to replace or remove; its size decides
     * whether the strip is shown.
     */
    private val filterViews: HashMap<String, View>

    init {
        contentView = filterLayout.findViewById(R.id.saved_filter_content)
        filterViews = hashMapOf()
        dataManager.getFilters().forEach {
            addFilterView(it, createFilterView(it, action), false)
        }
        // add margin right
        contentView.addView(View(contentView.context).apply {
            this.layoutParams = ViewGroup.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_8), ApplicationUtil.getDimensionInt(R.dimen.dp_8))
        })
        // Hides the whole strip when no filter was loaded.
        filterLayout.visibility = if (filterViews.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * With forceOnTop the chip goes to index 0, so a just-updated filter leads the row, matching
     * the newest-first order of getFilters(). Any older entry for the same uuid is overwritten in
     * filterViews.
     */
    private fun addFilterView(filter: SearchFilter, view: View, forceOnTop: Boolean) {
        if (forceOnTop) {
            contentView.addView(view, 0)
        } else {
            contentView.addView(view)
        }
        filterViews[filter.uuid] = view
        filterLayout.visibility = if (filterViews.size > 0) View.VISIBLE else View.GONE
    }


    /**
     * Each chip has an 8dp left margin and 8dp side padding and is at least 30dp tall. Its
     * listeners close over this exact filterData instance, so a rename changes the object the chip
     * later reports.
     */
    private fun createFilterView(filterData: SearchFilter, action: CallbackUtils.Callback2<SearchFilter>): RoundRadiusTextView {
        return RoundRadiusTextView(contentView.context).apply {
            setTextColorRes(this, R.color.title_font_secondary)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_14).toFloat())
            val margin: Int = ApplicationUtil.getDimensionInt(R.dimen.dp_8)
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT).apply {
                leftMargin = margin
            }
            gravity = Gravity.CENTER
            minHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_30)
            setPadding(margin, 0, margin, 0)
            text = filterData.name
            setBackgroundColor(ApplicationUtil.getColor(R.color.color_10_909399))
            setOnClickListener { onFilterClick(action, filterData, it) }
            setOnLongClickListener { onFilterLongClick(this, this@SavedFilterHolder, filterData, it) }
        }
    }

    /**
     * Saves without refresh, so updateTime stays the same and the chip keeps its place; the caller
     * updates the chip's text itself.
     */
    private fun updateFilterName(name: String, filter: SearchFilter) {
        filter.name = name
        dataManager.saveFilter(filter, false)
    }

    /**
     * Saves with refresh, which stamps a new updateTime. The old chip is then removed and a fresh
     * one is put at the front, so an updated filter moves to the first slot.
     */
    fun updateFilter(filterData: SearchFilter) {
        dataManager.saveFilter(filterData, true)
        filterViews[filterData.uuid]?.let {
            contentView.removeView(it)
        }
        addFilterView(filterData, createFilterView(filterData, action), true)
    }

    /**
     * Removes the filter from storage first, then drops its chip if one exists, and hides the
     * strip once no chips are left.
     */
    fun removeFilter(filterData: SearchFilter) {
        dataManager.removeFilter(filterData.uuid)
        filterViews.remove(filterData.uuid)?.let {
            contentView.removeView(it)
        }
        filterLayout.visibility = if (filterViews.size > 0) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * Passes the result of copy() rather than the instance the chip closes over, so the
         * callback works on its own object.
         */
        private fun onFilterClick(action: CallbackUtils.Callback2<SearchFilter>, filterData: SearchFilter, view: View) {
            CallbackUtils.call(action, filterData.copy())
        }

        /**
         * Returning true consumes the long press, so the chip's click listener does not also fire.
         */
        private fun onFilterLongClick(anchor: RoundRadiusTextView, holder: SavedFilterHolder, filterData: SearchFilter, view: View): Boolean {
            val context = anchor.context
            val dialog = StackableOptionsDialog(context)
            val options = mutableListOf<StackableOptionsDialog.Option>()
            // Rename option: opens an input dialog capped at SearchFilter.MAX_LENGTH and closes
            // the options menu straight away.
            options.add(StackableOptionsDialog.Option(ApplicationUtil.getResString(R.string.search_edit_filter_name), R.drawable.search_filter_dialog_edit) { _, _ ->
                InputDialog.Builder(dialog.context)
                        .setTitle(formatResString(R.string.search_title_search_filter))
                        .setEtHint(formatResString(R.string.search_search_filter_tip))
                        .setMaxNum(SearchFilter.MAX_LENGTH)
                        .setPositiveClickListener(object : InputDialog.PositiveClickListener {
                            override fun onClick(editorDialog: InputDialog, di: android.content.DialogInterface?, content: String) {
                                // Sets the chip text directly, since updateFilterName does not
                                // rebuild the view.
                                anchor.text = content
                                holder.updateFilterName(content, filterData)
                                editorDialog.dismiss()
                            }
                        })
                        .create2()
                        .show()
                dialog.dismiss()
            })
            // Remove option: deletes through the holder so that storage, the map and the views all
            // change together.
            options.add(StackableOptionsDialog.Option(ApplicationUtil.getResString(R.string.remove_search_filter), R.drawable.search_filter_dialog_delete) { _, _ ->
                holder.removeFilter(filterData)
                dialog.dismiss()
            })
            dialog.setRootOptions(options)
            // Drops the menu below the chip, aligned to its end and pushed 10dp down.
            dialog.showAsDropDown(anchor, Gravity.END, 0, anchor.resources.getDimensionPixelSize(R.dimen.dp_10))
            return true
        }
    }
}
