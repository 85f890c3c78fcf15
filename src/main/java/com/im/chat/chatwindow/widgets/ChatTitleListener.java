/*
 * Receives chat-info map changes on behalf of a chat title view. A name-map change goes straight
 * to ChatTitleView.onNameMapLoaded with the held view. Each of the other callbacks passes this
 * listener and its own two arguments to the matching static ChatInfoNotifier method.
 */
package com.im.chat.chatwindow.widgets;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;

import java.util.Map;

public final class ChatTitleListener implements ChatInfoManager.ChatInfoListener {
    public final ChatTitleView titleView;

    public ChatTitleListener(ChatTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onCertifiedMapChanged(String K, Map V) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, K, V);
    }

    @Override
    public void onSuspiciousMapChanged(String K, Map V) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, K, V);
    }

    @Override
    public void onAppLogicIdMapChanged(String K, Map V) {
        ChatInfoNotifier.notifyAppLogicIdMapChanged(this, K, V);
    }

    @Override
    public final void onNameMapChanged(String K, Map V) {
        ChatTitleView.onNameMapLoaded(this.titleView, K, V);
    }

    @Override
    public void onUserTypeMapChanged(String K, Map V) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, K, V);
    }
}
