package com.im.chat.recent.snooze;

/**
 * A "mark for later" change of a dialog waiting to go to the server; enabled means the mark is
 * taken off.
 */
public class SnoozeState {
    private final String conversationId;
    private final boolean enabled;
    private final long serverTime;

    public SnoozeState(String conversationId, boolean enabled, long serverTime) {
        this.conversationId = conversationId;
        this.enabled = enabled;
        this.serverTime = serverTime;
    }

    public String getConversationId() {
        return conversationId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getServerTime() {
        return serverTime;
    }
}
