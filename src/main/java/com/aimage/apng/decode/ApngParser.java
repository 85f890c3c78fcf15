package com.aimage.apng.decode;

import com.github.penfeizhou.animation.apng.decode.APNGParser;
import com.github.penfeizhou.animation.io.Reader;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class ApngParser {
    public static boolean isApng(Reader reader) {
        return APNGParser.isAPNG(reader);
    }
}
