/*
 * Maps a UserLastSeen.Type to an int weight for ordering by presence: ONLINE is 1, offline states
 * fall from -1 to -5 as they get older, and -6 covers anything else. Sorting weights in descending
 * order therefore puts online users first.
 */
package com.im.chat.group.constant;

import androidx.annotation.IntDef;

import im.UserLastSeen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GroupOnlineStatus {
    public static int toWeight(UserLastSeen.Type type){
        // A null type throws NullPointerException, since switching on an enum reads its ordinal.
        switch (type){
            case ONLINE:
                return Weight.ONLINE;
            case OFFLINE:
                return Weight.OFFLINE;
            case RECENTLY:
                return Weight.RECENTLY;
            case LAST_WEEK:
                return Weight.LASTWEEK;
            case LAST_MONTH:
                return Weight.LASTMONTH;
            case LONG_TIME:
                return Weight.LONGTIME;
            default:
                return Weight.EMPTY;
        }
    }
    /**
     * 在线状态排序
     * 从大到小逐渐减小
     */
    @IntDef({Weight.ONLINE, Weight.OFFLINE, Weight.RECENTLY, Weight.LASTWEEK, Weight.LASTMONTH, Weight.LONGTIME, Weight.EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Weight {
        int ONLINE = 1;
        int OFFLINE = -1;
        int RECENTLY = -2;
        int LASTWEEK = -3;
        int LASTMONTH = -4;
        int LONGTIME = -5;
        int EMPTY = -6;
    }
}
