package com.im.chat.chatwindow.widgets.panels.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in drawn over the bubble menu's dimmed background in place of the long-pressed view: it
 * takes the anchor's size and draws the anchor's current content, so the pressed button stays
 * visible above the overlay.
 */
@SuppressLint("ViewConstructor")
public class CopyView extends View {
    private final View anchor;

    public CopyView(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(anchor.getWidth(), anchor.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        anchor.draw(canvas);
    }
}
