package com.aimage.frame.loader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class FileLoader extends com.github.penfeizhou.animation.loader.FileLoader {
    public FileLoader(String path) {
        super(path);
    }
}
