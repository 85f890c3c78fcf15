/*
 * Base class for one-shot values sent through LiveData: getIfNotHandled returns the event to its
 * first caller only, and null to every later caller, even across threads.
 */
package com.im.chat.call.viewmodel;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Event {
    // One-time LiveData event consumer pattern.
    private final AtomicBoolean hasBeenHandled = new AtomicBoolean(false);

    @Nullable
    public final Event getIfNotHandled() {
        if (hasBeenHandled.compareAndSet(false, true)) {
            return this;
        }
        return null;
    }
}
