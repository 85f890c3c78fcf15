package com.zenlenix;

/** CallbackUtils.CodeResultCallback under the top-level name that some callers import. */
public interface CodeResultCallback<T> extends CallbackUtils.CodeResultCallback<T> {
}
