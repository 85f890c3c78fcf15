/*
 * Gives fixed default behaviour for ConversationManager3 operations as static methods, each taking
 * the manager as its first argument. Queries return constants: zero, -1, false, null, empty
 * strings or newly created empty collections, with canLoadMore the only true answer. Most methods
 * that take a callback pass it to CallbackUtils at once with a fixed value. Many also pass a key
 * to removeCache: the dialog id, a conversation's normalized id, "null" for a null conversation or
 * query, or an empty string. sendMessageToList is the only one that calls another manager method.
 */
package com.im.chat.recent;

import com.zenlenix.CallbackUtils;
import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ConversationManager3 的默认空实现
 */
public final class RecentStubs {

    /**
     * Reports a count of 0 for any dialog id.
     */
    public static long fetchCountByDialog(ConversationManager3 conversationManager, String dialogId) {
        conversationManager.removeCache("");
        return 0L;
    }

    /**
     * The query tag, or "null" when the query is null, goes to removeCache, and the BiCallback
     * receives null and 0.
     */
    public static void syncMessagesWithCallback(ConversationManager3 conversationManager, MessageTarget query, boolean pending, CallbackUtils.BiCallback callback) {
        conversationManager.removeCache(query == null ? "null" : query.getTag());
        CallbackUtils.callBi(callback, null, 0);
    }

    /**
     * Each call creates a new empty list, so a caller that adds to it does not affect later
     * results.
     */
    public static List listDialogs(ConversationManager3 conversationManager, String beginId, boolean append) {
        return new ArrayList<>();
    }

    /**
     * Reports -1 as the user id.
     */
    public static long getUserId(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return -1L;
    }

    /**
     * The callback receives FALSE, while loadPageAsync and the similar async methods report TRUE.
     */
    public static void markConversationRead(ConversationManager3 conversationManager, Conversation conversation, CallbackUtils.Callback2 next) {
        CallbackUtils.call(next, Boolean.FALSE);
    }

    public static boolean isSyncing(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return false;
    }

    public static boolean hasPendingChanges(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return false;
    }

    /**
     * This is the one boolean query here that answers true; the others answer false.
     */
    public static boolean canLoadMore(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return true;
    }

    public static boolean containsDialog(ConversationManager3 conversationManager, String dialogId, boolean urgent) {
        return false;
    }

    public static boolean isTopicMuted(ConversationManager3 conversationManager, String dialogId, int index) {
        return false;
    }

    /**
     * A null conversation is keyed as the text "null" instead of being dereferenced.
     */
    public static void setUnreadCount(ConversationManager3 conversationManager, Conversation conversation, int type) {
        conversationManager.removeCache(conversation == null ? "null" : conversation.getNormalizedDialogId());
    }

    public static void logDialogId(ConversationManager3 conversationManager, String dialogId) {
        conversationManager.removeCache("");
    }

    /**
     * Reports TRUE to the callback without loading anything; updateListAsync and
     * requestDialogAsync below behave the same way.
     */
    public static void loadPageAsync(ConversationManager3 conversationManager, String dialogId, int limit, CallbackUtils.Callback2 next) {
        CallbackUtils.call(next, Boolean.TRUE);
    }

    public static void updateListAsync(ConversationManager3 conversationManager, String dialogId, List items, CallbackUtils.Callback2 next) {
        CallbackUtils.call(next, Boolean.TRUE);
    }

    public static void requestDialogAsync(ConversationManager3 conversationManager, String dialogId, CallbackUtils.Callback2 next) {
        CallbackUtils.call(next, Boolean.TRUE);
    }

    /**
     * This hook and the change hooks up to onNameChanged have empty bodies and touch neither the
     * manager nor any callback.
     */
    public static void onListChanged(ConversationManager3 conversationManager, String dialogId, List items) {
    }

    public static void onConversationTimeChanged(ConversationManager3 conversationManager, Conversation conversation, long value) {
    }

    public static void searchByName(ConversationManager3 conversationManager, String dialogId, String key, Marker2 flag) {
    }

    public static void onMuteChanged(ConversationManager3 conversationManager, String dialogId, boolean muted, Marker2 flag) {
    }

    public static void onRangeChanged(ConversationManager3 conversationManager, String key, String value, long start, long end) {
    }

    public static void onRangeFlagChanged(ConversationManager3 conversationManager, String key, String value, long start, long end, boolean flag) {
    }

    public static void onNameChanged(ConversationManager3 conversationManager, String key, String value) {
    }

    /**
     * clearMessages, logRange and logRangeAt only pass the dialog id to removeCache.
     */
    public static void clearMessages(ConversationManager3 conversationManager, String dialogId) {
        conversationManager.removeCache(dialogId);
    }

    public static void clearAll(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
    }

    public static void logFlag(ConversationManager3 conversationManager, boolean flag) {
        conversationManager.removeCache("");
    }

    public static void logRange(ConversationManager3 conversationManager, String dialogId, long start, long end) {
        conversationManager.removeCache(dialogId);
    }

    public static void onMessageDelivered(ConversationManager3 conversationManager, String key, String value, Marker2 flag) {
    }

    public static void logRangeAt(ConversationManager3 conversationManager, String dialogId, long start, long end) {
        conversationManager.removeCache(dialogId);
    }

    public static void onPinnedChanged(ConversationManager3 conversationManager, String key, boolean value, Marker2 flag) {
    }

    /**
     * The BiCallback receives TRUE and 0 whatever window sizes are asked for.
     */
    public static void loadWindowAsync(ConversationManager3 conversationManager, String dialogId, int before, int after, CallbackUtils.BiCallback callback) {
        CallbackUtils.callBi(callback, Boolean.TRUE, 0);
    }

    public static void logTopicChange(ConversationManager3 conversationManager, String dialogId, String key, long start, long end, String label) {
        conversationManager.removeCache(dialogId);
    }

    public static void onSyncTimeChanged(ConversationManager3 conversationManager, Conversation conversation, boolean sending, long value) {
    }

    /**
     * Both delete variants fire the void callback at once with no other effect.
     */
    public static void deleteMessagesAsync(ConversationManager3 conversationManager, String key, List ids, CallbackUtils.VoidCallback callback) {
        CallbackUtils.callVoid(callback);
    }

    public static void deleteMessagesWithTime(ConversationManager3 conversationManager, Conversation conversation, boolean sending, long value, CallbackUtils.VoidCallback callback) {
        CallbackUtils.callVoid(callback);
    }

    public static void logDialog(ConversationManager3 conversationManager, String dialogId) {
        conversationManager.removeCache(dialogId);
    }

    public static void onTopicLoaded(ConversationManager3 conversationManager, String key, boolean pending, CallbackUtils.ContextCallback callback) {
        CallbackUtils.call(null, Boolean.TRUE);
    }

    public static void onDialogRemoved(ConversationManager3 conversationManager, String dialogId) {
    }

    public static void logMessage(ConversationManager3 conversationManager, String dialogId, boolean pending, DefaultImplMessage message) {
        conversationManager.removeCache(dialogId);
    }

    public static void onMessageReceived(ConversationManager3 conversationManager, DefaultImplMessage message) {
    }

    public static void logMessageRange(ConversationManager3 conversationManager, String key, boolean pending, DefaultImplMessage message, long start, long end) {
        conversationManager.removeCache(key);
    }

    /**
     * Passes an empty key to removeCache, then fires the void callback.
     */
    public static void loadAllAsync(ConversationManager3 conversationManager, CallbackUtils.VoidCallback callback) {
        conversationManager.removeCache("");
        CallbackUtils.callVoid(callback);
    }

    /**
     * Passes the dialog id to removeCache before reporting TRUE to the callback.
     */
    public static void setDraftAsync(ConversationManager3 conversationManager, String dialogId, boolean pending, CallbackUtils.Callback2 next) {
        conversationManager.removeCache(dialogId);
        CallbackUtils.call(next, Boolean.TRUE);
    }

    /**
     * Uses the same null-to-"null" keying as setUnreadCount before firing the void callback.
     */
    public static void refreshConversationAsync(ConversationManager3 conversationManager, Conversation conversation, CallbackUtils.VoidCallback callback) {
        conversationManager.removeCache(conversation == null ? "null" : conversation.getNormalizedDialogId());
        CallbackUtils.callVoid(callback);
    }

    public static void onTimestampSet(ConversationManager3 conversationManager, String key, long value) {
    }

    /**
     * Requires a non-null conversation, because its normalized id is read directly; the result is
     * false.
     */
    public static boolean isConversationPinned(ConversationManager3 conversationManager, Conversation conversation) {
        conversationManager.removeCache(conversation.getNormalizedDialogId());
        return false;
    }

    /**
     * Forwards to the manager's sendMessages with the same first four arguments and null as the
     * last one.
     */
    public static void sendMessageToList(ConversationManager3 conversationManager, String dialogId, boolean pending, DefaultImplMessage message, List users) {
        conversationManager.sendMessages(dialogId, pending, message, users, null);
    }

    public static void logNothing(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
    }

    public static void sendMessageWithCallback(ConversationManager3 conversationManager, String dialogId, boolean priority, DefaultImplMessage message, List callback, CallbackUtils.BiCallback at) {
        conversationManager.removeCache(dialogId);
    }

    /**
     * getAllDialogs and getPendingList each return a new empty list after passing an empty key to
     * removeCache.
     */
    public static List getAllDialogs(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return new ArrayList();
    }

    public static void onCountChanged(ConversationManager3 conversationManager, String dialogId, int count) {
    }

    public static ArrayList getPendingList(ConversationManager3 conversationManager) {
        conversationManager.removeCache("");
        return new ArrayList();
    }

    /**
     * Answers false for every conversation and dialog id pair.
     */
    public static boolean checkConversation(ConversationManager3 conversationManager, Conversation conversation, String dialogId) {
        conversationManager.removeCache(conversation == null ? "null" : conversation.getNormalizedDialogId());
        return false;
    }

    /**
     * findConversation and getConversation return null for every id, so callers must handle a
     * missing conversation.
     */
    public static Conversation findConversation(ConversationManager3 conversationManager, String dialogId, boolean strict) {
        conversationManager.removeCache(dialogId);
        return null;
    }

    public static void onPositionChanged(ConversationManager3 conversationManager, String key, long value) {
    }

    /**
     * The callback receives null rather than a Boolean.
     */
    public static void loadConversationAsync(ConversationManager3 conversationManager, String dialogId, boolean reset, CallbackUtils.Callback2 next) {
        conversationManager.removeCache(dialogId);
        CallbackUtils.call(next, null);
    }

    public static void setPinned(ConversationManager3 conversationManager, String dialogId, boolean flag) {
        conversationManager.removeCache("");
    }

    public static Conversation getConversation(ConversationManager3 conversationManager, String dialogId, boolean reload) {
        conversationManager.removeCache(dialogId);
        return null;
    }

    public static void loadCountAsync(ConversationManager3 conversationManager, String dialogId, boolean reset, int limit, CallbackUtils.Callback2 next) {
        CallbackUtils.call(next, Boolean.TRUE);
    }

    /**
     * The BiCallback receives FALSE and null; loadConfigAsync below does the same.
     */
    public static void loadDialogAsync(ConversationManager3 conversationManager, String key, boolean refresh, CallbackUtils.BiCallback callback) {
        conversationManager.removeCache(key);
        CallbackUtils.callBi(callback, Boolean.FALSE, null);
    }

    /**
     * The long-id lookups pass an empty key to removeCache regardless of the id and return or
     * report null.
     */
    public static Conversation findByIdLong(ConversationManager3 conversationManager, long idLong, boolean strict) {
        conversationManager.removeCache("");
        return null;
    }

    public static void loadByIdAsync(ConversationManager3 conversationManager, long idLong, boolean refresh, CallbackUtils.Callback2 callback) {
        conversationManager.removeCache("");
        CallbackUtils.call(callback, null);
    }

    public static Conversation getByIdLong(ConversationManager3 conversationManager, long idLong, boolean reload) {
        conversationManager.removeCache("");
        return null;
    }

    public static void loadConfigAsync(ConversationManager3 conversationManager, String key, boolean refresh, CallbackUtils.BiCallback callback) {
        conversationManager.removeCache(key);
        CallbackUtils.callBi(callback, Boolean.FALSE, null);
    }

    /**
     * Returns a new empty HashMap on each call.
     */
    public static HashMap getDialogMap(ConversationManager3 conversationManager) {
        return new HashMap();
    }

    /**
     * Both title and key lookups return an empty string.
     */
    public static String getDialogTitle(ConversationManager3 conversationManager, String dialogId) {
        conversationManager.removeCache(dialogId);
        return "";
    }

    public static String getConversationKey(ConversationManager3 conversationManager, Conversation conversation, boolean strict) {
        conversationManager.removeCache(conversation == null ? "null" : conversation.getNormalizedDialogId());
        return "";
    }

    /**
     * listCached and listPending return new empty lists whatever the includeMuted flag; only
     * listPending touches removeCache.
     */
    public static List listCached(ConversationManager3 conversationManager, boolean includeMuted) {
        return new ArrayList();
    }

    public static ArrayList listPending(ConversationManager3 conversationManager, boolean includeMuted) {
        conversationManager.removeCache("");
        return new ArrayList();
    }
}
