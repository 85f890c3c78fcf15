/*
 * Keeps per-user poll state for chat messages in a 200-entry in-memory LRU cache keyed by message
 * key, backed by a greenDAO table, and keeps it in step with the server over TCP. Polls are built
 * from a message's poll info and local content, then updated from three sources: results listed
 * from an offset saved in user preferences, pushed result and single-vote notifications, and
 * replies to the user's own votes. Each update changes the Poll2 object in place, puts it in the
 * cache, writes it on the shared background task tag and posts callbacks to matching listeners on
 * the main handler. Outgoing votes sit in a pending map keyed by poll id until the server answers,
 * and are resent when TCP reconnects.
 */
package com.im.chat.chatwindow.list.vote;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.LruCache;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.Poll2;
import com.zenlenix.greendaogen.RowPollDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalPollCrypto;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.user.uinfo.UserSpManager;
import com.lorrotor.utilities.Utilities;

import im.Message;
import im.PollResult;
import im.chat.ListMessagesReq;
import im.chat.ListMessagesResp;
import im.chat.ListPollResultsResp;
import im.chat.VoteReq;
import im.chat.VoteResp;
import im.notif.NewVoteNotif;
import im.notif.PollResultUpdatedNotif;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * One instance per user id, obtained through getInstance; start must run once before push events
 * are handled or results fetched.
 */
public class VotePollManager {
    private static final String LOG_TAG = VotePollManager.class.getSimpleName();
    /**
     * Tag given to TaskRunner for every background task here; the timestamp suffix makes it differ
     * per process start.
     */
    public static final String threadTag = "TAG_THREAD_POLL_" + System.currentTimeMillis();

    private final long userId;
    /**
     * Preference key holding the offset returned by the last successful listPollResults, so later
     * fetches continue from there.
     */
    private static final String resultOffsetKey ="sp_key_result_offset";
    /**
     * Subscription key tied to this user's manager; unregisterEventObservers must pass the same
     * key to remove the subscriptions.
     */
    private final String observerKey;
    /**
     * Shared placeholder returned for every forwarded message; it is marked hidden below, so
     * savePollAsync never saves it and updatePollId leaves it alone.
     */
    private static final Poll2 FORWARD_POLL = new Poll2();
    private static long pollCutoffTime = 0;

    /**
     * Holds one manager per user id; entries are never removed here.
     */
    private static final ConcurrentHashMap<Long, VotePollManager> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Every add, remove and iteration runs in a runnable posted to the main handler, so this plain
     * list is only touched from that thread.
     */
    private final List<PollListener> pollListeners = new ArrayList<>();

    // Key是Poll Id,Value是Vote请求
    private final Map<String, VoteReq> pendingVotes = Collections.synchronizedMap(new ArrayMap<>(10));
    // Key是Poll Id，Value是选该选项的人
    private final ArrayMap<String, ArraySet<Integer>> optionVotersByPoll = new ArrayMap<>(20);

    static {
        // Set once at class load; the hidden flag is what keeps the placeholder out of
        // savePollAsync.
        FORWARD_POLL.setHidden(true);
        try {
            // 此日期之后的消息在内容版本升级时从服务端重新同步投票，之前的只更新本地数据库
            pollCutoffTime = new SimpleDateFormat("yyyyMMdd").parse("20230501").getTime();
        } catch (Exception e1) {
            // If parsing fails, pollCutoffTime stays 0, and getOrCreatePoll then treats any
            // message with a positive time as newer than the cutoff.
            LogUtils.logException(LOG_TAG, e1);
        }
    }

    /**
     * Callbacks arrive on the main thread; a listener is matched by poll id, and for onPollChanged
     * also by the poll's last message key.
     */
    public interface PollListener {
        String getPollKey();

        String getPollId();

        void onPollChanged(Poll2 poll);

        void onVoteSent(Poll2 poll, VoteReq req);

        void onVoteUpdated(Poll2 poll, VoteReq req);
    }

    // Key是消息Key(dialogId@uuid)，Value是Poll
    private final LruCache<String, Poll2> pollCache = new LruCache<>(200);

    /**
     * Private so that instances come only from getInstance.
     */
    private VotePollManager(long userId) {
        this.userId = userId;
        // The user id is folded into the key so each user's manager subscribes under its own key
        // on the shared bus.
        this.observerKey = EventBus.makeKey(VotePollManager.class, userId + "" + "registerEventObserver");
    }

    /**
     * Duplicates are not checked; adding the same listener twice makes it receive each callback
     * twice.
     */
    private void addPollListener(PollListener pollListener) {
        pollListeners.add(pollListener);
    }


    /**
     * The key match lets a listener registered while the poll still had a placeholder id hear
     * changes made after the server id arrives.
     */
    private void dispatchPollChanged(Poll2 poll) {
        for (PollListener listener : pollListeners) {
            if ((!TextUtils.isEmpty(poll.getPollId()) && TextUtils.equals(poll.getPollId(), listener.getPollId()))
                    || poll.getLastMsgKey().equals(listener.getPollKey())) {
                listener.onPollChanged(poll);
            }
        }
    }

    /**
     * Matched by the request's poll id only; a request with an empty id reaches no listener.
     */
    private void dispatchVoteSent(VoteReq req, Poll2 poll) {
        for (PollListener listener : pollListeners) {
            if (!TextUtils.isEmpty(req.getPollId()) && TextUtils.equals(req.getPollId(), listener.getPollId())) {
                listener.onVoteSent(poll, req);
            }
        }
    }

    /**
     * Same matching as dispatchVoteSent; used for server replies to the user's own vote.
     */
    private void dispatchVoteUpdated(VoteReq req, Poll2 poll) {
        for (PollListener listener : pollListeners) {
            if (!TextUtils.isEmpty(req.getPollId()) && TextUtils.equals(req.getPollId(), listener.getPollId())) {
                listener.onVoteUpdated(poll, req);
            }
        }
    }

    /**
     * Removes by identity, and only the last matching entry, so one call undoes one
     * addListenerAsync.
     */
    private void removePollListener(PollListener pollListener) {
        for (int i = pollListeners.size() - 1; i >= 0; i--) {
            if (pollListeners.get(i) == pollListener) {
                pollListeners.remove(i);
                return;
            }
        }
    }

    /**
     * Posting puts dispatch on the main thread, where pollListeners is changed, even when called
     * from a background task.
     */
    private void postPollChanged(Poll2 poll) {
        ApplicationUtil.getMainHandler().post(() -> dispatchPollChanged(poll));
    }

    /**
     * poll may be null here when doVote found no stored poll for the request.
     */
    private void postVoteSent(Poll2 poll, VoteReq req) {
        ApplicationUtil.getMainHandler().post(() -> dispatchVoteSent(req, poll));
    }

    private void postVoteUpdated(Poll2 poll, VoteReq req) {
        ApplicationUtil.getMainHandler().post(() -> dispatchVoteUpdated(req, poll));
    }

    /**
     * One callback serves all three subscribed names, told apart by event.target.
     */
    private void registerEventObservers() {
        EventBus.EventCallback observer = new EventBus.EventCallback() {

            @Override
            public void onObserverException(String exception) {

            }

            @Override
            public void onEvent(EventBus.Event event) {
                // The bus is a singleton shared by every user's manager, so events stamped with
                // another user id in event.delay are ignored.
                if (event.delay != userId) {
                   return;
                }
                // event.target holds the subscribed name, such as "TCP_NTF_RS_78" or
                // "TCP-CONNECTED".
                String msgName = String.valueOf(event.target);
                if (msgName.startsWith("TCP_NTF_RS_")) {
                    Packet packet = (Packet) event.payload;
                    // Strips the 11-character prefix "TCP_NTF_RS_", so "TCP_NTF_RS_78" gives "78".
                    String eventType = msgName.substring(11);
                    if (TextUtils.isEmpty(eventType)) {
                        LogUtils.error(LOG_TAG, "onEvent error eventType == null");
                        return;
                    }
                    int eventId = Integer.parseInt(eventType);
                    // Id 78 carries a full PollResultUpdatedNotif and goes through the same path
                    // as fetched results.
                    if (eventId == 78) {
                        try {
                            PollResultUpdatedNotif notif = PollResultUpdatedNotif.parseFrom(packet.getContent());
                            handlePollResult(notif.getPollResult());
                        } catch (Exception e) {
                            LogUtils.logException(LOG_TAG, e);
                        }
                    } else if (eventId == 79) {
                        try {
                            NewVoteNotif notif = NewVoteNotif.parseFrom(packet.getContent());
                            handleNewVote(notif);
                        } catch (Exception e) {
                            LogUtils.logException(LOG_TAG, e);
                        }
                    }
                } else if ("TCP-CONNECTED".equals(msgName)) {
                    // Pending votes are resent first, then after one second results are fetched
                    // from the saved offset.
                    ApplicationUtil.getMainHandler().post(this::resendPendingVotes);
                    ApplicationUtil.getMainHandler().postDelayed(this::fetchResultOffset, 1000);
                }
            }

            // Copies and clears under the map's lock before sending, because doVote puts each
            // request back into pendingVotes while it runs.
            private void resendPendingVotes() {
                List<VoteReq> pendings;
                synchronized (pendingVotes) {
                    pendings = new ArrayList<>(pendingVotes.values());
                    pendingVotes.clear();
                }
                for (VoteReq pending : pendings) {
                    doVote(pending);
                }
            }
            // Reads the same key that start reads and fetchPollResults writes.
            private void fetchResultOffset() {
                long offset = UserSpManager.getInstance().getUserLong(userId + "", resultOffsetKey, 0L);
                fetchPollResults(offset);
            }
        };
        // The three names subscribed here must match those in unregisterEventObservers.
        EventBus.getInstance().subscribe("TCP_NTF_RS_78", observerKey, true, observer);
        EventBus.getInstance().subscribe("TCP_NTF_RS_79", observerKey, true, observer);
        EventBus.getInstance().subscribe("TCP-CONNECTED", observerKey, true, observer);
    }

    /**
     * Each option gets its position in the local list, so options "A","B" become Option(0,"A") and
     * Option(1,"B"); without local content the poll is left unchanged.
     */
    private void fillLocalOptions(DefaultImplMessage message, Poll2 poll) {
        if (message.getLocalMsgContentBean() != null) {
            poll.setDesc(message.getLocalMsgContentBean().getDesc());
            List<Poll2.Option> allOptions = new ArrayList<>();
            for (int i = 0; i < message.getLocalMsgContentBean().getOptions().size(); i ++) {
                allOptions.add(new Poll2.Option(i, message.getLocalMsgContentBean().getOptions().get(i)));
            }
            poll.setAllOptions(allOptions);
        }
    }

    /**
     * Copies server result fields onto the poll in place; callers save and notify afterwards, and
     * a null on either side does nothing.
     */
    private void applyPollResult(PollResult pollResult,  Poll2 poll) {
        if (pollResult == null || poll == null) {
            return;
        }
        // Explanation and expected answers are only taken for quiz polls.
        if (poll.isQuiz()) {
            applyComment(poll, pollResult.getComment().toByteArray());
            poll.setCorrectOptions(pollResult.getExpectedAnswersList());
        }
        poll.setThumbnailBytes(pollResult.getUnknownFields().toByteArray());
        poll.setTotalVoter(pollResult.getVotersTotal());
        poll.setEnded(pollResult.getEnded());
        poll.setShowResult(pollResult.getDeleted());
        poll.setCounts(pollResult.getCountList());
        // My options are replaced only when the result says it includes them; otherwise the
        // earlier list stays.
        if (pollResult.getWithVotedOptions()) {
            poll.setMyVoteOptions(pollResult.getVotedOptionsList());
        }
        // voted is recomputed every time from whatever myVoteOptions now holds.
        poll.setVoted(!poll.getMyVoteOptions().isEmpty());
        // Voter lists are kept only for non-anonymous polls, one Voter per result voter entry with
        // its users, offset and hasRemaining flag.
        if (!poll.isAnonymous()) {
            List<Poll2.Voter> allVoters = new ArrayList<>();
            for (int i = 0; i < pollResult.getVotersCount(); i ++) {
                Poll2.Voter  voter = new Poll2.Voter(
                        pollResult.getVoters(i).getUsersList(),
                        pollResult.getVoters(i).getOffset(),
                        pollResult.getVoters(i).getHasRemaining()
                );
                allVoters.add(voter);
            }
            poll.setVoters(allVoters);
            poll.setLatestVoters(pollResult.getLatestVotersList());
        }
    }

    /**
     * Synchronous database write, run from background tasks and from getOrCreatePoll; update does
     * not insert, so new rows come from addPoll's insertOrReplace.
     */
    private void persistPoll(Poll2 poll) {

        AbstractDao voteDao = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowPollDao();
        if (voteDao == null) {
            return;
        }
        // isShowResult carries the result's deleted flag (set in applyPollResult); such a poll is
        // dropped from both cache and table instead of updated.
        if (poll.isShowResult()) {
            pollCache.remove(poll.getLastMsgKey());
            voteDao.delete(poll);
        } else {
            voteDao.update(poll);
        }
    }

    /**
     * Hidden polls and the forward placeholder are never saved through here.
     */
    private void savePollAsync(Poll2 poll) {
        if (poll == null || poll.isHidden()) {
            return;
        }
        // The cache is updated at once on the caller's thread; the database write follows on the
        // background tag and failures are only logged.
        pollCache.put(poll.getLastMsgKey(), poll);
        LogUtils.debug(LOG_TAG, "updatePoll, poll: " + poll);
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    persistPoll( poll);
                } catch (Exception e) {
                    LogUtils.warn(LOG_TAG, "update failed, rowPoll:" + poll + "\n err: " + e);
                }
            }
        });
    }

    /**
     * Single send path, used by vote and by the reconnect resend.
     */
    private void doVote(VoteReq req) {
        LogUtils.debug(LOG_TAG, "voteInternal, req: " + req.getPollId());
        // 1 拿到Poll判断是否投票已经结束
        Poll2 poll = getPollById(req.getPollId());

        // A poll known to be ended drops the request; a poll not found locally (null) is still
        // voted on.
        if (poll != null && poll.isEnded()) {
            pendingVotes.remove(req.getPollId());
            LogUtils.warn(LOG_TAG, "voteInternal, ignore vote");
            return;
        }

        // Recording the request before sending makes vote reject repeat taps for this id until a
        // reply or error removes it; an earlier request for the same id is replaced.
        pendingVotes.put(req.getPollId(), req);
        // 2 判断当前网络是否可用，如果不可用，直接更新状态，并显示为已投
        if (!NetworkUtils.isConnected() || TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            postVoteSent(poll, req);
            return;
        }

        // 3 发送投票
        ReqManager.getInstance(userId).vote(req, new TcpReqObserver<VoteResp>(false) {
            @Override
            public VoteResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return VoteResp.parseFrom(packet.getContent());
            }

            @Override
            public void onError(int reason, Packet packet) {
                // Errors and exceptions drop the pending entry with no retry, so the user can vote
                // again.
                LogUtils.warn(LOG_TAG, "voteInternal, onError: " + reason);
                pendingVotes.remove(req.getPollId());
            }

            @Override
            public void onException(Throwable throwable, boolean timeout) {
                LogUtils.warn(LOG_TAG, "voteInternal, onException: " + throwable);
                pendingVotes.remove(req.getPollId());
            }

            @Override
            public void onSuccess(VoteResp resp) {
                LogUtils.debug(LOG_TAG, "vote success, result: " + resp.getResult().getPollId());
                // The returned result goes through updateResultFromVote, which notifies with
                // onVoteUpdated rather than onPollChanged.
                pendingVotes.remove(req.getPollId());
                updateResultFromVote(req, resp.getResult());
            }
        });

    }

    /**
     * An existing explanation is kept; otherwise the comment bytes are decrypted with the poll's
     * image bytes as the second argument.
     */
    private void applyComment(Poll2 pollRow, byte[] comment) {
        if (!TextUtils.isEmpty(pollRow.getExplanation())) {
            return;
        }

        if (comment == null || comment.length == 0) {
            return;
        }
        // Image bytes come from pollInfo's unknown fields in buildPoll.
        pollRow.setExplanation(SignalPollCrypto.decryptPollComment(comment, pollRow.getImageBytes()));
    }

    /**
     * Repeated calls with the same id return the same manager; creating it does not subscribe to
     * anything until start.
     */
    public static synchronized VotePollManager getInstance(long userId) {
        if (!INSTANCES.containsKey(userId)) {
            synchronized (VotePollManager.class) {
                if (!INSTANCES.containsKey(userId)) {
                    INSTANCES.put(userId, new VotePollManager(userId));
                }
            }
        }
        return INSTANCES.get(userId);
    }

    /**
     * 根据消息生成key
     */
    public static String getMessageKey(@NonNull DefaultImplMessage message) {
        // Format is serverDialogId@uuid, e.g. dialog 12 and uuid "ab" give "12@ab"; used as cache
        // key, in msgKeys, and as placeholder poll id.
        return message.getServerDialogId() + "@" + message.getUuid();
    }

    /**
     * 获取消息对象对应的投票
     *
     * @param refresh 是否需要从数据库刷新
     */
    public Poll2 getPollByMessage(DefaultImplMessage message, boolean refresh) {
        if (message == null) {
            return null;
        }

        // Forwarded messages never touch cache or database.
        if (message.isForward()) {
            return FORWARD_POLL;
        }
        LogUtils.debug(LOG_TAG, "getPollByMessage, dialogId: " + message.getServerDialogId() + " uuid: " + message.getUuid());

        // refresh=true skips the cache and always reads the table.
        if (!refresh) {
            Poll2 cache = getPollFromCache(message);
            if (cache != null) {
                return cache;
            }
        }

        AbstractDao voteDao = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowPollDao();
        if (voteDao == null) {
            return null;
        }
        QueryBuilder<Poll2> querybuilder = voteDao.queryBuilder();
        // Substring match on the msgKeys column, since one row can list several message keys.
        querybuilder.where(RowPollDao.Properties.MsgKeys.like("%" + getMessageKey(message) + "%"));
        List<Poll2> polls = querybuilder.list();
        // More than one matching row throws a RuntimeException whose text lists the message and
        // every matching row.
        if (polls.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("message: ").append(message).append("\n");
            for (Poll2 poll : polls) {
                sb.append("RowPoll: ").append(poll).append("\n");
            }
            throw new RuntimeException(sb.toString());
        }
        // A row read here is not cached; getOrCreatePoll caches it afterwards.
        return !polls.isEmpty() ? polls.get(0) : null;
    }

    /**
     * Looks in the cache first, then queries the poll id column.
     */
    public Poll2 getPollById(String pollId) {
        if (TextUtils.isEmpty(pollId)) {
            return null;
        }
        LogUtils.debug(LOG_TAG, "getPollByPollId, pollId: " + pollId);

        // Scans a snapshot so the LruCache can change during the loop; cost grows with the up to
        // 200 cached entries.
        List<Poll2> polls = new ArrayList<>(pollCache.snapshot().values());
        for (Poll2 poll : polls) {
            if (TextUtils.equals(poll.getPollId(), pollId)) {
                return poll;
            }
        }

        AbstractDao voteDao = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowPollDao();
        if (voteDao == null) {
            return null;
        }
        QueryBuilder<Poll2> querybuilder = voteDao.queryBuilder();
        querybuilder.where(RowPollDao.Properties.PollId.eq(pollId)).limit(1);
        Poll2 poll = querybuilder.unique();
        // A database hit is cached under its last message key so the next lookup by id finds it in
        // memory.
        if (poll != null) {
            pollCache.put(poll.getLastMsgKey(), poll);
        }
        return poll;
    }

    /**
     * Cache only; returns null on a miss without reading the database.
     */
    public Poll2 getPollFromCache(DefaultImplMessage message) {

        String msgKey = getMessageKey(message);
        LogUtils.debug(LOG_TAG, "getPollFromCache, msgKey: " + msgKey);

        return pollCache.get(getMessageKey(message));
    }

    /**
     * Must run once after getInstance: subscribes to push and connection events, then fetches
     * results from the saved offset.
     */
    public void start() {
        registerEventObservers();
        long offset = UserSpManager.getInstance().getUserLong(userId + "", resultOffsetKey, 0L);
        fetchPollResults(offset);
    }

    /**
     * offset 0 (the default when nothing is saved) starts from the beginning of the server's list.
     */
    public void fetchPollResults(long offset) {
        ReqManager.getInstance(userId).listPollResults(offset, new TcpReqObserver<ListPollResultsResp>(false) {
            @Override
            public ListPollResultsResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return ListPollResultsResp.parseFrom(packet.getContent());
            }
            @Override
            public void onSuccess(ListPollResultsResp resp) {
                if (resp == null) {
                    return;
                }
                // The new offset is saved before the results are applied; each result is then
                // handled on the background tag.
                UserSpManager.getInstance().setUserLong(userId + "", resultOffsetKey, resp.getOffset());
                List<PollResult> pollResults = resp.getPollResultsList();
                for (PollResult pollResult : pollResults) {
                    handlePollResult(pollResult);
                }
                if (resp.getHasRemaining()) {
                    // TOdo 拉取剩余数据
                }
            }
        });
    }

    /**
     * Only removes subscriptions; pending votes, listeners and the cache are kept.
     */
    public void unregisterEventObservers() {
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_78", observerKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_79", observerKey);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", observerKey);
    }


    /**
     * The userId parameter is the voter and shadows the manager's field; unknown poll ids are
     * ignored.
     */
    public void removeOptionVoter(String pollId,int userId) {
        if (TextUtils.isEmpty(pollId)) {
            return;
        }
       ArraySet<Integer> uids = optionVotersByPoll.get(pollId);
        if (uids != null) {
            uids.remove(userId);
        }
    }

    /**
     * Posting orders removal after any earlier addListenerAsync posted from the same thread.
     */
    public void removeListenerAsync(PollListener pollListener) {
        ApplicationUtil.getMainHandler().post(() -> removePollListener(pollListener));
    }

    /**
     * Results for polls found neither in cache nor database are dropped.
     */
    public void handlePollResult(PollResult pollResult) {
        if (pollResult == null) {
            return;
        }
        LogUtils.debug(LOG_TAG, "setResult: " + pollResult.getPollId());

        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // 1 获取Row投票
                Poll2 poll = getPollById(pollResult.getPollId());
                if (poll == null) {
                    return;
                }

                // 2 Apply 投票结果
                applyPollResult(pollResult,poll);
                // 4 更新数据库
                savePollAsync(poll);

                // 5 发送更新事件
                postPollChanged(poll);
            }
        });
    }

    /**
     * Only asks the server to end the poll; no local poll state is changed here.
     */
    public void stopPoll(String pollId) {
        LogUtils.debug(LOG_TAG, "stopPoll, pollId: " + pollId);
        ReqManager.getInstance(userId).endPoll(pollId, new TcpReqObserver(false) {
            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                LogUtils.debug(LOG_TAG, "stopPoll, success");
            }
        });
    }

    /**
     * Blocks on a synchronous request, so a main-thread call restarts itself on a background task
     * with the same arguments; poll must be non-null.
     */
    public void syncPoll(Poll2 poll ,DefaultImplMessage message) {
        if (Utilities.isOnMainThread()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    syncPoll(poll, message);
                }
            }.setTag(threadTag).start();
            return;
        }
        if (message == null) {
            return;
        }

        String msgKey = getMessageKey(message);
        LogUtils.debug(LOG_TAG, "syncPoll, msgKey: " + msgKey);

        // Asks for exactly one message by using its server id as both ends of the range; the id is
        // cast to int.
        ListMessagesReq listMsgsReq = ListMessagesReq.newBuilder()
                .setDialogId(message.getServerDialogId())
                .setMessageIdFrom((int) message.getMsgServerId())
                .setMessageIdTo((int) message.getMsgServerId())
                .build();
        ReqManager.ReqResult reqResult = ReqManager.getInstance(userId).sendSync(new Packet((short) 66, listMsgsReq));
        try {
            ListMessagesResp resp = ListMessagesResp.parseFrom(reqResult.packet.getContent());
            // Any count other than one leaves the poll untouched.
            if (resp.getMessagesCount() != 1) {
                LogUtils.warn(LOG_TAG, "syncPoll, messageCount: " + resp.getMessagesCount());
                return;
            }
            Message msg = resp.getMessages(0);

            // 更新投票
            poll.setPollId(msg.getPollInfo().getPollId());
            poll.setAnonymous(msg.getPollInfo().getAnonymous());
            poll.setMultipleChoice(msg.getPollInfo().getMultiple());
            poll.setOwnerId(msg.getPollInfo().getOwnerUid());
            // The content format version is stored as voteLimit; getOrCreatePoll compares it with
            // the message's version to decide on a resync.
            poll.setVoteLimit(msg.getContentFormatVer());
            // Quiz mode also clears hidden, which lets savePollAsync store a poll that started as
            // a hidden placeholder.
            if (msg.getPollInfo().getQuizMode()) {
                poll.setQuiz(true);
                poll.setCorrectOptions(msg.getPollInfo().getExpectedAnswersList());
                poll.setHidden(false);
            }
            // 1 应用结果
            applyPollResult(msg.getPollInfo().getResult(),poll);

            // 2 更新数据库
            LogUtils.debug(LOG_TAG, "syncPoll, after sync: " + poll);

            savePollAsync(poll);
            // 3 发送更新事件
            postPollChanged(poll);
        } catch (Exception e) {
            // Parse and field errors are only logged; there is no retry.
            LogUtils.error(LOG_TAG, "syncPoll, err: " + e);
        }
    }

    /**
     * Copies the server poll id and owner from message.pollInfo onto the cached or stored poll,
     * replacing a message-key placeholder id.
     */
    public void updatePollId(DefaultImplMessage message) {
        if (message == null || message.pollInfo == null || TextUtils.isEmpty(message.pollInfo.getPollId())) {
            LogUtils.warn(LOG_TAG, "updatePollWhenSendSuccess");
            return;
        }
        // Missing or hidden polls are only logged and nothing is saved.
        Poll2 poll = getPollByMessage(message, false);
        if (poll == null) {
            LogUtils.warn(LOG_TAG, "updatePollId, no poll exist");
        } else if (poll.isHidden()) {
            LogUtils.warn(LOG_TAG, "updatePollId, forward");
        } else {
            LogUtils.debug(LOG_TAG, "updatePollId, oldPollId: " + poll.getPollId()+ " newPollId: " + message.pollInfo.getPollId());
            poll.setPollId(message.pollInfo.getPollId());
            poll.setOwnerId(message.pollInfo.getOwnerUid());
            savePollAsync(poll);
            postPollChanged(poll);
        }
    }

    /** 根据投票请求更新结果 */
    public void updateResultFromVote(VoteReq req, PollResult result) {

        // Same flow as handlePollResult, but listeners get onVoteUpdated with the request.
        if (result == null) {
            return;
        }
        LogUtils.debug(LOG_TAG, "updateResult(req): " + result.getPollId());

        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // 1 获取Row投票
                Poll2 poll = getPollById(result.getPollId());
                if (poll == null) {
                    return;
                }

                // 2 Apply 投票结果
                applyPollResult(result, poll);
                // 4 更新数据库
                savePollAsync(poll);

                // 5 发送更新事件
                postVoteUpdated(poll, req);
            }
        });
    }

    /** 根据推送更新结果 */
    public void handleNewVote(NewVoteNotif notif) {
        // Applies one voter's vote or retraction incrementally instead of replacing the whole
        // result.
        if (notif == null) {
            return;
        }
        LogUtils.debug(LOG_TAG, "updateResult(push): " + notif.getPollId());

        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // 1 获取Row投票
                Poll2 poll = getPollById(notif.getPollId());
                if (poll == null) {
                    return;
                }

                // 2 忽略无意义的推送
                if (notif.getVoter() == userId) {
                    // For the user's own pushes, a retraction while not voted or a vote while
                    // already voted matches local state already and is dropped.
                    if (notif.getRetract() && !poll.hasVoted()) {
                        LogUtils.warn(LOG_TAG, "no vote, ignore retract ");
                        return;
                    } else if (!notif.getRetract() && poll.hasVoted()) {
                        LogUtils.warn(LOG_TAG, "already vote, ignore vote ");
                        return;
                    }
                }

                // 3 更新投票结果、投票人
                // 3.1 更新投票数
                if (notif.getRetract()) {
                    // Each listed count drops by one, floored at 0; e.g. counts [3,0] with a
                    // retraction of option 1 stay [3,0], and indexes outside counts are skipped.
                    for (Integer opt : notif.getOptionIndexList()) {
                        if (opt == null || opt < 0 || opt >= poll.getCounts().size()) {
                            LogUtils.warn(LOG_TAG, "option index out of range: " + opt);
                            continue;
                        }
                        int newCount = poll.getCounts().get(opt) - 1;
                        poll.getCounts().set(opt, Math.max(newCount, 0));
                        // Voters are indexed by option, so the voter leaves that option's user
                        // list when one exists.
                        if (!poll.isAnonymous() && opt < poll.getVoters().size()) {
                            Poll2.Voter voter = poll.getVoters().get(opt);
                            if (voter != null) {
                                voter.getUsers().remove(Integer.valueOf(notif.getVoter()));
                            }
                        }
                    }
                    if (!poll.isAnonymous()) {
                        poll.getLatestVoters().remove(Integer.valueOf(notif.getVoter()));
                    }
                    // Only the user's own retraction clears voted and myVoteOptions.
                    if (notif.getVoter() == userId) {
                        poll.setVoted(false);
                        poll.setMyVoteOptions(new ArrayList<>());
                    }
                } else {
                    for (Integer opt : notif.getOptionIndexList()) {
                        if (opt == null || opt < 0 || opt >= poll.getCounts().size()) {
                            LogUtils.warn(LOG_TAG, "option index out of range: " + opt);
                            continue;
                        }
                        // e.g. counts [3,0] with a vote for option 1 become [3,1].
                        int newCount = poll.getCounts().get(opt) + 1;
                        poll.getCounts().set(opt, newCount);
                        if (!poll.isAnonymous()  && opt < poll.getVoters().size()) {
                            Poll2.Voter voter = poll.getVoters().get(opt);
                            // Ids are inserted at the front so the newest voter comes first; an id
                            // already present is not added again.
                            if (voter != null && voter.getUsers() != null && !voter.getUsers().contains((int)notif.getVoter())) {
                                voter.getUsers().add(0, (int)notif.getVoter());
                            }
                        }
                    }
                    if (!poll.isAnonymous() && !poll.getLatestVoters().contains((int)notif.getVoter())) {
                        poll.getLatestVoters().add(0, (int)notif.getVoter());
                    }
                    // The user's own vote records the pushed option indexes as myVoteOptions.
                    if (notif.getVoter() == userId) {
                        poll.setVoted(true);
                        poll.setMyVoteOptions(notif.getOptionIndexList());
                    }
                }

                // 3.2 更新投票总数
                poll.setTotalVoter(notif.getVotersTotal());

                // 4 更新数据库
                savePollAsync(poll);

                // 5 发送更新事件
                postPollChanged(poll);
            }
        });
    }

    /**
     * 投票，并同步到数据库
     */
    public void vote(DefaultImplMessage message, String pollId, boolean retract, Collection<Integer> options) {
        // Empty ids and polls with a request already pending are ignored.
        if (TextUtils.isEmpty(pollId) || pendingVotes.containsKey(pollId)) {
            // 重复点击
            return;
        }
        // Built once here; the poll id is set on it later on whichever path runs.
        VoteReq.Builder builder =  VoteReq.newBuilder().setRetract(retract).addAllOptionIndex(options);
        if (TextUtils.equals(getMessageKey(message), pollId)) {//表示没有创建投票的消息
            // 投票Id为消息Key，表示投票没有创建好，需要重新同步一份Poll
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // Runs on a background task because syncPoll blocks on the network in this
                    // same thread.
                    Poll2 poll = getPollByMessage(message, false);
                    if (poll != null) {
                        syncPoll(poll, message);
                        // If sync left the placeholder id in place, the vote stops with no pending
                        // entry, so the user can tap again.
                        if (TextUtils.equals(getMessageKey(message), poll.getPollId())) {
                            LogUtils.warn(LOG_TAG, "vote, poll id not synced");
                            return;
                        }
                        VoteReq req = builder.setPollId(poll.getPollId()).build();
                        doVote(req);
                    }
                }
            }.setTag(threadTag).start();
        } else {
            // 投票Id正确，直接执行
            VoteReq req = builder.setPollId(pollId).build();
            // The id is already a server id, so the request goes straight to doVote on the
            // caller's thread.
            doVote(req);
        }
    }

    /**
     * 添加选项的投票人
     */
    public void addOptionVoter(String pollKey, int userId) {
        // The set for a key is created on first use; the userId parameter shadows the manager's
        // field.
        if (TextUtils.isEmpty(pollKey)) {
            return;
        }
       ArraySet<Integer> userIds = optionVotersByPoll.get(pollKey);
        if (userIds == null) {
            userIds = new ArraySet<>();
            optionVotersByPoll.put(pollKey, userIds);
        }
        userIds.add(userId);
    }

    /**
     * Posted to the main handler so the listener list is changed only on that thread.
     */
    public void addListenerAsync(PollListener pollListener) {
        ApplicationUtil.getMainHandler().post(() -> addPollListener(pollListener));
    }

    /**
     * Unlike savePollAsync, hidden polls are cached and written too.
     */
    public void addPoll(Poll2 poll) {
        if (poll == null) {
            return;
        }
        LogUtils.debug(LOG_TAG, "addPoll, poll: " + poll);

        pollCache.put(poll.getLastMsgKey(), poll);
        TaskRunner.execute(threadTag, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                AbstractDao voteDao = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowPollDao();
                if (voteDao == null) {
                    return;
                }
                // insertOrReplace overwrites a row with the same key, so re-adding a poll does not
                // fail.
                voteDao.insertOrReplace(poll);
            }
        });
    }


    /**
     * Forwarded messages get nothing stored; they use the shared placeholder.
     */
    public void createPollForMessage(DefaultImplMessage message) {
        if (message == null || message.isForward()) {
            return;
        }
        if (message.pollInfo == null) {
            // Messages without poll info get a hidden row keyed only by the message key, so
            // getPollByMessage later finds it instead of building again.
            Poll2 poll = new Poll2();
            poll.setHidden(true);
            poll.getMsgKeys().add(getMessageKey(message));
            addPoll(poll);
            return;
        }
        addPoll(buildPoll(message));
    }

    /**
     * Drops every per-poll voter set at once.
     */
    public void clearOptionVoters() {
        optionVotersByPoll.clear();
    }

    /**
     * Builds a poll without caching or saving; addPoll or getOrCreatePoll does that.
     */
    public  Poll2 buildPoll(DefaultImplMessage message) {
        Poll2 poll = new Poll2();

        // Msg Key
        String msgKey = getMessageKey(message);
        poll.getMsgKeys().add(msgKey);
        if (message.pollInfo != null) {
            // 基础消息
            poll.setAnonymous(message.pollInfo.getAnonymous());
            poll.setMultipleChoice(message.pollInfo.getMultiple());
            poll.setPollId(message.pollInfo.getPollId());
            poll.setOwnerId(message.pollInfo.getOwnerUid());
            poll.setVoteLimit(message.getContentFormatVer());
            // pollInfo's unknown fields are kept as image bytes, later used to decrypt the quiz
            // comment.
            poll.setImageBytes(message.pollInfo.getUnknownFields().toByteArray());

            // 如果是测验模式
            if (message.pollInfo.getQuizMode()) {
                poll.setQuiz(true);
                poll.setCorrectOptions(message.pollInfo.getExpectedAnswersList());
                if (message.quizComment != null) {
                    poll.setExplanation(message.quizComment);//comment
                }
                // Preview bytes come from the local comment key, or null when there is no local
                // content.
                poll.setPreviewBytes(message.getLocalMsgContentBean() != null ? message.getLocalMsgContentBean().getCommentKey() : null);//preview
            }
            // result
            applyPollResult(message.pollInfo.getResult(),poll);
        }
        // local fields
        fillLocalOptions(message, poll);

        // 如果从本地获取不到PollId，就用消息Key代表PollId

        if (TextUtils.isEmpty(poll.getPollId())) {
            // e.g. "12@ab" becomes the poll id; vote detects this equality and syncs the poll
            // before sending.
            poll.setPollId(msgKey);
        }
        return poll;

    }
    /**
     * Returns the live set, or null for an empty or unknown key.
     */
    public  Set<Integer> getOptionVoters(String pollKey) {
        return !TextUtils.isEmpty(pollKey) ? optionVotersByPoll.get(pollKey) : null;
    }

    /**
     * Synchronized so two threads cannot both miss the lookup and build separate polls for one
     * message, which getPollByMessage would later reject by throwing.
     */
    public synchronized Poll2 getOrCreatePoll(DefaultImplMessage message) {
        Poll2 poll = getPollByMessage(message, false);
        if (poll == null) {
            poll = buildPoll(message);
            addPoll(poll);
            // A new poll is stored first and then synced; from the main thread syncPoll moves
            // itself to a background task.
            syncPoll(poll, message);
        } else {
                // e.g. stored voteLimit 1 and message version 2 raise voteLimit to 2 and then sync
                // or save; hidden polls are skipped.
                if (!poll.isHidden() && poll.getVoteLimit() < message.getContentFormatVer()) {
                    poll.setVoteLimit(message.getContentFormatVer());
                    // Older messages are only written locally, on the caller's thread.
                    if (message.getTime() > pollCutoffTime) {
                        syncPoll(poll, message);
                    } else {
                        persistPoll( poll);
                    }
                }
        }
        // Options are refilled when the list is empty or any option is null or lacks text.
        boolean needUpdate = poll.getAllOptions().isEmpty();
        if (!needUpdate) {
            for (Poll2.Option option : poll.getAllOptions()) {
                if (option == null || TextUtils.isEmpty(option.getDesc())) {
                    needUpdate = true;
                    break;
                }
            }
        }
        // A refill is saved; otherwise the poll is only refreshed in the cache.
        if (needUpdate) {
            LogUtils.debug(LOG_TAG, "reset allOptions, poll: " + poll);
            fillLocalOptions(message, poll);
            savePollAsync(poll);
        } else {
            pollCache.put(poll.getLastMsgKey(), poll);
        }
        return poll;
    }
    /**
     * Returns null when no request is pending for that id.
     */
    public VoteReq getPendingVote(String pollId) {
        return pendingVotes.get(pollId);
    }


}
