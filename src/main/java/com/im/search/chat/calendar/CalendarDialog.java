/*
 * Dialog that shows a CalendarView bound to a ChatCalendarManager for one chat, for picking a day
 * or, when built with a DateRange, a date range. onCreate sizes the window and calls initViews,
 * which wires both buttons and the view's listener, then opens on openTime or today. The right
 * button either confirms, handing the view's current day and range to both listeners, or clears,
 * depending on the selected flag that updateRightButton keeps. Every exit ends in dismiss, which
 * also resets the helper's selected day.
 */
package com.im.search.chat.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

public class CalendarDialog extends BaseDialog {
    private SearchApi.FtsMsgType msgType;
    private String chatKey;
    private CalendarView calendarView;
    private ChatCalendarManager calendarHelper;
    private ConfirmListener confirmListener;
    /**
     * True while the right button reads "clear selection"; it decides whether a right click
     * confirms or clears.
     */
    private boolean selected;
    /**
     * Set only by the range constructor; it switches the view to range picking and enables the
     * initial button state in initViews.
     */
    private boolean canMulCheck;
    private AllSelectionListener allListener;
    private TextView rightButton;
    /**
     * Stays 0 unless given; any value of 0 or less opens the calendar on today.
     */
    private long openTime;
    private DateRange mulCheckCalendar;

    private void onLeftClick(View v) {
        cancelDialog();
    }

    /**
     * The right button toggles: with no selection shown it confirms, otherwise it clears and
     * closes.
     */
    private void onRightClick(View v) {
        if (!selected) {
            confirmSelection();
        } else {
            clearSelection();
        }
    }

    private void cancelDialog() {
        // Outside the selected state, a range pick still in progress is dropped from the helper
        // before onCancel runs.
        if (!selected && calendarHelper != null && calendarHelper.isRangeMode()) {
            calendarHelper.clearSelection();
        }
        if (allListener != null) {
            allListener.onCancel();
        }
        dismiss();
    }

    public interface AllSelectionListener {
        void onSelectionConfirmed(CalendarDay beginDay, DateRange dateRange);
        void onClear();
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm(CalendarDay calendar, DateRange dateRange);
    }

    public void setOnAllListener(AllSelectionListener listener) {
        this.allListener = listener;
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public CalendarDialog(@NonNull Context context, String chatKey, ChatCalendarManager calendarHelper) {
        this(context);
        this.chatKey = chatKey;
        this.calendarHelper = calendarHelper;
    }



    public CalendarDialog(@NonNull Context context, String chatKey, long openTime, ChatCalendarManager calendarHelper) {
        this(context);
        this.openTime = openTime;
        this.chatKey = chatKey;
        this.calendarHelper = calendarHelper;
    }

    /**
     * Only this constructor turns on range mode and supplies the preset range and the search
     * message type.
     */
    public CalendarDialog(@NonNull Context context, String chatKey, ChatCalendarManager calendarHelper, DateRange mulCheckCalendar, SearchApi.FtsMsgType msgType) {
        this(context);
        this.chatKey = chatKey;
        this.calendarHelper = calendarHelper;
        canMulCheck = true;
        this.mulCheckCalendar = mulCheckCalendar;
        this.msgType = msgType;
    }

    /**
     * Shared base constructor; each public constructor calls it first, then fills in its own
     * fields.
     */
    private CalendarDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * isChanged sets both the label and the selected flag; haveData alone sets the enabled state
     * and the theme-versus-disabled text color.
     */
    private void updateRightButton(boolean isChanged, boolean haveData) {
        selected = isChanged;
        rightButton.setText(isChanged ? R.string.clear_selection : R.string.ok);
        rightButton.setEnabled(haveData);
        rightButton.setTextColor(haveData ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : ContextCompat.getColor(getContext(), R.color.text_enable));
    }

    private void clearSelection() {
        selected = false;
        // Before onCreate there is no view, so this returns without notifying onClear or
        // dismissing.
        if (calendarView == null) {
            return;
        }
        calendarView.refresh();
        if (allListener != null) {
            allListener.onClear();
        }
        dismiss();
    }

    /**
     * Both listeners get the same day and range, ConfirmListener first; with no view they get null
     * for both.
     */
    private void confirmSelection() {
        if (confirmListener != null) {
            confirmListener.onConfirm(calendarView == null ? null : calendarView.getCurrChatCalendar(), calendarView == null ? null : calendarView.getMulCheckCalendar());
        }
        if (allListener != null) {
            allListener.onSelectionConfirmed(calendarView == null ? null : calendarView.getCurrChatCalendar(), calendarView == null ? null : calendarView.getMulCheckCalendar());
        }
        dismiss();
    }

    private void initViews() {
        if (calendarHelper == null) {
            // Without a passed helper, one is built here for the chat key.
            calendarHelper = new ChatCalendarManager(null, chatKey);
        }
        // msgType is only set by the range constructor; the other constructors pass null here.
        calendarHelper.setSearchType(msgType);
        calendarView = findViewById(R.id.calendar);
        TextView leftButton = findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this::onLeftClick);
        AppearanceHelper.setTextScale(leftButton, 1.0f);
        rightButton = findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this::onRightClick);
        AppearanceHelper.setTextScale(rightButton, 1.0f);
        calendarView.setOnCalendarListener(new CalendarView.OnCalendarListener() {
            @Override
            public void onLoadingChanged(boolean failed) {
                // A failed load shows an error toast and closes the dialog.
                if (failed) {
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    dismiss();
                }
            }

            @Override
            public void onDaySelected() {
                // Only in range mode does a tapped day reset the button to "OK", enabled once a
                // range is being picked or a current day exists.
                if (calendarHelper != null && calendarHelper.isRangeMode()) {
                    updateRightButton(false, calendarHelper.isRangeChanging() || (calendarHelper.getCurrentCalendar() != null));
                }
            }
        });
        // A preset range with both ends starts in the "clear" state and enabled; with one end or
        // no range it starts as a disabled "OK".
        if (canMulCheck) {
            updateRightButton(mulCheckCalendar != null && mulCheckCalendar.hasBothDates(),
                    mulCheckCalendar != null && mulCheckCalendar.hasBothDates());
        }
        // The helper, mode and preset range go in before the open date is set.
        calendarView.setCalendarHelper(calendarHelper);
        calendarView.setCanMulCheck(canMulCheck);
        calendarView.setMulCheckCalendar(mulCheckCalendar);
        if (openTime > 0) {
            calendarView.setOpenCalendar(DateUtils2.toCalendar(openTime));
        } else {
            calendarView.resetToToday();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every close path, so the helper never keeps a selected day after the dialog
        // is gone.
        calendarHelper.resetSelectedDay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Gravity is set before the content view, but the size is set after it, at 90% of the
            // display width, e.g. 972 px on a 1080 px display.
            window.setGravity(Gravity.CENTER);
        }
        setContentView(R.layout.dialog_chat_calendar);
        if (window != null) {
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
