package com.welsaza.streaming;

/** One sample of a streaming track. */
public interface StreamingSample {
}
