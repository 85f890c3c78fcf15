package com.zenlenix;

/** CallbackUtils.VoidCallback under the top-level name that some callers import. */
public interface VoidCallback extends CallbackUtils.VoidCallback {
}
