/*
 * Lists the editing modes the image editor can be in.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util;

public enum EditMode {
    Normal,
    Mosaic
}
