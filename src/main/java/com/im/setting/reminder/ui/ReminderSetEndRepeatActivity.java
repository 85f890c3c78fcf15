/*
 * Lets the user choose when a repeating reminder stops: never, on a picked calendar day, or after
 * a chosen number of times, and returns the choice to the caller as an activity result. A caller
 * builds the launch intent with createIntent and reads RESULT_REPEAT_COUNT and RESULT_END_DATE
 * from the returned data. onCreate runs initData to validate the extras and build the picker
 * options, then initViews, then setListeners. endMode, repeatCount and endDate are shared state
 * that the click handlers rewrite and updateEndModeViews renders. Leaving by back or swipe after
 * these values differ from those received asks before discarding.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import chat.IntSettingItem;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.WheelPicker;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.CalendarView;
import com.im.search.chat.calendar.ChatCalendarManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设置提醒重复结束日期页面（次数/日期/永不）
 */
public class ReminderSetEndRepeatActivity extends BaseUI {
    private static final String TAG = "ReminderSetEndRepeatActivity";
    private static final String EXTRA_REMINDER_TIME = "extra_param_reminder_time";
    private static final String EXTRA_REPEAT_COUNT = "extra_param_repeat_count";
    private static final String EXTRA_END_DATE = "extra_param_end_date";

    public static final String RESULT_REPEAT_COUNT = "result_repeat_count";
    public static final String RESULT_END_DATE = "result_end_date";

    private final long launchTime = CurrentUser.getUserId();
    private TextView saveButton;
    private ImageView neverSelectIcon;
    private ImageView dateSelectIcon;
    private ImageView timesSelectIcon;
    private WheelPicker<IntSettingItem> numberPicker;
    private ViewGroup numberPickerContainer;
    private List<IntSettingItem> repeatOptions = new ArrayList<>();
    private CalendarView calendarView;
    private Dialog discardDialog;

    /**
     * endMode is 0 for never, 1 for on a date and 2 for after a count. The matching result pairs
     * are: both repeatCount and endDate 0; endDate above 0 with repeatCount 0; or repeatCount
     * above 0 with endDate 0.
     */
    private int endMode;
    private int repeatCount;
    private long endDate;
    private long reminderTime;
    private ChatCalendarManager calendarHelper;
    private Calendar reminderCalendar;

    /**
     * Values received in the intent, kept so hasChanges can tell whether the user altered
     * anything.
     */
    private int originalRepeatCount;
    private long originalEndDate;

    /**
     * Only the two result values are compared, so switching modes and back to the same values
     * counts as no change.
     */
    private boolean hasChanges() {
        return repeatCount != originalRepeatCount || endDate != originalEndDate;
    }

    /**
     * In date mode the end date is read from the calendar at save time, so a day picked after the
     * row was tapped is what gets returned. The picked day takes the reminder's time of day: a
     * reminder at 09:30:00.000 yields the chosen day at 09:30:00.000. In other modes the fields
     * are returned as the handlers last set them.
     */
    private void saveResult() {
        if (endMode == 1) {
            repeatCount = 0;
            endDate = calendarView.getCurrChatCalendar().getDate().getTimeInMillis();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.HOUR_OF_DAY, reminderCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, reminderCalendar.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, reminderCalendar.get(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, reminderCalendar.get(Calendar.MILLISECOND));
            endDate = calendar.getTimeInMillis();
        }
        // RESULT_OK with this data is the only way the caller receives values; leaving through the
        // discard dialog sets no result.
        Intent data = new Intent();
        data.putExtra(RESULT_REPEAT_COUNT, repeatCount);
        data.putExtra(RESULT_END_DATE, endDate);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * All three values travel as extras that initData reads back. Passing 0 for both repeatCount
     * and endDate opens the screen in never mode.
     */
    public static Intent createIntent(@NonNull Context context, long reminderTime, int repeatCount, long endDate) {
        Intent intent = new Intent(context, ReminderSetEndRepeatActivity.class);
        intent.putExtra(EXTRA_REMINDER_TIME, reminderTime);
        intent.putExtra(EXTRA_REPEAT_COUNT, repeatCount);
        intent.putExtra(EXTRA_END_DATE, endDate);
        return intent;
    }

    private boolean initData() {
        if (getIntent() == null) {
            LogUtils.error(TAG, "initData: getIntent() == null");
            return false;
        }
        // Each extra defaults to -1 when absent, and the checks below reject that, so a missing
        // value fails the screen instead of choosing a mode.
        reminderTime = getIntent().getLongExtra(EXTRA_REMINDER_TIME, -1);
        if (reminderTime <= 0) {
            LogUtils.error(TAG, "initData: reminderTime <= 0, reminderTime: " + reminderTime);
            return false;
        }
        reminderCalendar = Calendar.getInstance();
        reminderCalendar.setTimeInMillis(reminderTime);
        repeatCount = getIntent().getIntExtra(EXTRA_REPEAT_COUNT, -1);
        if (repeatCount < 0) {
            LogUtils.error(TAG, "initData: repeatCount < 0, repeatCount: " + repeatCount);
            return false;
        }
        endDate = getIntent().getLongExtra(EXTRA_END_DATE, -1);
        if (endDate < 0) {
            LogUtils.error(TAG, "initData: endDate < 0, endDate: " + endDate);
            return false;
        }
        originalRepeatCount = repeatCount;
        originalEndDate = endDate;

        // Builds 29 picker items for the values 2 through 30 and marks the one equal to the
        // received count. A count outside that range, such as 0 in never mode or 45, leaves the
        // first item (2) marked, and tapping the times row then returns 2.
        int min = 2;
        int max = 30;
        boolean containsRepeatCount = false;
        for (int i = min; i <= max; i++) {
            IntSettingItem item = new IntSettingItem(i);
            if (repeatCount == i) {
                item.selected = true;
                containsRepeatCount = true;
            }
            repeatOptions.add(item);
        }
        if (!containsRepeatCount) {
            IntSettingItem item = repeatOptions.get(0);
            item.selected = true;
        }

        // 设置模式
        if (repeatCount == 0 && endDate == 0) {
            endMode = 0;
        } else if (endDate > 0) {
            endMode = 1;
        } else if (repeatCount > 0) {
            endMode = 2;
        } else {
            LogUtils.error(TAG, "initData: invalid repeatCount or endDate, repeatCount: " + repeatCount + ", endDate: " + endDate);
            return false;
        }
        return true;
    }

    /**
     * Must run after initViews, because every handler uses views assigned there. Each row handler
     * sets the other mode's value to 0, keeping the returned pair in the form noted at endMode.
     */
    private void setListeners() {
        //保存
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                saveResult();
            }
        });

        // 永不
        findViewById(R.id.vg_menu_never).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                endMode = 0;
                repeatCount = 0;
                endDate = 0L;
                updateEndModeViews();
            }
        });

        // 在日期
        findViewById(R.id.vg_menu_on_date).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                endMode = 1;
                repeatCount = 0;
                // Applies the same day-plus-reminder-time rule as saveResult on tap, so hasChanges
                // sees the new date at once.
                endDate = calendarView.getCurrChatCalendar().getDate().getTimeInMillis();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(endDate);
                calendar.set(Calendar.HOUR_OF_DAY, reminderCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, reminderCalendar.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, reminderCalendar.get(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, reminderCalendar.get(Calendar.MILLISECOND));
                endDate = calendar.getTimeInMillis();
                updateEndModeViews();
            }
        });

        // 次数
        findViewById(R.id.vg_menu_times).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                endMode = 2;
                // Takes the picker's current item, which is the one marked in initData if the
                // wheel was never turned.
                repeatCount = numberPicker.getCurrentData().getValue();
                endDate = 0L;
                updateEndModeViews();
            }
        });

        // 重复次数选择器
        numberPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Updates the count on every wheel change, and saveResult returns this value as is
                // in times mode.
                repeatCount = ((IntSettingItem) data).getValue();
            }
        });
    }

    private void initViews() {
        // 初始化工具条
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView titleTextView = getToolbar().findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.end_repeat);
        saveButton = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);

        neverSelectIcon = findViewById(R.id.never_select_iv);
        dateSelectIcon = findViewById(R.id.date_select_iv);
        timesSelectIcon = findViewById(R.id.times_select_iv);
        numberPicker = findViewById(R.id.picker_number);
        numberPickerContainer = findViewById(R.id.vg_picker_number);
        calendarView = findViewById(R.id.calendar);

        TextView repeatCountLabel = findViewById(R.id.tv_times_title);
        repeatCountLabel.setText(getResources().getQuantityString(R.plurals.times, 2));

        saveButton.setText(R.string.common_save);
        numberPicker.setData(repeatOptions);

        // The calendar opens on the stored end date if one exists, otherwise on the reminder's own
        // day.
        calendarHelper = new ChatCalendarManager(null, -1L, reminderTime);
        calendarHelper.setAllowPastDates(true);
        calendarHelper.setNoDateLimit(true);
        calendarView.setCalendarHelper(calendarHelper);
        if (endDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endDate);
            calendarView.setOpenCalendar(calendar);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderTime);
            calendarView.setOpenCalendar(calendar);
        }
        updateEndModeViews();
    }

    /**
     * The dialog is built once, non-cancelable, and reused. Confirming finishes without setting a
     * result. The isShowing check keeps repeated back presses from showing it twice.
     */
    private void showDiscardDialog() {
        if (discardDialog == null) {
            discardDialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.discard_changes)
                    .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setLeftButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessageTextColor(getResources().getColor(R.color.negative))
                    .setCancelable(false)
                    .build();
        }
        if (discardDialog != null && !discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    private void updateEndModeViews() {
        // Exactly one check icon is visible. The calendar shows only in mode 1, and the picker
        // shows for mode 2 or any other value, since those fall to the default branch.
        switch (endMode) {
            case 0:
                neverSelectIcon.setVisibility(View.VISIBLE);
                dateSelectIcon.setVisibility(View.GONE);
                timesSelectIcon.setVisibility(View.GONE);
                calendarView.setVisibility(View.GONE);
                numberPickerContainer.setVisibility(View.GONE);
                break;
            case 1:
                neverSelectIcon.setVisibility(View.GONE);
                dateSelectIcon.setVisibility(View.VISIBLE);
                timesSelectIcon.setVisibility(View.GONE);
                calendarView.setVisibility(View.VISIBLE);
                numberPickerContainer.setVisibility(View.GONE);
                break;
            default:
                neverSelectIcon.setVisibility(View.GONE);
                dateSelectIcon.setVisibility(View.GONE);
                timesSelectIcon.setVisibility(View.VISIBLE);
                calendarView.setVisibility(View.GONE);
                numberPickerContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected boolean canFinishBySwipe() {
        if (hasChanges()) {
            showDiscardDialog();
            return false;
        }
        return super.canFinishBySwipe();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            showDiscardDialog();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_set_end_repeat);
        // On invalid extras only an error dialog is shown, with its left label set empty, and its
        // OK button closes the screen. The early return keeps initViews and setListeners from
        // running on unset data.
        if (!initData()){
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.common_data_error)
                    .setLeftButtonLabel("")
                    .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .showDialog();
            return;
        }
        initViews();
        setListeners();
    }
}
