package com.im.chat.recent.folder;

import com.zenlenix.Marker2;

/**
 * Listeners of a FolderNotifier: screens that show the folder tabs, rows that show one folder,
 * and the one screen that follows the selected folder.
 */
public interface FolderCallbacks {
    interface FolderMenuCallback extends Marker2 {
        /** Scroll back to the first folder. */
        void onMenuShown();

        /** The folder list changed. */
        void onMenuDismissed();

        /** The "marked for later" folder is shown or hidden. */
        void setMenuEnabled(boolean enabled);
    }

    interface FolderItemCallback extends Marker2 {
        String getKey();

        void refreshItem();

        void refreshUnread();
    }

    interface FolderSelectionCallback extends Marker2 {
        void onSelectionChanged();
    }
}
