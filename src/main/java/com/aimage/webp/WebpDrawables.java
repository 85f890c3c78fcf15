package com.aimage.webp;

import com.aimage.frame.loader.FileLoader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpDrawables {
    public static WebpDrawable fromPath(String path) {
        return new WebpDrawable(new FileLoader(path));
    }
}
