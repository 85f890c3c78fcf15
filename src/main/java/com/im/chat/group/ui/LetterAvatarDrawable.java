/*
 * A drawable for letter avatars: it fills its bounds with a solid background colour and draws one
 * text string centred on top. The constructor fixes the text size, colours and font metrics.
 * setText replaces the string, and onDraw ignores the shape's own paint in favour of the two
 * private paints. An empty or null text leaves only the background.
 */
package com.im.chat.group.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;

public class LetterAvatarDrawable extends ShapeDrawable {
    private String text;
    private Paint textPaint;
    private Paint bgPaint;
    private Paint.FontMetrics fontMetrics;

    public LetterAvatarDrawable(String text, float textSize, int textColor, int bgColor) {
        super(new RectShape());
        this.text = text;

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        fontMetrics = textPaint.getFontMetrics();

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Shape shape, Canvas c, Paint paint) {
        Rect bounds = getBounds();
        float xPos = bounds.centerX();
        // The baseline is centerY − (top + bottom)/2, which centres the glyph box vertically; with
        // top −30, bottom 8 and centerY 50, yPos is 50 + 15 − 4 = 61.
        float yPos = bounds.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        c.drawRect(bounds, bgPaint);
        if (!TextUtils.isEmpty(text)) {
            c.drawText(text, xPos, yPos, textPaint);
        }
    }
}
