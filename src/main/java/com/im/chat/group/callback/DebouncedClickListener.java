package com.im.chat.group.callback;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener<T> implements View.OnClickListener {
    public static final long DEFAULT_INTERVAL_MILLIS = 300L;
    /**
     * Zero means no click has been seen yet.
     */
    private long lastClickTime;
    private long intervalMillis = DEFAULT_INTERVAL_MILLIS; // 两次点击的最小间隔（毫秒）
    private T data;

    public DebouncedClickListener(){

    }

    public DebouncedClickListener(T data) {
        this.data = data;
    }


    /**
     * A negative interval falls back to 300 ms. Zero is accepted and only drops clicks within the
     * same millisecond.
     */
    public DebouncedClickListener(long intervalMillis) {
        if (intervalMillis < 0) {
            intervalMillis = DEFAULT_INTERVAL_MILLIS;

        }
        this.intervalMillis = intervalMillis;
    }


    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis(); // 开机到现在的时间
        // The first click passes and stores its time. With the default interval, the
        // next click passes only after more than 300 ms.
        if (lastClickTime == 0) {
            //第一次点击
            lastClickTime = currentTime;
            onSafeClick(v);
            return;
        }
        // Only accepted clicks reset the timer, so dropped clicks do not extend the wait.
        if (currentTime - lastClickTime > intervalMillis) {
            // 超过时间间隔
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    protected T getData() {
        return data;
    }

    /**
     * 防抖后的点击回调
     * @param v view
     */
    protected abstract void onSafeClick(View v);
}
