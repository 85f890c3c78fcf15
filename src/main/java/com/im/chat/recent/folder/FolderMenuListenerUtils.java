package com.im.chat.recent.folder;

/**
 * The base behaviour of FolderCallbacks.FolderMenuCallback that implementers call from their own
 * onMenuShown / setMenuEnabled: the callback itself has nothing more to do there, so these do
 * nothing.
 */
public final class FolderMenuListenerUtils {

    private FolderMenuListenerUtils() {
    }

    /** Base of onMenuShown. */
    public static void registerMenuListener(FolderCallbacks.FolderMenuCallback callback) {
    }

    /** Base of onMenuShown. */
    public static void unregisterMenuListener(FolderCallbacks.FolderMenuCallback callback) {
    }

    /** Base of setMenuEnabled. */
    public static void setMenuListenerEnabled(FolderCallbacks.FolderMenuCallback callback, boolean enabled) {
    }
}
