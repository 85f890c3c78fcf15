package com.aimage.webp.decode;

import com.aimage.frame.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.loader.Loader;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;
import com.github.penfeizhou.animation.webp.decode.WebPParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/* The animated-image layer the app calls com.aimage: its names over the APNG4Android library (com.github.penfeizhou.android.animation), which does the decoding. */
public class WebpDecoder extends WebPDecoder implements FrameSeqDecoder {
    public WebpDecoder(Loader loader, com.github.penfeizhou.animation.decode.FrameSeqDecoder.RenderListener listener) {
        super(loader, listener);
    }

    /** A RIFF file of the WEBP form, still or animated. */
    public static boolean isWebp(String path) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return "RIFF".equals(new String(head, 0, 4)) && "WEBP".equals(new String(head, 8, 4));
    }

    public static boolean isAnimatedWebp(String path) {
        return WebPParser.isAWebP(path);
    }

    public static boolean isAnimated(String path) {
        return isAnimatedWebp(path);
    }

    @Override
    public void release() {
        super.release();
    }
}
