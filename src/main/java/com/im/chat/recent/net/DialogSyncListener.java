/*
 * Receives a notice when dialog sync finishes and when a count changes.
 */
package com.im.chat.recent.net;

public interface DialogSyncListener {
    void onSyncFinished();

    void onCountChanged(int count);
}
