package com.aimage.webp.decode;

import com.github.penfeizhou.animation.io.Reader;
import com.github.penfeizhou.animation.webp.decode.WebPParser;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpParser {
    /** An animated WebP, the kind the frame decoder plays. */
    public static boolean isWebp(Reader reader) {
        return WebPParser.isAWebP(reader);
    }

    public static boolean isWebp(String path) {
        return WebPParser.isAWebP(path);
    }
}
