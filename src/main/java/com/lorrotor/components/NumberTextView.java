/*
 * Draws a string of digits at the top-left or centre of the view, sized exactly to the text:
 * setters change the paint or text and ask for relayout or redraw, onMeasure takes the size from
 * the paint, and onDraw places the baseline.
 */
package com.lorrotor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;

/** A view that shows one number, such as a count of selected items, in the given size and colour. */
public class NumberTextView extends View {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean centerAlign;

    public NumberTextView(Context context) {
        super(context);
    }

    public void setNumber(int number, boolean animated) {
        text = String.valueOf(number);
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCenterAlign(boolean center) {
        centerAlign = center;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextPaint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width is the text width rounded up and height the font's bottom minus top, whatever the
        // parent offers.
        setMeasuredDimension((int) Math.ceil(paint.measureText(text)), metrics.bottom - metrics.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = centerAlign ? (getWidth() - paint.measureText(text)) / 2f : 0;
        // A baseline at minus top puts the top of the font at y 0.
        canvas.drawText(text, x, -paint.getFontMetricsInt().top, paint);
    }
}
