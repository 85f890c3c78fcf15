/*
 * Drops any click that arrives within getIntervalMillis of the last accepted click, measured on
 * the uptime clock.
 */
package com.im.chat.chatwindow.helper.input;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Static, so the interval is shared across all instances and a click on one listener blocks
     * the others. Only accepted clicks update it.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View view) {
        final long now = SystemClock.uptimeMillis();
        if ((now - lastClickTime) < getIntervalMillis()) {
            return;
        }

        onThrottledClick(view);

        lastClickTime = now;
    }

    public abstract long getIntervalMillis();

    public abstract void onThrottledClick(View view);
}
