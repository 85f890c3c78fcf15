package com.aimage.frame.loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public abstract class ByteBufferLoader extends com.github.penfeizhou.animation.loader.ByteBufferLoader {
}
