/*
 * Stand-in for the protoo signalling client (org.protoojs.droid, protoo-client-android; not served).
 * Speaks the protoo JSON messages (request / response / notification) over the given transport.
 */
package org.protoojs.droid.transports;

import org.json.JSONObject;

/** A message channel to the signalling server. */
public abstract class AbsWebSocketTransport {
    public interface Listener {
        void onOpen();

        void onFail();

        void onMessage(JSONObject message);

        void onDisconnected();

        void onClose();
    }

    protected final String mUrl;

    public AbsWebSocketTransport(String url) {
        this.mUrl = url;
    }

    public abstract void connect(Listener listener);

    public abstract String sendMessage(JSONObject message);

    public abstract void close();

    public abstract boolean isClosed();
}
