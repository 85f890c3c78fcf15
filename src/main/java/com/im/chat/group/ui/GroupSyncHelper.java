/*
 * Static hooks taking a sync choice, or its refusal, for a SyncMsgDialog.SyncCallback; both bodies
 * are empty.
 */
package com.im.chat.group.ui;

public final class GroupSyncHelper {
    public static void notifySync(SyncMsgDialog.SyncCallback callback,
                                  long selectedTime,
                                  String dateRangeStr) {
    }

    public static void notifyNotSync(SyncMsgDialog.SyncCallback callback) {
    }
}
