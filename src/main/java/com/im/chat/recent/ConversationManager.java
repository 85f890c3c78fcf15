/*
 * Serves the recent-chat screens with display names, pin and folder order, avatars, preview text,
 * the stored dialogs offset and the delete, archive and read-all actions. Most calls take a
 * Conversation and go to ConversationRouter's store, its pin manager or FolderManager. The folder
 * id "All" selects the account's pin manager, and any other id selects that folder's pin order. A
 * name comes from the conversation's cached name, then from the contact or group found through
 * getReadTime(), and falls back to that number as text. Lookups that need the server go through
 * ChatInfoManager observers, and saveSessionName, notifyNameFailure and loadSessionNames read the
 * name maps they receive.
 */
package com.im.chat.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.archive.ArchiveHintDialog;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.net.DialogRequests;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ScreenUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MainConstants;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserSpManager;
import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import im.MessageRange;

/**
 * Static helpers of the recent-conversation list: names, avatars, sorting, the per-account dialogs
 * offset of the server sync, and the confirm dialogs of the list actions. Work that touches the
 * store runs on the handler of one background thread.
 */
public class ConversationManager {
    private static final String PREFS = "recentcontact";
    /**
     * Created lazily and only once. It is volatile so that a thread reading it without the lock
     * sees the fully built Handler.
     */
    private static volatile Handler handler;

    public static Handler getHandler() {
        // The outer check skips the lock once the handler exists. The inner check keeps two racing
        // callers from each starting their own HandlerThread.
        if (handler == null) {
            synchronized (ConversationManager.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("recent-conversation");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        // A single Looper runs the posted runnables one at a time, in the order they were posted.
        getHandler().post(runnable);
    }

    public static ConversationRouter getInstance(long userId) {
        return ConversationRouter.getInstance(userId);
    }

    public static FolderManager getFolderManager(long userId) {
        return ConversationHelper.getFolderManager(userId);
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Paging offset of the dialog list sync: below 0 the latest dialogs are fetched first, 0 and
     * above pages through the whole list.
     */
    public static long getDialogsOffset(long userId) {
        // The default is -1 when nothing is stored yet, so a new account counts as not refreshed.
        return prefs().getLong(UserSpManager.userKey(userId, "dialogs_offset"), -1L);
    }

    public static void saveDialogsOffset(long userId, long offset) {
        // firstSync is read before the write, because afterwards isDialogsRefreshed would see the
        // new value. For example, a stored -1 followed by a save of 0 sends the event, and a later
        // save of 50 finds 0 already stored and sends nothing. Saving a negative value never sends
        // it.
        boolean firstSync = offset >= 0 && !isDialogsRefreshed(userId);
        prefs().edit().putLong(UserSpManager.userKey(userId, "dialogs_offset"), offset).apply();
        if (firstSync) {
            // The event follows apply(), which updates the in-memory preferences at once, so a
            // listener that calls isFirstNetSyncFinished already gets true.
            EventActionManager.sendEvent(new EventActionManager.Event(userId, MainConstants.DIALOG_FIRST_NET_SYNC_FINISH));
        }
    }

    /** The latest dialogs came from the server at least once. */
    public static boolean isDialogsRefreshed(long userId) {
        return getDialogsOffset(userId) >= 0;
    }

    public static boolean isFirstNetSyncFinished(long userId) {
        return isDialogsRefreshed(userId);
    }

    public static boolean needsSettingsSync(long userId) {
        // Settings sync is needed for exactly as long as the stored offset stays below 0.
        return !isDialogsRefreshed(userId);
    }

    /** Dialog id of the chat with oneself. */
    public static String getSelfDialogId() {
        long uid = CurrentUser.getUserId();
        // For user 42 this gives "C-42-42".
        return "C-" + uid + "-" + uid;
    }

    public static String getSessionKey() {
        return getSelfDialogId();
    }

    public static SessionTypeEnum getSessionType(Conversation conversation) {
        // A null conversation counts as P2P.
        return conversation != null && conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
    }

    // ---- names ----

    public static String getDisplayName(Conversation conversation) {
        if (conversation == null) {
            return "";
        }
        // This is checked before the cached name, so the chat with oneself always shows the
        // saved-messages string whatever name is stored.
        if (conversation.isSelfChat()) {
            return ApplicationUtil.getResString(R.string.saved_messages);
        }
        String name = conversation.getDisplayName();
        if (TextUtils.isEmpty(name) && !conversation.isGroupChat()) {
            // Only a one-to-one chat with no cached name looks up the contact found by
            // getReadTime().
            ContactBean contact = ContactManager.getInstance(conversation.getUserId()).findContact(conversation.getReadTime(), false);
            if (contact != null) {
                name = contact.getDisplayName();
            }
        } else if (TextUtils.isEmpty(name) && !conversation.isTopicConversation()) {
            // A group's chat goes by the group's name, as its info page and chat title show it.
            IMTeam team = GroupManager.getInstance().getGroupWithOption(conversation.getUserId(), conversation.getReadTime(), true);
            if (team != null) {
                name = team.getGroupName();
            }
        }
        // This is the last fallback, so a non-null conversation never gets an empty name. For
        // example, a chat with no cached name, no contact and getReadTime() 1234 shows "1234". A
        // topic chat with no cached name also ends here.
        return TextUtils.isEmpty(name) ? String.valueOf(conversation.getReadTime()) : name;
    }

    public static String getDisplayNameWithBlock(Conversation conversation) {
        return getDisplayName(conversation);
    }

    public static String getConversationName(long userId, String dialogId, boolean topicParent, long groupId) {
        // This goes through the same rules as getDisplayName; a dialog the router doesn't find
        // gives "".
        return getDisplayName(ConversationRouter.getInstance(userId).getConversation(dialogId, topicParent));
    }

    /**
     * The cached name comes at once; an unknown peer is asked for through ChatInfoManager and the
     * name comes when its name map arrives.
     */
    public static void loadDisplayName(Conversation conversation, CallbackUtils.Callback2<String> callback) {
        if (conversation == null) {
            // The callback still runs, with an empty name, so callers always get an answer for
            // null.
            CallbackUtils.call(callback, "");
            return;
        }
        String name = conversation.getDisplayName();
        // Only a one-to-one chat with an empty cached name goes on to the asynchronous path; every
        // other case calls back synchronously.
        if (!TextUtils.isEmpty(name) || conversation.isGroupChat() || conversation.isSelfChat()) {
            CallbackUtils.call(callback, getDisplayName(conversation));
            return;
        }
        long userId = conversation.getUserId();
        ConversationNameObserver observer = new ConversationNameObserver(conversation, userId, false, callback);
        // The monitor is registered before the request starts, so it is in place for the reply.
        // The id is narrowed to int, as are the int keys that saveSessionName reads.
        ChatInfoManager.getInstance().registerSingleChatMonitor(userId, conversation.getNormalizedDialogId(), observer);
        ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(userId, conversation.getNormalizedDialogId(), (int) conversation.getReadTime(), observer);
    }

    public static void loadDisplayNameWithBlock(Conversation conversation, CallbackUtils.Callback2<String> callback) {
        loadDisplayName(conversation, callback);
    }

    /** Name map arrived for a conversation: keeps the peer's name and hands it on once. */
    public static void saveSessionName(Conversation conversation, long userId, boolean isGroup, CallbackUtils.Callback2 callback, String id, Map nameMap) {
        // The map is keyed by the int-narrowed getReadTime(). When the name is missing, nothing is
        // unregistered and the callback isn't called.
        Object name = nameMap.get((int) conversation.getReadTime());
        if (name == null) {
            return;
        }
        ChatInfoManager.getInstance().unregisterSingleChatMonitor(userId, conversation.getNormalizedDialogId(), new ConversationNameObserver(conversation, userId, isGroup, callback));
        // Caching the name on the conversation means later loadDisplayName calls take the
        // synchronous path.
        conversation.setDisplayName(name.toString());
        CallbackUtils.call(callback, name.toString());
    }

    public static String getSenderName(Conversation conversation, int senderId, boolean fetch, boolean withRemark) {
        if (conversation == null) {
            return "";
        }
        long userId = conversation.getUserId();
        if (conversation.isGroupChat()) {
            // In a group, the name comes from the group's member names for senderId; fetch is
            // passed on as given.
            return ChatInfoManager.getInstance().getSingleNameFromGroup(userId, (int) conversation.getReadTime(), senderId, fetch);
        }
        if (senderId == userId) {
            // In a one-to-one chat, one's own messages show one's own nick, and any other sender
            // shows the chat's name.
            return CurrentUser.getUserNick();
        }
        return getDisplayName(conversation);
    }

    public static void fetchSenderName(long userId, Conversation conversation, int senderId, CallbackUtils.BiCallback<Boolean, String> callback) {
        String name = getSenderName(conversation, senderId, false, false);
        // Only a group chat without a known sender name goes to the server. Otherwise the flag is
        // true exactly when the name is non-empty; for example, a null conversation gives (false,
        // "").
        if (!TextUtils.isEmpty(name) || conversation == null || !conversation.isGroupChat()) {
            CallbackUtils.callBi(callback, !TextUtils.isEmpty(name), name);
            return;
        }
        ChatInfoManager.getInstance().getSingleNameFromGroupAsync(userId, (int) conversation.getReadTime(), senderId, new RecentNameMapObserver(senderId, callback));
    }

    public static void fetchSessionName(long userId, Conversation conversation, int senderId, CallbackUtils.Callback2<String> callback) {
        String name = getSenderName(conversation, senderId, false, false);
        if (!TextUtils.isEmpty(name) || conversation == null || !conversation.isGroupChat()) {
            CallbackUtils.call(callback, name);
            return;
        }
        ChatInfoManager.getInstance().getSingleNameFromGroupAsync(userId, (int) conversation.getReadTime(), senderId, new RecentFlagObserver(senderId, true, callback));
    }

    /** Name map of a group arrived for a fetchSenderName call. */
    public static void notifyNameFailure(int senderId, CallbackUtils.BiCallback listener, String dialogId, Map nameMap) {
        // For example, a map without senderId reports (false, ""), and one holding it reports
        // (true, name).
        Object name = nameMap.get(senderId);
        CallbackUtils.callBi(listener, name != null, name == null ? "" : name.toString());
    }

    public static void notifyNameFailureAlt(int senderId, CallbackUtils.BiCallback listener, String dialogId, Map nameMap) {
        notifyNameFailure(senderId, listener, dialogId, nameMap);
    }

    /** Name map of a group arrived for a fetchSessionName call. */
    public static void loadSessionNames(long senderId, boolean enabled, CallbackUtils.Callback2 target, String dialogId, Map nameMap) {
        Object name = nameMap.get((int) senderId);
        // When enabled is false, or the name is missing, the callback is never called.
        if (enabled && name != null) {
            CallbackUtils.call(target, name.toString());
        }
    }

    public static void loadGroupNames(long senderId, boolean useRandomName, CallbackUtils.Callback2 callback, String dialogId, Map nameMap) {
        loadSessionNames(senderId, true, callback, dialogId, nameMap);
    }

    // ---- state and display ----

    /** NSFW chats are hidden unless the account may switch NSFW content on. */
    public static boolean isNsfwBlocked(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        Conversation root = RecentConversationKt.resolveRootConversation(conversation);
        // For a topic, the flag is taken from its root conversation; when no root is found, the
        // chat's own isTopReacted() is used.
        boolean nsfw = (root != null ? root : conversation).isTopReacted();
        // A flagged chat is blocked only while the account's settings don't show the NSFW switch.
        return nsfw && !SettingManager.getInstance(conversation.getUserId()).isNsfwSwitchShown();
    }

    /** Forwarding and copying are restricted in this chat (server flag 512). */
    public static boolean isRestricted(Conversation conversation) {
        return conversation != null && conversation.hasFlagBit512();
    }

    /** The system notice dialog and the mentions channel are not people one talks to. */
    public static boolean isSpecialAccount(long id, boolean isGroup) {
        // For example, ids 1 to 5 of non-group chats are special, while 0, negative ids, 6 and
        // every group are not.
        return !isGroup && id > 0 && id <= 5;
    }

    public static boolean isSpecialAccount(String id, boolean isGroup) {
        try {
            return isSpecialAccount(Long.parseLong(id), isGroup);
        } catch (NumberFormatException e) {
            // A non-numeric or out-of-range id, such as "abc" or "", is not special.
            return false;
        }
    }

    public static boolean isSystemMessage(DefaultImplMessage message) {
        return message != null && "System".equals(message.getServerType());
    }

    /** A chat shows in the recent list: neither deleted here nor on the server, and not a topic. */
    public static boolean isUnread(Conversation conversation) {
        // removeHiddenConversations keeps exactly the chats for which this returns true.
        return conversation != null && !conversation.isDeleted() && conversation.isAvailable()
                && conversation.isNormalConversation() && !isRecentHidden(conversation);
    }

    /** The mentions channel collects messages of other chats and is never listed. */
    public static boolean isRecentHidden(Conversation conversation) {
        return conversation == null || conversation.isChannelC5();
    }

    public static void removeHiddenConversations(List<Conversation> conversations) {
        // Removing through the iterator avoids ConcurrentModificationException; the list must
        // support remove().
        Iterator<Conversation> it = conversations.iterator();
        while (it.hasNext()) {
            if (!isUnread(it.next())) {
                it.remove();
            }
        }
    }

    public static void removeContactConversations(List<Conversation> conversations) {
        Iterator<Conversation> it = conversations.iterator();
        while (it.hasNext()) {
            Conversation c = it.next();
            // This removes null entries and every one-to-one chat, so only group chats remain.
            if (c == null || !c.isGroupChat()) {
                it.remove();
            }
        }
    }

    public static boolean isStickyTop(Conversation conversation) {
        return isInTab("All", conversation);
    }

    /** Pinned in the given folder ("All" is the main list). */
    public static boolean isInTab(String folderId, Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        // A null or empty folder id is treated as the main list.
        if (TextUtils.isEmpty(folderId) || TextUtils.equals(folderId, "All")) {
            return ConversationRouter.getConversationStore(conversation.getUserId()).getPinManager().isPinned(conversation.getNormalizedDialogId());
        }
        FolderMenu folder = getFolderManager(conversation.getUserId()).getFolder(folderId);
        // An unknown folder id counts as not pinned.
        return folder != null && folder.getFolder().isPin(conversation.getNormalizedDialogId());
    }

    public static boolean isPinned(String folderId, Conversation conversation) {
        return isInTab(folderId, conversation);
    }

    /** Position among the pinned chats of the folder; -1 when not pinned. */
    public static int getUnreadCount(String folderId, Conversation conversation) {
        if (conversation == null) {
            return -1;
        }
        if (TextUtils.isEmpty(folderId) || TextUtils.equals(folderId, "All")) {
            // The pin manager's position decides the order that sortConversations uses for pinned
            // chats.
            return ConversationRouter.getConversationStore(conversation.getUserId()).getPinManager().getPinnedPosition(conversation.getNormalizedDialogId());
        }
        FolderMenu folder = getFolderManager(conversation.getUserId()).getFolder(folderId);
        // An unknown folder gives -1, so its chats sort as unpinned.
        return folder == null ? -1 : folder.getFolder().getPinOrder(conversation.getNormalizedDialogId());
    }

    /** A pinned chat was dragged onto another pinned chat. */
    public static void setDialogMark(long userId, String folderId, String fromDialogId, String toDialogId) {
        // Unlike isInTab and getUnreadCount, only the exact id "All" selects the pin manager here.
        if (TextUtils.equals(folderId, "All")) {
            ConversationRouter.getConversationStore(userId).getPinManager().swapDialogs(fromDialogId, toDialogId);
            return;
        }
        FolderMenu folder = getFolderManager(userId).getFolder(folderId);
        if (folder != null) {
            folder.getFolder().swapPin(fromDialogId, toDialogId);
        }
    }

    /** The drag ended: the new pinned order is saved and uploaded. */
    public static void clearUnreadCount(long userId, String folderId) {
        if (TextUtils.equals(folderId, "All")) {
            // Call this after the setDialogMark swaps of one drag. For "All", the need-upload flag
            // is stored first, and then syncPinnedDialogs runs with no callback.
            ConversationRouter.getConversationStore(userId).getPinManager().saveNeedUpload(true);
            ConversationRouter.getConversationStore(userId).getPinManager().syncPinnedDialogs(null);
            return;
        }
        FolderMenu folder = getFolderManager(userId).getFolder(folderId);
        if (folder != null) {
            // The whole folder is saved, including the pin order its swaps changed.
            getFolderManager(userId).saveFolder(folder.getFolder());
        }
    }

    public static void setMarked(Conversation conversation, boolean marked) {
        // 0 means unmarked; otherwise the mark time is the current time in milliseconds.
        conversation.setMarkTime(marked ? System.currentTimeMillis() : 0);
    }

    public static void bindTopDrawables(Conversation conversation, TextView nameView) {
        if (conversation == null || nameView == null) {
            return;
        }
        int end = conversation.isMutedEffective() ? R.drawable.ic_recent_mute : 0;
        // The start, top and bottom drawables are set to 0, so a recycled view loses any icon left
        // from an earlier chat.
        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, end, 0);
    }

    public static void loadAvatarWithName(HeadImageView view, String id, String name, boolean isGroup) {
        if (view == null) {
            return;
        }
        if (isGroup) {
            view.loadGroupHeadByGroupID(id, name, true);
        } else {
            try {
                view.loadBuddyAvatar(Integer.parseInt(id), name, true);
            } catch (NumberFormatException e) {
                // A non-numeric id still loads, with id 0 and the given name.
                view.loadBuddyAvatar(0, name, true);
            }
        }
    }

    public static void loadAvatar(HeadImageView view, Conversation conversation, boolean round, boolean flag) {
        if (conversation != null) {
            // The avatar id is getReadTime() as text, and the name follows getDisplayName. For a
            // null conversation nothing is loaded, and the view keeps whatever it showed before.
            loadAvatarWithName(view, String.valueOf(conversation.getReadTime()), getDisplayName(conversation), conversation.isGroupChat());
        }
    }

    public static String formatTime(long time) {
        return ScreenUtils.formatRelativeDate(time);
    }

    public static CharSequence getDisplayText(Conversation conversation, DefaultImplMessage message, int mode) {
        if (message == null) {
            // With no message, the preview is the stored summary, or "" when there is none.
            return conversation == null || conversation.getSummary() == null ? "" : conversation.getSummary();
        }
        // A message still being decrypted has no preview yet; RecentBundle takes the text as it is.
        CharSequence text = ImMessageUtils.getPreviewTextForMode(message, true, mode);
        return text == null ? "" : text;
    }

    // ---- sorting: pinned first in pin order, then the newest activity ----

    public static void sortItems(List<ConversationItem> items) {
        Collections.sort(items, (a, b) -> {
            int pa = a.getFolderIndex(), pb = b.getFolderIndex();
            // Pinned items come before unpinned ones, in pin order. For example, positions 0 and 3
            // put a first, and -1 against 2 puts b first. When neither is pinned, the larger sort
            // time comes first, so 200 sorts before 100. Collections.sort is stable, so ties keep
            // their order.
            if (pa >= 0 || pb >= 0) {
                if (pa < 0) return 1;
                if (pb < 0) return -1;
                return Integer.compare(pa, pb);
            }
            return Long.compare(b.getSortTime(), a.getSortTime());
        });
    }

    public static void sortConversations(String folderId, List<Conversation> conversations) {
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // This uses the same rule as sortItems. The positions come from getUnreadCount for
                // the folder on each comparison, and unpinned chats order by the newest last
                // activity.
                int pa = getUnreadCount(folderId, a), pb = getUnreadCount(folderId, b);
                if (pa >= 0 || pb >= 0) {
                    if (pa < 0) return 1;
                    if (pb < 0) return -1;
                    return Integer.compare(pa, pb);
                }
                return Long.compare(b.getLastActivityTime(), a.getLastActivityTime());
            }
        });
    }

    public static void sortConversations(List<Conversation> conversations) {
        sortConversations("All", conversations);
    }

    public static void sortAllConversations(List<Conversation> conversations) {
        sortConversations("All", conversations);
    }

    // ---- list actions ----

    /** Archives or unarchives the chats; the hint explains archiving the first time. */
    public static void confirmArchive(View view, long userId, List<String> dialogIds, boolean archive) {
        // The store is updated first, for archiving and unarchiving alike; the hint only follows
        // it.
        ConversationRouter.getConversationStore(userId).setArchived(dialogIds, archive, null);
        SharedPreferences sp = prefs();
        String key = UserSpManager.userKey(userId, "archive_hint_shown");
        // The hint shows once per account, only when archiving with a view. The flag is stored
        // before show(), so dismissing the dialog doesn't bring it back.
        if (archive && view != null && !sp.getBoolean(key, false)) {
            sp.edit().putBoolean(key, true).apply();
            new ArchiveHintDialog(view.getContext()).show();
        }
    }

    public static void setArchived(View view, long userId, List<String> dialogIds, boolean archive) {
        confirmArchive(view, userId, dialogIds, archive);
    }

    public static void showDeleteConversationDialog(Context context, Conversation conversation, CallbackUtils.VoidCallback callback) {
        if (conversation == null) {
            return;
        }
        // Nothing is deleted, and the callback isn't called, unless the right button is pressed.
        new CommonDialog.Builder(context)
                .setMessage(ApplicationUtil.getResStringFormatted(R.string.delete_chat_confirm, getDisplayName(conversation)))
                .setLeftText(R.string.cancel)
                .setRightButton(R.string.delete, (dialog, which) -> {
                    List<String> ids = new ArrayList<>();
                    // The store's delete takes a list, so a list of the one normalized id is
                    // built.
                    ids.add(conversation.getNormalizedDialogId());
                    ConversationRouter.getConversationStore(conversation.getUserId()).deleteConversations(ids, true);
                    CallbackUtils.callVoid(callback);
                })
                .show();
    }

    public static void deleteConversation(Context context, Conversation conversation, CallbackUtils.VoidCallback callback) {
        showDeleteConversationDialog(context, conversation, callback);
    }

    public static void confirmDelete(Context context, Conversation conversation, CallbackUtils.VoidCallback callback) {
        showDeleteConversationDialog(context, conversation, callback);
    }

    public static void removeConversations(Context context, List<ConversationItem> items, CallbackUtils.VoidCallback callback) {
        // A null or empty list shows no dialog and never calls the callback.
        if (items == null || items.isEmpty()) {
            return;
        }
        new CommonDialog.Builder(context)
                .setMessage(ApplicationUtil.getResStringFormatted(R.string.delete_chats_confirm, items.size()))
                .setLeftText(R.string.cancel)
                .setRightButton(R.string.delete, (dialog, which) -> {
                    List<String> ids = new ArrayList<>();
                    for (ConversationItem item : items) {
                        ids.add(item.getDialogId());
                    }
                    // The first item's account selects the store for all the ids, so every item
                    // must belong to the same account.
                    ConversationRouter.getConversationStore(items.get(0).getAccountId()).deleteConversations(ids, true);
                    CallbackUtils.callVoid(callback);
                })
                .show();
    }

    /** Marks the dialogs read on the server up to their last message. */
    public static void sendRemoveDialogsEvent(long userId, List<String> dialogIds, boolean keepMentions) {
        List<MessageRange> ranges = new ArrayList<>();
        for (String dialogId : dialogIds) {
            // Dialogs the router doesn't find are skipped, and their sequences are narrowed to int
            // for MessageRange.
            Conversation c = ConversationRouter.getInstance(userId).getConversation(dialogId, true);
            if (c != null) {
                ranges.add(MessageRange.newBuilder().setDialogId(dialogId)
                        .setFirstMessageId((int) c.getMinSequence()).setLastMessageId((int) c.getMaxSequence()).build());
            }
        }
        // When no dialog was found, no request is sent at all.
        if (!ranges.isEmpty()) {
            DialogRequests.readAll(userId, ranges, keepMentions, new ProtoTcpReqObserver2<Void>() {
                @Override
                public void onSuccess(Void result) {
                }
            });
        }
    }
}
