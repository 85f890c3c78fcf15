/*
 * Draws text with an optional outline by painting each frame twice: first with the shared text
 * paint switched to stroke style in the outline colour, then normally over it, so the fill sits on
 * top of the outline.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

/**
 * An edit text whose letters can carry an outline of another colour.
 */
public class EditTextOutline extends EditText {

    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;

    public EditTextOutline(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both a visible colour and a positive width are needed; otherwise only the plain pass at
        // the end runs.
        if (strokeColor != Color.TRANSPARENT && strokeWidth > 0) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // Style and text colour are put back before the final pass, which draws the fill.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
