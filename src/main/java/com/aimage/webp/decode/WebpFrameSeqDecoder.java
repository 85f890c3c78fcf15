package com.aimage.webp.decode;

import com.github.penfeizhou.animation.loader.Loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpFrameSeqDecoder extends WebpDecoder {
    public WebpFrameSeqDecoder(Loader loader, com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener listener) {
        super(loader, listener);
    }
}
