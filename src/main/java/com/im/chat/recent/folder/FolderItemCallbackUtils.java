package com.im.chat.recent.folder;

/**
 * The base behaviour of FolderCallbacks.FolderItemCallback that implementers call from their own
 * refreshUnread: the callback itself has nothing more to do there, so this does nothing.
 */
public final class FolderItemCallbackUtils {

    private FolderItemCallbackUtils() {
    }

    /** Base of refreshUnread. */
    public static void bindItemCallback(FolderCallbacks.FolderItemCallback callback) {
    }
}
