/*
 * Calendar and formatting helpers for chat times. Most methods work in the default time zone and
 * treat null or non-positive input as "no match" or zero. formatDate reads the user's language
 * setting, resolving 0 from the system locale, and picks a Chinese year-month-day layout or an
 * English month-name layout.
 */
package com.im.chat.util;

import androidx.annotation.NonNull;

import app.locale.MultiLanguageUtil;
import com.zenlenix.utils.LogUtils;
import com.im.setting.manager.SettingManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * 计算两个给定的时间差值，忽略秒(以分钟为最小单位)
     */
    public static long getMillisDiffIgnoringSeconds(@NonNull Calendar timeA, @NonNull Calendar timeB) {
        // Null inputs return 0 instead of throwing.
        if(timeA == null || timeB == null) {
            return 0L;
        }
        // The inputs are copied into new calendars, so the caller's objects keep their seconds.
        // Truncating to the minute makes 10:05:59 minus 10:04:01 give 60000, not 118000. The
        // result is positive when timeA is later.
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timeA.getTimeInMillis());
        calendarA.set(Calendar.SECOND, 0);
        calendarA.set(Calendar.MILLISECOND, 0);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(timeB.getTimeInMillis());
        calendarB.set(Calendar.SECOND, 0);
        calendarB.set(Calendar.MILLISECOND, 0);

        return calendarA.getTimeInMillis() - calendarB.getTimeInMillis();
    }
    
    /**
     * Returns "" when any step throws, because the exception is only logged.
     */
    public static String formatDate(long uid, long time, boolean showDay) {
    	String cache = "";
    	try {
	    	// A language setting of 2 or 3 selects the Chinese layout. Any other value, after
	    	// resolving 0, selects the English layout.
	    	int lang = SettingManager.getInstance(uid).getLanguage();
	        
	    	// The fixed pattern lets the parts be cut by position: year at 0-4, month at 5-7 and
	    	// day from 8. Integer.valueOf then drops leading zeros, so "07" becomes 7.
	    	SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd");
	        String temp = format.format(time);
	        
	        String year = temp.substring(0, 4);
	        int month = Integer.valueOf(temp.substring(5, 7));
	        int day   = Integer.valueOf(temp.substring(8));
	        
	        // 0 means follow the system locale
	        if(lang == 0)
	        {
	        	// Only zh-CN maps to 2, and only zh-HK or zh-TW map to 3. Every other locale maps
	        	// to 1. If this resolution fails, lang stays 0 and the English layout is used.
	        	try {
		        	Locale s = Locale.getDefault();
		            String locale = s.getLanguage() + "-" + s.getCountry();
		        	
			        if (locale.equalsIgnoreCase("zh-CN")) {
			        	lang = 2;
			        } else if (locale.equalsIgnoreCase("zh-HK") ||
			        		   locale.equalsIgnoreCase("zh-TW")) {
			        	lang = 3;
			        } else {
			        	lang = 1;
	        		}
	        	}catch (Exception e) {
	    			LogUtils.logException(e);
	    		}
	        }

            
	        if (lang == 2 ||
	        	lang == 3) 
	        {
	        	if (showDay) {
	        		cache = String.format("%s年 %s月 %s日", year, month, day);
	        	} else {
	        	    cache = String.format("%s年 %s月", year, month);
	        	}
	        }
	        else{
	        	// The English layout gives the month name, the day, a comma, then the year.
	        	// Without the day, it gives the month name and the year.
	        	if (showDay) {
	        		cache = String.format("%s %s, %s", getMonthName(month),day, year);
	        	} else {
	        	    cache = String.format("%s %s", getMonthName(month), year); 
	        	}
	        }
    	}
    	catch(Exception e)
    	{
    		LogUtils.logException(e);
    	}
    	
        return cache;
    }

    /**
     * Values outside 1 to 12 return "".
     */
    public static String getMonthName(int month) {
		String result = "";
		
		switch(month)
		{
		case 1:
			result = "January";
			break;
		case 2:
			result = "February";
			break;
		case 3:
			result = "March";
			break;
		case 4:
			result = "April";
			break;
		case 5:
			result = "May";
			break;
		case 6:
			result = "June";
			break;
		case 7:
			result = "July";
			break;
		case 8:
			result = "August";
			break;
		case 9:
			result = "September";
			break;
		case 10:
			result = "October";
			break;
		case 11:
			result = "November";
			break;
		case 12:
			result = "December";
			break;
		}
		
		return result;
	}
    
    /**
     * Comparing the year and the day of the year together means the same calendar date in
     * different years never matches.
     */
    public static boolean isSameDay(@NonNull Calendar timeA, @NonNull Calendar timeB) {
        if(timeA == null || timeB == null) {
            return false;
        }
        return (timeA.get(Calendar.YEAR) == timeB.get(Calendar.YEAR))
                && (timeA.get(Calendar.DAY_OF_YEAR) == timeB.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * 判断两个时间的年份是否相同
     */
    public static boolean isSameYearMillis(long timeA, long timeB) {
        // Zero or negative millis return false, so the epoch instant and earlier never match.
        if(timeA <= 0 || timeB <= 0) {
            return false;
        }
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timeA);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(timeB);

        return isSameYear(calendarA, calendarB);
    }
    public static boolean isSameYear(@NonNull Calendar timeA, @NonNull Calendar timeB) {
        if(timeA == null || timeB == null) {
            return false;
        }
        return (timeA.get(Calendar.YEAR) == timeB.get(Calendar.YEAR));
    }

    /**
     * Returns the days left in the month, including the current day, not the month's length. For
     * example, day 28 of a 30-day month gives 3.
     */
    public static int getDaysInMonth(long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        return getRemainingDaysInMonth(calendar);
    }

    /**
     * 获取本月中剩余的天数，包括本天
     */
    public static int getRemainingDaysInMonth(Calendar calendar) {
        // The +1 counts the current day. On the last day of the month the result is 1.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
    }

    /**
     * Delegates with the calendar's own default time zone and locale.
     */
    public static int getRemainingWeeksInYearMillis(long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        return getRemainingWeeksInYear(calendar);
    }

    /**
     * 获取本月中剩余的周数，包括本周
     */
    public static int getRemainingWeeksInYear(Calendar calendar) {
        // Counts by WEEK_OF_MONTH, so the result is the weeks left in the month, including the
        // current one.
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) - calendar.get(Calendar.WEEK_OF_MONTH) + 1;
    }

    /** 获取星期简写名称,星期日~星期六 */
    public static String[] getShortWeekdayNames() {
        // getShortWeekdays is indexed by Calendar day constants, so index 0 is unused and Sunday
        // is at index 1.
        String[] shortWeekdays = new DateFormatSymbols(MultiLanguageUtil.resolveLocale()).getShortWeekdays();
        // The array is one shorter so that index 0 is dropped. The result runs from Sunday at 0 to
        // Saturday at 6.
        String[] names = new String[shortWeekdays.length - 1];
        for (int i = 1; i < shortWeekdays.length; ++i) {
            names[i - 1] = shortWeekdays[i];
        }
        return names;
    }
    
    /**
     * Changes the given calendar in place. getMillisDiffIgnoringSeconds works on copies instead.
     */
    public static void clearSecondsAndMillis(@NonNull Calendar calendar) {
        if(calendar == null) {
            return;
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
