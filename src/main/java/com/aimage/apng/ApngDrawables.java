package com.aimage.apng;

import com.aimage.frame.loader.FileLoader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class ApngDrawables {
    public static ApngDrawable fromPath(String path) {
        return new ApngDrawable(new FileLoader(path));
    }
}
