/*
 * Shows a centered dialog that holds a ScheduleDatePicker and a text line showing the picker's
 * current choice as a localized month, day, weekday and 24-hour time. Each wheel change that the
 * picker reports reformats that line. The back and cancel controls only dismiss the dialog. The
 * done control dismisses it, reads the picker's validated calendar and passes both that calendar
 * and its formatted text to the listener given at construction. The constructor builds the whole
 * window, so the dialog is ready to show as soon as it exists.
 */
package com.im.chat.chatwindow.widgets.panels.input.schedulesend;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.locale.MultiLanguageUtil;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.appearance.AppearanceHelper;

import java.util.Calendar;

public class CustomTimeDialog extends Dialog {

    private OnCustomTimeListener listener;
    private ScheduleDatePicker datePicker;
    private TextView timeText;
    /**
     * Holds the text last shown in the time line or last sent to the listener; wheel changes and
     * confirm both overwrite it.
     */
    private String currentText;

    public CustomTimeDialog(@NonNull Context context, @NonNull OnCustomTimeListener listener) {
        super(context);
        this.listener = listener;
        onInit();
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_custom_time, null);
        setContentView(view);
        AppearanceHelper.applyFontScale(view, 1.0f, null, true);
        datePicker = (ScheduleDatePicker) view.findViewById(R.id.date_picker);
        timeText = view.findViewById(R.id.tv_custom_time);
        // getCheckCalendar syncs from the wheels and may replace an out-of-range or near-now pick
        // with server time plus one minute, so the first text shown can already be that adjusted
        // time.
        currentText = formatTime(datePicker.getCheckCalendar());
        timeText.setText(currentText);
        getWindow().setGravity(Gravity.CENTER);
        // Width is 93% of the display width; for example, a 1080 px display gives 1004 px, because
        // the int cast truncates 1004.4. Height wraps the content.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        bindListeners(view);
    }

    private void onInit() {

    }

    private void bindListeners(View view) {
        // The picker calls back only after a wheel change passes its range check, so this line
        // shows only accepted picks.
        datePicker.setOnDataChangeListener(this::updateTime);
        view.findViewById(com.dorlalor.im.R.id.iv_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                CustomTimeDialog.this.dismiss();
            }
        });
        view.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                CustomTimeDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.tv_done).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Re-reads the picker instead of reusing the shown text, because getCheckCalendar
                // checks the pick again against the current server time and may move it forward.
                CustomTimeDialog.this.dismiss();
                Calendar checked = datePicker.getCheckCalendar();
                currentText = formatTime(checked);
                listener.onConfirm(checked, currentText);
            }
        });
    }

    private void updateTime(Calendar calendar) {
        currentText = formatTime(calendar);
        timeText.setText(currentText);
    }

    private String formatTime(Calendar calendar) {
        // Asks the platform for the best pattern in the resolved locale that holds the full month
        // name, two-digit day, weekday, and 24-hour hour and minute; the locale, not the skeleton
        // string, decides field order and separators.
        return DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMMddee, HH:mm"), calendar.getTimeInMillis()).toString();
    }

    public interface OnCustomTimeListener {
        void onConfirm(Calendar calendar, String formattedTime);
    }
}
