package com.welsaza.streaming;

/** A piece of per-sample information that a streaming sample carries. */
public interface SampleExtension {
}
