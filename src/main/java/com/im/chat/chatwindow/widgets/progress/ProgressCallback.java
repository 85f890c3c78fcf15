/*
 * Contract for a progress indicator that a host sizes, pads, colors, feeds values and icons, and
 * draws onto its own canvas.
 */
package com.im.chat.chatwindow.widgets.progress;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface ProgressCallback {

    /**
     * Values meant for setState.
     */
    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;

    void setState(int state);

    void reset();
    void setIcon(Drawable icon, boolean createNew, boolean animated);
    void setVisible(boolean value);
    void draw(Canvas canvas);
    void setValue(float value, boolean animated);

    void setColor(int color);

    void setSize(int width, int height);

    void setPadding(int left, int top, int right, int bottom);
}
