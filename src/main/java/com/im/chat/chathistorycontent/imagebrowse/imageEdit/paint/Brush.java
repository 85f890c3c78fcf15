package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

/**
 * The paint tools a stroke is drawn with; PhotoPaintView offers them in the order Pen, Soft,
 * Marker, Mosaic.
 */
public abstract class Brush {

    public static class Pen extends Brush {
    }

    public static class Soft extends Brush {
    }

    public static class Marker extends Brush {
    }

    public static class Mosaic extends Brush {
    }
}
