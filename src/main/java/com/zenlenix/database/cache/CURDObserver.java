/*
 * Callback base whose onChanged and onResult do nothing, so subclasses override only the callbacks
 * they need.
 */
package com.zenlenix.database.cache;

public class CURDObserver {
    public static final int DEFAULT_RESULT = 0;

    public enum ResultState {
        SUCCESS
    }

    public void onChanged(Object v) {
    }

    public void onResult(ResultState state) {
    }
}
