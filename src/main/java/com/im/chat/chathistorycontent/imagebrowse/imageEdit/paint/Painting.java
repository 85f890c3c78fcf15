package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;

/**
 * The canvas a RenderView paints on: its size in painting coordinates.
 */
public class Painting {
    private final DisplaySize size;

    public Painting(DisplaySize size) {
        this.size = size;
    }

    public DisplaySize getSize() {
        return size;
    }
}
