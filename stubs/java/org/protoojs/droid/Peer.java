/*
 * Stand-in for the protoo signalling client (org.protoojs.droid, protoo-client-android; not served).
 * Speaks the protoo JSON messages (request / response / notification) over the given transport.
 */
package org.protoojs.droid;

import org.json.JSONObject;
import org.protoojs.droid.transports.AbsWebSocketTransport;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Peer implements AbsWebSocketTransport.Listener {
    public interface Listener {
        void onOpen();

        void onFail();

        void onRequest(String method, JSONObject data, ServerRequestHandler handler);

        void onNotification(String method, JSONObject data);

        void onDisconnected();

        void onClose();
    }

    public interface ClientRequestHandler {
        void resolve(String data);

        void reject(long error, String errorReason);
    }

    public interface ServerRequestHandler {
        void accept(String data);

        void reject(long code, String errorReason);
    }

    private final AbsWebSocketTransport mTransport;
    private final Listener mListener;
    private final Map<Long, ClientRequestHandler> mSents = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** Set once the transport has opened at least once; stays set after a disconnect. */
    protected boolean mConnected;
    private volatile boolean mOpen;
    private boolean mClosed;

    public Peer(AbsWebSocketTransport transport, Listener listener) {
        mTransport = transport;
        mListener = listener;
        mTransport.connect(this);
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Whether the transport is open now. */
    public boolean isConnected() {
        return mOpen;
    }

    public void close() {
        if (mClosed)
            return;
        mClosed = true;
        mOpen = false;
        mTransport.close();
        rejectAll();
        if (mListener != null)
            mListener.onClose();
    }

    public void request(String method, JSONObject data, ClientRequestHandler clientRequestHandler) {
        long id = Math.abs(random.nextLong() % 10000000L);
        try {
            JSONObject request = new JSONObject();
            request.put("request", true);
            request.put("id", id);
            request.put("method", method);
            request.put("data", data == null ? new JSONObject() : data);
            if (!mOpen || mClosed) {
                clientRequestHandler.reject(500, "peer not connected");
                return;
            }
            // Pending requests here have no timer, so one waits until its response arrives or a
            // disconnect or close rejects it; the library also rejects a request with 408 once its
            // timeout passes.
            mSents.put(id, clientRequestHandler);
            if (mTransport.sendMessage(request) == null) {
                mSents.remove(id);
                clientRequestHandler.reject(500, "send failed");
            }
        } catch (Exception e) {
            mSents.remove(id);
            clientRequestHandler.reject(500, e.getMessage());
        }
    }

    public void notify(String method, JSONObject data) {
        try {
            JSONObject notification = new JSONObject();
            notification.put("notification", true);
            notification.put("method", method);
            notification.put("data", data == null ? new JSONObject() : data);
            mTransport.sendMessage(notification);
        } catch (Exception ignored) {
        }
    }

    private void rejectAll() {
        for (Map.Entry<Long, ClientRequestHandler> entry : mSents.entrySet())
            entry.getValue().reject(408, "peer closed");
        mSents.clear();
    }

    @Override
    public void onOpen() {
        mOpen = true;
        mConnected = true;
        if (mListener != null)
            mListener.onOpen();
    }

    @Override
    public void onFail() {
        mOpen = false;
        if (mListener != null)
            mListener.onFail();
    }

    @Override
    public void onMessage(JSONObject message) {
        if (message.optBoolean("response")) {
            ClientRequestHandler handler = mSents.remove(message.optLong("id"));
            if (handler == null)
                return;
            if (message.optBoolean("ok")) {
                JSONObject data = message.optJSONObject("data");
                handler.resolve(data == null ? "{}" : data.toString());
            } else {
                handler.reject(message.optLong("errorCode"), message.optString("errorReason"));
            }
        } else if (message.optBoolean("request")) {
            final long id = message.optLong("id");
            JSONObject data = message.optJSONObject("data");
            if (mListener == null)
                return;
            mListener.onRequest(message.optString("method"), data == null ? new JSONObject() : data, new ServerRequestHandler() {
                @Override
                public void accept(String data) {
                    try {
                        JSONObject response = new JSONObject();
                        response.put("response", true);
                        response.put("id", id);
                        response.put("ok", true);
                        response.put("data", data == null ? new JSONObject() : new JSONObject(data));
                        mTransport.sendMessage(response);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void reject(long code, String errorReason) {
                    try {
                        JSONObject response = new JSONObject();
                        response.put("response", true);
                        response.put("id", id);
                        response.put("ok", false);
                        response.put("errorCode", code);
                        response.put("errorReason", errorReason);
                        mTransport.sendMessage(response);
                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (message.optBoolean("notification")) {
            JSONObject data = message.optJSONObject("data");
            if (mListener != null)
                mListener.onNotification(message.optString("method"), data == null ? new JSONObject() : data);
        }
    }

    @Override
    public void onDisconnected() {
        mOpen = false;
        rejectAll();
        if (mListener != null)
            mListener.onDisconnected();
    }

    @Override
    public void onClose() {
        close();
    }
}
