package com.aimage.webp.decode;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpUtils {
    public static boolean isAnimatedWebp(String path) {
        return WebpDecoder.isAnimatedWebp(path);
    }
}
