package com.im.chat.recent.pin;

import java.util.List;

/**
 * The pinned dialogs in order, as the server last stored them: who reordered them (client session
 * id) and when.
 */
public class PinnedOrder {
    private final int clientSid;
    private final long timestamp;
    private final List<String> dialogIds;

    public PinnedOrder(String clientSid, long timestamp, List<String> dialogIds) {
        int sid;
        try {
            sid = Integer.parseInt(clientSid);
        } catch (NumberFormatException e) {
            sid = 0;
        }
        this.clientSid = sid;
        this.timestamp = timestamp;
        this.dialogIds = dialogIds;
    }

    public int getClientSid() {
        return clientSid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<String> getDialogIds() {
        return dialogIds;
    }
}
