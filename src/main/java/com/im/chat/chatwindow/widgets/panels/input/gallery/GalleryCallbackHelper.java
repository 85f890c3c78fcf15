/*
 * Static fallbacks for the gallery host queries and setters. Every method ignores the host passed
 * in. The getters return a fixed false, null, zero or empty-list value, and the four setters do
 * nothing, so a host implementation can delegate to them when it keeps no state of its own.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;

import java.util.ArrayList;
import java.util.List;

public final class GalleryCallbackHelper {
    public static boolean isEditable(PPictureActivity.GalleryHost host) {
        return false;
    }

    /**
     * Returns null, not an empty list, so callers must check before iterating.
     */
    public static List getSelectedMedia(PPictureActivity.GalleryHost host) {
        return null;
    }

    public static com.im.chat.chatwindow.widgets.panels.input.BrowserTab getBubbleHandler(PPictureActivity.GalleryHost host) {
        return null;
    }

    /**
     * A new list on each call, so a caller that adds names never affects another caller.
     */
    public static List getSelectedNames(PPictureActivity.GalleryHost host) {
        return new ArrayList<>();
    }

    public static int getSendTextResId(PPictureActivity.GalleryHost host) {
        return 0;
    }

    public static MediaUnifiedCommentsBean getMediaComments(PPictureActivity.GalleryHost host) {
        return null;
    }

    public static boolean isQualityVisible(PPictureActivity.GalleryHost host) {
        return false;
    }

    public static boolean isSpoilerEnabled(PPictureActivity.GalleryHost host) {
        return false;
    }

    public static void saveSelection(PPictureActivity.GalleryHost host, List selectedBeans) {
    }

    public static void setSpoilerEnabled(PPictureActivity.GalleryHost host, boolean enabled) {
    }

    public static void setOriginalEnabled(PPictureActivity.GalleryHost host, boolean enabled) {
    }

    public static void setMediaComments(PPictureActivity.GalleryHost host, MediaUnifiedCommentsBean comments) {
    }
}
