/*
 * An ImageSpan that centers its drawable vertically on the text line, since each of the three
 * constructors passes ALIGN_CENTER. getSize resizes the line metrics so the line is as tall as the
 * drawable and shifted up by a quarter of the font height. draw then translates the canvas so the
 * drawable's middle lies halfway between baseline+ascent and baseline+descent.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    /**
     * Passed as the alignment by every constructor and tested in draw to choose the centering
     * formula.
     */
    public static int ALIGN_CENTER = 2;

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b, ALIGN_CENTER);
    }

    public CenteredImageSpan(Drawable b) {
        super(b, ALIGN_CENTER);
    }

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_CENTER);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Without a matching branch below (bottom alignment), the drawable's bottom edge meets the
        // line bottom.
        int transY = bottom - b.getBounds().bottom;
        // Centering example: with baseline y 100, ascent -30, descent 8 and bounds bottom 40, the
        // result is (8 + 100 + 70) / 2 - 20 = 69, so the image spans 69 to 109 and its middle, 89,
        // is halfway between 70 and 108.
        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // center the image on the vertical middle of the text line
            transY = (fm.descent + y + (y + fm.ascent)) / 2 - b.getBounds().bottom / 2;
        }

        // The save/restore pair keeps this translation from affecting anything else drawn on the
        // canvas.
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
            int start, int end,
            Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centerY = fontHeight / 2;
            int halfDrHeight = drHeight / 2;
            int avgHeight = centerY / 2;

            // Example: font top -40 and bottom 10 give fontHeight 50, centerY 25 and avgHeight 12;
            // a drawable 40 high gives halfDrHeight 20, so descent becomes 8 and ascent -32, a
            // line exactly 40 tall.
            fm.descent = halfDrHeight - avgHeight;
            fm.bottom = halfDrHeight - avgHeight;
            fm.top = fm.ascent = -(halfDrHeight + avgHeight);
        }

        // The reported width is the right edge of the drawable bounds; when fm is null only this
        // width is asked for.
        return rect.right;
    }

}  // end class CenteredImageSpan
