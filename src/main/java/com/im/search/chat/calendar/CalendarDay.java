/*
 * Holds the state of one day cell in a month grid: its date and label, whether it is selected,
 * today, enabled or a weekend, the time key for message lookup, the attached message bean, and
 * four colors. A cell is either built from a Calendar through bindDate, which works out the label
 * and weekend flag, or created empty with only timeMillis and bound to a date later. equals
 * compares only the date, and copyFrom copies most of the state from another cell.
 */
package com.im.search.chat.calendar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zenlenix.database.message.searchbytime.MsgBeanForTime;

import java.util.Calendar;

public class CalendarDay
{
    /**
     * Message bean attached to this day, taken from the per-day query result; it stays null for
     * days without one.
     */
    private MsgBeanForTime message;

    /**
     * 日期
     */
    private Calendar date;
    /**
     * 是否选中
     */
    private boolean selected;
    private String label;
    private boolean today;
    private boolean enabled;
    private boolean weekend;
    /**
     * 用于判断是否有聊天记录
     * chatCalendarMap 的key值
     */
    private long timeMillis;
    /**
     * 字体颜色
     */
    @ColorInt
    private int labelColor;
    /**
     * 背景颜色
     */
    @ColorInt
    private int backgroundColor;
    // 下方的小圆点背景颜色
    @ColorInt
    private int dotColor;
    // 多选时的背景颜色
    @ColorInt
    private int rangeColor;

    public CalendarDay()
    {
    }

    /**
     * Delegates to bindDate, so the argument must not be null, because date.get would throw.
     */
    public CalendarDay(Calendar date)
    {
        bindDate(date);
    }

    /**
     * The label comes from DateUtils2.formatDayOfMonth. Saturday and Sunday set weekend to true,
     * and other days leave the flag as it was, so a newly built cell on a weekday keeps the
     * default false.
     */
    public void bindDate(Calendar date)
    {
        this.date = date;
        this.label = DateUtils2.formatDayOfMonth(date);
        int week = date.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SATURDAY || week == Calendar.SUNDAY)
        {
            setWeekend(true);
        }
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public Calendar getDate()
    {
        return date;
    }

    public int getRangeColor()
    {
        return rangeColor;
    }

    public int getDotColor()
    {
        return dotColor;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Two cells are equal when their Calendars are equal under Calendar.equals, which compares the
     * time and the calendar settings. A non-CalendarDay argument throws ClassCastException, which
     * is caught and gives false. A null argument casts to null and also gives false. A cell with a
     * null date is equal only to itself, because the NullPointerException is caught.
     */
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (super.equals(o))
        {
            return true;
        }
        try
        {
            CalendarDay other = (CalendarDay) o;
            if (other == null)
            {
                return false;
            }
            return date.equals(other.date);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public MsgBeanForTime getMessage()
    {
        return message;
    }

    public int getLabelColor()
    {
        return labelColor;
    }

    public long getTimeMillis()
    {
        return timeMillis;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isToday()
    {
        return today;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isWeekend()
    {
        return weekend;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setDate(Calendar date)
    {
        this.date = date;
    }

    public void setRangeColor(int rangeColor)
    {
        this.rangeColor = rangeColor;
    }

    public void setDotColor(int dotColor)
    {
        this.dotColor = dotColor;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setToday(boolean today)
    {
        this.today = today;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setMessage(MsgBeanForTime message)
    {
        this.message = message;
    }

    public void setWeekend(boolean weekend)
    {
        this.weekend = weekend;
    }

    public void setLabelColor(int labelColor)
    {
        this.labelColor = labelColor;
    }

    public void setTimeMillis(long timeMillis)
    {
        this.timeMillis = timeMillis;
    }

    /**
     * The date reference is shared with the other cell, not cloned. dotColor and rangeColor are
     * not copied and keep this cell's values.
     */
    public void copyFrom(CalendarDay other)
    {
        this.date = other.getDate();
        this.label = other.getLabel();
        this.today = other.isToday();
        this.weekend = other.isWeekend();
        this.selected = other.isSelected();
        this.enabled = other.isEnabled();
        this.labelColor = other.getLabelColor();
        this.backgroundColor = other.getBackgroundColor();
        this.timeMillis = other.getTimeMillis();
        this.message = other.getMessage();
    }
}
