/*
 * Applies a named font family to a span of text; updateDrawState only defers to TypefaceSpan, so
 * the paint gets the platform's family handling unchanged.
 */
package com.im.chat.chatwindow.widgets.span.plain;

import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlainTypefaceSpan extends TypefaceSpan {

    public PlainTypefaceSpan(@Nullable String family) {
        super(family);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
    }
}
