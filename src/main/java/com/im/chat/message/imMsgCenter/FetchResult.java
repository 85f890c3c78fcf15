/*
 * Holds the outcome of one message fetch: whether it came from the local store, the messages and
 * ids found, any error, completion, cancel and paging flags, and the sequence bounds seen.
 * RangeSyncTask only checks whether a result exists and what its error is.
 */
package com.im.chat.message.imMsgCenter;

import com.im.chat.message.model.DefaultImplMessage;

import java.util.ArrayList;
import java.util.List;

// ============================================================================
// FetchResult
// ============================================================================

public class FetchResult {
    public boolean local;
    public List<DefaultImplMessage> messages = new ArrayList<>();
    public Throwable error;
    public List<String> messageIds = new ArrayList<>();
    public boolean finished = false;
    public boolean cancelled = false;
    public boolean hasMore = false;
    /**
     * Both sequence bounds stay at -1 until a fetch sets them.
     */
    public long minSeq = -1;
    public long maxSeq = -1;
    private List<DefaultImplMessage> lazyMessages;

    public FetchResult(boolean local) {
        this.local = local;
    }

    /**
     * Creates the list on the first call and returns that same list afterwards, so callers never
     * get null.
     */
    public List<DefaultImplMessage> getLazyMessages() {
        if (lazyMessages == null) {
            lazyMessages = new ArrayList<>();
        }
        return lazyMessages;
    }
}
