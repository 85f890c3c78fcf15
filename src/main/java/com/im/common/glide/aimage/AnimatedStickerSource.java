package com.im.common.glide.aimage;

import java.io.File;

/**
 * A Lottie sticker to draw at a size: its model (the file) and the target width and height.
 */
public class AnimatedStickerSource {

    public final LottieModel model;
    public final int width;
    public final int height;

    public AnimatedStickerSource(LottieModel model, int width, int height) {
        this.model = model;
        this.width = width;
        this.height = height;
    }

    /**
     * Bytes held for the cache: the file's length.
     */
    public int getSize() {
        return (int) Math.min(Integer.MAX_VALUE, new File(model.path).length());
    }
}
