/*
 * Shared state for the calendar screen, exposed as LiveData: visibility, title, loading and hint
 * flags, button and submit flags, range mode and the current CalendarSelection. Views call
 * selectDay and the other setters, and observers of selectCalendar redraw. Setters assign value,
 * which LiveData allows only on the main thread.
 */
package com.im.common.calendar

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar

class CalendarViewModel : ViewModel() {
    val calendarVisible = MutableLiveData<Boolean>()
    val titleLiveData = MutableLiveData<String>()

    val selectCalendar: MutableLiveData<CalendarSelection> by lazy {
        MutableLiveData<CalendarSelection>()
    }

    val closeEvent = MutableLiveData<Boolean>()

    val closeView: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val loadingIndicator = MutableLiveData<Boolean>()
    val hintVisible = MutableLiveData<Boolean>()

    private val nextButtonEnabled = MutableLiveData<Boolean>()
    private val prevButtonEnabled = MutableLiveData<Boolean>()
    private val rangeMode = MutableLiveData<Boolean>()
    private val submitEnabled = MutableLiveData<Boolean>()
    /**
     * The week runs Sunday to Saturday until setFirstDayOfWeek or setLastDayOfWeek changes it.
     */
    private var firstDayOfWeek = Calendar.SUNDAY
    private var lastDayOfWeek = Calendar.SATURDAY

    fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

    fun isCalendarVisible(): Boolean {
        return calendarVisible.value ?: false
    }

    /**
     * Unset flags fall back differently: submit, next and prev default to enabled, while
     * visibility and range mode default to false.
     */
    fun isSubmitEnabled(): Boolean {
        return submitEnabled.value ?: true
    }

    fun requestClose() {
        // Fires only once a selection object exists. clearSelection keeps that object, so a close
        // request still goes through after clearing.
        if (selectCalendar.value != null) {
            closeEvent.value = true
        }
    }

    fun setRangeMode(rangeMode: Boolean) {
        this.rangeMode.value = rangeMode
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        nextButtonEnabled.value = enabled
    }

    fun setPrevButtonEnabled(enabled: Boolean) {
        prevButtonEnabled.value = enabled
    }

    fun selectDay(calendarDay: CalendarData.CalendarDay, forceSingleSelect: Boolean = false) {
        var selection = selectCalendar.value
        if (selection == null) {
            selection = CalendarSelection()
        }
        // With forceSingleSelect the selection is cleared first, so the tap always ends with start
        // and end equal to that day.
        if (forceSingleSelect) {
            selection.clear()
        }
        selection.selectDay(calendarDay)
        // The same changed object is set back so that observers of selectCalendar are notified.
        selectCalendar.value = selection
    }

    fun setCalendarVisible(visible: Boolean) {
        this.calendarVisible.value = visible
    }

    fun setSubmitEnabled(enabled: Boolean) {
        submitEnabled.value = enabled
    }

    fun setLastDayOfWeek(day: Int) {
        lastDayOfWeek = day
    }

    fun setFirstDayOfWeek(day: Int) {
        firstDayOfWeek = day
    }

    fun toggleCalendarVisible() {
        // A null value counts as hidden, so the first toggle shows the calendar.
        calendarVisible.value = calendarVisible.value == null || !(calendarVisible.value!!)
    }

    fun isRangeMode(): Boolean {
        return rangeMode.value ?: false
    }

    fun isNextButtonEnabled(): Boolean {
        return nextButtonEnabled.value ?: true
    }

    fun isPrevButtonEnabled(): Boolean {
        return prevButtonEnabled.value ?: true
    }

    fun clearSelection() {
        val selection = selectCalendar.value
        if (selection != null) {
            selection.clear()
            selectCalendar.value = selection
        }
    }

    fun getFirstDayOfWeek() = firstDayOfWeek
    fun getLastDayOfWeek() = lastDayOfWeek
}
