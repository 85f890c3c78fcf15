/*
 * Declares the contract for managing conversations and their messages, drafts, unread state and
 * pinning, with conversations addressed by a String session id or by a long id. Some methods
 * return results directly, while others deliver them later through Marker2 or one of the
 * CallbackUtils callback types. A caller of a callback method must wait for that callback rather
 * than reading a return value.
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
 * 会话管理器接口。
 */
public interface ConversationManager3 {
    /**
     * Takes no callback of a CallbackUtils type. Results come back through Marker2, as with
     * queryByName, queryConversationList and queryUnreadCount.
     */
    void queryByKeyword(String keyword, String userId, Marker2 callback);

    void queryByName(String name, String userId, Marker2 callback);

    /**
     * The Boolean answer arrives through Callback2, not as a return value. The boolean argument
     * travels with the user id.
     */
    void checkBlocked(String userId, boolean resetUnread, CallbackUtils.Callback2<Boolean> callback);

    /**
     * Takes the same arguments as saveRange plus a trailing boolean.
     */
    void saveRangeWithFlag(String sessionId, String userId, long start, long end, boolean append);

    void setUnreadCount(Conversation conversation, int count);

    /**
     * Answers synchronously for one session id and one int type code.
     */
    boolean hasUnreadOfType(String sessionId, int type);

    void reset();

    boolean isLoaded();

    void fetchMessagesAsync(String keyword, List<DefaultImplMessage> results, CallbackUtils.VoidCallback callback);

    /**
     * Keyed by Long, unlike most lookups here, which take a String session id.
     */
    HashMap<Long, Conversation> getConversationMap();

    void queryConversationList(String userId, boolean loadMore, Marker2 callback);

    /**
     * Delivers a Conversation through Callback2 for a long id and a boolean flag.
     */
    void loadConversationById(long id, boolean isFalse, CallbackUtils.Callback2<Conversation> callback);

    /**
     * The callback receives a Boolean and an Integer together after the page query.
     */
    void queryPage(String sessionId, int page, int pageSize, CallbackUtils.BiCallback<Boolean, Integer> callback);

    void queryConversationByType(String groupId, int type, CallbackUtils.Callback2<Boolean> callback);

    /**
     * The boolean chooses the ordering of the returned Integer ids.
     */
    List<Integer> getMessageIds(String sessionId, boolean sortByTime);

    void saveMessageRecord(String from, String to, long startTime, long endTime, String text);

    void clearMessages(String sessionId);

    String getDraft(String sessionId);

    /**
     * Takes the session id as a long, while getDraft takes it as a String.
     */
    void setDraft(String draftContent, long sessionId);

    long getLastMessageTime(String sessionId);

    boolean matchesKeyword(Conversation conversation, String keyword);

    void markReadUpTo(String sessionId, long startTime, long endTime);

    boolean hasMore();

    void insertMessages(String sessionId, boolean append, DefaultImplMessage message, List<DefaultImplMessage> extraMessages);

    /**
     * Takes the same arguments as insertMessages, plus a callback that receives two Long values.
     */
    void sendMessages(String sessionId, boolean append, DefaultImplMessage message, List<DefaultImplMessage> extraMessages, CallbackUtils.BiCallback<Long, Long> callback);

    void notifyChanged(Conversation conversation, CallbackUtils.VoidCallback callback);

    boolean isTop(Conversation conversation);

    /**
     * Single-message form of insertMessages. The append flag has the same position in both.
     */
    void insertMessage(String sessionId, boolean append, DefaultImplMessage message);

    void saveRange(String sessionId, String userId, long startTime, long endTime);

    /**
     * Returns a List, while getTopConversations and getConversationList return ArrayList.
     */
    List<Conversation> getAllConversations();

    String getDisplayName(Conversation conversation, boolean preferNickname);

    void setPinned(String postId, boolean isPinned);

    /**
     * Has the same signature as loadMessagesAsync. Both hand a Boolean and a Conversation to the
     * callback.
     */
    void queryMessagesBy(String sessionId, boolean isPrivate, CallbackUtils.BiCallback<Boolean, Conversation> callback);

    long getUserId();

    void addMessage(DefaultImplMessage message);

    boolean existsConversation(String sessionId, boolean isPrivate);

    void loadDraft(String postId, CallbackUtils.Callback2<Boolean> callback);

    void queryUnreadCount(String groupId, boolean sortDescending, Marker2 callback);

    ArrayList<Conversation> getTopConversations(boolean isTraditional);

    ArrayList<Conversation> getConversationList();

    void queryPagedMessages(String sessionId, boolean ascending, int imageId, CallbackUtils.Callback2<Boolean> callback);

    void syncConversation(Conversation conversation, boolean isPrivate, long lastMessageId, CallbackUtils.VoidCallback callback);

    void setSyncEnabled(boolean enabled);

    void removeCache(String sessionId);

    void loadMessagesAsync(String sessionId, boolean isPrivate, CallbackUtils.BiCallback<Boolean, Conversation> callback);

    void updateConversation(Conversation conversation, boolean hasUnread, long actionId);

    boolean isSyncing();

    /**
     * Returns a Conversation synchronously from a String session id and a boolean, in the same
     * shape as findConversation.
     */
    Conversation getConversation(String sessionId, boolean isPrivate);

    void deleteMessagesInRange(String sessionId, long startTime, long endTime);

    void addListener(CallbackUtils.VoidCallback l);

    void clearAll();

    /**
     * Returns long ids selected by the boolean flag.
     */
    List<Long> getUnreadIds(boolean isGroup);

    void renameConversation(String sessionId, String name);

    void deleteByTypes(String sessionId, List<Integer> types, CallbackUtils.Callback2<Boolean> callback);

    <I> void forEachItem(String sessionId, boolean reverse, CallbackUtils.ContextCallback<I, Boolean> callback);

    /**
     * Returns a Conversation synchronously from a long id and a boolean, in the same shape as
     * findConversationById.
     */
    Conversation findByIdOrNull(long id, boolean isGroup);

    void clearCache();

    Conversation findConversation(String sessionId, boolean isPrivate);

    Conversation findConversationById(long id, boolean isGroup);

    /**
     * Adds start and end times to the arguments of insertMessage.
     */
    void insertMessageWithRange(String sessionId, boolean append, DefaultImplMessage message, long startTime, long endTime);

    void updateLastReadTime(Conversation conversation, long lastReadTime);

    void deleteConversation(Conversation conversation, CallbackUtils.Callback2<Boolean> callback);

    void setLastTime(String sessionId, long lastTime);

    void setStatus(String userId, int status);

    void loadSummary(String sessionId, boolean isGroup, CallbackUtils.Callback2<Conversation> callback);

    void removeByTypes(String sessionId, List<Integer> types);

    /**
     * Each match goes to the callback as a Conversation paired with an Integer.
     */
    void filterConversations(MessageTarget target, boolean includeReceipts, CallbackUtils.BiCallback<Conversation, Integer> callback);

    void removeConversation(String sessionId);

    void muteConversation(String sessionId);
}
