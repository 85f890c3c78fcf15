package com.zenlenix.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A lifecycle for something that is no activity or fragment (a dialog, a web view): created when made,
 * resumed by start() and back to created by stop(). Used on the main thread.
 */
public class MLifecycleOwner implements LifecycleOwner {
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public MLifecycleOwner() {
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    public void start() {
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void stop() {
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
