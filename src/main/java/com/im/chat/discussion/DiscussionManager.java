package com.im.chat.discussion;

import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.greendaogen.RowDiscussionDao;
import com.zenlenix.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.Empty;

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

    /**
     * The server numbered a comment (messageId, sent at time) as the seq-th of the discussion under
     * topMessageId: the discussion is kept with it, and the open chats are told that its count changed.
     * A comment of this account's own (own) is read.
     */
    public RowDiscussion updateFromServer(String dialogId, long topMessageId, int seq, long messageId, long time, boolean own) {
        RowDiscussion d = getDiscussion(dialogId, topMessageId);
        if (d == null) {
            d = new RowDiscussion();
            d.setDialogId(dialogId);
            d.setMinReadMessageId(topMessageId);
            // The discussion that it opens is followed when the comment or the message is this account's own (as MessageObject.isInFollowed).
            DefaultImplMessage top = own ? null : ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, topMessageId);
            d.setMuted(own || (top != null && top.getDirectEnum() == MsgDirectionEnum.Out));
        }
        d.setTotalCount(seq);
        d.setMessageCount(Math.max(d.getVisibleCount(), seq));
        d.setLastMessageId((int) messageId);
        if (own) d.setMaxReadMessageId(messageId);
        d.setUpdateTime(time);
        save(d);
        cache.put(key(dialogId, topMessageId), d);
        MsgCenter.getInstance(userId, false).notifyUpdateDiscussion(dialogId, new Pair<>(new DiscussionChangeSet(false, true, false), d));
        return d;
    }

    /** The message a discussion shows in the chat (its last visible one), or none. */
    public void updateLastShown(String dialogId, boolean show, long discussionId, DefaultImplMessage message) {
        RowDiscussion d = getDiscussion(dialogId, discussionId);
        if (d != null) {
            d.setShowMessageId(show && message != null ? message.getMsgServerId() : 0);
            save(d);
        }
    }

    /** Follows or unfollows a discussion: the server is told (UPDATE_DISCUSSION), and the open chats redraw it. */
    public void refreshDiscussion(String dialogId, int topMessageId, boolean follow) {
        RowDiscussion d = getDiscussion(dialogId, topMessageId);
        if (d != null) {
            d.setMuted(follow);
            save(d);
            MsgCenter.getInstance(userId, false).notifyUpdateDiscussion(dialogId, new Pair<>(new DiscussionChangeSet(true, false, false), d));
        }
        ReqManager.getInstance(userId).updateDiscussion(dialogId, topMessageId, follow, new TcpReqObserver<Empty>(false) {
            @Override
            public Empty parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return Empty.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(Empty result) {
            }
        });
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
