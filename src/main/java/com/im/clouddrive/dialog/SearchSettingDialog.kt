/*
 * Builds a drive search filter in a full-height bottom sheet: a time window, a location and a
 * trash-only flag, all written into one SearchCriteria that Done hands to the result callback.
 * Preset time rows compute their bounds through applyLastDays and move a check drawable with
 * setSelectedTimeView. The custom rows open a CalendarDialog, and a confirmed range goes through
 * applyCustomRange. A preset wipes the custom range, and a custom range removes the preset check.
 * Location rows hand the current location to the location callback, and applyLocation writes a
 * chosen one back into the filter and its label.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.zenlenix.database.message.searchbytime.MsgBeanForTime
import com.im.R
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean
import com.im.common.view.tintview.TintCheckBox
import com.im.common.view.tintview.TintTextView
import com.im.search.chat.calendar.CalendarDay
import com.im.search.chat.calendar.CalendarDialog
import com.im.search.chat.calendar.ChatCalendarManager
import com.im.search.chat.calendar.DateRange

import java.text.DateFormat
import java.util.Calendar

class SearchSettingDialog(
    context: Context,
) : BaseBottomSheetDialog(context) {

    /**
     * The row that currently shows the check drawable; it is null while a custom range is active.
     */
    private var selectedTimeView: TextView? = null
    /**
     * The last range confirmed in the calendar, passed back to the picker so it reopens with it;
     * clearCustomRange sets it to null.
     */
    private var calendarSelection: DateRange? = null
    private var resultCallback:((SearchCriteria)->Unit) ?= null
    private var locationCallback:((FilePreviewBean?)->Unit) ?= null

    private val checkDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.language_selected)
    }

    /**
     * Created on first use and reused by every opened picker; the start time is 180×24×60×60×1000
     * = 15,552,000,000 ms before creation, with the last factor a Long so the product cannot
     * overflow Int.
     */
    private val calendarState by lazy {
        CalendarSearchState().apply {
            setStartTime(System.currentTimeMillis() - 180 * 24 * 60 * 60 * 1000L)
            setAllowPastDates(true)
        }
    }

    /**
     * The one criteria object every control mutates; the result callback receives this same
     * instance, not a copy made at Done time.
     */
    private val filter = SearchCriteria()

    fun getResultCallback(): ((SearchCriteria) -> Unit)? = resultCallback

    fun setResultCallback(callback: ((SearchCriteria) -> Unit)?) {
        this.resultCallback = callback
    }

    /**
     * A null location shows the drive string; findViewById is forced with !!, so the layout must
     * already be inflated.
     */
    fun applyLocation(location:FilePreviewBean?){
        filter.location = location
        findViewById<TextView>(R.id.location_select)!!.setText(location?.name ?: context.getString(R.string.drive))
    }

    fun getLocationCallback(): ((FilePreviewBean?) -> Unit)? = locationCallback

    fun setLocationCallback(callback: ((FilePreviewBean?) -> Unit)?) {
        this.locationCallback = callback
    }

    /**
     * A null view removes the check and forgets the row; a different TextView takes the check from
     * the old one. Passing the current row or a non-TextView changes nothing.
     */
    fun setSelectedTimeView(view: View?) {
        if (view == null) {
            selectedTimeView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            selectedTimeView = null
            return
        }

        if (view is TextView && view != selectedTimeView) {
            selectedTimeView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null)
            selectedTimeView = view
        }
    }

    override fun getLayoutId(): Int = R.layout.drive_search_setting_dialog

    override fun initView() {
        // Each listener but the trash box's ignores repeated clicks within 500 ms on its own view
        var cancelClickTime = 0L
        findViewById<AppCompatTextView>(R.id.cancel)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - cancelClickTime > 500) {
                cancelClickTime = System.currentTimeMillis()
                this.dismiss()
            }
        }
        var doneClickTime = 0L
        findViewById<TintTextView>(R.id.done)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - doneClickTime > 500) {
                doneClickTime = System.currentTimeMillis()
                getResultCallback()?.invoke(filter)
                this.dismiss()
            }
        }

        // The three preset labels are filled from one string resource with the day count as its
        // argument.
        findViewById<TintTextView>(R.id.time_select_7)!!.text =
            context.getString(R.string.drive_last_day, "7")
        findViewById<TintTextView>(R.id.time_select_30)!!.text =
            context.getString(R.string.drive_last_day, "30")
        findViewById<TintTextView>(R.id.time_select_90)!!.text =
            context.getString(R.string.drive_last_day, "90")

        // The dialog opens with the all row checked, matching the filter's initial null bounds.
        setSelectedTimeView(findViewById(R.id.time_select_all))

        var allClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_all)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - allClickTime > 500) {
                allClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                // All clears both bounds, the same state SearchCriteria starts in.
                filter.startMillis = null
                filter.endMillis = null
            }
        }

        var todayClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_today)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - todayClickTime > 500) {
                todayClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                // Offset 0 and count 1 span today from 00:00:00.000 to 23:59:59.999.
                applyLastDays(filter, endOffsetDays = 0, dayCount = 1)
            }
        }

        var yesterdayClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_yesterday)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - yesterdayClickTime > 500) {
                yesterdayClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                // Offset 1 moves the single day back to yesterday.
                applyLastDays(filter, endOffsetDays = 1, dayCount = 1)
            }
        }

        var last7ClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_7)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - last7ClickTime > 500) {
                last7ClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                // The seven days include today, so the start lands six days back; the 30 and 90
                // rows follow the same rule.
                applyLastDays(filter, endOffsetDays = 0, dayCount = 7)
            }
        }

        var last30ClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_30)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - last30ClickTime > 500) {
                last30ClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                applyLastDays(filter, endOffsetDays = 0, dayCount = 30)
            }
        }

        var last90ClickTime = 0L
        findViewById<TintTextView>(R.id.time_select_90)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - last90ClickTime > 500) {
                last90ClickTime = System.currentTimeMillis()
                setSelectedTimeView(it)
                applyLastDays(filter, endOffsetDays = 0, dayCount = 90)
            }
        }

        var customClickTime = 0L
        // Opening the picker leaves the check and the filter alone until a range is confirmed or
        // cleared.
        findViewById<TextView>(R.id.time_select_custom)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - customClickTime > 500) {
                customClickTime = System.currentTimeMillis()
                openCalendarPicker()
            }
        }

        var customTextClickTime = 0L
        findViewById<TintTextView>(R.id.time_text_custom)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - customTextClickTime > 500) {
                customTextClickTime = System.currentTimeMillis()
                openCalendarPicker()
            }
        }

        var locationTextClickTime = 0L
        findViewById<TextView>(R.id.location_text)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - locationTextClickTime > 500) {
                locationTextClickTime = System.currentTimeMillis()
                // The row itself does not change the filter; the host receives the current
                // location and can answer through applyLocation.
                getLocationCallback()?.invoke(filter.location)
            }
        }

        var locationSelectClickTime = 0L
        findViewById<TextView>(R.id.location_select)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - locationSelectClickTime > 500) {
                locationSelectClickTime = System.currentTimeMillis()
                getLocationCallback()?.invoke(filter.location)
            }
        }

        // Without a debounce, the listener reads the checkbox state after the click has already
        // toggled it.
        findViewById<TintCheckBox>(R.id.trash_box)!!.setOnClickListener {
            filter.trashOnly = findViewById<TintCheckBox>(R.id.trash_box)!!.isChecked
        }

        var resetClickTime = 0L
        findViewById<TintTextView>(R.id.reset_text)!!.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - resetClickTime > 500) {
                resetClickTime = System.currentTimeMillis()
                resetSearch()
            }
        }
    }

    /**
     * The shared calendarState and the previous selection are passed in, so marks persist across
     * openings.
     */
    private fun openCalendarPicker() {
        val dialog = CalendarDialog(context, null, calendarState, calendarSelection, null)
        dialog.setOnAllListener(object : CalendarDialog.AllSelectionListener {
            // Despite its name, endDate is the whole range; it is stored even when incomplete, but
            // the filter changes only when both ends are set.
            override fun onSelectionConfirmed(startDate: CalendarDay?, endDate: DateRange?) {
                calendarSelection = endDate
                if (endDate != null && endDate.hasBothDates()) {
                    applyCustomRange(endDate.start.date, endDate.end.date)
                }
            }

            // Clearing while a preset is checked keeps that preset's bounds. If a custom range was
            // active, no row is checked, so the filter falls back to all.
            override fun onClear() {
                clearCustomRange()
                if (selectedTimeView == null) {
                    setSelectedTimeView(findViewById(R.id.time_select_all))
                    filter.startMillis = null
                    filter.endMillis = null
                }
            }

            override fun onCancel() {
            }
        })
        dialog.show()
    }

    /**
     * Widens the picked days to whole days in the default time zone, for example start
     * 00:00:00.000 and end 23:59:59.999. It mutates the Calendar objects it receives.
     */
    private fun applyCustomRange(start: Calendar, end: Calendar) {
        // Both labels use the locale's long date style and are joined with a tilde in the custom
        // text row.
        val format = DateFormat.getDateInstance(DateFormat.LONG)
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val startText = format.format(start.time)
        filter.startMillis = start.timeInMillis

        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        end.set(Calendar.MILLISECOND, 999)
        val endText = format.format(end.time)
        filter.endMillis = end.timeInMillis

        // Removes the preset check so the custom text is the only visible choice.
        setSelectedTimeView(null)
        findViewById<TintTextView>(R.id.time_text_custom)!!.text = "$startText~$endText"
    }

    /**
     * For example, on 10 March with offset 0 and count 7, the end becomes 10 March 23:59:59.999
     * and the start becomes 4 March 00:00:00.000. Calendar.add carries the change across month and
     * year boundaries.
     */
    private fun applyLastDays(criteria: SearchCriteria, endOffsetDays: Int, dayCount: Int) {
        val calendar = Calendar.getInstance()
        // Moves back to the last day of the window before fixing its end-of-day time.
        calendar.add(Calendar.DAY_OF_MONTH, -endOffsetDays)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        criteria.endMillis = calendar.timeInMillis

        // The end day counts as one of dayCount, so only dayCount − 1 days are subtracted.
        calendar.add(Calendar.DAY_OF_MONTH, -(dayCount - 1))
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        criteria.startMillis = calendar.timeInMillis
        // Drops any custom range so the picker and its label do not show a stale selection.
        clearCustomRange()
    }

    /**
     * Touches only the picker state and the label; the filter's bounds are left for the caller to
     * set.
     */
    private fun clearCustomRange() {
        calendarSelection = null
        calendarState.clearSelection()
        findViewById<TintTextView>(R.id.time_text_custom)!!.text = ""
    }

    /**
     * Restores the defaults in both the views and the filter, and invokes neither callback.
     */
    private fun resetSearch() {
        setSelectedTimeView(findViewById(R.id.time_select_all))
        clearCustomRange()
        findViewById<TextView>(R.id.location_select)!!.text = context.getString(R.string.drive)
        findViewById<TintCheckBox>(R.id.trash_box)!!.isChecked = false
        filter.reset()
    }

    override fun initData() {
    }

    override fun isFullHeight(): Boolean = true

    /**
     * A calendar manager whose per-day message query always returns an empty map, so no day
     * carries message data.
     */
    private class CalendarSearchState : ChatCalendarManager(null, true) {
        override fun queryMessagesByDay(): MutableMap<String, MsgBeanForTime?> = mutableMapOf()
    }

    /**
     * Every preset and custom range sets both bounds together, and the all option and reset clear
     * both together.
     */
    class SearchCriteria {
        var startMillis: Long? = null
        var endMillis: Long? = null
        var location:FilePreviewBean? = null
        var trashOnly: Boolean = false

        /**
         * Returns every field to the value a new instance starts with.
         */
        fun reset() {
            startMillis = null
            endMillis = null
            location = null
            trashOnly = false
        }
    }
}
