package com.im.common.string;

import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Phone numbers for display and line counts of a text.
 */
public class StringHelper {

    /**
     * An international number split into groups ("+1 650-253-0000"); a number that cannot be
     * formatted is returned as it is.
     */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted == null ? phone : formatted;
    }

    /**
     * The number of lines the text takes at this width.
     */
    public static int getLineCount(CharSequence text, TextPaint paint, int width) {
        if (TextUtils.isEmpty(text) || width <= 0) {
            return 0;
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().getLineCount();
    }
}
