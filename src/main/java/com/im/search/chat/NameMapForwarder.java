/*
 * Ties one search result item to chat info updates for its conversation. The three final fields
 * are fixed at construction and are read only by the name-map callback. The other callbacks ignore
 * them and pass the forwarder itself along.
 */
package com.im.search.chat;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;

import java.util.Map;

/**
 * Bound to one owner, result item and conversation id. Name-map changes go to dispatchSenderName;
 * every other change is passed on to ChatInfoNotifier with this listener.
 */
public final class NameMapForwarder implements ChatInfoManager.ChatInfoListener {
    public final ChatSearchManager owner;
    public final SearchResultItem target;
    public final long conversationId;

    /**
     * Stores all three values as given, without null checks.
     */
    public NameMapForwarder(ChatSearchManager owner, SearchResultItem target, long conversationId) {
        this.owner = owner;
        this.target = target;
        this.conversationId = conversationId;
    }

    @Override
    public void onUserTypeMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, dialogId, map);
    }

    @Override
    public void onCertifiedMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, dialogId, map);
    }

    @Override
    public void onAppLogicIdMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifyAppLogicIdMapChanged(this, dialogId, map);
    }

    @Override
    public final void onNameMapChanged(String dialogId, Map nameMap) {
        // dialogId and nameMap come from the caller, while the conversation id is the one stored
        // at construction; it is not derived from dialogId.
        ChatSearchManager.dispatchSenderName(owner, target, conversationId, dialogId, nameMap);
    }

    @Override
    public void onSuspiciousMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, dialogId, map);
    }

}
