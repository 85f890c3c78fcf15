package com.aimage.frame.io;

import java.io.InputStream;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class StreamReader extends com.github.penfeizhou.animation.io.StreamReader {
    public StreamReader(InputStream in) {
        super(in);
    }
}
