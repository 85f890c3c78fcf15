package com.im.chat.recent.mute;

import com.im.R;
import com.im.contact.utils.LastSeenTimeUtils;
import com.zenlenix.utils.ApplicationUtil;

/**
 * The text of a conversation's mute row: off, for ever, or until a time. muteUntil is in seconds,
 * 0 (or Long.MAX_VALUE) is for ever.
 */
public class MuteTimeText {

    public static String describeMute(long userId, boolean muted, long muteUntil) {
        long nowSeconds = System.currentTimeMillis() / 1000;
        // A mute whose end has passed reads as off.
        if (!muted || (muteUntil > 0 && muteUntil <= nowSeconds)) {
            return ApplicationUtil.getResString(R.string.str_mute_disable);
        }
        if (muteUntil <= 0 || muteUntil >= Long.MAX_VALUE / 1000) {
            return ApplicationUtil.getResString(R.string.str_mute_forever);
        }
        long millis = muteUntil * 1000;
        CharSequence time = LastSeenTimeUtils.formatTime(millis,
                LastSeenTimeUtils.isOlderThanDay(millis) ? "EEE,MMM dd,HH:mm" : "HH:mm");
        return ApplicationUtil.getResStringFormatted(R.string.contact_status_until, time);
    }
}
