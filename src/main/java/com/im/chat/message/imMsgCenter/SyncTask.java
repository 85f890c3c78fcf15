package com.im.chat.message.imMsgCenter;

import com.zenlenix.database.Conversation;

// ============================================================================
// Sync Task (base class)
// ============================================================================

public abstract class SyncTask {
    public int retries;
    public long userId;
    Conversation conversation;
    /**
     * First id of the window being fetched; RangeSyncTask moves it past each finished batch.
     */
    public long lastSeq;
    public long lastSyncTime;

    /** Concrete implementations must provide the synchronization logic. */
    public abstract void execute();
}
