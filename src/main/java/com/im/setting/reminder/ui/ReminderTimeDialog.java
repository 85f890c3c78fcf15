/*
 * Shows a centered date picker dialog for a reminder time and reports the choice through
 * OnTimeSelectListener. The constructor builds the view, seeds the picker from a positive
 * timestamp and wires the listeners. Each date change reformats the picked calendar into
 * selectedTime and into a preview text, both relative to the server time for the current user.
 * Confirming dismisses the dialog and passes the picker's calendar together with that text.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;
import com.im.setting.reminder.utils.ReminderUtils;
import com.im.user.setting.DatePicker;

import java.util.Calendar;

public class ReminderTimeDialog extends Dialog {

    /**
     * Holds the current user's id, the key that ReminderUtils.getServerTime is called with.
     */
    private final long baseTime = CurrentUser.getUserId();

    private DatePicker datePicker;
    private TextView timeText;

    private String selectedTime;

    private OnTimeSelectListener listener;

    public ReminderTimeDialog(@NonNull Context context, long timestamp, @NonNull OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        initData();
        initView(context, timestamp);
    }

    private void initView(Context context, long timestamp) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_custom_time, null);
        setContentView(contentView);

        datePicker = contentView.findViewById(R.id.date_picker);
        timeText = contentView.findViewById(R.id.tv_custom_time);

        Calendar calendar = Calendar.getInstance();
        // With no positive timestamp, the picker keeps its own starting value and the preview
        // shows the local calendar's current time.
        if (timestamp > 0) {
            calendar.setTimeInMillis(timestamp);
            datePicker.setInitCalendar(calendar);
        }

        // selectedTime is formatted from the picker's calendar, while the preview text is
        // formatted from the local calendar.
        selectedTime = formatDate(datePicker.getCheckCalendar());
        timeText.setText(ReminderUtils.formatDateTime(calendar.getTimeInMillis(), ReminderUtils.getServerTime(baseTime), true));

        getWindow().setGravity(Gravity.CENTER);
        // The width is 93% of the display, truncated to an int, so 1080 px gives 1004 px; the
        // height wraps the content.
        getWindow().setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        bindListeners(contentView);
    }

    private void initData() {

    }

    private void bindListeners(View contentView) {
        // 日期变化
        datePicker.setOnDataChangeListener(calendar -> onDateChanged(calendar));

        // 关闭
        contentView.findViewById(com.dorlalor.im.R.id.iv_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // 取消
        contentView.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // 确认
        contentView.findViewById(R.id.tv_done).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Dismisses first, then fills selectedTime from the picker if it is empty, and
                // passes the picker's current calendar with that text to the listener.
                dismiss();
                if (TextUtils.isEmpty(selectedTime)) {
                    selectedTime = formatDate(datePicker.getCheckCalendar());
                }
                listener.onTimeSelected(datePicker.getCheckCalendar(), selectedTime);
            }
        });
    }

    private void onDateChanged(Calendar calendar) {
        selectedTime = formatDate(calendar);
        timeText.setText(ReminderUtils.formatDateTime(calendar.getTimeInMillis(), ReminderUtils.getServerTime(baseTime), true));
    }

    /**
     * Formats the calendar's time relative to the server time that ReminderUtils returns for
     * baseTime.
     */
    private String formatDate(Calendar c) {
        return ReminderUtils.formatTime(c.getTimeInMillis(), ReminderUtils.getServerTime(baseTime));
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(Calendar calendar, String time);
    }
}
