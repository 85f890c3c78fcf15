package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

/**
 * A paint colour with its opacity and brush size, as the colour picker hands it out.
 */
public class Swatch {
    public int color;
    public float colorLocation;
    public float brushSize;

    public Swatch(int color, float colorLocation, float brushSize) {
        this.color = color;
        this.colorLocation = colorLocation;
        this.brushSize = brushSize;
    }
}
