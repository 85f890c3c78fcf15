/*
 * Runs its callback once per event object: a null event, or one already claimed through
 * getIfNotHandled by this or any other observer, is dropped, so redelivery to a new observer does
 * nothing.
 */
package com.im.chat.call.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

public class EventObserver<T extends Event> implements Observer<T> {
    private final EventCallback<T> callback;

    public EventObserver(@NonNull EventCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(T event) {
        if (event != null && event.getIfNotHandled() != null) {
            this.callback.invoke(event);
        }
    }

    public interface EventCallback<T> {
        void invoke(T data);
    }
}
