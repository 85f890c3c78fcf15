/*
 * Lists the drawing modes a shape can be created with.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

public enum
        PenMode {
    NONE, DOODLE, MOSAIC, CLIP, ICON, GausPen, PixelRect, ColorRect
}
