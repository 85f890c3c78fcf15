package com.im.chat.call.model.state;

/**
 * Connection states, listed from the initial NEW to the final CLOSED.
 */
public enum ConnectionState {
    /** Initial state. */
    NEW,
    /** Connecting state. */
    CONNECTING,
    /** Connected state. */
    CONNECTED,
    /** Closed state. */
    CLOSED,
}
