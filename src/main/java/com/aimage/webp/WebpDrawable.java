package com.aimage.webp;

import com.aimage.frame.FrameDrawable;
import com.aimage.webp.decode.WebpDecoder;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.loader.Loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpDrawable extends FrameDrawable<WebpDecoder> {
    public WebpDrawable(WebpDecoder decoder) {
        super(decoder);
    }

    public WebpDrawable(Loader loader) {
        super(loader);
    }

    @Override
    protected WebpDecoder createFrameSeqDecoder(Loader loader, FrameSeqDecoder.RenderListener listener) {
        return new WebpDecoder(loader, listener);
    }
}
