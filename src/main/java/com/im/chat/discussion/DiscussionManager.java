package com.im.chat.discussion;

import android.text.TextUtils;

import com.im.chat.message.model.DefaultImplMessage;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.greendaogen.RowDiscussionDao;
import com.zenlenix.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The discussions (threads under a message) of one account: read from the discussion table by
 * dialog and top message id, kept in memory, and updated when their messages are shown, deleted
 * or followed.
 */
public class DiscussionManager {
    private static final String TAG = "DiscussionManager";
    private static final Map<Long, DiscussionManager> INSTANCES = new ConcurrentHashMap<>();
    private final long userId;
    private final Map<String, RowDiscussion> cache = new ConcurrentHashMap<>();

    private DiscussionManager(long userId) {
        this.userId = userId;
    }

    public static DiscussionManager getInstance(long userId) {
        DiscussionManager m = INSTANCES.get(userId);
        if (m == null) {
            synchronized (INSTANCES) {
                m = INSTANCES.get(userId);
                if (m == null) {
                    m = new DiscussionManager(userId);
                    INSTANCES.put(userId, m);
                }
            }
        }
        return m;
    }

    private static String key(String dialogId, long topMessageId) {
        return dialogId + ":" + topMessageId;
    }

    private RowDiscussionDao dao() {
        return DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name()).getRowDiscussionDao();
    }

    /** The discussion under the message topMessageId of the dialog, or null. */
    public RowDiscussion getDiscussion(String dialogId, long topMessageId) {
        if (TextUtils.isEmpty(dialogId) || topMessageId <= 0) {
            return null;
        }
        RowDiscussion d = cache.get(key(dialogId, topMessageId));
        if (d == null) {
            try {
                d = dao().queryBuilder().where(RowDiscussionDao.Properties.Dialog_id.eq(dialogId),
                        RowDiscussionDao.Properties.Top_message_id.eq(topMessageId)).unique();
            } catch (Exception e) {
                LogUtils.error(TAG, "getDiscussion " + dialogId + "|" + topMessageId + ": " + e.getMessage());
            }
            if (d != null) {
                cache.put(key(dialogId, topMessageId), d);
            }
        }
        return d;
    }

    public RowDiscussion getDiscussionCached(String dialogId, long topMessageId, boolean load) {
        RowDiscussion d = cache.get(key(dialogId, topMessageId));
        return d == null && load ? getDiscussion(dialogId, topMessageId) : d;
    }

    /** The discussion a message was written in. */
    public RowDiscussion findDiscussionForMessage(DefaultImplMessage message) {
        return message == null ? null : getDiscussion(message.getDialogId(), message.getDiscussionId());
    }

    /** The discussion that hangs under a message. */
    public RowDiscussion findTopDiscussion(DefaultImplMessage message) {
        return message == null ? null : getDiscussion(message.getDialogId(), message.getMsgServerId());
    }

    /** The dialog changed on the server: its discussions are read again. */
    public void refreshFromConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        String prefix = conversation.getNormalizedDialogId() + ":";
        Iterator<String> it = cache.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
    }

    /** The message a discussion shows in the chat (its last visible one), or none. */
    public void updateLastShown(String dialogId, boolean show, long discussionId, DefaultImplMessage message) {
        RowDiscussion d = getDiscussion(dialogId, discussionId);
        if (d != null) {
            d.setShowMessageId(show && message != null ? message.getMsgServerId() : 0);
            save(d);
        }
    }

    /** Follows or unfollows a discussion. */
    public void refreshDiscussion(String dialogId, int topMessageId, boolean follow) {
        RowDiscussion d = getDiscussion(dialogId, topMessageId);
        if (d != null) {
            d.setMuted(follow);
            save(d);
        }
    }

    /** A message of a discussion was deleted: the discussion is read again when next asked for. */
    public void onDiscussionMsgDeleted(int deleteType, DefaultImplMessage message) {
        if (message != null) {
            cache.remove(key(message.getDialogId(), message.getDiscussionId()));
        }
    }

    private void save(RowDiscussion d) {
        try {
            dao().insertOrReplace(d);
        } catch (Exception e) {
            LogUtils.error(TAG, "save " + d + ": " + e.getMessage());
        }
    }

    public void release() {
        cache.clear();
        INSTANCES.remove(userId);
    }
}
