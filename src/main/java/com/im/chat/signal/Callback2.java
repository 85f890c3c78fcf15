/*
 * Result callback: onSuccess gets a typed value, onError a numeric error code.
 */
package com.im.chat.signal;

public interface Callback2<T> {
    void onSuccess(T result);

    void onError(int code);
}
