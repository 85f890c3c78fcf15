/*
 * Relays chat-info map changes. Certified, user-type, app-logic-id and suspicious changes go to
 * ChatInfoNotifier with this observer as the source. Name changes go to
 * ConversationUtils.notifyNameFailure together with the recent type and listener given at
 * construction.
 */
package com.im.chat.recent;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.zenlenix.CallbackUtils;

import java.util.Map;

public final class RecentNameMapObserver implements ChatInfoManager.ChatInfoListener {

    /**
     * Passed with the listener on each name-map change. ChatInfoNotifier receives the whole
     * observer instead.
     */
    public final int recentType;
    public final CallbackUtils.BiCallback listener;

    public RecentNameMapObserver(int recentType, CallbackUtils.BiCallback listener) {
        this.recentType = recentType;
        this.listener = listener;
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
        // The only handler that does not forward to ChatInfoNotifier. Its fields match
        // RecentIdMapObserver's, and only this call differs.
        ConversationUtils.notifyNameFailure(recentType, listener, msgType, data);
    }

    @Override
    public void onSuspiciousMapChanged(String packetType, Map map) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, packetType, map);
    }
}
