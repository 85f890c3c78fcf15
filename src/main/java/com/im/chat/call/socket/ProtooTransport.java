/*
 * Opens one OkHttp WebSocket to mUrl, asking for the "protoo" sub-protocol, and passes its events
 * to the protoo Listener: open, parsed JSON messages, remote close and failure. The closed flag,
 * set by close, silences every later event except the failure log, and makes sendMessage return
 * null. sendMessage returns the exact text it queued, or null when the transport is closed, the
 * socket does not exist yet, or OkHttp refuses the frame.
 */
package com.im.chat.call.socket;

import com.zenlenix.utils.LogUtils;

import org.json.JSONObject;
import org.protoojs.droid.transports.AbsWebSocketTransport;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The protoo signalling socket to the call media server: one OkHttp WebSocket with the "protoo"
 * sub-protocol. Messages are JSON text frames.
 */
public class ProtooTransport extends AbsWebSocketTransport {
    private static final String logTag = "CALL_DEBUG_TAG_Protoo";
    private final OkHttpClient client;
    private WebSocket webSocket;
    private volatile boolean closed;

    public ProtooTransport(String url) {
        this(url, new OkHttpClient());
    }

    public ProtooTransport(String url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override
    public void connect(Listener listener) {
        // mUrl comes from the superclass constructor. The header asks the server for the protoo
        // sub-protocol during the handshake.
        Request request = new Request.Builder().url(mUrl).header("Sec-WebSocket-Protocol", "protoo").build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (!closed)
                    listener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (closed)
                    return;
                try {
                    // Text that is not a JSON object is logged and dropped, as is any exception
                    // the listener throws; nothing else is told.
                    listener.onMessage(new JSONObject(text));
                } catch (Exception e) {
                    LogUtils.error(logTag, "bad protoo message: " + e.getMessage());
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Once close has been called here, the socket closing is not reported as a
                // disconnect.
                if (!closed)
                    listener.onDisconnected();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtils.error(logTag, "protoo socket failure: " + t.getMessage());
                if (!closed)
                    listener.onFail();
            }
        });
    }

    @Override
    public String sendMessage(JSONObject message) {
        WebSocket socket = webSocket;
        if (closed || socket == null)
            return null;
        String text = message.toString();
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full,
        // and that becomes null.
        return socket.send(text) ? text : null;
    }

    @Override
    public void close() {
        if (closed)
            return;
        closed = true;
        // 1000 is the WebSocket code for a normal close.
        if (webSocket != null)
            webSocket.close(1000, "closed");
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
