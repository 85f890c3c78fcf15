/*
 * Helpers for the "at you" mention: prepend the localized at-you label to a message body, check a
 * message's attach map for a non-empty mention list under the "ait" key, and color a bracketed
 * label red when it opens the body.
 */
package com.im.chat.group;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.im.R;
import com.im.main.MyApplication;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtMentionUtil {
    private static final String AT_KEY = "ait";

    public static String prependAtYou(String body) {
        return MyApplication.getInstance4().getString(R.string.message_at_you) + body;
    }


    /**
     * Returns true only when the "ait" entry exists and is a non-empty list; a null map, a missing
     * key or an empty list give false.
     */
    public static boolean hasAtMention(Map<String, Object> attachInfo) {
        if (attachInfo == null) {
            return false;
        }

        boolean atMe = false;
        final List<Long> atList = (List<Long>) attachInfo.get(AT_KEY);
        if (atList != null && !atList.isEmpty()) {
            atMe = true;
        }
        return atMe;
    }



    public static void highlightAtYou(String body, SpannableStringBuilder builder) {
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(builder)) {
            return;
        }
        String at = "(" + "\\[" + MyApplication.getInstance4().getString(R.string.message_at_you) + "\\]" + ")";

        Pattern regex = Pattern.compile(at);
        Matcher matcher = regex.matcher(body);
        int start;
        int end;
        while (matcher.find()) {
            start = matcher.start();
            // Matches past index 0 are skipped, so only a "[label]" that opens the body is
            // colored; offsets found in body are applied to builder, so both must hold the same
            // text.
            if (start != 0) {
                continue;
            }

            end = matcher.end();
            builder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
