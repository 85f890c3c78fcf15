package com.im.chat.chatwindow.controller.image;

import android.graphics.Canvas;

/**
 * A group of images that a view draws in one pass. Subclasses gather what to draw in
 * {@link #prepareDraw(long)}, draw it in {@link #drawInUiThread(Canvas, float)} or
 * {@link #drawInBackground(Canvas)}, and drop per-frame state in {@link #reset()}. Here every
 * frame is drawn on the UI thread, with holder slot {@link #threadIndex}.
 */
public abstract class DrawingInBackgroundThreadDrawable {

    /** Slot of the per-thread draw holders that this drawable uses. */
    protected int threadIndex = 0;

    public void draw(Canvas canvas, long time, int w, int h, float alpha) {
        prepareDraw(time);
        drawInUiThread(canvas, alpha);
        reset();
    }

    public void drawInBackground(Canvas canvas) {
    }

    public abstract void drawInUiThread(Canvas canvas, float alpha);

    public void prepareDraw(long time) {
    }

    /** Called once a frame drawn in the background is ready to show. */
    public void onFrameReady() {
    }

    public void reset() {
    }

    public void onAttachToWindow() {
    }

    /** Drops what the last frame held; the drawable is not drawn again until attached. */
    public void onDetachFromWindow() {
        reset();
    }
}
