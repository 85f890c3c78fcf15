/*
 * Lets the user edit how a reminder repeats: an interval from 1 to 999, a unit of days, weeks or
 * months, a set of weekdays for weekly repeats, and for monthly repeats one of four anchors (a day
 * counted from the start or end of the month, or a weekday in a week counted from the start or
 * end). The caller builds the launch intent with createIntent. onCreate runs initData, which
 * checks the extras and derives defaults from the reminder date and any existing pattern; only
 * when that succeeds does it run initViews and then bindListeners. Every picker, weekday button
 * and month option writes into the one shared patternBuilder, and each change refreshes the
 * summary text. Save returns the built pattern under RESULT_REPEAT_PATTERN, Clear returns
 * RESULT_OK with no pattern, and leaving by back or swipe with unsaved edits first asks for
 * confirmation.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.util.DateTimeUtils;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.WheelPicker;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.reminder.utils.ReminderUtils;

import chat.IntSettingItem;
import chat.StringSettingItem;

import im.content.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A finish through the discard dialog, or an unedited back press, sets no result, so the caller
 * then sees Android's default RESULT_CANCELED.
 */
public class ReminderSetRepeatActivity extends BaseUI {

    private static final String TAG = "ReminderSetRepeatActivity";

    // ==================== 常量 ====================
    private static final String EXTRA_PARAM_REMINDER_TIME = "extra_param_reminder_time";
    /**
     * Extra keys used only between createIntent and initData. The time travels as a long in
     * milliseconds and the pattern as a Serializable, read back with getSerializableExtra.
     */
    private static final String EXTRA_PARAM_REPEAT_PATTERN = "extra_param_repeat_pattern";

    /**
     * Key of the RepeatPattern extra in the result intent written by finishWithResult; the clear
     * action leaves this extra out.
     */
    public static final String RESULT_REPEAT_PATTERN = "result_repeat_pattern";

    // ==================== 控件 ====================
    private TextView        saveView;
    private TextView        modeText;
    /**
     * Wheel of interval values 1..999, backed by numberItems; its listener copies the chosen value
     * into patternBuilder.
     */
    private WheelPicker<IntSettingItem>     numberPicker;
    /**
     * Wheel of the three units; positions 0, 1 and 2 map to daily, weekly and monthly in the mode
     * listener.
     */
    private WheelPicker<StringSettingItem>  modePicker;
    /**
     * Holds the seven weekday toggle circles created in initViews; it is made visible only in
     * weekly mode.
     */
    private LinearLayout    weekLayout;
    /**
     * List of the four monthly options; it is made visible only in monthly mode.
     */
    private RecyclerView    monthRecycler;
    private TextView        repeatTipText;
    /**
     * Created on the first request in showDiscardDialog and reused for every later request.
     */
    private Dialog          discardDialog;

    // ==================== 数据 ====================
    private final long startTime = CurrentUser.getUserId();

    /**
     * One item per interval value 1..999, so the item for interval n sits at index n - 1; initData
     * marks exactly one of them selected.
     */
    private List<IntSettingItem> numberItems = new ArrayList<>(1000);
    /**
     * Days, weeks, months, in the order the mode listener's switch positions expect.
     */
    private List<StringSettingItem> modeItems = new ArrayList<>();
    private SingleChoiceAdapter monthAdapter;
    /**
     * Four summary strings in adapter order: day of month, day counted from month end, nth
     * weekday, nth-from-last weekday. applyMonthOption and finishWithResult use the same
     * positions.
     */
    private List<String> monthTipList = new ArrayList<>();

    /**
     * Pattern passed in by the caller, or null when the reminder has none. hasChanges compares
     * against it, and many ternaries check whether its unit is monthly to choose between its saved
     * values and the reminder-date values.
     */
    private Reminder.RepeatPattern originalPattern;
    /**
     * Working copy that every control edits; finishWithResult normalises it and builds the
     * returned pattern from it.
     */
    private Reminder.RepeatPattern.Builder patternBuilder;

    // 默认值，切换月部分模式时使用
    private int defaultDayOfWeekFlags;
    /**
     * All five are filled in initData. Fields still zero after reading the incoming pattern take
     * the matching reminder-date value below, so a mode switch always has a nonzero anchor to
     * apply.
     */
    private int defaultDayOfMonthFlags;
    private int defaultLastDayOfMonthFlags;
    private int defaultWeekOfMonthFlags;
    private int defaultLastWeekOfMonthFlags;

    // 基准日期的值，切换月部分模式时使用
    private int currentDayOfWeekFlag;
    /**
     * Derived in initData from the reminder time. From-end values are stored negative: on the 28th
     * of a 30-day month the last-day value is -(30 - 28 + 1) = -3.
     */
    private int currentDayOfMonth;
    private int currentLastDayOfMonth;
    private int currentWeekOfMonth;
    private int currentLastWeekOfMonth;


    // ==================== Intent 工厂 ====================
    public static Intent createIntent(@NonNull Context context,
                                      long reminderTimeMs,
                                      Reminder.RepeatPattern repeatPattern) {
        // The pattern may be null for a reminder without repeat; the time must be positive, or
        // initData rejects the launch.
        Intent intent = new Intent(context, ReminderSetRepeatActivity.class);
        intent.putExtra(EXTRA_PARAM_REMINDER_TIME, reminderTimeMs);
        intent.putExtra(EXTRA_PARAM_REPEAT_PATTERN, repeatPattern);
        return intent;
    }

    // ==================== 生命周期 ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_set_repeat);

        // When initData fails only this dialog is shown and initViews and bindListeners are
        // skipped, so no view is filled or listened to. The dialog cannot be dismissed by back or
        // an outside touch; its OK button finishes the page.
        if (!initData()) {
            // 数据错误，提示并退出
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
                    .show();
            return;
        }

        initViews();
        bindListeners();
    }

    @Override
    protected boolean canFinishBySwipe() {
        // Returning false keeps the page open while the discard dialog asks; only an unchanged
        // pattern falls through to BaseUI's own decision.
        if (hasChanges()) {
            showDiscardDialog();
            return false;
        }
        return super.canFinishBySwipe();
    }

    @Override
    public void onBackPressed() {
        // Same guard as canFinishBySwipe, for the back key; without changes the default back
        // handling closes the page.
        if (hasChanges()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    // ==================== 数据初始化 ====================
    private boolean initData() {
        // 解析提醒时间
        if (getIntent() == null) {
            LogUtils.error(TAG, "initData: error getIntent() == null");
            return false;
        }

        // A missing extra yields the -1 default and zero is rejected as well, so only a positive
        // millisecond time passes.
        long reminderTimeMs = getIntent().getLongExtra(EXTRA_PARAM_REMINDER_TIME, -1);
        if (reminderTimeMs <= 0) {
            LogUtils.error(TAG, "initData: error reminderTime <= 0, reminderTime: " + reminderTimeMs);
            return false;
        }

        // 解析重复策略
        originalPattern = (Reminder.RepeatPattern) getIntent().getSerializableExtra(
                EXTRA_PARAM_REPEAT_PATTERN);

        boolean foundNumber = false;
        // Builds items 1..999 and marks the one equal to the incoming interval. An incoming
        // interval outside that range finds no match and fails the load below, while with no
        // pattern the item for 1 at index 0 is selected.
        for (int i = 1; i < 1000; i++) {   // 1..999
            IntSettingItem numberItem = new IntSettingItem(i);
            if (originalPattern != null && originalPattern.getInterval() == i) {
                numberItem.selected = true;
                foundNumber = true;
            }
            numberItems.add(numberItem);
        }

        if (originalPattern != null && !foundNumber) {
            LogUtils.error(TAG, "initData: error repeatPattern != null && !foundNumber, repeatPattern.getInterval(): "
                    + originalPattern.getInterval());
            return false;
        } else if (!foundNumber) {
            numberItems.get(0).selected = true;
        }

        modeItems.add(new StringSettingItem(getString(R.string.days)));
        modeItems.add(new StringSettingItem(getString(R.string.weeks)));
        // The months wheel entry uses the plural resource with quantity 1.
        modeItems.add(new StringSettingItem(getResources().getQuantityString(R.plurals.month, 1)));

        if (originalPattern != null) {
            // Only daily, weekly and monthly units are handled; any other unit fails the load, so
            // the page never opens on a pattern it cannot display.
            switch (originalPattern.getUnitValue()) {
                case Reminder.RepeatPattern.Unit.DAILY_VALUE:
                    modeItems.get(0).selected = true;
                    break;
                case Reminder.RepeatPattern.Unit.WEEKLY_VALUE:
                    modeItems.get(1).selected = true;
                    break;
                case Reminder.RepeatPattern.Unit.MONTHLY_VALUE:
                    modeItems.get(2).selected = true;
                    break;
                default:
                    LogUtils.error(TAG, "initData: error unsupported unit: " + originalPattern.getUnitValue());
                    return false;// 返回false，当前未支持
            }
        } else {
            modeItems.get(0).selected = true;
        }

        Calendar reminderCal = Calendar.getInstance();
        reminderCal.setTimeInMillis(reminderTimeMs);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the 0..6 index toDayFlag expects; a Wednesday gives 3 and flag 4.
        currentDayOfWeekFlag = toDayFlag(reminderCal.get(Calendar.DAY_OF_WEEK)-1);// 需做调整
        currentDayOfMonth = reminderCal.get(Calendar.DAY_OF_MONTH);
        // Distance from month end, made negative: on the last day of any month this is -1, and on
        // the 28th of a 31-day month it is -(31 - 28 + 1) = -4.
        currentLastDayOfMonth = -(reminderCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                - reminderCal.get(Calendar.DAY_OF_MONTH) + 1);
        // Only the first element of each pair from ReminderUtils is used; the backward count is
        // negated on the next line so from-end weeks are negative like from-end days.
        currentWeekOfMonth = ReminderUtils.getWeekOfMonthForward(reminderCal).first;
        currentLastWeekOfMonth = -ReminderUtils.getWeekOfMonthBackward(reminderCal).first;

        // 更新默认值
        if (originalPattern != null && originalPattern.getInterval()>0) {
            defaultDayOfWeekFlags = originalPattern.getDayOfWeekFlags();
            if (originalPattern.getDayOfMonthFlags() > 0){
                defaultDayOfMonthFlags = originalPattern.getDayOfMonthFlags();
            }else {
                defaultLastDayOfMonthFlags = originalPattern.getDayOfMonthFlags();
            }

            if (originalPattern.getWeekOfMonthFlags() > 0){
                defaultWeekOfMonthFlags = originalPattern.getWeekOfMonthFlags();
            }else {
                defaultLastWeekOfMonthFlags = originalPattern.getWeekOfMonthFlags();
            }
        }

        // 未设置的默认值使用提醒日期的值
        if (defaultDayOfWeekFlags == 0){
            defaultDayOfWeekFlags = currentDayOfWeekFlag;
        }
        if (defaultDayOfMonthFlags == 0){
            defaultDayOfMonthFlags = currentDayOfMonth;
        }
        if (defaultLastDayOfMonthFlags == 0){
            defaultLastDayOfMonthFlags = currentLastDayOfMonth;
        }
        if (defaultWeekOfMonthFlags == 0){
            defaultWeekOfMonthFlags = currentWeekOfMonth;
        }
        if (defaultLastWeekOfMonthFlags == 0){
            defaultLastWeekOfMonthFlags = currentLastWeekOfMonth;
        }

        // An incoming pattern is copied as it is. A new one starts as every 1 day, with the
        // weekday mask, day of month and week of month already taken from the defaults, so none of
        // them starts at zero.
        if (originalPattern != null && originalPattern.getInterval() > 0) {
            patternBuilder = Reminder.RepeatPattern.newBuilder(originalPattern);
        } else {
            patternBuilder = Reminder.RepeatPattern.newBuilder();
            patternBuilder.setDayOfWeekFlags(defaultDayOfWeekFlags);
            patternBuilder.setDayOfMonthFlags(defaultDayOfMonthFlags);
            patternBuilder.setWeekOfMonthFlags(defaultWeekOfMonthFlags);
            patternBuilder.setInterval(1);
            patternBuilder.setUnit(Reminder.RepeatPattern.Unit.DAILY);
        }

        // 初始化月部分类型数据
        // 原策略为按月重复时取其值，否则取提醒日期的值
        String dayOfWeekFlagTip = ReminderUtils.joinWeekdayNames(this,
                (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags : currentDayOfWeekFlag,
                ", ");
        // The tips show the incoming values only when that pattern was already monthly; for a
        // daily or weekly pattern they describe the reminder date, so a weekly pattern's several
        // weekdays are not shown as a monthly anchor.
        monthTipList.add(String.format(getString(R.string.reminder_repeat_month_day_tip),
                (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfMonthFlags : currentDayOfMonth));
        // From-end values are negative, so Math.abs turns -3 into 3 for the text; the same holds
        // for the last-week tip below.
        monthTipList.add(String.format(getString(R.string.reminder_repeat_month_last_day_tip),
                Math.abs((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastDayOfMonthFlags : currentLastDayOfMonth)));
        monthTipList.add(String.format(getString(R.string.reminder_repeat_month_week_tip),
                (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultWeekOfMonthFlags : currentWeekOfMonth,
                dayOfWeekFlagTip));
        monthTipList.add(String.format(getString(R.string.reminder_repeat_month_last_week_tip),
                Math.abs((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastWeekOfMonthFlags : currentLastWeekOfMonth),
                dayOfWeekFlagTip));
        return true;
    }

    // ==================== 视图初始化 ====================
    private void initViews() {

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        TextView toolbarTitle = (TextView) getToolbar().findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText(R.string.repeat);

        // 右上角保存按钮
        saveView = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        modeText = findViewById(R.id.tv_repeat_mode);
        numberPicker = findViewById(R.id.picker_number);
        modePicker = findViewById(R.id.picker_mode);
        repeatTipText = findViewById(R.id.tv_repeat_tip);
        weekLayout = findViewById(R.id.vg_weeks);
        monthRecycler = findViewById(R.id.rv_month_items);

        // The save action sits in the toolbar's right-hand text slot found above.
        saveView.setText(R.string.common_save);

        // 数值滚轮 1..999
        numberPicker.setData(numberItems);

        // 模式滚轮 Days / Weeks / Months
        modePicker.setData(modeItems);

        // 月部分列表
        monthAdapter = new SingleChoiceAdapter(monthTipList,
                new SingleChoiceAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Position is 0..3 in monthTipList order.
                        applyMonthOption(position);
                    }
                });
        monthRecycler.setAdapter(monthAdapter);
        monthRecycler.setLayoutManager(new LinearLayoutManager(this));

        // 星期圆形按钮 If the device's system font size is set to a large size, the text may not be displayed completely.
        String[] items = DateTimeUtils.getShortWeekdayNames();
        DisplayMetrics scaledMetrics;
        // When the system font scale is above 1, scaledDensity exceeds density. A copy of the
        // metrics with scaledDensity reset to density makes the sp size convert like dp, while the
        // real metrics stay untouched. With density 3 and scale 1.3, 14sp would be about 55 px but
        // comes out at 42 px here; a scale at or below 1 uses the real metrics as they are.
        if (getResources().getDisplayMetrics().scaledDensity > getResources().getDisplayMetrics().density) {
            scaledMetrics = new DisplayMetrics();
            scaledMetrics.setTo(getResources().getDisplayMetrics());
            scaledMetrics.scaledDensity = scaledMetrics.density;
        }else {
            scaledMetrics = getResources().getDisplayMetrics();
        }
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.sp_14, typedValue, true);
        float textSize = TypedValue.complexToDimensionPixelSize(typedValue.data, scaledMetrics);
        for (int i = 0; i < items.length; i++) {
            TextView weekView = new TextView(this);
            // Index i is passed as the weekday, so the name at position 0 is styled with the
            // Sunday flag 64 and position 1 with the Monday flag 1.
            WeekItemStyle weekItemStyle = buildWeekItemStyle(i, items[i], patternBuilder.getDayOfWeekFlags());
            // Each circle is 36dp square, with a 14dp gap before every circle but the first;
            // weight 1 lets them share any spare width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_36), getResources().getDimensionPixelSize(R.dimen.dp_36));
            if (i != 0){
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_14);
            }
            layoutParams.weight = 1f;
            weekView.setLayoutParams(layoutParams);
            weekLayout.addView(weekView);
            weekView.setText(weekItemStyle.text);
            weekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            weekView.setTextColor(weekItemStyle.textColor);
            weekView.setBackground(weekItemStyle.background);
            weekView.setGravity(Gravity.CENTER);

            // Copied into an effectively final local so the anonymous listener captures this
            // iteration's index.
            int weekIndex = i;
            weekView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    onWeekItemClick(weekView, weekIndex);
                }
            });
        }

        // Both texts read patternBuilder, which initData has already filled, so they can run
        // before any listener exists.
        updateModeText();
        updateRepeatTip();

        // Visibility here follows the incoming unit only; with no pattern the layout's own initial
        // visibility stays.
        if(originalPattern != null){
            switch (originalPattern.getUnitValue()){
                case Reminder.RepeatPattern.Unit.DAILY_VALUE: {
                    weekLayout.setVisibility(View.GONE);
                    monthRecycler.setVisibility(View.GONE);
                    break;
                }
                case Reminder.RepeatPattern.Unit.WEEKLY_VALUE: {
                    weekLayout.setVisibility(View.VISIBLE);
                    monthRecycler.setVisibility(View.GONE);
                    break;
                }
                case Reminder.RepeatPattern.Unit.MONTHLY_VALUE: {
                    weekLayout.setVisibility(View.GONE);
                    monthRecycler.setVisibility(View.VISIBLE);
                    // The list position is recovered from signs: a negative day of month selects
                    // 1, a positive week of month 2 and a negative one 3. Any other case keeps the
                    // adapter's own starting selection.
                    if(originalPattern.getDayOfMonthFlags()<0){
                        monthAdapter.setSelectedPosition(1);
                        monthAdapter.notifyDataSetChanged();
                    }else if(originalPattern.getWeekOfMonthFlags()>0){
                        monthAdapter.setSelectedPosition(2);
                        monthAdapter.notifyDataSetChanged();

                    }else if(originalPattern.getWeekOfMonthFlags()<0){
                        monthAdapter.setSelectedPosition(3);
                        monthAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

    }

    // ==================== 事件绑定 ====================
    private void bindListeners() {
        saveView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // finishWithResult normalises the monthly fields before building, so the saved
                // pattern matches the highlighted option.
                finishWithResult();
            }
        });

        numberPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The data object is the IntSettingItem from numberItems, so its value is the
                // interval itself.
                patternBuilder.setInterval(((IntSettingItem)data).getValue());
                updateModeText();
                updateRepeatTip();
            }
        });

        modePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {

                // Position follows modeItems: 0 days, 1 weeks, anything else months. Daily and
                // weekly both reset the weekday mask to the default, so weekday taps made before a
                // unit switch are not kept.
                switch (position) {
                    case 0: {
                        patternBuilder.setUnit(Reminder.RepeatPattern.Unit.DAILY);
                        weekLayout.setVisibility(View.GONE);
                        monthRecycler.setVisibility(View.GONE);

                        patternBuilder.setDayOfWeekFlags(defaultDayOfWeekFlags);
                        break;
                    }
                    case 1: {
                        patternBuilder.setUnit(Reminder.RepeatPattern.Unit.WEEKLY);
                        patternBuilder.setDayOfWeekFlags(defaultDayOfWeekFlags);
                        weekLayout.setVisibility(View.VISIBLE);
                        monthRecycler.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        patternBuilder.setUnit(Reminder.RepeatPattern.Unit.MONTHLY);
                        weekLayout.setVisibility(View.GONE);
                        monthRecycler.setVisibility(View.VISIBLE);

                        // The option already highlighted in the list is applied again, so the
                        // builder matches the shown choice; each case sets the same values as
                        // applyMonthOption.
                        int selected = monthAdapter.getSelectedPosition();
                        // 恢复之前的默认值
                        switch (selected) {
                            case 0: {
                                patternBuilder.setDayOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfMonthFlags : currentDayOfMonth);
                                patternBuilder.setWeekOfMonthFlags(0);
                                patternBuilder.setDayOfWeekFlags(0);
                                break;
                            }
                            case 1:{
                                patternBuilder.setDayOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastDayOfMonthFlags : currentLastDayOfMonth);
                                patternBuilder.setWeekOfMonthFlags(0);
                                patternBuilder.setDayOfWeekFlags(0);
                                break;
                            }
                            case 2:{
                                patternBuilder.setDayOfMonthFlags(0);
                                patternBuilder.setWeekOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultWeekOfMonthFlags:currentWeekOfMonth);
                                patternBuilder.setDayOfWeekFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags :currentDayOfWeekFlag);
                                break;
                            }
                            case 3:{
                                patternBuilder.setDayOfMonthFlags(0);
                                patternBuilder.setWeekOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastWeekOfMonthFlags: currentLastWeekOfMonth);
                                patternBuilder.setDayOfWeekFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags: currentDayOfWeekFlag);
                                break;
                            }
                        }
                    }
                }

                // The weekday mask may have changed above, so the buttons are restyled even while
                // they are hidden.
                updateModeText();
                updateRepeatTip();
                refreshWeekItems();
            }
        });

        findViewById(R.id.tv_clear_repeat).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showClearDialog();
            }
        });

    }

    // ==================== 业务方法 ====================

    /** 星期序号 -> 位掩码，Sunday=0, Monday=1 ... Saturday=6 */
    private int toDayFlag(int day) {
        // Monday to Saturday map to bits 0..5 (values 1 to 32) and Sunday to bit 6 (64); Friday,
        // index 5, gives 1 << 4 = 16.
        return day == 0 ? 64 : 1 << (day-1);
    }

    /**
     * Holder for the text, circle and text color that one weekday button needs.
     */
    private static class WeekItemStyle{
        private String text;
        private Drawable background;
        private int textColor;
    }

    /**
     * 更新周按钮样式
     */
    private WeekItemStyle buildWeekItemStyle(int day, String text, int dayOfWeekFlags) {
        // Selected means the day's bit is set in the mask. With mask 5 (Monday and Wednesday), day
        // 3 gives flag 4 and is selected, while day 2 gives flag 2 and is not.
        WeekItemStyle weekItemStyle = new WeekItemStyle();
        weekItemStyle.text = text;
        int flag = toDayFlag(day);
        boolean isSelected = (flag & dayOfWeekFlags) == flag;
        // A new drawable on each call: setColor changes the drawable itself, so a shared one would
        // recolor every button using it.
        GradientDrawable gradientDrawable =  new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        weekItemStyle.background = gradientDrawable;
        if (!isSelected){
            weekItemStyle.textColor = getResources().getColor(R.color.title_font_main);
            gradientDrawable.setColor(getResources().getColor(R.color.color_4c999999));
        }else {
            weekItemStyle.textColor = getResources().getColor(R.color.white);
            // The theme color comes from the SettingManager instance keyed by startTime, which
            // holds CurrentUser.getUserId().
            gradientDrawable.setColor(SettingManager.getInstance(startTime).getThemeColor());
        }
        return weekItemStyle;
    }

    /** 月部分按钮被点击后，构建Repeat */
    private void applyMonthOption(int position) {
        // Each option zeroes the fields of the other anchor, keeping only one of day of month and
        // week of month nonzero; updateRepeatTip checks week of month first, so a leftover value
        // would change the text. Values come from the incoming pattern only when it was monthly,
        // otherwise from the reminder date.
        switch (position) {
            case 0: // 一月的第x天
                patternBuilder.setDayOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfMonthFlags : currentDayOfMonth);
                patternBuilder.setWeekOfMonthFlags(0);
                patternBuilder.setDayOfWeekFlags(0);
                break;
            case 1: // 一月的第x天（负）
            {
                patternBuilder.setDayOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastDayOfMonthFlags: currentLastDayOfMonth);
                patternBuilder.setWeekOfMonthFlags(0);
                patternBuilder.setDayOfWeekFlags(0);
                break;
            }
            case 2: // 一月的第x个星期x
            {
                patternBuilder.setDayOfMonthFlags(0);
                patternBuilder.setWeekOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultWeekOfMonthFlags : currentWeekOfMonth);
                patternBuilder.setDayOfWeekFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags : currentDayOfWeekFlag);
                break;
            }
            case 3: // 一月的第x个星期x（负）
            {
                patternBuilder.setDayOfMonthFlags(0);
                patternBuilder.setWeekOfMonthFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastWeekOfMonthFlags: currentLastWeekOfMonth);
                patternBuilder.setDayOfWeekFlags((originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags: currentDayOfWeekFlag);
                break;
            }
        }
        // Only the summary needs refreshing; the weekday row is hidden while the month list is
        // shown.
        updateRepeatTip();
    }

    /** 周部分按钮被点击后，构建Repeat */
    private void onWeekItemClick(TextView textView, int day){
        // Toggles one bit. Clearing the last set bit is refused, so the mask never becomes empty:
        // with mask 4 (Wednesday) a Wednesday tap would leave 0 and is ignored, while with mask 5
        // a Monday tap leaves 4.
        int flag = toDayFlag(day);
        boolean isSelected = (flag & patternBuilder.getDayOfWeekFlags()) == flag;
        if (isSelected){
            int tmp = patternBuilder.getDayOfWeekFlags() & (~flag);
            if (tmp == 0){
                LogUtils.warn(TAG, "onWeekItemClick: last one can't uncheck");
                return;
            }
            patternBuilder.setDayOfWeekFlags(tmp);
        }else {
            patternBuilder.setDayOfWeekFlags(patternBuilder.getDayOfWeekFlags() | flag);
        }

        // The style is rebuilt from the view's own text, so in effect only its color and
        // background change.
        WeekItemStyle style = buildWeekItemStyle(day,
                textView.getText().toString(),
                patternBuilder.getDayOfWeekFlags());
        textView.setText(style.text);
        textView.setTextColor(style.textColor);
        textView.setBackground(style.background);

        updateRepeatTip();
    }


    /** 弹丢弃变更对话框 */
    private void showDiscardDialog() {
        // The isShowing check keeps a second back press or swipe from showing the same dialog
        // again while it is open.
        if (discardDialog == null) {
            discardDialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.discard_changes)
                    .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm finishes without calling setResult, so the edits are
                            // dropped.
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
                    .setCancelable(false)  // 点击外部和back都不可关闭
                    .build();
        }
        if (discardDialog != null && !discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    /** 返回结果并关闭页面 */
    private void finishWithResult() {
        // For monthly patterns the fields are normalised by the highlighted option before
        // building. Positions 0 and 1 clear week of month; 2 and 3 clear day of month and reset
        // the weekday and week values from the incoming monthly pattern or the reminder date.
        // Daily and weekly patterns are built with their fields as they stand.
        if (patternBuilder.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE){
            if (monthAdapter.getSelectedPosition() == 0 || monthAdapter.getSelectedPosition() == 1){
                patternBuilder.setWeekOfMonthFlags(0);
            }else {
                patternBuilder.setDayOfMonthFlags(0);
                patternBuilder.setDayOfWeekFlags(
                        (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultDayOfWeekFlags : currentDayOfWeekFlag);
                if (monthAdapter.getSelectedPosition() == 2){
                    patternBuilder.setWeekOfMonthFlags(
                            (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultWeekOfMonthFlags : currentWeekOfMonth);
                }else {
                    patternBuilder.setWeekOfMonthFlags(
                            (originalPattern!=null&&originalPattern.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE) ? defaultLastWeekOfMonthFlags : currentLastWeekOfMonth);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra(ReminderSetRepeatActivity.RESULT_REPEAT_PATTERN, patternBuilder.build());
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 滚轮文本：Days/Weeks/Months */
    private void updateModeText() {
        // The text is the interval, a space and the unit label. Only the month label takes the
        // interval as a plural quantity, so an interval of 1 and one of 5 can get different month
        // words.
        String mode = getString(R.string.days);
        if(patternBuilder.getUnitValue() == Reminder.RepeatPattern.Unit.WEEKLY_VALUE){
            mode = getString(R.string.weeks);
        }else if (patternBuilder.getUnitValue() == Reminder.RepeatPattern.Unit.MONTHLY_VALUE){
            mode = getResources().getQuantityString(R.plurals.month, patternBuilder.getInterval());
        }

        modeText.setText(new StringBuilder().append(patternBuilder.getInterval()).append(" ").append(mode).toString());
    }

    /**
     * 构建重复消息文案
     */
    private void updateRepeatTip() {
        //本地化 例如: 周一、周二、周五"
        String dayOfWeekFlagTip = ReminderUtils.joinWeekdayNames(this, patternBuilder.getDayOfWeekFlags(), ", ");

        // 含所有7天
        boolean hasAllDays = true;
        // Tests bits 0..6, the seven values toDayFlag can produce (127 in total); one missing bit
        // clears hasAllDays. Only the weekly case reads it.
        for (int i=0; i<7; i++) {
            if ((patternBuilder.getDayOfWeekFlags() & (1<<i)) != (1<<i)) {
                hasAllDays = false;
                break;
            }
        }

        // Daily and weekly tips depend only on the interval and the weekday mask; any unit other
        // than those two is described as monthly.
        switch (patternBuilder.getUnitValue()) {
            case Reminder.RepeatPattern.Unit.DAILY_VALUE: {
                // 重复日
                if (patternBuilder.getInterval() == 1) {
                    repeatTipText.setText(R.string.reminder_repeat_everyday_tip);   // 每日
                } else {
                    repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everydays_tip), patternBuilder.getInterval())); // 每{count}日
                }
                break;
            }
            case Reminder.RepeatPattern.Unit.WEEKLY_VALUE: {
                if (patternBuilder.getInterval() == 1) {
                    // Every week on all seven days reads the same as every day, so the daily tip
                    // is reused.
                    if (hasAllDays) {
                        repeatTipText.setText(R.string.reminder_repeat_everyday_tip);
                    } else {
                        repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everyweek_tip), dayOfWeekFlagTip));  // 每周周一、周二、周五
                    }
                } else {
                    repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everyweeks_tip), patternBuilder.getInterval(), dayOfWeekFlagTip));   // 每{count}周周一、周二、周五
                }
                break;
            }
            default: {
                // 重复月
                if (patternBuilder.getWeekOfMonthFlags() != 0) {
                    if (patternBuilder.getWeekOfMonthFlags() > 0) {
                        // 正向控制，X月每周的第N个星期X
                        if (patternBuilder.getInterval() == 1) {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonth_first_week_tip), patternBuilder.getWeekOfMonthFlags(), dayOfWeekFlagTip)); // 每月的第N个星期W
                        } else {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonths_first_week_tip), patternBuilder.getInterval(), patternBuilder.getWeekOfMonthFlags(), dayOfWeekFlagTip)); // 每{count}月的第N个星期W
                        }
                    } else {
                        // 反向控制，X月星期X的倒数第N周
                        if (patternBuilder.getInterval() == 1) {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonth_last_week_tip), Math.abs(patternBuilder.getWeekOfMonthFlags()), dayOfWeekFlagTip)); // 每月的倒数第N个星期W
                        } else {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonths_last_week_tip), patternBuilder.getInterval(), Math.abs(patternBuilder.getWeekOfMonthFlags()), dayOfWeekFlagTip)); // 每{count}月的倒数第N个星期W
                        }
                    }
                } else if (patternBuilder.getDayOfMonthFlags() != 0) {
                    if (patternBuilder.getDayOfMonthFlags() > 0) {
                        // 正向控制，X月第N天
                        if (patternBuilder.getInterval() == 1) {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonth_first_day_tip), patternBuilder.getDayOfMonthFlags())); // 每月的第N天
                        } else {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonths_first_day_tip), patternBuilder.getInterval(), patternBuilder.getDayOfMonthFlags())); // 每{count}月的第N天
                        }
                    } else {
                        // 反向控制，X月倒数第N天
                        if (patternBuilder.getInterval() == 1) {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonth_last_day_tip), Math.abs(patternBuilder.getDayOfMonthFlags()))); // 每月的倒数第N天
                        } else {
                            repeatTipText.setText(String.format(getString(R.string.reminder_repeat_everymonths_last_day_tip), patternBuilder.getInterval(), Math.abs(patternBuilder.getDayOfMonthFlags()))); // 每{count}月的倒数第N天
                        }
                    }
                } else {
                    // 不大可能发生
                    LogUtils.error(TAG, "updateRepeatTip: error getWeekOfMonthFlags and getDayOfMonthFlags can't all be zero");// 按月重复，getDayOfMonthFlags和getWeekOfMonthFlags不能同时为0
                    repeatTipText.setText("");
                }
                break;
            }
        }
    }

    /**
     * Restyles the buttons from the current mask after a unit switch. Child i was created for
     * weekday index i in initViews, so the same toDayFlag mapping applies, and each view's own
     * text is reused.
     */
    private void refreshWeekItems() {
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            TextView textView = (TextView) weekLayout.getChildAt(i);
            WeekItemStyle style = buildWeekItemStyle(i,
                    textView.getText().toString(),
                    patternBuilder.getDayOfWeekFlags());
            textView.setTextColor(style.textColor);
            textView.setBackground(style.background);
        }
    }

    /**
     * With no incoming pattern nothing counts as a change, so leaving while creating a new pattern
     * never prompts. Otherwise five fields are compared one by one, so a unit switched away and
     * back with equal values is not a change.
     */
    private boolean hasChanges() {
        if (originalPattern == null) {
            return false;
        }

        if (originalPattern.getInterval() != patternBuilder.getInterval()) {
            return true;
        }

        if (originalPattern.getUnitValue() != patternBuilder.getUnitValue()) {
            return true;
        }

        if (originalPattern.getDayOfWeekFlags() != patternBuilder.getDayOfWeekFlags()) {
            return true;
        }

        if (originalPattern.getDayOfMonthFlags() != patternBuilder.getDayOfMonthFlags()) {
            return true;
        }

        if (originalPattern.getWeekOfMonthFlags() != patternBuilder.getWeekOfMonthFlags()) {
            return true;
        }

        return false;
    }

    private void showClearDialog(){
        // A new dialog is built on each request, unlike the reused discard dialog; Cancel only
        // closes it.
        new CommonDialog.Builder(this)
                .setMessageRes(R.string.confirm_clear_tip)
                .setLeftButtonTextRes(R.string.cancel)
                .setRightButtonRes(R.string.ok)
                .setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();// 关闭弹窗
                    }
                })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();// 关闭弹窗
                        // 返回结果并关闭当前页面
                        Intent intent = new Intent();
                        // Clear returns RESULT_OK with an empty intent; the absence of
                        // RESULT_REPEAT_PATTERN is what tells it apart from a save.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .show();
    }
}
