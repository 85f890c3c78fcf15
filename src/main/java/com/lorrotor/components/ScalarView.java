package com.lorrotor.components;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * A drawn part of a bigger view that is no View itself: it keeps its own bounds (size from measuring,
 * position from layout) and draws with one paint that all such parts share on the UI thread.
 */
public class ScalarView {
    private static final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    protected final Rect rect = new Rect();
    private final RectF rectF = new RectF();

    /** The shared paint; whoever draws sets what it needs first. */
    public static TextPaint getPaint() {
        return paint;
    }

    /** Puts the shared paint back to its anti-aliased default. */
    public static void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
    }

    public void setSize(int width, int height) {
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
    }

    /** Moves the part so its top-left corner is at (left, top), keeping its size. */
    public void setPosition(int left, int top) {
        rect.offsetTo(left, top);
    }

    /** Places the part at (left, top) in its cell, as each layout pass does again (ModelDiscussView's own offset does the same). */
    public void offset(int left, int top) {
        rect.offsetTo(left, top);
    }

    public Rect getRect() {
        return rect;
    }

    public RectF getRectF() {
        rectF.set(rect);
        return rectF;
    }

    /** The left edge, where the part was laid out; a subclass may draw from elsewhere. */
    public int offsetX() {
        return rect.left;
    }

    public int offsetY() {
        return rect.top;
    }

    public int left() {
        return rect.left;
    }

    public int top() {
        return rect.top;
    }

    public int right() {
        return rect.right;
    }

    public int bottom() {
        return rect.bottom;
    }

    public int width() {
        return rect.width();
    }

    public int height() {
        return rect.height();
    }
}
