/*
 * Static helpers that take a callback with a result or code; both bodies are empty, so calls
 * change nothing.
 */
package com.im.chat.signal;

public final class CallbackHelper<T> {

    public static void notifySuccess(final Callback2 callback, final Object result) {
       // do nothing

    }

    public static void notifyError(final Callback2 callback, final int code) {
       // do nothing

    }
}
