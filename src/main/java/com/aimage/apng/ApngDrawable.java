package com.aimage.apng;

import com.aimage.apng.decode.ApngDecoder;
import com.aimage.frame.FrameDrawable;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.loader.Loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class ApngDrawable extends FrameDrawable<ApngDecoder> {
    public ApngDrawable(ApngDecoder decoder) {
        super(decoder);
    }

    public ApngDrawable(Loader loader) {
        super(loader);
    }

    @Override
    protected ApngDecoder createFrameSeqDecoder(Loader loader, FrameSeqDecoder.RenderListener listener) {
        return new ApngDecoder(loader, listener);
    }
}
