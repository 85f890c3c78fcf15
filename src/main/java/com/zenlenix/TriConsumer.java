package com.zenlenix;

/** CallbackUtils.TriConsumer under the top-level name that some callers import. */
public interface TriConsumer<T, K, M> extends CallbackUtils.TriConsumer<T, K, M> {
}
