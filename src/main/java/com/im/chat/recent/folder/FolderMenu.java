package com.im.chat.recent.folder;

import android.text.TextUtils;

import com.im.chat.label.LabelManger;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactManager;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A folder of the chat list as a tab: its rules (FolderData) applied to the account's chats, and
 * the counts its tab shows (chats, and chats with unread messages).
 */
public class FolderMenu {
    public interface OnFolderChangedListener {
        void onChanged(String key);
    }

    private final long accountId;
    private volatile FolderData folder;
    private final OnFolderChangedListener listener;
    private volatile int conversationCount;
    private volatile int shownCount;
    private volatile Set<String> labelDialogs;

    public FolderMenu(long accountId, FolderData folder, OnFolderChangedListener listener) {
        this.accountId = accountId;
        this.folder = folder;
        this.listener = listener;
    }

    public long getAccountId() {
        return accountId;
    }

    public FolderData getFolder() {
        return folder;
    }

    public String getFolderId() {
        return folder.getFolderId();
    }

    public String getTitle() {
        return folder.getTitle();
    }

    public int getIconDrawableRes() {
        return folder.getIconDrawableRes();
    }

    public boolean isAllFolder() {
        return TextUtils.equals(getFolderId(), "All");
    }

    public boolean isSnoozeMenu() {
        return TextUtils.equals(getFolderId(), "snooze_menu");
    }

    public boolean isExcluded(String dialogId) {
        return folder.getExcludeList().contains(dialogId);
    }

    public void updateFolder(FolderData folder) {
        this.folder = folder;
        labelDialogs = null;
    }

    /** The chats the folder's tags hold are known. */
    public boolean isLabelsReady() {
        return labelDialogs != null;
    }

    private Set<String> tagged(List<String> tags) {
        Set<String> ids = new HashSet<>();
        LabelManger labels = LabelManger.getInstance(accountId);
        for (String tag : tags) {
            ids.addAll(labels.getDialogIdsByLabel(tag));
        }
        return ids;
    }

    /** Whether a chat belongs to the folder by its rules. */
    public boolean matchesFolder(Conversation c) {
        String id = c.getNormalizedDialogId();
        FolderData f = folder;
        if (f.getExcludeList().contains(id)) {
            return false;
        }
        if (f.getIncludeList().contains(id) || f.isPin(id)) {
            return true;
        }
        if (f.isExcludedArchived() && c.isArchived()) return false;
        if (f.isExcludedMuted() && c.isMutedEffective()) return false;
        if (f.isExcludedRead() && c.getUnreadCount() <= 0) return false;
        if (!f.getExcludeTagList().isEmpty() && tagged(f.getExcludeTagList()).contains(id)) return false;
        if (!f.getIncludeTagList().isEmpty() && tagged(f.getIncludeTagList()).contains(id)) return true;
        if (c.isGroupChat()) {
            return c.isSecured() ? f.isIncludedEncryptionGroups() : f.isIncludedSuperGroups();
        }
        if (c.isMuteLevelOne()) {
            return f.isIncludedBots();
        }
        boolean contact = ContactManager.getInstance(accountId).isFriend(c.getReadTime());
        return contact ? f.isIncludedContacts() : f.isIncludedNonContacts();
    }

    /** The account's chats that are in the folder. */
    public synchronized List<Conversation> loadConversations() {
        labelDialogs = tagged(folder.getIncludeTagList());
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : ConversationRouter.getConversationStore(accountId).getAllConversations()) {
            if (ConversationManager.isUnread(c) && matchesFolder(c)) {
                list.add(c);
            }
        }
        return list;
    }

    public void fetchConversations(CallbackUtils.Callback2<List<Conversation>> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Menus that override loadConversations ("All") still list only the chats that they match.
                List<Conversation> list = loadConversations();
                list.removeIf(c -> !matchesFolder(c));
                CallbackUtils.call(callback, list);
            }
        }.setTag("folder_tag").start();
    }

    /** Counts the folder's chats again; true when a count changed. */
    public boolean updateCounts() {
        List<Conversation> list = loadConversations();
        int unread = 0;
        for (Conversation c : list) {
            if (c.getUnreadCount() > 0 && !c.isMutedEffective()) {
                unread++;
            }
        }
        boolean changed = conversationCount != list.size() || shownCount != unread;
        conversationCount = list.size();
        shownCount = unread;
        return changed;
    }

    public void load(CallbackUtils.VoidCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                updateCounts();
                CallbackUtils.callVoid(callback);
            }
        }.setTag("folder_tag").start();
    }

    /** Chats in the folder. */
    public int getConversationCount() {
        return conversationCount;
    }

    /** Chats with unread messages, shown on the folder's tab. */
    public int getShownCount() {
        return shownCount;
    }

    public int getTotalCount() {
        return conversationCount;
    }

    /** A chat changed: the counts follow and the folder's tab is told when they moved. */
    public synchronized void onConversationUpdated(Conversation conversation) {
        if (updateCounts() && listener != null) {
            listener.onChanged(getFolderId());
        }
    }

    /**
     * The count shown for the folder: chats with unread messages when unreadOnly, else all its
     * chats; empty for 0.
     */
    public String getBadgeText(boolean unreadOnly) {
        int count = unreadOnly ? getShownCount() : getTotalCount();
        return count > 0 ? String.valueOf(count) : "";
    }

    /** The account's folder tab setting (FolderManager.isFolderTabEnabled). */
    public boolean isFolderTabEnabled() {
        return ConversationHelper.getFolderManager(accountId).isFolderTabEnabled();
    }
}
