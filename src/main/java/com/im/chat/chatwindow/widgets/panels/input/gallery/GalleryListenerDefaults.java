/*
 * Fixed fallbacks for a GalleryListener: a null bean list and an event handler that does nothing,
 * ignoring the listener.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import java.util.List;

public final class GalleryListenerDefaults {

    public static List getDefaultBeans(GalleryMediaManager.GalleryListener listener) {
        return null;
    }

    public static void onDefaultEvent(GalleryMediaManager.GalleryListener listener) {
    }
}
