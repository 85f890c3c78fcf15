/*
 * Span that draws its text over a filled rounded rectangle in a given color. getSize reserves
 * exactly the measured text width, and draw fills that width from the line top down to the
 * baseline plus descent, then draws the text in the paint's original color.
 */
package com.im.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundSpan extends ReplacementSpan {
    private int color;
    private int radius;
    private int minStart;
    private int maxEnd;

    public RoundBackgroundSpan(int color, int radius) {
        this.color = color;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        int textColor = paint.getColor();//得到当前画笔颜色，这里绘制后替换成之前的颜色
        paint.setColor(color);//设置背景颜色
        paint.setAntiAlias(true);//消除锯齿
        //得到要绘制的文字的宽度
        int textWidth = (int) paint.measureText(text, start, end);
        // Spans from the line top to the baseline plus descent: top 0, baseline 40 and descent 9 give 0 to 49.
        RectF rect = new RectF(x, top, x + textWidth, paint.descent() + y);//得到矩形
        canvas.drawRoundRect(rect, radius, radius, paint);//绘制圆角矩形
        paint.setColor(textColor);//将颜色换回去
        canvas.drawText(text, start, end, x, y, paint);//绘制文字
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        minStart = Math.min(start, minStart);
        maxEnd = Math.max(end, maxEnd);
        // No padding is added, so the background hugs the glyphs; fm is left untouched.
        return (int) paint.measureText(text, start, end);
    }


}
