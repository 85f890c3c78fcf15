package com.im.chat.recent.unread;

/**
 * Listeners of UnreadManager: the unread total of the account, or the unread count of one dialog.
 */
public interface UnreadCallbacks {
    interface UnreadListener {
        void onUnreadChanged(int count);
    }

    interface UnreadCountListener extends UnreadListener {
    }
}
