/*
 * Smoothly scrolls a RecyclerView to one adapter position and runs a callback once the target view
 * has been laid out. startScroll raises the running flag, stores the callback, sets the target and
 * hands itself to the LinearLayoutManager. onTargetFound keeps the default snapping, clears the
 * flag and then fires the callback.
 */
package com.im.common.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;

public class CallbackSmoothScroller extends LinearSmoothScroller {

    private boolean running;
    private CallbackUtils.VoidCallback callback;

    public CallbackSmoothScroller(Context context) {
        super(context);
    }

    public boolean isRunning() {
        return running;
    }

    public void startScroll(int position, LinearLayoutManager layoutManager, CallbackUtils.VoidCallback callback) {
        running = true;

        this.callback = callback;
        setTargetPosition(position);
        layoutManager.startSmoothScroll(this);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        super.onTargetFound(targetView, state, action);

        // The flag is cleared before the callback runs, so a callback that checks isRunning() sees
        // false.
        running = false;
        if(callback != null) {
            callback.run2();
        }
    }
}
