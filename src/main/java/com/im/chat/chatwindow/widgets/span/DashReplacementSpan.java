/*
 * Gives each hyphen in a SpannableStringBuilder its own span, which paints a plain "-" with the
 * line's paint at the width measured for that character.
 */
package com.im.chat.chatwindow.widgets.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashReplacementSpan extends ReplacementSpan {

    public static SpannableStringBuilder addDashes(SpannableStringBuilder builder) {
        // The pattern is compiled on every call, each match gets a new span, and the builder is
        // changed in place and then returned.
        Matcher m = Pattern.compile("-").matcher(builder.toString());
        while (m.find()) {
            builder.setSpan(new DashReplacementSpan(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                               int top, int y, int bottom, Paint paint) {
        canvas.drawText("-", x, y, paint);
    }

    @Override public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is truncated to int, and fm is left untouched, so line height follows the
        // surrounding text.
        return (int)paint.measureText("-");
    }
}
