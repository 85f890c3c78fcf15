package com.aimage.frame.io;

import java.nio.ByteBuffer;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class ByteBufferReader extends com.github.penfeizhou.animation.io.ByteBufferReader {
    public ByteBufferReader(ByteBuffer byteBuffer) {
        super(byteBuffer);
    }
}
