/*
 * Fixed fallbacks for two GalleryCallback queries: false for only-image and null for recent users,
 * ignoring the callback.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import java.util.List;

public final class GalleryDefaults {

    public static boolean isDefaultOnlyImage(MediaGalleryPanel.GalleryCallback callback) {
        return false;
    }

    public static List getDefaultRecentUsers(MediaGalleryPanel.GalleryCallback callback) {
        return null;
    }
}
