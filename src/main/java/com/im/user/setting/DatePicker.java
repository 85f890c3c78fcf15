/*
 * Combines four wheel pickers for year-month, day, hour and minute into one time selector whose
 * chosen value is kept in mCheckCalendar. Each wheel selection rebuilds mCheckCalendar from the
 * wheels and, for a new month, first swaps in that month's day list from a per-month cache. Unless
 * checking is turned off, times earlier than one minute from now or later than one year from now
 * are pulled back by scrolling the wheels, and only selections that pass reach the listener.
 * Callers seed the wheels with reinitCalendar, setInitCalendar or updateWithoutScroll and read the
 * result through getCheckCalendar, which falls back to now plus one minute.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.string.StringUtils2;
import com.im.common.widget.WheelPicker;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.appearance.AppearanceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePicker extends ConstraintLayout implements WheelPicker.OnItemSelectedListener {
    private static final String TAG = "DatePicker";

    /**
     * Public type for callers; scrollToCalendar and updateWithoutScroll treat it like the hour and
     * minute types and move only the hour and minute wheels.
     */
    public static final String DEFAULT_TYPE = "default";
    private static final String MONTH_TYPE = "month";
    private static final String DATE_TYPE = "date";
    private static final String HOUR_TYPE = "hour";
    private static final String MINUTE_TYPE = "minute";

    /**
     * Current selection. Several methods store the caller's Calendar here by reference, and
     * syncCalendarFromPickers then writes into that same object.
     */
    private Calendar mCheckCalendar;

    private WheelPicker<CalendarStatusEntity> mMonthPicker;
    private WheelPicker<CalendarStatusEntity> mDatePicker;
    private WheelPicker<CalendarStatusEntity> mHourPicker;
    private WheelPicker<CalendarStatusEntity> mMinutePicker;
    private DatePicker.OnDateChangeListener mOnDataChangeListener;
    /**
     * When true, checkValid accepts any time, so no clamping scroll happens and every selection
     * from the four wheels reaches the listener.
     */
    private boolean mNotCheckValid;
    //每个月所有日期的缓存
    @NonNull
    private final Map<String, List<CalendarStatusEntity>> mDayData = new HashMap<>();

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as parent, so root is this layout and the four wheels are its
        // children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_date_picker, this);
        mMonthPicker = root.findViewById(R.id.picker_month);
        mDatePicker = root.findViewById(R.id.picker_date);
        mHourPicker = root.findViewById(R.id.picker_hour);
        mMinutePicker = root.findViewById(R.id.picker_minute);

        Calendar now = Calendar.getInstance();
        mMonthPicker.setData(DateUtils2.buildYearMonthList());
        // The current month's day list is cached under its year-month key so that getDaysForMonth
        // reuses it when that month is selected again.
        List<CalendarStatusEntity> days = DateUtils2.buildDayList(now);
        mDatePicker.setData(days);
        mDayData.put(DateUtils2.formatYearMonth(now), days);
        mHourPicker.setData(DateUtils2.buildHourList());
        mMinutePicker.setData(DateUtils2.buildMinuteList());
        mMonthPicker.setOnItemSelectedListener(this);
        mDatePicker.setOnItemSelectedListener(this);
        mHourPicker.setOnItemSelectedListener(this);
        mMinutePicker.setOnItemSelectedListener(this);
        // Starts as the present moment until a caller seeds another time.
        mCheckCalendar = Calendar.getInstance();
        AppearanceHelper.applyFontScale(this, 1.0f, null, true);
    }

    private boolean isCurrentTime() {
        // True when the selection falls in the current minute.
        return DateUtils2.isSameMinute(mCheckCalendar, Calendar.getInstance());
    }

    /**
     * Starts from the month wheel's date, which supplies the year, the month and the remaining
     * fields such as seconds, then overwrites day, hour and minute from the other wheels' texts.
     * Every wheel must have a current item, and the day and time texts must parse as integers.
     */
    private void syncCalendarFromPickers() {
        mCheckCalendar.setTime(mMonthPicker.getCurrentData().date.getTime());
        mCheckCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(DateUtils2.formatDayOfMonth(mDatePicker.getCurrentData().date)));
        mCheckCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHourPicker.getCurrentData().text));
        mCheckCalendar.set(Calendar.MINUTE, Integer.parseInt(mMinutePicker.getCurrentData().text));
    }

    //检查合法性，若不合法则修正
    private boolean checkValid(String type) {
        if (mNotCheckValid) {
            return true;
        }
        // The valid range runs from now plus one minute to now plus one year. For example, at
        // 10:00:30 the lower bound is 10:01:30: a selection in minute 10:01 still passes even if
        // its seconds are earlier, while 09:59 scrolls the wheels to 10:01 and returns false.
        Calendar nextCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        nextCalendar.add(Calendar.YEAR, 1);
        currentCalendar.add(Calendar.MINUTE, 1);
        if (mCheckCalendar.before(currentCalendar)) {//早于当前时间，则自动归当前时间
            if (DateUtils2.isSameMinute(mCheckCalendar, currentCalendar)) {
                return true;
            }
            LogUtils.debug(TAG, "checkValid mCheckCalendar.after(currentCalendar) scroll");
            scrollToCalendar(type, currentCalendar);
            return false;
        }

        if (mCheckCalendar.after(nextCalendar)) {//晚于一年后，则自动归一年后
            LogUtils.debug(TAG, "checkValid mCheckCalendar.after(nextYearCalendar) scroll");
            scrollToCalendar(type, nextCalendar);
            return false;
        }
        return true;
    }

    /**
     * 获取某月的日期数据（带缓存），让月与日选择器联动
     */
    @NonNull
    private List<CalendarStatusEntity> getDaysForMonth(@NonNull CalendarStatusEntity item) {
        // Lists are keyed by the formatted year-month and built only once per month; later calls
        // for the same month return the same list object.
        String key = DateUtils2.formatYearMonth(item.date);
        List<CalendarStatusEntity> days = mDayData.get(key);
        if (days == null) {
            days = DateUtils2.buildDayList(item.date);
            mDayData.put(key, days);
        }
        return days;
    }

    /**
     * 用给定时间重新初始化各选择器的数据
     */
    public void reinitCalendar(@NonNull Calendar calendar) {
        // The annotation is not enforced at runtime, so a null calendar still has to be logged and
        // ignored here.
        if (calendar == null) {
            LogUtils.error(TAG, "reInitCalendarOutSide: error calendar == null");
            return;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The month list is rebuilt, and the day list for this calendar's month replaces any
        // cached list for that month, while other cached months stay.
        mMonthPicker.setData(DateUtils2.buildYearMonthList());
        List<CalendarStatusEntity> days = DateUtils2.buildDayList(calendar);
        mDatePicker.setData(days);
        mDayData.put(DateUtils2.formatYearMonth(calendar), days);

        // Hour texts are padded "00" to "23", as are minute texts below "00" to "59", and
        // both parse back with parseInt.
        List<CalendarStatusEntity> hours = new ArrayList<>(24);
        for (int i = 0; i < 24; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            entity.hasCustomText = true;
            entity.text = StringUtils2.padNumber(i, 2);
            entity.selected = TextUtils.equals(StringUtils2.normalizeNumber("" + hour), entity.text);
            hours.add(entity);
        }
        mHourPicker.setData(hours);

        List<CalendarStatusEntity> minutes = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            entity.isPlainText = true;
            entity.text = StringUtils2.padNumber(i, 2);
            //分钟按两位数比较，如00、01
            entity.selected = TextUtils.equals(entity.text, StringUtils2.padNumber(minute, 2));
            minutes.add(entity);
        }
        mMinutePicker.setData(minutes);
        // The caller's object itself becomes the selection, not a copy.
        mCheckCalendar = calendar;
    }

    /**
     * 按type把选择器滚动到calendar对应的位置，时、分选择器总会滚动
     */
    public void scrollToCalendar(String type, Calendar calendar) {
        // An empty type scrolls nothing, not even the hour and minute wheels; any non-empty type
        // other than month or date moves only the hour and minute wheels.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.equals(type, MONTH_TYPE)) {
            mMonthPicker.scrollToPosition(DateUtils2.findAndMarkSelected(mMonthPicker.getData(), calendar));
        } else if (TextUtils.equals(type, DATE_TYPE)) {
            mDatePicker.scrollToPosition(DateUtils2.findAndMarkSelected(mDatePicker.getData(), calendar));
        }
        mHourPicker.scrollToPosition(DateUtils2.findAndMarkSelected(mHourPicker.getData(), calendar));
        mMinutePicker.scrollToPosition(DateUtils2.findAndMarkSelected(mMinutePicker.getData(), calendar));
    }

    /**
     * 显示或隐藏月、日选择器
     *
     * @param showDate 是否显示月、日选择器
     */
    public void setDateColumnsVisible(boolean showDate) {
        mMonthPicker.setVisibility(showDate ? VISIBLE : GONE);
        mDatePicker.setVisibility(showDate ? VISIBLE : GONE);
    }

    /**
     * 不带滚动地把选择器定位到calendar对应的位置，然后同步mCheckCalendar
     */
    public void updateWithoutScroll(String type, Calendar calendar) {
        // Follows the same type rules as scrollToCalendar but positions the wheels through
        // setCurrentPosition, then rebuilds mCheckCalendar from the wheels, so the selection
        // matches what the wheels show rather than calendar itself.
        if (TextUtils.isEmpty(type)) {
            LogUtils.error(TAG, "updateToCurrentWithoutScroll: error TextUtils.isEmpty(type)");
            return;
        }
        if (TextUtils.equals(type, MONTH_TYPE)) {
            mMonthPicker.setCurrentPosition(DateUtils2.findAndMarkSelected(mMonthPicker.getData(), calendar), false);
        } else if (TextUtils.equals(type, DATE_TYPE)) {
            mDatePicker.setCurrentPosition(DateUtils2.findAndMarkSelected(mDatePicker.getData(), calendar), false);
        }
        mHourPicker.setCurrentPosition(DateUtils2.findAndMarkSelected(mHourPicker.getData(), calendar), false);
        mMinutePicker.setCurrentPosition(DateUtils2.findAndMarkSelected(mMinutePicker.getData(), calendar), false);
        syncCalendarFromPickers();
    }

    public void setOnDataChangeListener(DatePicker.OnDateChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    public void setChooseEnable(boolean enable) {
        mMonthPicker.setWheelEnable(enable);
        mDatePicker.setWheelEnable(enable);
        mHourPicker.setWheelEnable(enable);
        mMinutePicker.setWheelEnable(enable);
    }

    /**
     * 以calendar为基础，把各选择器滚动到对应的选中项
     */
    public void setInitCalendar(Calendar calendar) {
        // Holds calendar by reference and moves all four wheels whatever the type, without reading
        // the wheels back into mCheckCalendar.
        mCheckCalendar = calendar;
        mMonthPicker.scrollToPosition(DateUtils2.findAndMarkSelected(mMonthPicker.getData(), calendar));
        mDatePicker.scrollToPosition(DateUtils2.findAndMarkSelected(mDatePicker.getData(), calendar));
        mHourPicker.scrollToPosition(DateUtils2.findAndMarkSelected(mHourPicker.getData(), calendar));
        mMinutePicker.scrollToPosition(DateUtils2.findAndMarkSelected(mMinutePicker.getData(), calendar));
    }

    /**
     * 时间合法时从选择器同步mCheckCalendar，否则使用当前时间 + 1分钟
     */
    public Calendar resolveCheckCalendar(Calendar calendar) {
        // The given calendar becomes the selection. If it is valid and outside the current minute,
        // it is overwritten with the wheel values; otherwise a fresh now-plus-one-minute calendar
        // replaces it, e.g. at 10:00:20 a selection of 10:00 yields 10:01:20. checkValid may also
        // scroll the hour and minute wheels along the way.
        mCheckCalendar = calendar;
        if (checkValid(DEFAULT_TYPE) && !isCurrentTime()) {
            syncCalendarFromPickers();
        } else {
            mCheckCalendar = Calendar.getInstance();
            mCheckCalendar.add(Calendar.MINUTE, 1);
        }
        return mCheckCalendar;
    }

    public Calendar getCheckCalendar() {
        // Re-validates on every read, so when the wheels hold a past time the returned value can
        // differ from what they show.
        return resolveCheckCalendar(mCheckCalendar);
    }

    //日期改变回调
    public interface OnDateChangeListener {
        void onDateChanged(Calendar mCheckCalendar);
    }

    /**
     * 某项数据发生变化
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
        // A month change must swap the day wheel's data before syncCalendarFromPickers reads the
        // day. An unknown wheel id still syncs and validates but does not notify the listener, and
        // an out-of-range time stops here after checkValid has scrolled the wheels back into
        // range.
        CalendarStatusEntity item = (CalendarStatusEntity) data;
        boolean valueChanged = true;
        String type = DEFAULT_TYPE;
        switch (wheelPicker.getId()) {
            case R.id.picker_month://月与日是联动关系，需要获取对应月的天数据
                type = MONTH_TYPE;
                mDatePicker.setData(getDaysForMonth(item));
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
                valueChanged = false;
                break;
        }
        syncCalendarFromPickers();
        LogUtils.debug(TAG, "onItemSelected CalendarEntity = " + item + " type = " + type);
        if (!checkValid(type)) {
            return;
        }
        LogUtils.debug(TAG, "onItemSelected change = " + valueChanged + " listener = " + mOnDataChangeListener);
        if (valueChanged && mOnDataChangeListener != null) {
            mOnDataChangeListener.onDateChanged(mCheckCalendar);
        }
    }

    /**
     * 设置是否跳过时间合法性检查
     */
    public void setNotCheckValid(boolean canNotScroll) {
        // With true, checkValid returns true at once, so out-of-range times are neither corrected
        // nor kept from the listener.
        mNotCheckValid = canNotScroll;
    }
}
