package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

/**
 * The size that the image editor paints at.
 */
public class DisplaySize {
    public float width;
    public float height;

    public DisplaySize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
