package com.im.search.chat;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;

import java.util.Map;

/**
 * Bound to one owner, result item and conversation id. Name-map changes go to applySenderNames;
 * every other change is passed on to ChatInfoNotifier with this listener.
 */
public final class NameMapForwarder implements ChatInfoManager.ChatInfoListener {
    public final ChatSearchManager owner;
    public final SearchResultItem target;
    public final long conversationId;

    public NameMapForwarder(ChatSearchManager owner, SearchResultItem target, long conversationId) {
        this.owner = owner;
        this.target = target;
        this.conversationId = conversationId;
    }

    @Override
    public void onInfoMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.onInfoMapChanged(this, dialogId, map);
    }

    @Override
    public void onPropertyMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.onPropertyMapChanged(this, dialogId, map);
    }

    @Override
    public void onAppLogicIdMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.onAppLogicIdMapChanged(this, dialogId, map);
    }

    @Override
    public final void onNameMapChanged(String dialogId, Map nameMap) {
        ChatSearchManager.applySenderNames(owner, target, conversationId, dialogId, nameMap);
    }

    @Override
    public void onAttributeMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.onAttributeMapChanged(this, dialogId, map);
    }

}
