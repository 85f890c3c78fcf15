package com.aimage.apng.decode;

import com.aimage.frame.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.apng.decode.APNGParser;
import com.github.penfeizhou.animation.loader.Loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class ApngDecoder extends APNGDecoder implements FrameSeqDecoder {
    public ApngDecoder(Loader loader, com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener listener) {
        super(loader, listener);
    }

    public static boolean isApng(String path) {
        return APNGParser.isAPNG(path);
    }

    @Override
    public void release() {
        super.release();
    }
}
