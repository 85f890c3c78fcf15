package com.im.chat.recent.unread;

import android.text.TextUtils;

import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import im.Command;
import im.chat.ConfirmMessageReq;

/**
 * Unread messages of one account: the count of each dialog (kept on its Conversation), the total
 * of the dialogs that are not muted, the read marks sent to the server, and the listeners of both.
 * Listeners are called on the main thread.
 */
public class UnreadManager {
    private static final String TAG = "UnreadManager";
    private static final Map<Long, UnreadManager> INSTANCES = new ConcurrentHashMap<>();
    private final long userId;
    private final Set<UnreadCallbacks.UnreadListener> countListeners = new CopyOnWriteArraySet<>();
    private final Map<String, Set<UnreadCallbacks.UnreadListener>> dialogListeners = new ConcurrentHashMap<>();
    private final Map<String, Integer> cachedUnread = new ConcurrentHashMap<>();

    UnreadManager(long userId) {
        this.userId = userId;
    }

    public static UnreadManager getInstance(long userId) {
        UnreadManager instance = INSTANCES.get(userId);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(userId);
                if (instance == null) {
                    instance = new UnreadManager(userId);
                    INSTANCES.put(userId, instance);
                }
            }
        }
        return instance;
    }

    private Conversation conversation(String dialogId) {
        return TextUtils.isEmpty(dialogId) ? null : ConversationRouter.getInstance(userId).getConversation(dialogId, false);
    }

    public int getUnreadCount(String dialogId) {
        Conversation c = conversation(dialogId);
        int count = c == null ? 0 : Math.max(0, c.getUnreadCount());
        cachedUnread.put(dialogId, count);
        return count;
    }

    /**
     * The last known count of a dialog; refresh reads it from the conversation again.
     */
    public int getCachedUnread(String dialogId, boolean refresh) {
        Integer cached = cachedUnread.get(dialogId);
        return refresh || cached == null ? getUnreadCount(dialogId) : cached;
    }

    /**
     * The id of the first message that was not read yet.
     */
    public long getNextUnreadSeq(String dialogId) {
        Conversation c = conversation(dialogId);
        if (c == null || c.getUnreadCount() <= 0) {
            return -1;
        }
        return c.getLastReadInMessageIdAdjusted() + 1;
    }

    public int getTotalUnread() {
        int total = 0;
        for (Conversation c : ConversationRouter.getInstance(userId).getAllConversations()) {
            if (!c.isMutedEffective() && !c.isHidden()) {
                total += Math.max(0, c.getUnreadCount());
            }
        }
        return total;
    }

    /**
     * A message arrived that this account has not read. One no newer than the chat's newest is
     * counted already: the server's count of a chat fetched after it came takes it in.
     */
    public synchronized void addUnread(String dialogId, long msgId) {
        Conversation c = conversation(dialogId);
        if (c == null || msgId <= c.getLastReadInMessageIdAdjusted() || msgId <= c.getLastMsgServerId()) {
            return;
        }
        c.setUnreadCount(Math.max(0, c.getUnreadCount()) + 1);
        notifyChanged(dialogId, c);
    }

    /**
     * Deleted messages no longer count as unread.
     */
    public void removeUnread(String dialogId, List<Long> msgIds) {
        Conversation c = conversation(dialogId);
        if (c == null || msgIds == null) {
            return;
        }
        int removed = 0;
        for (Long id : msgIds) {
            if (id != null && id > c.getLastReadInMessageIdAdjusted()) removed++;
        }
        if (removed > 0) {
            c.setUnreadCount(Math.max(0, c.getUnreadCount() - removed));
            notifyChanged(dialogId, c);
        }
    }

    /**
     * The user read up to a message here: the mark moves locally and the server is told, so the
     * other devices follow.
     */
    public void markRead(String dialogId, long msgId, long subId) {
        if (markReadLocal(dialogId, msgId)) {
            ConfirmMessageReq req = ConfirmMessageReq.newBuilder().setDialogId(dialogId).setMessageId((int) msgId)
                    .setReadTime(TcpClient.getInstance(userId).getServerTime()).build();
            ReqManager.getInstance(userId).send(new Packet((short) Command.CONFIRM_MESSAGE_VALUE, req), null);
        }
    }

    /**
     * Moves the read mark without telling the server (another device already did). Returns
     * whether it moved.
     */
    public boolean markReadLocal(String dialogId, long msgId) {
        Conversation c = conversation(dialogId);
        if (c == null || msgId <= c.getLastReadInMessageIdAdjusted()) {
            return false;
        }
        long lastId = c.getLastMsgServerId();
        c.updateLastReadInMessageId(msgId);
        c.setUnreadCount(lastId > msgId ? (int) Math.min(c.getUnreadCount(), lastId - msgId) : 0);
        notifyChanged(dialogId, c);
        return true;
    }

    /**
     * A dialog was muted or unmuted, or the server gave its count: its listeners and the total follow.
     */
    public void updateUnreadFlag(Conversation conversation) {
        if (conversation != null) {
            notifyChanged(conversation.getNormalizedDialogId(), conversation);
        }
    }

    /**
     * An unread topic came in: the listeners of its dialog and of the total learn of it.
     */
    public void increaseUnread(Conversation conversation) {
        if (conversation != null) {
            notifyChanged(conversation.getNormalizedDialogId(), conversation);
        }
    }

    public void addCountListener(UnreadCallbacks.UnreadListener listener) {
        if (listener != null) countListeners.add(listener);
    }

    public void removeCountListener(UnreadCallbacks.UnreadListener listener) {
        countListeners.remove(listener);
    }

    public void subscribeUnread(String dialogId, boolean notifyNow, UnreadCallbacks.UnreadListener listener) {
        if (TextUtils.isEmpty(dialogId) || listener == null) {
            return;
        }
        Set<UnreadCallbacks.UnreadListener> set = dialogListeners.get(dialogId);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            dialogListeners.put(dialogId, set);
        }
        set.add(listener);
        if (notifyNow) {
            int count = getUnreadCount(dialogId);
            ApplicationUtil.runOnMain(() -> listener.onUnreadChanged(count));
        }
    }

    public void unsubscribeUnread(String dialogId, boolean all, UnreadCallbacks.UnreadListener listener) {
        Set<UnreadCallbacks.UnreadListener> set = dialogId == null ? null : dialogListeners.get(dialogId);
        if (set != null) {
            set.remove(listener);
            if (set.isEmpty()) dialogListeners.remove(dialogId);
        }
    }

    private void notifyChanged(String dialogId, Conversation c) {
        int count = Math.max(0, c.getUnreadCount());
        cachedUnread.put(dialogId, count);
        Set<UnreadCallbacks.UnreadListener> set = dialogListeners.get(dialogId);
        int total = getTotalUnread();
        LogUtils.debug(TAG, "unread " + dialogId + "=" + count + ", total=" + total);
        ApplicationUtil.runOnMain(() -> {
            if (set != null) {
                for (UnreadCallbacks.UnreadListener l : set) l.onUnreadChanged(count);
            }
            for (UnreadCallbacks.UnreadListener l : countListeners) l.onUnreadChanged(total);
        });
    }
}
