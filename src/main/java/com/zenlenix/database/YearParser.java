/*
 * Turns a millisecond timestamp into its four-digit calendar year in the default time zone.
 */
package com.zenlenix.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YearParser {

    public static int parseYear(long createdTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String startYearStr = format.format(new Date(createdTime));
        return Integer.valueOf(startYearStr);
    }

}
