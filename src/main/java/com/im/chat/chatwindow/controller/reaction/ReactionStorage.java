/*
 * Per-account store of message reactions that merges server data into per-message ReactionObjects
 * and saves accepted changes to the local reaction table. On creation it pages through owned
 * reactions from the server using a saved offset, then reloads the 300 newest saved rows. Push
 * notifications, batched refresh requests and send results all go through updateFromNet, which
 * creates or loads each object, applies the newer-wins rule and writes the changed rows in one
 * transaction. Sends and read marks are queued through OfflineStorage. After release(), the
 * recycled flag and the zeroed account stop database access and pending sync callbacks.
 */
package com.im.chat.chatwindow.controller.reaction;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.Reaction;
import com.zenlenix.greendaogen.RowReactionDao;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.OfflineStorage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.notice.NoticeManager3;
import com.im.common.pbManageCenter.Packet;
import com.lorrotor.utilities.Utilities;

import im.MessageReaction;
import im.chat.ListMessageReactionsResp;
import im.chat.ListOwnedReactionsResp;
import im.chat.SendReactionsResp;
import im.notif.MessageReactionsReadNotif;
import im.notif.MessageReactionsUpdatedNotif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReactionStorage implements ChatEventHost {

    public static final int MAX_REACTION = 20;
    /**
     * Preference key under which the paging offset for owned reactions is saved between syncs.
     */
    private final String OFFSET_KEY = ReactionStorage.class.getSimpleName() + "_offset";
    private final AtomicBoolean recycled = new AtomicBoolean(false);
    /**
     * Starts true and is cleared when paging ends or fails, so a reconnect restarts the sync only
     * while it is unfinished.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(true);
    /**
     * Holds reactions waiting for one batched refresh, all from the same dialog.
     */
    private final List<ReactionObject> updateList = Collections.synchronizedList(new ArrayList<>());
    // key: dialogId, value:  msgId to ReactionObject
    private final LruCache<String, LruCache<Long, ReactionObject>> reactions = new LruCache<>(200);
    private Runnable updateRunnable;
    private int accountId;

    /**
     * A non-positive account id leaves the store unregistered and unsynced. Otherwise a background
     * thread starts the server sync, then loads the 300 rows with the highest Id, skips rows that
     * fail to parse, and merges the rest through updateFromNet.
     */
    public ReactionStorage(int accountId) {
        this.accountId = accountId;

        if (accountId <= 0) {
            return;
        }
        this.onOpen(accountId);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ReactionStorage.this.getFromNet();
                long time = Utilities.getLogTime();
                RowReactionDao reactionDao = getReactionDao();
                if (reactionDao == null || recycled.get()) {
                    return;
                }
                List<Reaction> rows = reactionDao.queryBuilder()
                        .orderDesc(RowReactionDao.Properties.Id).limit(300).list();
                List<MessageReaction> list = new ArrayList<>();
                for (Reaction row : rows) {
                    try {
                        list.add(MessageReaction.parseFrom(row.getExtra()));
                    } catch (InvalidProtocolBufferException e) {

                    }
                }
                updateFromNet(list);
                Utilities.logTime(time, "get reactions from net");
            }
        }.start();
    }

    /**
     * Resumes from the saved offset. On success the page is merged, the new offset is saved, and
     * the next page is requested while the server reports more remain. Both errors and exceptions
     * clear syncing.
     */
    private void getFromNet() {
        if (accountId <= 0 || recycled.get()) {
            return;
        }
        Depot depot = Depot.getInstance(accountId);
        long offset = depot.getFreStorage().getLong(OFFSET_KEY, 0L);
        ReqManager.getInstance(accountId).listOwnedReactions(offset, new NetObserver<ListOwnedReactionsResp>(ListOwnedReactionsResp.parser(), false) {
            @Override
            public void onError(int code, Packet packet) {
                syncing.set(false);
            }

            @Override
            public void onSuccess(ListOwnedReactionsResp reactions) {
                try {
                    if (recycled.get()) {
                        return;
                    }
                    updateFromNet(reactions.getMessageReactionsList());

                    long offset = reactions.getOffset();
                    depot.getFreStorage().putLong(OFFSET_KEY, offset);

                    boolean hasRemaining = reactions.getHasRemaining();
                    if (hasRemaining) {
                        getFromNet();
                    } else {
                        syncing.set(false);
                    }
                } catch (Exception e) {
                    syncing.set(false);
                }

            }
        });
    }

    /**
     * Synchronized so that two callers cannot create different inner caches for the same dialog.
     */
    private synchronized LruCache<Long, ReactionObject> getObjectCache(@NonNull final String dialogId) {
        LruCache<Long, ReactionObject> objects = reactions.get(dialogId);
        objects = reactions.get(dialogId);
        if (objects == null) {
            objects = new LruCache<Long, ReactionObject>(100) {
                @Override
                protected void entryRemoved(boolean evicted, Long key, ReactionObject oldValue, ReactionObject newValue) {
                    if (oldValue.hasListener() && newValue == null) {
                        getObjectCache(dialogId).put(key, oldValue);
                    }
                }
            };
            reactions.put(dialogId, objects);
        }
        return objects;
    }


    @Nullable
    private MessageReaction refresh(String dialogId, long msgId) {
        RowReactionDao reactionDao = getReactionDao();
        if (reactionDao == null) {
            return null;
        }
        Reaction row = reactionDao
                .queryBuilder()
                .where(RowReactionDao.Properties.RowId.eq(dialogId + msgId))
                .unique();
        if (row == null) {
            return null;
        }
        try {
            return MessageReaction.parseFrom(row.getExtra());
        } catch (InvalidProtocolBufferException e) {
            Utilities.e(e);
        }
        return null;
    }

    @Override
    public void onOpen(int accountId) {
        ChatEventUtils.register(this, accountId);
    }

    /**
     * Only reactions last updated more than 15 s ago are queued, and a reaction with no value
     * counts as time 0. Each call restarts a 1000 ms delay, so rapid calls produce one request.
     * Switching dialogs discards the earlier batch.
     */
    public void addUpdateReaction(@Nullable ReactionObject reaction) {
        if (reaction == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - reaction.getLastUpdateTime() > 15000) {
            if (updateRunnable == null) {
                // Created once, and reads updateList when it runs. Message ids are narrowed to int
                // for the request, and the dialog comes from the first entry.
                updateRunnable = () -> {
                    try {
                        List<Integer> msgIdList = new ArrayList<>();
                        for (int i = 0; i < updateList.size(); i++) {
                            msgIdList.add((int) updateList.get(i).getMsgId());
                        }
                        ReqManager.getInstance(accountId).listMessageReactions(updateList.get(0).getDialogId(), msgIdList, new NetObserver<ListMessageReactionsResp>(ListMessageReactionsResp.parser(), false) {
                            @Override
                            public void onSuccess(ListMessageReactionsResp listMessageReactionsResp) {
                                updateFromNet(listMessageReactionsResp.getMessageReactionsList());
                            }
                        });
                    } catch (Exception ignored) {
                    }
                };
            }
            if (!updateList.isEmpty() && !TextUtils.equals(updateList.get(0).getDialogId(), reaction.getDialogId())) {
                updateList.clear();
            }
            updateList.add(reaction);
            Utilities.global().cancelRunnable(updateRunnable);
            Utilities.global().post(updateRunnable, 1000);
        }
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }

    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }

    @NonNull
    public synchronized ReactionObject getReaction(String dialogId, long msgId) {
        LruCache<Long, ReactionObject> map = getObjectCache(dialogId);
        ReactionObject reactionObject = map.get((msgId));
        if (reactionObject == null) {
            reactionObject = new ReactionObject(dialogId, msgId);
            MessageReaction refresh = refresh(dialogId, msgId);
            reactionObject.set(refresh);
            map.put(msgId, reactionObject);
        }
        return reactionObject;
    }

    @Nullable
    public RowReactionDao getReactionDao() {
        if (accountId <= 0 || recycled.get()) {
            return null;
        } else {
            return DatabaseHelper.getUserSession(accountId, DatabaseHelper.DBCategory.user.name()).getRowReactionDao();
        }
    }

    @ChatSubscribe(eventType = "TCP-CONNECTED")
    public void onNetConnected() {
        if (!syncing.get()) {
            return;
        }
        getFromNet();
    }

    @ChatSubscribe(eventType = "TCP_NTF_RS_143")
    public void onReactionReadNotify(Packet packet) {
        try {
            MessageReactionsReadNotif read = MessageReactionsReadNotif.parseFrom(packet.getContent());
            if (read == null) {
                return;
            }
            if (read.getReadAll()) {
                ConversationRouter.getInstance(accountId).clearAllUnreadReactions(read.getDialogId());
            } else {
                ConversationRouter.getInstance(accountId).clearUnreadReactions(read.getDialogId(), read.getMessageIdsList());
            }
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
        }

    }

    @ChatSubscribe(eventType = "TCP_NTF_RS_142")
    public void onReactionUpdateNotify(Packet packet) {
        try {
            MessageReactionsUpdatedNotif notif = MessageReactionsUpdatedNotif.parseFrom(packet.getContent());
            updateFromNet(notif.getMessageReactionsList());

            for (MessageReaction reaction : notif.getMessageReactionsList()) {
                if (reaction.getDialogId().startsWith("G-") || reaction.getLastReactionDeltaCount() <= 0) {
                    continue;
                }
                List<String> emoji = new ArrayList<>();
                int userId = reaction.getLastReactionDelta(0).getUserId();
                boolean cancelled = reaction.getLastReactionDelta(0).getCancelled();
                for (MessageReaction.Reaction delta : reaction.getLastReactionDeltaList()) {
                    emoji.add(delta.getEmoji());
                }
                if (!cancelled) {
                    NoticeManager3.getInstance(accountId)
                            .notifyMessages(reaction.getDialogId(), reaction.getMessageId(), userId, emoji);
                } else {
                    NoticeManager3.getInstance(accountId)
                            .updateNotices(reaction.getDialogId(), reaction.getMessageId(), userId, emoji);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Local unread state is cleared right away, without waiting for the queued upload.
     */
    public void readReactions(String dialogId, List<Integer> messageIds, boolean readAll) {
        ReadRequest request = new ReadRequest(dialogId, messageIds, readAll);

        Depot.getOfflineStorage(accountId).upload(OfflineStorage.Type.READ_REACTIONS, request);

        ConversationRouter.getInstance(accountId).clearUnreadReactions(dialogId, messageIds);
    }

    /**
     * Unregisters first, then zeroes the account and sets recycled so that running syncs and DAO
     * calls stop, and cancels any pending batch refresh.
     */
    public void release() {
        onClose(accountId);
        accountId = 0;
        reactions.evictAll();
        updateList.clear();
        recycled.set(true);
        Utilities.global().cancelRunnable(updateRunnable);
    }

    public void sendReactions(String dialogId, long msgId, List<String> emoji, boolean cancel) {
        SendRequest request = new SendRequest(dialogId, msgId, emoji, cancel);
        Depot.getOfflineStorage(accountId).upload(OfflineStorage.Type.SEND_REACTIONS, request);
    }

    /**
     * Null or empty input does nothing. Only reactions accepted by updateByOther are written, and
     * they are written from the merged object value rather than the raw input. An accepted deleted
     * reaction also clears that message's unread state.
     */
    public void updateFromNet(@Nullable List<MessageReaction> messageReaction) {
        if (messageReaction == null || messageReaction.isEmpty()) {
            return;
        }
        List<Reaction> list = new ArrayList<>();
        for (MessageReaction reaction : messageReaction) {
            ReactionObject object = getReaction(reaction.getDialogId(), reaction.getMessageId());
            if (object.updateByOther(reaction, false)) {
                list.add(ReactionObject.createRowReaction(object.get()));
                if (reaction.getDeleted()) {
                    ConversationRouter.getInstance(accountId).clearUnreadReactions(reaction.getDialogId(), Collections.singletonList(reaction.getMessageId()));
                }
            }
        }

        if (!list.isEmpty() && getReactionDao() != null) {
            getReactionDao().insertOrReplaceInTx(list);
        }

    }

    public interface Request {

    }

    /**
     * Offline payload for sending or cancelling emoji. The message id is narrowed to int. A
     * successful response is merged like any other server update.
     */
    public class SendRequest implements Request, OfflineStorage.OfflineObject {

        public String dialogId;
        public int msgId;
        public List<String> emoji;
        public boolean cancel;

        public SendRequest(String dialogId, long msgId, List<String> emoji, boolean cancel) {
            this.dialogId = dialogId;
            this.msgId = (int) msgId;
            this.emoji = emoji;
            this.cancel = cancel;
        }

        @Override
        public void onSuccess(@NonNull Object object) {
            if (!(object instanceof SendReactionsResp)) {
                return;
            }
            updateFromNet(Collections.singletonList(((SendReactionsResp) object).getMessageReaction()));
        }

        @Override
        public Object parse(Packet packet) throws InvalidProtocolBufferException {
            return SendReactionsResp.parseFrom(packet.getContent());
        }
    }

    public class ReadRequest implements Request {

        public String dialogId;
        public List<Integer> messageIds;
        public boolean readAll;

        /**
         * Set to the construction time in milliseconds.
         */
        public long localTime;

        protected ReadRequest(String dialogId, List<Integer> messageIds, boolean readAll) {
            this.dialogId = dialogId;
            this.messageIds = messageIds;
            this.readAll = readAll;

            localTime = System.currentTimeMillis();

        }

    }


    /**
     * Parses packet content with the given protobuf parser and logs exceptions without passing
     * them on.
     */
    private abstract class NetObserver<T> extends TcpReqObserver<T> {

        private final Parser<T> parser;

        public NetObserver(Parser<T> parser, boolean async, Object... tags) {
            super(async, tags);
            this.parser = parser;
        }

        @Override
        public void onException(Throwable error, boolean fatal) {
            Utilities.e(error);
        }

        @Override
        public T parseFromPB(Packet packet) throws InvalidProtocolBufferException {
            return parser.parseFrom(packet.getContent());
        }
    }
}
