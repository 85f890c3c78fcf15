/*
 * MutableLiveData whose postValue sets the value at once on the main thread and otherwise queues a
 * setValue on a shared main-thread Handler. Because the base postValue is never called, posts are
 * not merged, and each queued value reaches observers in posting order.
 */
package com.im.chat.call.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class MainThreadLiveData<T> extends MutableLiveData<T> {

    private static Handler mainHandler;

    @Override
    protected void onActive() {
        super.onActive();
    }

    @Override
    public synchronized void postValue(final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            // The handler is created on the first post from outside the main thread and is shared
            // by every instance.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(() -> dispatchValue(value));
        }
    }

    private void dispatchValue(final Object value) {
        super.setValue((T)value);
    }
}
