package com.aimage.frame;

import com.github.penfeizhou.animation.FrameAnimationDrawable;
import com.github.penfeizhou.animation.loader.Loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public abstract class FrameDrawable<D extends com.github.penfeizhou.animation.decode.FrameSeqDecoder<?, ?>> extends FrameAnimationDrawable<D> {
    public FrameDrawable(D decoder) {
        super(decoder);
    }

    public FrameDrawable(Loader loader) {
        super(loader);
    }
}
