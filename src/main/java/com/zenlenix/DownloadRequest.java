package com.zenlenix;

/** The callback of a download request. */
public class DownloadRequest {
    public interface Callback2<T> extends CallbackUtils.Callback2<T> {
    }
}
