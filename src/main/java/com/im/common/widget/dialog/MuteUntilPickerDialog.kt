/*
 * Builds the dialog's content in code in onCreate. It stacks a title, a date picker whose earliest
 * date is today, a time picker set to the current hour and minute, and an OK button. They sit
 * inside a ScrollView so the stack can scroll on small screens.
 */
package com.im.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TimePicker
import com.im.R
import java.util.Calendar

/**
 * Picks the date and time a mute ends; OK hands the chosen moment (epoch milliseconds) to
 * onPicked and closes the dialog.
 */
class MuteUntilPickerDialog(
    context: Context,
    private val title: String,
    private val onPicked: (Long) -> Unit
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val now = Calendar.getInstance()
        val titleView = TextView(context).apply { text = title }
        // Set one second before now, so today itself can still be picked as the earliest date.
        val datePicker = DatePicker(context).apply { minDate = now.timeInMillis - 1000 }
        val timePicker = TimePicker(context).apply {
            // Follows the device's 12- or 24-hour setting.
            setIs24HourView(DateFormat.is24HourFormat(context))
            hour = now.get(Calendar.HOUR_OF_DAY)
            minute = now.get(Calendar.MINUTE)
        }
        val okButton = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                val end = Calendar.getInstance()
                // Month is zero-based in both DatePicker and Calendar, so it passes straight
                // through. Seconds are set to 0 and the next line clears milliseconds, so picking
                // 14:30 gives exactly 14:30:00.000 local time.
                end.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute, 0)
                end.set(Calendar.MILLISECOND, 0)
                dismiss()
                onPicked(end.timeInMillis)
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = context.resources.getDimensionPixelSize(R.dimen.dp_16)
            setPadding(padding, padding, padding, padding)
            addView(titleView)
            addView(datePicker)
            addView(timePicker)
            addView(okButton)
        }
        setContentView(ScrollView(context).apply { addView(content) })
    }
}
