package com.zenlenix;

/** CallbackUtils.Callback2 under the top-level name that some callers import. */
public interface Callback2<T> extends CallbackUtils.Callback2<T> {
}
