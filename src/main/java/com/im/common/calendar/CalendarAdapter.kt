/*
 * Shows one calendar month per RecyclerView item. Each new holder gets a fresh CalendarMonthView,
 * and binding hands it that month, the shared view model and the week header list from the
 * adapter's own CalendarData.
 */
package com.im.common.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CalendarAdapter(private var context:Context, val viewModel: CalendarViewModel) :
    RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {
    private val calendarData = CalendarData()

    inner class CalendarViewHolder(val monthView: CalendarMonthView) :RecyclerView.ViewHolder(monthView)

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        holder.monthView.bind(calendarData.months[position], viewModel, calendarData.week)
    }

    override fun getItemCount(): Int {
        return calendarData.monthCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        return CalendarViewHolder(CalendarMonthView(context))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(inData: CalendarData) {
        // Only the months of inData are taken; they are copied into the adapter's private
        // CalendarData, and then the whole list is redrawn.
        calendarData.months.clear()
        calendarData.months.addAll(inData.months)
        notifyDataSetChanged()
    }
}
