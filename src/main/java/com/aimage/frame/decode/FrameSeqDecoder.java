package com.aimage.frame.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public interface FrameSeqDecoder {
    Bitmap getFrameBitmap(int index) throws IOException;

    void release();
}
