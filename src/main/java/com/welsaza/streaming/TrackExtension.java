package com.welsaza.streaming;

/** A piece of per-track information that a streaming track carries, kept once per class. */
public interface TrackExtension {
}
