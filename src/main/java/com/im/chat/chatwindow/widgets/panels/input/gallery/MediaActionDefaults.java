/*
 * Fixed answer for isSelectable: always false, whatever listener is passed.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

public final class MediaActionDefaults {
    public static boolean isSelectable(MediaView.MediaActionListener listener) {
        return false;
    }
}
