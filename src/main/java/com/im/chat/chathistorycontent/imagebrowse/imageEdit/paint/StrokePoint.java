package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

/**
 * One point of a painted stroke, in canvas coordinates.
 */
public class StrokePoint {
    public float x;
    public float y;
}
