/*
 * Implements the date entry of the search filter bar. It shows the current date choice as prompt
 * views, opens a dialog listing preset periods and a custom range, and writes the choice back into
 * the shared SearchFilter. Edits in the dialog go to a copy of the filter. Only the OK button,
 * through applyDateFilter, moves them into holder.filter, rebinds the row and fires
 * changeListener. Choosing the custom entry opens a calendar dialog whose result flows back
 * through a callback into that copy, after which the list is redrawn.
 */
package com.im.search.glob.filter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.CallbackUtils
import com.zenlenix.database.message.searchbytime.MsgBeanForTime
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.adapter.BaseRecyclerAdapter
import com.im.common.adapter.DividerItemDecoration
import com.im.common.adapter.SimpleViewHolder
import com.im.common.dialog.CommonDialog
import com.im.search.chat.calendar.CalendarDay
import com.im.search.chat.calendar.CalendarDialog
import com.im.search.chat.calendar.ChatCalendarManager
import com.im.search.chat.calendar.DateRange
import com.im.search.model.DateFilter
import com.im.search.model.SearchFilter
import java.util.Calendar
import java.util.Date

class DataItemHolder(filter: SearchFilter,
                     itemView: SearchFilterItemView,
                     changeListener: CallbackUtils.VoidCallback)
    : FilterItemHolder(FilterItemType.Date, filter, itemView, changeListener) {

    /**
     * Clears the date choice: the flag goes to NOT_SET and both bounds go to -1, which every other
     * method here treats as no bound.
     */
    override fun resetSelection() {
        filter.dateFlag = DateFilter.NOT_SET.value
        filter.startDate = -1
        filter.endDate = -1
    }

    override fun createDetailViews(): MutableList<View> {
        val context = itemLayout.context
        // The details are a prompt list built from the filter's time description, so they reflect
        // whatever dateFlag, startDate and endDate hold.
        return FilterViews.createPromptList(context, filter.getTimeDescription())
    }

    override fun isEmptySelection(): Boolean {
        return filter.dateFlag == -1
    }

    override fun showSelectDialog(context: Context) {
        showSelectDateDialog(context)
    }

    /**
     * Opens a calendar range picker seeded with the filter's current bounds. It reports a
     * confirmed range to callback in epoch milliseconds, or (-1, -1) when the user clears it;
     * cancelling reports nothing.
     */
    private fun showCalendar(context: Context, filter: SearchFilter, callback: (startDate: Long, endDate: Long) -> Unit) {
        val calendarManager = object : ChatCalendarManager(null, true) {
            // The calendar here only picks dates, so it is given no per-day message data.
            override fun queryMessagesByDay(): Map<String, MsgBeanForTime> {
                return hashMapOf()
            }
        }
        val defaultCal = Calendar.getInstance()
        // Calendar months count from zero, so the earliest selectable time is 1 February 2000 at
        // the current time of day; past dates are allowed so any day since then can be picked.
        defaultCal.set(2000, 1, 1)
        calendarManager.setStartTime(defaultCal.timeInMillis)
        calendarManager.setAllowPastDates(true)

        val range: DateRange = DateRange()
        // A bound of -1 means unset, so the range starts with only the sides the filter already
        // has; for example, startDate set and endDate -1 preselects just the start day.
        if (filter.startDate != -1L) {
            val startCal = Calendar.getInstance()
            startCal.time = Date(filter.startDate)
            range.setStart(CalendarDay(startCal))
        }
        if (filter.endDate != -1L) {
            val endCal = Calendar.getInstance()
            endCal.time = Date(filter.endDate)
            range.setEnd(CalendarDay(endCal))
        }
        val calendarDialog = CalendarDialog(context, null, calendarManager, range, null)
        calendarDialog.setOnAllListener(object : CalendarDialog.AllSelectionListener {
            override fun onSelectionConfirmed(selectedDay: CalendarDay?, dateRange: DateRange?) {
                // Only a range with both ends reaches the callback; a single picked day is
                // ignored.
                if (dateRange != null && dateRange.hasBothDates()) {
                    val startTime = dateRange.start.date.timeInMillis
                    // the end of the range covers the whole last day
                    val endTime = dateRange.end.date
                    // Example: an end day of 10 March becomes 10 March 23:59:59, so messages sent
                    // that evening still fall inside the range.
                    endTime.set(Calendar.HOUR_OF_DAY, 23)
                    endTime.set(Calendar.MINUTE, 59)
                    endTime.set(Calendar.SECOND, 59)
                    callback(startTime, endTime.timeInMillis)
                }
            }

            override fun onCancel() {
            }

            override fun onClear() {
                // Clearing passes the same -1 pair that resetSelection uses for no bound, and the
                // caller decides whether it applies.
                callback(-1, -1)
            }
        })
        calendarDialog.show()
    }

    private fun showSelectDateDialog(context: Context) {
        // All edits in the dialog go to tempFilter, and holder.filter keeps its value until OK is
        // pressed and applyDateFilter copies the choice over.
        val tempFilter: SearchFilter = filter.copy()
        // Kept so the OK handler can pass this holder to the companion's applyDateFilter.
        val holder = this@DataItemHolder
        val builder = CommonDialog.Builder(itemLayout.context)
        builder.setTitleText(FilterItemType.Date.getTitle())
        builder.setLeftButtonRes(R.string.cancel) { di, which -> dismissDialog(di, which) }
        builder.setRightButtonAction(R.string.ok) { di, _ -> applyDateFilter(holder, tempFilter, di) }
        val listView = RecyclerView(context)
        listView.addItemDecoration(DividerItemDecoration(ApplicationUtil.getDimensionInt(R.dimen.dp_16),
                ApplicationUtil.getColorWithContext(R.color.gray_line, listView.context)))
        listView.layoutManager = LinearLayoutManager(context)

        val adapter = object : BaseRecyclerAdapter<DateFilter>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<DateFilter> {
                val itemView = createView(R.layout.filter_data_item_layout, parent)
                return object : SimpleViewHolder<DateFilter>(itemView, true) {
                    override fun bindData(position: Int, filter: DateFilter?) {
                        filter?.let {
                            val titleView: TextView? = itemView.findViewById(R.id.title)
                            titleView?.text = filter.getHint()
                            val selected = itemView.findViewById<View?>(R.id.select)
                            // The check mark follows tempFilter, so after a click and refresh it
                            // moves to the newly chosen row.
                            selected?.isSelected = filter.value == tempFilter.dateFlag

                            // Only the custom row, and only while custom is the chosen flag, shows
                            // the picked range as a subtitle; because rows are recycled, every
                            // other case hides the subtitle again.
                            if (filter == DateFilter.CUSTOM && tempFilter.dateFlag == DateFilter.CUSTOM.value) {
                                itemView.findViewById<TextView>(R.id.sub_title)?.let { subTitle ->
                                    subTitle.visibility = View.VISIBLE
                                    subTitle.text = tempFilter.getTimeDescription()
                                }
                            } else {
                                itemView.findViewById<TextView>(R.id.sub_title)?.let { subTitle ->
                                    subTitle.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

            override fun invokeItemClick(position: Int, view: View?, filter: DateFilter?) {
                filter?.let {
                    if (filter == DateFilter.CUSTOM) {
                        showCalendar(context, tempFilter) { start, end ->
                            // a cleared calendar only matters when the custom range is the current choice
                            if (start == -1L && end == -1L && tempFilter.dateFlag != DateFilter.CUSTOM.value) {

                            } else {
                                // Reached for any confirmed range, and for a clear while custom is
                                // selected; for example, a clear then stores flag CUSTOM with both
                                // bounds -1.
                                tempFilter.setDate(DateFilter.CUSTOM.value, start, end)
                                refreshSafely()
                            }
                        }
                    } else {
                        // Preset periods carry no explicit bounds, so both are reset to -1 and
                        // only the flag records the choice.
                        tempFilter.setDate(filter.value, -1, -1)
                        refreshSafely()
                    }
                }
            }
        }
        // This order is the order of rows in the dialog, with the custom range last.
        val items = ArrayList<DateFilter>()
        items.add(DateFilter.ONE_DAY)
        items.add(DateFilter.ONE_WEEK)
        items.add(DateFilter.THREE_MONTHS)
        items.add(DateFilter.ONE_YEAR)
        items.add(DateFilter.CUSTOM)
        adapter.setData2(items)
        listView.adapter = adapter
        builder.setCustomView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        builder.build().show()
    }

    companion object {
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun applyDateFilter(holder: DataItemHolder, tempFilter: SearchFilter, dialog: DialogInterface) {
            // Compares the edited copy with the live filter. When they differ, the live filter
            // takes the new flag and bounds, the row is rebound to show them, the listener is told
            // and the dialog closes.
            if (holder.filter.sameWith(tempFilter)) {

            } else {
                holder.filter.setDate(tempFilter.dateFlag, tempFilter.startDate, tempFilter.endDate)
                holder.bindFilter(holder.filter)
                holder.changeListener.run2()
                dialog.dismiss()
            }
        }
    }
}
