package com.zenlenix.utils;

/** The app's event bus under the name the contact events use, with its observer type. */
public class InsuranceObservable extends EventBus {
    private InsuranceObservable() {
    }

    public interface InsuranceObserver extends EventCallback {
    }
}
