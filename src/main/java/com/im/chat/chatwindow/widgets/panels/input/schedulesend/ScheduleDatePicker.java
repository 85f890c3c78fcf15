/*
 * Combines four wheel pickers for month, day, hour and minute into one date-time chooser. Its
 * valid window starts one minute after the server's current time and ends MAX_DAYS days after it.
 * Every wheel selection rebuilds checkCalendar from all four wheels and checks it against that
 * window. A pick outside the window scrolls the wheels back inside it; a pick inside it goes to
 * the OnDataChangeListener. Selecting a month swaps in that month's day list, taken from a cache
 * keyed by year and month. Callers read through getCheckCalendar, which uses server time plus one
 * minute instead when the pick is outside the window or within a minute of the server clock.
 */
package com.im.chat.chatwindow.widgets.panels.input.schedulesend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.common.widget.WheelPicker;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.user.setting.CalendarStatusEntity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDatePicker extends ConstraintLayout implements WheelPicker.OnItemSelectedListener {
    private static final String TAG = ScheduleDatePicker.class.getSimpleName();

    /**
     * These name the wheel that triggered a check; scrollTo and updateWithoutScroll move the month
     * or day wheel only when the type matches, and they move the hour and minute wheels for any
     * non-empty type.
     */
    private static final String MONTH_TYPE = "month";
    private static final String DATE_TYPE = "date";
    private static final String HOUR_TYPE = "hour";
    private static final String MINUTE_TYPE = "minute";
    /**
     * Used when no single wheel is the cause; it matches neither the month nor the day branch, so
     * only the hour and minute wheels move.
     */
    public static final String DEFAULT_TYPE = "default";
    /**
     * Length of the valid window in days after server time; it is also passed when building the
     * month list.
     */
    private static final int MAX_DAYS = 30;

    private WheelPicker<CalendarStatusEntity> monthPicker;
    private WheelPicker<CalendarStatusEntity> datePicker;
    private WheelPicker<CalendarStatusEntity> hourPicker;
    private WheelPicker<CalendarStatusEntity> minutePicker;

    /**
     * A single working value that syncCheckCalendar rewrites in place. The listener receives this
     * same instance, so later wheel moves change it unless getCheckCalendar has swapped in a new
     * object.
     */
    private Calendar checkCalendar;

    /**
     * When true, checkValid accepts every pick and never scrolls; getCheckCalendar still
     * substitutes a new time when the pick is near server time.
     */
    private boolean notCheckValid;

    private OnDataChangeListener mDataChangeListener;
    /**
     * Day lists keyed by their year-month string, so returning to a month reuses its list instead
     * of rebuilding it.
     */
    private final Map<String, List<CalendarStatusEntity>> dataCache = new HashMap<>();

    public ScheduleDatePicker(Context context) {
        this(context, null);
    }

    public ScheduleDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScheduleDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * @return 是否接近服务器当前时间
     */
    private boolean isNearServerTime() {
        long serverTime = DateUtils2.getServerNowMillis();
        // Near means less than getMinuteMillis() apart, in either direction, from server time.
        return Math.abs(checkCalendar.getTimeInMillis() - serverTime) < DateUtils2.getMinuteMillis();
    }

    private void syncCheckCalendar() {
        // The month entry's full date is copied first and day, hour and minute are overwritten
        // after it. Setting the day only after the month puts it in the chosen month; seconds and
        // milliseconds keep whatever that entry held.
        checkCalendar.setTime(monthPicker.getCurrentData().date.getTime()); // 先X年X月
        // The day is parsed back from the day entry's formatted day-of-month, and the hour and
        // minute below come from entry text, so all three must be plain integers.
        checkCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateUtils2.formatDayOfMonth(datePicker.getCurrentData().date)));
        checkCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourPicker.getCurrentData().text));
        checkCalendar.set(Calendar.MINUTE, Integer.parseInt(minutePicker.getCurrentData().text));
    }

    private long getServerTime() {
        // The TCP client of the signed-in user supplies server time; the whole window is measured
        // against it, not against the device clock.
        return TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
    }

    /**
     * Returns false after scrolling the wheels to the nearer bound when the pick falls outside the
     * window; otherwise returns true.
     */
    private boolean checkValid(String type) {
        if (notCheckValid) return true;
        // Upper bound: server time plus MAX_DAYS days at the same clock time.
        Calendar nextYearCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        nextYearCalendar.setTimeInMillis(getServerTime());
        currentCalendar.setTimeInMillis(getServerTime());
        nextYearCalendar.add(Calendar.DAY_OF_MONTH, MAX_DAYS);
        // Lower bound: server time plus one minute; for example, server 10:04:30 gives 10:05:30.
        currentCalendar.add(Calendar.MINUTE, 1);
        if (checkCalendar.before(currentCalendar)) {
            //之前的某一分钟
            if (DateUtils2.isSameMinute(checkCalendar, currentCalendar)) return true;
            LogUtils.debug(TAG, "checkValid mCheckCalendar.after(currentCalendar) scroll");
            scrollTo(type, currentCalendar);
            return false;
        } else if (checkCalendar.after(nextYearCalendar)) {
            //判断是否在最大值之后
            LogUtils.debug(TAG, "checkValid mCheckCalendar.after(nextYearCalendar) scroll");
            scrollTo(type, nextYearCalendar);
            return false;
        }
        return true;
    }

    /**
     * Builds a month's day list only the first time that month is selected, then serves it from
     * dataCache.
     */
    private List<CalendarStatusEntity> getCachedDates(CalendarStatusEntity calendarEntity) {
        String key = DateUtils2.formatYearMonth(calendarEntity.date);
        List<CalendarStatusEntity> cached = dataCache.get(key);
        if (cached == null) {
            cached = DateUtils2.buildDayList(calendarEntity.date);
            dataCache.put(key, cached);
        }
        return cached;
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_date_picker, this);
        monthPicker = view.findViewById(R.id.picker_month);
        datePicker = view.findViewById(R.id.picker_date);
        hourPicker = view.findViewById(R.id.picker_hour);
        minutePicker = view.findViewById(R.id.picker_minute);
        long serverTime = getServerTime();
        // The month wheel is built from server time and MAX_DAYS, and it does not wrap around.
        monthPicker.setData(DateUtils2.buildMonthListFrom(serverTime, MAX_DAYS));
        monthPicker.setCyclic(false);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(serverTime);
        // The day wheel starts on the server's current month; that list also seeds the cache under
        // the same key that getCachedDates looks up.
        List<CalendarStatusEntity> initialDates = DateUtils2.buildDayList(now);
        datePicker.setData(initialDates);
        dataCache.put(DateUtils2.formatYearMonth(now), initialDates);
        hourPicker.setData(DateUtils2.buildHourList());
        minutePicker.setData(DateUtils2.buildMinuteList());
        monthPicker.setOnItemSelectedListener(this);
        datePicker.setOnItemSelectedListener(this);
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
        // Starts as device time and is replaced by wheel values on the first syncCheckCalendar.
        checkCalendar = Calendar.getInstance();
        now.setTimeInMillis(serverTime);
    }

    /**
     * Does nothing for an empty type. Otherwise it scrolls the hour and minute wheels, and the
     * month or day wheel when the type names it, to the position that findAndMarkSelected finds
     * for the calendar.
     */
    public void scrollTo(String type, Calendar calendar) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.equals(type, MONTH_TYPE)) {
            monthPicker.scrollToPosition(DateUtils2.findAndMarkSelected(monthPicker.getData(), calendar));
        } else if (TextUtils.equals(type, DATE_TYPE)) {
            datePicker.scrollToPosition(DateUtils2.findAndMarkSelected(datePicker.getData(), calendar));
        }
        hourPicker.scrollToPosition(DateUtils2.findAndMarkSelected(hourPicker.getData(), calendar));
        minutePicker.scrollToPosition(DateUtils2.findAndMarkSelected(minutePicker.getData(), calendar));
    }

    /**
     * Shows or hides the month and day wheels together; syncCheckCalendar still reads their
     * current entries while they are hidden.
     */
    public void setMonthDateVisibility(boolean monthVisibility) {
        monthPicker.setVisibility(monthVisibility ? VISIBLE : GONE);
        datePicker.setVisibility(monthVisibility ? VISIBLE : GONE);
    }

    /**
     * Chooses wheels the same way scrollTo does, but passes false to setCurrentPosition instead of
     * scrolling, and logs an error on an empty type.
     */
    public void updateWithoutScroll(String type, Calendar calendar) {
        if (TextUtils.isEmpty(type)) {
            LogUtils.error(TAG, "updateToCurrentWithoutScroll: error TextUtils.isEmpty(type)");
            return;
        }
        if (TextUtils.equals(type, MONTH_TYPE)) {
            monthPicker.setCurrentPosition(DateUtils2.findAndMarkSelected(monthPicker.getData(), calendar), false);
        } else if (TextUtils.equals(type, DATE_TYPE)) {
            datePicker.setCurrentPosition(DateUtils2.findAndMarkSelected(datePicker.getData(), calendar), false);
        }
        hourPicker.setCurrentPosition(DateUtils2.findAndMarkSelected(hourPicker.getData(), calendar), false);
        minutePicker.setCurrentPosition(DateUtils2.findAndMarkSelected(minutePicker.getData(), calendar), false);
    }

    /**
     * Rebuilds from the wheels, then swaps in a new calendar at server time plus one minute when
     * the pick is outside the window or near now. For example, with server 10:04:30 and a wheel
     * pick of 10:05, the pick is near now, so the result is 10:05:30.
     */
    public Calendar getCheckCalendar() {
        syncCheckCalendar();
        // With DEFAULT_TYPE, a failing check may scroll the hour and minute wheels as a side
        // effect; the month and day wheels stay where they are.
        if (!checkValid(DEFAULT_TYPE) || isNearServerTime()) {
            checkCalendar = Calendar.getInstance();
            checkCalendar.setTimeInMillis(getServerTime());
            checkCalendar.add(Calendar.MINUTE, 1);
        }
        return checkCalendar;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int unused) {
        // The cast relies on all four wheels holding CalendarStatusEntity lists.
        CalendarStatusEntity calendarEntity = (CalendarStatusEntity) data;
        boolean change = true;
        String type = DEFAULT_TYPE;
        switch (picker.getId()) {
            case R.id.picker_month:
                type = MONTH_TYPE;
                // A month change swaps in that month's day list before syncing, so the day read
                // below comes from the new list.
                datePicker.setData(getCachedDates(calendarEntity));
                break;
            case R.id.picker_date:
                type = DATE_TYPE;
                break;
            case R.id.picker_hour:
                type = HOUR_TYPE;
                break;
            case R.id.picker_minute:
                type = MINUTE_TYPE;
                break;
            default:
                // An unknown wheel id still syncs and validates, but it never notifies the
                // listener.
                change = false;
        }
        syncCheckCalendar();
        LogUtils.debug(TAG, "onItemSelected CalendarEntity = " + calendarEntity + " type = " + type);
        // For a rejected pick the wheels have already been scrolled back, and the listener is not
        // told.
        if (!checkValid(type)) {
            return;
        }
        LogUtils.debug(TAG, "onItemSelected change = " + change + " listener = " + mDataChangeListener);
        if (change && null != mDataChangeListener) {
            mDataChangeListener.onCalendarChanged(checkCalendar);
        }
    }

    public void setChooseEnable(boolean chooseEnable) {
        monthPicker.setWheelEnable(chooseEnable);
        datePicker.setWheelEnable(chooseEnable);
        hourPicker.setWheelEnable(chooseEnable);
        minutePicker.setWheelEnable(chooseEnable);
    }

    public void setNotCheckValid(boolean notCheckValid) {
        this.notCheckValid = notCheckValid;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.mDataChangeListener = listener;
    }

    public interface OnDataChangeListener {
        void onCalendarChanged(Calendar calendar);
    }
}
