/*
 * Listens for chat-info map changes for one conversation. Four of the map callbacks pass the
 * observer itself to ChatInfoNotifier. Name-map changes instead go to
 * ConversationUtils.saveSessionName, together with the conversation, id, group flag and callback
 * stored at construction.
 */
package com.im.chat.recent;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.ChatInfoManager;

import java.util.Map;

/**
 * 会话名称观察者，用于监听会话名称的变化。
 */
public final class ConversationNameObserver implements ChatInfoManager.ChatInfoListener {
    public final Conversation conversation;
    public final long userId;
    public final boolean isGroup;
    /**
     * A raw Callback2 is stored and passed through unchanged to saveSessionName.
     */
    public final CallbackUtils.Callback2 callback;

    public ConversationNameObserver(Conversation conversation, long userId, boolean isGroup, CallbackUtils.Callback2 callback) {
        this.conversation = conversation;
        this.userId = userId;
        this.isGroup = isGroup;
        this.callback = callback;
    }

    @Override
    public void onSuspiciousMapChanged(String id, Map suspiciousMap) {
        // Passing this lets the notifier reach the observer's stored conversation, id, flag and
        // callback.
        ChatInfoNotifier.notifySuspiciousMapChanged(this,id, suspiciousMap);
    }

    @Override
    public void onUserTypeMapChanged(String id, Map userTypeMap) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this,id, userTypeMap);
    }

    @Override
    public void onCertifiedMapChanged(String id, Map certifiedMap) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this,id, certifiedMap);
    }

    @Override
    public void onAppLogicIdMapChanged(String id, Map appLogicIdMap) {
        ChatInfoNotifier.notifyAppLogicIdMapChanged(this,id, appLogicIdMap);
    }

    @Override
    public final void onNameMapChanged(String id, Map nameMap) {
        ConversationUtils.saveSessionName(conversation,userId,isGroup,callback, id, nameMap);
    }
}
