/*
 * Listens for chat-info map changes for one chat, keeping the chat id, random-name flag and
 * callback it was built with. Name-map changes call ConversationManager.loadGroupNames with those
 * three values plus the event's chat id and map. The other four map changes are passed to
 * ChatInfoNotifier along with this observer.
 */
package com.im.chat.recent;

import com.zenlenix.CallbackUtils;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;

import java.util.Map;

/**
 * 监听名称映射的变化
 */
public final class NameMapObserver implements ChatInfoManager.ChatInfoListener {

    public final long chatId;
    public final boolean useRandomName;
    public final CallbackUtils.Callback2 cb;

    public NameMapObserver(long chatId, boolean useRandomName, CallbackUtils.Callback2 cb) {
        this.chatId = chatId;
        this.useRandomName = useRandomName;
        this.cb = cb;
    }

    @Override
    public void onCertifiedMapChanged(String chatId, Map has) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, chatId, has);
    }

    @Override
    public void onUserTypeMapChanged(String chatId, Map user) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, chatId, user);
    }

    @Override
    public void onAppLogicIdMapChanged(String chatId, Map logicIds) {
        ChatInfoNotifier.notifyAppLogicIdMapChanged(this, chatId, logicIds);
    }

    @Override
    public final void onNameMapChanged(String chatId, Map all) {
        // this.chatId is the long fixed at construction, while the bare chatId is the String from
        // the event; loadGroupNames receives both.
        ConversationManager.loadGroupNames(this.chatId, this.useRandomName, this.cb, chatId, all);
    }

    @Override
    public void onSuspiciousMapChanged(String chatId, Map designation) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, chatId, designation);
    }
}
