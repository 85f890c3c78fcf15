/*
 * Date ranges a search can be limited to, each with an int value and a localized hint for display.
 */
package com.im.search.model

import com.zenlenix.utils.ApplicationUtil
import com.im.R
import java.io.Serializable

enum class DateFilter(val value: Int) : Serializable {
    NOT_SET(-1),
    ONE_DAY(1),
    ONE_WEEK(2),
    THREE_MONTHS(3),
    ONE_YEAR(4),
    CUSTOM(5)
    ;

    /**
     * Matches on value, and NOT_SET falls to else and gives an empty string. The quantity and the
     * format argument agree, so THREE_MONTHS picks the plural form for 3 and fills in 3.
     */
    fun getHint(): String {
        return when (value) {
            ONE_DAY.value -> ApplicationUtil.getQuantityString(R.plurals.privacy_within_day, 1, 1)
            ONE_WEEK.value -> ApplicationUtil.getQuantityString(R.plurals.privacy_within_week, 1, 1)
            THREE_MONTHS.value -> ApplicationUtil.getQuantityString(R.plurals.privacy_within_months, 3, 3)
            ONE_YEAR.value -> ApplicationUtil.getQuantityString(R.plurals.privacy_within_year, 1, 1)
            CUSTOM.value -> ApplicationUtil.getResString(R.string.base_time_custom)
            else -> ""
        }
    }
}
