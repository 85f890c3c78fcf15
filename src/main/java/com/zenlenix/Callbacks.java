package com.zenlenix;

/** The callback shapes of CallbackUtils under the names some interfaces use. */
public final class Callbacks {
    public interface DataCallback<T> extends CallbackUtils.Callback2<T> {
    }

    public interface ResultCallback<T> extends CallbackUtils.ResultCallback<T> {
    }

    public interface PairCallback<T, V> extends CallbackUtils.PairCallback<T, V> {
    }

    public interface SimpleCallback extends CallbackUtils.VoidCallback {
    }
}
