/*
 * Posts notification payloads to the app EventBus under a topic. A payload is dropped when the
 * topic has no subscribers, and a server-notification topic is also dropped while the user is
 * accessible but their database is not ready.
 */
package com.im.common.network.tcp;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.utils.EventBus;
import com.im.main.CurrentUser;

public class TcpNotifier {
    public static final String NTF_PREFIX = "TCP_NTF_RS_";

    /**
     * For cmd 7 the key is "TCP_NTF_RS_7".
     */
    public static String ntfKeyFor(int cmd) {
        return NTF_PREFIX + cmd;
    }

    public static void notifyNtf(long userId, String topic, Object payload) {
        enqueueNtf(userId, topic, payload, false);
    }

    public static void enqueueNtf(long userId, String topic, Object payload, boolean metaPayload) {
        if (!TextUtils.isEmpty(topic) && topic.startsWith(NTF_PREFIX) && CurrentUser.isUserAccessible(userId) && !DatabaseHelper.isUserReady(userId)) {
            return;
        }
        if (!EventBus.getInstance().hasSubscribers(topic)) {
            return;
        }
        EventBus.Event event = new EventBus.Event(userId);
        // The current millis is prefixed to the topic, so 123 and "TCP_NTF_RS_7" give
        // "123TCP_NTF_RS_7", while target keeps the plain topic.
        event.topic = System.currentTimeMillis() + topic;
        event.target = topic;
        event.payload = payload;
        if (metaPayload) {
            event.meta = metaPayload;
        }
        EventBus.getInstance().post(event);
    }
}
