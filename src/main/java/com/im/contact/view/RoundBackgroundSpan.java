/*
 * Draws a run of text on a filled rounded rectangle inside a text layout. getSize reserves the
 * measured text width plus horizontalPadding. draw fills a rectangle of that same width, spanning
 * from the line's top to its bottom. It then centres the text in that rectangle, with half the
 * padding on each side. draw recolours the Paint it is given, first to the background colour and
 * then to the text colour.
 */
package com.im.contact.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import app.util.ScreenUtil;

/**
 * BackgroundColorSpan 实现圆角
 */
public class RoundBackgroundSpan extends ReplacementSpan {
    /**
     * Total extra width added around the text, in pixels. draw places half of it before the text,
     * which leaves the other half after it.
     */
    private final int horizontalPadding;
    private final int backgroundColor;
    private final int textColor;
    private final int cornerRadius;
    /**
     * Reused on every draw call so drawing allocates no rectangle.
     */
    private final RectF backgroundBounds = new RectF();

    public RoundBackgroundSpan(int backgroundColor, int textColor) {
        // Default padding comes from the dp_16 dimension resource.
        this(backgroundColor, textColor, ApplicationUtil.getDimensionInt(R.dimen.dp_16));
    }

    public RoundBackgroundSpan(int backgroundColor, int textColor, int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // The radius is a fixed 15dp, whatever padding is passed.
        this.cornerRadius = ScreenUtil.dpToPx(15.0F);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // This must equal the width used in draw. For example, text measuring 50px with padding 32
        // reserves 82px. fm is left untouched, so line height comes from the text alone.
        return (int) paint.measureText(text, start, end) + horizontalPadding;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The background colour must be set before the fill and the text colour after it, because
        // both use the same paint.
        paint.setColor(backgroundColor);
        backgroundBounds.left = x;
        backgroundBounds.top = top;
        backgroundBounds.right = (int) paint.measureText(text, start, end) + horizontalPadding + x;
        backgroundBounds.bottom = bottom;

        canvas.drawRoundRect(backgroundBounds, cornerRadius, cornerRadius, paint);

        paint.setColor(textColor);
        paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the font's top-to-bottom box in the rectangle. For example, with rectangle
        // height 40, text height 30 and fontMetrics.bottom 7, the baseline is bottom minus 5 minus
        // 7, which is bottom minus 12.
        float baseLine = backgroundBounds.bottom - (backgroundBounds.height() - textHeight) / 2 - fontMetrics.bottom;
        // Shifting by half the padding centres the text horizontally within the background.
        canvas.drawText(text, start, end, x + horizontalPadding / 2f, baseLine, paint);
    }

}
