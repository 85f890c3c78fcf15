/*
 * Relays chat-info map changes. Certified, user-type, app-logic-id and suspicious changes go to
 * ChatInfoNotifier with this observer as the source. Name changes go to
 * ConversationUtils.loadSessionNames together with the session id, flag and callback given at
 * construction.
 */
package com.im.chat.recent;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.zenlenix.CallbackUtils;

import java.util.Map;

public final class RecentFlagObserver implements ChatInfoManager.ChatInfoListener {

    /**
     * These constructor values are passed unchanged on each name-map change, so one observer
     * serves one session and one callback.
     */
    public final long sessionId;
    public final boolean enabled;
    public final CallbackUtils.Callback2 target;

    public RecentFlagObserver(long sessionId, boolean enabled, CallbackUtils.Callback2 target) {
        this.sessionId = sessionId;
        this.enabled = enabled;
        this.target = target;
    }

    @Override
    public void onCertifiedMapChanged(String packetType, Map map) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, packetType, map);
    }

    @Override
    public void onUserTypeMapChanged(String packetType, Map map) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, packetType, map);
    }

    @Override
    public void onAppLogicIdMapChanged(String packetType, Map map) {
        ChatInfoNotifier.notifyAppLogicIdMapChanged(this, packetType, map);
    }

    @Override
    public final void onNameMapChanged(String msgType, Map data) {
        // The only handler that does not forward to ChatInfoNotifier.
        ConversationUtils.loadSessionNames(sessionId, enabled, target, msgType, data);
    }

    @Override
    public void onSuspiciousMapChanged(String packetType, Map map) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, packetType, map);
    }
}
