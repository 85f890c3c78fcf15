package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

/**
 * A point of the image editor, in painting coordinates.
 */
public class FloatPoint {
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
