/*
 * A clickable span with a fixed color and optional underline; a tap moves the TextView's selection
 * to a cursor at the start of the text.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class SelectionClickSpan extends ClickableSpan {
    private final int color;
    private final boolean underline;

    public SelectionClickSpan(int color, boolean underline) {
        this.color = color;
        this.underline = underline;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Non-TextView widgets are ignored. The text must be Spannable, or the cast throws
        // ClassCastException.
        if (widget instanceof TextView) {
            TextView textView = (TextView) widget;
            Selection.setSelection((Spannable) textView.getText(), 0);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
