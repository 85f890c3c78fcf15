/*
 * Paints a stored style code onto text: 1 fake bold, 2 italic, 3 strikethrough, 4 monospace, 5
 * underline, and any other code changes nothing. Because it extends MetricAffectingSpan, the same
 * change is applied for both measuring and drawing, so glyph widths match what is drawn.
 */
package com.im.chat.chatwindow.helper.input.markdown;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

public class MarkdownStyleSpan extends MetricAffectingSpan {
    public int style;

    public MarkdownStyleSpan(int st) {
        style = st;
    }

    private void applyStyle(TextPaint tp, int style) {
        Typeface old = tp.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        switch (style) {
            case 1: {
                tp.setFlags(tp.getFlags() | TextPaint.FAKE_BOLD_TEXT_FLAG);
            } break;
            case 2: {
                int need = oldStyle | Typeface.ITALIC;
                Typeface tf;
                if (old == null) {
                    tf = Typeface.defaultFromStyle(need);
                } else {
                    tf = Typeface.create(old, need);
                }

                // Bits asked for but absent from the created face must be faked; e.g. with no
                // typeface, need is ITALIC, and if the default face has no italic the text is
                // skewed instead.
                int fake = need & ~tf.getStyle();
                if ((fake & Typeface.ITALIC) != 0) {
                    tp.setTextSkewX(-0.25f);
                }
                tp.setTypeface(tf);
            } break;
            case 4: {
                tp.setFlags(tp.getFlags());
                // Keeps the old bold and italic bits on the monospace family.
                tp.setTypeface(Typeface.create(Typeface.MONOSPACE, oldStyle));
            } break;
            case 3: {
                tp.setFlags(tp.getFlags() | TextPaint.STRIKE_THRU_TEXT_FLAG);
            } break;
            case 5: {
                tp.setFlags(tp.getFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
            } break;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (tp == null) {
            return;
        }
        applyStyle(tp, style);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        if (tp == null) {
            return;
        }
        applyStyle(tp, style);

    }
}
