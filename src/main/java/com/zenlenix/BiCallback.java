package com.zenlenix;

/** CallbackUtils.BiCallback under the top-level name that some callers import. */
public interface BiCallback<T, K> extends CallbackUtils.BiCallback<T, K> {
}
